/*
 * Joins a source table to a target table inside the constructor. First it indexes each source row
 * by an integer triple of key, row id and optional id. When a triple repeats, it writes a row to
 * an in-memory result table carrying the texts that textLookup gives for both content ids. Next it
 * groups target rows by a key column into RowGroup objects. A target row joins its group when its
 * own triple matches an indexed source row. If every required column is found and nothing throws,
 * built becomes true; otherwise errorMessage or ExceptionMonitor records why.
 */
package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

public class TableJoiner {

    /**
     * Set to true only after both loops in the constructor finish. Callers should check it before
     * trusting the result table or the groups.
     */
    protected boolean built;
    /**
     * Stays empty unless a column check fails.
     */
    protected String errorMessage;

    protected Table_Abstract sourceTable;
    protected Table_Abstract targetTable;
    protected Table_Abstract resultTable;

    /**
     * Each column index starts at the sentinel -9999, and the loops test for a value of 0 or more
     * to decide whether a column is present.
     */
    protected int sourceKeyColumn;
    protected int sourceRowColumn;
    protected int sourceOptionalColumn;
    protected int targetSecondaryColumn;
    protected int targetRowColumn;
    protected int targetOptionalColumn;

    /**
     * Maps a (key, row id, optional id) triple to the index of the first source row that carries
     * it.
     */
    protected HashMap_Integers<Integer> rowIndexByKey;
    /**
     * Holds one RowGroup per distinct value of the target grouping column.
     */
    protected HashMap_Integers<RowGroup> groupsByKey;

    /**
     * Maps a content id to its text and is read only when a duplicate source row is reported.
     */
    protected HashMap_Integers<String> textLookup;

