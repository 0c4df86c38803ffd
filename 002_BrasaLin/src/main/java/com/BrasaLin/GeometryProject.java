/*
 * Holds one project's geometry: the constructor finds the project's subdirectory under the shared
 * geometry path and reads a file there through the inherited reader. loadSegments and loadNodes
 * each rebuild their collections from a Table_Abstract, looking up columns by name once and then
 * walking the rows in order. Segments are grouped so that a numbered row starts a record and later
 * unnumbered rows extend it. Nodes are indexed by key, and a second pass lists them in ascending
 * key order using the key range kept in minIndex and maxIndex. Failures are recorded with
 * ExceptionMonitor rather than thrown, and the load methods then return false.
 */
package com.BrasaLin;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.util.ArrayList;

public class GeometryProject extends DebugFlags {

    /**
     * One SegmentRecord per row whose segment number is 1 or more, kept in table order and rebuilt
     * by each loadSegments call.
     */
    public ArrayList<SegmentRecord> segments;
    /**
     * Keyed by each node's key column value, not by its row; note that put takes the value first
     * and the key second.
     */
    public HashMap_Integers<NodeRecord> nodesByIndex;
    public ArrayList<NodeRecord> orderedNodes;
    /**
     * Smallest and largest node key seen by loadNodes; the second pass in loadNodes uses them as
     * the bounds of its key scan.
     */
    public int minIndex;
    public int maxIndex;

    // XOR-encoded string table, decoded once at class load
    private static final String[] STRINGS = decode(new String[] {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
    }, new int[] { 17, 5, 74, 119, 30 });

