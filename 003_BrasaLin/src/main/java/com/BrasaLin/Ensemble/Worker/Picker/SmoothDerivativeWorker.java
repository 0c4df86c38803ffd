/*
 * Computes, for every trace of an ensemble, the squared sample values and a smoothed slope of
 * those squares, and can write either result back into the trace. The Swing editor (a four-way
 * selector and a half-width spinner) feeds the parameters store through pushWidgetValues, which
 * every widget callback calls. work reads the mode and half-width from parameters, fills the
 * shared scratch buffers for each trace, and keeps the ensemble it was given, which output channel
 * 0 then returns. The scratch arrays are fields, so they are reused across traces and across calls
 * to work.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.RadioButtonPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SmoothDerivativeWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, ChangeListener, GenericObjectListener.Listener {

    protected Ensemble ensemble = null;
    /**
     * Scratch buffers shared by all traces; they start small and are only ever replaced by larger
     * ones in work, so they may be longer than the current trace.
     */
    protected float [] samples = new float[10];
    protected float [] cumulativeEnergy = new float[10];
    protected float [] squares = new float[10];
    protected float [] smoothed = new float[10];

    protected LinearLayoutWidget layout;
    protected RadioButtonPanel selectorWidget;
    protected SpinnerNumberModel spinnerModel;
    protected JSpinner spinner;

    /**
     * Text table looked up by index everywhere in the class (names, labels, parameter keys),
     * filled once by the static block below.
     */
    private static final String[] STRINGS;

    // Decodes the encoded string table: each segment holds length-prefixed chunks XOR-ed with a segment key and a 7-entry mask.
    static {
        String[] decoded = new String[17];
        // Pre-filling means any slot the loop never reaches holds a non-null String.
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String[] sources = { "", "" };
        int[] firstLengths = { 8, 6 };
        int[] keys = { 116, 16 };
        int[] masks = { 12, 34, 78, 14, 4, 24, 17 };
        for( int segment=0; segment<sources.length; segment++ ){
            String source = sources[segment];
            int chunkLength = firstLengths[segment];
            // Starting at -1 lets the loop's increment land on 0 for the first chunk; for later
            // chunks the same increment skips the length character just read.
            int position = -1;
            while( true ){
                position++;
                if (position+chunkLength > source.length()) break;
                char[] chars = source.substring(position, position+chunkLength).toCharArray();
                for( int j=0; j<chars.length; j++ ){
                    chars[j] = (char)(chars[j] ^ (keys[segment] ^ masks[j % 7]));
                }
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if( position >= source.length() )
                    break;
                // The character right after a chunk is taken as a number: the length of the next
                // chunk.
                chunkLength = source.charAt(position);
            }
        }
        STRINGS = decoded;
    }

    public SmoothDerivativeWorker(){
        super();
        // Errors while setting the descriptive fields are recorded in ExceptionMonitor, not
        // thrown, so construction always completes.
        try{
            enabled = true;
            displayName = STRINGS[2];
            category = STRINGS[14];
            description = STRINGS[4];
            available = true;
        }catch( Exception e ){
            ExceptionMonitor.add(e);
        }
    }

    public void handleGenericObjectListener(Object sender, Object data) {
        try {
            // Selector callback path: like the other widget listeners, it stores the values and
            // broadcasts.
            pushWidgetValues(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return STRINGS[1];
    }

    public void handleParameterWidgetChanged(Object data) {
        try {
            pushWidgetValues(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try{
            // Before editorWidget has run, there are no widgets to read, so the stored parameters
            // stay as they are.
            if( layout==null )
                return;
            pushWidgetValues(false);
        }catch( Exception e ){
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try{
            // The editor is built once and cached in layout; later calls return the same
            // component.
            if( layout==null ) {
                com.BrasaLin.Refraction.RefractionModel context = com.BrasaLin.Refraction.RefractionModel.getInstance();
                context.initialize();

                // Layout
                layout = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0, null );

                // Mode selector
                selectorWidget = new RadioButtonPanel(LinearLayoutWidget.Direction.Horizontal,STRINGS[15],STRINGS[6],STRINGS[13],STRINGS[9]);
                layout.addComponent(selectorWidget,0);
                // The panel notifies this worker through its GenericObjectListener list, not
                // through ItemListener or ActionListener.
                selectorWidget.getListeners().addListener(this);

                // Half-width spinner
                spinnerModel = new SpinnerNumberModel(1,1,20,1);
                spinner = new JSpinner(spinnerModel);
                layout.addHorzPair(new JLabel(STRINGS[8]),2,spinner,2);
                spinner.addChangeListener(this);


                // Stretch
                layout.addStretch(10);

                Tools_FontChanger.changeSizeOfFont(layout,-2,null,true);
            }
            return layout;
        }catch( Exception e ){
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void saveEnabledState() {
        try{
            // Always stores true, whatever the current enabled flag is.
            parameters.bool_put(STRINGS[12],true);
        }catch( Exception e ){
            ExceptionMonitor.add(e);
        }
    }

    protected void pushWidgetValues(boolean sendEvent){
        try {
            if( layout==null )
                return;
            // The selector's position is saved as a zero-based index.
            parameters.int_put(STRINGS[7],selectorWidget.getSelectedIndex());
            parameters.int_put(STRINGS[16],spinnerModel.getNumber().intValue());

            // Only user edits broadcast; getParametersFromWidget passes false, so pulling values
            // into parameters fires no event.
            if( sendEvent )
                broadcast(this,STRINGS[0]);
        }catch( Exception e ){
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        try {
            pushWidgetValues(true);
        } catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    @Override
    public String getColumnName() {
        try{
            return STRINGS[5];
        }catch( Exception e ){
            ExceptionMonitor.add(e);
        }
        return "";
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            pushWidgetValues(true);
        } catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            pushWidgetValues(true);
        } catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    protected void work(Ensemble ensemble) throws Exception {
        try{
            com.BrasaLin.Refraction.RefractionModel context = com.BrasaLin.Refraction.RefractionModel.getInstance();
            context.initialize();

            this.ensemble = ensemble;
            int whichToPick = parameters.int_get(STRINGS[15],0); // 1 = squared samples, 2 = average slope
            // The default of 0, used when nothing is stored, means the slope loop below never
            // enters its inner sum.
            int halfWidth = parameters.int_get(STRINGS[3],0);

            for( int traceIndex=0; traceIndex<ensemble.traceCount(); ++traceIndex ) {
                EnsembleTrace trace = ensemble.trace(traceIndex);
                int n = trace.data().length();

                // All four buffers grow together to n+100, so they always share a length; the
                // spare 100 spares reallocation when later traces are slightly longer.
                if (n > samples.length ){
                    samples = new float [n+100];
                    cumulativeEnergy = new float [n+100];
                    squares = new float [n+100];
                    smoothed = new float [n+100];
                }
                trace.data().copyToArray( samples );

                // Cumulative sum of squares
                cumulativeEnergy[0] = samples[0]*samples[0];
                for( int i=1; i<n; i++ ){
                    cumulativeEnergy[i] = cumulativeEnergy[i-1] + (samples[i]*samples[i]);
                }
                for( int i=0; i<n; i++ ){
                    squares[i] = samples[i]*samples[i];
                }
                // The first and last halfWidth+1 positions cannot hold a full window on both
                // sides, so they are set to 0; position n-1-halfWidth is zeroed here because the
                // loop below stops just before it.
                for( int i=0; i<=halfWidth; i++ ){
                    smoothed[i] = 0.f;
                    smoothed[n-1-i] = 0.f;
                }

                // Compute each value in the smoothed vector as the average slope on either side of the current value
                for( int i=halfWidth+1; i<(n-1-halfWidth); i++ ){
                    float temp = 0.f;
                    for( int k=1; k<=halfWidth; k++ ){
                        // Each term is a central difference over distance k, divided by the 2k
                        // samples it spans.
                        temp += (squares[i+k]-squares[i-k])/(2*k);
                    }
                    // Dividing by halfWidth averages the halfWidth slope estimates.
                    smoothed[i] = temp/halfWidth;
                }

                // Mode values other than 1 and 2 leave the trace data as it was read.
                if( whichToPick==1 ) {
                    trace.data().insertArray(squares, n);
                }
                if( whichToPick==2 ) {
                    trace.data().insertArray(smoothed, n);
                }
            }
        }catch( Exception e ){
            // A failure stops processing of the remaining traces and is reported through succeeded
            // and errorMessage, not thrown.
            ExceptionMonitor.add(e);
            succeeded = false;
            errorMessage = e.getMessage();
        }
    }

    public void reloadEditorWidgetFromParams(){}

    public int outputCount() {
        // A single output channel, numbered 0.
        return 1;
    }

    public boolean outputValid(int channel) throws Exception {
        try{
            if( channel!=0 )
                return false;
            // Channel 0 becomes valid only once work has stored an ensemble.
            return ensemble!=null;
        }catch( Exception e ){
            throw e;
        }
    }

    public String outputName(int channel) throws Exception {
        try{
            if( channel==0 )
                return STRINGS[10];
        }catch( Exception e ){
            throw e;
        }
        // Any channel other than 0 gets this second name.
        return STRINGS[11];
    }

    @Override
    public Ensemble output(int channel) throws Exception {
        try{
            if( channel==0 )
                return ensemble;
            return null;
        }catch( Exception e ){
            throw e;
        }
    }
}
