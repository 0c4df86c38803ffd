package com.BrasaLin.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class TableIndexJoin {

    protected boolean loaded = false;
    protected String errorMessage = "";

    protected Table_Abstract primaryTable;
    protected Table_Abstract secondaryTable;
    protected Table_Abstract resultTable;

    protected int primaryTypeColumn = -9999;
    protected int primaryKeyColumn = -9999;
    protected int primaryGroupColumn = -9999;
    protected int secondaryTypeColumn = -9999;
    protected int secondaryKeyColumn = -9999;
    protected int secondaryGroupColumn = -9999;

    protected HashMap_Integers<Integer> rowIndexByKey = new HashMap_Integers();
    protected HashMap_Integers<Group> groupsById = new HashMap_Integers();

    protected HashMap_Integers<String> textLookup;

    public boolean isLoaded() {
        return loaded;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Table_Abstract getResultTable() {
        return resultTable;
    }

    public HashMap_Integers<Group> getGroupsById() {
        return groupsById;
    }

    public TableIndexJoin(Table_Abstract primaryTable, Table_Abstract secondaryTable, HashMap_Integers<String> textLookup) {
        try {
            this.textLookup = textLookup;
            this.primaryTable = primaryTable;
            this.secondaryTable = secondaryTable;

            this.resultTable = new Table_Memory();
            this.resultTable.setName(lookupStrings[18]);

            int resultType = this.resultTable.column_append(lookupStrings[2], DataType.Int);
            int resultKey = this.resultTable.column_append(lookupStrings[4], DataType.Int);
            int resultGroup = this.resultTable.column_append(lookupStrings[22], DataType.Int);
            int resultSecondaryText = this.resultTable.column_append(lookupStrings[8], DataType.Text);
            int resultSecondaryId = this.resultTable.column_append(lookupStrings[23], DataType.Int);
            int resultPrimaryText = this.resultTable.column_append(lookupStrings[14], DataType.Text);
            int resultPrimaryId = this.resultTable.column_append(lookupStrings[5], DataType.Int);

            if (!this.primaryTable.column_exists(lookupStrings[16])) {
                this.errorMessage = lookupStrings[9];
                return;
            }
            if (!this.secondaryTable.column_exists(lookupStrings[0])) {
                this.errorMessage = lookupStrings[1];
                return;
            }

            this.primaryKeyColumn = this.primaryTable.column_indexOfColumn(lookupStrings[16]);
            this.secondaryKeyColumn = this.secondaryTable.column_indexOfColumn(lookupStrings[21]);

            this.primaryGroupColumn = -9999;
            this.secondaryGroupColumn = -9999;
            if (this.primaryTable.column_exists(lookupStrings[11])) {
                if (this.secondaryTable.column_exists(lookupStrings[20])) {
                    this.primaryGroupColumn = this.primaryTable.column_indexOfColumn(lookupStrings[11]);
                    this.secondaryGroupColumn = this.secondaryTable.column_indexOfColumn(lookupStrings[19]);
                } else {
                    this.errorMessage = lookupStrings[15];
                    return;
                }
            }

            this.primaryTypeColumn = -9999;
            this.secondaryTypeColumn = -9999;
            if (this.primaryTable.column_exists(lookupStrings[7])) {
                if (!this.secondaryTable.column_exists(lookupStrings[3])) {
                    // Only reported; the type columns are still looked up below
                    this.errorMessage = lookupStrings[12];
                }
                this.primaryTypeColumn = this.primaryTable.column_indexOfColumn(lookupStrings[7]);
                this.secondaryTypeColumn = this.secondaryTable.column_indexOfColumn(lookupStrings[17]);
            }

            int primaryId = this.primaryTable.column_indexOfColumn(lookupStrings[13]);
            int primaryText = this.primaryTable.column_indexOfColumn(lookupStrings[6]);
            for (int r = 0; r < this.primaryTable.row_count(); ++r) {
                int keyValue = this.primaryTable.getInt(r, this.primaryKeyColumn);
                int groupValue = 0;
                if (this.primaryGroupColumn >= 0) {
                    groupValue = this.primaryTable.getInt(r, this.primaryGroupColumn);
                }
                int typeValue = 0;
                if (this.primaryTypeColumn >= 0) {
                    typeValue = this.primaryTable.getInt(r, this.primaryTypeColumn);
                }

                if (this.rowIndexByKey.containsKey(typeValue, keyValue, groupValue)) {
                    // Two primary rows share the same link key: record both in the result table.
                    {
                        int prevPrimaryRow = (Integer) this.rowIndexByKey.get(typeValue, keyValue, groupValue);
                        int prevPrimaryText = this.primaryTable.getInt(prevPrimaryRow, primaryText);
                        int prevPrimaryId = this.primaryTable.getInt(prevPrimaryRow, primaryId);
                        String prevPrimaryTextValue = (String) this.textLookup.get(prevPrimaryText);

                        int currentPrimaryText = this.primaryTable.getInt(r, primaryText);
                        int currentPrimaryId = this.primaryTable.getInt(r, primaryId);
                        String currentPrimaryTextValue = (String) this.textLookup.get(currentPrimaryText);

                        int resultRow = this.resultTable.row_increment();
                        this.resultTable.putInt(resultRow, resultType, typeValue);
                        this.resultTable.putInt(resultRow, resultKey, keyValue);
                        this.resultTable.putInt(resultRow, resultGroup, groupValue);

                        this.resultTable.putString(resultRow, resultSecondaryText, currentPrimaryTextValue);
                        this.resultTable.putInt(resultRow, resultSecondaryId, currentPrimaryId);
                        this.resultTable.putString(resultRow, resultPrimaryText, prevPrimaryTextValue);
                        this.resultTable.putInt(resultRow, resultPrimaryId, prevPrimaryId);
                    }
                } else {
                    this.rowIndexByKey.put(new Integer(r), typeValue, keyValue, groupValue);
                }
            }

            int secondaryToGroup = this.secondaryTable.column_indexOfColumn(lookupStrings[10]);
            for (int r = 0; r < this.secondaryTable.row_count(); ++r) {
                int groupId = this.secondaryTable.getInt(r, secondaryToGroup);
                if (!this.groupsById.containsKey(groupId)) {
                    Group group = new Group(groupId);
                    this.groupsById.put(group, groupId);
                }
                int keyValue = this.secondaryTable.getInt(r, this.secondaryKeyColumn);
                int groupValue = 0;
                if (this.secondaryGroupColumn >= 0) {
                    groupValue = this.secondaryTable.getInt(r, this.secondaryGroupColumn);
                }
                int typeValue = 0;
                if (this.secondaryTypeColumn >= 0) {
                    typeValue = this.secondaryTable.getInt(r, this.secondaryTypeColumn);
                }
                if (this.rowIndexByKey.containsKey(typeValue, keyValue, groupValue)) {
                    Group group = (Group) this.groupsById.get(groupId);
                    group.rowIndices.add(Integer.valueOf(r));
                    group.firstRow = (Integer) this.rowIndexByKey.get(typeValue, keyValue, groupValue);
                }
            }
            this.loaded = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public static class Group {
        public int groupId;
        public ArrayList<Integer> rowIndices = new ArrayList<>();
        public int firstRow = 0;

        public Group(int groupId) {
            this.groupId = groupId;
        }
    }

    private static final String[] lookupStrings;

    // Decodes the string table used by this class.
    static {
        String[] decoded = new String[24];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        int chunkLength = '\u000f';
        int offset = -1;
        int key = 49;
        boolean secondPart = false;
        while (true) {
            offset++;
            char[] chars = encoded.substring(Math.min(offset, encoded.length()), Math.min(offset + chunkLength, encoded.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 76;
                        break;
                    case 1:
                        mask = 5;
                        break;
                    case 2:
                        mask = 94;
                        break;
                    case 3:
                        mask = 98;
                        break;
                    case 4:
                        mask = 67;
                        break;
                    case 5:
                        mask = 96;
                        break;
                    default:
                        mask = 78;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\n';
            offset = -1;
            key = 121;
            secondPart = true;
        }
        lookupStrings = decoded;
    }

}
