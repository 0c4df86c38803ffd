/*
 * Exports a refraction model's shot table, receiver table and trace-level shot/receiver pairs into
 * three little-endian binary files inside one newly created output directory. execute first
 * deletes any earlier files and the directory, then picks the model: the session field if set,
 * otherwise the current model. It recreates the directory and calls writeShotTable twice and
 * writeRecordTable once, in that order. The two writeShotTable calls fill shotIndex and recIndex
 * with the object ids they wrote, and writeRecordTable uses those maps to keep only pairs whose
 * shot and receiver were both exported. An optional RangeFilter on x/y limits the exported rows,
 * and any exception goes to ExceptionMonitor while execute returns false.
 */
package com.BrasaLin;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import com.BrasaLin.Refraction.RefractionModel;

/**
 * Runs as a worker task whose base-class settings are fixed in the constructor, with all the work
 * done in execute.
 */
public class DataExporter extends AbstractWorkerTask {

    // ==================================================
    // Fields
    // ==================================================

    public String outputPath;
    
    /**
     * Rows are filtered only when filterEnabled is true and filter is non-null; either one alone
     * leaves every row exported.
     */
    public boolean filterEnabled = false;
    public RangeFilter filter = null;
    /**
     * When null, execute falls back to RefractionModel.current().
     */
    public RefractionModel session = null;

    // ==================================================
    // Constructors
    // ==================================================

    public DataExporter() {
        // These are settings kept by AbstractWorkerTask. The task name comes from slot 32 of the
        // messages table, which the static initializer fills before any instance can exist.
        this.requiresInput = true;
        this.taskName = messages[32];
        this.writesOutput = false;
        this.batchSize = 512;
    }

    // ==================================================
    // Execution
    // ==================================================

    @Override
    public boolean execute(IProgressMonitor monitor) {

        // Stays false unless every step below completes; an exception at any point leaves it
        // false.
        boolean result = false;

        try {

            String debugPrefix = messages[10];

            // Each file path is outputPath with a fixed suffix added by plain concatenation, so
            // outputPath serves both as the directory and as the common prefix of the three files.
            String shotTablePath = outputPath + messages[5];
            String recordTablePath = outputPath + messages[0];
            String binaryRightPath = outputPath + messages[7];

            File sourceBinaryFile = new File(binaryRightPath);
            File shotTableFile = new File(shotTablePath);
            File recordTableFile = new File(recordTablePath);
            File outputDirectory = new File(outputPath);

            // The files are removed before the directory because File.delete only removes an empty
            // directory. A failed delete aborts the export before anything is written.
            if (sourceBinaryFile.exists()) {
                boolean deleteResult = sourceBinaryFile.delete();
                if (!deleteResult) {
                    throw new Exception(messages[2] + binaryRightPath);
                }
            }

            if (shotTableFile.exists()) {
                boolean deleteResult = shotTableFile.delete();
                if (!deleteResult) {
                    throw new Exception(messages[2] + shotTablePath);
                }
            }

            if (recordTableFile.exists()) {
                boolean deleteResult = recordTableFile.delete();
                if (!deleteResult) {
                    throw new Exception(messages[2] + recordTablePath);
                }
            }

            // Any other file left inside the directory makes this delete fail, which stops the
            // export here.
            if (outputDirectory.exists()) {
                boolean deleteResult = outputDirectory.delete();
                if (!deleteResult) {
                    throw new Exception(messages[2] + outputPath);
                }
            }

            // The local variable shadows the field, and the field is used whenever it is set.
            RefractionModel session = (this.session != null) ? this.session : RefractionModel.current();
            Table_Abstract shotTable = session.shotTable();
            Table_Abstract recordTable = session.receiverTable();

            // These counts are only printed; each writer reads its own row count again.
            int shotCount = shotTable.row_count();
            int recordCount = recordTable.row_count();

            {
                System.out.println(messages[6] + Integer.toString(shotCount));
                System.out.println(messages[3] + Integer.toString(recordCount));

                // mkdir creates only the last path element, so the parent of outputPath must
                // already exist. It also returns false if the directory is still present.
                boolean createDirResult = outputDirectory.mkdir();
                if (!createDirResult) {
                    throw new Exception(messages[1] + outputPath);
                }
            }

            {
                System.out.println(messages[4]);
                // The shot and receiver tables share one writer and one file layout. Each call
                // fills its own id map, and both must finish before writeRecordTable runs.
                writeShotTable(shotTable, shotTableFile, shotIndex);
            }

            {
                System.out.println(messages[8]);
                writeShotTable(recordTable, recordTableFile, recIndex);
            }

            {
                System.out.println(messages[11]);
                // Must run last, because it keeps only pairs whose shot and receiver ids were
                // recorded by the two calls above.
                writeRecordTable(session, sourceBinaryFile);
            }

            System.out.println(messages[9]);
            result = true; // status, success
        } catch (Exception ex) {
            // Files already written stay on disk; the caller sees only the false result.
            ExceptionMonitor.add(ex);
        }

        return result;
    }

