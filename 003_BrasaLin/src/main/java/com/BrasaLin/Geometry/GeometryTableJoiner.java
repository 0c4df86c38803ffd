/*
 * Pairs up rows of a source table that share a composite integer key, and maps rows of a second
 * table onto those keys by group number. The constructor resolves which key columns each table has
 * and builds an in-memory result table. It then makes one pass over the source rows, filling
 * rowIndex and the result table, and one pass over the other table's rows, filling groups. Callers
 * read isReady, getErrorMessage, getResultTable and getGroups once construction returns.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class GeometryTableJoiner {

    /**
     * ready turns true only after both passes finish; an early return on a missing column or a
     * caught exception leaves it false.
     */
    protected boolean ready = false;
    public boolean isReady() { return ready; }

    /**
     * Empty after a successful run; set to one of the strings entries when a column check fails.
     */
    protected String errorMessage;
    public String getErrorMessage() { return errorMessage; }

    protected Table_Abstract sourceTable;
    protected Table_Abstract otherTable;
    protected Table_Abstract resultTable;
    public Table_Abstract getResultTable() { return resultTable; }

    /**
     * Each column index holds -9999 when that column is absent. Every read checks for >= 0 and
     * uses 0 for that key part instead, so tables without the optional columns still join on the
     * remaining parts.
     */
    protected int sourceGroupColumn;
    protected int sourceIdColumn;
    protected int sourceSubColumn;
    protected int otherGroupColumn;
    protected int otherIdColumn;
    protected int otherSubColumn;

    /**
     * Maps the key (extra id, group, sub) to the index of the first source row that carries it;
     * later rows with the same key never replace it.
     */
    protected HashMap_Integers<Integer> rowIndex;
    /**
     * Holds one entry per distinct group number in the other table, keyed by that number.
     */
    protected HashMap_Integers<GroupEntry> groups;
    public HashMap_Integers<GroupEntry> getGroups() { return groups; }

    /**
     * Resolves the integer name ids stored in the source table to text for the result rows.
     */
    protected HashMap_Integers<String> nameLookup;

    private static final String[] strings;

    static {
        // Each packed literal holds length-prefixed entries, XOR-masked with a per-literal key
        String[] packedStrings = { "", "" };
        int[] firstLengths = { 16, 32 };
        int[] keys = { 72, 12 };
        int[] masks = { 84, 90, 110, 63, 17, 64, 113 };
        String[] decoded = new String[24];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        // Entries are laid end to end. The first entry's length comes from firstLengths, and each
        // later entry's length is read from the single char after the previous entry. Each char is
        // combined with keys[p] and masks[j % 7], so the mask cycles every seven chars; count runs
        // across both literals and must stay within the 24 slots of decoded.
        for( int p = 0; p < packedStrings.length; ++p ) {
            String packed = packedStrings[p];
            int entryLength = firstLengths[p];
            int pos = 0;
            while( true ) {
                // Stops before substring would run past the end of the literal, which would throw.
                if (pos + entryLength  > packed.length()) break;
                char[] chars = packed.substring( pos, pos + entryLength ).toCharArray();
                for( int j = 0; j < chars.length; ++j ) {
                    chars[j] = (char)( chars[j] ^ (keys[p] ^ masks[j % 7]) );
                }
                decoded[count++] = new String( chars ).intern();
                pos += entryLength;
                if( pos >= packed.length() ) { break; }
                entryLength = packed.charAt( pos );
                ++pos;
            }
        }
        strings = decoded;
    }

    public GeometryTableJoiner(Table_Abstract sourceTable, Table_Abstract otherTable,
                               HashMap_Integers<String> nameLookup) {
        errorMessage = "";
        sourceGroupColumn = -9999; sourceIdColumn = -9999; sourceSubColumn = -9999;
        otherGroupColumn = -9999; otherIdColumn = -9999; otherSubColumn = -9999;
        rowIndex = new HashMap_Integers<>();
        groups = new HashMap_Integers<>();
        try {
            this.nameLookup = nameLookup;
            this.sourceTable = sourceTable;
            this.otherTable = otherTable;
            // The result table is built before any check, so getResultTable returns a table with
            // these seven columns even when a check below returns early.
            resultTable = new Table_Memory();
            resultTable.setName( strings[5] );
            int resultColGroup = resultTable.column_append( strings[9], DataType.Int );
            int resultColId = resultTable.column_append( strings[3], DataType.Int );
            int resultColSub = resultTable.column_append( strings[21], DataType.Int );
            int resultColName = resultTable.column_append( strings[14], DataType.Text );
            int resultColSequence = resultTable.column_append( strings[4], DataType.Int );
            int resultColOtherName = resultTable.column_append( strings[18], DataType.Text );
            int resultColOtherSequence = resultTable.column_append( strings[7], DataType.Int );
            // A missing required column ends construction here with errorMessage set and ready
            // false.
            if( !sourceTable.column_exists(strings[16]) ) { errorMessage = strings[22]; return; }
            if( !otherTable.column_exists(strings[12]) ) { errorMessage = strings[23]; return; }
            sourceGroupColumn = sourceTable.column_indexOfColumn( strings[16] );
            otherIdColumn = otherTable.column_indexOfColumn( strings[11] );
            sourceSubColumn = -9999;
            otherSubColumn = -9999;
            // The sub column is optional, but once the source has it the other table must have its
            // counterpart, since both sides then key on it.
            if( sourceTable.column_exists(strings[10]) ) {
                if( !otherTable.column_exists(strings[15]) ) { errorMessage = strings[19]; return; }
                sourceSubColumn = sourceTable.column_indexOfColumn( strings[10] );
                otherSubColumn = otherTable.column_indexOfColumn( strings[8] );
            }
            sourceIdColumn = -9999;
            otherGroupColumn = -9999;
            if( sourceTable.column_exists(strings[2]) ) {
                if( !otherTable.column_exists(strings[1]) ) { errorMessage = strings[6]; }
                sourceIdColumn = sourceTable.column_indexOfColumn( strings[2] );
                otherGroupColumn = otherTable.column_indexOfColumn( strings[13] );
            }
            int sourceSequenceColumn = sourceTable.column_indexOfColumn( strings[0]  );
            int sourceNameColumn = sourceTable.column_indexOfColumn( strings[20] );
            // Rows whose key was already seen are written to the result table next to the first row with that key
            for( int i=0; i < sourceTable.row_count(); ++i ) {
                int gidVal = sourceTable.getInt( i, sourceGroupColumn );
                int sidVal = 0; if( sourceSubColumn >= 0 ) { sidVal = sourceTable.getInt( i, sourceSubColumn ); }
                int gidAddlVal = 0; if( sourceIdColumn >= 0 ) { gidAddlVal = sourceTable.getInt(i, sourceIdColumn); }
                // For example, with source keys (0,7,0), (0,7,0), (0,8,0), rows 0 and 2 go into
                // rowIndex and row 1 yields one result row: row 1's name and sequence beside row
                // 0's. A key seen three times yields two result rows, both paired with the first
                // row.
                if( rowIndex.containsKey(gidAddlVal, gidVal, sidVal) ) {
                    int mainRow = rowIndex.get( gidAddlVal, gidVal, sidVal );
                    int mainNameId = sourceTable.getInt( mainRow, sourceNameColumn );
                    int mainSequence = sourceTable.getInt( mainRow, sourceSequenceColumn );
                    String mainName = nameLookup.get( mainNameId );
                    int nameId = sourceTable.getInt( i, sourceNameColumn );
                    int sequence = sourceTable.getInt( i, sourceSequenceColumn );
                    String name = nameLookup.get( nameId );
                    int row = resultTable.row_increment();
                    // The result columns take the key parts in rowIndex order: extra id, group,
                    // sub.
                    resultTable.putInt( row, resultColGroup, gidAddlVal );
                    resultTable.putInt( row, resultColId, gidVal );
                    resultTable.putInt( row, resultColSub, sidVal );
                    resultTable.putString( row, resultColName, name );
                    resultTable.putInt( row, resultColSequence, sequence );
                    resultTable.putString( row, resultColOtherName, mainName );
                    resultTable.putInt( row, resultColOtherSequence, mainSequence );
                } else {
                    rowIndex.put( new Integer(i), gidAddlVal, gidVal, sidVal );
                }
            }
            int unmatchedCount = 0;
            int groupNumberColumn = otherTable.column_indexOfColumn( strings[17] );
            // Each row registers its group number before matching, so groups also gains entries
            // for groups whose rows match no source key.
            for( int i=0; i < otherTable.row_count(); ++i ) {
                int groupNumber = otherTable.getInt( i, groupNumberColumn );
                if( !groups.containsKey(groupNumber) ) {
                    GroupEntry entry = new GroupEntry( groupNumber );
                    groups.put( entry, groupNumber );
                }
                int itemNo = otherTable.getInt( i, otherIdColumn );
                int itemSub = 0; if( otherSubColumn >= 0 ) { itemSub = otherTable.getInt(i, otherSubColumn); }
                int itemGroup = 0; if( otherGroupColumn >= 0 ) { itemGroup = otherTable.getInt(i, otherGroupColumn); }
                // Keys are looked up in the same order as in the first pass. The other table's
                // group column therefore lines up with the source's extra id column, and its id
                // column with the source's group column.
                if( rowIndex.containsKey(itemGroup, itemNo, itemSub) ) {
                    GroupEntry entry = groups.get( groupNumber );
                    entry.rows.add( Integer.valueOf(i) );
                    // When several rows of one group match, mainRow ends on the source row matched
                    // by the last of them.
                    entry.mainRow = rowIndex.get( itemGroup, itemNo, itemSub );
                } else {
                    ++unmatchedCount;
                }
            }
            ready = true;
        } catch( Exception ex ) {
            // Exceptions are handed to ExceptionMonitor instead of being thrown, so callers detect
            // failure only through isReady.
            ExceptionMonitor.add( ex );
        }

    }

    /**
     * Collects, for one group, the indexes of other-table rows that matched a source key. mainRow
     * stays 0 when none matched, which is the same value as source row 0.
     */
    public static class GroupEntry {
        public int groupId;
        public ArrayList<Integer> rows;
        public int mainRow;
        public GroupEntry( int id ) {
            rows = new ArrayList<>();
            mainRow = 0;
            groupId = id;
        }
    }

}
