/*
 * Stacks seismic traces: within each group of traces that share an integer header value, each
 * usable trace is replaced by the average of itself and up to ten neighbors on each side. work()
 * reads the window and lag settings, splits and sorts the input into groups, and for every group
 * of five or more traces runs computeWeights() and then stackTraces(). computeWeights() fills one
 * TraceState per trace position with gains and a cubic interpolator built from the gained samples.
 * stackTraces() reads those interpolators, optionally aligns each neighbor with findBestLag(), and
 * writes the averages back into the trace data. The Swing editor writes every setting into the
 * parameter tree, and the work methods read their settings back from that tree.
 */
package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.QC.NoiseLevelWorker;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Shared.ParameterEditorWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/** Stacks a sliding window of neighboring traces within each trace group. */
public class TraceStackWorker extends EnsembleWorker_Base
   implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener
{
    /** QC worker run before header weights are read. */
    NoiseLevelWorker qcWorker = new NoiseLevelWorker();

    /** Used to estimate trace noise levels. */
    protected ArrayRenormalization renormalizer = new ArrayRenormalization();

    /** State data for each trace. */
    protected ArrayList<TraceState> traceStates = new ArrayList<>();

    /** Input ensemble, stacked in place and returned as output. */
    protected Ensemble inputEnsemble = null;

    protected float[] workBuffer = null;

    /** Tabbed editor pane; null until the editor has been created. */
    protected JTabbedPane editorTabs;

    protected JTextField windowField;

    protected JTextField maxShiftField;

    protected JCheckBox lagCheck;

    /**
     * Choice of stack width; item i is shown with 1 + 2 * (i + 1) and i + 1, and writeParameters
     * stores 3 + 2 * index, so the ten items map to the odd counts 3 through 21.
     */
    protected JComboBox<String> foldCountBox;

    protected JCheckBox balanceCheck;

    protected JTextField smoothLengthField;

    protected JTextField noiseFractionField;

    protected JCheckBox weightByNoiseCheck;

    /** Sample interval for resampled traces. */
    protected float sampleStep = 4.0f;

    /** Half width of the resampling and correlation window. */
    protected float halfWindow = 200.0f;

    /** Used to find best lag prior to stacking. */
    protected float maxLag = 60.0f;

    /** True to shift traces by their best lag before stacking. */
    protected boolean alignTraces = false;

    /** Scratch data used during calls to work() */
    protected float[] scratch = new float[ 20 ];

    /**
     * Sets the base-class name, label and description from the string table; any failure is logged
     * rather than thrown, so construction always completes.
     */
    public TraceStackWorker() {
        try {
            dictionaryUsed = true;
            workerName = TraceStackWorker.decodedStrings[ 21 ]  ;
            workerLabel = TraceStackWorker.decodedStrings[ 54 ]  ;
            workerDescription = TraceStackWorker.decodedStrings[ 26 ]  ;
            editorShared = true;
        } catch ( Exception ex ) {
            ExceptionMonitor.add( ex );
        }
    }

    @Override
    public String uniqueID() {
        return TraceStackWorker.decodedStrings[ 11 ]   ;
    }

    /**
     * Any notification from a broadcaster is passed on as this worker's own broadcast, whatever
     * the listener and broadcaster arguments are.
     */
    public void handleGenericObjectListener( Object listener, Object broadcaster ) {
        try {
            broadcast( this, TraceStackWorker.decodedStrings[ 34 ]  );
        } catch ( Exception ex ) {
            ExceptionMonitor.add( ex );
        }
    }

    /** Called whenever the user edits a parameter. */
    public void handleParameterWidgetChanged( Object parameterWidget ) {
        try {
            writeParameters( true );
        } catch ( Exception ex ) {
            ExceptionMonitor.add( ex );
        }
    }

    /**
     * writeParameters reads the widgets created in editorWidget(), so it may only run once the
     * editor exists; before that the parameter tree is left as it is.
     */
    @Override
    public void getParametersFromWidget() {
        try {
            if( editorTabs == null ) return;
            writeParameters( false ); // false == Don't broadcast parameter change.
        } catch ( Exception ex ) {
            ExceptionMonitor.add( ex );
        }
    }