    // ==================================================
    // Methods
    // ==================================================

    HashMap_Integer shotIndex = new HashMap_Integer();
    /**
     * Maps from object id to table row. writeShotTable fills them and writeRecordTable reads them
     * with containsKey; being instance fields, they carry the ids from one call to the next.
     */
    HashMap_Integer recIndex = new HashMap_Integer();

    /**
     * Writes one 72-byte little-endian record per accepted row: the int 90909, then the oid,
     * numRec, numSample, dt and tid column values as ints, then sx, sy, sz and alpha, beta,
     * azimuth as doubles. Each of the last three is 0.0 when its column is absent. All records are
     * staged in one heap buffer and sent with a single channel write.
     */
    private void writeShotTable(Table_Abstract table, File file, HashMap_Integer index) throws Exception {

        FileOutputStream fout = new FileOutputStream(file);

        if (!file.exists()) {
            boolean createResult = file.createNewFile();
            if (!createResult) {
                throw new Exception(messages[18] + file.getAbsolutePath());
            }
        }

        FileChannel outputChannel = fout.getChannel();

        int tableId = 1341;
        int nRows = table.row_count();
        int nColumns = 5;

        // Sized for every row at 5*14 + 2 = 72 bytes, exactly 6 ints (24 bytes) plus 6 doubles (48
        // bytes). For 1,000 rows that is 72,000 bytes; rows rejected by the filter just leave the
        // tail of the buffer unused.
        ByteBuffer outBuffer = ByteBuffer.allocate(nColumns * nRows * 14 + 2 * nRows);
        // Every int and double in the file is stored little-endian.
        outBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // The object-id column name is the table's own name plus a suffix, so the same code finds
        // a different id column in the shot table and in the receiver table.
        int oidColumn = table.column_indexOfColumn(table.name() + messages[24]);
        int tidColumn = table.column_indexOfColumn(messages[20]);
        int numRecColumn = table.column_indexOfColumn(messages[31]);
        int numSampleColumn = table.column_indexOfColumn(messages[30]);
        int dtColumn = table.column_indexOfColumn(messages[28]);
        int sxColumn = table.column_indexOfColumn(messages[25]);
        int syColumn = table.column_indexOfColumn(messages[26]);
        int szColumn = table.column_indexOfColumn(messages[27]);

        int alphaColumn;
        int betaColumn;
        int azimuthColumn;

        // optional columns; -999 marks a missing one
        alphaColumn = table.column_exists(messages[22]) ? table.column_indexOfColumn(messages[22]) : -999;
        betaColumn = table.column_exists(messages[23]) ? table.column_indexOfColumn(messages[23]) : -999;
        azimuthColumn = table.column_exists(messages[29]) ? table.column_indexOfColumn(messages[29]) : -999;

        ////////////////////////////////////////////////////////

        for (int r = 0; r < nRows; r++) {
            // The filter tests the sx and sy values. With filtering off or no filter, the
            // condition short-circuits before contains is called, so every row is written.
            if (!this.filterEnabled || this.filter == null || this.filter.contains(table.getDouble(r, sxColumn), table.getDouble(r, syColumn))) {

                // map object id to its row
                index.put(table.getInt(r, oidColumn), r);

                // record marker
                outBuffer.putInt(90909);
                // The order of these puts is the file format; reordering them changes the value
                // readers find at each byte offset.
                outBuffer.putInt(table.getInt(r, oidColumn));
                outBuffer.putInt(table.getInt(r, numRecColumn));
                outBuffer.putInt(table.getInt(r, numSampleColumn));
                outBuffer.putInt(table.getInt(r, dtColumn));
                outBuffer.putInt(table.getInt(r, tidColumn));
                outBuffer.putDouble(table.getDouble(r, sxColumn));
                outBuffer.putDouble(table.getDouble(r, syColumn));
                outBuffer.putDouble(table.getDouble(r, szColumn));

                // A missing optional column is written as 0.0 so that every record keeps the same
                // 72-byte length.
                if (alphaColumn >= 0) {
                    outBuffer.putDouble(table.getDouble(r, alphaColumn));
                } else {
                    outBuffer.putDouble(0.0);
                }
                if (betaColumn >= 0) {
                    outBuffer.putDouble(table.getDouble(r, betaColumn));
                } else {
                    outBuffer.putDouble(0.0);
                }
                if (azimuthColumn >= 0) {
                    outBuffer.putDouble(table.getDouble(r, azimuthColumn));
                } else {
                    outBuffer.putDouble(0.0);
                }
            }
        }

        // flip sets the limit to the bytes actually put, so only accepted rows reach the file even
        // though the buffer was sized for all rows.
        outBuffer.flip();

        outputChannel.write(outBuffer);

        outputChannel.close();
        fout.flush();
        fout.close();
    }

