/*
 * Builds a vertical wizard page of three titled groups of Swing controls, keeps each control's
 * enabled state in line with the checkboxes that govern it, and copies the entered values into the
 * ImportSettings object passed to the constructor. Label texts come from a static table built once
 * when the class loads. Checkbox clicks go through actionPerformed and handleGenericObjectListener
 * to updateEnabledStates, which refresh also runs. The row arrays exist only after createMainPanel
 * has run, so state updates and saveValues depend on the constructor having built that panel
 * first.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Implements both ActionListener and GenericObjectListener.Listener, so widget clicks and outside
 * notifications end in the same enabled-state update.
 */
public class SegyOptionsPanel extends LinearLayoutWidget implements WizardPage, ActionListener,GenericObjectListener.Listener
{
    protected ImportSettings settings;
    protected JCheckBox enableBox;
    protected JTextField sampleRateField;
    protected JTextField scaleField;
    protected JCheckBox filterBox;
    protected JTextField filterLowField;
    protected JTextField filterHighField;
    protected JCheckBox limitBox;
    protected JTextField limitLowField;
    protected JTextField limitHighField;
    protected JCheckBox countEnableBox;
    protected JCheckBox sortBox;
    protected JTextField countField;
    protected JCheckBox rangeBox;
    protected JTextField maxValueField;
    protected JTextField minValueField;
    protected JCheckBox extraBox;
    protected JTextField extraAField;
    protected JTextField extraBField;
    /**
     * These five arrays are parallel and indexed by row. createMainPanel sizes them from rowCount
     * and fills them, so they are null before it runs.
     */
    protected JCheckBox[] rowChecks;
    protected JComboBox[] rowCombos;
    protected JTextField[] rowFirstFields;
    protected JTextField[] rowSecondFields;
    protected JTextField[] rowThirdFields;
    protected GridLayoutWidget rowsGrid;
    /**
     * Set to 3 in the constructor before createMainPanel, which sizes the row arrays from it.
     */
    protected int rowCount;
    /**
     * Holds 40 entries, which the constructor and panel builders pick out by fixed index.
     */
    private static final String[] labelTexts;

