package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.IntegerParseException;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class EchoImportPanel extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener {
    protected EchoImportSettings settings;
    protected JCheckBox enableCheck;
    protected JTextField velocityField;
    protected JTextField ratioField;
    protected JCheckBox limitCheck;
    protected JTextField limitMinField;
    protected JTextField limitMaxField;
    protected JCheckBox intervalCheck;
    protected JTextField intervalField;
    protected JCheckBox secondaryCheck;
    protected JTextField secondaryMinField;
    protected JTextField secondaryMaxField;
    protected JCheckBox tailCheck;
    protected JTextField tailWidthField;
    protected JTextField tailDepthField;
    protected JCheckBox[] rowChecks;
    protected JComboBox[] rowCombos;
    protected JTextField[] rowMinFields;
    protected JTextField[] rowMaxFields;
    protected GridLayoutWidget rowGrid;
    protected int rowCount = 3;
    private static final String[] STRINGS;

    public EchoImportPanel(EchoImportSettings settings) {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        this.enableCheck = new JCheckBox(STRINGS[4]);
        this.velocityField = new JTextField(STRINGS[1]);
        this.ratioField = new JTextField("");
        this.limitCheck = new JCheckBox(STRINGS[15]);
        this.limitMinField = new JTextField("");
        this.limitMaxField = new JTextField(STRINGS[24]);
        this.intervalCheck = new JCheckBox(STRINGS[28]);
        this.intervalField = new JTextField("");
        this.secondaryCheck = new JCheckBox(STRINGS[11]);
        this.secondaryMinField = new JTextField(STRINGS[19]);
        this.secondaryMaxField = new JTextField(STRINGS[16]);
        this.tailCheck = new JCheckBox(STRINGS[9]);
        this.tailWidthField = new JTextField(STRINGS[12]);
        this.tailDepthField = new JTextField(STRINGS[30]);

        try {
            this.settings = settings;
            this.addComponent(this.createMainPanel(), 0);
            this.addComponent(this.createSecondaryPanel(), 0);
            this.addComponent(this.createTailPanel(), 0);
            this.addStretch(10);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public void handleGenericObjectListener(Object source, Object value) {
        try {
            this.updateEnabledState();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    protected void updateEnabledState() {
        // A null flag cuts the loops below short.
        String flag = EchoImportSettings.controlFlag();

        try {
            boolean formatMatches = this.settings.sourceFormat.equalsIgnoreCase(STRINGS[13]);
            boolean enabled = this.enableCheck.isSelected();

            int row = 0;
            while (true) {
                if (row < this.rowCount) {
                    this.rowChecks[row].setEnabled(this.enableCheck.isSelected());
                    this.rowCombos[row].setEnabled(this.enableCheck.isSelected());
                    this.rowMinFields[row].setEnabled(this.enableCheck.isSelected());
                    this.rowMaxFields[row].setEnabled(this.enableCheck.isSelected());
                    ++row;
                    if (flag != null) {
                        continue;
                    }
                    break;
                }

                this.velocityField.setEnabled(this.enableCheck.isSelected());
                this.ratioField.setEnabled(this.enableCheck.isSelected());
                this.intervalField.setEnabled(this.intervalCheck.isSelected());
                break;
            }

            this.limitMinField.setEnabled(this.limitCheck.isSelected() && this.enableCheck.isSelected());
            this.limitMaxField.setEnabled(this.limitCheck.isSelected() && this.enableCheck.isSelected());
            if (formatMatches && enabled) {
                this.secondaryCheck.setEnabled(true);
            } else {
                this.secondaryCheck.setSelected(false);
                this.secondaryCheck.setEnabled(false);
                if (flag == null) {
                    this.secondaryCheck.setEnabled(true);
                }
            }

            this.secondaryMinField.setEnabled(formatMatches && this.secondaryCheck.isSelected());
            this.secondaryMaxField.setEnabled(formatMatches && this.secondaryCheck.isSelected());
            this.tailCheck.setEnabled(enabled);
            if (!enabled) {
                this.tailCheck.setSelected(false);
            }

            this.tailDepthField.setEnabled(this.tailCheck.isSelected());
            this.tailWidthField.setEnabled(this.tailCheck.isSelected());
            ArrayList<float[]> points = new ArrayList<>();
            int index = 0;

            while (true) {
                if (index < points.size()) {
                    float[] point = points.get(index);
                    ++index;
                    if (flag != null) {
                        continue;
                    }
                    break;
                }

                index = 0;
                break;
            }

            while (index < this.rowCount) {
                this.populateComboBox(this.rowCombos[index]);
                ++index;
                if (flag == null) {
                    break;
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public void reset() {
    }

    @Override
    public GenericObjectListener getListener() {
        return null;
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            this.handleGenericObjectListener((Object)null, (Object)null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    protected JComponent createTailPanel() {
        try {
            JLabel warning = new JLabel(STRINGS[32]);
            warning.setForeground(Color.red);
            LinearLayoutWidget panel = vert(3, STRINGS[3]);
            panel.addComponent(warning, 0);
            panel.addComponent(this.tailCheck, 0);
            panel.addHorzPair(new JLabel(STRINGS[6]), 0, this.tailWidthField, 10);
            panel.addHorzPair(new JLabel(STRINGS[21]), 0, this.tailDepthField, 10);
            this.tailWidthField.setEnabled(false);
            this.tailDepthField.setEnabled(false);
            this.tailCheck.addActionListener(this);
            this.tailCheck.setEnabled(false);
            return panel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected JComponent createSecondaryPanel() {
        try {
            JLabel warning = new JLabel(STRINGS[20]);
            warning.setForeground(Color.red);
            LinearLayoutWidget panel = vert(3, STRINGS[27]);
            String hint = STRINGS[7];
            panel.addComponent(warning, 0);
            panel.addComponent(new JLabel(hint), 0);
            panel.addComponent(this.secondaryCheck, 0);
            panel.addHorzPair(new JLabel(STRINGS[29]), 0, this.secondaryMinField, 10);
            panel.addHorzPair(new JLabel(STRINGS[2]), 0, this.secondaryMaxField, 10);
            this.secondaryMinField.setEnabled(false);
            this.secondaryMaxField.setEnabled(false);
            this.secondaryCheck.addActionListener(this);
            this.secondaryCheck.setEnabled(false);
            return panel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected JComponent createMainPanel() {
        String flag = EchoImportSettings.controlFlag();

        try {
            LinearLayoutWidget panel = vert(3, STRINGS[17]);
            panel.addComponent(new JLabel(STRINGS[31]), 0);
            panel.addComponent(this.enableCheck, 0);
            GridLayoutWidget grid = panel.createGridLayoutWidget(0, 0);
            int gridRow = 0;
            grid.addSimple(gridRow++, new JLabel(STRINGS[18]), this.velocityField);
            grid.addSimple(gridRow++, new JLabel(STRINGS[26]), this.ratioField);
            grid.addSimple(gridRow++, new JLabel(" "), this.limitCheck);
            grid.addSimple(gridRow++, new JLabel(STRINGS[0]), this.limitMinField);
            grid.addSimple(gridRow++, new JLabel(STRINGS[8]), this.limitMaxField);
            grid.addSimple(gridRow++, new JLabel(" "), this.intervalCheck);
            grid.addSimple(gridRow++, new JLabel(STRINGS[22]), this.intervalField);
            this.intervalField.setEnabled(this.intervalCheck.isSelected());
            this.velocityField.setEnabled(false);
            this.ratioField.setEnabled(false);
            this.limitMinField.setEnabled(false);
            this.limitMaxField.setEnabled(false);
            this.intervalCheck.addActionListener(this);
            this.enableCheck.addActionListener(this);
            this.limitCheck.addActionListener(this);
            this.rowChecks = new JCheckBox[this.rowCount];
            this.rowCombos = new JComboBox[this.rowCount];
            this.rowMinFields = new JTextField[this.rowCount];
            this.rowMaxFields = new JTextField[this.rowCount];
            this.rowGrid = panel.createGridLayoutWidget(0, STRINGS[23], 0);
            gridRow = 0;
            this.rowGrid.addSimple(gridRow++, new JLabel(""), new JLabel(STRINGS[10]), new JLabel(STRINGS[25]), new JLabel(STRINGS[14]), 1, 2, 2, 2);

            int row = 0;
            while (true) {
                if (row < this.rowCount) {
                    this.rowChecks[row] = new JCheckBox(STRINGS[5]);
                    this.rowCombos[row] = new JComboBox<>();
                    this.rowMinFields[row] = new JTextField("");
                    this.rowMaxFields[row] = new JTextField("");
                    this.rowGrid.addSimple(gridRow++, this.rowChecks[row], this.rowCombos[row], this.rowMinFields[row], this.rowMaxFields[row], 0, 2, 2, 2);
                    ++row;
                    if (flag != null) {
                        continue;
                    }
                    break;
                }

                row = 0;
                break;
            }

            while (row < this.rowCount) {
                this.rowChecks[row].setEnabled(this.enableCheck.isSelected());
                this.rowCombos[row].setEnabled(this.enableCheck.isSelected());
                this.rowMinFields[row].setEnabled(this.enableCheck.isSelected());
                if (flag == null) {
                    return this;
                }
                this.rowMaxFields[row].setEnabled(this.enableCheck.isSelected());
                ++row;
            }

            return panel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    void populateComboBox(JComboBox combo) {
        String flag = EchoImportSettings.controlFlag();

        try {
            Object previous = combo.getSelectedItem();
            combo.removeAllItems();
            if (this.settings.pecosFile != null) {
                this.settings.pecosFile.openPecosRAF();
                int count = this.settings.pecosFile.getHeaderTable().getEntryCount();
                ArrayList<String> names = new ArrayList<>();
                int index = 0;

                while (true) {
                    if (index < count) {
                        String name = this.settings.pecosFile.getHeaderTable().getEntryName(index);
                        names.add(name);
                        ++index;
                        if (flag != null) {
                            continue;
                        }
                        break;
                    }

                    Collections.sort(names);
                    count = names.size();
                    break;
                }

                int selected = -1;
                for (int i = 0; i < count; ++i) {
                    String name = names.get(i);
                    boolean excluded = name.equalsIgnoreCase(STRINGS[33]);
                    if (flag == null) {
                        selected = excluded ? 1 : 0;
                        break;
                    }

                    if (!excluded) {
                        combo.addItem(name);
                    }
                }

                int itemCount;
                matching: {
                    if (previous != null) {
                        int total = combo.getItemCount();
                        for (int i = 0; i < total; ++i) {
                            String item = combo.getItemAt(i).toString();
                            boolean same = item.equals(previous);
                            if (flag == null) {
                                itemCount = same ? 1 : 0;
                                break matching;
                            }

                            if (same) {
                                selected = i;
                            }
                        }
                    }

                    itemCount = combo.getItemCount();
                }

                if (itemCount > 0) {
                    if (selected >= 0) {
                        combo.setSelectedIndex(selected);
                        if (flag == null) {
                            combo.setSelectedIndex(0);
                        }
                    } else {
                        combo.setSelectedIndex(0);
                    }
                }

                this.settings.pecosFile.closePecosRAF();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public void saveValues() {
        String flag = EchoImportSettings.controlFlag();
        try {
            fields: {
                try {
                    this.settings.layers.clear();
                    if (this.enableCheck.isSelected()) {
                        int row = 0;
                        while (row < this.rowCount) {
                            if (flag == null) {
                                break fields;
                            }

                            if (this.rowChecks[row].isSelected()) {
                                IntegerParseException.SegyField layer = new IntegerParseException.SegyField();
                                layer.type = this.rowCombos[row].getSelectedItem().toString();
                                layer.startByte = Tools_Widget.extractInteger(this.rowMinFields[row], 1, -999999999, 999999999);
                                layer.byteCount = Tools_Widget.extractInteger(this.rowMaxFields[row], 1, -999999999, 999999999);
                                this.settings.layers.add(layer);
                            }

                            ++row;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                this.settings.useInterval = this.intervalCheck.isSelected();
                this.settings.interval = Tools_Widget.extractInteger(this.intervalField, 2, 2, 50);
                this.settings.enabled = this.enableCheck.isSelected();
                this.settings.velocity = (float)Tools_Widget.extractDouble(this.velocityField, 2000.0, 200.0, 10000.0);
                this.settings.ratio = (float)Tools_Widget.extractDouble(this.ratioField, 4.0, 2.0, 8.0);
                this.settings.useLimit = this.limitCheck.isSelected();
                this.settings.limitMin = (float)Tools_Widget.extractDouble(this.limitMinField, 0.0, 0.0, 50000.0);
                this.settings.limitMax = (float)Tools_Widget.extractDouble(this.limitMaxField, 20000.0, 0.0, 510000.0);
                this.settings.useSecondary = this.secondaryCheck.isSelected();
                this.settings.secondaryHalfMax = 0.5F * (float)Tools_Widget.extractDouble(this.secondaryMaxField, 200.0, 40.0, 1000.0);
                this.settings.secondaryMin = (float)Tools_Widget.extractDouble(this.secondaryMinField, 5000.0, 800.0, 10000.0);
                this.settings.useTail = this.tailCheck.isSelected();
                this.settings.tailWidth = (float)Tools_Widget.extractDouble(this.tailWidthField, 100.0, 40.0, 1000.0);
            }

            this.settings.tailDepth = (float)Tools_Widget.extractDouble(this.tailDepthField, 10.0, 1.0, 99.0);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public void refresh() {
        try {
            this.updateEnabledState();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    // Decodes the string table.
    static {
        String[] table = new String[34];
        java.util.Arrays.fill(table, "");
        int index = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u000e';
        int offset = -1;
        outer: while (true) {
            int key = 32;
            offset++;
            if (offset + chunkLength > data.length()) { STRINGS = table; break; }
            String chunk = data.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int count = chars.length;
                int pos = 0;
                while (true) {
                    if (count <= pos) {
                        String decoded = new String(chars).intern();
                        switch (currentStage) {
                            case 0:
                                table[index++] = decoded;
                                if ((offset += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(offset);
                                    break;
                                }
                                STRINGS = table;
                                break outer;
                            default:
                                table[index++] = decoded;
                                if ((offset += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(offset);
                                    continue outer;
                                }
                                data = "";
                                dataLength = ""
                                        .length();
                                chunkLength = 'M';
                                offset = -1;
                                break;
                        }
                        key = 24;
                        offset++;
                        chunk = data.substring(offset, offset + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (pos % 7) {
                        case 0:
                            mask = 119;
                            break;
                        case 1:
                            mask = 10;
                            break;
                        case 2:
                            mask = 54;
                            break;
                        case 3:
                            mask = 125;
                            break;
                        case 4:
                            mask = 81;
                            break;
                        case 5:
                            mask = 89;
                            break;
                        default:
                            mask = 88;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                    pos++;
                }
            }
        }
    }
}
