/*
 * Adapts an ITraceTable to Swing's table model and adds a leading column 0 that shows the row
 * number, so view column n maps to table column n-1. Lookup failures in names and values are
 * recorded and replaced by fixed message strings instead of being passed to the Swing caller. Row
 * counts are capped so that rows times columns stays below about two billion cells.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.table.AbstractTableModel;

public class TraceTableModel extends AbstractTableModel {

    protected ITraceTable table;

    public TraceTableModel(ITraceTable table) {
        this.table = table;
    }

    @Override
    public String getColumnName(int columnIndex) {
        try {
            if (columnIndex >= 1) {
                return table.column_name(columnIndex - 1);
            }
            // Column 0 is the row-number column and takes its header from messages[0].
            return messages[0];
        } catch (Exception failure) {
            ExceptionMonitor.add(failure);
            return messages[1];
        }
    }

    @Override
    public int getRowCount() {
        try {
            if (table == null) {
                return 0;
            }
            // For example, 19 table columns give a divisor of 20 and a limit of 100,000,000; with
            // 9 columns, the limit of 200,000,000 is cut to 126,000,000 by the final cap.
            final int maxArraySize = 2000000000;
            double divisor = table.column_count() + 1;
            double limit = maxArraySize / divisor;
            int rowCount = (int) Math.min(table.rowCount(), limit);
            return Math.min(rowCount, 126000000);
        } catch (Exception x) {
            // Errors here yield zero rows and are not recorded.
            return 0;
        }
    }

    @Override
    public int getColumnCount() {
        if (table == null) {
            return 0;
        }
        // The extra column is the row-number column.
        return table.column_count() + 1;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        try {
            if (columnIndex >= 1) {
                return table.getString(rowIndex, columnIndex - 1);
            }
            // Shows the zero-based row index that Swing passes in, as text.
            return Integer.toString(rowIndex);
        } catch (Exception failure) {
            ExceptionMonitor.add(failure);
            return messages[2];
        }
    }

    private static final String[] messages;

    // Decodes consecutive chunks; each chunk after the first is preceded by
    // its length character.
    static {
        // Builds three messages from one encoded run whose first chunk is 3 characters long; each
        // character is XORed with 6 combined with a mask chosen by position modulo 7.
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int chunkLength = 3;
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 105;
                        break;
                    case 1:
                        mask = 70;
                        break;
                    case 2:
                        mask = 15;
                        break;
                    case 3:
                        mask = 2;
                        break;
                    case 4:
                        mask = 99;
                        break;
                    case 5:
                        mask = 23;
                        break;
                    default:
                        mask = 108;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (6 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset >= length) {
                break;
            }
            chunkLength = encoded.charAt(offset);
        }
        messages = decoded;
    }
}