    /**
     * Writes one 12-byte little-endian record per kept trace row: shot id as int, receiver id as
     * int, offset as float. The four required columns are checked first, so a missing one throws
     * before the output file is opened.
     */
    private void writeRecordTable(RefractionModel session, File file) throws Exception {

        ITraceTable table = session.getTraceData().traceTable();

        if (!table.column_exists(messages[17])) {
            throw new Exception(messages[14]);
        }
        if (!table.column_exists(messages[21])) {
            throw new Exception(messages[16]);
        }
        if (!table.column_exists(messages[13])) {
            throw new Exception(messages[15]);
        }
        if (!table.column_exists(messages[20])) {
            throw new Exception(messages[19]);
        }

        int shotColumn = table.column_indexOfColumn(messages[17]);
        int recColumn = table.column_indexOfColumn(messages[21]);
        int offsetColumn = table.column_indexOfColumn(messages[13]);
        int tidColumn = table.column_indexOfColumn(messages[20]);

        // The row count and the row index are longs, so the loop can address more rows than an int
        // allows.
        long nRows = table.rowCount();

        FileOutputStream fout = new FileOutputStream(file);

        if (!file.exists()) {
            boolean createResult = file.createNewFile();
            if (!createResult) {
                throw new Exception(messages[18] + file.getAbsolutePath());
            }
        }

        FileChannel outputChannel = fout.getChannel();

        // One 12-byte buffer is reused for every record in a put, flip, write, clear cycle.
        ByteBuffer outBuffer = ByteBuffer.allocate(12);
        outBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // Flipping the fresh buffer gives it a limit of 0, so this write sends no bytes. The file
        // therefore holds only the records that follow.
        outBuffer.flip();
        outputChannel.write(outBuffer);
        outBuffer.clear();

        for (long r = 0; r < nRows; r++) {

            int shot = table.getInt(r, shotColumn);
            int rec = table.getInt(r, recColumn);
            // Rows with an offset of zero or below are skipped, and so is a NaN offset, since
            // every comparison with NaN is false.
            float offset = table.getFloat(r, offsetColumn);

            // only pairs whose shot and receiver were both exported
            if (offset > 0f && this.shotIndex.containsKey(shot) && this.recIndex.containsKey(rec)) {

                outBuffer.putInt(shot);
                outBuffer.putInt(rec);
                outBuffer.putFloat(offset);
                outBuffer.flip();
                outputChannel.write(outBuffer);

                outBuffer.clear();
                // Progress is printed only when the row index is a multiple of 100000 and that row
                // was kept. For example, row 200000 prints only if it passed the test above.
                if ((r % 100000L) == 0) {
                    System.out.println(messages[12] + r);
                }
            }
        }

        outputChannel.close();
        fout.flush();
        fout.close();
    }

    // ==================================================
    // Encoded strings
    // ==================================================

    private static final String[] messages;

