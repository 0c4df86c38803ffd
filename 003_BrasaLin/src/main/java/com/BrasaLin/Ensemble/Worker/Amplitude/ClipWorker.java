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

public class ClipWorker extends EnsembleWorker_Base implements IParameterWidgetListener {

    // variables
    protected ArrayRenormalization renormalizer = new ArrayRenormalization();
    protected Ensemble outputEnsemble = null;
    protected float[] samples = null;

    // UI
    protected LinearLayoutWidget editorLayout;
    protected SliderWidget slider;

    // encoded string table
    private static final String[] STRINGS;

    static {
        String[] table = new String[9];
        java.util.Arrays.fill(table, "");
        int count = decodeStrings(table, 0, "", '\u0006', 2);
        decodeStrings(table, count, "", '\b', 38);
        STRINGS = table;
    }

    // splits an encoded string into length-prefixed chunks and decodes each one into the table
    private static int decodeStrings(String[] table, int count, String encoded, char firstLength, int key) {
        int length = encoded.length();
        int chunkLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            if (pos + chunkLength > encoded.length()) return count;
            table[count++] = decodeChunk(encoded.substring(pos, pos + chunkLength), key);
            pos += chunkLength;
            if (pos >= length) return count;
            chunkLength = encoded.charAt(pos);
        }
    }

    private static String decodeChunk(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int k = 0; k < chars.length; k++) {
            int mask;
            switch (k % 7) {
                case 0: mask = 49; break;
                case 1: mask = 121; break;
                case 2: mask = 110; break;
                case 3: mask = 122; break;
                case 4: mask = 82; break;
                case 5: mask = 100; break;
                default: mask = 27; break;
            }
            chars[k] = (char) (chars[k] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    // constructors: full
    public ClipWorker() { super(); try {
        workerName = STRINGS[2]; workerCategory = STRINGS[1]; workerDescription = STRINGS[6];
        configured = true;
    } catch ( Exception e ) { ExceptionMonitor.add(e); }}

    // ID
    public String uniqueID() { return STRINGS[8]; }

    // params
    public void setThreshold(double val) { try {
        val = Math.max(1.0,val);
        params.double_put(STRINGS[4],val);
    } catch ( Exception e ) { ExceptionMonitor.add(e); } }
    public void handleParameterWidgetChanged(Object sender) { try {
        this.getParametersFromWidget();
        broadcast(this,STRINGS[7]);
    } catch ( Exception e ) { ExceptionMonitor.add(e);} }
    public void getParametersFromWidget() { try {
        if ( editorLayout == null ) return; // UI must be built before setting params off of it.
        params.double_put(STRINGS[4],slider.getDoubleValue());
    } catch ( Exception e ) { ExceptionMonitor.add(e);} }
    public void reloadEditorWidgetFromParams() { try {
    } catch ( Exception e ) { ExceptionMonitor.add(e);} }

    // editor
    public boolean hasEditorWidget() { return true; }
    public JComponent editorWidget() throws Exception { try { if ( editorLayout == null ) {
        editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
        slider = new SliderWidget(this, null, STRINGS[4], 0, params.double_get(STRINGS[0],3.0),1.0, 10.0);
        slider.setRangeLocked(false);
        Tools_FontChanger.changeSizeOfFont(slider,-1,null,true);
        editorLayout.addComponent(slider,0);
        editorLayout.addStretch(10);
    } return editorLayout; } catch ( Exception e ) { ExceptionMonitor.add(e); throw e; }}

    // core workers
    protected void work(Ensemble ens) throws Exception {
        String tag = RmsWorker.getTag();
        try {
            // ---------------------------------------------
            // get output ready
            outputEnsemble = ens;

            // get control
            double limit = params.double_get(STRINGS[4],3.0);

            // go through traces
            for ( int i = 0; i < ens.traceCount(); i++ ) {
                // get current
                EnsembleTrace trace = ens.trace(i);

                // work
                if ( tag == null ) return;
                if ( trace.hasData() ) {
                    FloatArrayWrapper amps = trace.data();
                    if ( samples == null) samples = new float[amps.length()];
                    if ( samples.length != amps.length() ) samples = new float[amps.length()];
                    amps.copyToArray(samples);

                    // mean absolute value
                    double mean = 0;
                    for ( int j = 0; j < samples.length; j++ ) if ( tag == null ) return; else mean += Math.abs(samples[j]);
                    mean = mean / (0.01 + samples.length);
                    double upLim = limit * mean;
                    double lowLim = 0 - limit * mean;

                    // work through samples
                    for ( int j = 0; j < samples.length; j++ ) {
                        // positive values
                        if ( samples[j] > (float)upLim ) samples[j] = (float)upLim;

                        // negative values
                        if ( samples[j] < (float)lowLim ) samples[j] = (float)lowLim;
                    }

                    // write back
                    amps.insertArray(samples, samples.length);
                }
            }
        } catch ( Exception e ) { ExceptionMonitor.add(e); workSucceeded = false; workError = e.getMessage(); }
    }

    // outputs

    public int outputCount() { return 1; } // number of outputs

    public boolean outputValid(int index) throws Exception { try { switch(index) {
        case 0:   return this.outputEnsemble != null;
        default:  return false;
    }} catch ( Exception e ) { try { throw e; } catch ( Exception ex) { throw ex; }}}

    public String outputName(int index) throws Exception { try { switch(index) {
        case 0:   return STRINGS[5];
    } } catch ( Exception e ) { throw e; } return STRINGS[3]; }

    public Ensemble output(int index) throws Exception { try { switch(index) {
        case 0:   return this.outputEnsemble;
    } return null; } catch ( Exception e ) { throw e; }}

}
