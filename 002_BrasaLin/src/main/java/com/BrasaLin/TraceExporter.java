/*
 * Exports one header value per channel for each shot record listed in a loaded table, writing it
 * as a text report. execute first checks that the trace table has the channel header and the
 * chosen column, and that the configured channel range is valid. It then opens the report through
 * openReportWriter, which writes a fixed preamble. For each table row it loads that record's
 * traces into a reused Ensemble, maps channel numbers to traces, and writes one line per channel
 * in the range. Progress is reported per row, and any exception is logged and turns into a failed
 * result.
 */
package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;

public class TraceExporter extends AbstractWorkerTask {
    /**
     * Header column whose values are exported; execute fails unless the trace table has it, and it
     * is also formatted into the report preamble.
     */
    public String columnName = "";
    /**
     * Destination for the report; FileWriter creates or truncates this file when the report is
     * opened.
     */
    public String outputPath = "";

    /**
     * Formatted with the cable number first and the source number second, once per table row
     * before its channel lines.
     */
    protected String traceHeaderFormat = STRINGS[13];
    protected String valueFormat = STRINGS[14];
    protected String secondaryFormat = STRINGS[14];
    /**
     * Formatted with no arguments, once for every channel in the range that gets no value line.
     */
    protected String emptyRowFormat = "";

    private static final String[] STRINGS;

