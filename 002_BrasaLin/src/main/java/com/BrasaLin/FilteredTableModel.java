/*
 * Presents a chosen subset of a Table_Abstract's rows to a Swing JTable as a read-only model:
 * rowIndices maps each shown row to a row of the table, and all of the table's columns are shown.
 * Each accessor catches exceptions, logs them to ExceptionMonitor and returns emptyText or zero,
 * so rendering goes on when table or rowIndices is unset or an index is out of range.
 */
package com.BrasaLin;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class FilteredTableModel extends AbstractTableModel
{
    public Table_Abstract table;
    /**
     * The order of entries sets the display order, e.g. [4, 9] shows table rows 4 and 9 as view
     * rows 0 and 1.
     */
    public ArrayList<Integer> rowIndices;
    final DetailPanel owner;
    private static final String emptyText;
    
    static {
        // decode the fallback cell text
        final char[] charArray = "".toCharArray();
        for (int length = charArray.length, i = 0; i < length; ++i) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 104;
                    break;
            }
            charArray[i] ^= (char) key;
        }
        emptyText = new String(charArray).intern();
    }
    
    protected FilteredTableModel(final DetailPanel owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public boolean isCellEditable(final int row, final int column) {
        // Returning false means a JTable never starts an editor on this model.
        return false;
    }
    
    @Override
    public String getColumnName(final int column) {
        try {
            return this.table.column_name(column);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return FilteredTableModel.emptyText;
        }
    }
    
    @Override
    public int getRowCount() {
        try {
            return this.rowIndices.size();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return 0;
        }
    }
    
    @Override
    public int getColumnCount() {
        try {
            return this.table.column_count();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return 0;
        }
    }
    
    @Override
    public Object getValueAt(final int row, final int column) {
        try {
            // The view row is first mapped through rowIndices, then the cell is read as the
            // table's string form.
            return this.table.getString(this.rowIndices.get(row), column);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return FilteredTableModel.emptyText;
        }
    }
}