    static {
        // Holds the 33 strings the class uses for column names, console messages, error texts and
        // file suffixes, each read by a fixed slot number.
        String[] decoded = new String[33];
        String[] arr = decoded;

        // index is the slot the next value goes to, and nextState picks the branch taken after the
        // transform. Starting at -1 sends the first pass to the default branch.
        int index = 0;
        String input = "";
        int nextState = -1;

        while (true) {
            int state = nextState;

            char[] chars = input.toCharArray();
            int len = chars.length;
            char[] chars1 = chars;

            // Each character is XORed with a key chosen by its position modulo 5, so the five key
            // values below repeat every five characters.
            for (int k = 0; (len = len) > k; k++) {
                char[] chars2 = chars1;
                int k2 = k;
                char ch = chars2[k2];
                int mask;

                switch (k % 5) {
                    case 0:
                        mask = 44;
                        break;
                    case 1:
                        mask = 71;
                        break;
                    case 2:
                        mask = 108;
                        break;
                    case 3:
                        mask = 10;
                        break;
                    default:
                        mask = 96;
                        break;
                }

                chars2[k2] = (char) (ch ^ mask);
            }

            // intern makes equal strings share one instance.
            String value = new String(chars1).intern();

            // The branches form a fixed chain. The default branch (state -1) stores slot 0 and
            // moves to state 0; each state s stores slot s+1 and moves to s+1; state 31 stores
            // slot 32 and leaves the loop. All 33 slots are thus filled in order from 0 to 32.
            switch (state) {
                case 0:
                    arr[index] = value;
                    arr = decoded;
                    index = 2;
                    input = "";
                    nextState = 1;
                    continue;
                case 1:
                    arr[index] = value;
                    arr = decoded;
                    index = 3;
                    input = "";
                    nextState = 2;
                    continue;
                case 2:
                    arr[index] = value;
                    arr = decoded;
                    index = 4;
                    input = "";
                    nextState = 3;
                    continue;
                case 3:
                    arr[index] = value;
                    arr = decoded;
                    index = 5;
                    input = "";
                    nextState = 4;
                    continue;
                case 4:
                    arr[index] = value;
                    arr = decoded;
                    index = 6;
                    input = "";
                    nextState = 5;
                    continue;
                case 5:
                    arr[index] = value;
                    arr = decoded;
                    index = 7;
                    input = "";
                    nextState = 6;
                    continue;
                case 6:
                    arr[index] = value;
                    arr = decoded;
                    index = 8;
                    input = "";
                    nextState = 7;
                    continue;
                case 7:
                    arr[index] = value;
                    arr = decoded;
                    index = 9;
                    input = "";
                    nextState = 8;
                    continue;
                case 8:
                    arr[index] = value;
                    arr = decoded;
                    index = 10;
                    input = "";
                    nextState = 9;
                    continue;
                case 9:
                    arr[index] = value;
                    arr = decoded;
                    index = 11;
                    input = "";
                    nextState = 10;
                    continue;
                case 10:
                    arr[index] = value;
                    arr = decoded;
                    index = 12;
                    input = "";
                    nextState = 11;
                    continue;
                case 11:
                    arr[index] = value;
                    arr = decoded;
                    index = 13;
                    input = "";
                    nextState = 12;
                    continue;
                case 12:
                    arr[index] = value;
                    arr = decoded;
                    index = 14;
                    input = "";
                    nextState = 13;
                    continue;
                case 13:
                    arr[index] = value;
                    arr = decoded;
                    index = 15;
                    input = "";
                    nextState = 14;
                    continue;
                case 14:
                    arr[index] = value;
                    arr = decoded;
                    index = 16;
                    input = "";
                    nextState = 15;
                    continue;
                case 15:
                    arr[index] = value;
                    arr = decoded;
                    index = 17;
                    input = "";
                    nextState = 16;
                    continue;
                case 16:
                    arr[index] = value;
                    arr = decoded;
                    index = 18;
                    input = "";
                    nextState = 17;
                    continue;
                case 17:
                    arr[index] = value;
                    arr = decoded;
                    index = 19;
                    input = "";
                    nextState = 18;
                    continue;
                case 18:
                    arr[index] = value;
                    arr = decoded;
                    index = 20;
                    input = "";
                    nextState = 19;
                    continue;
                case 19:
                    arr[index] = value;
                    arr = decoded;
                    index = 21;
                    input = "";
                    nextState = 20;
                    continue;
                case 20:
                    arr[index] = value;
                    arr = decoded;
                    index = 22;
                    input = "";
                    nextState = 21;
                    continue;
                case 21:
                    arr[index] = value;
                    arr = decoded;
                    index = 23;
                    input = "";
                    nextState = 22;
                    continue;
                case 22:
                    arr[index] = value;
                    arr = decoded;
                    index = 24;
                    input = "";
                    nextState = 23;
                    continue;
                case 23:
                    arr[index] = value;
                    arr = decoded;
                    index = 25;
                    input = "";
                    nextState = 24;
                    continue;
                case 24:
                    arr[index] = value;
                    arr = decoded;
                    index = 26;
                    input = "";
                    nextState = 25;
                    continue;
                case 25:
                    arr[index] = value;
                    arr = decoded;
                    index = 27;
                    input = "";
                    nextState = 26;
                    continue;
                case 26:
                    arr[index] = value;
                    arr = decoded;
                    index = 28;
                    input = "";
                    nextState = 27;
                    continue;
                case 27:
                    arr[index] = value;
                    arr = decoded;
                    index = 29;
                    input = "";
                    nextState = 28;
                    continue;
                case 28:
                    arr[index] = value;
                    arr = decoded;
                    index = 30;
                    input = "";
                    nextState = 29;
                    continue;
                case 29:
                    arr[index] = value;
                    arr = decoded;
                    index = 31;
                    input = "";
                    nextState = 30;
                    continue;
                case 30:
                    arr[index] = value;
                    arr = decoded;
                    index = 32;
                    input = "";
                    nextState = 31;
                    continue;
                // Last link of the chain, where index is 32. The break leaves the switch, and the
                // break that follows ends the while loop.
                case 31:
                    arr[index] = value;
                    break;
                // Reached only on the first pass, while nextState still holds -1.
                default:
                    arr[index] = value;
                    arr = decoded;
                    index = 1;
                    input = "";
                    nextState = 0;
                    continue;
            }
            break;
        }

        // The array is assigned to the field only after every slot is set.
        messages = decoded;
    }
}
