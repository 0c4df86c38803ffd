package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DictionaryTraceFilterWorker extends EnsembleWorker_Base implements
        GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener {

    protected Ensemble ensemble = null;
    protected LinearLayoutWidget editorLayout;
    protected JTextField keyField;
    protected JTextField valueField;
    protected JComboBox<String> flagCombo;

    public DictionaryTraceFilterWorker() {
        try {

            workerName = lookupStrings[6];
            workerGroup = lookupStrings[1];
            workerDescription = lookupStrings[5];

            clonesInput = false;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String uniqueID() {
        return lookupStrings[16];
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

            parameters.string_put(lookupStrings[4], keyField.getText());
            parameters.string_put(lookupStrings[3], valueField.getText());
            parameters.bool_put(lookupStrings[19], 0 == flagCombo.getSelectedIndex());

            if (notify) {
                broadcast(this, lookupStrings[14]);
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

        RefractionModel[] workerState = WorkerStateHolder.getWorkerState();

        try {

            if (null == editorLayout) {

                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                JLabel headingLabel = new JLabel(lookupStrings[2]);
                headingLabel.setForeground(Color.red);
                headingLabel.setBorder(BorderFactory.createRaisedBevelBorder());

                editorLayout.addComponent(headingLabel, 0);

                String key = parameters.string_get(lookupStrings[7], "");
                String value = parameters.string_get(lookupStrings[15], "");
                boolean flag = parameters.bool_get(lookupStrings[9], true);;

                keyField = new JTextField(key);
                valueField = new JTextField(value);

                keyField.addActionListener(this);
                valueField.addActionListener(this);

                GridLayoutWidget layout = editorLayout.createGridLayoutWidget(3, 0);
                layout.addSimple(0, new JLabel(lookupStrings[8]), keyField);
                layout.addSimple(1, new JLabel(lookupStrings[17]), valueField);

                flagCombo = new JComboBox<>();
                flagCombo.addItem(lookupStrings[13]);
                flagCombo.addItem(lookupStrings[11]);

                if (flag) { flagCombo.setSelectedIndex(0); }
                if (!flag || null != workerState) { flagCombo.setSelectedIndex(1); }

                flagCombo.addItemListener(this);

                editorLayout.addHorzPair(new JLabel(lookupStrings[18]), 0, flagCombo, 10);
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

        RefractionModel[] workerState = WorkerStateHolder.getWorkerState();

        try {

            ensemble = ens;

            String key = parameters.string_get(lookupStrings[4], "");
            String value = parameters.string_get(lookupStrings[3], "");
            boolean flag = parameters.bool_get(lookupStrings[19], true);

            if (!ensemble.dictionary().containsEntry(key, value)) {
                workSucceeded = false;
                errorMessage = lookupStrings[12];
                return;
            }

            int index = ensemble.dictionary().getEntryIndex(key, value);

            int ix = ensemble.traceCount() - 1;

            while (ix >= 0) {

                boolean headerFlag = ensemble.trace(ix).header().getBool(index);

                if (workerState != null) { break; }

                if (headerFlag == flag) {
                    ensemble.removeTrace(ix);
                }

                --ix;

                if (workerState != null) { break; }
            }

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
                case 0: return lookupStrings[0];
            }
        } catch (Exception ex) {
            throw passThrough(ex);
        }

        return lookupStrings[10];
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
        String[] strings = new String[20];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0007';
        int pos = -1;
        decode: while (true) {
            int key = 88;
            pos++;
            String chunk = data.substring(Math.min(pos, data.length()), Math.min(pos + chunkLength, data.length()));
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 27;
                            break;
                        case 1:
                            mask = 77;
                            break;
                        case 2:
                            mask = 41;
                            break;
                        case 3:
                            mask = 89;
                            break;
                        case 4:
                            mask = 57;
                            break;
                        case 5:
                            mask = 86;
                            break;
                        default:
                            mask = 54;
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
                        chunkLength = '-';
                        pos = -1;
                        break;
                }
                key = 95;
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