    // String table, XOR-decoded with a repeating five-value key.
    static {
        // Each entry is decoded by position, so the key repeats every five characters: positions 0
        // and 5 both use 39, and position 4 uses 76.
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        int[] key = {39, 121, 20, 31, 76};
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                chars[pos] = (char) (chars[pos] ^ key[pos % 5]);
            }
            STRINGS[index] = new String(chars).intern();
        }
    }

    /**
     * Sets inherited task flags: input is required, output is not written, and the batch size is
     * 512.
     */
    public TraceExporter() {
        this.requiresInput = true;
        this.taskName = STRINGS[15];
        this.writesOutput = false;
        this.batchSize = 512;
    }

    /**
     * Writes the fixed preamble lines, including the current Date.toString() and a line formatted
     * with columnName, then returns the writer still open for execute to continue and close. On
     * any exception it logs to ExceptionMonitor and returns null.
     */
    protected BufferedWriter openReportWriter() {
        try {
            String currentDate = (new Date()).toString();
            String wireFrequencyPrompt = String.format(STRINGS[22], this.columnName);

            BufferedWriter bw = new BufferedWriter(new FileWriter(this.outputPath));
            bw.write(STRINGS[17]);
            bw.newLine();
            bw.write(STRINGS[23]);
            bw.newLine();
            bw.write(STRINGS[25] + currentDate);
            bw.newLine();
            bw.write("");
            bw.newLine();
            bw.write(STRINGS[24]);
            bw.newLine();
            bw.write(STRINGS[18]);
            bw.newLine();
            bw.write("");
            bw.newLine();
            bw.write("");
            bw.newLine();
            bw.write(STRINGS[16]);
            bw.newLine();
            bw.write(STRINGS[20]);
            bw.newLine();
            bw.write(STRINGS[21]);
            bw.newLine();
            bw.write("");
            bw.newLine();
            bw.write(STRINGS[19]);
            bw.newLine();
            bw.write(wireFrequencyPrompt);
            bw.newLine();
            bw.write("");
            bw.newLine();
            bw.write(STRINGS[17]);
            bw.newLine();
            return bw;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
        return null;
    }

    @Override
    public boolean execute(IProgressMonitor monitor) {
        try {
            String tableName;
            tableName = STRINGS[9];
            ServiceRegistry serviceRegistry = ServiceRegistry.getInstance();
            boolean traceHeaderExists;
            // Both the channel header and the exported column must exist before any file is
            // opened; either missing one fails with the same reason.
            traceHeaderExists = serviceRegistry.traceDatabase().traceTable().column_exists(STRINGS[2]);
            if (!traceHeaderExists) {
                this.failed = true;
                this.failureReason = STRINGS[8];
                return false;
            }
            traceHeaderExists = serviceRegistry.traceDatabase().traceTable().column_exists(this.columnName);
            if (!traceHeaderExists) {
                this.failed = true;
                this.failureReason = STRINGS[8];
                return false;
            }
            int headerIndex = serviceRegistry.traceDatabase().traceTable().column_indexOfColumn(this.columnName);
            DataType columnType = serviceRegistry.traceDatabase().traceTable().column_type(headerIndex);
            boolean wireIsNumber;
            if (columnType != DataType.Int && columnType != DataType.Short) {
                wireIsNumber = false;
            } else {
                wireIsNumber = true;
            }
            // Both bounds default to -99999, so if neither parameter is set then min equals max
            // and the range check rejects it. The range is inclusive, so min 1 and max 4 produce
            // four lines per record.
            int min = serviceRegistry.parameters().int_get(STRINGS[0], -99999);
            int max = serviceRegistry.parameters().int_get(STRINGS[12], -99999);
            if (min >= max) {
                this.failed = true;
                this.failureReason = STRINGS[3];
                return false;
            }
            Table_Abstract reportTable = serviceRegistry.tableCache().loadTable(STRINGS[6], tableName, 2000000);
            // Column indices are resolved once, outside the row loop.
            int shotPointColumn = reportTable.column_indexOfColumn(STRINGS[5]);
            int cableColumn = reportTable.column_indexOfColumn(STRINGS[11]);
            int spreadColumn = reportTable.column_indexOfColumn(STRINGS[4]);
            int shotRecordColumn = reportTable.column_indexOfColumn(STRINGS[1]);

            Ensemble ensemble = new Ensemble();
            BufferedWriter bw = openReportWriter();
            int row = 0;
            while (row < reportTable.row_count()) {
                int sourceNumber = reportTable.getInt(row, shotPointColumn);
                int cableNumber = reportTable.getInt(row, cableColumn);
                reportTable.getInt(row, spreadColumn);
                int shotRecordNumber = reportTable.getInt(row, shotRecordColumn);
                // Clears traces from the previous row before loading, so each record's channel map
                // only sees its own traces.
                ensemble.clearTraces(false);
                // Passing the same number as both bounds loads a single shot record.
                serviceRegistry.traceDatabase().populateEnsemble(ensemble, STRINGS[1], shotRecordNumber, shotRecordNumber);

                HashMap_Integer traceMap = new HashMap_Integer();
                int channelIndex = ensemble.dictionary().getEntryIndex(STRINGS[10], STRINGS[2]);
                int wireValueIndex = ensemble.dictionary().getEntryIndex(STRINGS[10], this.columnName);
                // Negative sentinel meaning the location flag entry is absent, which makes the
                // check below skip reading it.
                int wireLocationIndex = -9999;
                if (ensemble.dictionary().containsEntry(STRINGS[10], STRINGS[7])) {
                    wireLocationIndex = ensemble.dictionary().getEntryIndex(STRINGS[10], STRINGS[7]);
                }

                bw.write(String.format(this.traceHeaderFormat, cableNumber, sourceNumber));
                bw.newLine();
                int i;
                i = 0;
                while (i < ensemble.traceCount()) {
                    int headerValue = ensemble.trace(i).header().getInt(channelIndex);
                    // Keys are channel header values and values are trace positions, so lookups
                    // below go by channel number rather than trace order.
                    traceMap.put(headerValue, i);
                    i++;
                }
                i = min;
                // Each channel yields exactly one line. A trace whose location flag is true, a
                // channel with no trace, or a value of -9998 or lower (for example -9999) all fall
                // through to the empty row.
                while (i <= max) {
                    boolean written = false;
                    if (traceMap.containsKey(i)) {
                        int traceIndex = traceMap.get(i);
                        EnsembleTrace trace = ensemble.trace(traceIndex);
                        boolean c = false;
                        if (wireLocationIndex >= 0) {
                            c = trace.header().getBool(wireLocationIndex);
                        }
                        if (!c) {
                            int wireValue = ensemble.trace(traceIndex).header().getInt(wireValueIndex);
                            if (wireValue > -9998) {
                                bw.write(String.format(this.valueFormat, Integer.toString(wireValue)));
                                bw.newLine();
                                written = true;
                            }
                        }
                    }
                    if (!written) {
                        bw.write(String.format(this.emptyRowFormat));
                        bw.newLine();
                    }
                    i++;
                }
                // Computed before row is incremented, so with 3 rows it reports 0, 33.3 and 66.7
                // percent.
                monitor.setPercentDone(100.0 * row / reportTable.row_count());
                row++;
            }
            // The writer is closed only on the success path.
            bw.close();
            return true;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            // Records the exception message as the failure reason after logging it.
            this.failureReason = exception.getMessage();
            this.failed = true;
            return false;
        }
    }

    /**
     * No extra work is done after loading.
     */
    @Override
    protected void afterLoad() {
    }
}
