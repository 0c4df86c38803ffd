package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.ColumnLogger;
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

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class VelocityModelPage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage
{
    protected DelayModel model;

    protected JComboBox<String> typeCombo;
    protected JPanel cardPanel = new JPanel();
    protected CardLayout cardLayout = new CardLayout();

    protected JTextField depthField;

    protected LinearLayoutWidget depthPanel;
    protected JTextField elevationField = new JTextField(labels[6]);
    protected JTextField depthOffsetField = new JTextField("");

    protected LinearLayoutWidget elevationPanel;
    protected JTextField elevationOffsetField = new JTextField(labels[0]);

    protected JTable receiverTable = new JTable();
    protected JTable sourceTable = new JTable();

    private static final String[] labels;

    // decodes the string table
    static
    {
        final String[] decoded = new String[12];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int length = ""
                .length();
        char chunkLength = '\u0004';
        int position = -1;
        int key = 127;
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
                        mask = 19;
                        break;
                    case 1:
                        mask = 86;
                        break;
                    case 2:
                        mask = 53;
                        break;
                    case 3:
                        mask = 6;
                        break;
                    case 4:
                        mask = 46;
                        break;
                    case 5:
                        mask = 107;
                        break;
                    default:
                        mask = 100;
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
            length = ""
                    .length();
            chunkLength = ')';
            position = -1;
            key = 1;
            lastPart = true;
        }

        labels = decoded;
    }

    public VelocityModelPage(final DelayModel delayModel)
    {
        super(Direction.Vertical, 0, null);

        final int[] flags = DelayModel.getFlags();

        try
        {
            this.model = delayModel;

            this.addComponent(new JLabel(labels[11]), 0);

            this.receiverTable.setShowGrid(true);
            this.receiverTable.setGridColor(Color.LIGHT_GRAY);
            this.receiverTable.setModel(new TableModelAdapter(this.model.receivers));
            this.addComponent(new JScrollPane(this.receiverTable), 11);

            this.addComponent(new JLabel(labels[1]), 0);

            this.sourceTable.setShowGrid(true);
            this.sourceTable.setGridColor(Color.LIGHT_GRAY);
            this.sourceTable.setModel(new TableModelAdapter(this.model.sources));
            this.addComponent(new JScrollPane(this.sourceTable), 11);

            this.cardPanel.setLayout(this.cardLayout);

            // **********  depth panel ********** //

            this.depthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

            this.elevationField = depthPanel.createSubTextField(labels[5], labels[7], null);
            this.depthOffsetField = this.depthPanel.createSubTextField(labels[10],"",null);

            this.depthPanel.addStretch(10);

            // **********  elevation panel ********** //

            this.elevationPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

            this.elevationOffsetField = this.elevationPanel.createSubTextField(labels[3],"",null);

            this.elevationPanel.addStretch(10);

            this.createGapLabel(14);

            // *** build cards ***

            this.typeCombo = this.createSubComboBox(labels[4], this);
            cards:
            {
                for (final DelayModel.DelayMode type : DelayModel.DelayMode.values())
                {
                    this.typeCombo.addItem(type.Description);

                    // a set flag array stops after the first entry and skips the card setup
                    if (flags != null) break cards;
                }

                this.typeCombo.setSelectedIndex(0);

                this.cardPanel.add(elevationPanel,DelayModel.DelayMode.FixedElevation.Description);
                this.cardPanel.add(depthPanel,DelayModel.DelayMode.FixedDepth.Description);

                this.addComponent(this.cardPanel, 10);

                this.depthField = this.createSubTextField(labels[9], labels[2], null);

                this.createGapLabel(14);
            }

            RefractionModel.getInstance().initialize();
            this.cardLayout.show(this.cardPanel, (String) this.typeCombo.getSelectedItem());
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void reset()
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

    @Override
    public void actionPerformed(ActionEvent e)
    {

    }

    protected void validateSettings()
    {
        try
        {
            this.saveValues();

            ColumnLogger.checkRange(this.model.records, -888, 888);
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
            this.cardLayout.show(this.cardPanel, (String) this.typeCombo.getSelectedItem());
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
            int index = this.typeCombo.getSelectedIndex();
            this.model.delayMode = DelayModel.DelayMode.values()[index];

            this.model.depth  = Tools_Widget.extractDouble(this.depthField, 200.0, 10, 999999);

            this.model.elevation = Tools_Widget.extractDouble(this.elevationField, 200.0, -999999, 999999);

            this.model.thickness  = Tools_Widget.extractDouble(this.depthOffsetField,  0, 0, 999999);
            this.model.depthStep  = Tools_Widget.extractDouble(this.elevationOffsetField,  0, -999999, 999999);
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
            this.sourceTable.setModel(new TableModelAdapter(this.model.sources));

            final ArrayList<String> list = ColumnLogger.getStringList(labels[8]);
            Collections.sort(list);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
}
