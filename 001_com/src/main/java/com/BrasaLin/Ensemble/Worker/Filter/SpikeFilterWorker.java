/*
 * Removes frequency spikes from every trace of an ensemble in place, using a threshold kept in the
 * worker's parameters. A lazily built editor shows one threshold text field. Pressing Enter in it
 * stores the value in parameters and broadcasts a change. work copies each trace into a reusable
 * buffer, passes it to the FFT wrapper's spike removal and writes the result back. The ensemble
 * passed in, now altered, is the single output.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_1D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SpikeFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {

    protected Ensemble          outputEnsemble      = null;
    /**
     * Scratch buffer kept across traces and calls; it is replaced only when a trace's length
     * differs.
     */
    protected float []          traceBuffer         = null;
    protected FFT_1D_Wrapper    fft                 = new FFT_1D_Wrapper(32);
    protected LinearLayoutWidget  editorLayout;
    protected JTextField        thresholdField;
    private static final String [] STRINGS;

    // Decodes the encoded string table of this class
    static {
        // Holds at most 10 entries, so a packed table yielding more chunks would throw
        // ArrayIndexOutOfBoundsException; unreached slots keep the fill value.
        String []   strings = new String[10];
        java.util.Arrays.fill(strings, "");
        int         count = 0;
        String      packed = "";
        int         packedLength = packed.length();
        int         chunkLength = 8;
        int         position = -1;
        int         key = 64;
        boolean     lastPart = false;

        // Walks the packed text chunk by chunk, reading each next chunk length from the char after
        // the chunk. It switches once to a second part with key 121 and stops when that part runs
        // out.
        while (true)
        {
            position++;
            char [] chars = packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length())).toCharArray();
            for (int j = 0; j < chars.length; j++)
            {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 40;
                        break;
                    case 1:
                        mask = 1;
                        break;
                    case 2:
                        mask = 33;
                        break;
                    case 3:
                        mask = 118;
                        break;
                    case 4:
                        mask = 13;
                        break;
                    case 5:
                        mask = 22;
                        break;
                    default:
                        mask = 39;
                        break;
                }
                // The mask is chosen by index modulo 7 within the chunk. For example, index 9 uses
                // case 2, combined with the current key.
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
            key = 121;
            lastPart = true;
        }
        STRINGS = strings;
    }

    public SpikeFilterWorker() {
        try {
            workerName = STRINGS[2];
            workerGroup = STRINGS[7];
            workerDescription = STRINGS[4];
            enabled = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
            return STRINGS[9]; 
    }
    public void handleParameterWidgetChanged(Object source)
    {
        try {
            // Reuses the same store-and-broadcast path as pressing Enter in the threshold field.
            applyThreshold(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try {
            // No source check: the threshold field is the only component that registers this
            // listener.
            applyThreshold(true);
        } catch (Exception ee) {
            ExceptionMonitor.add(ee);
        }
    }
    protected void applyThreshold(boolean broadcastChanges)
    {
        try {
            // Before editorWidget runs, thresholdField is null, so the method returns without
            // touching parameters.
            if (editorLayout == null)
                return;
            float   threshold;

            // 20.0 is the same default that editorWidget and work fall back to.
            threshold = (float)Tools_Widget.extractDouble(thresholdField, 20.0, 10.0, 200.0);
            parameters.double_put(STRINGS[8], threshold);
            // getParametersFromWidget passes false, so syncing the widget raises no broadcast.
            if (broadcastChanges)
                broadcast(this, STRINGS[0]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    @Override
    public void getParametersFromWidget()
    {
        try {
            if (editorLayout == null)
                return;
            applyThreshold(false);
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
            // Built only on the first call. Later calls return the same panel, so thresholdField
            // stays valid for applyThreshold.
            if (editorLayout == null)
            {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                float   threshold;

                threshold = (float)parameters.double_get(STRINGS[8], 20.0);
                // With no stored threshold, the field shows "20.0".
                thresholdField = new JTextField(Float.toString(threshold));
                thresholdField.addActionListener(this);

                editorLayout.addComponent(new JLabel(STRINGS[1]), 0);
                editorLayout.addComponent(thresholdField, 0);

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
            float           threshold;

            // Read once per ensemble, so every trace uses the same threshold.
            threshold = (float)parameters.double_get(STRINGS[3], 20.0);
            for (int i = 0; i < ens.traceCount(); i++)
            {
                trace = ens.trace(i);
                // A null table makes the method return at the first trace with no trace altered,
                // while outputEnsemble already refers to ens.
                if (smoothingTable == null)
                    return;
                if (!trace.hasData())
                    continue;
                data = trace.data();
                // For example, 1000-sample traces share one buffer, and an 800-sample trace
                // replaces it with an 800-element array.
                if (traceBuffer == null)
                    traceBuffer = new float[data.length()];
                if (traceBuffer.length != data.length())
                    traceBuffer = new float[data.length()];
                data.copyToArray(traceBuffer);
                // Spike removal works on the buffer in place, and the whole buffer is then written
                // back into the ensemble's own trace data.
                fft.removeFrequencySpikes(traceBuffer, threshold);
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
        return STRINGS[6];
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
