package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeFile;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Shared.RadioButtonPanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class DelayTimeDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
    protected RefractionModel refractionSettings;
    protected DelayTimeModel delayTimeModel;
    protected DelayTimeFile delayTimeOptions;
    protected JTextField minDelayField;
    protected JTextField speedField;
    protected int channelCount;
    protected ArrayList<JCheckBox> traceCheckBoxes;
    protected ArrayList<JTextField> firstBreakFields;
    protected ArrayList<JTextField> secondBreakFields;
    protected JCheckBox spatialFilterBox;
    protected JTextField lowCutField;
    protected JTextField highCutField;
    protected JTextField multiplierField;
    protected JCheckBox uphaseCheckBox;
    protected JCheckBox noneCheckBox;
    protected JCheckBox refractionBox;
    protected JTextField datumField;
    protected JCheckBox correctBox;
    protected JTextField datumElevationField;
    protected RadioButtonPanel methodChoice;
    protected RadioButtonPanel upholeChoice;
    protected JRadioButton variableRadio;
    protected JRadioButton fixedRadio;
    protected ButtonGroup radioGroup;
    protected JTextField velocityField;
    protected JCheckBox autoBox;
    protected JCheckBox filterBox;
    protected JCheckBox bestBox;
    protected JButton okButton;
    protected JButton cancelButton;
    public boolean confirmed;

    public boolean isUpholeSelected() {
        return this.uphaseCheckBox.isSelected();
    }

    public double getMultiplier() {
        double d = Tools_Widget.extractDouble(this.multiplierField, 2.0, 1.0, 100.0);
        return d;
    }

    public boolean isTraceEnabled(int n) {
        int index = n - 1;
        index = Math.max(0, index);
        index = Math.min(this.channelCount - 1, index);
        return this.traceCheckBoxes.get(index).isSelected();
    }

    public double getFirstBreakTime(int n) {
        int index = n - 1;
        index = Math.max(0, index);
        index = Math.min(this.channelCount - 1, index);
        return Tools_Widget.extractDouble(this.firstBreakFields.get(index), 1000.0, 10.0, 30000.0);
    }

    public double getSecondBreakTime(int n) {
        int index = n - 1;
        index = Math.max(0, index);
        index = Math.min(this.channelCount - 1, index);
        return Tools_Widget.extractDouble(this.secondBreakFields.get(index), 1000.0, 10.0, 30000.0);
    }

    public Hashtable<Integer, Boolean> getTraceEnabledMap() {
        String[] flags = ApplicationUtils.getFlags();
        Hashtable<Integer, Boolean> hashtable = new Hashtable<Integer, Boolean>();
        int n = 0;
        while (n < this.channelCount) {
            if (flags != null) {
                return hashtable;
            }
            hashtable.put(n + 1, this.traceCheckBoxes.get(n).isSelected());
            ++n;
        }
        return hashtable;
    }

    public Hashtable<Integer, Double> getFirstBreakTimes() {
        Hashtable<Integer, Double> hashtable = new Hashtable<Integer, Double>();
        String[] flags = ApplicationUtils.getFlags();
        int n = 0;
        while (n < this.channelCount) {
            if (flags != null) {
                return hashtable;
            }
            hashtable.put(n + 1, this.getFirstBreakTime(n + 1));
            ++n;
        }
        return hashtable;
    }

    public Hashtable<Integer, Double> getSecondBreakTimes() {
        Hashtable<Integer, Double> hashtable = new Hashtable<Integer, Double>();
        String[] flags = ApplicationUtils.getFlags();
        int n = 0;
        while (n < this.channelCount) {
            if (flags != null) {
                return hashtable;
            }
            hashtable.put(n + 1, this.getSecondBreakTime(n + 1));
            ++n;
        }
        return hashtable;
    }

    public boolean isNoneSelected() {
        return this.noneCheckBox.isSelected();
    }

    public boolean isUseAuto() {
        return this.autoBox.isSelected();
    }

    public boolean isUseBest() {
        boolean bl = this.bestBox.isSelected();
        return bl;
    }

    public boolean isUseFilter() {
        boolean bl = this.filterBox.isSelected();
        return bl;
    }

    public boolean isVariableSelected() {
        boolean bl = this.variableRadio.isSelected();
        return bl;
    }

    public double getVelocity() {
        double d = Tools_Widget.extractDouble(this.velocityField, 20.0, 1.0, 1000.0);
        return d;
    }

    public boolean isCorrectForDelay() {
        return this.correctBox.isSelected();
    }

    public double getDatumElevation() {
        double d = Tools_Widget.extractDouble(this.datumElevationField, 30.0, 5.0, 1000.0);
        return d;
    }

    public boolean isUseRefraction() {
        return this.refractionBox.isSelected();
    }

    public double getMaxOffset() {
        double d = Tools_Widget.extractDouble(this.minDelayField, 1000.0, 1.0, 20000.0);
        return d;
    }

    public double getSpeed() {
        double d = Tools_Widget.extractDouble(this.speedField, 30.0, 1.0, 100.0);
        return d;
    }

    public double getHighCut() {
        double d = Tools_Widget.extractDouble(this.highCutField, 1000.0, 100.0, 8000.0);
        return d;
    }

    public double getLowCut() {
        double d = Tools_Widget.extractDouble(this.lowCutField, 0.0, 0.0, 500.0);
        return d;
    }

    public boolean isUseSpatialFilter() {
        return this.spatialFilterBox.isSelected();
    }

    public DelayTimeMethod.DelayTimeMode getDelayTimeMethod() {
        if (this.methodChoice.getSelectedIndex() == 1) {
            return DelayTimeMethod.DelayTimeMode.JustUseUpholeTime;
        }
        if (this.methodChoice.getSelectedIndex() == 2) {
            return DelayTimeMethod.DelayTimeMode.None;
        }
        return DelayTimeMethod.DelayTimeMode.SoftwareDeterminesBest;
    }

    public boolean isUpholeOverride() {
        try {
            boolean bl = this.upholeChoice.getSelectedIndex() == 1;
            return bl;
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return false;
        }
    }

    public DelayTimeDialog(boolean bl, boolean bl2, boolean bl3) {
        String[] flags = ApplicationUtils.getFlags();
        this.minDelayField = new JTextField(labels[15]);
        this.speedField = new JTextField(labels[19]);
        this.channelCount = 6;
        this.traceCheckBoxes = new ArrayList<JCheckBox>();
        this.firstBreakFields = new ArrayList<JTextField>();
        this.secondBreakFields = new ArrayList<JTextField>();
        this.spatialFilterBox = new JCheckBox(labels[40]);
        this.lowCutField = new JTextField(labels[7]);
        this.highCutField = new JTextField(labels[32]);
        this.multiplierField = new JTextField(labels[23]);
        this.uphaseCheckBox = new JCheckBox(labels[38]);
        this.noneCheckBox = new JCheckBox(labels[22]);
        this.refractionBox = new JCheckBox(labels[25]);
        this.datumField = new JTextField("");
        this.correctBox = new JCheckBox(labels[10]);
        this.datumElevationField = new JTextField(labels[29]);
        this.variableRadio = new JRadioButton(labels[47]);
        this.fixedRadio = new JRadioButton(labels[3]);
        this.radioGroup = new ButtonGroup();
        this.velocityField = new JTextField(labels[46]);
        this.autoBox = new JCheckBox(labels[14]);
        this.filterBox = new JCheckBox(labels[49]);
        this.bestBox = new JCheckBox(labels[16]);
        this.okButton = new JButton(labels[44]);
        this.cancelButton = new JButton(labels[17]);
        this.confirmed = false;
        try {
            JTabbedPane tabbedPane = new JTabbedPane();
            this.refractionSettings = RefractionModel.getInstance();
            this.delayTimeModel = this.refractionSettings.getDelayTimeModel();
            this.delayTimeOptions = this.delayTimeModel.getDelaySteps();
            this.getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget linearLayoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            GridLayoutWidget gridLayoutWidget = linearLayoutWidget.createGridLayoutWidget(0, labels[33], 0);
            int row = 0;
            gridLayoutWidget.addSimple(row++, new JLabel(labels[35]), this.minDelayField);
            gridLayoutWidget.addSimple(row++, new JLabel(labels[20]), this.speedField);
            gridLayoutWidget.addSimple(row++, new JLabel(""), this.uphaseCheckBox);
            gridLayoutWidget.addSimple(row++, new JLabel(labels[9]), this.multiplierField);
            gridLayoutWidget = linearLayoutWidget.createGridLayoutWidget(0, labels[45], 0);
            gridLayoutWidget.createLabel(labels[21], 0, 1);
            gridLayoutWidget.createLabel(labels[36], 0, 2);
            row = 1;
            int index = 0;
            while (true) {
                if (index < this.channelCount) {
                    String string = String.valueOf(index + 1);
                    String traceLabel = labels[6] + string;
                    JCheckBox traceCheckBox = new JCheckBox(traceLabel);
                    JTextField firstBreakField = new JTextField(labels[32]);
                    JTextField secondBreakField = new JTextField(labels[31]);
                    try {
                        this.traceCheckBoxes.add(traceCheckBox);
                        this.firstBreakFields.add(firstBreakField);
                        this.secondBreakFields.add(secondBreakField);
                        gridLayoutWidget.addComponent(traceCheckBox, row, 0);
                        gridLayoutWidget.addComponent(firstBreakField, row, 1);
                        gridLayoutWidget.addComponent(secondBreakField, row, 2);
                        ++row;
                        ++index;
                        // When flags are set, the rest of the first tab is skipped.
                        if (flags != null) {
                            break;
                        }
                        continue;
                    }
                    catch (Exception exception) {
                        throw DelayTimeDialog.unwrap(exception);
                    }
                }
                gridLayoutWidget = linearLayoutWidget.createGridLayoutWidget(0, labels[2], 0);
                row = 0;
                gridLayoutWidget.addComponent(this.noneCheckBox, row++, 0);
                this.noneCheckBox.setSelected(true);
                linearLayoutWidget.addStretch(10);
                tabbedPane.addTab(labels[24], linearLayoutWidget);
                break;
            }
            LinearLayoutWidget processingPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            LinearLayoutWidget groupPanel = processingPanel.createVertical(0, labels[41], 0);
            groupPanel.addComponent(this.autoBox, 0);
            groupPanel.addComponent(this.filterBox, 0);
            groupPanel.addComponent(this.bestBox, 0);
            this.autoBox.setSelected(true);
            this.filterBox.setSelected(true);
            this.bestBox.setSelected(true);
            GridLayoutWidget filterGrid = processingPanel.createGridLayoutWidget(0, labels[13], 0);
            filterGrid.addSimple(0, new JLabel(""), this.spatialFilterBox);
            filterGrid.addSimple(1, new JLabel(labels[4]), this.lowCutField);
            filterGrid.addSimple(2, new JLabel(labels[18]), this.highCutField);
            processingPanel.addComponent(this.refractionBox, 0);
            this.refractionBox.setSelected(true);
            this.methodChoice = new RadioButtonPanel(LinearLayoutWidget.Direction.Vertical, labels[43], DelayTimeMethod.DelayTimeMode.values()[0].Description, DelayTimeMethod.DelayTimeMode.values()[1].Description, DelayTimeMethod.DelayTimeMode.values()[2].Description);
            processingPanel.addComponent(this.methodChoice, 0);
            this.upholeChoice = new RadioButtonPanel(LinearLayoutWidget.Direction.Vertical, labels[34], labels[26], labels[42]);
            processingPanel.addComponent(this.upholeChoice, 0);
            JLabel jLabel = new JLabel(labels[1]);
            groupPanel = processingPanel.createVertical(0, labels[48], 0);
            groupPanel.addComponent(jLabel, 0);
            groupPanel.addHorzPair(new JLabel(labels[30]), 0, this.datumField, 8);
            jLabel = new JLabel(labels[11]);
            groupPanel = processingPanel.createVertical(0, labels[8], 0);
            groupPanel.addComponent(this.correctBox, 0);
            groupPanel.addComponent(jLabel, 0);
            groupPanel.addHorzPair(new JLabel(labels[12]), 0, this.datumElevationField, 8);
            LinearLayoutWidget velocityPanel = processingPanel.createVertical(0, labels[5], 0);
            velocityPanel.addComponent(this.fixedRadio, 0);
            velocityPanel.addComponent(this.variableRadio, 0);
            velocityPanel.addHorzPair(new JLabel(labels[27]), 0, this.velocityField, 5);
            this.radioGroup.add(this.variableRadio);
            this.radioGroup.add(this.fixedRadio);
            this.fixedRadio.setSelected(true);
            this.fixedRadio.addActionListener(this);
            this.variableRadio.addActionListener(this);
            this.velocityField.setEnabled(this.variableRadio.isSelected());
            processingPanel.addStretch(10);
            tabbedPane.addTab(labels[39], processingPanel);
            LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonPanel.addComponent(this.okButton, 0);
            buttonPanel.addComponent(this.cancelButton, 0);
            buttonPanel.addStretch(10);
            this.okButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            this.getContentPane().add(tabbedPane, labels[37]);
            this.getContentPane().add(buttonPanel, labels[0]);
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(1);
            this.pack();
            this.setTitle(labels[28]);
            this.setLocationRelativeTo(null);
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    public void loadSettings() {
        try {
            this.confirmed = false;
            DelayTimeMethod.DelayTimeMode delayTimeMode = this.refractionSettings.getDelayTimeMode();
            int n = DelayTimeMethod.toIndex(delayTimeMode);
            this.methodChoice.selectIndex(n);
            this.datumField.setText(Integer.toString(this.refractionSettings.getDatum()));
            this.setVisible(true);
            this.requestFocus();
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public void handleGenericObjectListener(Object object, Object object2) {
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            this.velocityField.setEnabled(this.variableRadio.isSelected());
            if (actionEvent.getSource() == this.okButton) {
                int n = this.methodChoice.getSelectedIndex();
                DelayTimeMethod.DelayTimeMode delayTimeMode = DelayTimeMethod.fromIndex(n);
                this.refractionSettings.setDelayTimeMode(delayTimeMode);
                int datum = Tools_Widget.extractInteger(this.datumField, 4, 1, 11);
                this.refractionSettings.setDatum(datum);
                this.confirmed = true;
                this.dispose();
            }
            if (actionEvent.getSource() != this.cancelButton) {
                return;
            }
            this.dispose();
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    private static Exception unwrap(Exception exception) {
        return exception;
    }

    private static final String[] labels;

    // Decodes the dialog's label strings.
    static {
        String[] decoded = new String[50];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0005';
        int position = -1;
        outer: while (true) {
            int seed = 81;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (pass) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                labels = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = ""
                                        .length();
                                chunkLength = '\u0012';
                                position = -1;
                                break;
                        }
                        seed = 116;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        pass = 0;
                        break;
                    }
                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 104;
                            break;
                        case 1:
                            key = 87;
                            break;
                        case 2:
                            key = 15;
                            break;
                        case 3:
                            key = 78;
                            break;
                        case 4:
                            key = 1;
                            break;
                        case 5:
                            key = 127;
                            break;
                        default:
                            key = 58;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ key));
                    index++;
                }
            }
        }
    }

}