    // Decode the label texts: each chunk starts with its length, chars are XOR-ed with the part key and a mask
    static
    {
        // Every slot is pre-filled, so a slot the loop never reaches holds a String and is never
        // null.
        String[] texts = new String[40];
        java.util.Arrays.fill(texts, "");
        int count = 0;
        String data = "";
        int length = "".length();
        // A char literal here, so its numeric code is the length of the first chunk.
        int chunkLength = '3';
        int key = 94;
        // Starts at -1 because the loop increments pos before reading, so the first chunk begins
        // at index 0.
        int pos = -1;
        boolean secondPart = false;
        while(true)
        {
            pos++;
            // A chunk that would run past the end of data becomes an empty array, but it still
            // takes a slot in texts.
            char[] chars = (pos + chunkLength <= data.length() ? data.substring(pos, pos + chunkLength) : "").toCharArray();
            for(int index = 0; index < chars.length; index++)
            {
                int mask;
                // The mask cycles with period seven, so the eighth character of a chunk reuses the
                // first mask, and each character is XOR-ed with key^mask.
                switch(index % 7)
                {
                    case 0:
                        mask = 4;
                        break;
                    case 1:
                        mask = 60;
                        break;
                    case 2:
                        mask = 15;
                        break;
                    case 3:
                        mask = 16;
                        break;
                    case 4:
                        mask = 54;
                        break;
                    case 5:
                        mask = 98;
                        break;
                    default:
                        mask = 25;
                        break;
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
            }
            texts[count++] = new String(chars).intern();
            // After a chunk, pos points at the character that holds the next chunk's length, and
            // the increment at the top of the loop then skips that character.
            pos += chunkLength;
            if(pos < length)
            {
                chunkLength = data.charAt(pos);
                continue;
            }
            // There are two parts, decoded one after the other. The second resets data, length,
            // first chunk length, key and pos, and the loop ends once that part runs out.
            if(secondPart)
                break;
            secondPart = true;
            data = "";
            length = "".length();
            chunkLength = 11;
            key = 103;
            pos = -1;
        }
        labelTexts = texts;
    }

    public SegyOptionsPanel(ImportSettings settings)
    {
        super(Direction.Vertical, 3, null);
        // Properties
        enableBox = new JCheckBox(labelTexts[29]);
        // The widgets are created before the panel builders run, because the builders place them
        // and register listeners on them.
        sampleRateField = new JTextField(labelTexts[8]);
        scaleField = new JTextField("");
        filterBox = new JCheckBox(labelTexts[23]);
        filterLowField = new JTextField("");
        filterHighField = new JTextField(labelTexts[35]);
        limitBox = new JCheckBox(labelTexts[17]);
        limitLowField = new JTextField("");
        limitHighField = new JTextField("");
        countEnableBox = new JCheckBox(labelTexts[22]);
        sortBox = new JCheckBox(labelTexts[18]);
        countField = new JTextField("");
        rangeBox = new JCheckBox(labelTexts[12]);
        maxValueField = new JTextField(labelTexts[2]);
        minValueField = new JTextField(labelTexts[14]);
        extraBox = new JCheckBox(labelTexts[32]);
        extraAField = new JTextField(labelTexts[20]);
        extraBField = new JTextField(labelTexts[37]);
        rowCount = 3;
        try
        {
            this.settings = settings;

            // Layout
            addComponent(createMainPanel(), 0);
            addComponent(createRangePanel(), 0);
            addComponent(createExtraPanel(), 0);
            addStretch(10);
        }
        catch (Exception e)
        {
            // An exception is logged and the page is left with whatever groups were added before
            // the failure.
            ExceptionMonitor.add(e);
        }
    }
    public void handleGenericObjectListener(Object sender, Object item)
    {
        try
        {
            // Both sender and item are ignored, and each notification simply re-derives every
            // enabled state from the current checkbox selections.
            updateEnabledStates();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    protected void updateEnabledStates()
    {
        // When reloadItem returns non-null, the row loop below stops after row 0. This matches
        // createMainPanel, which then builds only that row.
        String item = ImportSettings.reloadItem();
        try
        {
            // The range group can be used only when the default directory equals labelTexts[4],
            // compared without regard to case.
            boolean isDefaultDirectory = labelTexts[4].equalsIgnoreCase(ImportSettings.getDefaultDirectory());
            boolean enabled = enableBox.isSelected();
            for(int row = 0; row < rowCount; row++)
            {
                rowChecks[row].setEnabled(enableBox.isSelected());
                rowCombos[row].setEnabled(enableBox.isSelected());
                rowFirstFields[row].setEnabled(enableBox.isSelected());
                rowSecondFields[row].setEnabled(enableBox.isSelected());
                rowThirdFields[row].setEnabled(enableBox.isSelected());
                if(item != null)
                    break;
            }
            sampleRateField.setEnabled(enableBox.isSelected());
            scaleField.setEnabled(enableBox.isSelected());

            // The filter and limit fields need both their own checkbox and enableBox to be ticked.
            filterLowField.setEnabled((filterBox.isSelected()) && enableBox.isSelected());
            filterHighField.setEnabled((filterBox.isSelected()) && enableBox.isSelected());
            limitLowField.setEnabled((limitBox.isSelected()) && enableBox.isSelected());
            limitHighField.setEnabled((limitBox.isSelected()) && enableBox.isSelected());
            // The count field and the sort box depend only on countEnableBox, not on enableBox.
            countField.setEnabled(countEnableBox.isSelected());
            sortBox.setEnabled(countEnableBox.isSelected());
            // When the range group is unavailable, rangeBox is also deselected, so saveValues then
            // writes skipHeader as false.
            if(isDefaultDirectory && enabled)
            {
                rangeBox.setEnabled(true);
            }
            else
            {
                rangeBox.setSelected(false);
                rangeBox.setEnabled(false);
            }
            maxValueField.setEnabled(isDefaultDirectory && rangeBox.isSelected());
            minValueField.setEnabled(isDefaultDirectory && rangeBox.isSelected());
            extraBox.setEnabled(enabled);
            // Deselecting extraBox here also disables both extra fields on the next two lines
            // within the same pass.
            if(!enabled)
                extraBox.setSelected(false);
            extraBField.setEnabled(extraBox.isSelected());
            extraAField.setEnabled(extraBox.isSelected());

            ArrayList<float[]> points = new ArrayList<>();
            for(int index = 0; index < points.size(); index++)
            {
                float[] point = points.get(index);
                if(item != null)
                    return;
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    /** ActionListener */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Passes nulls because the handler ignores sender and item.
            handleGenericObjectListener(null, null);
        }
        catch (Exception x)
        {
            ExceptionMonitor.add(x);
        }
    }
    /// PANEL GROUPS ///
    protected JComponent createExtraPanel()
    {
        try
        {
            // Warning
            JLabel warningLabel = new JLabel(labelTexts[24]);
            // Red text makes the warning stand out from the other labels.
            warningLabel.setForeground(Color.red);
            // Panel
            LinearLayoutWidget panel = LinearLayoutWidget.vert(3, labelTexts[3]);
            panel.addComponent(warningLabel, 0);
            panel.addComponent(extraBox, 0);
            panel.addHorzPair(new JLabel(labelTexts[33]), 0, extraAField, 10);
            panel.addHorzPair(new JLabel(labelTexts[13]), 0, extraBField, 10);
            // Initial States
            extraAField.setEnabled(false);
            // Both fields start disabled and are enabled only by updateEnabledStates once extraBox
            // is ticked.
            extraBField.setEnabled(false);
            extraBox.addActionListener(this);
            // Stays disabled until enableBox is ticked and updateEnabledStates runs.
            extraBox.setEnabled(false);
            return panel;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        // A failure yields null, which the constructor still passes to addComponent.
        return null;
    }
    protected JComponent createRangePanel()
    {
        try
        {
            // Warning
            JLabel warningLabel = new JLabel(labelTexts[0]);
            warningLabel.setForeground(Color.red);
            // Panel
            LinearLayoutWidget panel = LinearLayoutWidget.vert(3, labelTexts[36]);
            String description = labelTexts[30];
            panel.addComponent(warningLabel, 0);
            panel.addComponent(new JLabel(description), 0);
            panel.addComponent(rangeBox, 0);
            panel.addHorzPair(new JLabel(labelTexts[5]), 0, maxValueField, 10);
            panel.addHorzPair(new JLabel(labelTexts[1]), 0, minValueField, 10);
            maxValueField.setEnabled(false);
            minValueField.setEnabled(false);
            rangeBox.addActionListener(this);
            // Stays disabled until updateEnabledStates finds both the matching default directory
            // and a ticked enableBox.
            rangeBox.setEnabled(false);
            return panel;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        // A failure yields null, which the constructor still passes to addComponent.
        return null;
    }
    protected JComponent createMainPanel()
    {
        String item = ImportSettings.reloadItem();
        try
        {
            // Panel
            LinearLayoutWidget mainPanel = LinearLayoutWidget.vert(3, labelTexts[34]);
            mainPanel.addComponent(new JLabel(labelTexts[9]), 0);
            mainPanel.addComponent(enableBox, 0);
            // -- Grid
            GridLayoutWidget grid = mainPanel.createGridLayoutWidget(0, 0);
            // Each addSimple call takes col and then increments it, so the eleven label-and-widget
            // pairs go into successive positions.
            int col = 0;
            grid.addSimple(col++, new JLabel(labelTexts[26]), sampleRateField);
            grid.addSimple(col++, new JLabel(labelTexts[10]), scaleField);
            grid.addSimple(col++, new JLabel(" "), filterBox);
            grid.addSimple(col++, new JLabel(labelTexts[6]), filterLowField);
            grid.addSimple(col++, new JLabel(labelTexts[21]), filterHighField);
            grid.addSimple(col++, new JLabel(" "), limitBox);
            grid.addSimple(col++, new JLabel(labelTexts[7]), limitLowField);
            grid.addSimple(col++, new JLabel(labelTexts[11]), limitHighField);
            grid.addSimple(col++, new JLabel(" "), countEnableBox);
            grid.addSimple(col++, new JLabel(labelTexts[27]), countField);
            grid.addSimple(col++, new JLabel(" "), sortBox);
            // Sort starts ticked, but stays disabled until countEnableBox is ticked.
            sortBox.setSelected(true);
            countField.setEnabled(countEnableBox.isSelected());
            sortBox.setEnabled(countEnableBox.isSelected());
            // A new JCheckBox starts unselected, so the fields governed by enableBox and filterBox
            // begin disabled.
            sampleRateField.setEnabled(false);
            scaleField.setEnabled(false);
            filterLowField.setEnabled(false);
            filterHighField.setEnabled(false);
            // Assign Handlers
            countEnableBox.addActionListener(this);
            enableBox.addActionListener(this);
            filterBox.addActionListener(this);
            limitBox.addActionListener(this);
            // -- Create the rows
            rowChecks = new JCheckBox[rowCount];
            rowCombos = new JComboBox[rowCount];
            rowFirstFields = new JTextField[rowCount];
            rowSecondFields = new JTextField[rowCount];
            rowThirdFields = new JTextField[rowCount];
            rowsGrid = mainPanel.createGridLayoutWidget(0, labelTexts[39], 0);
            // -- Setup the Header Labels
            col = 0;
            // The header takes position 0 of rowsGrid, and the loop below continues from col, so
            // the rows follow it.
            rowsGrid.addSimple(col++, new JLabel(""), new JLabel(labelTexts[15]), new JLabel(labelTexts[38]), new JLabel(labelTexts[25]), new JLabel(labelTexts[16]), 0, 1, 2, 2, 2);

            for (int row = 0; row < rowCount; row++)
            {
                // -- Create the Widgets
                rowChecks[row] = new JCheckBox(labelTexts[31]);
                rowCombos[row] = new JComboBox();
                // Each combo gets two entries and selects the first by default, so the index saved
                // as format is 0 or 1.
                rowCombos[row].addItem(labelTexts[28]);
                rowCombos[row].addItem(labelTexts[19]);
                rowFirstFields[row] = new JTextField("");
                rowSecondFields[row] = new JTextField("");
                rowThirdFields[row] = new JTextField("");
                // -- Add the Row
                rowsGrid.addSimple(col++, rowChecks[row], rowFirstFields[row], rowCombos[row], rowSecondFields[row], rowThirdFields[row], 0, 1, 2, 2, 2);
                // With a non-null reload item only row 0 is built, which leaves the other array
                // slots null. Every row loop in this class breaks at the same point, so those
                // slots are never read.
                if(item != null)
                    break;
            }
            // -- Set the initial enabled states
            for (int row = 0; row < rowCount; row++)
            {
                rowChecks[row].setEnabled(enableBox.isSelected());
                rowCombos[row].setEnabled(enableBox.isSelected());
                rowFirstFields[row].setEnabled(enableBox.isSelected());
                rowSecondFields[row].setEnabled(enableBox.isSelected());
                rowThirdFields[row].setEnabled(enableBox.isSelected());
                if(item != null)
                    break;
            }
            return mainPanel;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    /** WizardPage */
    @Override
    public void reset()
    {
    }
    /**
     * Returns null, so this page gives the wizard no listener of its own.
     */
    @Override
    public GenericObjectListener getListener()
    {
        return null;
    }
    @Override
    public boolean isComplete()
    {
        // Always true, so this page never holds the wizard back.
        return true;
    }
    @Override
    public void saveValues()
    {
        String item = ImportSettings.reloadItem();
        try
        {
            try
            {
                // Clearing first means each save replaces the header list instead of adding to the
                // previous one.
                settings.headerFields.clear();
                if(enableBox.isSelected())
                {
                    int row = 0;
                    // The do-while reads row 0 before testing the bound, so it relies on rowCount
                    // being at least one.
                    do
                    {
                        if(rowChecks[row].isSelected())
                        {
                            ImportSettings.SegyField field = new ImportSettings.SegyField();
                            // Saves the combo's selected index, not its text.
                            field.format = rowCombos[row].getSelectedIndex();
                            field.start = Tools_Widget.extractInteger(rowFirstFields[row], 1, 1, 237);
                            field.lowerBound = Tools_Widget.extractInteger(rowSecondFields[row], 1, -999999999, 999999999);
                            field.upperBound = Tools_Widget.extractInteger(rowThirdFields[row], 1, -999999999, 999999999);
                            settings.headerFields.add(field);
                        }
                        row++;
                    }
                    while(row < rowCount && item == null);
                }
            }
            catch (Exception e)
            {
                // If a header row fails, the error is printed and the rest of the header list is
                // skipped, but all the settings below are still saved.
                e.printStackTrace();
            }
            // Takes verbose from countEnableBox and strictParsing from sortBox.
            settings.verbose = countEnableBox.isSelected();
            settings.strictParsing = sortBox.isSelected();
            settings.bytesPerSample = Tools_Widget.extractInteger(countField, 2, 2, 50);
            settings.autoDetect = enableBox.isSelected();
            settings.maxOffset = (float)Tools_Widget.extractDouble(sampleRateField, 2000.0, 200.0, 10000.0);
            settings.offsetStep = (float)Tools_Widget.extractDouble(scaleField, 4.0, 2.0, 8.0);
            settings.useCache = limitBox.isSelected();
            settings.firstTrace = Tools_Widget.extractInteger(limitLowField, 0, 0, 50000);
            settings.maxTraces = Tools_Widget.extractInteger(limitHighField, 0, 0, 510000);
            settings.compressed = filterBox.isSelected();
            settings.startOffset = (float)Tools_Widget.extractDouble(filterLowField, 0.0, 0.0, 50000.0);
            settings.endOffset = (float)Tools_Widget.extractDouble(filterHighField, 20000.0, 0.0, 510000.0);
            // This reads false whenever the range group is unavailable, because
            // updateEnabledStates clears rangeBox in that case.
            settings.skipHeader = rangeBox.isSelected();
            // The value read from minValueField is halved, so an entry of 200 gives a delayTime of
            // 100.
            settings.delayTime = 0.500f * (float)Tools_Widget.extractDouble(minValueField, 200.0, 40.0, 1000.0);
            settings.timeWindow = (float)Tools_Widget.extractDouble(maxValueField, 5000.0, 800.0, 10000.0);
            settings.ignoreErrors = extraBox.isSelected();
            settings.traceSpacing = (float)Tools_Widget.extractDouble(extraAField, 100.0, 40.0, 1000.0);
            settings.shotSpacing = (float)Tools_Widget.extractDouble(extraBField, 10.0, 1.0, 99.0);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    @Override
    public void refresh() 
    {
        try
        {
            // Re-applies every enabled-state rule, so controls match the current selections and
            // the reload item whenever the page is shown again.
            updateEnabledStates();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
}
