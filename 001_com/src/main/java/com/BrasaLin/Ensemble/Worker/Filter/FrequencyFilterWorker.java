/*
 * Band-filters every trace of an ensemble in place. The filter order and two cutoff frequencies
 * come from the worker's parameters and are handed to a shared FilterDesigner and RecursiveFilter
 * pair. A lazily built editor holds two sliders and an order text field. Moving a slider or
 * pressing Enter in the field copies the widget values into parameters and broadcasts a change.
 * work configures the filter once per ensemble, then copies each trace into a reusable buffer,
 * filters it and writes it back. The ensemble passed in, now altered, is the single output.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Filter.FilterDesigner;
import com.BrasaLin.Math.Filter.RecursiveFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Implements both listener interfaces so slider moves and Enter in the order field both end up in
 * applyParameters.
 */
public class FrequencyFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {

    /**
     * Linked to designFilter in the constructor, so the frequencies that work sets on the designer
     * reach this filter.
     */
    protected RecursiveFilter   bandFilter          = new RecursiveFilter();
    protected FilterDesigner    designFilter        = new FilterDesigner();
    protected Ensemble          outputEnsemble      = null;
    /**
     * Scratch buffer kept across traces and calls; it is replaced only when a trace's length
     * differs from the current buffer's.
     */
    protected float []          traceBuffer         = null;
    protected LinearLayoutWidget  editorLayout;
    protected SliderWidget      lowSlider;
    protected SliderWidget      highSlider;
    protected JTextField        orderField;
    private static final String [] STRINGS;

