package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class NoiseLevelWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
    protected ArrayRenormalization noiseEstimator = new ArrayRenormalization();

    protected Ensemble ensemble = null;
    protected float[]  samples = null;

    protected LinearLayoutWidget     layout;
    protected SliderWidget           slider;
    protected JCheckBox              flagCheckBox;
    protected JTextField             thresholdField;
    protected JCheckBox              dcBiasCheckBox;
    protected JTextField             windowField;

    protected Tools_Ensemble ensembleTools = new Tools_Ensemble();

    private static final String[] STRINGS;

    // Decodes the encoded string table
    static
    {
        String[] decoded = new String[30];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0006';
        int offset = -1;
        outer: while (true)
        {
            int seed = 38;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int pos = 0;
                while (true)
                {
                    if (charCount <= pos)
                    {
                        String value = new String(chars).intern();
                        switch (stage)
                        {
                            case 0:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < packedLength)
                                {
                                    chunkLength = packed.charAt(offset);
                                    break;
                                }
                                STRINGS = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < packedLength)
                                {
                                    chunkLength = packed.charAt(offset);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u0005';
                                offset = -1;
                                break;
                        }
                        seed = 101;
                        offset++;
                        chunk = packed.substring(offset, offset + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (pos % 7)
                    {
                        case 0:
                            mask = 36;
                            break;
                        case 1:
                            mask = 9;
                            break;
                        case 2:
                            mask = 110;
                            break;
                        case 3:
                            mask = 115;
                            break;
                        case 4:
                            mask = 79;
                            break;
                        case 5:
                            mask = 11;
                            break;
                        default:
                            mask = 108;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (seed ^ mask));
                    pos++;
                }
            }
        }
    }

    public NoiseLevelWorker()
    {
        try
        {
            title      		= NoiseLevelWorker.STRINGS[21];
            category   	= NoiseLevelWorker.STRINGS[15];
            tooltip    	= NoiseLevelWorker.STRINGS[23];
            visible    	= true;
        }
        catch(Exception ee) { ExceptionMonitor.add(ee); }
    }

    @Override
    public String uniqueID() { return NoiseLevelWorker.STRINGS[12]; }

    protected void saveSettings(boolean notify)
    {
        try
        {
            parameters.double_put   (NoiseLevelWorker.STRINGS[16], slider.getDoubleValue());
            double threshold = Tools_Widget.extractDouble(thresholdField, 10.0, 0.01, 100.0);
            parameters.double_put   (NoiseLevelWorker.STRINGS[10], threshold);
            parameters.bool_put     (NoiseLevelWorker.STRINGS[19], flagCheckBox.isSelected());
            parameters.bool_put     (NoiseLevelWorker.STRINGS[3], dcBiasCheckBox.isSelected());
            double windowLength = Tools_Widget.extractDouble(windowField, 100.0, 10.0, 3000.0);
            try { parameters.double_put(NoiseLevelWorker.STRINGS[22], windowLength); if (notify) { broadcast(this, NoiseLevelWorker.STRINGS[6]); } } catch(Exception ee) { throw wrapException(ee); }
        }
        catch(Exception ee) { ExceptionMonitor.add(ee); }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            saveSettings(true);
        }
        catch(Exception ee) { ExceptionMonitor.add(ee); }
    }

    public void handleParameterWidgetChanged(Object src)
    {
        try
        {
            saveSettings(true);
        }
        catch(Exception ee) { ExceptionMonitor.add(ee); }
    }

    @Override
    public void getParametersFromWidget()
    {
        try
        {
            if (layout == null) return;

            saveSettings(false);
        }
        catch(Exception ee) { ExceptionMonitor.add(ee); }
    }

    @Override
    public boolean hasEditorWidget() { return true; }

    @Override
    public JComponent editorWidget() throws Exception
    {
        try
        {
            if (layout == null)
            {
                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                double windowLength = parameters.double_get(NoiseLevelWorker.STRINGS[0], 100.0);
                slider = new SliderWidget(this, null, NoiseLevelWorker.STRINGS[27], 0, windowLength, 12.0, 2000.0);
                slider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(slider, -1, null, true);
                layout.addComponent(slider, 0);

                LinearLayoutWidget flagLayout = layout.createVertical(0, NoiseLevelWorker.STRINGS[18], 0);

                boolean flagTraces = parameters.bool_get(NoiseLevelWorker.STRINGS[4], true);
                flagCheckBox = new JCheckBox(NoiseLevelWorker.STRINGS[11]);
                flagCheckBox.setSelected(flagTraces);
                flagCheckBox.addActionListener(this);
                flagLayout.addComponent(flagCheckBox, 0);

                double threshold = parameters.double_get(NoiseLevelWorker.STRINGS[25], 20.0);
                thresholdField = flagLayout.createSubTextField(NoiseLevelWorker.STRINGS[17], Double.toString(threshold), this);

                LinearLayoutWidget dcBiasLayout = layout.createVertical(0, NoiseLevelWorker.STRINGS[13], 0);

                boolean correct = parameters.bool_get(NoiseLevelWorker.STRINGS[20], true);
                dcBiasCheckBox = new JCheckBox(NoiseLevelWorker.STRINGS[7]);
                dcBiasCheckBox.setSelected(correct);
                dcBiasCheckBox.addActionListener(this);
                dcBiasLayout.addComponent(dcBiasCheckBox, 0);

                double windowLength2 = parameters.double_get(NoiseLevelWorker.STRINGS[8], 150.0);
                windowField = dcBiasLayout.createSubTextField(NoiseLevelWorker.STRINGS[26], Double.toString(windowLength2), this);
                windowField.addActionListener(this);

                layout.addStretch(10);
            }
            return layout;
        }
        catch(Exception ee) { ExceptionMonitor.add(ee); throw ee; }
    }

    public void reloadEditorWidgetFromParams()
    {
    }

    public void setWindowLength(double v)
    {
        try
        {
            parameters.double_put(NoiseLevelWorker.STRINGS[0], v);
        }
        catch(Exception ee) { ExceptionMonitor.add(ee); }
    }

    public void setThreshold(double v)
    {
        try
        {
            parameters.double_put(NoiseLevelWorker.STRINGS[25], v);
        }
        catch(Exception ee) { ExceptionMonitor.add(ee); }
    }

    public void setFlagEnabled(boolean v)
    {
        try
        {
            parameters.bool_put(NoiseLevelWorker.STRINGS[4], v);
        }
        catch(Exception ee) { ExceptionMonitor.add(ee); }
    }

    public void setDcBiasEnabled(boolean v)
    {
        try
        {
            parameters.bool_put(NoiseLevelWorker.STRINGS[20], v);
        }
        catch(Exception ee) { ExceptionMonitor.add(ee); }
    }

    protected void work(Ensemble input) throws Exception
    {
        String[] state = LibraryState.current();
        try
        {
            ensemble = input;

            double  windowLength = parameters.double_get(NoiseLevelWorker.STRINGS[0], 100.0);
            double  threshold          = parameters.double_get(NoiseLevelWorker.STRINGS[25], 10.0);
            boolean flagTraces     = parameters.bool_get  (NoiseLevelWorker.STRINGS[4], true);

            if (Math.abs(windowLength) < 4.0)
            {
                valid = false;
                errorMessage = NoiseLevelWorker.STRINGS[14];
                return;
            }

            EnsembleHeaderDictionary h    = input.dictionary();
            int                  i    = h.addEntry(NoiseLevelWorker.STRINGS[28], NoiseLevelWorker.STRINGS[9], DataType.Double);

            for(int traceIndex=0; traceIndex<input.traceCount(); traceIndex++)
            {
                EnsembleTrace trace = input.trace(traceIndex);

                if (state == null) return;
                if (!trace.hasData()) continue;
                FloatArrayWrapper fa = trace.data();

                try { if (samples == null) samples = new float[fa.length()]; } catch(Exception ee) { throw wrapException(ee); }
                try { if (samples.length != fa.length()) { samples = new float[fa.length()]; } } catch(Exception ee) { throw wrapException(ee); }

                fa.copyToArray(samples);

                int windowSamples = (int)(windowLength / fa.getSampleInterval());
                float noise = 100.0f * noiseEstimator.computeNoiseLevel(samples, windowSamples);

                try { trace.header().putDouble(i, noise); trace.noiseFlag = false; if (flagTraces) { if (noise > threshold) { trace.noiseFlag = true; } } } catch(Exception ee) { throw wrapException(ee); }
            }

            double windowLength2 = parameters.double_get(NoiseLevelWorker.STRINGS[8], 150.0);
            boolean dcBias = parameters.bool_get(NoiseLevelWorker.STRINGS[20], true);
            ensembleTools.computeDCBias(input, dcBias, windowLength2);
            if (input.dictionary().containsEntry(NoiseLevelWorker.STRINGS[2], NoiseLevelWorker.STRINGS[5]))
            {
                int flagDCIndex = input.dictionary().getEntryIndex(NoiseLevelWorker.STRINGS[2], NoiseLevelWorker.STRINGS[24]);
                for(int traceIndex=0; traceIndex<input.traceCount(); traceIndex++)
                {
                    EnsembleTrace trace = input.trace(traceIndex);

                    boolean isFlagged = trace.header().getBool(flagDCIndex);
                    if (state == null) return;
                    if (flagTraces) { isFlagged = isFlagged || trace.noiseFlag; }
                    if (dcBias) { isFlagged = isFlagged || trace.dcBiasFlag; }
                    trace.header().putBool(flagDCIndex, isFlagged);
                }
            }
        }
        catch(Exception ee) { ExceptionMonitor.add(ee); valid = false; errorMessage = ee.getMessage(); }
    }

    public int    outputCount()      {                         return 1; }
    public boolean outputValid (int index) throws Exception { try { if (index != 0) return false; return (ensemble != null); } catch(Exception ee) { throw wrapException(ee); } }
    public String  outputName  (int index) throws Exception { try { if (index == 0) return NoiseLevelWorker.STRINGS[1]; } catch(Exception ee) { throw wrapException(ee); } return NoiseLevelWorker.STRINGS[29]; }
    @Override
    public Ensemble output      (int index) throws Exception { try { if (index == 0) return ensemble; } catch(Exception ee) { throw wrapException(ee); } return null; }
    private static Exception wrapException(Exception e) { return e;} 
}
