package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Math.AzimuthSelector;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class AzimuthSelectorWorker extends EnsembleWorker_Base implements
        GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener {

    protected Ensemble ensemble = null;

    protected LinearLayoutWidget editorLayout;
    protected SliderWidget startSlider;
    protected SliderWidget endSlider;
    protected JCheckBox insideCheckBox;
    protected AzimuthSelector azimuthSelector = new AzimuthSelector();

    public AzimuthSelectorWorker() {
        try {

            workerName = lookupStrings[13];
            workerGroup = lookupStrings[15];
            workerDescription = lookupStrings[0];

            clonesInput = true;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String uniqueID() {
        return lookupStrings[6];
    }

    public void handleParameterWidgetChanged(Object senderObj) {
        try {

            storeParameters(true);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void storeParameters(boolean notify) {
        try {

            parameters.double_put(lookupStrings[5], startSlider.getDoubleValue());
            parameters.double_put(lookupStrings[11], endSlider.getDoubleValue());
            parameters.bool_put(lookupStrings[7], insideCheckBox.isSelected());

            if (notify) {
                broadcast(this, lookupStrings[9]);
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void handleGenericObjectListener(Object senderObj, Object reasonObj) {
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try {

            storeParameters(true);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {

            storeParameters(true);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {

            if (null == editorLayout)
                return;

            storeParameters(false);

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
        try {

            if (null == editorLayout) {

                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                double start = parameters.double_get(lookupStrings[14], 0.0);
                double end = parameters.double_get(lookupStrings[12], 45.0);
                boolean inside = parameters.bool_get(lookupStrings[3], true);

                startSlider = new SliderWidget(this, null, lookupStrings[8], 0, start, 0.0, 360.0);
                startSlider.setRangeLocked(false);
                insideCheckBox = new JCheckBox(lookupStrings[4]);
                insideCheckBox.addActionListener(this);
                insideCheckBox.setSelected(inside);
                endSlider = new SliderWidget(this, null, lookupStrings[2], 0, end, 0.0, 180.0);
                endSlider.setRangeLocked(true);


                editorLayout.addComponent(startSlider, 0);
                editorLayout.addComponent(insideCheckBox, 0);
                editorLayout.addComponent(endSlider, 0);
                editorLayout.addStretch(10);

                Tools_FontChanger.changeSizeOfFont(editorLayout, -2, null, true);

            }

            return editorLayout;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    protected void work(Ensemble ens) throws Exception {
        try {

            ensemble = ens.clone();


            double start = Math.PI * parameters.double_get(lookupStrings[14], 0.0) / 180;
            double end = Math.PI * parameters.double_get(lookupStrings[12], 45.0) / 180;
            boolean inside = parameters.bool_get(lookupStrings[3], true);


            azimuthSelector.setLimits(start, end, inside);


            ensemble.filterAzimuth(azimuthSelector);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            workSucceeded = false;
            errorMessage = ex.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int ix) throws Exception {
        try {
            switch(ix) {
                default: return false;
                case 0: return null != ensemble;
            }
        } catch (Exception ex) {
            throw passThrough(ex);
        }
    }

    public String outputName(int ix) throws Exception {
        try {
            switch(ix) {
                default: break;
                case 0: return lookupStrings[10];
            }
        } catch (Exception ex) {
            throw passThrough(ex);
        }

        return lookupStrings[1];
    }

    @Override
    public Ensemble output(int ix) throws Exception {
        try {

            switch (ix) {
                default: return null;
                case 0:  return ensemble;
            }

        } catch (Exception ex) {
            throw passThrough(ex);
        }
    }

    public void reloadEditorWidgetFromParams() {
        // not implemented
    }

    private static final String[] lookupStrings;

    // decodes the string table
    static {
        String[] strings = new String[16];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u000f';
        int pos = -1;
        decode: while (true) {
            int key = 80;
            pos++;
            String chunk = data.substring(Math.min(pos, data.length()), Math.min(pos + chunkLength, data.length()));
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 28;
                            break;
                        case 1:
                            mask = 88;
                            break;
                        case 2:
                            mask = 35;
                            break;
                        case 3:
                            mask = 45;
                            break;
                        case 4:
                            mask = 44;
                            break;
                        case 5:
                            mask = 10;
                            break;
                        default:
                            mask = 101;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                }
                String decoded = new String(chars).intern();
                switch (phase) {
                    case 0:
                        strings[count++] = decoded;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        lookupStrings = strings;
                        break decode;
                    default:
                        strings[count++] = decoded;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            continue decode;
                        }
                        data = "";
                        dataLength = ""
                                .length();
                        chunkLength = '\u0005';
                        pos = -1;
                        break;
                }
                key = 87;
                pos++;
                chunk = data.substring(Math.min(pos, data.length()), Math.min(pos + chunkLength, data.length()));
                phase = 0;
            }
        }
    }

    private static Exception passThrough(Exception ex) {
        return ex;
    }


}
