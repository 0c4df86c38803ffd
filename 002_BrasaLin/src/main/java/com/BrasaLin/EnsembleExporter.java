/*
 * Exports every shot listed in the refraction model's shot table whose flag column is false,
 * writing each shot's valid traces to a NumPyExporter one group at a time. execute walks the table
 * rows and calls exportShot for each selected row. exportShot loads the shot into a reused
 * ensemble, sorts it, computes azimuth and offset, and passes the traces to the exporter in prep,
 * add, finish order. writeSegyFile builds a single binary file per shot in memory, and
 * printFileHeader reads back the leading fields of such a file. All four methods read
 * SeismicTraceExporter.bypassFlag once at entry; when it is set, their loops stop early.
 */
package com.BrasaLin;

import com.SoldeBex.Data.NumPy.NumPyExporter;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import com.BrasaLin.Refraction.RefractionModel;

public class EnsembleExporter extends AbstractWorkerTask {
    /**
     * Target passed to the NumPyExporter, so it must be set before execute runs.
     */
    public String outputPath;
    /**
     * Taken from the RefractionModel singleton when the task is constructed, so later replacement
     * of the model's shot table is not seen by this instance.
     */
    protected Table_Abstract shotTable = RefractionModel.getInstance().shotTable();
    /**
     * One ensemble is refilled for every shot by exportShot, so its traces belong only to the shot
     * most recently loaded.
     */
    protected Ensemble ensemble = new Ensemble();
    /**
     * Created anew in each execute call; exportShot relies on it being non-null, so calling
     * exportShot before execute fails inside its own catch.
     */
    protected NumPyExporter exporter;
    /**
     * Holds the 25 header names, column names and messages that the methods look up by index.
     */
    private static final String[] strings;

