/*
 * Keeps seismic traces in fixed-size bins of a header value on disk, one binary file per bin plus
 * an index file, and shows the bins as a read-only Swing table. Writing goes constructor, then
 * configure, then any number of indexEnsemble calls, then save: configure resets the state,
 * indexEnsemble sorts each new trace into a TraceBlock that buffers raw records and appends them
 * to that block's file, and save flushes every block and writes the index. Reading goes through
 * the constructor, which parses the index and sets loaded, and then loadBlock, which decodes one
 * block file into Ensemble traces.
 */
package com.BrasaLin.Seismic;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Each table row is one TraceBlock, and rows appear only while loaded is true.
 */
public class SeismicEnsembleTable extends AbstractTableModel {
    protected String basePath;
    protected String dataFilePath;
    protected boolean loaded= false;
    protected int sampleCount;
    protected int headerSize;
    /**
     * Bytes per trace record in a block file. The constructor derives it as headerSize plus two
     * bytes per sample, while configure takes it as given.
     */
    protected int traceRecordSize;
    protected float sampleInterval;
    protected double binSize;
    protected ArrayList<TraceBlock> blocks= new ArrayList<>();
    /**
     * Scratch array reused for every trace decoded by loadBlock, and resized when sampleCount
     * changes.
     */
    protected float[] sampleBuffer;
    protected boolean ready= false;
    /**
     * Source X/Y pairs already placed in a block since the last configure call, so a repeated pair
     * is stored only once.
     */
    protected HashMap_Integers<Integer> seenKeys;
    /**
     * Stays at the -9999 sentinel until the constructor opens an index file, and save sets it to
     * 1001 before writing.
     */
    protected int fileVersion= -9999;

