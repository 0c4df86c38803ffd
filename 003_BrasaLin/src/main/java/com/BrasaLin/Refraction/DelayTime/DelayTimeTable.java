/*
 * Holds a table's time attributes, counts and index maps, along with an inner record type that
 * reads and writes one record in a binary layout that begins with fileMagic. Reading a record
 * needs the outer recCount to be set first, because that count fixes how many float values are
 * read; writing uses the length of the record's own values array instead. Read accepts storage
 * types 1000, 1001 and 1002, while write always emits type 1002. Read failures are logged through
 * ExceptionMonitor and rethrown, but write failures are only logged.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class DelayTimeTable
{
    /**
     * Every record write puts this first and every read checks it first, so a record whose first
     * int differs is rejected.
     */
    protected int fileMagic = 2_770_071;

    // Table Attributes
    protected double sTime, eTime, stTime;
    /**
     * recCount is the number of values per record; read sizes each values array from it, so it
     * must be set before any record is read.
     */
    protected int	 recCount, chnCount;

    // Protected Table Data Structures
    protected HashMap_Integers<DelayTimeRecord> recIndex = new HashMap_Integers<>();
    protected HashMap_Integers<DelayTimeRecord> recKey   = new HashMap_Integers<>();

    protected float[] buffer = new float[10];

    protected class DelayTimeGroup
    {
        public String name = "";
        public ArrayList<DelayTimeRecord> records = new ArrayList<>();
    }

    /**
     * An inner class, so read and write use the enclosing table's fileMagic and recCount.
     */
    protected class DelayTimeRecord
    {
        public int index;
        public int channel;
        public float[] values;
        /**
         * Default for values; neither read nor write touches it, so it is never stored in the
         * file.
         */
        public float missingValue = -9999.0f;
        public double timeOffset;
        /**
         * Stays 1.0 after reading a type 1000 record, since only types 1001 and 1002 carry a
         * stored scale.
         */
        public double scale = 1.0;

        public DelayTimeRecord() {
        }

        private static final String[] strings;
        static{
            // Strings are stored XOR-encoded in length-prefixed chunks
            int[] keys = { 127, 16, 14, 39, 83, 52, 60 };
            String[] s = new String[2];
            java.util.Arrays.fill(s, "");
            int count = 0;
            String packed = "";
            int packedLength = packed.length();
            // Uses the same chunk decoding as the other classes: each chunk has chunkLength
            // characters, each character is XORed with 28 combined with keys by offset mod 7, and
            // the next length is read from the character after the chunk.
            char chunkLength = '\u0010';
            int pos = -1;
            while (true) {
                pos++;
                if (pos + chunkLength > packed.length()) break;
                char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
                for (int i = 0; i < chars.length; i++)
                    chars[i] = (char) (chars[i] ^ (28 ^ keys[i % 7]));
                s[count++] = new String(chars).intern();
                if ((pos += chunkLength) >= packedLength)
                    break;
                chunkLength = packed.charAt(pos);
            }
            strings = s;
        }

        public void read(RandomAccessFile file) throws Exception {
            int[] probe = DelayTimeModel.getFlags();
            try {
                // Reading starts at the file's current pointer, so the caller must position the
                // file at the record's start.
                int magic = file.readInt();
                if (magic != fileMagic)
                    throw new Exception(strings[0]);

                // Type 1000 is the header followed by the floats with no scale, 1001 adds a scale
                // double before the floats, and 1002 stores the same fields as 1001 but reads the
                // floats in one bulk read.
                int storageType = file.readInt();

                if (storageType == 1000) {
                    this.index = file.readInt();
                    this.channel = file.readInt();
                    this.timeOffset = file.readDouble();

                    this.values = new float[recCount];

                    for (int i = 0; i < this.values.length; i++) {
                        this.values[i] = file.readFloat();
                        if (probe != null)
                            return;
                    }

                    if (probe == null)
                        return;
                }

                if (storageType == 1001) {
                    this.index = file.readInt();
                    this.channel = file.readInt();
                    this.timeOffset = file.readDouble();

                    this.scale = file.readDouble();

                    this.values = new float[recCount];

                    for (int i = 0; i < this.values.length; i++) {
                        this.values[i] = file.readFloat();
                        if (probe != null)
                            return;
                    }

                    if (probe == null)
                        return;
                }

                if (storageType == 1002) {
                    this.index = file.readInt();
                    this.channel = file.readInt();
                    this.timeOffset = file.readDouble();

                    this.scale = file.readDouble();

                    // The bulk path reads 4*recCount bytes into the backing array of a buffer from
                    // ByteBuffer_Shared, so recCount 250 needs 1000 bytes, and then takes each
                    // float from byte offset 4*i.
                    ByteBuffer buf = ByteBuffer_Shared.buffer(0, 4*recCount);

                    file.read(buf.array(), 0, 4*recCount);

                    this.values = new float[recCount];

                    for (int i = 0; i < this.values.length; i++) {
                        this.values[i] = buf.getFloat(4*i);
                        if (probe != null)
                            return;
                    }

                    if (probe == null)
                        return;
                }

                // A storage type that matches none of the branches ends here and throws.
                throw new Exception(strings[1]);
            }
            catch (Exception ex) {
                // The exception is logged before it is rethrown, so the caller still sees the
                // failure, including an EOFException from a file that ends too early.
                ExceptionMonitor.add(ex);
                throw ex;
            }
        }

        public void write(RandomAccessFile file) {
            int[] probe = DelayTimeModel.getFlags();
            try {
                // The type 1002 layout written here is magic, type, index and channel as ints,
                // then timeOffset and scale as doubles, which makes a 32-byte header, followed by
                // 4 bytes per value; a record with 100 values takes 432 bytes.
                file.writeInt(fileMagic);

                int storageType = 1002;
                file.writeInt(storageType);

                if (storageType == 1000) {
                    file.writeInt(this.index);
                    file.writeInt(this.channel);
                    file.writeDouble(this.timeOffset);

                    for (float value : this.values) {
                        file.writeFloat(value);
                        if (probe != null)
                            break;
                    }
                }

                if (storageType == 1001) {
                    file.writeInt(this.index);
                    file.writeInt(this.channel);
                    file.writeDouble(this.timeOffset);

                    file.writeDouble(this.scale);

                    for (float value : this.values) {
                        file.writeFloat(value);
                        if (probe != null)
                            return;
                    }
                }

                if (storageType == 1002) {
                    file.writeInt(this.index);
                    file.writeInt(this.channel);
                    file.writeDouble(this.timeOffset);

                    file.writeDouble(this.scale);

                    // The floats are packed into the buffer by byte offset and then written with a
                    // single call.
                    ByteBuffer buf = ByteBuffer_Shared.buffer(0, 4*this.values.length);
                    for (int i = 0; i < this.values.length; i++) {
                        buf.putFloat(4*i, this.values[i]);
                        if (probe != null)
                            return;
                    }

                    file.write(buf.array(), 0, 4*this.values.length);
                }
            }
            catch (Exception ex) {
                // Errors are only logged here, so a caller cannot tell from write alone whether
                // the record was stored.
                ExceptionMonitor.add(ex);
            }
        }
    }

    // Protected Generic Storage Containers
    protected ArrayList<DelayTimeGroup> groups = new ArrayList<>();
    protected Ensemble ensemble = new Ensemble();

}
