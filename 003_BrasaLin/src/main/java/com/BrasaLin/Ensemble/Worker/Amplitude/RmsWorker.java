/*
 * Runs ArrayRenormalization.rms on a copy of each trace that has data in an ensemble and writes
 * the copy back in place, as a worker with no editor and no parameters. work keeps the input
 * ensemble as its single output at index 0. The class also holds a static tag that its static
 * initializer sets to an empty string. Both this class's work and LogAmplitudeWorker.work read the
 * tag and stop early when it is null. Names and messages are looked up in the static strings table
 * built at class load.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;

import javax.swing.JComponent;

public class RmsWorker extends EnsembleWorker_Base implements IParameterWidgetListener {
    protected ArrayRenormalization renormalizer = new ArrayRenormalization();
    protected Ensemble outputEnsemble = null;
    protected float[] buffer = null;
    /**
     * Shared across all instances and read by both workers' work methods; a null value makes them
     * return before processing the next trace.
     */
    private static String sharedTag;
    private static final String[] strings;

    // The strings are stored in two packed parts; each chunk after the first is prefixed by its length.
    static {
        String[] decoded = new String[6];
        // Slots that the loop never reaches keep an empty string instead of null.
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 17;
        int position = -1;
        // Sets the tag during class initialization, so getTag returns non-null unless a caller
        // later passes null to setTag.
        RmsWorker.setTag("");
        int key = 115;
        boolean lastPart = false;
        while (true) {
            position++;
            // Ends decoding when the next chunk would run past the end of packed, so substring
            // never reads out of range.
            if (position + chunkLength > packed.length()) break;
            String chunk = packed.substring(position, position + chunkLength);
            decoded[count++] = decode(chunk, key);
            if ((position += chunkLength) < packedLength) {
                // The character right after each chunk gives the next chunk's length; the second
                // part starts with length 5 and key 28.
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = 5;
            position = -1;
            key = 28;
            lastPart = true;
        }
        strings = decoded;
    }

    public RmsWorker() {
        // Failures are recorded in ExceptionMonitor and not thrown, so the constructor always
        // returns.
        try {
            this.workerName = strings[5];
            this.workerGroup = strings[0];
            this.workerDescription = strings[2];
            this.enabled = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String uniqueID() {
        return strings[1];
    }

    /**
     * This worker has no adjustable parameters, so widget callbacks do nothing.
     */
    public void handleParameterWidgetChanged(Object o) {
    }

    @Override
    public void getParametersFromWidget() {
    }

    @Override
    public boolean hasEditorWidget() {
        // With no editor, editorWidget returns null.
        return false;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        return null;
    }

    protected void work(Ensemble ensemble) throws Exception {
        String string = RmsWorker.getTag();
        try {
            // The input ensemble is kept as the output before any trace is processed, so even an
            // early return still leaves output(0) set.
            this.outputEnsemble = ensemble;

            int n = 0;
            while (n < ensemble.traceCount()) {
                EnsembleTrace ensembleTrace = ensemble.trace(n);
                try {
                    if (string == null) {
                        return;
                    }
                    // Traces without data are skipped and keep their place in the ensemble.
                    if (!ensembleTrace.hasData()) {
                        ++n;
                        continue;
                    }
                } catch (Exception ex) {
                    throw RmsWorker.passException(ex);
                }
                FloatArrayWrapper floatArrayWrapper = ensembleTrace.data();
                try {
                    if (this.buffer == null) {
                        this.buffer = new float[floatArrayWrapper.length()];
                    }
                } catch (Exception ex) {
                    throw RmsWorker.passException(ex);
                }
                try {
                    // The buffer is resized to each trace's length, so traces of mixed lengths are
                    // handled.
                    if (this.buffer.length != floatArrayWrapper.length()) {
                        this.buffer = new float[floatArrayWrapper.length()];
                    }
                } catch (Exception ex) {
                    throw RmsWorker.passException(ex);
                }
                floatArrayWrapper.copyToArray(this.buffer);
                this.renormalizer.rms(this.buffer);
                // Writes the processed copy back, so the caller's ensemble is modified.
                floatArrayWrapper.insertArray(this.buffer, this.buffer.length);
                ++n;
            }
        } catch (Exception ex) {
            // Failures from any trace end the loop; the ones already written back stay modified.
            ExceptionMonitor.add(ex);
            this.success = false;
            this.errorMessage = ex.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int n) throws Exception {
        try {
            if (n != 0) {
                return false;
            }
            return this.outputEnsemble != null;
        } catch (Exception ex) {
            throw RmsWorker.passException(ex);
        }
    }

    public String outputName(int n) throws Exception {
        try {
            if (n == 0) {
                return strings[3];
            }
        } catch (Exception ex) {
            throw RmsWorker.passException(ex);
        }
        // Any index other than 0 gets the fallback name.
        return strings[4];
    }

    @Override
    public Ensemble output(int n) throws Exception {
        try {
            if (n == 0) {
                return this.outputEnsemble;
            }
            return null;
        } catch (Exception ex) {
            throw RmsWorker.passException(ex);
        }
    }

    public void reloadEditorWidgetFromParams() {
    }

    /**
     * Changes the tag for every instance of both workers at once.
     */
    public static void setTag(String string) {
        sharedTag = string;
    }

    public static String getTag() {
        return sharedTag;
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 116;
                    break;
                case 1:
                    mask = 43;
                    break;
                case 2:
                    mask = 115;
                    break;
                case 3:
                    mask = 45;
                    break;
                case 4:
                    mask = 87;
                    break;
                case 5:
                    mask = 44;
                    break;
                default:
                    mask = 50;
                    break;
            }
            // Each character is XORed with the key combined with one of seven masks, chosen by
            // position modulo 7.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    private static Exception passException(Exception ex) {
        // Returns its argument unchanged, so callers rethrow the same exception.
        return ex;
    }

}