    // Encoded string table, decoded once at class load
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[25];
        java.util.Arrays.fill(decoded, "");
        int count = decodeBlob("", 5, 84, decoded, 0);
        decodeBlob("", 7, 126, decoded, count);
        STRINGS = decoded;
    }

    // Splits a blob of length-prefixed chunks and unmasks each chunk into target
    private static int decodeBlob(String blob, int firstLength, int key, String[] target, int position) {
        int[] mask = {75, 74, 67, 27, 4, 86, 93};
        int length = blob.length();
        int chunkLength = firstLength;
        int offset = -1;
        // Each chunk is followed by one character giving the next chunk's length. Decoding stops
        // when the next chunk would run past the end or nothing follows the chunk just decoded.
        // With an empty blob it returns at once, and the slots keep their fill value.
        while (true) {
            offset++;
            if (offset + chunkLength > blob.length()) return position;
            target[position++] = unmask(blob.substring(offset, offset + chunkLength), key, mask);
            offset += chunkLength;
            if (offset >= length) return position;
            chunkLength = blob.charAt(offset);
        }
    }

    /**
     * XORs each character with key XOR a cycling mask entry, and interns the result.
     */
    private static String unmask(String text, int key, int[] mask) {
        char[] chars = text.toCharArray();
        for (int k = 0; k < chars.length; k++) {
            chars[k] = (char) (chars[k] ^ (key ^ mask[k % mask.length]));
        }
        return new String(chars).intern();
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public double getBinSize() { return binSize; }

    public int getBlockCount() { return blocks.size(); }
    public TraceBlock getBlock(int index) { return blocks.get(index); }

    /**
     * Parses the index file: int signature, int version, float sample interval, int header size,
     * int sample count, int block count and double bin size, then an int index, int count and two
     * double bounds for each block. A missing path or file, a wrong signature or an unknown
     * version returns with loaded false. Exceptions are logged rather than thrown.
     */
    public SeismicEnsembleTable(String path) {
        try {
            this.loaded = false;
            this.basePath= path;
            this.dataFilePath= this.basePath + STRINGS[17];
            if(Tools_FileSystem.exists_path(this.basePath) == false) return;
            if(Tools_FileSystem.exists_file(dataFilePath) == false) return;

            RandomAccessFile stream = new RandomAccessFile(this.dataFilePath, STRINGS[18]);
            this.fileVersion= 1001;
            int signature= stream.readInt();
            if(signature != 5645645) {
                stream.close();
                return;
            }

            this.fileVersion= stream.readInt();
            if(this.fileVersion == 1000 ||
            this.fileVersion == 1001) {
                this.sampleInterval= stream.readFloat();
                this.headerSize= stream.readInt();
                this.sampleCount= stream.readInt();
                int blocksNum= stream.readInt();
                this.binSize= stream.readDouble();
                // Samples are 16-bit, so 240 header bytes and 1000 samples give 2240-byte records.
                this.traceRecordSize= this.headerSize + (this.sampleCount * 2);

                for(int n=0; n<blocksNum; n++) {
                    TraceBlock block = new TraceBlock();
                    block.index = stream.readInt();
                    block.count = stream.readInt();
                    block.startTime = stream.readDouble();
                    block.endTime = stream.readDouble();
                    // The block file path is rebuilt from the base path and the block index, so
                    // only the index number is stored on disk.
                    block.filePath = this.basePath + STRINGS[1] + Integer.toString(block.index);
                    this.blocks.add(block);
                }

                this.loaded= true;
            }
            stream.close();
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public void loadTraces(int blockIndex, Ensemble ensemble, boolean calcRMS) throws Exception {
        this.loadBlock(blockIndex, ensemble, calcRMS, true);
    }

    /**
     * Appends one block's traces to the ensemble. When deleteTraces is true, the ensemble is
     * cleared before the index is checked, so an out-of-range or empty block still leaves it
     * empty.
     */
    public void loadBlock(int blockIndex, Ensemble ensemble, boolean calcRMS, boolean deleteTraces) throws Exception {
        try {
            if(deleteTraces) ensemble.clearTraces(false);

            if(blockIndex < 0) return;
            if(blockIndex >= this.blocks.size()) return;

            TraceBlock block= this.blocks.get(blockIndex);
            if(block.count < 1) return;

            // The file must hold exactly count whole records. For example, 50 traces of 2240 bytes
            // must be 112000 bytes, and any other length throws.
            int blockSize= block.count * this.traceRecordSize;
            String path= block.filePath;
            RandomAccessFile stream = new RandomAccessFile(path, STRINGS[5]);
            long fileSize= stream.length();
            if (fileSize != blockSize) {
                stream.close();
                throw (new Exception(STRINGS[6]));
            }

            // The shared buffer is reset to big-endian on every call because a previous call may
            // have switched it to little-endian.
            ByteBuffer binaryBuffer = ByteBuffer_Shared.buffer(0, blockSize);
            binaryBuffer.order(ByteOrder.BIG_ENDIAN);

            int result = stream.read(binaryBuffer.array(), 0, blockSize);
            stream.close();
            if (result != blockSize) throw (new Exception(STRINGS[19]));

            // Ensures the three header columns exist and keeps their indices for the puts below.
            EnsembleHeaderDictionary dict = ensemble.dictionary();
            int columnIndex0 = dict.addEntry(STRINGS[15], STRINGS[7], DataType.Int);
            int columnIndex1 = ensemble.dictionary().addEntry(STRINGS[15], STRINGS[4], DataType.Int);
            int columnIndex2 = ensemble.dictionary().addEntry(STRINGS[15], STRINGS[2], DataType.Long);

            if(this.sampleBuffer == null) this.sampleBuffer= new float[this.sampleCount];
            if(this.sampleBuffer.length != this.sampleCount) this.sampleBuffer= new float[this.sampleCount];

            for(int n=0; n<block.count; n++) {
                int traceRecordOffset = n * this.traceRecordSize;
                int signature= binaryBuffer.getInt(traceRecordOffset + 0);

                // Byte order is found from the record signature. After a switch to little-endian,
                // the buffer stays little-endian for the remaining records of this call, and a
                // signature matching neither order throws.
                if(signature != 8254829) {
                    binaryBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    signature= binaryBuffer.getInt(traceRecordOffset + 0);
                    if(signature != 8254829) throw (new Exception(STRINGS[20]));
                }

                // Fixed header layout: signature at 0, then ints at 4 and 8, the amplitude divisor
                // as a float at 12, and an int at 16 that is widened into a long column.
                int i0= binaryBuffer.getInt(traceRecordOffset + 8);
                int i1=  binaryBuffer.getInt(traceRecordOffset + 4);
                float scalar= binaryBuffer.getFloat(traceRecordOffset + 12);
                int i2=  binaryBuffer.getInt(traceRecordOffset + 16);

                EnsembleTrace trace= ensemble.addTrace();
                trace.header().putInt(columnIndex0, i0);
                trace.header().putInt(columnIndex1, i1);
                trace.header().putLong(columnIndex2, i2);

                int samplesOffset= (traceRecordOffset + this.headerSize);
                for (int k = 0; k < this.sampleCount; k++) {
                    short s16value= binaryBuffer.getShort(samplesOffset + (k * 2));
                    // Each raw sample is divided by the trace's divisor, so a raw 500 with a
                    // divisor of 2.0 becomes 250.0.
                    this.sampleBuffer[k] = (float) s16value / scalar;
                }
                trace.data().insertArray(this.sampleBuffer, this.sampleBuffer.length);
                trace.data().setSampleInterval(this.sampleInterval);
            }

            Tools_Ensemble.killTraces(ensemble);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Starts a new write session: clears blocks, drops loaded and sets ready only if the base path
     * exists. The bin width is held to at least 10, so a requested 4 becomes 10.
     */
    public void configure(double intervals, int headerSize, int traceRecordSize, float sampleInterval, int sampleCount) {
        try {
            this.ready= false;
            this.blocks.clear();
            this.loaded= false;
            this.binSize= Math.max(intervals, 10);
            this.headerSize= headerSize;
            this.traceRecordSize= traceRecordSize;
            this.sampleInterval= sampleInterval;
            this.sampleCount= sampleCount;
            if(Tools_FileSystem.exists_path(this.basePath) == false) return;
            // A fresh set here means duplicate filtering spans every indexEnsemble call until the
            // next configure.
            this.seenKeys= new HashMap_Integers<>();
            this.ready= true;
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Throws if configure has not set ready. An ensemble that lacks any of the three required
     * dictionary entries is skipped silently.
     */
    public void indexEnsemble(Ensemble ensemble) throws Exception {
        try {
            if (this.ready == false) throw (new Exception(STRINGS[3]));

            boolean compatible= (ensemble.dictionary().containsEntry(STRINGS[12], STRINGS[8]) &&
                    ensemble.dictionary().containsEntry(STRINGS[15], STRINGS[24]) &&
                    ensemble.dictionary().containsEntry(STRINGS[15], STRINGS[22]));

            if (compatible == false) return;

            EnsembleHeaderDictionary dict = ensemble.dictionary();
            int offsetColumnIndex = dict.getEntryIndex(STRINGS[15], STRINGS[16]);
            int sourceXColumnIndex = ensemble.dictionary().getEntryIndex(STRINGS[15], STRINGS[7]);
            int sourceYColumnIndex = ensemble.dictionary().getEntryIndex(STRINGS[15], STRINGS[4]);

            for(int i=0; i<ensemble.traceCount(); i++) {
                EnsembleTrace trace= ensemble.trace(i);
                int sourceY= trace.header().getInt(sourceYColumnIndex);
                int sourceX= trace.header().getInt(sourceXColumnIndex);

                // Only the first trace with a given source X/Y pair is stored. Later traces with
                // the same pair are ignored.
                if(this.seenKeys.containsKey(sourceX, sourceY) == false) {
                    this.seenKeys.put(0, sourceX, sourceY);
                    double offset = trace.header().getDouble(offsetColumnIndex);
                    // The bin is the header value divided by the bin width and truncated, so 235
                    // with a width of 100 goes to block 2.
                    int blockIndex= (int)(offset / this.binSize);

                    TraceBlock block;
                    // Creates every missing block up to the target, so blocks stay indexed 0..n-1
                    // with contiguous bounds. Reaching block 2 from none creates blocks starting
                    // at 0, 100 and 200.
                    while(blockIndex >= this.blocks.size()) {
                        block = new TraceBlock();
                        block.startTime= (this.blocks.size() * this.binSize);
                        block.endTime= (block.startTime + this.binSize);
                        block.index= this.blocks.size();
                        block.filePath= this.basePath + STRINGS[23] + Integer.toString(block.index);
                        this.blocks.add(block);
                    }

                    block= this.blocks.get(blockIndex);
                    block.append(trace.rawTraceRecord);
                }
            }
        } catch (Exception e) { ExceptionMonitor.add(e); throw e; }
    }

    /**
     * Block files must be flushed before the index is written so the stored counts match the file
     * lengths that loadBlock checks. Afterwards the table shows the new blocks.
     */
    public void save() throws Exception {
        try {
            if(this.ready == false) throw (new Exception(STRINGS[21]));
            for(TraceBlock block : this.blocks) block.flush();

            RandomAccessFile stream= new RandomAccessFile(this.dataFilePath, STRINGS[5]);
            this.fileVersion= 1001;
            stream.writeInt(5645645);
            stream.writeInt(this.fileVersion);
            if(this.fileVersion == 1000 ||
                    this.fileVersion == 1001) {
                stream.writeFloat(this.sampleInterval);
                stream.writeInt(this.headerSize);
                stream.writeInt(this.sampleCount);
                stream.writeInt(this.blocks.size());
                stream.writeDouble(this.binSize);
                for (TraceBlock block : this.blocks) {
                    stream.writeInt(block.index);
                    stream.writeInt(block.count);
                    stream.writeDouble(block.startTime);
                    stream.writeDouble(block.endTime);
                }
            }
            stream.close();
            // Setting loaded makes getRowCount report the blocks, and fireTableDataChanged tells
            // attached views to refresh.
            this.loaded= true;
            this.fireTableDataChanged();
        }
        catch (Exception e) { ExceptionMonitor.add(e); throw e; }
    }

    public boolean isAvailable() {
        boolean flag = true;
        return flag;
    }

    public boolean isCellEditable(int rowIndex, int colIndex) { return false; }
    public String getColumnName(int columnIndex) {
        try {
            if (columnIndex == 0)
                return STRINGS[9];
            if (columnIndex == 1)
                return STRINGS[13];
            if (columnIndex == 2)
                return STRINGS[0];
            return STRINGS[10];
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return STRINGS[14];
        }
    }
    /**
     * Reports zero rows until an index has been read or saved.
     */
    public int getRowCount() {
        if (this.loaded == false) return 0;
        return this.blocks.size();
    }
    public int getColumnCount() { return 3; }
    /**
     * Returns the block's start, end and trace count as integer strings, with fractional bounds
     * truncated.
     */
    public Object getValueAt(int rowIndex, int colIndex) {
        try {
            if(this.loaded == false) return "";
            if (colIndex == 0)
                return Integer.toString((int) this.blocks.get(rowIndex).startTime);
            if (colIndex == 1)
                return Integer.toString((int) this.blocks.get(rowIndex).endTime);
            if (colIndex == 2)
                return Integer.toString((int) this.blocks.get(rowIndex).count);
            return STRINGS[11];
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return STRINGS[11];
        }
    }

    /**
     * Buffers raw trace records for one bin and appends them to its file in batches of up to
     * capacity records.
     */
    public class TraceBlock {
        public int index;
        public double startTime;
        public double endTime;
        public int count = 0;
        public String filePath;
        public ArrayList<QueryOrigin> subBlocks = new ArrayList<>();
        /**
         * bufferedCount counts records waiting in buffer, while count counts every record
         * appended, flushed or not.
         */
        public int bufferedCount = 0;
        public int capacity = 100;
        public ByteBuffer buffer = null;

        private static final String FILE_MODE;

        static {
            FILE_MODE = unmask("", 64, new int[] {28, 22, 101, 5, 83, 84, 2});
        }

        /**
         * Copies traceRecordSize bytes from the start of the record's backing array into the next
         * buffer slot. A full buffer is flushed first, so the 101st record lands at offset 0
         * again.
         */
        public void append(ByteBuffer recordBuffer) {
            try {
                if(this.buffer == null) this.buffer= ByteBuffer.allocate(this.capacity * traceRecordSize);
                if(this.bufferedCount >= this.capacity) this.flush();

                int offset= this.bufferedCount * traceRecordSize;
                byte[] src= recordBuffer.array();
                byte[] target= this.buffer.array();
                for(int i=0; i<traceRecordSize; i++) target[i + offset]= src[i];

                this.bufferedCount++;
                this.count++;
            } catch (Exception e) { ExceptionMonitor.add(e); }
        }

        public void flush() {
            try {
                if(this.bufferedCount < 1) return;
                RandomAccessFile stream = new RandomAccessFile(this.filePath, FILE_MODE);
                // Writes at the current end of the file, so each flush extends the block file
                // rather than overwriting it.
                stream.seek(stream.length());
                stream.write(this.buffer.array(), 0, (this.bufferedCount * traceRecordSize));
                stream.close();
                this.bufferedCount = 0;
            } catch (Exception e) { ExceptionMonitor.add(e); }
        }
    }
}
