/*
 * Exports the geometry of a synthetic survey as binary files under basePath: a shot table, a
 * receiver table and a pick file. Callers set parameters2 and basePath, then call execute, which
 * clears earlier output, builds a SyntheticCreator from parameters2, recreates the directory and
 * passes each table to writeTable and the picks to writeBinaryPicks. The creator field is the
 * state shared between execute and writeBinaryPicks. File names, column names and messages come
 * from encodedStrings, which the static initializer fills when the class loads. When
 * SeismicTraceExporter.bypassFlag is set, the deletes, the creator build and all file writing are
 * skipped.
 */
package com.BrasaLin;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class GeometryExporter extends AbstractWorkerTask {

    /**
     * Built in execute before any file is written; writeBinaryPicks relies on it being set.
     */
    protected SyntheticCreator creator;

    /**
     * Source of both the geometry and the velocity model, so it must be set before execute.
     */
    public ParameterTree parameters2;

    /**
     * File names are appended to this by plain string concatenation, so it is used exactly as
     * given.
     */
    public String basePath;

    // Constructor
    public GeometryExporter() {
        requiresInput = false;
        // The task name is slot 0 of the decoded string table.
        taskName = encodedStrings[0];
        writesOutput = false;
        batchSize = 512;
    }

    @Override
    public boolean execute(IProgressMonitor monitor) {
        // Read once per call; when it is set, the method only reports the mkdir result for the
        // last File chosen.
        boolean bypass = SeismicTraceExporter.bypassFlag;
        try {
            String shotFileName = basePath + encodedStrings[19];
            String receiverFileName = basePath + encodedStrings[17];
            String pickFileName = basePath + encodedStrings[21];

            // Remove leftovers of a previous export before writing new files
            File pickFile = new File(pickFileName);
            // While bypass is set, the later File variables stay aliases of this one; otherwise
            // each block deletes the previous file and only then builds the next File.
            File shotFile = pickFile;
            if (!bypass) {
                // An absent file is fine; only one that exists but cannot be deleted aborts the
                // export.
                if (pickFile.exists() && !pickFile.delete()) {
                    throw new Exception(encodedStrings[18] + pickFileName);
                }
                shotFile = new File(shotFileName);
            }

            File receiverFile = shotFile;
            if (!bypass) {
                if (shotFile.exists() && !shotFile.delete()) {
                    throw new Exception(encodedStrings[18] + shotFileName);
                }
                receiverFile = new File(receiverFileName);
            }

            File outputDir = receiverFile;
            if (!bypass) {
                if (receiverFile.exists() && !receiverFile.delete()) {
                    throw new Exception(encodedStrings[18] + receiverFileName);
                }
                outputDir = new File(basePath);
            }

            if (!bypass) {
                // The directory is removed last because File.delete only succeeds on an empty
                // directory, so deleting it before the three files would fail whenever they were
                // present.
                if (outputDir.exists() && !outputDir.delete()) {
                    throw new Exception(encodedStrings[18] + basePath);
                }
                // A fresh creator per run, so tables from an earlier call are not reused.
                creator = new SyntheticCreator();
                creator.createGeometry(parameters2);
                creator.setVelocityModel(parameters2);
            }

            Table_Abstract shotTable = creator.getShotTable();
            Table_Abstract receiverTable = creator.getReceiverTable();
            int numShots = shotTable.row_count();
            int numReceivers = receiverTable.row_count();
            System.out.println(encodedStrings[22] + Integer.toString(numShots));
            System.out.println(encodedStrings[23] + Integer.toString(numReceivers));
            // mkdir returns false if the directory exists or cannot be made; since it was just
            // deleted, false here means it could not be created.
            boolean dirCreated = outputDir.mkdir();
            if (bypass) {
                return dirCreated;
            }
            if (!dirCreated) {
                throw new Exception(encodedStrings[14] + basePath);
            }
            System.out.println(encodedStrings[13]);
            // Writes run shot, receiver, then picks; the first failure skips the rest and reaches
            // the catch below.
            writeTable(shotTable, shotFile);
            System.out.println(encodedStrings[15]);
            writeTable(receiverTable, receiverFile);
            System.out.println(encodedStrings[20]);
            writeBinaryPicks(pickFile);
            System.out.println(encodedStrings[16]);
            return true;
        } catch (Exception e) {
            // Any failure, including one rethrown from writeTable or writeBinaryPicks, is recorded
            // and turned into a false result instead of propagating.
            ExceptionMonitor.add(e);
            return false;
        }
    }

    private void writeTable(Table_Abstract table, File file) throws Exception {
        boolean bypass = SeismicTraceExporter.bypassFlag;
        try {
            // Opening the stream creates or truncates the file, so exists is normally already true
            // and createNewFile is only a fallback.
            FileOutputStream outputStream = new FileOutputStream(file);
            boolean exists = file.exists();
            if (!bypass && !exists) {
                exists = file.createNewFile();
            }
            if (!exists) {
                throw new Exception(encodedStrings[10] + file.getAbsolutePath());
            }

            FileChannel fileChannel = outputStream.getChannel();
            // Each record is one magic int, five int columns and six doubles: 6 × 4 + 6 × 8 = 72
            // bytes.
            int bytesPerRow = 72;
            int magicNumber = 90909;
            int rowCount = table.row_count();
            // The whole table is buffered at once; 1,000 rows take 72,000 bytes. The int product
            // overflows once rowCount exceeds 29,826,161.
            int totalBytes = bytesPerRow * rowCount;
            ByteBuffer buffer = ByteBuffer.allocate(totalBytes);
            // Every int and double is written low byte first.
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            // The id column's name is the table's own name plus a suffix, so the shot and receiver
            // tables each find their own id column.
            int idIndex = table.column_indexOfColumn(table.name() + encodedStrings[3]);
            int locationIndex = table.column_indexOfColumn(encodedStrings[4]);
            int xIndex = table.column_indexOfColumn(encodedStrings[8]);
            int yIndex = table.column_indexOfColumn(encodedStrings[11]);
            int elevationIndex = table.column_indexOfColumn(encodedStrings[12]);
            int sourceIndex = table.column_indexOfColumn(encodedStrings[5]);
            int groupXIndex = table.column_indexOfColumn(encodedStrings[1]);
            int groupYIndex = table.column_indexOfColumn(encodedStrings[6]);

            // Optional columns; a negative index means the column is absent
            int extra1Index = -999;
            // The -999 stays when the column is missing, and the row loop then writes 0.0 in its
            // place.
            if (table.column_exists(encodedStrings[2])) {
                extra1Index = table.column_indexOfColumn(encodedStrings[2]);
            }
            int extra2Index = -999;
            if (table.column_exists(encodedStrings[9])) {
                extra2Index = table.column_indexOfColumn(encodedStrings[9]);
            }
            int extra3Index = -999;
            if (table.column_exists(encodedStrings[7])) {
                extra3Index = table.column_indexOfColumn(encodedStrings[7]);
            }

            int row = 0;
            // The check before the do-while means an empty table writes nothing, leaving an empty
            // file.
            if (row < rowCount) {
                do {
                    // Each record starts with the constant 90909, then the columns in this fixed
                    // order; changing the order changes the file layout.
                    buffer.putInt(magicNumber);
                    buffer.putInt(table.getInt(row, idIndex));
                    buffer.putInt(table.getInt(row, xIndex));
                    buffer.putInt(table.getInt(row, yIndex));
                    buffer.putInt(table.getInt(row, elevationIndex));
                    buffer.putInt(table.getInt(row, locationIndex));
                    buffer.putDouble(table.getDouble(row, sourceIndex));
                    buffer.putDouble(table.getDouble(row, groupXIndex));
                    buffer.putDouble(table.getDouble(row, groupYIndex));
                    // Missing optional columns are filled with 0.0 so every record keeps its
                    // 72-byte size.
                    if (extra1Index >= 0) {
                        buffer.putDouble(table.getDouble(row, extra1Index));
                    } else {
                        buffer.putDouble(0.0);
                    }
                    if (extra2Index >= 0) {
                        buffer.putDouble(table.getDouble(row, extra2Index));
                    } else {
                        buffer.putDouble(0.0);
                    }
                    if (extra3Index >= 0) {
                        buffer.putDouble(table.getDouble(row, extra3Index));
                    } else {
                        buffer.putDouble(0.0);
                    }
                    row++;
                } while (row < rowCount && !bypass);
            }
            // flip sets the limit to the bytes written and the position to zero, so the channel
            // writes from the start of the buffer.
            buffer.flip();
            fileChannel.write(buffer);
            fileChannel.close();
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            // Rethrown unchanged so execute records it.
            throw e;
        }
    }

    private void writeBinaryPicks(File file) throws Exception {
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            boolean exists = file.exists();
            if (!SeismicTraceExporter.bypassFlag && !exists) {
                exists = file.createNewFile();
            }
            if (!exists) {
                throw new Exception(encodedStrings[10] + file.getAbsolutePath());
            }
            FileChannel fileChannel = outputStream.getChannel();
            // A 12-byte little-endian buffer and the open channel are passed to createBinaryPicks;
            // this method only opens and closes the file around that call.
            ByteBuffer buffer = ByteBuffer.allocate(12);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            creator.createBinaryPicks(buffer, fileChannel);
            fileChannel.close();
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            throw e;
        }
    }

    private static final String[] encodedStrings;
    static {
        // One slot is filled per loop pass, in order 0 to 23.
        String[] arr = new String[24];
        int idx = 0;
        String str = "";
        // Phase -1 lands in the default case, which fills slot 0 and moves to phase 0; each
        // numbered case fills the next slot, and case 22 fills slot 23 and ends the loop.
        int phase = -1;
        while (true) {
            int key = phase;
            char[] chars = str.toCharArray();
            int len = chars.length;
            for (int i = 0; i < len; i++) {
                char c = chars[i];
                // Each character is XORed with one of five key values picked by its position
                // modulo 5, so positions 0, 5 and 10 share key 16, positions 1 and 6 share 48, and
                // so on.
                int mod = i % 5;
                int keyChar;
                switch (mod) {
                    case 0: keyChar = 16; break;
                    case 1: keyChar = 48; break;
                    case 2: keyChar = 67; break;
                    case 3: keyChar = 58; break;
                    default: keyChar = 109; break;
                }
                chars[i] = (char) (c ^ keyChar);
            }
            // Interning makes equal decoded strings share one instance.
            String decoded = new String(chars).intern();
            switch (key) {
                case 0: arr[idx] = decoded; idx = 2; str = ""; phase = 1; continue;
                case 1: arr[idx] = decoded; idx = 3; str = ""; phase = 2; continue;
                case 2: arr[idx] = decoded; idx = 4; str = ""; phase = 3; continue;
                case 3: arr[idx] = decoded; idx = 5; str = ""; phase = 4; continue;
                case 4: arr[idx] = decoded; idx = 6; str = ""; phase = 5; continue;
                case 5: arr[idx] = decoded; idx = 7; str = ""; phase = 6; continue;
                case 6: arr[idx] = decoded; idx = 8; str = ""; phase = 7; continue;
                case 7: arr[idx] = decoded; idx = 9; str = ""; phase = 8; continue;
                case 8: arr[idx] = decoded; idx = 10; str = ""; phase = 9; continue;
                case 9: arr[idx] = decoded; idx = 11; str = ""; phase = 10; continue;
                case 10: arr[idx] = decoded; idx = 12; str = ""; phase = 11; continue;
                case 11: arr[idx] = decoded; idx = 13; str = ""; phase = 12; continue;
                case 12: arr[idx] = decoded; idx = 14; str = ""; phase = 13; continue;
                case 13: arr[idx] = decoded; idx = 15; str = ""; phase = 14; continue;
                case 14: arr[idx] = decoded; idx = 16; str = ""; phase = 15; continue;
                case 15: arr[idx] = decoded; idx = 17; str = ""; phase = 16; continue;
                case 16: arr[idx] = decoded; idx = 18; str = ""; phase = 17; continue;
                case 17: arr[idx] = decoded; idx = 19; str = ""; phase = 18; continue;
                case 18: arr[idx] = decoded; idx = 20; str = ""; phase = 19; continue;
                case 19: arr[idx] = decoded; idx = 21; str = ""; phase = 20; continue;
                case 20: arr[idx] = decoded; idx = 22; str = ""; phase = 21; continue;
                case 21: arr[idx] = decoded; idx = 23; str = ""; phase = 22; continue;
                case 22: arr[idx] = decoded; break;
                default: arr[idx] = decoded; idx = 1; str = ""; phase = 0; continue;
            }
            // Reached only after case 22, whose break leaves the switch but not the while.
            break;
        }
        encodedStrings = arr;
    }
}