    /** Does this worker have an editor widget?
     @return Returns true. */
    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    /** Builds the editor widget on first call.
     @return Returns the tabbed editor pane. */
    @Override
    public JComponent editorWidget() throws Exception {
        String[] A ;
        A = TraceStackWorker.getSharedStrings();
        try {
            int nTraces;
            int i;
            // The editor is built only on the first call and then cached; later calls return the
            // same pane, and its widgets keep the values they were given when it was built.
            if( editorTabs == null ) { // Editor needs creation?
                editorTabs = new JTabbedPane();
                RefractionModel RC = RefractionModel.instance();
                RC.initialize();
                LinearLayoutWidget layout = LinearLayoutWidget.vert( 0, null );
                ParameterEditorWidget pw;

                pw = new ParameterEditorWidget( decodedStrings[ 25 ]  , 0,
                    params, this, decodedStrings[ 10 ]  , decodedStrings[ 22 ]  ,
                    decodedStrings[ 8 ]  , decodedStrings[ 38 ]  );
                layout.addComponent( pw, 0 );

                pw = new ParameterEditorWidget( decodedStrings[ 7 ]  , 0, params, this,
                    decodedStrings[ 47 ]  , decodedStrings[ 19 ]  ,
                    decodedStrings[ 8 ]  , decodedStrings[ 57 ]  );
                layout.addComponent( pw, 0 );

                JComboBox<String> C1;
                String tempString;
                LinearLayoutWidget layout1 = layout.createLinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0,
                    decodedStrings[ 28 ]  , 0 );

                // The stored trace count is turned into a combo index as nTraces / 2 - 1, the
                // inverse of 3 + 2 * index in writeParameters: 3 gives index 0 and 21 gives index
                // 9.
                nTraces = params.int_get( decodedStrings[ 31 ]  , 3 );

                C1 = foldCountBox = new JComboBox<>();

                // Ten items, i = 1..10, each formatted with the odd count 1 + 2 * i and its
                // half-width i.
                for( i = 1; i < 11; i++ ) {
                    tempString = String.format( TraceStackWorker.decodedStrings[ 33 ]  , 1 + 2 * i, i );
                    C1.addItem( tempString );
                }

                i = (nTraces / 2) - 1;

                // JComboBox throws IllegalArgumentException for an index below -1 or past the last
                // item, which happens for stored counts above 21. The exception is then logged and
                // rethrown by the catch below. A count of 2 or 3 selects item 0, and 0 or 1 gives
                // -1, which clears the selection.
                C1.setSelectedIndex( i );
                C1.addItemListener( this );
                layout1.addComponent( C1, 0 );

                layout.addStretch( 10 );
                editorTabs.addTab( TraceStackWorker.decodedStrings[ 48 ]  , layout );

                layout = LinearLayoutWidget.vert( 0, null );
                JLabel L2;
                GridLayoutWidget LW2;
                JLabel label;
                layout1 = layout.createLinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0,
                    TraceStackWorker.decodedStrings[ 52 ]  , 0 );

                // Clamped to 0.01..1.0 before display, the same range computeWeights forces on its
                // own noise fraction.
                double ff0 = params.double_get( TraceStackWorker.decodedStrings[ 58 ]  , 0.03 );
                if( ff0 < 0.01 ) ff0 = 0.01;
                if( ff0 > 1.0 ) ff0 = 1.0;

                noiseFractionField = new JTextField( Double.toString( ff0 ) );
                noiseFractionField.addActionListener( this );

                // Clamped to 5..500 samples, matching the clamp in computeWeights.
                int noiseWidth = params.int_get( TraceStackWorker.decodedStrings[ 5 ]  , 20 );
                if( noiseWidth < 5 ) noiseWidth = 5;
                if( noiseWidth > 500 ) noiseWidth = 500;

                smoothLengthField = new JTextField( Integer.toString( noiseWidth ) );
                smoothLengthField.addActionListener( this );

                balanceCheck = new JCheckBox( TraceStackWorker.decodedStrings[ 24 ]  );
                balanceCheck.addActionListener( this );
                i = params.bool_get( TraceStackWorker.decodedStrings[ 55 ]  , false ) ? 1 : 0;
                balanceCheck.setSelected( i == 1 );
                layout1.addComponent( balanceCheck, 0 );

                layout1.createGapLabel( 10 );

                JLabel L1 = new JLabel( TraceStackWorker.decodedStrings[ 56 ]  );
                layout1.addComponent( L1, 0 );
                layout1.addComponent( smoothLengthField, 0 );

                layout1.createGapLabel( 10 );
                label = new JLabel( TraceStackWorker.decodedStrings[ 9 ]  );
                layout1.addComponent( label, 0 );
                layout1.addComponent( noiseFractionField, 0 );

                layout1 = layout.createLinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0,
                    TraceStackWorker.decodedStrings[ 51 ]  , 0 );
                double val0;
                double val1;
                JLabel L02 = new JLabel( TraceStackWorker.decodedStrings[ 27 ]  );

