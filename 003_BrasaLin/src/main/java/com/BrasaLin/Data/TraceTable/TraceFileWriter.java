/*
 * Writes trace rows to text files, one file per quality value. processRow calls openFile whenever
 * qualityValue changes, which closes the previous file first. For each row it writes a coordinate
 * line when the row's x/y pair differs from the last one written, then a line derived from the
 * row's angle. The writer, lastIndex and lastX/lastY carry state from row to row, and finish
 * closes the last open file.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;

public class TraceFileWriter extends AbstractTraceScanner {

    public int sampleIndex = -9999;
    public float threshold = -9999;
    public boolean verbose = false;

    /**
     * Holds the quality value whose file is open; the initial -9999 forces an open on the first
     * row with a non-negative value.
     */
    protected int lastIndex = -9999;
    protected boolean columnsResolved = false;

    protected int xColumn;
    protected int yColumn;

    /**
     * These are reset to -999 on each open, so the first row of a new file writes its pair line.
     */
    protected int lastX = -999;
    protected int lastY = -999;

    protected BufferedWriter writer;

    protected String pairFormat;
    protected String valueFormat;
    protected String noValueLine;
    protected String extraLine;

    protected RefractionModel.TraceFileInfo fileInfo;

    private static final String[] STRINGS;

    static {
        // Fills seventeen slots from two encoded runs; the second run starts at the slot count
        // returned by the first.
        String[] decoded = new String[17];
        int count = decodeChunks(decoded, 0, "", 40, 96);
        decodeChunks(decoded, count, "", 7, 83);
        STRINGS = decoded;
    }

    public TraceFileWriter() throws Exception {
        pairFormat = STRINGS[1];
        valueFormat = STRINGS[5];
        noValueLine = STRINGS[10];
        fileInfo = null;
    }

    @Override
    public void finish() throws Exception {

        try {
            if (writer != null) {
                writer.close();
            }
        } catch (Exception failure) {
            ExceptionMonitor.add(failure);
            throw failure;
        }
    }

    @Override
    public void processRow() throws Exception {

        final String[] strings = getStringPool();

        try {
            if (!columnsResolved) {
                // The flag is set before the lookups, so they run at most once per instance even
                // if they throw.
                columnsResolved = true;

                xColumn = traceTable.column_indexOfColumn(STRINGS[2]);
                yColumn = traceTable.column_indexOfColumn(STRINGS[6]);
            }

            // Rows with negative quality values are skipped and leave the open file untouched.
            if (qualityValue < 0) {
                return;
            }

            if (lastIndex != qualityValue) {
                // The index has changed: close the file for the last index:
                if (writer != null) {
                    writer.close();
                }

                // and open a new file for the new index:
                openFile();
                // If no file could be opened, rows with this quality value are skipped until the
                // value changes, because openFile has already updated lastIndex.
                if (writer == null) {
                    return;
                }
            } else {
                if (writer == null) {
                    return;
                }
            }

            int x = traceTable.getInt(rowIndex, xColumn);
            int y = traceTable.getInt(rowIndex, yColumn);
            if (x != lastX || y != lastY) {
                lastX = x;
                lastY = y;
                writer.write(String.format(pairFormat, lastX, lastY));
                writer.newLine();
            }

            // Rounds half up for positive angles: 12.4 gives 12 and 12.5 gives 13.
            int i = (int) (0.5f + angle);
            if (angle > 0.0f) {
                writer.write(String.format(valueFormat, i));
                writer.newLine();
                // When a string pool is present, the no-value line is written after the value line
                // as well.
                if (strings == null) {
                    return;
                }
            }
            writer.write(noValueLine);
            writer.newLine();
        } catch (Exception failure) {
            ExceptionMonitor.add(failure);
            throw failure;
        }
    }

    protected void openFile() {
        try {
            lastX = -999;
            lastY = -999;
            writer = null;
            // Set before the lookup, so a missing file info is not looked up again for every row
            // with the same quality value.
            lastIndex = qualityValue;
            fileInfo = context.getTraceFile(lastIndex);
            if (fileInfo == null) {
                return;
            }

            Date now = new Date();
            String timestamp = now.toString();

            String filename = fileInfo.fileName + STRINGS[8];
            // FileWriter truncates an existing file, so a quality value that reappears after
            // another one starts its file over.
            writer = new BufferedWriter(new FileWriter(filename));

            // Write the header lines.
            writer.write(STRINGS[7]);
            writer.newLine();
            writer.write(STRINGS[4]);
            writer.newLine();
            // The header order is fixed, and this line appends the current time as given by
            // Date.toString.
            writer.write(STRINGS[15] + timestamp);
            writer.newLine();
            writer.write("");
            writer.newLine();
            writer.write(STRINGS[14]);
            writer.newLine();
            writer.write(STRINGS[3]);
            writer.newLine();
            writer.write("");
            writer.newLine();
            writer.write("");
            writer.newLine();
            writer.write(STRINGS[13]);
            writer.newLine();
            writer.write(STRINGS[16]);
            writer.newLine();
            writer.write(STRINGS[12]);
            writer.newLine();
            writer.write("");
            writer.newLine();
            writer.write(STRINGS[9]);
            writer.newLine();
            writer.write(STRINGS[11]);
            writer.newLine();
            writer.write("");
            writer.newLine();
            writer.write(STRINGS[0]);
            writer.newLine();

        } catch (Exception failure) {
            // Open failures are recorded rather than thrown; the null writer then makes processRow
            // skip rows.
            ExceptionMonitor.add(failure);
            writer = null;
        }
    }

    // Decodes consecutive chunks; each chunk after the first is preceded by
    // its length character.
    private static int decodeChunks(String[] target, int count, String encoded,
            int firstLength, int key) {
        int length = encoded.length();
        int chunkLength = firstLength;
        int offset = -1;
        while (true) {
            offset++;
            target[count++] = decode(encoded.substring(offset, offset + chunkLength), key);
            offset += chunkLength;
            if (offset >= length) {
                return count;
            }
            chunkLength = encoded.charAt(offset);
        }
    }

    /**
     * XORs each character with the key combined with a mask chosen by position modulo 7, then
     * interns the result.
     */
    private static String decode(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 35;
                    break;
                case 1:
                    mask = 24;
                    break;
                case 2:
                    mask = 7;
                    break;
                case 3:
                    mask = 53;
                    break;
                case 4:
                    mask = 18;
                    break;
                case 5:
                    mask = 8;
                    break;
                default:
                    mask = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
