/*
 * Builds a worker that transforms each trace of an ensemble in place, either into its squared
 * samples or into a windowed central-difference estimate of how those squares change. The order
 * and window width come from the parameter tree. The Swing editor stores its radio selection and
 * spinner value back into that tree and broadcasts a change. The worker then exposes the processed
 * ensemble as its single output. The text it shows comes from a static string table filled in once
 * when the class loads.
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
import com.BrasaLin.Refraction.RefractionModel;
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

public class DerivativePicker extends EnsembleWorker_Base
        implements IParameterWidgetListener, ActionListener, ItemListener, ChangeListener, GenericObjectListener.Listener
{
    /**
     * Holds the ensemble from the most recent work call; it stays null until work has run, which
     * is what outputValid checks.
     */
    protected Ensemble ensemble = null;
    /**
     * Scratch buffers are shared across traces and calls, so they only ever grow; contents past
     * the current trace's sample count are leftovers and are never read for that trace.
     */
    protected float[] samples = new float[10];
    protected float[] cumulativeEnergy = new float[10];
    protected float[] squares = new float[10];
    protected float[] smoothedOutput = new float[10];

    protected LinearLayoutWidget widgetPanel;
    protected RadioButtonPanel windowWidget;
    protected SpinnerNumberModel spinnerModel;
    protected JSpinner windowSpinner;

    private static final String[] strings;

    // Decodes the packed string table
    static
    {
        String[] decoded = new String[17];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        count = decodeChunks("", 16, 83, decoded, count);
        decodeChunks("", 5, 84, decoded, count);
        strings = decoded;
    }

    /**
     * Walks the packed text as a sequence of chunks: the first is firstLength chars long, and each
     * later chunk's length is the char value that follows the previous chunk. Each chunk is
     * decoded and appended at target[count], and the next free index is returned so a second call
     * can continue filling the same array.
     */
    private static int decodeChunks(String packed, int firstLength, int seed, String[] target, int count)
    {
        int chunkLength = firstLength;
        int pos = -1;
        while (true)
        {
            pos++;
            char[] chars = packed.substring(Math.min(pos, packed.length()), Math.min(pos + chunkLength, packed.length())).toCharArray();
            for ( int i = 0; i < chars.length; ++i )
                chars[i] = decodeChar(chars[i], seed, i);

            target[count++] = new String(chars).intern();

            pos += chunkLength;
            if (pos >= packed.length())
                return count;

            chunkLength = packed.charAt(pos);
        }
    }

    /**
     * Masks each char by XOR with seed and one of seven constants picked by its position within
     * the chunk modulo 7. XOR is its own inverse, so the same routine both packs and unpacks.
     */
    private static char decodeChar(char value, int seed, int position)
    {
        int mask;
        switch (position % 7)
        {
            case 0:
                mask = 118;
                break;
            case 1:
                mask = 60;
                break;
            case 2:
                mask = 27;
                break;
            case 3:
                mask = 47;
                break;
            case 4:
                mask = 96;
                break;
            case 5:
                mask = 70;
                break;
            default:
                mask = 19;
                break;
        }
        return (char) (value ^ (seed ^ mask));
    }

    /**
     * Failures while setting the descriptive fields are recorded rather than thrown, so
     * construction always completes.
     */
    public DerivativePicker()
    {
        super();

        try
        {
            listenToWorkerSelected = true;

            typeShortName = strings[9];
            category = strings[14];
            description = strings[12];

            visibleToUser = true;
        }
        catch ( Exception e )
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Every listener callback in this class routes to storeParameters(true), so any widget change
     * is written to the tree and broadcast.
     */
    public void handleGenericObjectListener(Object sender, Object userData)
    {
        try
        {
            storeParameters(true);
        }
        catch ( Exception e )
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID()
    {
        return strings[2];
    }

    public void handleParameterWidgetChanged(Object sender)
    {
        try
        {
            storeParameters(true);
        }
        catch ( Exception e )
        {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Uses false so the current widget values reach the tree without a change broadcast; this does
     * nothing before the editor has been built.
     */
    @Override
    public void getParametersFromWidget()
    {
        try
        {
            if (widgetPanel == null)
                return;

            storeParameters(false);
        }
        catch ( Exception e )
        {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    /**
     * The panel is built lazily on the first call and reused afterwards. Storing parameters
     * depends on widgetPanel being non-null, so nothing is saved until this has run.
     */
    @Override
    public JComponent editorWidget() throws Exception
    {
        try
        {
            if (widgetPanel == null)
            {
                RefractionModel.getInstance().initialize();

                widgetPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                windowWidget = new RadioButtonPanel(LinearLayoutWidget.Direction.Horizontal, strings[6], strings[15], strings[0], strings[13]);
                widgetPanel.addComponent(windowWidget, 0);
                windowWidget.getListeners().addListener(this);

                // The window width is limited to 1..20, stepping by 1 and starting at 1.
                spinnerModel = new SpinnerNumberModel(1, 1, 20, 1);
                windowSpinner = new JSpinner(spinnerModel);
                widgetPanel.addHorzPair(new JLabel(strings[1]), 2, windowSpinner, 2);
                windowSpinner.addChangeListener(this);

                widgetPanel.addStretch(10);

                Tools_FontChanger.changeSizeOfFont(widgetPanel, -2, null, true);
            }

            return widgetPanel;
        }
        catch ( Exception e )
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void markUpdated()
    {
        try
        {
            parameterTree.bool_put(strings[10], true);
        }
        catch ( Exception e )
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Writes the radio index and spinner value under two keys, optionally broadcasting afterwards.
     * It returns silently when the editor has not been created.
     */
    protected void storeParameters(boolean broadcastChange)
    {
        try
        {
            if (widgetPanel == null)
                return;

            parameterTree.int_put(strings[6], windowWidget.getSelectedIndex());
            parameterTree.int_put(strings[3], spinnerModel.getNumber().intValue());

            if (broadcastChange)
                broadcast(this, strings[7]);
        }
        catch ( Exception e )
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void stateChanged(ChangeEvent changeEvent)
    {
        try
        {
            storeParameters(true);
        }
        catch ( Exception e )
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String getColumnName()
    {
        try
        {
            return strings[16];
        }
        catch ( Exception e )
        {
            ExceptionMonitor.add(e);
            return "";
        }
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent)
    {
        try
        {
            storeParameters(true);
        }
        catch ( Exception e )
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        try
        {
            storeParameters(true);
        }
        catch ( Exception e )
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Each trace is handled independently: its samples are copied into the scratch buffers,
     * squared, and optionally differenced. Then either the squares (order 1) or the difference
     * output (order 2) replace the trace data. Any other order leaves the data unchanged.
     */
    protected void work(Ensemble ensemble) throws Exception
    {
        try
        {
            RefractionModel.getInstance().initialize();

            this.ensemble = ensemble;
            // A missing key yields 0 for both values.
            int order = parameterTree.int_get(strings[5], 0);
            int windowSize = parameterTree.int_get(strings[8], 0);

            float energy;

            for ( int ensNdx = 0; ensNdx < this.ensemble.traceCount(); ++ensNdx )
            {
                EnsembleTrace trace = this.ensemble.trace(ensNdx);
                int sampleCount = trace.data().length();

                // Read the samples into a local buffer
                if (sampleCount > samples.length)
                {
                    // Buffers are reallocated with 100 samples of headroom, so slightly longer
                    // later traces reuse them without another allocation.
                    samples = new float[sampleCount + 100];
                    cumulativeEnergy = new float[sampleCount + 100];
                    squares = new float[sampleCount + 100];
                    smoothedOutput = new float[sampleCount + 100];
                }
                trace.data().copyToArray(samples);

                // Calculate cumulative energy (sum of square of samples)
                cumulativeEnergy[0] = (samples[0] * samples[0]);
                // Running sum of squares, e.g. samples 1, 2, 3 give 1, 5, 14.
                for ( int i = 1; i < sampleCount; ++i )
                {
                    cumulativeEnergy[i] = cumulativeEnergy[i - 1] + (samples[i] * samples[i]);
                }

                // Calculate the square of each input sample
                for ( int samplePos = 0; samplePos < sampleCount; ++samplePos )
                {
                    squares[samplePos] = samples[samplePos] * samples[samplePos];
                }

                // Blank out the beginning and ending samples
                for ( int samplePos = 0; samplePos <= windowSize; ++samplePos )
                {
                    // The first and last windowSize+1 outputs have no full window on both sides,
                    // so they are set to zero.
                    smoothedOutput[samplePos] = 0.0f;
                    smoothedOutput[sampleCount - 1 - samplePos] = 0f;
                }

                // Calculate the output values
                for ( int samplePos = windowSize + 1; samplePos < sampleCount - 1 - windowSize; ++samplePos )
                {
                    // For each k the difference of squares k steps ahead and behind is divided by
                    // the 2k span, and the result is averaged over the window. Example with
                    // windowSize 2 and squares equal to their index: (2/2 + 4/4) / 2 = 1, the
                    // slope. The loop bounds keep samplePos±k inside 1..sampleCount-2.
                    energy = 0;
                    for ( int k = 1; k <= windowSize; ++k )
                    {
                        float diff = squares[samplePos + k] - squares[samplePos - k];
                        energy += diff / (k * 2);
                    }
                    smoothedOutput[samplePos] = energy / windowSize;
                }

                // Only sampleCount values are inserted, so buffer padding never reaches the trace.
                if (order == 1)
                    trace.data().insertArray(squares, sampleCount);

                if (order == 2)
                    trace.data().insertArray(smoothedOutput, sampleCount);
            }
        }
        catch ( Exception e )
        {
            // Errors end processing for the remaining traces and are reported through delivered
            // and message instead of being thrown.
            ExceptionMonitor.add(e);
            delivered = false;
            message = e.getMessage();
        }
    }

    public int outputCount()
    {
        return 1;
    }

    /**
     * Only index 0 exists, and it is valid once work has stored an ensemble.
     */
    public boolean outputValid(int outputIndex) throws Exception
    {
        try
        {
            if (outputIndex != 0)
                return false;

            return ensemble != null;
        }
        catch ( Exception e )
        {
            throw e;
        }

    }

    /**
     * Index 0 has its own name; any other index gets one shared fallback name.
     */
    public String outputName(int outputIndex) throws Exception
    {
        try
        {
            if (outputIndex == 0)
                return strings[4];

            return strings[11];
        }
        catch ( Exception e )
        {
            throw e;
        }

    }

    /**
     * Returns the same ensemble instance that work modified in place, not a copy.
     */
    @Override
    public Ensemble output(int outputIndex) throws Exception
    {
        try
        {
            if (outputIndex == 0)
                return ensemble;

            return null;
        }
        catch ( Exception e )
        {
            throw e;
        }

    }

    /**
     * The widgets are not refreshed from the tree here, so the editor keeps whatever values it
     * last showed.
     */
    public void reloadEditorWidgetFromParams()
    {
    }

}