                weightByNoiseCheck = new JCheckBox( TraceStackWorker.decodedStrings[ 46 ]  );
                weightByNoiseCheck.addActionListener( this );
                i = params.bool_get( TraceStackWorker.decodedStrings[ 15 ]  , false ) ? 1 : 0;
                weightByNoiseCheck.setSelected( i == 1 );
                layout1.addComponent( weightByNoiseCheck, 0 );

                layout.addStretch( 10 );
                editorTabs.addTab( TraceStackWorker.decodedStrings[ 55 ]  , layout );

                // Lag and window defaults here are 60 and 300; work() falls back to 50 and 300
                // when it reads its own entries.
                val0 = params.double_get( TraceStackWorker.decodedStrings[ 18 ]  , 60.0 );
                val1 = params.double_get( TraceStackWorker.decodedStrings[ 20 ]  , 300.0 );
                maxShiftField = new JTextField( Double.toString( val0 ) );
                maxShiftField.addActionListener( this );
                windowField = new JTextField( Double.toString( val1 ) );
                windowField.addActionListener( this );

                layout = LinearLayoutWidget.vert( 0, null );
                label = new JLabel( decodedStrings[ 43 ]  );
                label.setForeground( Color.red );
                label.setBorder( BorderFactory.createRaisedBevelBorder() );
                layout.addComponent( label, 0 );

                lagCheck = new JCheckBox( TraceStackWorker.decodedStrings[ 16 ]  );
                lagCheck.addActionListener( this );
                i = params.bool_get( TraceStackWorker.decodedStrings[ 39 ]  , false ) ? 1 : 0;
                lagCheck.setSelected( i == 1 );
                layout.addComponent( lagCheck, 0 );

                // Three-column grid; rows 0 and 1 pair a label with the window field and the shift
                // field.
                LW2 = layout.createGridLayoutWidget( 3, 0 );
                L2 = new JLabel( TraceStackWorker.decodedStrings[ 45 ]  );

                LW2.addSimple( 0, L02, windowField );

                LW2.addSimple( 1, L2, maxShiftField );

