package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

public class SquareRootWorker extends EnsembleWorker_Base implements IParameterWidgetListener {

    // variables
    protected Ensemble outputEnsemble = null;
    protected float[] samples = null;

    // UI
    protected LinearLayoutWidget editorLayout;

    // encoded string table
    private static final String[] STRINGS;

    static {
        String[] table = new String[7];
        java.util.Arrays.fill(table, "");
        int count = decodeStrings(table, 0, "", '\b', 44);
        decodeStrings(table, count, "", '\u0005', 79);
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
                case 0: mask = 25; break;
                case 1: mask = 109; break;
                case 2: mask = 44; break;
                case 3: mask = 83; break;
                case 4: mask = 75; break;
                case 5: mask = 6; break;
                default: mask = 19; break;
            }
            chars[k] = (char) (chars[k] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    // constructors: full
    public SquareRootWorker() { super(); try {
        workerName = STRINGS[0]; workerCategory = STRINGS[3]; workerDescription = STRINGS[1];
        configured = true;
    } catch ( Exception e ) { ExceptionMonitor.add(e); }}

    // ID
    public String uniqueID() { return STRINGS[2]; }

    // params
    public void getParametersFromWidget() { try {
    } catch ( Exception e ) { ExceptionMonitor.add(e);} }
    public void handleParameterWidgetChanged(Object sender) { try {
        broadcast(this,STRINGS[6]);
    } catch ( Exception e ) { ExceptionMonitor.add(e);} }
    public void reloadEditorWidgetFromParams() { try {
    } catch ( Exception e ) { ExceptionMonitor.add(e);} }

    // editor
    public boolean hasEditorWidget() { return false; }
    public JComponent editorWidget() throws Exception { try { if ( editorLayout == null ) {
        editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
    } return editorLayout; } catch ( Exception e ) { ExceptionMonitor.add(e); throw e; }}

    // core workers
    protected void work(Ensemble ens) throws Exception {
        String tag = RmsWorker.getTag();
        try {
            // ---------------------------------------------
            // get output ready
            outputEnsemble = ens;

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

                    // work through samples
                    for ( int j = 0; j < samples.length; j++ ) {
                        // positive values
                        if ( samples[j] > 0 ) samples[j] = (float)Math.sqrt(samples[j]);

                        // negative values
                        if ( samples[j] < 0 ) samples[j] = 0 - (float)Math.sqrt(0 - samples[j]);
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
        case 0:   return STRINGS[4];
    } } catch ( Exception e ) { throw e; } return STRINGS[5]; }

    public Ensemble output(int index) throws Exception { try { switch(index) {
        case 0:   return this.outputEnsemble;
    } return null; } catch ( Exception e ) { throw e; }}

}
