/*
 * Loads three tables from the inherited table map and checks that the ring table has its range
 * columns. It then indexes feature rows by a three-part key and groups ring rows by a group id,
 * linking each group to a matching feature row. checkRange uses those groups to test whether a
 * value falls in any row's start–end range, and counts the misses in unmatchedCount. The
 * constructor reads parameters, and load() must succeed before checkRange is used, because both
 * share the tables, column indexes and maps that load() fills.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class GeometryFeatureLoader extends GeometryProjectBase {

    public static String featureTableName;
    public static String pointTableName;
    public static String ringTableName;
    /**
     * These aliases take the inherited lockKey, fileExtension and tableSuffix values at class
     * initialization, so each line's three names hold the same three values.
     */
    public static String primaryColumnName = lockKey, secondaryColumnName = fileExtension, tertiaryColumnName = tableSuffix;
    public static String featureKey = lockKey, auxKey = fileExtension, ringKey = tableSuffix;
    public static String GAP_OUTPUT_FILE = lockKey, LAYER_DATA_FILE = fileExtension, FIRST_LAYER_GAP_FILE = tableSuffix;
    public static String SOURCE_TABLE = lockKey, RECEIVER_TABLE = fileExtension, BIN_TABLE = tableSuffix;

    /**
     * Static initializers run in textual order, so this array is built before the static block
     * below reads entries from it.
     */
    private final static String[] strings = GeometryFeatureLoader.initStrings();

    static {
        // Initialize table names from the decoded string block.
        // Must run after the string constants are loaded.
        featureTableName = strings[24];
        pointTableName = strings[1];
        ringTableName = strings[14];
    }

    /**
     * Keyed by the ring table's group id; filled in the second pass of buildIndexes and read by
     * checkRange.
     */
    protected HashMap_Integers<IndexGroup> groupsById = new HashMap_Integers<>();
    /**
     * Maps a feature row's key of sub id, feature id and group id to its row number; put and
     * containsKey take the value or nothing, followed by the three key parts.
     */
    protected HashMap_Integers<Integer> rowIndexByKey = new HashMap_Integers<>();

    protected Table_Abstract featureTable = null;
    protected Table_Abstract auxTable = null;
    protected Table_Abstract ringTable = null;

    public String errorMessage = "";

    protected boolean hasSubIndex = false;
    protected boolean hasGroupColumn = false;
    protected boolean isReady = false;
    protected boolean isClosed = false;

    protected int featureIdColumn;
    protected int subIdColumn;
    protected int groupColumn;
    protected int pointIdColumn;
    protected int subIdRingColumn;
    protected int groupRingColumn;
    protected int ringStartColumn;
    protected int ringEndColumn;
    protected int ringFlagColumn;

    protected int unmatchedCount = 0;

    public class IndexGroup {
        public int key;
        public ArrayList<Integer> rowIndices = new ArrayList<>();
        /**
         * Set from each matching ring row, so a later match overwrites an earlier one and the last
         * matched feature row wins.
         */
        public int parentRow = 0;

        public IndexGroup(int key) {
            this.key = key;
        }
    }

    /**
     * Failures are passed to ExceptionMonitor rather than rethrown, so construction still returns
     * and loaded stays unchanged when the directory or parameter read fails.
     */
    public GeometryFeatureLoader(String name) throws Exception {
        try {
            this.name = name;
            String basePath = SharedApplicationData.geometryProjectPath();
            this.dir = Tools_FileSystem.confirmSubDirectoryExists(basePath, this.name);
            path = dir + strings[5];
            param.read(path);
            loaded = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Stops at the first missing column, leaving its message in errorMessage. The three indexes it
     * stores are the ones checkRange reads for each ring row.
     */
    protected boolean validateRingColumns() {
        try {
            if (!ringTable.column_exists(strings[22])) {
                errorMessage = strings[25];
                return false;
            }
            if (!ringTable.column_exists(strings[27])) {
                errorMessage = strings[30];
                return false;
            }
            if (!ringTable.column_exists(strings[18])) {
                errorMessage = strings[11];
                return false;
            }
            ringStartColumn = ringTable.column_indexOfColumn(strings[12]);
            ringEndColumn = ringTable.column_indexOfColumn(strings[0]);
            ringFlagColumn = ringTable.column_indexOfColumn(strings[6]);
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    /**
     * Runs two passes: first it indexes every feature row by its composite key, then it sorts ring
     * rows into groups and links them to those feature rows.
     */
    protected boolean buildIndexes() {
        guardCode();

        try {
            int row;
            int key;

            // Clearing first lets a repeated load() rebuild both maps instead of mixing in stale
            // entries.
            groupsById.clear();
            rowIndexByKey.clear();

            if (!featureTable.column_exists(strings[23])) {
                errorMessage = strings[2];
                return false;
            }
            if (!ringTable.column_exists(strings[10])) {
                errorMessage = strings[9];
                return false;
            }

            featureIdColumn = featureTable.column_indexOfColumn(strings[19]);
            pointIdColumn = ringTable.column_indexOfColumn(strings[26]);

            hasGroupColumn = featureTable.column_exists(strings[15]);
            if (hasGroupColumn) {
                if (!ringTable.column_exists(strings[20])) {
                    errorMessage = strings[8];
                    return false;
                }
                groupColumn = featureTable.column_indexOfColumn(strings[3]);
                groupRingColumn = ringTable.column_indexOfColumn(strings[16]);
            }

            hasSubIndex = featureTable.column_exists(strings[17]);
            if (hasSubIndex) {
                if (!ringTable.column_exists(strings[7])) {
                    errorMessage = strings[13];
                    return false;
                }
                subIdColumn = featureTable.column_indexOfColumn(strings[29]);
                subIdRingColumn = ringTable.column_indexOfColumn(strings[21]);
            }

            // -9999 marks a key part that is not present
            for (row = 0; row < featureTable.row_count(); row++) {
                // A key part is read only when its column index is non-negative and is otherwise
                // -9999. For example, row 3 with feature id 42 and neither part read is stored as
                // (-9999, 42, -9999) → 3.
                int featureRowId = featureTable.getInt(row, featureIdColumn);
                int groupId = -9999;
                if (groupColumn >= 0) {
                    groupId = featureTable.getInt(row, groupColumn);
                }
                key = -9999;
                if (subIdColumn >= 0) {
                    key = featureTable.getInt(row, subIdColumn);
                }

                // Two feature rows with the same three-part key abort the build, so each key maps
                // to exactly one row.
                if (rowIndexByKey.containsKey(key, featureRowId, groupId)) {
                    errorMessage = strings[28];
                    return false;
                }
                rowIndexByKey.put(new Integer(row), key, featureRowId, groupId);
            }

            int unmatchedRows = 0;
            int ringGroupColumn = ringTable.column_indexOfColumn(strings[4]);
            // Every ring row creates its group if absent, even when it matches no feature row, so
            // a known group id can still have an empty row list.
            for (row = 0; row < ringTable.row_count(); row++) {
                int ringGroupId = ringTable.getInt(row, ringGroupColumn);
                if (!groupsById.containsKey(ringGroupId)) {
                    groupsById.put(new IndexGroup(ringGroupId), ringGroupId);
                }
                int pointId = ringTable.getInt(row, pointIdColumn);
                int ringGroupClass = -9999;
                if (groupRingColumn >= 0) {
                    ringGroupClass = ringTable.getInt(row, groupRingColumn);
                }
                int ringSubId = -9999;
                if (subIdRingColumn >= 0) {
                    ringSubId = ringTable.getInt(row, subIdRingColumn);
                }
                // The ring row's key is built in the same part order as the feature key, so
                // (-9999, 42, -9999) finds feature row 3 from the example above.
                if (rowIndexByKey.containsKey(ringSubId, pointId, ringGroupClass)) {
                    IndexGroup group = groupsById.get(ringGroupId);
                    group.rowIndices.add(row);
                    group.parentRow = rowIndexByKey.get(ringSubId, pointId, ringGroupClass);
                    continue;
                }

                unmatchedRows++;
            }
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return false;
    }

    /**
     * Counts a miss when the group id is unknown or when no row in the group has an inclusive
     * range holding value. With start 10 and end 20, a value of 20 matches and 21 counts as a
     * miss.
     */
    public void checkRange(int groupId, int value, ByteBuffer arena, int offset) {
        guardCode();

        try {
            if (!groupsById.containsKey(groupId)) {
                unmatchedCount++;
                return;
            }
            IndexGroup group = groupsById.get(groupId);
            Iterator<Integer> it = group.rowIndices.iterator();
            // Returns on the first row whose range holds the value, so only a full scan with no
            // match reaches the increment below.
            while (it.hasNext()) {
                int envelopeRow = it.next();
                int start = ringTable.getInt(envelopeRow, ringStartColumn);
                int isClosed = ringTable.getInt(envelopeRow, ringEndColumn);
                ringTable.getInt(envelopeRow, ringFlagColumn);
                if (value >= start && value <= isClosed) {
                    return;
                }
            }
            unmatchedCount++;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Resets the miss counter, fetches the three tables by the inherited keys, then validates and
     * indexes. A false result means errorMessage was set or an exception was recorded.
     */
    public boolean load() {
        try {
            unmatchedCount = 0;
            featureTable = table.get(lockKey);
            auxTable = table.get(fileExtension);
            ringTable = table.get(tableSuffix);
            if (!validateRingColumns()) {
                return false;
            }

            if (!buildIndexes()) {
                return false;
            }

            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return false;
    }

    /**
     * Fills all 31 slots with empty strings, then decodes the two encoded blocks into consecutive
     * slots. Any slot the decoding does not reach keeps its empty string.
     */
    private static String[] initStrings() {
        String[] strings1 = new String[31];
        java.util.Arrays.fill(strings1, "");

        int i = 0;
        String s = "";
        int length = "".length();
        int chunkWidth = 9;
        int pos = -1;
        int seed = 117;
        boolean secondBlock = false;

        while (true) {
            pos += 1;
            // Stops the current block when the next chunk would run past the end of the text.
            if (pos + chunkWidth > s.length()) break;
            char[] chars = s.substring(pos, pos + chunkWidth).toCharArray();
            // Each character is XORed with the seed combined with one of seven constants picked by
            // the character's position in the chunk modulo 7.
            for (int j = 0; j < chars.length; j++) {
                int k;
                switch (j % 7) {
                    case 0:
                        k = 78;
                        break;
                    case 1:
                        k = 83;
                        break;
                    case 2:
                        k = 103;
                        break;
                    case 3:
                        k = 126;
                        break;
                    case 4:
                        k = 119;
                        break;
                    case 5:
                        k = 4;
                        break;
                    default:
                        k = 21;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (seed ^ k));
            }
            strings1[i++] = new String(chars).intern();
            pos += chunkWidth;
            // The character just after a chunk gives the width of the next chunk. When the block
            // runs out, decoding either ends or switches once to the second block.
            if (pos < length) {
                chunkWidth = s.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // Continue with the second encoded block, which uses another seed
            s = "";
            length = "".length();
            chunkWidth = 10;
            pos = -1;
            seed = 113;
            secondBlock = true;
        }

        return strings1;
    }

}
