/*
 * Exports a synthetic survey into a fresh output directory as three binary files: a shot table, a
 * receiver table and a picks file. execute removes any earlier files and the directory, builds
 * geometry and a velocity model from parameters2 in a SyntheticCreator, recreates the directory
 * and then writes the files in turn. writeTableRows packs each table row into a fixed 72-byte
 * little-endian record. writeBinaryPicks hands a file channel to the same creator, so the shared
 * creator field must be set before it runs. All messages and column names come from a static
 * string table built when the class loads.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class SyntheticDataExport extends BaseAction {

    /**
     * Sets processData to false, so the action produces files rather than transforming loaded
     * data, and uses a 512 buffer size.
     */
    public SyntheticDataExport(){
        /**
        *   Basic action requirements
        */
        this.processData = false;
        this.actionName = stringTable2[9];
        this.finished = false;
        this.bufferSize = 512;
    }

    /**
     * Joined directly with the table's file-name entries, with no separator added between them.
     */
    public String outputDir;
    public ParameterTree parameters2;
    /**
     * Assigned in execute and read by writeBinaryPicks, so the picks cannot be written before
     * execute has built the creator.
     */
    protected SyntheticCreator creator;
    
    @Override
    public boolean execute(IProgressMonitor progressMonitor) {
        try{
            // All three paths are built before anything is deleted, so later steps refer to the
            // same files.
            String shotFilePath = outputDir + stringTable2[17];                // file name for the shot table
            String receiverFilePath = outputDir + stringTable2[10];                // file name for the receiver table
            String pickFilePath = outputDir + stringTable2[14];                // file name for the binary picks

            // The files are deleted before the directory because File.delete only removes an empty
            // directory. Any failed delete throws, which stops the export before new data is
            // generated.
            File picksFile = new File(pickFilePath);
            if (picksFile.exists()) {
                boolean success = picksFile.delete();
                if (!success) {
                    throw new Exception(stringTable2[13] + pickFilePath);
                }
            }
            File shotFile = new File(shotFilePath);
            if (shotFile.exists()) {
                boolean success = shotFile.delete();
                if (!success) {
                    throw new Exception(stringTable2[26] + shotFilePath);
                }
            }
            File receiverFile = new File(receiverFilePath);
            if (receiverFile.exists()) {
                boolean success = receiverFile.delete();
                if (!success) {
                    throw new Exception(stringTable2[26] + receiverFilePath);
                }
            }
            File directory = new File(outputDir);
            if (directory.exists()) {
                boolean success = directory.delete();
                if (!success) {
                    throw new Exception(stringTable2[26] + outputDir);
                }
            }
            // A new creator is made on each run, so nothing from a previous run's geometry is
            // carried over.
            creator = new SyntheticCreator();
            creator.createGeometry(parameters2);
            creator.setVelocityModel(parameters2);
            
            Table_Abstract shotTable = creator.getShotTable();
            Table_Abstract receiverTable = creator.getReceiverTable();
            int shotCount = shotTable.row_count();
            int receiverCount = receiverTable.row_count();
            System.out.println(stringTable2[8] + Integer.toString(shotCount));
            System.out.println(stringTable2[21] + Integer.toString(receiverCount));
            
            // mkdir creates one level only, so the parent of outputDir must already exist. If it
            // fails, the old files are already gone and nothing new is written.
            if (!directory.mkdir()) {
                throw new Exception(stringTable2[12] + outputDir);
            }
            
            System.out.println(stringTable2[1]);
            writeTableRows(shotTable, shotFile);
            System.out.println(stringTable2[19]);
            writeTableRows(receiverTable, receiverFile);
            System.out.println(stringTable2[6]);
            writeBinaryPicks(picksFile);
            System.out.println(stringTable2[22]);
            return true;
        }
        catch(Exception ex){
          ExceptionMonitor.add(ex);
          return false;
        }
    }
    
    /**
     * The table is buffered entirely in memory and then written to the file in a single channel
     * write.
     */
    private void writeTableRows(Table_Abstract DataTable, File outputFile) throws Exception {
        // Read once, so a change to the shared state during the export does not affect rows
        // already in progress.
        int export_state = TraceTableTextExport.getExportState();
        try {
            // Opening the stream creates or truncates the file, so an earlier export is
            // overwritten rather than appended to.
            FileOutputStream fos = new FileOutputStream(outputFile);
            if (!outputFile.exists()) {
                try {
                    boolean success = outputFile.createNewFile();
                    if (!success) {
                        throw new Exception(stringTable2[18] + outputFile.getAbsolutePath());
                    }
                }
                catch (Exception e) {
                    throw wrapException(e);
                }
            }
            FileChannel outputChannel = fos.getChannel();

            // Written as the first int of every record, giving each row a fixed marker at a
            // 72-byte stride.
            int pecosTag = 90909;
            int rowCount = DataTable.row_count();
            // Six ints and six doubles make 24 + 48 = 72 bytes per row. A table of 100 rows needs
            // a 7200-byte buffer.
            int rowSize = Integer.BYTES * 6 + Double.BYTES * 6;
            ByteBuffer buffer = ByteBuffer.allocate(rowCount * rowSize);
            // Every putInt and putDouble below writes least-significant byte first.
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            
            // The first column name is built from the table's own name, so the same method serves
            // both the shot table and the receiver table.
            int firstIntColumn = DataTable.column_indexOfColumn(DataTable.name() + stringTable2[5]);
            int fifthIntColumn = DataTable.column_indexOfColumn(stringTable2[24]);
            int secondIntColumn = DataTable.column_indexOfColumn(stringTable2[23]);
            int thirdIntColumn = DataTable.column_indexOfColumn(stringTable2[15]);

            int fourthIntColumn = DataTable.column_indexOfColumn(stringTable2[11]);
            int firstDoubleColumn = DataTable.column_indexOfColumn(stringTable2[7]);
            int secondDoubleColumn = DataTable.column_indexOfColumn(stringTable2[2]);

            int thirdDoubleColumn = DataTable.column_indexOfColumn(stringTable2[27]);
            
            // -999 marks an optional column that is absent. Such a column is written as 0.0, so
            // every record stays 72 bytes.
            int fourthDoubleColumn = -999;
            if (DataTable.column_exists(stringTable2[3])) {
                fourthDoubleColumn = DataTable.column_indexOfColumn(stringTable2[16]);
            }
            int fifthDoubleColumn = -999;
            if (DataTable.column_exists(stringTable2[25])) {
                fifthDoubleColumn = DataTable.column_indexOfColumn(stringTable2[28]);
            }
            
            int sixthDoubleColumn = -999;
            if (DataTable.column_exists(stringTable2[0])) {
                sixthDoubleColumn = DataTable.column_indexOfColumn(stringTable2[20]);
            }
            
            for (int i = 0; i < rowCount; i++) {
                try {
                    buffer.putInt(pecosTag);
                    buffer.putInt(DataTable.getInt(i, firstIntColumn));
                    buffer.putInt(DataTable.getInt(i, secondIntColumn));
                    buffer.putInt(DataTable.getInt(i, thirdIntColumn));
                    buffer.putInt(DataTable.getInt(i, fourthIntColumn));
                    buffer.putInt(DataTable.getInt(i, fifthIntColumn));
                    buffer.putDouble(DataTable.getDouble(i, firstDoubleColumn));
                    buffer.putDouble(DataTable.getDouble(i, secondDoubleColumn));
                    buffer.putDouble(DataTable.getDouble(i, thirdDoubleColumn));
                    // a non-zero export state stops here without writing the buffer
                    if (export_state != 0) {
                        // The channel and stream are closed before returning, so the file stays
                        // truncated and holds no records.
                        outputChannel.close();
                        fos.flush();
                        fos.close();
                        return;
                    }
                    try {
                        if (fourthDoubleColumn >= 0) {
                            buffer.putDouble(DataTable.getDouble(i, fourthDoubleColumn));
                        }
                        else {
                            buffer.putDouble(0);
                        }
                    }
                    catch (Exception e) {
                        throw wrapException(e);
                    }
                    try {
                        if (fifthDoubleColumn >= 0) {
                            buffer.putDouble(DataTable.getDouble(i, fifthDoubleColumn));
                        }
                        else {
                            buffer.putDouble(0);
                        }
                    }
                    catch (Exception e) {
                        throw wrapException(e);
                    }
                    try {
                        if (sixthDoubleColumn >= 0) {
                            buffer.putDouble(DataTable.getDouble(i, sixthDoubleColumn));
                        }
                        else {
                            buffer.putDouble(0);
                        }
                    }
                    catch (Exception e) {
                        throw wrapException(e);
                    }
                }
                catch (Exception e) {
                    throw wrapException(e);
                }
            }
            // flip sets the limit to the bytes actually put and moves the position to zero.
            // Without it, the write would start at the end of the data.
            buffer.flip();
            outputChannel.write(buffer);
                  
            outputChannel.close();
            fos.flush();
            fos.close();
        }
        catch (Exception e) {
            throw e;
        }
    }
    
    /**
     * Unlike the tables, the picks are not buffered here. The creator receives the open channel
     * and produces the file's content.
     */
    private void writeBinaryPicks(File outputFile) throws Exception {
        try {
            FileOutputStream fos = new FileOutputStream(outputFile);
            if (!outputFile.exists()) {
                try {
                    boolean success = outputFile.createNewFile();
                    if (!success) {
                        throw new Exception(stringTable2[4] + outputFile.getAbsolutePath());
                    }
                }
                catch (Exception e) {
                    throw wrapException(e);
                }
            }
            FileChannel outputChannel = fos.getChannel();
            // The 12-byte buffer fits one long followed by one int. It is set to little-endian
            // before the creator uses it.
            ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES + Integer.BYTES);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            creator.createBinaryPicks(buffer, outputChannel);
            
            outputChannel.close();
            fos.flush();
            fos.close();
        }
        catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns the same exception unchanged, so rethrowing it keeps its original type and message.
     */
    private static Exception wrapException(Exception e) {
        return e;
    }
    
    private static final String[] stringTable2;

    // decodes the packed string table
    static {
        // Every slot is pre-filled, so an entry the loop does not reach reads as a non-null
        // string.
        String[] table = new String[29];
        java.util.Arrays.fill(table, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\n';
        int offset = -1;
        int seed = 20;
        boolean lastBlock = false;
        // Each pass takes a chunk of chunkLength characters at offset. It XORs each character with
        // seed combined with one of seven masks, chosen by the character's position modulo 7, and
        // stores the result in the next table slot. The character right after a chunk gives the
        // next chunk's length.
        while (true) {
            offset++;
            if (offset + chunkLength > packed.length()) break;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 96;
                        break;
                    case 1:
                        mask = 6;
                        break;
                    case 2:
                        mask = 57;
                        break;
                    case 3:
                        mask = 79;
                        break;
                    case 4:
                        mask = 2;
                        break;
                    case 5:
                        mask = 30;
                        break;
                    default:
                        mask = 99;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (seed ^ mask));
            }
            table[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Once the first block is used up, a second block is decoded with its own starting
            // length and seed. The lastBlock flag makes sure the loop exits after that second
            // block.
            packed = "";
            packedLength = "".length();
            chunkLength = '\t';
            offset = -1;
            seed = 90;
            lastBlock = true;
        }
        stringTable2 = table;
    }
}
