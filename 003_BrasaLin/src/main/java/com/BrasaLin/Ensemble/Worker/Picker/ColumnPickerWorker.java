package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleBuilder;
import com.BrasaLin.Refraction.GlobalState;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Refraction.Picking.PickSelector;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ColumnPickerWorker extends EnsembleWorker_Base implements
        IParameterWidgetListener, ActionListener, ItemListener,
        GenericObjectListener.Listener {

    protected Ensemble ensemble = null;
    protected float[] values = null;
    protected LinearLayoutWidget layout;
    protected JComboBox columnBox;
    protected ArrayList<String> columnNames;
    protected JTextField thresholdField;
    protected PickSelector picker;
    protected JButton refreshButton;
    protected JCheckBox countCheck;
    protected JComboBox<String> countBox;
    protected JCheckBox offsetCheck;
    protected JTextField offsetField;
    protected JButton broadcastButton;
    protected JCheckBox enabledCheck;
    protected JCheckBox filterCheck;
    protected JTextField lowerField;
    protected JTextField upperField;
    protected boolean updating = false;
    protected String label = strings[26];

    public ColumnPickerWorker() {
        try {
            visibleInMenu = true;
            title = strings[5];
            category = strings[40];
            description = strings[6];
            userEditable = true;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public String uniqueID() {
        return strings[37];
    }

    public void handleParameterWidgetChanged(Object source) {
        try {
            storeWidgetValues(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (layout == null) {
                return;
            }
            storeWidgetValues(false);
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
        int modeCode = PeakPickWorker.getModeCode();
        try {
            if (layout == null) {
                final RefractionModel ctx = RefractionModel.getInstance();
                final boolean isBatch = ctx
                        .isBatchMode();
                layout = new LinearLayoutWidget(
                        LinearLayoutWidget.Direction.Vertical, 0, null);
                JLabel widgetLabel = new JLabel(strings[23]);
                widgetLabel.setBorder(BorderFactory.createRaisedBevelBorder());
                columnBox = new JComboBox<String>();
                columnBox.addItemListener(this);
                double thresholdDefault = params
                        .double_get(strings[4], 0.0);
                thresholdField = new JTextField(Double.toString(thresholdDefault));
                thresholdField.addActionListener(this);
                picker = new PickSelector();
                picker.listeners().addListener(this);
                countCheck = new JCheckBox(strings[42]);
                countCheck.addActionListener(this);
                countBox = new JComboBox<String>();
                countBox.addItem(strings[47]);

                // A mode code of 0 stops after the first entry and skips the selection setup.
                block0:
                do {
                    int i;
                    for (i = 1; i < 10; i++) {

                        try {
                            countBox.addItem(String.format(strings[14], i));
                        } catch (Exception ex) {
                            throw passThrough(ex);
                        }
                        if (modeCode == 0) {
                            break block0;
                        }
                    }
                    int index = params.int_get(
                            strings[53], 0);
                    index = Math.max(index, 0);
                    index = Math.min(index, 6);
                    countBox.setSelectedIndex(index);
                    countBox.addItemListener(this);
                    break;
                } while (false);
                boolean checked = params
                        .bool_get(strings[43], false);
                countCheck.setSelected(checked);
                offsetCheck = new JCheckBox(strings[9]);
                offsetCheck.addActionListener(this);
                checked = params
                        .bool_get(strings[44], false);
                offsetCheck.setSelected(checked);
                offsetField = new JTextField();
                offsetField.addActionListener(this);
                offsetField.setText(strings[16]);
                if (params.double_exists(strings[38])) {
                    double offset = params
                            .double_get(
                                    strings[38], 100.0);
                    offsetField.setText(Double.toString(offset));
                }
                GridLayoutWidget gridPanel = layout.createGridLayoutWidget(3, 0);
                int row = 0;
                gridPanel.addSimple(row, new JLabel(strings[45]),
                        columnBox);
                refreshButton = gridPanel.createButton(strings[32],
                        this, row++, 2);
                gridPanel.addSimple(row++, new JLabel(strings[2]),
                        picker);
                gridPanel.addSimple(row++, new JLabel(strings[29]),
                        thresholdField);
                boolean enabledVal = params.bool_get(strings[41],
                        true);
                enabledCheck = new JCheckBox(strings[54]);
                layout.addComponent(enabledCheck, 0);
                enabledCheck.setSelected(enabledVal);
                enabledCheck.addActionListener(this);
                layout.addHorzPair(countCheck, 0, countBox,
                        10);
                countBox.setEnabled(countCheck.isSelected());
                layout.addHorzPair(offsetCheck, 0, offsetField,
                        10);
                offsetField.setEditable(offsetCheck.isSelected());
                offsetField.setEnabled(offsetCheck.isSelected());
                layout.createGapLabel(20);
                GridLayoutWidget gp = layout
                        .createGridLayoutWidget(0, strings[30], 0);
                int rr = 0;
                filterCheck = new JCheckBox(strings[35]);
                filterCheck.setSelected(params.bool_get(
                        strings[12], false));
                gp.addComponent(filterCheck, rr, 1, 1.0, 10.0);
                rr++;
                lowerField = new JTextField(params.string_get(
                        strings[0], ""));
                upperField = new JTextField(params.string_get(
                        strings[11], strings[18]));
                gp.addSimple(rr++, new JLabel(strings[33]),
                        lowerField);
                gp.addSimple(rr++, new JLabel(strings[24]),
                        upperField);
                String text = "";
                if (isBatch) {
                    text = strings[8];
                    if (modeCode == 0) {
                        text = strings[28];
                    }
                } else {
                    text = strings[28];
                }
                broadcastButton = layout.createButton(text, this, 0);

                layout.addStretch(10);
                Tools_FontChanger.changeSizeOfFont(layout, -2, null,
                        true);
                refreshColumns();
            }
            // done with load
            return layout;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }

    }

    protected void refreshColumns() {
        final int modeCode = PeakPickWorker.getModeCode();
        try {
            updating = true;
            String defaultName = params.string_get(
                    strings[31], strings[34]);

            RefractionModel ctx = RefractionModel.getInstance();
            columnNames = ctx.getTraceData().traceTable()
                    .columns(
                            strings[27]);

            columnBox.removeAllItems();
            int index = 0;
            int defaultIndex = 0;
            // A mode code of 0 stops after the first column and leaves the selection untouched.
            selection:
            {
                for (String colName : columnNames) {
                    try {
                        columnBox.addItem(colName);
                    } catch (Exception ex) {
                        throw passThrough(ex);
                    }
                    if (modeCode == 0) {
                        break selection;
                    }
                    if (colName.equalsIgnoreCase(defaultName)) {
                        defaultIndex = index;
                    }
                    index++;
                }
                columnBox.setSelectedIndex(defaultIndex);
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        updating = false;

    }

    public void handleGenericObjectListener(Object source, Object value) {
        try {
            if (source != picker) {
                return;
            }
            if (GlobalState.getInstance().autoUpdate) {
                broadcast(this, strings[25]);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }



    public void markNeedsRecalc() {
        try {
            params.bool_put(strings[50], true);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void storeWidgetValues(boolean recalc) {
        try {
            if (layout == null) {
                return;
            }
            double threshold;

            String selColumn = columnBox.getSelectedItem()
                    .toString();
            params.string_put(strings[15], selColumn);
            threshold = Tools_Widget.extractDouble(
                    thresholdField, 0.0, -200000.0, 200000.0);
            params.double_put(strings[51], threshold);
            params.bool_put(strings[21], enabledCheck.isSelected());
            params.bool_put(strings[49], countCheck.isSelected());
            params.int_put(strings[17], countBox.getSelectedIndex());
            countBox.setEnabled(countCheck.isSelected());
            double offset = Tools_Widget.extractDouble(
                    offsetField, 100.0, 0.0, 200000.0);

            try {
                params.bool_put(strings[7], offsetCheck.isSelected());
                params.double_put(strings[36], offset);
                offsetField.setEditable(offsetCheck.isSelected());
                offsetField.setEnabled(offsetCheck.isSelected());
                params.bool_put(strings[19], filterCheck.isSelected());
                params.double_put(strings[46], Tools_Widget
                        .extractDouble(lowerField, 0.0, 0.0, 1000000.0));
                params.double_put(strings[1], Tools_Widget
                        .extractDouble(upperField, 0.0, 0.0, 1000000.0));
                if (recalc) {
                    broadcast(this, strings[22]);
                }

            } catch (Exception ex) {
                throw passThrough(ex);
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String getColumnName() {
        try {
            String name = params.string_get(
                    strings[31], strings[34]);
            return name;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

        return String.valueOf("");
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            if (updating) {
                return;
            }

            storeWidgetValues(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (updating) {
                return;
            }

            if (e.getSource() == refreshButton) {
                refreshColumns();
                return;

            } else if (broadcastButton == e.getSource()) {
                broadcast(this, strings[48]);
                return;
            }

            storeWidgetValues(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void work(Ensemble ensemble) throws Exception {
        try {

            boolean restrictPicking = false;
            double lower = 0.0;
            double upper = 100000.0;
            if (settings.filterSupported) {
                restrictPicking = params
                        .bool_get(strings[12], false);
                lower = params.double_get(
                        strings[0], 0.0);
                upper = params.double_get(
                        strings[11], 0.0);
                {
                    boolean cond = restrictPicking;

                    if (cond) {
                        try {
                            ensemble.filter(
                                    strings[52],
                                    strings[39],
                                    lower, upper);
                        } catch (Exception ex) {
                            throw passThrough(ex);
                        }
                    }
                }

            }
            final RefractionModel ctx = RefractionModel.getInstance();
            final boolean isBatch = ctx
                    .isBatchMode();
            this.ensemble = ensemble;

            double threshold = params.double_get(
                    strings[4], 0.0);
            String columnName = params.string_get(
                    strings[31], strings[20]);

            params.bool_get(
                    strings[10], false);
            boolean countChecked = params.bool_get(
                    strings[43], false);
            int minCount = params.int_get(
                    strings[53], 0
            );
            boolean enabled = params.bool_get(strings[41],
                    true);
            RefractionModel model = GlobalState.getInstance().getModel();
            EnsembleBuilder.pick(ensemble, columnName, model,
                    (float) threshold,
                    countChecked,
                    minCount, enabled);
            boolean offsetChecked = params.bool_get(
                    strings[44], false);

            if (offsetChecked) {
                double offset = params.double_get(
                        strings[38], 100.0);
                EnsembleBuilder.applyOffset(ensemble, columnName,
                        (float) threshold,
                        (float) offset);
            }

            try {
                ensemble.pickPlotData()
                        .addRequiredPick(columnName);
                if (!isBatch) {
                    ensemble.pickPlotData().add(columnName,
                            Color.red, 9,
                            Java2D_PointSymbol
                                    .FilledOval);
                }

            } catch (Exception ex) {
                throw passThrough(ex);
            }

            hasPick = true;
            pickName = columnName;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            succeeded = false;
            errorMessage = ex.getMessage();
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
            if (ensemble == null) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            try {
                throw passThrough(ex);
            } catch (Exception ex2) {
                throw passThrough(ex2);
            }

        }

    }

    public String outputName(int index) throws Exception {
        try {
            if (index == 0) {
                return strings[3];
            }
        } catch (Exception ex) {
            throw passThrough(ex);
        }

        return strings[13];
    }

    @Override
    public Ensemble output(int index) throws Exception {
        try {
            if (index == 0) {
                return ensemble;
            }
        } catch (Exception ex) {
            throw passThrough(ex);
        }

        return null;
    }

    public void reloadEditorWidgetFromParams() {
    }

    private static final String[] strings;

    private static Exception passThrough(Exception ex) {
        return ex;
    }

    // Decodes the string table: two blocks of length-prefixed parts, each part XOR-masked.
    static {
        String[] decoded = new String[55];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char partLength = '\u000e';
        int position = -1;
        int key = 6;
        boolean secondBlock = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 23;
                        break;
                    case 1:
                        mask = 56;
                        break;
                    case 2:
                        mask = 111;
                        break;
                    case 3:
                        mask = 36;
                        break;
                    case 4:
                        mask = 106;
                        break;
                    case 5:
                        mask = 109;
                        break;
                    default:
                        mask = 8;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                strings = decoded;
                break;
            }
            data = "";
            dataLength = "".length();
            partLength = '\u000b';
            position = -1;
            key = 34;
            secondBlock = true;
        }
    }
}
