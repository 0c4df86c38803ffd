package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class DelayTimeSettingsPage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage {

    protected DelayTimeModel2 settings;
    protected JTextField rangeField;
    protected JPanel cardPanel = new JPanel();
    protected CardLayout cards = new CardLayout();
    protected JTextField depthField;
    protected JTextField depthOffsetField;
    protected JTextField elevationField;
    protected JComboBox<String> depthTypeBox;
    protected GridLayoutWidget columnPanel;
    protected LinearLayoutWidget depthPanel;
    protected LinearLayoutWidget elevationPanel;
    protected JTable deepTable;
    protected JTable intermediateTable;

    protected JComboBox<String> columnBox = new JComboBox<>();
    protected JButton refreshButton;

    public DelayTimeSettingsPage(DelayTimeModel2 settings) {
        super(LinearLayoutWidget.Direction.Vertical, 0, null);

        String currentLabel = DelayTimeWizardPanel.getCurrentLabel();
        refreshButton = new JButton(DelayTimeSettingsPage.labels[11]);
        depthField = new JTextField(DelayTimeSettingsPage.labels[1]);
        depthOffsetField = new JTextField("");
        elevationField = new JTextField(DelayTimeSettingsPage.labels[0]);
        deepTable = new JTable();
        intermediateTable = new JTable();

        try {
            this.settings = settings;

            this.addComponent(new JLabel(DelayTimeSettingsPage.labels[3]), 0);

            deepTable.setShowGrid(true);
            deepTable.setGridColor(Color.LIGHT_GRAY);

            deepTable.setModel(new TableModelAdapter(settings.elevationData));

            this.addComponent(new JScrollPane(deepTable), 11);

            this.addComponent(new JLabel(DelayTimeSettingsPage.labels[9]), 0);

            intermediateTable.setShowGrid(true);
            intermediateTable.setGridColor(Color.LIGHT_GRAY);

            intermediateTable.setModel(new TableModelAdapter(settings.depthData));

            this.addComponent(new JScrollPane(intermediateTable), 11);

            cardPanel.setLayout(cards);

            int n = 0;
            columnPanel = new GridLayoutWidget(0, null);

            columnPanel.addSimple(n++, new JLabel(DelayTimeSettingsPage.labels[6]), columnBox);
            this.refreshButton.addActionListener(this);
            this.columnPanel.addComponent(this.refreshButton, n++, 1);
            this.columnPanel.addComponent(new JLabel(""), n, 0, 5.0, 5.0);

            RefractionModel ctxt = RefractionModel.getInstance();
            ArrayList<String> cols = ctxt.getColumnNames(ctxt.getHierarchy(), true);
            panels:
            {
                for (String col : cols) {
                    columnBox.addItem(col);
                    if (currentLabel == null) break panels;
                    else if (currentLabel != null) continue;
                }

                depthPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                elevationPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                depthField = depthPanel.createSubTextField(labels[4], labels[7], null);
                depthOffsetField = depthPanel.createSubTextField(labels[2], "", null);
                depthPanel.addStretch(10);

                elevationField = elevationPanel.createSubTextField(labels[5], "", null);
                elevationPanel.addStretch(10);
                this.createGapLabel(14);

                depthTypeBox = this.createSubComboBox(labels[10], this);
            }
            for (DelayTimeModel2.DatumType type : DelayTimeModel2.DatumType.values()) {
                depthTypeBox.addItem(type.Description);
                if (currentLabel == null) return;
                else if (currentLabel != null) continue;
            }
            depthTypeBox.setSelectedIndex(0);

            cardPanel.add(elevationPanel, DelayTimeModel2.DatumType.FixedElevation.Description);
            cardPanel.add(depthPanel, DelayTimeModel2.DatumType.FixedDepth.Description);
            cardPanel.add(columnPanel, DelayTimeModel2.DatumType.DatabaseColumn.Description);

            this.addComponent(cardPanel, 10);

            rangeField = createSubTextField(labels[13], labels[12], null);
            createGapLabel(14);

            cards.show(cardPanel, (String) depthTypeBox.getSelectedItem());
        } catch (Exception E)  {
            ExceptionMonitor.add(E);
        }
    }

    @Override
    public GenericObjectListener getListener() {
        return null;
    }

    @Override
    public void refresh() {
        try {
            deepTable.setModel(new TableModelAdapter(settings.elevationData));
        } catch (Exception E) {
            ExceptionMonitor.add(E);
        }
    }

    @Override
    public void actionPerformed(ActionEvent E) {
        String current = DelayTimeWizardPanel.getCurrentLabel();
        try {
                if (E.getSource() == refreshButton) {
                    columnBox.removeAllItems();
                    RefractionModel ctxt = RefractionModel.getInstance();
                    ArrayList<String> cols = ctxt.getColumnNames(ctxt.getHierarchy(), true);
                    for (String col : cols) {
                        columnBox.addItem(col);
                        if (current == null) break;
                        else if (current != null) continue;
                    }
                }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    @Override
    public void itemStateChanged(ItemEvent E) {
        try {
            this.cards.show(this.cardPanel, (String) this.depthTypeBox.getSelectedItem());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /*
     *
     * Stores the entered values and checks the data range.
     *
     * */
    protected void applyAndValidate() {

        try {
            saveValues();
            ColumnLogger.checkRange(settings.outputValues, -888.0, 888.0);
        } catch (Exception E) {
            ExceptionMonitor.add(E);
        }

    }

    @Override
    public void saveValues() {
        try {

            int i = depthTypeBox.getSelectedIndex();
            settings.datumType = DelayTimeModel2.DatumType.values()[i];
            settings.datumColumn = columnBox.getSelectedItem().toString();
            settings.velocity = Tools_Widget.extractDouble(rangeField, 200.0, 10.0, 999999.0);
            settings.fixedDepth = Tools_Widget.extractDouble(depthField, 200.0, -999999.0, 999999.0);
            settings.depthOffset = Tools_Widget.extractDouble(depthOffsetField, 0.0, 0.0, 999999.0);
            settings.fixedElevation = Tools_Widget.extractDouble(elevationField, 0.0, -999999.0, 999999.0);

        } catch (Exception E) {
            ExceptionMonitor.add(E);
        }
    }

    @Override
    public void reset() {
        try {
            deepTable.setModel(new TableModelAdapter(settings.elevationData));
            intermediateTable.setModel(new TableModelAdapter(settings.depthData));
            ArrayList<String> cols = ColumnLogger.getNames(labels[8]);
            Collections.sort(cols);
        } catch (Exception E) {
            ExceptionMonitor.add(E);
        }
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    private static final String[] labels = new String[14];

    // Decodes the label strings from packed, XOR-masked segments.
    static {
        java.util.Arrays.fill(labels, "");
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = '\u0004';
        int key = 102;
        int position = -1;
        int count = 0;
        boolean lastPart = false;
        while (true) {
            position++;
            if (position + segmentLength > packedLength)
                break;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                chars[index] = (char) (chars[index] ^ (key ^ (index % 7 != 0 ? (index % 7 != 1 ? (index % 7 != 2 ? (index % 7 != 3 ? (index % 7 != 4 ? (index % 7 != 5 ? 18 : 37) : 100) : 110) : 122) : 65) : 8)));
            }
            DelayTimeSettingsPage.labels[count++] = new String(chars).intern();
            if ((position += segmentLength) < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            segmentLength = '\u0004';
            key = 86;
            position = -1;
            lastPart = true;
        }
    }

}
