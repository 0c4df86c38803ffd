/*
 * Writes the rows of the project's trace table to a text file: first a header line of column
 * names, then one line per row with a separator between fields. execute clears and recreates a
 * project subdirectory, then calls writeCsv, which writes the file there and reports progress. The
 * subdirectory and file names, the separator, the task name and the progress message come from
 * labelTable, which a static block fills. Errors are logged to ExceptionMonitor and recorded in
 * failureReason and failed instead of being thrown.
 */
package com.BrasaLin;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.BufferedWriter;
import java.io.FileWriter;
import com.BrasaLin.Refraction.RefractionModel;

public class CsvExportTask extends AbstractWorkerTask
{
    /**
     * Slot 0 names the output subdirectory, 2 the task name, 3 the field separator, 4 the export
     * file name and 5 the progress message.
     */
    private static final String[] labelTable;
    
    static {
        // decode the label strings one after another
        final String[] table = new String[6];
        int index = 0;
        // state starts at -1, so the first pass takes the default case; each case stores the
        // current string at index, then moves index and state one step forward, and case 4 leaves
        // the loop once the sixth slot is filled.
        int state = -1;
    decode:
        while (true) {
            final int current = state;
            final char[] charArray = "".toCharArray();
            // Each character is XORed with a key picked by its position modulo 5, cycling through
            // five fixed keys.
            for (int length = charArray.length, i = 0; i < length; ++i) {
                final int key;
                switch (i % 5) {
                    case 0:
                        key = 29;
                        break;
                    case 1:
                        key = 106;
                        break;
                    case 2:
                        key = 116;
                        break;
                    case 3:
                        key = 15;
                        break;
                    default:
                        key = 71;
                        break;
                }
                charArray[i] ^= (char) key;
            }
            // Interning makes equal labels share one String instance.
            final String intern = new String(charArray).intern();
            switch (current) {
                default: {
                    table[index] = intern;
                    index = 1;
                    state = 0;
                    continue;
                }
                case 0: {
                    table[index] = intern;
                    index = 2;
                    state = 1;
                    continue;
                }
                case 1: {
                    table[index] = intern;
                    index = 3;
                    state = 2;
                    continue;
                }
                case 2: {
                    table[index] = intern;
                    index = 4;
                    state = 3;
                    continue;
                }
                case 3: {
                    table[index] = intern;
                    index = 5;
                    state = 4;
                    continue;
                }
                case 4: {
                    table[index] = intern;
                    break decode;
                }
            }
        }
        labelTable = table;
    }
    
    public CsvExportTask() {
        super();
        // count keeps the shared counter's value from before this construction; the counter is
        // raised only when RefractionModel.trackCounts is set.
        final int count = TraceColumnTask.instanceCount2;
        this.requiresInput = true;
        this.taskName = CsvExportTask.labelTable[2];
        this.writesOutput = false;
        this.batchSize = 512;
        if (RefractionModel.trackCounts) {
            TraceColumnTask.instanceCount2 = count + 1;
        }
    }
    
    @Override
    protected void afterLoad() {
    }
    
    protected boolean writeCsv(final IProgressMonitor progressMonitor) {
        // count is read once here; if it is non-zero, the header loop stops before writing and the
        // row loop returns false on its first pass.
        final int count = TraceColumnTask.instanceCount2;
        try {
            progressMonitor.setMessage_Level1(CsvExportTask.labelTable[5]);
            final RefractionModel context = RefractionModel.instance();
            final ITraceTable traceTable = context.traceData().traceTable();
            final String confirmSubDirectoryExists = Tools_FileSystem.confirmSubDirectoryExists(context.projectPath(), CsvExportTask.labelTable[0]);
            // The output file goes inside the subdirectory named by slot 0, under the file name
            // from slot 4.
            final BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(confirmSubDirectoryExists + "" + CsvExportTask.labelTable[4]));
            // header line
            for (int i = 0; i < traceTable.column_count(); ++i) {
                if (count != 0) {
                    break;
                }
                // The separator is written before every field except the first, so lines never end
                // with a separator.
                if (i >= 1) {
                    bufferedWriter.write(CsvExportTask.labelTable[3]);
                }
                bufferedWriter.write(traceTable.column_name(i));
                if (count != 0) {
                    break;
                }
            }
            bufferedWriter.newLine();
            long row = 0L;
        rows:
            while (row < traceTable.rowCount()) {
                int j = 0;
                if (count != 0) {
                    return j != 0;
                }
                while (j < traceTable.column_count()) {
                    if (count != 0) {
                        continue rows;
                    }
                    if (j >= 1) {
                        bufferedWriter.write(CsvExportTask.labelTable[3]);
                    }
                    // Each cell is written as the table's string form, with no quoting or escaping
                    // added.
                    bufferedWriter.write(traceTable.getString(row, j));
                    ++j;
                    if (count != 0) {
                        break;
                    }
                }
                bufferedWriter.newLine();
                // report progress every 1000 rows
                if (row % 1000L == 0L) {
                    progressMonitor.setPercentDone(100.0 * row / (traceTable.rowCount() + 1L));
                }
                ++row;
                if (count != 0) {
                    break;
                }
            }
            // Closing flushes the buffered writer, and the file is complete only after this call.
            bufferedWriter.close();
            return true;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            this.failureReason = ex.getMessage();
            this.failed = true;
            return false;
        }
    }
    
    @Override
    public boolean execute(final IProgressMonitor progressMonitor) {
        try {
            final RefractionModel context = RefractionModel.instance();
            context.traceData().traceTable();
            // The subdirectory path goes to deletePathIfExists and is then confirmed again before
            // writeCsv runs, which confirms it once more itself.
            Tools_FileSystem.deletePathIfExists(context.projectPath() + "" + CsvExportTask.labelTable[0]);
            final String confirmSubDirectoryExists = Tools_FileSystem.confirmSubDirectoryExists(context.projectPath(), CsvExportTask.labelTable[0]);
            final String outputPath = confirmSubDirectoryExists + "" + CsvExportTask.labelTable[1];
            // writeCsv reports its own failure through failed and failureReason.
            this.writeCsv(progressMonitor);
            return true;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            this.failureReason = ex.getMessage();
            this.failed = true;
            return false;
        }
    }
}