    // strings are stored XOR-masked and unmasked once when the class is loaded
    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int key;
                // The key depends only on the character position modulo 5; position 7, for
                // example, uses key 124 because 7 % 5 is 2. XOR with the same key restores the
                // original character.
                switch (k % 5) {
                    case 0:
                        key = 17;
                        break;
                    case 1:
                        key = 19;
                        break;
                    case 2:
                        key = 124;
                        break;
                    case 3:
                        key = 124;
                        break;
                    default:
                        key = 45;
                        break;
                }
                chars[k] = (char) (chars[k] ^ key);
            }
            // Interning lets equal entries share one instance.
            strings[n] = new String(chars).intern();
        }
    }

    @Override
    public boolean execute(IProgressMonitor progressMonitor) {
        boolean flag = SeismicTraceExporter.bypassFlag;
        try {
            progressMonitor.setMessage_Level1(strings[22]);
            // A new exporter per run, so each call to execute starts from an empty output.
            exporter = new NumPyExporter(outputPath);
            // Column index of the per-shot boolean; rows where it is true are skipped.
            int flagColumn = shotTable.column_indexOfColumn(strings[21]);
            int row = 0;
            while (row < shotTable.row_count()) {
                boolean rowFlag = shotTable.getBool(row, flagColumn);
                try {
                    if (!flag) {
                        if (!flag) {
                            if (!rowFlag) {
                                exportShot(row);
                                // Progress counts rows, not exported shots; row 4 of 10 reports 50
                                // percent even if earlier rows were skipped.
                                progressMonitor.setPercentDone(100.0 * (row + 1) / shotTable.row_count());
                            }
                        } else return rowFlag;
                    }
                } catch (Exception e) {
                    throw e;
                }
                if (flag) break;
                row++;
            }
            return true;
        } catch (Exception e) {
            // Only failures outside exportShot reach here, since exportShot records its own
            // exceptions; the run then reports false.
            ExceptionMonitor.add(e);
            return false;
        }
    }

    /**
     * Exports one shot; any exception is recorded and swallowed, so one bad shot does not stop
     * execute from moving to the next row.
     */
    protected void exportShot(int row) {
        boolean flag = SeismicTraceExporter.bypassFlag;
        try {
            int column = shotTable.column_indexOfColumn(strings[19]);
            int shot = shotTable.getInt(row, column);
            // Fills the shared ensemble with the traces of the shot number read from the row.
            RefractionModel.getInstance().ensemble_Shot(ensemble, shot, true);
            // Sorting places traces of the same group next to each other, which the group-end test
            // below depends on.
            ensemble.sortInt(0, strings[12], strings[9], strings[12], strings[20]);
            // Offsets must exist before the offset header entry is read in the export loop.
            Tools_Ensemble.computeAzimuthAndOffset(ensemble);
            int value = 0;             ////// count of valid traces
            // The first pass only counts valid traces, meaning those with data that also pass
            // traceOkay.
            int i = 0;
            while (i < ensemble.traceCount()) {
                EnsembleTrace trace = ensemble.trace(i);
                try {
                    if (!flag) {
                        if (trace.hasData()) {
                            if (trace.traceOkay()) {
                                ++value;
                            }
                        }
                        ++i;
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
            // Placeholders so both indices are assigned on every path; the real header indices are
            // looked up below once at least one valid trace exists.
            int dayEntry = i;
            int numberEntry = value;
            try {
                if (!flag) {
                    ////// if there are no valid traces in this shot return
                    if (value == 0) {
                        // The message is printed to standard output and nothing is sent to the
                        // exporter for this shot.
                        System.out.println(strings[24] + shot + strings[23] + shot);
                        return;
                    }
                    dayEntry = ensemble.dictionary().getEntryIndex(strings[14], strings[10]);
                    numberEntry = ensemble.dictionary().getEntryIndex(strings[14], strings[15]);
                }
            } catch (Exception e) {
                throw e;
            }
            int groupEntry = ensemble.dictionary().getEntryIndex(strings[12], strings[9]);
            int offsetEntry = ensemble.dictionary().getEntryIndex(strings[14], strings[13]);
            int currentGroup = 0;
            boolean groupEnded = false;
            boolean startGroup = true;
            // Taken from the first trace and used to convert the time-like header value of every
            // trace.
            float sampleInterval = ensemble.trace(0).data().getSampleInterval();
            int traceIndex = 0;
            while (true) {
            if (traceIndex >= ensemble.traceCount()) break;
            EnsembleTrace trace = ensemble.trace(traceIndex);
                try {
                    if (flag) return;
                    if (trace.hasData()) {
                        if (trace.traceOkay()) {
                            int group = trace.header().getInt(groupEntry);
                            // Opens a new group in the exporter at the first valid trace, and
                            // again after each finish, using that trace's sample count.
                            if (startGroup) {
                                exporter.prep(shot, group, trace.data().length());
                                currentGroup = group;
                                groupEnded = false;
                                startGroup = false;
                            }
                            // Only traces whose group matches the group opened by prep are added.
                            if (group == currentGroup) {
                                int number = trace.header().getInt(numberEntry);
                                float offset = trace.header().getFloat(offsetEntry);
                                float day = trace.header().getFloat(dayEntry);
                                // The header value is expressed in samples: a value of 0.25 with
                                // an interval of 0.004 becomes 62.5.
                                exporter.add(number, day / sampleInterval, offset, trace.normalize());
                            }
                            // a group ends at the last trace or where the next trace has another group value
                            if (traceIndex == ensemble.traceCount() - 1) {
                                groupEnded = true;
                            } else if (ensemble.trace(traceIndex + 1).header().getInt(groupEntry) != group) {
                                groupEnded = true;
                            }
                            if (groupEnded) {
                                // Every prep is matched by a finish once its group ends.
                                exporter.finish();
                                startGroup = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    throw e;
                }
                ++traceIndex;
            }
        } catch (Exception e) {
            // Recorded and swallowed so execute continues with the next shot.
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Writes the valid traces of the shot in the given shot table row to a single file,
     * replacing an existing file at that path.
     */
    @Deprecated
    protected void writeSegyFile(int shotTableRow, String segyFilepath) {
        boolean flag = SeismicTraceExporter.bypassFlag;
        try {
            Table_Abstract shot = RefractionModel.getInstance().shotTable();
            int shot_row = shot.getInt(shotTableRow, shot.column_indexOfColumn(strings[19]));
            Ensemble ensemble = new Ensemble();
            RefractionModel.getInstance().ensemble_Shot(ensemble, shot_row, true);
            ensemble.sortInt(0, strings[12], strings[9], strings[12], strings[20]);
            Tools_Ensemble.computeAzimuthAndOffset(ensemble);
            // Each output row is four float header fields followed by the samples; 500 samples
            // give a row length of 504.
            int rowLength = 4 + ensemble.trace(0).data().length();
            int validCount = 0;             ////// count of valid traces
            int dayEntry = ensemble.dictionary().getEntryIndex(strings[14], strings[10]);
            int numberEntry = ensemble.dictionary().getEntryIndex(strings[14], strings[15]);
            int groupEntry = ensemble.dictionary().getEntryIndex(strings[12], strings[9]);
            int offsetEntry = ensemble.dictionary().getEntryIndex(strings[14], strings[13]);
            int i = 0;
            while (i < ensemble.traceCount()) {
                EnsembleTrace trace = ensemble.trace(i);
                try {
                    if (!flag) {
                        if (trace.hasData()) {
                            if (trace.traceOkay()) {
                                ++validCount;
                            }
                        }
                        ++i;
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
            ////// if there are no valid traces in this shot return
            if (validCount == 0) {
                System.out.println(strings[6]);
                return;
            }
            File segyFile = new File(segyFilepath);
            boolean runFlag = segyFile.exists();
            try {
                // An existing file must be deleted first; if deletion fails an exception is raised
                // and recorded, and the old file stays.
                if (flag || runFlag) {
                    if (!flag) {
                        runFlag = segyFile.delete();
                    }
                    if (!runFlag) {
                        throw new Exception(strings[16] + segyFilepath);
                    }
                }
            } catch (Exception e) {
                throw e;
            }
            ////// Create the Channel
            FileOutputStream theFile = new FileOutputStream(segyFile);
            FileChannel outChannel = theFile.getChannel();
            /// Create the Header Strings
            String segyList = strings[18];
            byte[] textualA = segyList.getBytes(StandardCharsets.UTF_8);
            byte[] textualB = strings[8].getBytes(StandardCharsets.UTF_8);
            byte[] binaryStr = strings[17].getBytes(StandardCharsets.UTF_8);
            // The trace and row counts are written as text into the header.
            byte[] binaryDimensional = (strings[7] + validCount + "" + rowLength + strings[11]).getBytes(StandardCharsets.UTF_8);
            byte[] lineFeed = "\n".getBytes(StandardCharsets.UTF_8);
            int padding = 0;
            // The extra 4 covers the two fixed bytes and the two length bytes written after the
            // first block of text.
            int headerSize = 1 + textualA.length + 4 + textualB.length + binaryStr.length + binaryDimensional.length + lineFeed.length;
            // the header is padded with spaces to a multiple of 16 bytes
            if (!flag && headerSize % 16 != 0) {
                // Rounds up to the next multiple of 16: a header size of 118 gets 10 bytes of
                // padding for a total of 128.
                padding = 16 - headerSize % 16;
            }
            byte[] lengthBytes = new byte[flag ? headerSize % 16 : 2];
            // The stored length leaves out the first 10 bytes before the header text; the 128-byte
            // example stores 118, low byte first, matching the little-endian short that
            // printFileHeader reads.
            short headerLength = (short) (headerSize + padding - 10);
            lengthBytes[0] = (byte) headerLength;
            lengthBytes[1] = (byte) (headerLength >> 8);
            // Sized exactly for header, padding and 4 bytes per float of each valid row, so any
            // extra put would overflow the buffer.
            ByteBuffer chunkBuffer = ByteBuffer.allocate(headerSize + padding + 4 * validCount * rowLength);
            try {
                chunkBuffer.order(ByteOrder.LITTLE_ENDIAN);
                chunkBuffer.put((byte) -109);
                chunkBuffer.put(textualA);
                // The two fixed bytes are the major and minor version numbers that printFileHeader
                // reports.
                chunkBuffer.put((byte) 1);
                chunkBuffer.put((byte) 0);
                chunkBuffer.put(lengthBytes);
                chunkBuffer.put(textualB);
                chunkBuffer.put(binaryStr);
                chunkBuffer.put(binaryDimensional);
                if (!flag) {
                    if (padding > 0) {
                        byte[] spaces = new byte[padding];
                        int spaceIndex = 0;
                        while (spaceIndex < padding) {
                            try {
                                spaces[spaceIndex] = 32;
                                ++spaceIndex;
                                if (flag) {
                                    break;
                                }
                            } catch (Exception e) {
                                throw e;
                            }
                            if (!flag) {
                                continue;
                            }
                            break;
                        }
                        chunkBuffer.put(spaces);
                    }
                    // The line feed ends the header, so the trace rows start on a 16-byte
                    // boundary.
                    chunkBuffer.put(lineFeed);
                }
            } catch (Exception e) {
                throw e;
            }
            int traceIndex = 0;
            while (traceIndex < ensemble.traceCount()) {
                EnsembleTrace trace = ensemble.trace(traceIndex);
                try {
                    if (flag) break;
                    if (trace.hasData()) {
                        if (trace.traceOkay()) {
                            // Integer header values are written as floats so every field in a row
                            // is a 4-byte little-endian float.
                            float group = trace.header().getInt(groupEntry);
                            float number = trace.header().getInt(numberEntry);
                            float offset = trace.header().getFloat(offsetEntry);
                            float day = trace.header().getFloat(dayEntry);
                            chunkBuffer.putFloat(group);
                            chunkBuffer.putFloat(number);
                            chunkBuffer.putFloat(day);
                            chunkBuffer.putFloat(offset);
                            // Rows follow the sorted trace order, with the same validity test as
                            // the counting pass, so exactly validCount rows are written.
                            float[] samples = trace.normalize();
                            int sampleIndex = 0;
                            while (sampleIndex < trace.data().length()) {
                                try {
                                    chunkBuffer.putFloat(samples[sampleIndex]);
                                    ++sampleIndex;
                                    if (flag) {
                                        break;
                                    }
                                } catch (Exception e) {
                                    throw e;
                                }
                                if (flag) {
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    throw e;
                }
                ++traceIndex;
            }
            // Flip sets the limit to the bytes put so far, and the whole buffer goes out in a
            // single channel write.
            chunkBuffer.flip();
            outChannel.write(chunkBuffer);
            outChannel.close();
            theFile.flush();
            theFile.close();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return;
        }
    }

    /// Prints the header fields of a written file
    public void printFileHeader(String path) {
        // Reads the whole file into memory, so the file size must fit in an int-sized buffer.
        boolean flag = SeismicTraceExporter.bypassFlag;
        try {
            RandomAccessFile aFile = new RandomAccessFile(path, "");
            ByteBuffer bb = ByteBuffer.allocate((int) aFile.length());
            aFile.read(bb.array());
            // Little-endian order matches writeSegyFile, so the header length short is read
            // correctly.
            bb.order(ByteOrder.LITTLE_ENDIAN);
            // Masking with 0xFF reports the first byte as 0 to 255 rather than as a negative
            // value.
            int fileCode = bb.get() & 0xFF;
            byte[] oName = new byte[5];
            for (int i = 0; i < 5; i++) {
                try {
                    oName[i] = bb.get();
                    if (flag) {
                        return;
                    }
                } catch (Exception e) {
                    throw e;
                }
                if (flag) {
                    break;
                }
            }
            // The five bytes are decoded with the platform default charset.
            String programName =  new String(oName);
            byte revNo = bb.get();  /// major version number
            byte rev2 = bb.get();  /// minor version number
            short shlen = bb.getShort();  /// length in bytes of the header text
            System.out.println(strings[0] + fileCode);
            System.out.println(strings[5] + programName);
            System.out.println(strings[1] + (revNo & 0xff));
            System.out.println(strings[2] + (rev2 & 0xff));
            System.out.println(strings[4] + shlen);
            /// read the header text
            byte[] producerID = new byte[shlen];
            // Reads exactly the stored header length, which covers the text, padding and line feed
            // but none of the trace rows.
            bb.get(producerID);
            String producerSTR = new String(producerID);
            producerSTR.toCharArray();
            System.out.println(strings[3] + producerSTR);
            aFile.close();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return;
        }
    }
}