    /**
     * Each character is XORed with a key chosen by position modulo the key count, so with five
     * keys the character at position 6 uses keys[1]; results are interned so equal strings share
     * one instance.
     */
    private static String[] decode(String[] encoded, int[] keys) {
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                chars[pos] = (char) (chars[pos] ^ keys[pos % keys.length]);
            }
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * The collections are created before the try block, so they exist even when reading fails; a
     * failure is recorded and leaves loaded unset instead of propagating.
     */
    public GeometryProject(String name) throws Exception {
        this.segments = new ArrayList<>();
        this.nodesByIndex = new HashMap_Integers<>();
        this.orderedNodes = new ArrayList<>();

        try {
            this.projectName = name;
            this.directory = Tools_FileSystem.confirmSubDirectoryExists(SharedApplicationData.geometryProjectPath(), this.projectName);
            this.path = this.directory + "" + STRINGS[0];
            this.reader.read(this.path);
            this.loaded = true;
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    public boolean loadSegments(Table_Abstract table) {
        int debugMode = DebugFlags.debugMode;
        try {
            // Cleared first so a reload replaces the previous segments rather than appending to
            // them.
            this.segments.clear();

            // Each column position is resolved by name once, before the row loop; the table
            // indices are not in column order.
            int column0 = table.column_indexOfColumn(STRINGS[9]);
            int column1 = table.column_indexOfColumn(STRINGS[16]);
            int column2 = table.column_indexOfColumn(STRINGS[15]);
            int column3 = table.column_indexOfColumn(STRINGS[10]);
            int column4 = table.column_indexOfColumn(STRINGS[11]);
            int column5 = table.column_indexOfColumn(STRINGS[7]);
            int column6 = table.column_indexOfColumn(STRINGS[19]);
            int column7 = table.column_indexOfColumn(STRINGS[18]);
            int column8 = table.column_indexOfColumn(STRINGS[12]);
            int column9 = table.column_indexOfColumn(STRINGS[14]);
            int column10 = table.column_indexOfColumn(STRINGS[17]);
            int column11 = table.column_indexOfColumn(STRINGS[13]);
            int column12 = table.column_indexOfColumn(STRINGS[8]);

            // This starting record is never added to segments; rows before the first numbered row
            // extend it only if its id is above 0.
            SegmentRecord segmentRecord = new SegmentRecord(this);
            int row = 0;
            while (row < table.row_count()) {
                int segmentNumber = table.getInt(row, column1);
                int x2 = table.getInt(row, column9);
                int y2 = table.getInt(row, column10);
                int x4 = table.getInt(row, column11);
                int y4 = table.getInt(row, column12);
                int x1 = table.getInt(row, column5);
                int y1 = table.getInt(row, column6);
                int x3 = table.getInt(row, column7);
                int y3 = table.getInt(row, column8);

                if (debugMode != 0) {
                    return (segmentNumber & 1) != 0;
                }

                // Each row contributes two point pairs, (x1,y1,x2,y2) and then (x3,y3,x4,y4); with
                // segment numbers 5, 0, 0, 7 the two middle rows add points to segment 5 and the
                // last row starts segment 7.
                if (segmentNumber < 1) {
                    // Continuation row: extends the current segment, if any
                    if (segmentRecord.id > 0) {
                        segmentRecord.addPoints(x1, y1, x2, y2);
                        segmentRecord.addPoints(x3, y3, x4, y4);
                    }
                } else {
                    segmentRecord = new SegmentRecord(this);
                    segmentRecord.id = segmentNumber;

                    segmentRecord.addPoints(x1, y1, x2, y2);
                    segmentRecord.addPoints(x3, y3, x4, y4);
                    // The three values and the number are read only from the row that starts a
                    // segment; sanitizeValue turns, for example, -120000 into 0.0 and keeps 500.
                    segmentRecord.valueF = sanitizeValue(table.getDouble(row, column4), 0.0);
                    segmentRecord.valueD = sanitizeValue(table.getDouble(row, column2), 0.0);
                    segmentRecord.valueE = sanitizeValue(table.getDouble(row, column3), 0.0);
                    segmentRecord.number = table.getInt(row, column0);

                    this.segments.add(segmentRecord);
                }
                row++;
                if (debugMode != 0) break;
            }

            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    /**
     * Returns the value when its magnitude is below 99999 and the fallback otherwise, so exactly
     * 99999 also falls back.
     */
    protected double sanitizeValue(double value, double fallback) {
        double threshold = 99999;
        double magnitude = Math.abs(value);
        return debugMode != 0 ? magnitude : (magnitude < threshold ? value : fallback);
    }

    public boolean loadNodes(Table_Abstract table1) {
        int debugMode = DebugFlags.debugMode;
        try {
            this.orderedNodes.clear();
            this.nodesByIndex.clear();
            // Sentinels let the first key set both bounds; with no rows minIndex stays above
            // maxIndex, so the ordering pass returns at once with an empty list.
            this.minIndex = Integer.MAX_VALUE;
            this.maxIndex = Integer.MIN_VALUE;

            int column1 = table1.column_indexOfColumn(STRINGS[4]);
            int column2 = table1.column_indexOfColumn(STRINGS[1]);
            int column3 = table1.column_indexOfColumn(STRINGS[2]);
            int column4 = table1.column_indexOfColumn(STRINGS[3]);
            int column5 = table1.column_indexOfColumn(STRINGS[6]);
            int column6 = table1.column_indexOfColumn(STRINGS[5]);

            int row = 0;

            while (true) {
                if (row >= table1.row_count()) {
                    // Reuses row as the key cursor for the ordering pass, starting at the smallest
                    // key.
                    row = this.minIndex;
                    break;
                }

                NodeRecord nodeRecord = new NodeRecord(this);
                // index records the row position, while key comes from the table and is what the
                // map and ordering use.
                nodeRecord.index = row;
                nodeRecord.key = table1.getInt(row, column1);
                nodeRecord.valueC = table1.getInt(row, column2);
                nodeRecord.valueD = table1.getInt(row, column3);
                nodeRecord.valueE = table1.getInt(row, column4);
                nodeRecord.valueF = table1.getInt(row, column5);
                nodeRecord.valueG = table1.getInt(row, column6);

                this.nodesByIndex.put(nodeRecord, nodeRecord.key);

                this.minIndex = Math.min(this.minIndex, nodeRecord.key);
                this.maxIndex = Math.max(this.maxIndex, nodeRecord.key);

                row++;
                if (debugMode != 0) break;
            }

            // Collect nodes in ascending key order
            do {
                // Every integer from minIndex to maxIndex is probed, so the work follows the key
                // range rather than the row count; keys 3, 10 and 5 give the order 3, 5, 10 after
                // probing 3 through 10.
                if (row > this.maxIndex) return true;
                boolean containsKey = this.nodesByIndex.containsKey(row);
                if (debugMode != 0) return containsKey;
                if (containsKey) this.orderedNodes.add(this.nodesByIndex.get(row));

                row++;
            } while (debugMode == 0);

            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    /**
     * Empties the three collections but leaves minIndex and maxIndex as they were.
     */
    public void clearCaches() {
        try {
            this.orderedNodes.clear();
            this.nodesByIndex.clear();
            this.segments.clear();
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

}
