package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class LayerModelPage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage
{
    protected DelayModel model;

    protected JComboBox<String> layerTypeCombo;
    protected JPanel cardPanel = new JPanel();
    protected CardLayout cardLayout = new CardLayout();

    protected GridLayoutWidget surfaceGrid;
    protected JTextField surfaceVelocityField = new JTextField(labels[15]);
    protected JTextField surfaceDepthField = new JTextField(labels[16]);

    protected GridLayoutWidget layerGrid;
    protected JComboBox<String> layerCountCombo = new JComboBox<>();
    protected JCheckBox customCheckBox = new JCheckBox(labels[5]);
    protected JTextField layerVelocityField = new JTextField(labels[7]);
    protected JTextField layerDepthField = new JTextField(labels[10]);
    protected boolean customEnabled = false;

    protected LinearLayoutWidget depthPanel;
    protected JTextField depthField = new JTextField(labels[1]);

    protected LinearLayoutWidget elevationPanel;
    protected JTextField elevationField = new JTextField(labels[12]);

    protected JTable receiverTable = new JTable();

    private static final String[] labels;

    // decodes the string table
    static
    {
        final String[] decoded = new String[17];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int length = ""
                .length();
        char chunkLength = '\u000e';
        int position = -1;
        int key = 24;
        boolean lastPart = false;

        while (true)
        {
            position++;
            if (position + chunkLength > encoded.length()) break;
            final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();

            for (int index = 0; index < chars.length; index++)
            {
                final int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 21;
                        break;
                    case 1:
                        mask = 71;
                        break;
                    case 2:
                        mask = 124;
                        break;
                    case 3:
                        mask = 39;
                        break;
                    case 4:
                        mask = 77;
                        break;
                    case 5:
                        mask = 55;
                        break;
                    default:
                        mask = 93;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }

            decoded[count++] = new String(chars).intern();

            position += chunkLength;
            if (position < length)
            {
                chunkLength = encoded.charAt(position);
                continue;
            }

            if (lastPart) break;

            encoded = "";
            length = "".length();
            chunkLength = '\u0004';
            position = -1;
            key = 75;
            lastPart = true;
        }

        labels = decoded;
    }

    public LayerModelPage(DelayModel delayModel)
    {
        super(Direction.Vertical, 3, null);

        final int[] flags = DelayModel.getFlags();

        try
        {
            this.model = delayModel;

            this.addComponent(new JLabel(labels[3]), 0);

            this.receiverTable.setShowGrid(true);
            this.receiverTable.setGridColor(Color.LIGHT_GRAY);
            this.receiverTable.setModel(new TableModelAdapter(this.model.receivers));
            this.addComponent(new JScrollPane(this.receiverTable), 11);

            this.cardPanel.setLayout(this.cardLayout);

            // *** surface panel ***

            this.surfaceGrid = new GridLayoutWidget(0, null);
            this.surfaceGrid.addSimple(0, new JLabel(labels[4]), surfaceVelocityField);
            this.surfaceGrid.addSimple(1, new JLabel(labels[8]), surfaceDepthField);

            this.surfaceGrid.addComponent(new JLabel(""), 2, 0, 5.0, 5.0); // padding

            // *** layer panel ***

            this.layerGrid = new GridLayoutWidget(0, null);

            {
                // **********  depth panel ********** //

                this.depthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

                this.depthField = depthPanel.createSubTextField(labels[2], labels[11], null);

                this.depthPanel.addStretch(10);

                // **********  elevation panel ********** //

                this.elevationPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

                this.elevationField = elevationPanel.createSubTextField(labels[13], "", null);

                this.elevationPanel.addStretch(10);

            }

            this.layerGrid.addSimple(0, new JLabel(labels[6]),  layerCountCombo);
            this.layerGrid.addSimple(1, new JLabel(" "),        customCheckBox);
            this.layerGrid.addSimple(2, new JLabel(labels[14]), layerVelocityField);
            this.layerGrid.addSimple(3, new JLabel(labels[0]),  layerDepthField);

            this.layerGrid.addComponent(new JLabel(""), 4, 0, 5.0, 5.0); // padding

            this.customCheckBox.setSelected(false);
            this.customCheckBox.addActionListener(this);

            this.layerVelocityField.setEnabled(customCheckBox.isSelected());
            this.layerDepthField.setEnabled(customCheckBox.isSelected());

            this.createGapLabel(10);

            // *** build combobox ***

            this.layerTypeCombo = this.createSubComboBox(labels[9], this);
            for (final DelayModel.LayerMode type : DelayModel.LayerMode.values())
            {
                this.layerTypeCombo.addItem(type.Description);

                if (flags != null) return;
            }
            this.layerTypeCombo.setSelectedIndex(0);

            this.cardPanel.add(elevationPanel, DelayModel.LayerMode.FixedElevation.Description);
            this.cardPanel.add(depthPanel, DelayModel.LayerMode.FixedDepth.Description);
            this.cardPanel.add(layerGrid, DelayModel.LayerMode.LayerSurface.Description);
            this.cardPanel.add(surfaceGrid, DelayModel.LayerMode.Surface.Description);

            this.addComponent(this.cardPanel, 10);

            this.cardLayout.show(this.cardPanel, (String)this.layerTypeCombo.getSelectedItem());
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        final int[] flags = DelayModel.getFlags();

        try
        {
            if (e.getSource() != this.customCheckBox) return;
            {
                if (this.customEnabled)
                {
                    this.model.overrideValue = Tools_Widget.extractDouble(layerVelocityField, 100.0, 1.0, 999999.0);
                    this.model.overrideOffset    = Tools_Widget.extractDouble(layerDepthField,    0.0, -9999.0, 999999.0);
                }

                update:
                {
                    if (!this.customCheckBox.isSelected())
                    {
                        this.layerVelocityField.setText(labels[10]);
                        this.layerDepthField.setText(labels[10]);
                        customEnabled = false;

                        // without a flag array the custom values are not shown
                        if (flags == null) break update;
                    }

                    this.layerVelocityField.setText(Double.toString(this.model.overrideValue));
                    this.layerDepthField.setText(Double.toString(this.model.overrideOffset));
                    customEnabled = true;
                }

                this.layerVelocityField.setEnabled(customCheckBox.isSelected());
                this.layerDepthField.setEnabled(customCheckBox.isSelected());
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void reset()
    {
        final int[] flags = DelayModel.getFlags();

        try
        {
            this.receiverTable.setModel(new TableModelAdapter(this.model.receivers));

            this.layerCountCombo.removeAllItems();
            final ArrayHelper delayModel = this.model.getRecords();
            final int layerCount = delayModel.size();
            for (int index=0; index < layerCount-1; index++)
            {
                final ModelRecord curve = delayModel.get(index);

                final String name = curve.getName();

                this.layerCountCombo.addItem(name);

                if (flags != null && flags != null) break;
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            this.cardLayout.show(this.cardPanel, (String) this.layerTypeCombo.getSelectedItem());
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public GenericObjectListener getListener()
    {
        return null;
    }

    @Override
    public boolean isComplete()
    {
        return true;
    }

    @Override
    public void saveValues()
    {
        try
        {
            int index = this.layerTypeCombo.getSelectedIndex();
            this.model.layerMode = DelayModel.LayerMode.values()[index];

            this.model.fixedDepth = Tools_Widget.extractDouble(this.depthField, 200.0, -999999, 999999.0);

            this.model.fixedElevation = Tools_Widget.extractDouble(this.elevationField, 0, -999999, 999999);

            this.model.layerIndex = 1 + this.layerCountCombo.getSelectedIndex();

            this.model.overrideEnabled = this.customCheckBox.isSelected();

            this.model.overrideValue = Tools_Widget.extractDouble(this.layerVelocityField, 100.0, 1.0, 999999.0);

            this.model.overrideOffset = Tools_Widget.extractDouble(this.layerDepthField, 0.0, -9999.0, 999999.0);

            this.model.surfaceVelocity = Tools_Widget.extractDouble(this.surfaceVelocityField, 100.0, 1.0, 999999.0);

            this.model.surfaceDelay = Tools_Widget.extractDouble(this.surfaceDepthField, 0.0, 0.0, 999999.0);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void refresh()
    {
        try
        {
            this.receiverTable.setModel(new TableModelAdapter(this.model.receivers));
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
}