    public boolean isBuilt() {
        return built;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Table_Abstract getResultTable() {
        return resultTable;
    }

    public HashMap_Integers<RowGroup> getGroupsByKey() {
        return groupsByKey;
    }

    public TableJoiner(Table_Abstract sourceTable, Table_Abstract targetTable, HashMap_Integers<String> textLookup) {
        built = false;
        errorMessage = "";
        // The sentinels are assigned before the try block, so they still hold -9999 after an early
        // return or an exception.
        sourceKeyColumn = -9999;
        sourceRowColumn = -9999;
        sourceOptionalColumn = -9999;
        targetSecondaryColumn = -9999;
        targetRowColumn = -9999;
        targetOptionalColumn = -9999;
        rowIndexByKey = new HashMap_Integers<>();
        groupsByKey = new HashMap_Integers<>();

        try {
            this.textLookup = textLookup;

            this.sourceTable = sourceTable;
            this.targetTable = targetTable;

            // The result table gets its seven columns before any validation, so an early return
            // still leaves an empty table with this layout.
            resultTable = new Table_Memory();
            resultTable.setName(strings[16]);

            int resultKeyColumn = resultTable.column_append(strings[0], DataType.Int);
            int resultSourceRowIndexColumn = resultTable.column_append(strings[4], DataType.Int);
            int resultSourceOptionalRowIndexColumn = resultTable.column_append(strings[5], DataType.Int);
            int resultSourceTextColumn = resultTable.column_append(strings[2], DataType.Text);
            int resultTargetRowIndexColumn = resultTable.column_append(strings[8], DataType.Int);
            int resultTargetTextColumn = resultTable.column_append(strings[7], DataType.Text);
            int resultDistanceColumn = resultTable.column_append(strings[10], DataType.Int);

            // A missing row-index column in either table ends construction with errorMessage set
            // and built still false.
            boolean sourceRowIndexExists = sourceTable.column_exists(strings[4]);
            if (!sourceRowIndexExists) {
                this.errorMessage = strings[1];
                return;
            }

            boolean targetRowIndexExists = targetTable.column_exists(strings[11]);
            if (!targetRowIndexExists) {
                this.errorMessage = strings[15];
                return;
            }

            sourceRowColumn = sourceTable.column_indexOfColumn(strings[4]);
            targetRowColumn = targetTable.column_indexOfColumn(strings[11]);

            this.sourceOptionalColumn = -9999;
            this.targetOptionalColumn = -9999;

            // The optional columns work only as a pair: if the source has one, the target must
            // have its counterpart.
            boolean sourceOptionalRowIndexExists = sourceTable.column_exists(strings[5]);
            if (sourceOptionalRowIndexExists) {
                boolean targetOptionalRowIndexExists = targetTable.column_exists(strings[3]);
                if (!targetOptionalRowIndexExists) {
                    this.errorMessage = strings[17];
                    return;
                }
                this.sourceOptionalColumn = sourceTable.column_indexOfColumn(strings[5]);
                this.targetOptionalColumn = targetTable.column_indexOfColumn(strings[3]);
            }

            sourceKeyColumn = -9999;
            this.targetSecondaryColumn = -9999;

            boolean sourceKeyExists = sourceTable.column_exists(strings[0]);
            if (sourceKeyExists) {
                // Unlike the earlier checks, a missing target key column only records the message;
                // construction goes on.
                boolean targetKeyExists = targetTable.column_exists(strings[14]);
                if (!targetKeyExists) {
                    errorMessage = strings[13];
                }
                sourceKeyColumn = sourceTable.column_indexOfColumn(strings[0]);
                this.targetSecondaryColumn = targetTable.column_indexOfColumn(strings[14]);
            }

            // These two columns are read only for source rows whose triple repeats.
            int sourceContentTypeId = sourceTable.column_indexOfColumn(strings[12]);
            int sourceContentId = sourceTable.column_indexOfColumn(strings[6]);

            // A key seen before is written to the result table as a duplicate; only first occurrences are indexed
            for (int i = 0; i < sourceTable.row_count(); i++) {
                int sourceRowId = sourceTable.getInt(i, sourceRowColumn);
                int sourceOptionalId;
                // An absent optional or key column contributes 0, so a source without a key column
                // indexes rows on (0, rowId, optionalId).
                if (sourceOptionalColumn >= 0) {
                    sourceOptionalId = sourceTable.getInt(i, sourceOptionalColumn);
                } else
                    sourceOptionalId = 0;
                int key;
                if (sourceKeyColumn >= 0) {
                    key = sourceTable.getInt(i, sourceKeyColumn);
                } else
                    key = 0;

                // Example: rows 0 and 3 both carry (5, 12, 0). Row 0 is indexed under that triple.
                // When row 3 arrives, the lookup returns 0, and one result row is appended with
                // key 5, row id 12, optional id 0, row 3's text and row 0's text.
                boolean containsKey = rowIndexByKey.containsKey(key, sourceRowId, sourceOptionalId);
                if (containsKey) {
                    int rowIndex = rowIndexByKey.get(key, sourceRowId, sourceOptionalId);
                    int matchSourceContentTypeId = sourceTable.getInt(rowIndex, sourceContentTypeId);
                    int matchSourceContentId = sourceTable.getInt(rowIndex, sourceContentId);
                    String matchSourceString = textLookup.get(matchSourceContentId);
                    int currentSourceContentTypeId = sourceTable.getInt(i, sourceContentTypeId);
                    int currentSourceContentId = sourceTable.getInt(i, sourceContentId);
                    String currentSourceString = textLookup.get(currentSourceContentId);
                    int rowId = resultTable.row_increment();
                    resultTable.putInt(rowId, resultKeyColumn, key);
                    resultTable.putInt(rowId, resultSourceRowIndexColumn, sourceRowId);
                    resultTable.putInt(rowId, resultSourceOptionalRowIndexColumn, sourceOptionalId);
                    resultTable.putString(rowId, resultSourceTextColumn, currentSourceString);
                    resultTable.putInt(rowId, resultTargetRowIndexColumn, currentSourceContentTypeId);
                    resultTable.putString(rowId, resultTargetTextColumn, matchSourceString);
                    resultTable.putInt(rowId, resultDistanceColumn, matchSourceContentTypeId);
                } else {
                    // Only first occurrences are stored, so later duplicates always point back to
                    // the earliest row.
                    rowIndexByKey.put(new Integer(i), key, sourceRowId, sourceOptionalId);
                }
            }

            // Counts target rows whose triple has no entry in the source index.
            int unmatchedRows = 0;
            // Groups are keyed by this column, which is separate from the secondary column used
            // for matching.
            int targetKeyId = targetTable.column_indexOfColumn(strings[9]);

            for (int j = 0; j < targetTable.row_count(); j++) {
                int key = targetTable.getInt(j, targetKeyId);

                // A group is created for each target key even if none of its rows match, so
                // groupsByKey can hold groups with no rows.
                boolean containsKey = groupsByKey.containsKey(key);
                RowGroup group;
                if (!containsKey) {
                    group = new RowGroup(key);
                    groupsByKey.put(group, key);
                }

                int targetRowId = targetTable.getInt(j, targetRowColumn);
                int targetOptionalId;
                if (targetOptionalColumn >= 0)
                    targetOptionalId = targetTable.getInt(j, targetOptionalColumn);
                else
                    targetOptionalId = 0;

                // Mirrors the source-side default of 0, so both sides build the same triple when
                // neither table has a key column.
                int lookupKey = 0;
                if (targetSecondaryColumn >= 0) {
                    lookupKey = targetTable.getInt(j, targetSecondaryColumn);
                }

                containsKey = rowIndexByKey.containsKey(lookupKey, targetRowId, targetOptionalId);
                if (containsKey) {
                    // On a match, j is added to the group's rows and firstRow is overwritten.
                    // After the loop, firstRow holds the source row of the group's last matching
                    // target row.
                    group = groupsByKey.get(key);
                    group.rows.add(j);
                    group.firstRow = rowIndexByKey.get(lookupKey, targetRowId, targetOptionalId);
                } else {
                    unmatchedRows++;
                }
            }

            // Reached only when no check returned early and nothing threw.
            built = true;
        } catch (Exception e) {
            // The exception is passed to the monitor and not rethrown; built stays false and
            // errorMessage may still be empty.
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Holds the result table name, the column names and the error messages, each read by its
     * position in the array.
     */
    private static final String[] strings;

    static {
        // Each entry is decoded once when the class loads, so the constructor only reads finished
        // values.
        String[] encoded = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    // Reverses the XOR applied to the stored strings, cycling through a five-value key
    private static String decode(String value) {
        // XOR with the same key undoes itself, and the key depends on position: the character at
        // position 7 uses 7 % 5 = 2, so it is XORed with 116.
        char[] chars = value.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        // Interning returns one canonical instance, so equal decoded strings share a single
        // object.
        return new String(chars).intern();
    }
}