                layout.addStretch( 10 );
                editorTabs.addTab( TraceStackWorker.decodedStrings[ 36 ]  , layout );
                // Shrinks every font in the finished pane by two points, so the tabs must be
                // complete before this call.
                Tools_FontChanger.changeSizeOfFont( editorTabs, -2, null, true );
            } // end if( editorTabs == null)

            return editorTabs;

        } catch ( Exception ex ) {
            ExceptionMonitor.add( ex );
            throw ex;
        }
    }

    /** Writes the editor values to the parameter tree. */
    protected void writeParameters( boolean broadcastChange ) {
        try {
            // Copies each widget into the parameter tree, so all editor widgets must exist; a null
            // widget raises an exception that is only logged, which leaves the tree partly
            // updated.
            int foldIndex;

            ParameterTree C = this.params ;

            // An empty combo selection gives index -1, which stores 1 rather than an odd count of
            // at least 3.
            foldIndex = 3 + 2 * foldCountBox.getSelectedIndex();
            C.int_put( TraceStackWorker.decodedStrings[ 31 ]  , foldIndex );

            boolean temp0 = balanceCheck.isSelected() ;
            C.bool_put( TraceStackWorker.decodedStrings[ 55 ]  , temp0 );

            double passback_dbl0 = Tools_Widget.extractDouble( noiseFractionField, 0.03 , 0.01, 1 );
            C.double_put( TraceStackWorker.decodedStrings[ 58 ]  , passback_dbl0 );

            int passback_int = Tools_Widget.extractInteger( smoothLengthField, 20 , 10, 1000 );
            C.int_put( TraceStackWorker.decodedStrings[ 5 ]  , passback_int );

            temp0 = weightByNoiseCheck.isSelected();
            C.bool_put( TraceStackWorker.decodedStrings[ 15 ]  , temp0 );

            passback_dbl0 = Tools_Widget.extractDouble( windowField, 300 , 50, 500 );
            C.double_put( TraceStackWorker.decodedStrings[ 20 ]  , passback_dbl0 );

            passback_dbl0 = Tools_Widget.extractDouble( maxShiftField, 50, 20, 500 );
            C.double_put( TraceStackWorker.decodedStrings[ 18 ]  , passback_dbl0 );
            C.bool_put( TraceStackWorker.decodedStrings[ 39 ]  , lagCheck.isSelected() );

            // Broadcast only for user edits; getParametersFromWidget passes false so that pulling
            // values does not announce a change.
            if( broadcastChange ) {
                broadcast( this, TraceStackWorker.decodedStrings[ 2 ]  );
            }

        }
        catch ( Exception ex ) { // any errors are non-fatal
            ExceptionMonitor.add( ex );
        }
    }

    /** Get a column name for the output of this worker.
     @return Returns a reasonable column name for viewing the output of this worker. */
    @Override
    public String getColumnName() {
        try {
            ParameterTree C = this.params ;

            String temp1;

            // Appends the stored string, or nothing when it is absent, to a fixed prefix; an
            // exception yields an empty name.
            temp1 = C.string_get( TraceStackWorker.decodedStrings[ 53 ]  , "" );

            return( TraceStackWorker.decodedStrings[ 42 ]  + temp1 );

        }
        catch ( Exception ex ) {
            ExceptionMonitor.add( ex );
        }
        return "";
    }

    @Override
    public void itemStateChanged( ItemEvent e ) {
        // Fired for both deselect and select when the combo changes, so the parameters are written
        // twice per change.
        try {
            writeParameters( true );
        } catch ( Exception ex ) {
            ExceptionMonitor.add( ex );
        }
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        try {
            writeParameters( true );
        } catch ( Exception ex ) {
            ExceptionMonitor.add( ex );
        }
    }

    /** Search for the shift (in milliseconds) that yields the highest match. */
    protected float findBestLag( TraceState loose, TraceState tught ) {
        String[] A ;
        A = TraceStackWorker.getSharedStrings();
        try {
            float tightTime;
            float looseTime;
            float bestLag;
            float bestFit;
            float fit;

            // If either interpolator has no prepared input, no correlation is possible and zero
            // shift is returned.
            if( ! loose.interpolator.inputValid() ) {
                return 0.0f;
            }
            if( ! tught.interpolator.inputValid() ) {
                return 0.0f;
            }

            // With maxLag 50 the loop tests 101 lags, and with halfWindow 300 each lag sums 150
            // products, sampled every 4 units regardless of sampleStep.
            float lag = -maxLag;

            bestLag = 0.0f;
            // bestFit starts at zero, so only a strictly positive correlation can move bestLag; if
            // every sum is zero or negative the result is 0. A tie keeps the most negative lag
            // found first.
            bestFit = 0.0f;

            while( lag <= maxLag ) {
                fit = 0.0f;
                for( looseTime = -halfWindow; looseTime < halfWindow; looseTime += 4.0f ) {
                    tightTime = looseTime + lag;

                    float value_1 = loose.interpolator.interpolate( looseTime );
                    float value_2 = tught.interpolator.interpolate( tightTime );

                    fit += value_1 * value_2;
                }
                // Strictly greater keeps the earliest lag among equal fits.
                if( fit > bestFit ) {
                    bestFit = fit;
                    bestLag = lag;
                }
                // Lag advances by exactly 1, so a fractional maxLag leaves the last tested lag
                // below +maxLag; for example, 2.5 tests -2.5 through 1.5.
                lag += 1;
            }

            return bestLag;

        }
        catch ( Exception ex ) {
            ExceptionMonitor.add( ex );
        }
        return 0.0f;
    }

    /** Visits each trace and its state without changing them. */
    protected void prepareStates( Ensemble phi ) {
        String[] A ;
        A = TraceStackWorker.getSharedStrings();
        try {
            int i;

            // Needs traceStates to hold at least traceCount() entries; a short list throws from
            // get(), and the exception is only logged.
            i = 0;
            while( i < phi.traceCount() ) {
                EnsembleTrace gi = phi.trace( i );
                TraceState przec = traceStates.get( i );
                i = i + 1;
            }
        } catch ( Exception ex ) {
            ExceptionMonitor.add( ex );
        }
    }

    /** Prepares the state of each trace for stacking: noise level, weights,
     * gain and resampled data. Optionally runs the QC worker and weights
     * traces by a header value. */
    protected void computeWeights( Ensemble phi ) {
        String[] A ;
        A = TraceStackWorker.getSharedStrings();
        try {
            ParameterTree C = this.params ;

            // When this flag is set, the QC worker runs over the whole group first, and the header
            // entry it is looked up by is read as each trace's weight.
            boolean temp0 = C.bool_get( TraceStackWorker.decodedStrings[ 4 ]  , false );
            // Placeholder index, read only inside the same flag's branch after it has been
            // replaced by the dictionary lookup.
            int fieldIndex = -9999;

            if( temp0 ) {
                qcWorker.performWork( phi );
                fieldIndex = phi.dictionary().getEntryIndex( TraceStackWorker.decodedStrings[ 1 ]  , TraceStackWorker.decodedStrings[ 0 ]  );
            }

            boolean weightByNoise = C.bool_get( TraceStackWorker.decodedStrings[ 6 ]  , false );
            double noiseFraction = C.double_get( TraceStackWorker.decodedStrings[ 32 ]  , 0.03 );
            // Same clamps as the editor: fraction 0.01..1.0 and smoothing width 5..500.
            if( noiseFraction < 0.01 ) noiseFraction = 0.01;
            if( noiseFraction > 1.0 ) noiseFraction = 1.0;
            int noiseWidth = C.int_get( TraceStackWorker.decodedStrings[ 40 ]  , 20 );
            if( noiseWidth < 5 ) noiseWidth = 5;
            if( noiseWidth > 500 ) noiseWidth = 500;
            int n;
            int g;
            float t;
            EnsembleTrace gi;
            TraceState przecw;
            FloatArrayWrapper temp1;
            float temp_noiseLevel;
            int step;
            int j0;
            float u;

            // Resampled length covers [-halfWindow, +halfWindow] inclusive: halfWindow 300 and
            // sampleStep 4 give 1 + 2 * 75 = 151 samples. work() must set halfWindow before this
            // call.
            n = 1 + 2 * (int) (this.halfWindow / this.sampleStep);
            // Add state structure.
            while( this.traceStates.size() < phi.traceCount() ) {
                this.traceStates.add( new TraceState() );
            }

            // Prepare interpolated traces.
            g = 0;
            while( g < phi.traceCount() ) {
                gi = phi.trace( g );
                przecw = this.traceStates.get( g );
                // Every trace starts unusable with unit weights; traces that fail the test below
                // keep these values.
                przecw.ready = false;
                temp1 = gi.data();
                przecw.sampleInterval = temp1.getSampleInterval();
                przecw.firstCoord = temp1.getFirstSampleCoord_WithShifts();

                przecw.noiseLevel = 1.0f;
                przecw.scaleFactor = 1.0f;
                przecw.headerWeight = 1.0f;
                przecw.gain = 1.0f;

                // Reallocated only when missing or of a different length, so repeated calls with
                // the same window reuse the buffer.
                if( przecw.resampled == null ) {
                    przecw.resampled = new float[ n ];
                }

                if( przecw.resampled.length != n ) {
                    przecw.resampled = new float[ n ];
                }

                // Only traces with more than 10 samples that report themselves okay are gained,
                // interpolated and marked ready.
                if( temp1.length() > 10 && gi.traceOkay() ) {
                    przecw.ready = true;

                    // Grown to 100 more than the trace length whenever it is not strictly longer,
                    // so it always has room for the full trace; slots past the trace keep whatever
                    // an earlier, longer trace left.
                    if( this.scratch.length <= temp1.length() ) {
                        this.scratch = new float[ 100 + temp1.length() ];
                    }

                    temp1.copyToArray( this.scratch );
                    // Estimate the noise level of this trace.
                    temp_noiseLevel = this.renormalizer.computeNoiseLevel( this.scratch , noiseWidth );

                    // The measured noise level is scaled by 100; for example, a level of 0.02
                    // becomes 2.
                    przecw.noiseLevel = 100.0f * temp_noiseLevel;

                    // Inverse-noise scale with the fraction as a floor: noise 2 and fraction 0.03
                    // give 100 / 2.03 ≈ 49.3, and a silent trace gives 100 / 0.03 ≈ 3333.
                    przecw.scaleFactor = 100.0f / ((float) noiseFraction + przecw.noiseLevel);
                    // Get this trace's header weight, if requested.
                    if( temp0 ) {
                        u = gi.header().getFloat( fieldIndex );
                        // Inverse-square weight with a small offset so zero cannot divide: a
                        // header value of 2 gives about 0.25, and 0 gives 10000.
                        przecw.headerWeight = 1.0f / (0.0001f + u * u);
                        przecw.gain = przecw.gain * przecw.headerWeight;
                    }

                    // The gain is the product of whichever weights are enabled; with both off it
                    // stays 1 and the samples are unchanged.
                    if( weightByNoise ) {
                        przecw.gain = przecw.gain * przecw.scaleFactor;
                    }

                    // The whole scratch buffer is scaled, not just the trace's own samples, so the
                    // interpolator input and everything stacked later carry the gain.
                    j0 = 0;
                    while( j0 < this.scratch.length ) {
                        this.scratch[ j0 ] = this.scratch[ j0 ] * przecw.gain;
                        j0 = j0 + 1;
                    }

                    // The interpolator is prepared from the gained samples with this trace's own
                    // start time and interval; stackTraces and findBestLag read only this
                    // interpolator, not the trace data.
                    przecw.interpolator.prepareInput( this.scratch, przecw.firstCoord , przecw.sampleInterval );
                    // Resample at desired sampling interval.
                    step = 0;
                    // Samples the window at -halfWindow + step * sampleStep; with the defaults
                    // these are the 151 times -300, -296, ..., 300.
                    while( step < n ) {
                        t = -this.halfWindow + step * this.sampleStep;
                        przecw.resampled[ step ] = przecw.interpolator.interpolate( t );
                        step++;
                    }
                }
                g = g + 1;
            }

        }
        catch ( Exception ex ) {
            ExceptionMonitor.add( ex );
        }
    }

    /** Replaces each usable trace by the average of its usable neighbors,
     * optionally shifted by their best lag. At least two traces are needed. */
    protected void stackTraces( Ensemble phi ) {
        String[] A ;
        A = TraceStackWorker.getSharedStrings();
        try {
            float alpha;
            int workCount;
            ParameterTree C = this.params ;
            int traceCount =  C.int_get( decodedStrings[ 44 ]  , 3 );
            // Half-width of the stack window, clamped to 1..10: a stored count of 3 stacks traces
            // i-1..i+1, and 21 stacks i-10..i+10.
            int neighborDelta = traceCount / 2;
            if( neighborDelta < 1 ) neighborDelta = 1;
            if( neighborDelta > 10 ) neighborDelta = 10;

            int half = neighborDelta;
            float[] stackTrace = new float[ 10 ]; // Resized to the trace length when needed.
            int q;
            int j;
            TraceState przecw;
            int k;

            int i = 0;

            while( i < phi.traceCount() ) {
                przecw = this.traceStates.get( i );
                EnsembleTrace gi = phi.trace( i );
                FloatArrayWrapper temp1 = gi.data();
                // The centre trace must have prepared interpolator input and more than 10 samples;
                // only then is its data rewritten.
                if( przecw.interpolator.inputValid() && temp1.length() > 10 ) {
                    // The accumulator is resized to each centre trace's own length, so the output
                    // written back always matches that trace.
                    if( stackTrace.length != temp1.length() ) {
                        stackTrace = new float[ temp1.length() ];
                    }

                    for( q = 0; q < stackTrace.length; q++ ) {
                        stackTrace[ q ] = 0.0f;
                    }

                    float sampleTime;
                    // Neighbors are sampled on the centre trace's own time grid, firstTime + j *
                    // dt, whatever their own sampling.
                    float firstTime = temp1.getFirstSampleCoord_WithShifts();
                    float dt = temp1.getSampleInterval();
                    workCount = 0;
                    // The window includes the centre trace itself, so a trace with one usable
                    // neighbor still reaches the two traces needed to be stacked.
                    k = i - half;
                    while( k <= i + half ) {
                        // Positions past either end of the group are skipped, so edge traces
                        // average over fewer traces than the full window.
                        if( k >= 0 && k < phi.traceCount() ) {
                            TraceState loose = this.traceStates.get( k );
                            // Only neighbors marked ready in computeWeights are counted and added
                            // to the stack.
                            if( loose.ready && loose.interpolator.inputValid() ) {
                                workCount++;
                                // Determine shift (optional).
                                float shift = 0.0f;
                                // findBestLag gets the centre first, so a positive shift means the
                                // neighbor at t + shift best matches the centre at t; reading the
                                // neighbor at sampleTime + shift lines it up with the centre.
                                if( this.alignTraces ) {
                                    shift = findBestLag( przecw, loose );
                                }

                                sampleTime = firstTime;
                                for( j = 0; j < stackTrace.length; j++ ) {
                                    float t1 = loose.interpolator.interpolate( sampleTime + shift );
                                    stackTrace[ j ] += t1;
                                    sampleTime += dt;
                                }
                            }
                        }
                        k += 1;
                    }
                    // With fewer than two contributing traces the centre trace is left untouched
                    // rather than replaced by a copy of one trace.
                    if( workCount >= 2 ) {
                        // Plain mean: three contributing traces give alpha = 1/3. All gains have
                        // already been applied in the interpolated data, so this is a weighted
                        // stack only through those gains.
                        alpha = 1 / (1f * workCount);
                        for( j = 0; j < stackTrace.length; j++ ) {
                            stackTrace[ j ] = stackTrace[ j ] * alpha;
                        }

                        // The average is written back into the trace data; later centres read
                        // neighbors through their interpolators, which were prepared in
                        // computeWeights before any trace was rewritten.
                        temp1.insertArray( stackTrace, stackTrace.length );
                    }
                }
                i++;
            }

        }
        catch ( Exception ex ) {
            ExceptionMonitor.add( ex );
        }
    }

    /** Reads parameters, groups and sorts the input traces, then stacks each
     group that has at least five traces. */
    protected void work( Ensemble phi ) throws Exception {
        String[] A ;
        A = TraceStackWorker.getSharedStrings();
        try {
            // Kept for output(), which hands back this same ensemble.
            this.inputEnsemble = phi;
            ParameterTree C = this.params ;

            int nTraces = C.int_get( TraceStackWorker.decodedStrings[ 31 ]  , 3 );
            int g;

            // The alignment flag, window and lag are copied into fields because findBestLag and
            // computeWeights read them from there; they must be set before any group is processed.
            this.alignTraces = C.bool_get( TraceStackWorker.decodedStrings[ 41 ]  , false );

            this.halfWindow = (float) C.double_get( TraceStackWorker.decodedStrings[ 30 ]  , 300.0 );
            this.maxLag = (float) C.double_get( TraceStackWorker.decodedStrings[ 50 ]  , 50.0 );

            String parameter1 = C.string_get( TraceStackWorker.decodedStrings[ 49 ]  , TraceStackWorker.decodedStrings[ 35 ]  );
            String parameter2 = C.string_get( TraceStackWorker.decodedStrings[ 37 ]  , TraceStackWorker.decodedStrings[ 14 ]  );

            String temp0 = C.string_get( TraceStackWorker.decodedStrings[ 23 ]  , TraceStackWorker.decodedStrings[ 8 ]  );
            String temp1 = C.string_get( TraceStackWorker.decodedStrings[ 12 ]  , TraceStackWorker.decodedStrings[ 29 ]  );

            // Loop over trace groups.
            EnsembleGroupManager groupGrinder = new EnsembleGroupManager();
            g = 0;
            // Splits the input into groups by an integer header named by the two stored strings;
            // each group is an ensemble of its own.
            groupGrinder.setParentEnsemble( this.inputEnsemble );
            groupGrinder.prepareGroupsBasedOnInteger( temp0, temp1 );
            while( g < groupGrinder.groups.size() ) {
                Ensemble phi2 = ((EnsembleGroupManager.GroupInfo) groupGrinder.groups.get( g )).ensemble;
                // Sorting by the two stored keys sets the neighbor order that stackTraces walks,
                // so it must happen before computeWeights and stackTraces.
                phi2.sortInt( 0, parameter1, parameter2, TraceStackWorker.decodedStrings[ 8 ]  , TraceStackWorker.decodedStrings[ 3 ]  );
                // Groups of fewer than five traces are skipped and left unstacked.
                if( phi2.traceCount() >= 5 ) {
                  computeWeights( phi2 );
                  stackTraces( phi2 );
                }
                g = g + 1;
            }

        }
        catch ( Exception ex ) {
            // Errors stop the remaining groups; the failure is recorded for the caller through
            // workSucceeded and errorMessage.
            ExceptionMonitor.add( ex );
            this.workSucceeded = false;
            this.errorMessage = ex.getMessage();
        }
    }

    /** Number of outputs. Each output must be an ensemble.
     @return Returns total outputs. */
    public int outputCount() {
        return 1;
    }

    /** Returns true if output idx is valid.
     @param idx 0-based index.
     @return Returns true for index 0 once an input ensemble has been received. */
    public boolean outputValid( int idx ) throws Exception {
        try {
            // Only index 0 exists, and it becomes valid once work() has stored an input ensemble.
            if( idx != 0 ) return false;
            return inputEnsemble != null;
        } catch ( Exception ex ) {
            throw ex;
        }
    }

    /** Returns friendly name for output.
     @param idx 0-based index.
     @return Returns the name of the output. */
    public String outputName( int idx ) throws Exception {
        try {
            if( idx == 0 ) return TraceStackWorker.decodedStrings[ 17 ]  ;
        } catch ( Exception ex ) {
            throw ex;
        }
        return TraceStackWorker.decodedStrings[ 13 ]  ;
    }

    /** Returns the output ensemble.
     @param idx 0-based index.
     @return Returns output stacked traces. */
    @Override
    public Ensemble output( int idx ) throws Exception {
        try {
            // Returns the ensemble passed to the last work() call, or null before any call and for
            // any other index.
            if( idx == 0 ) return this.inputEnsemble; // else null
        } catch ( Exception ex ) {
            throw ex;
        }
        return null;
    }

    public void reloadEditorWidgetFromParams() {}

    /**
     * Per-position working data shared by computeWeights, findBestLag and stackTraces. Noise level
     * and scale factor are zero until computeWeights sets them, and ready stays false for traces
     * that were not prepared.
     */
    protected class TraceState {
        /** True when the trace is usable for stacking. */
        public boolean ready = false;
        /** Prepared sample interval. */
        public float sampleInterval;
        /** Prepared first sample time */
        public float firstCoord;
        /** Prepared noise level */
        public float noiseLevel;
        /** Scale factor derived from the noise level. */
        public float scaleFactor;
        /** Weight derived from the trace header value. */
        public float headerWeight;
        /** Combined gain applied to the trace samples. */
        public float gain;
        /** Interpolation kernel for this trace. */
        public CubicTraceInterpolator interpolator;
        /** Per-trace resampled data. */
        public float[] resampled;
        /** Constructor for this trace state. */
        protected TraceState() {
            String[] A ;
            A = TraceStackWorker.getSharedStrings();
            // Weights start at 1 so that a state with no weighting applied leaves samples
            // unchanged; the interpolator is created once and re-prepared for each new input.
            this.headerWeight = 1.0f;
            this.gain = 1.0f;
            interpolator = new CubicTraceInterpolator();
        }
    }

    /**
     * @param sharedStrings the sharedStrings to set
     */
    public static void setSharedStrings(String[] sharedStrings) {
        TraceStackWorker.sharedStrings = sharedStrings;
    }

    /**
     * @return the sharedStrings
     */
    public static String[] getSharedStrings() {
        return sharedStrings;
    }
    private static String[] sharedStrings;
    private static final String[] decodedStrings;

    static {
        // The 59-entry table that every decodedStrings lookup in this class indexes starts with
        // every entry empty; each exit path of the loop below assigns decodedStrings.
        String[] shared = new String[59];
        java.util.Arrays.fill(shared, "");
        int sharedIndex = 0;
        // A three-entry array is installed as the shared strings before decoding starts; the
        // methods above fetch it through getSharedStrings().
        setSharedStrings(new String[3]);
        String encryptedValue = "";
        int L1 = "".length();
        char insertionChar = 14;
        int codeXORposition = -1;
        outerloop:
        while (true) {
            int key = 106;
            codeXORposition++;
            if (codeXORposition + insertionChar > encryptedValue.length()) { decodedStrings = shared; break; }
            String piece = encryptedValue.substring(codeXORposition, codeXORposition + insertionChar);
            int cs = -1;
            while (true) {
                char[] mask = piece.toCharArray();
                for (int pos = 0; pos < mask.length; pos++) {
                    int keyloc;
                    switch (pos % 7) {
                        case 0:
                            keyloc = 93;
                            break;
                        case 1:
                            keyloc = 124;
                            break;
                        case 2:
                            keyloc = 5;
                            break;
                        case 3:
                            keyloc = 104;
                            break;
                        case 4:
                            keyloc = 18;
                            break;
                        case 5:
                            keyloc = 113;
                            break;
                        default:
                            keyloc = 41;
                            break;
                    }
                    // Each character is XORed with the current key combined with a value that
                    // repeats every seven positions.
                    mask[pos] ^= (char) (key ^ keyloc);
                }
                String decoded = new String(mask).intern();
                switch (cs) {
                    case 0:
                        shared[sharedIndex++] = decoded;
                        if ((codeXORposition += insertionChar) < L1) {
                            insertionChar = encryptedValue.charAt(codeXORposition);
                            break;
                        }
                        decodedStrings = shared;
                        break outerloop;
                    default:
                        shared[sharedIndex++] = decoded;
                        if ((codeXORposition += insertionChar) < L1) {
                            insertionChar = encryptedValue.charAt(codeXORposition);
                            continue outerloop;
                        }
                        encryptedValue = "";
                        L1 = "".length();
                        insertionChar = 11;
                        codeXORposition = -1;
                        break;
                }
                key = 91;
                codeXORposition++;
                piece = encryptedValue.substring(codeXORposition, codeXORposition + insertionChar);
                cs = 0;
            }
        }
    }
}
