package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TraceRangeSelector extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener {
    protected Ensemble ensemble = null;
    protected LinearLayoutWidget layoutWidget;
    protected JTextField keyField;
    protected JTextField valueField;
    protected JTextField minField;
    protected JTextField maxField;
    private static RefractionModel[] workerState;
    private static final String[] STRINGS;

    // Decodes the string table used by this worker.
    static {
        String[] decoded = new String[22];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\u0006';
        int position = -1;
        setWorkerState(null);
        int key = 54;
        boolean secondPart = false;

        while (true) {
            position++;
            char[] chars = encoded.substring(Math.min(position, encoded.length()), Math.min(position + chunkLength, encoded.length())).toCharArray();

            for (int index = 0; index < chars.length; ++index) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 82;
                        break;
                    case 1:
                        mask = 30;
                        break;
                    case 2:
                        mask = 26;
                        break;
                    case 3:
                        mask = 93;
                        break;
                    case 4:
                        mask = 121;
                        break;
                    case 5:
                        mask = 41;
                        break;
                    default:
                        mask = 89;
                }

                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }

            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < length) {
                chunkLength = encoded.charAt(position);
                continue;
            }

            if (secondPart) {
                break;
            }

            encoded = "";
            length = "".length();
            chunkLength = '\b';
            position = -1;
            key = 125;
            secondPart = true;
        }

        STRINGS = decoded;
    }

    public TraceRangeSelector() {
        try {
            this.workerName = STRINGS[10];
            this.workerGroup = STRINGS[11];
            this.workerDescription = STRINGS[18];
            this.stateFlag = false;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    public String uniqueID() {
        return STRINGS[3];
    }

    public void handleParameterWidgetChanged(Object source) {
        try {
            this.storeParameters(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    protected void storeParameters(boolean notify) {
        try {
            double minValue = Tools_Widget.extractDouble(this.minField, 0.0D, -1.0E20D, 1.0E20D);
            double maxValue = Tools_Widget.extractDouble(this.maxField, 0.0D, -1.0E20D, 1.0E20D);

            try {
                this.parameters.string_put(STRINGS[4], this.keyField.getText());
                this.parameters.string_put(STRINGS[1], this.valueField.getText());
                this.parameters.double_put(STRINGS[21], minValue);
                this.parameters.double_put(STRINGS[17], maxValue);
                if (notify) {
                    this.broadcast(this, STRINGS[20]);
                }
            } catch (Exception ex) {
                throw passException(ex);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    public void handleGenericObjectListener(Object source, Object obj) {
    }

    public void itemStateChanged(ItemEvent e) {
        try {
            this.storeParameters(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    public void actionPerformed(ActionEvent e) {
        try {
            this.storeParameters(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    public void getParametersFromWidget() {
        try {
            if (this.layoutWidget == null) {
                return;
            }
            this.storeParameters(false);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    public boolean hasEditorWidget() {
        return true;
    }

    public JComponent editorWidget() throws Exception {
        try {
            if (this.layoutWidget == null) {
                this.layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                String keyName = this.parameters.string_get(STRINGS[4], "");
                String valueName = this.parameters.string_get(STRINGS[1], "");
                double minValue = this.parameters.double_get(STRINGS[21], 0.0D);
                double maxValue = this.parameters.double_get(STRINGS[17], 1000.0D);
                this.parameters.bool_get(STRINGS[14], true);
                this.keyField = new JTextField(keyName);
                this.valueField = new JTextField(valueName);
                this.keyField.addActionListener(this);
                this.valueField.addActionListener(this);
                this.minField = new JTextField(Double.toString(minValue));
                this.maxField = new JTextField(Double.toString(maxValue));
                this.minField.addActionListener(this);
                this.maxField.addActionListener(this);
                GridLayoutWidget grid = this.layoutWidget.createGridLayoutWidget(3, 0);
                grid.addSimple(0, new JLabel(STRINGS[0]), this.keyField);
                grid.addSimple(1, new JLabel(STRINGS[16]), this.valueField);
                grid.addSimple(2, new JLabel(STRINGS[13]), this.minField);
                grid.addSimple(3, new JLabel(STRINGS[2]), this.maxField);
                this.layoutWidget.addStretch(10);
                Tools_FontChanger.changeSizeOfFont(this.layoutWidget, -2, null, true);
            }

            return this.layoutWidget;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    // Removes every trace whose header value lies outside [min, max].
    protected void work(Ensemble input) throws Exception {
        RefractionModel[] state = getWorkerState();

        try {
            this.ensemble = input;
            String keyName = this.parameters.string_get(STRINGS[9], "");
            String valueName = this.parameters.string_get(STRINGS[12], "");
            double minValue = this.parameters.double_get(STRINGS[7], 0.0D);
            double maxValue = this.parameters.double_get(STRINGS[15], 1000.0D);
            this.parameters.bool_get(STRINGS[8], true);
            if (!this.ensemble.dictionary().containsEntry(keyName, valueName)) {
                this.workSuccessful = false;
                this.errorMessage = STRINGS[19];
                return;
            }

            int entryIndex = this.ensemble.dictionary().getEntryIndex(keyName, valueName);

            for (int traceIndex = this.ensemble.traceCount() - 1; traceIndex >= 0; --traceIndex) {
                double value = this.ensemble.trace(traceIndex).header().getDouble(entryIndex);

                try {
                    if (state == null) {
                        if (value < minValue || value > maxValue) {
                            this.ensemble.removeTrace(traceIndex);
                        }
                    }
                } catch (Exception ex) {
                    throw passException(ex);
                }

                if (state != null) {
                    break;
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            this.workSuccessful = false;
            this.errorMessage = ex.getMessage();
        }

        try {
            if (RefractionModel.currentState() != null) {
                setWorkerState(new RefractionModel[4]);
            }

        } catch (Exception ex) {
            throw passException(ex);
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int index) throws Exception {
        try {
            if (index != 0) {
                return false;
            }
        } catch (Exception ex) {
            try {
                throw passException(ex);
            } catch (Exception rethrown) {
                throw passException(rethrown);
            }
        }

        return this.ensemble != null;
    }

    public String outputName(int index) throws Exception {
        try {
            if (index == 0) {
                return STRINGS[5];
            }
        } catch (Exception ex) {
            throw passException(ex);
        }

        return STRINGS[6];
    }

    public Ensemble output(int index) throws Exception {
        try {
            return index == 0 ? this.ensemble : null;
        } catch (Exception ex) {
            throw passException(ex);
        }
    }

    public void reloadEditorWidgetFromParams() {
    }

    public static void setWorkerState(RefractionModel[] state) {
        workerState = state;
    }

    public static RefractionModel[] getWorkerState() {
        return workerState;
    }

    private static Exception passException(Exception e) {
        return e;
    }
}
