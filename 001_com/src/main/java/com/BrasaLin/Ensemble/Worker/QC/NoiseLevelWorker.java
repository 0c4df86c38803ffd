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
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class NoiseLevelWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {

    protected ArrayRenormalization renormalizer = new ArrayRenormalization();
    protected Ensemble outputEnsemble = null;
    protected float[] sampleBuffer = null;
    protected LinearLayoutWidget layout;
    protected SliderWidget slider;
    protected JCheckBox gateCheckBox;
    protected JTextField thresholdField;
    protected JCheckBox flagCheckBox;
    protected JTextField frequencyField;
    protected Tools_Ensemble biasTools = new Tools_Ensemble();
    private static final String[] strings;

    // Decodes the encrypted string table used for parameter keys and labels.
    static {
        String[] decoded = new String[30];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0004';
        int position = -1;
        outer:
        while (true) {
            int key = 108;
            position++;
            String chunk = packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length()));
            int mode = -1;
            while (true) {
                int currentMode = mode;
                char[] buffer = chunk.toCharArray();
                int charCount = buffer.length;
                int currentKey = key;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(buffer).intern();
                        switch (currentMode) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u0019';
                                position = -1;
                                break;
                        }
                        key = 66;
                        position++;
                        chunk = packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length()));
                        mode = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 101;
                            break;
                        case 1:
                            mask = 65;
                            break;
                        case 2:
                            mask = 17;
                            break;
                        case 3:
                            mask = 122;
                            break;
                        case 4:
                            mask = 114;
                            break;
                        case 5:
                            mask = 30;
                            break;
                        default:
                            mask = 3;
                            break;
                    }
                    buffer[index] = (char) (buffer[index] ^ (currentKey ^ mask));
                    index++;
                }
            }
        }
    }

    public NoiseLevelWorker() {
        try {
            String[] ss = strings;
            name = ss[5];
            category = ss[4];
            description = ss[19];
            enabled = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return strings[18];
    }

    protected void saveWidgetValues(boolean broadcastChange) {
        try {
            String[] ss = strings;
            parameters.double_put(ss[17], slider.getDoubleValue());
            double gateValue = Tools_Widget.extractDouble(thresholdField, 10.0, 0.01, 100.0);
            parameters.double_put(ss[29], gateValue);
            parameters.bool_put(ss[0], gateCheckBox.isSelected());
            parameters.bool_put(ss[25], flagCheckBox.isSelected());
            double freqValue = Tools_Widget.extractDouble(frequencyField, 100.0, 10.0, 3000.0);
            parameters.double_put(ss[16], freqValue);
            if (broadcastChange) {
                broadcast(this, ss[11]);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            saveWidgetValues(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void handleParameterWidgetChanged(Object source) {
        try {
            saveWidgetValues(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (this.layout == null) {
                return;
            }
            saveWidgetValues(false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (this.layout == null) {
                this.layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                String[] ss = strings;
                double initialWindow = parameters.double_get(ss[17], 100.0);
                this.slider = new SliderWidget(this, null, ss[27], 0, initialWindow, 12.0, 2000.0);
                this.slider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(this.slider, -1, null, true);
                this.layout.addComponent(this.slider, 0);
                LinearLayoutWidget outputGroup = this.layout.createVertical(0, ss[15], 0);
                boolean gateEnabled = parameters.bool_get(ss[0], true);
                this.gateCheckBox = new JCheckBox(ss[10]);
                this.gateCheckBox.setSelected(gateEnabled);
                this.gateCheckBox.addActionListener(this);
                outputGroup.addComponent(this.gateCheckBox, 0);
                double threshold = parameters.double_get(ss[29], 20.0);
                this.thresholdField = outputGroup.createSubTextField(ss[28], Double.toString(threshold), this);
                LinearLayoutWidget dcBiasGroup = this.layout.createVertical(0, ss[1], 0);
                boolean applyGate = parameters.bool_get(ss[25], true);
                this.flagCheckBox = new JCheckBox(ss[2]);
                this.flagCheckBox.setSelected(applyGate);
                this.flagCheckBox.addActionListener(this);
                dcBiasGroup.addComponent(this.flagCheckBox, 0);
                double freq = parameters.double_get(ss[16], 150.0);
                this.frequencyField = dcBiasGroup.createSubTextField(ss[3], Double.toString(freq), this);
                this.frequencyField.addActionListener(this);
                this.layout.addStretch(10);
            }
            return this.layout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void setSliderValue(double x) {
        try {
            parameters.double_put(strings[17], x);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void setThresholdValue(double x) {
        try {
            parameters.double_put(strings[29], x);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void setGateEnabled(boolean x) {
        try {
            parameters.bool_put(strings[13], x);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void setFlagEnabled(boolean x) {
        try {
            parameters.bool_put(strings[25], x);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void work(Ensemble ensemble) throws Exception {
        String[] sharedStrings = FrequencySpikeWorker.getSharedStrings();
        try {
            outputEnsemble = ensemble;
            String[] ss = strings;
            double windowMs = parameters.double_get(ss[20], 100.0);
            double gateThreshold = parameters.double_get(ss[26], 10.0);
            boolean enableGate = parameters.bool_get(ss[0], true);
            if (Math.abs(windowMs) < 4.0) {
                success = false;
                errorMessage = ss[9];
                return;
            }
            EnsembleHeaderDictionary header = ensemble.dictionary();
            int noiseLevelIndex = header.addEntry(ss[12], ss[6], DataType.Double);
            processing:
            {
                for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++) {
                    EnsembleTrace trace = ensemble.trace(traceIndex);
                    try {
                        if (sharedStrings == null) {
                            break processing;
                        }
                        if (!trace.hasData()) {
                            continue;
                        }
                    } catch (Exception e) {
                        throw passThrough(e);
                    }
                    FloatArrayWrapper wrapper = trace.data();
                    try {
                        if (this.sampleBuffer == null) {
                            this.sampleBuffer = new float[wrapper.length()];
                        }
                    } catch (Exception e) {
                        throw passThrough(e);
                    }
                    try {
                        if (this.sampleBuffer.length != wrapper.length()) {
                            this.sampleBuffer = new float[wrapper.length()];
                        }
                    } catch (Exception e) {
                        throw passThrough(e);
                    }
                    wrapper.copyToArray(this.sampleBuffer);
                    int gateLookBack = (int) (windowMs / wrapper.getSampleInterval());
                    float rawNoise = this.renormalizer.computeNoiseLevel(this.sampleBuffer, gateLookBack);
                    float noiseLevelPercent = 100.0F * rawNoise;
                    try {
                        trace.header().putDouble(noiseLevelIndex, noiseLevelPercent);
                        trace.noiseFlag = false;
                        if (enableGate) {
                            if (noiseLevelPercent > gateThreshold) {
                                trace.noiseFlag = true;
                            }
                        }
                    } catch (Exception e) {
                        try {
                            throw passThrough(e);
                        } catch (Exception e2) {
                            throw passThrough(e2);
                        }
                    }
                }
                double dcBiasWindow = parameters.double_get(ss[22], 150.0);
                boolean saveGateTrace = parameters.bool_get(ss[24], true);
                this.biasTools.computeDCBias(ensemble, saveGateTrace, dcBiasWindow);
                if (ensemble.dictionary().containsEntry(ss[21], ss[14])) {
                    int gateIndex = ensemble.dictionary().getEntryIndex(ss[21], ss[8]);
                    for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++) {
                        EnsembleTrace trace = ensemble.trace(traceIndex);
                        boolean currentGate = trace.header().getBool(gateIndex);
                        try {
                            if (sharedStrings == null) {
                                break;
                            }
                            if (enableGate) {
                                currentGate = (currentGate) || (trace.noiseFlag);
                            }
                        } catch (Exception e) {
                            try {
                                throw passThrough(e);
                            } catch (Exception e2) {
                                throw passThrough(e2);
                            }
                        }
                        try {
                            if (saveGateTrace) {
                                currentGate = (currentGate) || (trace.biasFlag);
                            }
                        } catch (Exception e) {
                            try {
                                throw passThrough(e);
                            } catch (Exception e2) {
                                throw passThrough(e2);
                            }
                        }
                        trace.header().putBool(gateIndex, currentGate);
                    }
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            success = false;
            errorMessage = ex.getMessage();
        }
        try {
            if (RefractionModel.getInstance() != null) {
                FrequencySpikeWorker.setSharedStrings(new String[1]);
            }
        } catch (Exception e) {
            throw passThrough(e);
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int slot) throws Exception {
        try {
            if (slot != 0) {
                return false;
            } else {
                return (this.outputEnsemble != null);
            }
        } catch (Exception e) {
            try {
                throw passThrough(e);
            } catch (Exception e2) {
                throw passThrough(e2);
            }
        }
    }

    public String outputName(int slot) throws Exception {
        try {
            if (slot == 0) {
                return strings[23];
            }
            return strings[7];
        } catch (Exception e) {
            throw passThrough(e);
        }
    }

    @Override
    public Ensemble output(int slot) throws Exception {
        try {
            if (slot == 0) {
                return this.outputEnsemble;
            }
            return null;
        } catch (Exception e) {
            throw passThrough(e);
        }
    }

    public void reloadEditorWidgetFromParams() {
    }

    private static Exception passThrough(Exception x) {
        return x;
    }
}
