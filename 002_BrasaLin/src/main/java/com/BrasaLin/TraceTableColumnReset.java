/*
 * Sets one integer column of the shared RefractionModel trace table to zero for every row, then
 * saves the table's current section once all rows are written. Progress is reported every 100000
 * rows. Any exception marks the task failed and returns false. The column name and task name come
 * from a two-entry label table built at class load.
 */
package com.BrasaLin;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Refraction.RefractionModel;

public class TraceTableColumnReset extends AbstractWorkerTask {

    public TraceTableColumnReset() {
        requiresInput = true;
        taskName = labels[1];
        writesOutput = false;
        batchSize = 512;
    }

    @Override
    protected void afterLoad() {

    }

    @Override
    public boolean execute(IProgressMonitor pm) {

        try {

            ITraceTable tt = RefractionModel.instance().traceData().traceTable();

            // Row count and indices are longs, so tables beyond the int range are walked without
            // overflow.
            long traceCount = tt.rowCount();

            int column_index = tt.column_indexOfColumn(labels[0]);

            for (long k = 0; k < traceCount; k++) {

                tt.putInt(k, column_index, 0);

                // Reports at rows 0, 100000, 200000 and so on; for 1000000 rows that gives 0 to 90
                // percent, and 100 is never reported.
                if (k % 100000 == 0) {
                    pm.setPercentDone(100.0 * (double) k / (double) traceCount);
                }

            }

            // Called once after the loop.
            tt.saveCurrentSection();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            failureReason = e.getMessage();
            failed = true;
            return false;
        }

        return true;
    }

    /**
     * Index 0 names the column to reset and index 1 is the task name.
     */
    private static final String[] labels;

    static {
        String[] strings = new String[2];
        strings[0] = decode("");
        strings[1] = decode("");
        labels = strings;
    }

    /**
     * XORs each character with a key that cycles through five values by position modulo 5, then
     * interns the result.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int j = 0; j < length; j++) {
            chars[j] ^= new int[]{111, 108, 72, 113, 44}[j % 5];
        }
        return (new String(chars)).intern();
    }
}