    // Decodes the encoded string table of this class
    static {
        // Holds at most 16 entries, so a packed table yielding more chunks would throw
        // ArrayIndexOutOfBoundsException; slots never reached keep the fill value.
        String []   strings = new String[16];
        java.util.Arrays.fill(strings, "");
        int         count = 0;
        String      packed = "";
        int         packedLength = packed.length();
        int         chunkLength = 23;
        int         position = -1;
        int         key = 1;
        boolean     lastPart = false;

        // Each pass takes the next chunk of chunkLength chars, clamped to the packed length. The
        // char that follows the chunk gives the next chunk's length. When the first packed part
        // runs out, the loop switches once to a second part with its own key and first chunk
        // length, and stops when that part runs out.
        while (true)
        {
            position++;
            char [] chars = packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length())).toCharArray();
            for (int j = 0; j < chars.length; j++)
            {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 94;
                        break;
                    case 1:
                        mask = 44;
                        break;
                    case 2:
                        mask = 107;
                        break;
                    case 3:
                        mask = 1;
                        break;
                    case 4:
                        mask = 79;
                        break;
                    case 5:
                        mask = 27;
                        break;
                    default:
                        mask = 3;
                        break;
                }
                // The mask cycles with the char's index within its chunk. For example, index 8
                // uses the case for 8 % 7 = 1, combined with the current part's key.
                chars[j] = (char)(chars[j] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart)
                break;
            packed = "";
            packedLength = packed.length();
            chunkLength = 9;
            position = -1;
            key = 65;
            lastPart = true;
        }
        STRINGS = strings;
    }

    public FrequencyFilterWorker() {
        try {
            workerName = STRINGS[15];
            workerGroup = STRINGS[4];
            workerDescription = STRINGS[2];
            // Done once here, so every later setOrder and filter call goes through the same
            // designer instance.
            bandFilter.setDesigner(designFilter);
            enabled = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
            return STRINGS[7]; 
    }
    /**
     * Only the two sliders register this class as their listener, and every change is broadcast.
     */
    public void handleParameterWidgetChanged(Object source)
    {
        try {
            applyParameters(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try {
            // The source check limits updates to the order field even if other action sources are
            // registered later.
            if (e.getSource() == orderField)
                applyParameters(true);
        } catch (Exception ee) {
            ExceptionMonitor.add(ee);
        }
    }
    protected void applyParameters(boolean broadcastChanges)
    {
        try {
            int     order;

            // The 41 passed here is the same default order that editorWidget and work fall back
            // to.
            order = Tools_Widget.extractInteger(orderField, 41, 11, 121);
            parameters.int_put(STRINGS[12], order);
            parameters.double_put(STRINGS[10], lowSlider.getDoubleValue());
            parameters.double_put(STRINGS[1], highSlider.getDoubleValue());
            // getParametersFromWidget passes false, so syncing the widgets into parameters raises
            // no broadcast.
            if (broadcastChanges)
                broadcast(this, STRINGS[3]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    @Override
    public void getParametersFromWidget()
    {
        try {
            // Before editorWidget has run, the sliders and field are null, so there is nothing to
            // read.
            if (editorLayout == null)
                return;
            applyParameters(false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    @Override
    public boolean hasEditorWidget()
    {
            return true;
    }
    @Override
    public JComponent editorWidget()
    throws Exception
    {
        try {
            // Built only on the first call. Later calls return the same panel, so the slider and
            // field references stay valid for applyParameters.
            if (editorLayout == null)
            {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                double  lowPassFreq;

                lowPassFreq = parameters.double_get(STRINGS[14], 60.0);
                lowSlider = new SliderWidget(this, null, STRINGS[9], 0, lowPassFreq, 1.0, 120.0);
                lowSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(lowSlider, -1, null, true);
                editorLayout.addComponent(lowSlider, 0);

                double  highPassFreq;

                highPassFreq = parameters.double_get(STRINGS[11], 2.0);
                highSlider = new SliderWidget(this, null, STRINGS[6], 0, highPassFreq, 1.0, 20.0);
                highSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(highSlider, -1, null, true);
                editorLayout.addComponent(highSlider, 0);

                GridLayoutWidget    grid;

                grid = editorLayout.createGridLayoutWidget(3, 0);
                int order;
                // With no stored order, 41 is used and the field shows the text "41".
                order = parameters.int_get(STRINGS[13], 41);
                orderField = new JTextField(Integer.toString(order));
                orderField.addActionListener(this);
                grid.addSimple(0, new JLabel(STRINGS[0]), orderField);
                editorLayout.addStretch(10);

            }
            return editorLayout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    protected void work(Ensemble ens)
    throws Exception
    {
        int []          smoothingTable;

        smoothingTable = SmoothingFilterWorker.getTable();
        try {
            outputEnsemble = ens;
            EnsembleTrace   trace;
            FloatArrayWrapper   data;
            int             order;
            double          lowPassFreq;
            double          highPassFreq;

            order = parameters.int_get(STRINGS[13], 41);
            lowPassFreq = parameters.double_get(STRINGS[14], 60.0);
            highPassFreq = parameters.double_get(STRINGS[11], 2.0);

            // Set once before the loop because every trace shares the same cutoffs and order. Only
            // the sample interval changes per trace.
            designFilter.setLowPassFrequency((float)lowPassFreq);
            designFilter.setHighPassFrequency((float)highPassFreq);
            bandFilter.setOrder(order);

            for (int i = 0; i < ens.traceCount(); i++)
            {
                trace = ens.trace(i);
                // A null table makes the method return at the first trace with no trace altered,
                // although outputEnsemble already refers to ens. With zero traces this check is
                // never reached.
                if (smoothingTable == null)
                    return;
                if (!trace.hasData())
                    continue;
                data = trace.data();
                // For example, traces of 1000 samples share one buffer, and a 1500-sample trace
                // replaces it with a new 1500-element array.
                if (traceBuffer == null)
                    traceBuffer = new float[data.length()];
                if (traceBuffer.length != data.length())
                    traceBuffer = new float[data.length()];
                // Copy out, filter over the buffer's full length, then write back, so the result
                // lives in the ensemble's own trace data.
                data.copyToArray(traceBuffer);
                bandFilter.setSampleInterval(data.getSampleInterval());
                bandFilter.filter(traceBuffer, traceBuffer.length);
                data.insertArray(traceBuffer, traceBuffer.length);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }
    }
    public int outputCount()
    {
            return 1;
    }
    public boolean outputValid(int output)
    throws Exception
    {
        // Only index 0 exists. It becomes valid once work has stored an ensemble.
        if (output != 0)
            return false;
        return outputEnsemble != null;
    }
    public String outputName(int output)
    throws Exception
    {
        if (output == 0)
            return STRINGS[5];
        // Every index other than 0 gets this alternate name.
        return STRINGS[8];
    }
    @Override
    public Ensemble output(int output)
    throws Exception
    {
        if (output == 0)
            return outputEnsemble;
        return null;
    }
    public void reloadEditorWidgetFromParams()
    {
    }
}
