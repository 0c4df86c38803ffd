/*
 * Writes a text file with one block per row of a database query: a line built from the row's
 * receiver and shot numbers, then one line for every integer offset from the configured minimum to
 * maximum. Each offset line holds the chosen header value of the trace at that offset in the row's
 * ensemble, or is left empty when no trace has that offset, the trace is gated, or the value is
 * -9998 or lower. execute checks the trace table columns and the offset range first, then opens
 * the file through openOutputWriter, which writes a fixed header, and fills it row by row. All
 * literal text comes from the _S table, which the static initializer fills once.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;

public class EnsembleTraceExporter extends BaseAction {
    public EnsembleTraceExporter() {
        // The formats are fixed here: recordFormat takes the receiver number and then the shot
        // number, and valueFormat takes one string. blankFormat is empty, so a missing value
        // becomes an empty line.
        this.recordFormat = _S[12];
        this.valueFormat = _S[4];
        this.headerFormat = _S[22];
        this.blankFormat = "";
        this.paused = true;
        this.title = _S[14];
        this.finished = false;
        this.flags = 512;
    }

    /**
     * execute requires this column in the trace table and also looks it up in each loaded
     * ensemble's header dictionary; openOutputWriter puts it into one header line.
     */
    public String traceColumn = "";
    /**
     * The file is opened with FileWriter, which truncates any existing file at this path.
     */
    public String outputPath = "";
    protected String recordFormat;
    protected String valueFormat;
    protected String headerFormat;
    protected String blankFormat;

    @Override
    protected void onParametersLoaded() {
    }

    /**
     * Opens outputPath and writes a fixed header made of table strings, blank lines, the current
     * date from Date.toString and a line naming traceColumn. It returns the writer still open, so
     * execute appends the records and closes it. On any exception it records the exception with
     * ExceptionMonitor and returns null.
     */
    protected BufferedWriter openOutputWriter() {
        try {
            Date curDate = new Date();
            String dateStr = curDate.toString();
            String headerLine = String.format(_S[25], traceColumn);

            BufferedWriter streamWriter = new BufferedWriter(new FileWriter(this.outputPath));
            streamWriter.write(_S[15]);
            streamWriter.newLine();
            streamWriter.write(_S[19]);
            streamWriter.newLine();
            streamWriter.write(_S[7] + dateStr);
            streamWriter.newLine();
            streamWriter.write("");
            streamWriter.newLine();
            streamWriter.write(_S[11]);
            streamWriter.newLine();
            streamWriter.write(_S[27]);
            streamWriter.newLine();
            streamWriter.write("");
            streamWriter.newLine();
            streamWriter.write("");
            streamWriter.newLine();
            streamWriter.write(_S[6]);
            streamWriter.newLine();
            streamWriter.write(_S[17]);
            streamWriter.newLine();
            streamWriter.write(_S[0]);
            streamWriter.newLine();
            streamWriter.write("");
            streamWriter.newLine();
            streamWriter.write(_S[3]);
            streamWriter.newLine();
            streamWriter.write(headerLine);
            streamWriter.newLine();
            streamWriter.write("");
            streamWriter.newLine();
            streamWriter.write(_S[16]);
            streamWriter.newLine();
            return streamWriter;
        } catch (Exception ex0) {
            ExceptionMonitor.add(ex0);
            return null;
        }
    }

    @Override
    public boolean execute(IProgressMonitor progressMonitor) {
        try {
            String sURL = _S[29];

            RefractionModel frCtx = RefractionModel.getInstance();
            // The first check is on a fixed column name from the table, the second on the chosen
            // traceColumn. If either is missing, the run ends with failed set and before any file
            // is opened.
            if (!frCtx.getTraceTableWrapper().traceTable().column_exists(_S[9])) {
                this.failed = true;
                this.failureReason = _S[8];
                return false;
            }
            if (!frCtx.getTraceTableWrapper().traceTable().column_exists(traceColumn)) {
                this.failed = true;
                this.failureReason = _S[28];
                return false;
            }

            int srcColumnIndex = frCtx.getTraceTableWrapper().traceTable().column_indexOfColumn(traceColumn);
            DataType srcDataType = frCtx.getTraceTableWrapper().traceTable().column_type(srcColumnIndex);
            boolean srcIsCompatible = srcDataType == DataType.Int || srcDataType == DataType.Short;

            // Getting Minimum and Maximum Offsets from Context
            ParameterTree rootParmTree = frCtx.getParameters();
            // Both offsets default to -99999 when absent, so missing parameters give equal values
            // and are rejected below. An equal pair such as 5 and 5 is also rejected, so every
            // record gets at least two offset lines.
            int minOffset = rootParmTree.int_get(_S[18], -99999);
            int maxOffset = frCtx.getParameters().int_get(_S[10], -99999);
            if (minOffset >= maxOffset) {
                this.failed = true;
                this.failureReason = _S[23];
                return false;
            }

            // get a connection to the database
            DatabaseConnection dbConn = frCtx.getDatabaseConnection();
            Table_Abstract recordTable = dbConn.query(_S[21], sURL, 2000000);
            int shotColumn = recordTable.column_indexOfColumn(_S[5]);
            int receiverColumn = recordTable.column_indexOfColumn(_S[31]);
            int channelColumn = recordTable.column_indexOfColumn(_S[2]);
            int ensColumn = recordTable.column_indexOfColumn(_S[20]);

            Ensemble loadedEns = new Ensemble();

            int shotNum;
            int receiverNum;
            int channelNum;
            int ensembleNum;

            int offsetEntryIndex;
            int colValueInt;

            // The file is opened only after all checks pass, so a failed check leaves no output
            // file.
            BufferedWriter streamWriter = openOutputWriter();
            int trIndex, outputOffset, loadedTrIndex;

            for (int rrIndex = 0; rrIndex < recordTable.row_count(); ++rrIndex) {
                // Extract all record data from the record table
                shotNum = recordTable.getInt(rrIndex, shotColumn);
                receiverNum = recordTable.getInt(rrIndex, receiverColumn);
                channelNum = recordTable.getInt(rrIndex, channelColumn);
                ensembleNum = recordTable.getInt(rrIndex, ensColumn);

                // One Ensemble instance serves every record, so it is cleared before each populate
                // call, which receives the row's ensemble number as both of its numeric arguments.
                loadedEns.clearTraces(false);
                frCtx.getTraceTableWrapper().populateEnsemble(loadedEns, _S[30], ensembleNum, ensembleNum);

                HashMap_Integer offsetTrIndices = new HashMap_Integer();
                offsetEntryIndex = loadedEns.dictionary().getEntryIndex(_S[1], _S[26]);
                // Header entry holding the values of the exported column
                int traceColumnEntryIndex = loadedEns.dictionary().getEntryIndex(_S[24], traceColumn);
                // -9999 means no gate entry; in the ternary below, any negative index leaves every
                // trace ungated.
                int gateColumnEntryIndex = -9999;

                if (loadedEns.dictionary().containsEntry(_S[24], _S[13])) {
                    gateColumnEntryIndex = loadedEns.dictionary().getEntryIndex(_S[24], _S[32]);
                }

                boolean isGated;
                streamWriter.write(String.format(recordFormat, receiverNum, shotNum));
                streamWriter.newLine();

                // Map each offset to the index of its loaded trace
                for (int ltrIndex = 0; ltrIndex < loadedEns.traceCount(); ltrIndex++) {
                    // Offsets outside minOffset..maxOffset are stored but never looked up.
                    outputOffset = loadedEns.trace(ltrIndex).header().getInt(offsetEntryIndex);
                    offsetTrIndices.put(outputOffset, ltrIndex);
                }
                // The loop writes exactly maxOffset - minOffset + 1 lines per record, so with
                // -2..2 every block has five value lines whether or not traces exist at those
                // offsets.
                trIndex = minOffset;
                for (; trIndex <= maxOffset; trIndex++) {
                    boolean isWrited = false;

                    if (offsetTrIndices.containsKey(trIndex)) {
                        loadedTrIndex = offsetTrIndices.get(trIndex);
                        isGated = false;

                        isGated = (gateColumnEntryIndex < 0) ? isGated : loadedEns.trace(loadedTrIndex).header()
                                .getBool(gateColumnEntryIndex);
                        if (!isGated) {
                            colValueInt = loadedEns.trace(loadedTrIndex).header().getInt(traceColumnEntryIndex);

                            // Header values of -9998 or lower count as missing, and the blank line
                            // is written instead.
                            if (colValueInt > (-9998)) {
                                streamWriter.write(String.format(valueFormat, Integer.toString(colValueInt)));
                                streamWriter.newLine();
                                isWrited = true;
                            }
                        }
                    }
                    if (!isWrited) {
                        streamWriter.write(String.format(blankFormat));
                        streamWriter.newLine();
                    }
                }

                // This reports the share of rows already started, so with 4 rows it reports 0, 25,
                // 50 and 75.
                progressMonitor.setPercentDone(100.0D * rrIndex / recordTable.row_count());
            }
            // Closing flushes the buffered lines to the file.
            streamWriter.close();

            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            this.failureReason = ex.getMessage();
            this.failed = true;
            return false;
        }
    }

    /**
     * Each char is XORed with seed XOR a value that cycles through seven constants by position.
     * The array is changed in place and the result is interned. Because XOR undoes itself, the
     * same call applied twice gives back the input.
     */
    private static String _decode_string(char[] buffer, int seed) {
        for (int _i = 0; _i < buffer.length; _i++) {
            int hash;
            switch (_i % 7) {
            case 0:
                hash = 98;
                break;
            case 1:
                hash = 21;
                break;
            case 2:
                hash = 80;
                break;
            case 3:
                hash = 106;
                break;
            case 4:
                hash = 65;
                break;
            case 5:
                hash = 78;
                break;
            default:
                hash = 9;
                break;
            }
            buffer[_i] = (char) (buffer[_i] ^ (seed ^ hash));
        }
        return new String(buffer).intern();
    }

    private static final String[] _S;
    // Decodes the string table: two encoded blocks of length-prefixed chunks
    static {
        String[] pool = new String[33];
        int pool_index = 0;
        String encoded_string = "";
        int string_length = encoded_string.length();
        // The first chunk's length and seed are set here. After each chunk, the char at ptr gives
        // the next chunk's length, and the increment at the top of the loop steps past that char.
        // When the first block runs out, the loop switches once to the second block with its own
        // first length of 10 and seed of 5, then stops; pool holds 33 slots.
        int ptr = -1, string_bytes = 31, seed = 34;
        boolean lastBlock = false;

        while (true) {
            ptr += 1;
            String buffer = encoded_string.substring(ptr, ptr + string_bytes);
            pool[pool_index++] = _decode_string(buffer.toCharArray(), seed);
            ptr += string_bytes;
            if (ptr < string_length) {
                string_bytes = encoded_string.charAt(ptr);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded_string = "";
            string_length = encoded_string.length();
            string_bytes = 10;
            ptr = -1;
            seed = 5;
            lastBlock = true;
        }
        _S = pool;
    }
}
