/*
 * Rescales trace amplitudes on a log basis, in place, for every trace that has data in an
 * ensemble. editorWidget builds a length slider and a gain slider once. Slider changes go through
 * handleParameterWidgetChanged into the parameter map via getParametersFromWidget, and work later
 * reads length and gain back from that map. work keeps the input ensemble as the single output, so
 * output(0) returns that same, now modified, ensemble. Display names, parameter keys and messages
 * are looked up by index in the static strings table, which is built once when the class loads.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

public class LogAmplitudeWorker extends EnsembleWorker_Base implements IParameterWidgetListener {

    /**
     * Does the amplitude math; work only copies samples in and out around applyLogAmp.
     */
    protected ArrayRenormalization renormalizer = new ArrayRenormalization();
    protected Ensemble outputEnsemble = null;
    /**
     * Scratch array reused across traces and across calls to work; it is reallocated only when a
     * trace's length differs from the current size.
     */
    protected float[] buffer = null;
    protected LinearLayoutWidget widgetLayout;
    protected SliderWidget lengthSlider;
    protected SliderWidget gainSlider;
    /**
     * Text table filled by the static block and read by index throughout the class.
     */
    private static final String[] strings;

    // The strings are stored in two packed parts; each chunk after the first is prefixed by its length.
    static {
        String[] decoded = new String[14];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 20;
        int position = -1;
        int key = 2;
        boolean lastPart = false;
        while (true) {
            position++;
            // Each pass cuts chunkLength characters after position and decodes them with the
            // current key; the character right after a chunk gives the length of the next one.
            String chunk = packed.substring(position, position + chunkLength);
            decoded[count++] = decode(chunk, key);
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Once the first part is used up, the loop moves to the second part with its own
            // first-chunk length and key, and lastPart makes the loop end after that part.
            packed = "";
            packedLength = "".length();
            chunkLength = 7;
            position = -1;
            key = 85;
            lastPart = true;
        }
        strings = decoded;
    }

    public LogAmplitudeWorker() {
        // Exceptions here are recorded in ExceptionMonitor and not rethrown, so construction
        // always completes.
        try {
            this.workerName = strings[5];
            this.workerGroup = strings[2];
            this.workerDescription = strings[13];
            this.enabled = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    @Override
    public String uniqueID() {
        return strings[0];
    }



    public void handleParameterWidgetChanged(Object o) {
        try {
            this.getParametersFromWidget();
            // Slider values are copied into the parameter map before the broadcast, so anything
            // reacting to it already sees the new length and gain.
            this.broadcast(this, strings[6]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            // The sliders exist only after editorWidget has run; without this check the slider
            // calls below would fail on null.
            if (this.widgetLayout == null) {
                return;
            }
            this.parameters.double_put(strings[7], this.gainSlider.getDoubleValue());
            this.parameters.double_put(strings[11], this.lengthSlider.getDoubleValue());
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        double d;
        try {
            // The layout is built only on the first call; later calls return the same component,
            // and existing sliders are not reloaded from the parameters.
            if (this.widgetLayout == null) {
                this.widgetLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0,null);
                d = this.parameters.double_get(strings[9], 200.0);
                // Length slider: its start value comes from the parameter map (200 if absent),
                // with a range of 12 to 2000 that is left unlocked.
                this.lengthSlider = new SliderWidget(this, null,strings[1], 0, d, 12.0, 2000.0);
                this.lengthSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(this.lengthSlider, -1, null,true);
                d = this.parameters.double_get(strings[3], 10.0);
                // Gain slider: start value 10 if the parameter is absent, range 0 to 100, also
                // unlocked.
                this.gainSlider = new SliderWidget(this, null,strings[4], 0, d, 0.0, 100.0);
                this.gainSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(this.gainSlider, -1, null,true);
                this.widgetLayout.addComponent(this.lengthSlider,0);
                this.widgetLayout.addComponent(this.gainSlider,0);
                this.widgetLayout.addStretch(10);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            // A build failure is both recorded and passed on to the caller.
            throw ex;
        }
        return this.widgetLayout;
    }

    protected void work(Ensemble ensemble) throws Exception {
        // Reading this triggers RmsWorker's static initializer, which sets the shared tag to an
        // empty string, so it is non-null unless RmsWorker.setTag(null) was called.
        String string = RmsWorker.getTag();
        try {
            this.outputEnsemble = ensemble;
            double d = this.parameters.double_get(strings[11], 200.0);
            // Defaults: length 200 and gain 1.0 when the keys are missing. Gain is a percentage: a
            // gain of 10 gives d2 = 0.1.
            float f = (float)this.parameters.double_get(strings[7], 1.0);
            double d2 = 0.01 * (double)f;
            // Lengths with magnitude below 4 stop the run before any trace is touched, with
            // success false and an error message set.
            if (Math.abs(d) < 4.0) {
                this.success = false;
                this.errorMessage = strings[8];
                return;
            }
            int n = 0;
            while (n < ensemble.traceCount()) {
                EnsembleTrace ensembleTrace = ensemble.trace(n);
                try {
                    if (string == null) {
                        // A null tag ends the run at once; outputEnsemble is already set, so
                        // traces before n are processed and the rest are left unchanged.
                        return;
                    }
                    if (!ensembleTrace.hasData()) {
                        ++n;
                        continue;
                    }
                } catch (Exception ex) {
                    throw LogAmplitudeWorker.passException(ex);
                }
                FloatArrayWrapper floatArrayWrapper = ensembleTrace.data();
                try {
                    if (this.buffer == null) {
                        this.buffer = new float[floatArrayWrapper.length()];
                    }
                } catch (Exception ex) {
                    throw LogAmplitudeWorker.passException(ex);
                }
                try {
                    if (this.buffer.length != floatArrayWrapper.length()) {
                        this.buffer = new float[floatArrayWrapper.length()];
                    }
                } catch (Exception ex) {
                    throw LogAmplitudeWorker.passException(ex);
                }
                floatArrayWrapper.copyToArray(this.buffer);
                // The window length is converted to a sample count. For example, a length of 200
                // with a sample interval of 4 gives n2 = 50, and 200 with an interval of 3
                // truncates to 66.
                int n2 = (int)(d / floatArrayWrapper.getSampleInterval());
                this.renormalizer.applyLogAmp(this.buffer, d2, n2);
                // The processed copy replaces the trace's samples, so the input ensemble itself is
                // modified.
                floatArrayWrapper.insertArray(this.buffer, this.buffer.length);
                ++n;
            }
        } catch (Exception ex) {
            // Any failure inside the loop, including ones rethrown by the inner catch blocks, ends
            // up here: it is recorded, success is set to false and the exception message becomes
            // errorMessage.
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
            // Output 0 is valid only after work has run at least once.
            return this.outputEnsemble != null;
        } catch (Exception ex) {
            throw LogAmplitudeWorker.passException(ex);
        }
    }

    public String outputName(int n) throws Exception {
        try {
            if (n == 0) {
                return strings[12];
            }
        } catch (Exception ex) {
            throw LogAmplitudeWorker.passException(ex);
        }
        // Any index other than 0 gets the fallback name in strings[10].
        return strings[10];
    }

    @Override
    public Ensemble output(int n) throws Exception {
        try {
            if (n == 0) {
                return this.outputEnsemble;
            }
            return null;
        } catch (Exception ex) {
            throw LogAmplitudeWorker.passException(ex);
        }
    }

    public void reloadEditorWidgetFromParams() {
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 117;
                    break;
                case 1:
                    mask = 48;
                    break;
                case 2:
                    mask = 59;
                    break;
                case 3:
                    mask = 32;
                    break;
                case 4:
                    mask = 103;
                    break;
                case 5:
                    mask = 3;
                    break;
                default:
                    mask = 95;
                    break;
            }
            // Each character is XORed with the key combined with one of seven masks, chosen by the
            // character's position modulo 7.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    private static Exception passException(Exception ex) {
        // Returns its argument unchanged, so the throw sites rethrow the original exception.
        return ex;
    }
}
