/*
 * Runs a wizard page that lets the user pick a delay-time source and enter the parameters for that
 * source, then copies everything into the shared DelayTimeModel2 in saveValues. The source combo
 * lists the DelayTimeSource descriptions in values() order. Each description is also the key of a
 * card in a CardLayout, so changing the selection swaps in the matching parameter panel.
 * saveValues maps the combo index back to the enum by position. A table shows settings.dataRows
 * and is rebound on refresh and reset. refresh also rebuilds the refractor combo from
 * settings.refractorCount.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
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

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class DelayTimeOptionsPage
    extends LinearLayoutWidget
    implements ItemListener, ActionListener, WizardPage
{
    protected DelayTimeModel2 settings;

    /**
     * Holds the enum descriptions in values() order. The selected string is also the card key
     * passed to cardLayout.show.
     */
    protected JComboBox<String> timeSourceCombo;
    protected JPanel cardPanel = new JPanel();
    protected CardLayout cardLayout = new CardLayout();
    protected GridLayoutWidget columnPanel;
    protected JComboBox<String> columnCombo = new JComboBox<String>();
    protected JButton refreshButton = new JButton(uiText[9]);

    protected GridLayoutWidget surfacePanel;
    /**
     * saveValues parses this field into settings.surfaceVelocity.
     */
    protected JTextField surfaceNameField = new JTextField(uiText[18]);
    protected JTextField surfaceDepthField = new JTextField(uiText[3]);
    
    protected GridLayoutWidget refractorPanel;
    /**
     * refresh fills this combo with one entry per refractor. saveValues stores the selected index
     * plus one as settings.selectedRefractor.
     */
    protected JComboBox<String> refractorCountCombo = new JComboBox<String>();
    protected JCheckBox overrideCheck = new JCheckBox(uiText[2]);
    protected JTextField velocityField = new JTextField(uiText[8]);
    protected JTextField offsetField = new JTextField(uiText[8]);
    /**
     * True while the velocity and offset fields hold override values. On the next toggle, those
     * values are parsed back into settings before the fields are overwritten.
     */
    protected boolean overrideActive = false;
    
    protected LinearLayoutWidget depthPanel;
    /**
     * Replaced in the constructor by the field that depthPanel.createSubTextField returns.
     */
    protected JTextField depthField = new JTextField(uiText[4]);
    
    protected LinearLayoutWidget elevationPanel;
    /**
     * Replaced in the constructor by the field that elevationPanel.createSubTextField returns.
     */
    protected JTextField elevationField = new JTextField(uiText[12]);

    protected JTable dataTable = new JTable();
    
    public DelayTimeOptionsPage(DelayTimeModel2 settings)
    {
        super(Direction.Vertical, 3, null);
        try
        {
            this.settings = settings;
            
            addComponent(new JLabel(uiText[16]), 0);
            dataTable.setShowGrid(true);
            dataTable.setGridColor(Color.LIGHT_GRAY);
            // The table wraps the current dataRows. refresh and reset build a new adapter so the
            // table shows whatever rows the model holds at that time.
            dataTable.setModel(new TableModelAdapter(this.settings.dataRows));
            addComponent(new JScrollPane(dataTable), 11);
            
            cardPanel.setLayout(cardLayout);

            surfacePanel = new GridLayoutWidget(0, null);
            int row = 0;
            surfacePanel.addSimple(row++, new JLabel(uiText[13]), surfaceNameField);
            surfacePanel.addSimple(row++, new JLabel(uiText[6]), surfaceDepthField);
            surfacePanel.addComponent(new JLabel(""), row, 0, 5.0, 5.0);

            refractorPanel = new GridLayoutWidget(0, null);
            depthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
            elevationPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
            
            depthField = depthPanel.createSubTextField(uiText[14], uiText[0], null);
            depthPanel.addStretch(10);
            
            elevationField = elevationPanel.createSubTextField(uiText[15], "", null);
            elevationPanel.addStretch(10);

            row = 0;
            refractorPanel.addSimple(row++, new JLabel(" "), overrideCheck);
            refractorPanel.addSimple(row++, new JLabel(uiText[1]), velocityField);
            refractorPanel.addSimple(row++, new JLabel(uiText[5]), offsetField);
            refractorPanel.addComponent(new JLabel(""), row, 0, 5.0, 5.0);
            overrideCheck.setSelected(false);
            overrideCheck.addActionListener(this);
            // The box starts unticked, so both override fields start disabled.
            velocityField.setEnabled(overrideCheck.isSelected());
            offsetField.setEnabled(overrideCheck.isSelected());

            columnPanel = new GridLayoutWidget(0, null);
            row = 0;
            columnPanel.addSimple(row++, new JLabel(uiText[11]), columnCombo);
            refreshButton.addActionListener(this);
            columnPanel.addComponent(refreshButton, row++, 1);
            columnPanel.addComponent(new JLabel(""), row, 0, 5.0, 5.0);

            // The column list is loaded once here. The refresh button repeats this load on demand.
            RefractionModel model = RefractionModel.getInstance();
            ArrayList<String> columnNames =
                model.getColumnNames(model.getHierarchy(), true);
            for (String item : columnNames)
            {
                columnCombo.addItem(item);
            }
            createGapLabel(10);
            timeSourceCombo = createSubComboBox(uiText[17], this);
            for (DelayTimeModel2.DelayTimeSource item
                 : DelayTimeModel2.DelayTimeSource.values())
            {
                timeSourceCombo.addItem(item.Description);
            }
            // The cards are added only after this selection, so the matching card is shown
            // explicitly once they all exist.
            timeSourceCombo.setSelectedIndex(0);

            // one card per time source, keyed by its description
            cardPanel.add(elevationPanel,
                DelayTimeModel2.DelayTimeSource.FixedElevation.Description);
            cardPanel.add(depthPanel,
                DelayTimeModel2.DelayTimeSource.FixedDepth.Description);
            cardPanel.add(refractorPanel,
                DelayTimeModel2.DelayTimeSource.RefractorSurface.Description);
            cardPanel.add(surfacePanel,
                DelayTimeModel2.DelayTimeSource.Surface.Description);
            cardPanel.add(columnPanel,
                DelayTimeModel2.DelayTimeSource.DatabaseColumn.Description);
            addComponent(cardPanel, 10);
            // Shows the card for the initially selected source. Later changes are handled in
            // itemStateChanged.
            cardLayout.show(cardPanel, (String)timeSourceCombo.getSelectedItem());
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent be)
    {
        try
        {
            if (be.getSource() == refreshButton)
            {
                // The list is cleared before reloading so columns are not duplicated. The
                // selection falls back to the first reloaded item.
                columnCombo.removeAllItems();
                RefractionModel model = RefractionModel.getInstance();
                ArrayList<String> columnNames =
                    model.getColumnNames(model.getHierarchy(), true);
                for (String item : columnNames)
                {
                    columnCombo.addItem(item);
                }
                // Returns so a refresh click is not also checked against the override box.
                return;
            }
            if (be.getSource() == overrideCheck)
            {
                // If the fields held override values, they are saved into settings first, with the
                // same ranges saveValues uses. This keeps the user's typed values when the box is
                // unticked.
                if (overrideActive)
                {
                    settings.velocity = Tools_Widget.extractDouble(velocityField,
                        100.0, 1.0, 999999.0);
                    settings.offset = Tools_Widget.extractDouble(offsetField, 0.0,
                        -9999.0, 999999.0);
                }
                // When ticked, the fields show the stored numbers. For example, a stored velocity
                // of 100.0 appears as "100.0".
                if (overrideCheck.isSelected())
                {
                    velocityField.setText(Double.toString(settings.velocity));
                    offsetField.setText(Double.toString(settings.offset));
                    overrideActive = true;
                }
                else
                {
                    velocityField.setText(uiText[7]);
                    offsetField.setText(uiText[8]);
                    overrideActive = false;
                }
                // The fields are editable only while the override box is ticked.
                velocityField.setEnabled(overrideCheck.isSelected());
                offsetField.setEnabled(overrideCheck.isSelected());
            }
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
            dataTable.setModel(new TableModelAdapter(settings.dataRows));
            refractorCountCombo.removeAllItems();
            // Runs from 1 to refractorCount inclusive. With refractorCount 3 there are three
            // entries, and picking the second gives index 1, so saveValues stores
            // selectedRefractor 2. With a count of 0 the combo is empty and the stored value
            // becomes 0.
            for (int index = 1; index <= settings.refractorCount; ++index)
            {
                refractorCountCombo.addItem(String.format(uiText[10], index));
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void itemStateChanged(ItemEvent ie)
    {
        try
        {
            // The cast holds because every item added to this combo is a description string, and
            // that same string is the card's key.
            cardLayout.show(cardPanel, (String)timeSourceCombo.getSelectedItem());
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
        // This page does no validation. Out-of-range numbers are handled by the value ranges used
        // in saveValues.
        return true;
    }

    @Override
    public void saveValues()
    {
        try
        {
            // The index is used directly on DelayTimeSource.values(). This works only while the
            // combo keeps values() order with no extra items.
            int index = timeSourceCombo.getSelectedIndex();
            // If the column list is empty, getSelectedItem returns null and toString throws. The
            // catch reports the exception, and none of the later settings are written.
            settings.columnName = columnCombo.getSelectedItem().toString();
            settings.timeSource = DelayTimeModel2.DelayTimeSource.values()[index];

            settings.fixedDepth = Tools_Widget.extractDouble(depthField, 200.0, -999999.0, 999999.0);
            settings.fixedElevation = Tools_Widget.extractDouble(elevationField, 0.0, -999999.0, 999999.0);

            settings.selectedRefractor = 1 + refractorCountCombo.getSelectedIndex();
            settings.overrideEnabled = overrideCheck.isSelected();
            // Velocity and offset are read whether or not the override is ticked. overrideEnabled
            // records whether they should apply.
            settings.velocity = Tools_Widget.extractDouble(velocityField, 100.0, 1.0, 999999.0);
            settings.offset = Tools_Widget.extractDouble(offsetField, 0.0, -9999.0, 999999.0);

            settings.surfaceVelocity = Tools_Widget.extractDouble(surfaceNameField, 100.0, 1.0, 999999.0);
            settings.surfaceDepth = Tools_Widget.extractDouble(surfaceDepthField, 0.0, 0.0, 999999.0);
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
            // Only the table is rebound. The entered values and selections stay as they are.
            dataTable.setModel(new TableModelAdapter(settings.dataRows));
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    private static final String[] uiText;

    // decodes the page's UI texts from two length-prefixed data blocks
    static {
        String[] decoded = new String[19];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 3;
        int pos = -1;
        int xorBase = 80;
        boolean secondBlock = false;
        for (;;) {
            pos++;
            // A chunk is taken only when it fits fully inside the current data. Otherwise an empty
            // array is produced.
            char[] chars = (pos + chunkLength <= data.length() ? data.substring(pos, pos + chunkLength) : "").toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int keyValue = switch (k % 7) {
                    case 0 -> 123;
                    case 1 -> 105;
                    case 2 -> 69;
                    case 3 -> 73;
                    case 4 -> 31;
                    case 5 -> 126;
                    default -> 86;
                };
                // Each character is XORed with the block's base value combined with one of seven
                // keys, chosen by the character's position mod 7.
                chars[k] ^= (xorBase ^ keyValue);
            }
            decoded[count++] = new String(chars).intern();
            // The character after each chunk sets the next chunk's length. When the data is used
            // up, the loop moves once to the second block with its own starting length and base,
            // then ends.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = 20;
            pos = -1;
            xorBase = 43;
            secondBlock = true;
        }
        uiText = decoded;
    }
}
