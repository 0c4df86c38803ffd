package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.LogRatioColumnWriter;
import com.BrasaLin.Data.TraceTable.TraceFilterJob;
import com.BrasaLin.Refraction.PickNotifier;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Shared.CheckBoxPanel;
import com.BrasaLin.Windows.Shared.InputDialog;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ColumnPickDialog extends JDialog implements ActionListener, ITraceTableScannerMonitor
{
    protected JButton addColumnButton = new JButton(STRINGS[13]); // add a new column to the table
    protected JButton rangeButton;  // bring up the dialog to configure ranges
    protected JButton okButton = new JButton(STRINGS[21]);  // do the filtering
    protected JButton cancelButton = new JButton(STRINGS[4]);  // done
    protected JRadioButton allColumnsRadio = new JRadioButton(STRINGS[24]);
    protected JRadioButton filteredRadio = new JRadioButton(STRINGS[19]);
    protected ButtonGroup radioGroup = new ButtonGroup();   // to organize the radio buttons
    protected JCheckBox zeroFloorCheck = new JCheckBox(STRINGS[12]);   // use zero as the forced minimum of the filter
    protected JCheckBox reverseCheck = new JCheckBox(STRINGS[22]);
    protected CheckBoxPanel parameterPanel = new CheckBoxPanel();   // parameter selector
    protected JCheckBox smoothCheck = new JCheckBox(STRINGS[47]);   // smoothing option of the filter
    protected JTextField thresholdField = new JTextField("");   // threshold passed to the filter
    protected JCheckBox limitCheck = new JCheckBox(STRINGS[9]);  // enables the limit combo
    protected JComboBox<String> limitCombo = new JComboBox<String>();    // list of options for limiting number of values
    protected ComboStringListWrapper firstColumnCombo = new ComboStringListWrapper();    // first column selection
    protected ComboStringListWrapper secondColumnCombo = new ComboStringListWrapper();   // second column selection, used as input to the filter
    protected JProgressBar progressBar = new JProgressBar();    // progress of table scans
    public boolean done = false;    // true when the dialog is done
    protected ArrayList<ColumnRangeRow> rangeRows = new ArrayList<ColumnRangeRow>();    // array that makes adding range rows easier
    protected static ColumnPickDialog instance;   // static instance of the dialog
    protected ArrayList<String> dataSetNames;   // list of data set names
    protected ArrayList<String> catalogNames;   // list of catalog names
    protected ArrayList<String> columnsWithBlank;   // list of columns with an additional blank entry at the start
    protected ArrayList<String> allColumns = new ArrayList<String>();   // list of trace column names
    InputDialog rangeDialog;
    protected AddColumnDialog columnSelector = new AddColumnDialog();  // dialog for adding a column
    protected boolean resultPending = false;    // true if the picks need to be checked when the dialog closes
    private static final String[] STRINGS;

    // decodes the dialog's text strings
    static
    {
        String[] decoded = new String[58];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u000e';
        int key = 62;
        boolean secondPart = false;
        int pos = -1;
        while (true)
        {
            pos++;
            char[] chars = (pos + chunkLength <= data.length() ? data.substring(pos, pos + chunkLength) : "").toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int mask;
                switch (i % 7)
                {
                    case 0:
                        mask = 65;
                        break;
                    case 1:
                        mask = 89;
                        break;
                    case 2:
                        mask = 34;
                        break;
                    case 3:
                        mask = 58;
                        break;
                    case 4:
                        mask = 23;
                        break;
                    case 5:
                        mask = 97;
                        break;
                    default:
                        mask = 68;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength)
            {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart)
                break;
            data = "";
            dataLength = "".length();
            chunkLength = '\u000b';
            pos = -1;
            key = 25;
            secondPart = true;
        }
        STRINGS = decoded;
        instance = null;
    }

    /**
     * This inner class stores everything needed for a row in the column range creation utility
     */
    protected class ColumnRangeRow implements ItemListener
    {
        public JComboBox<String>  sourceCombo = new JComboBox<String>();    // choose source of the range
        public ComboStringListWrapper valueList = new ComboStringListWrapper();    // list of columns/sets/catalogs
        public JTextField minField = new JTextField(""); // parameters field for minimum value in range
        public JTextField maxField = new JTextField(""); // parameters field for maximum value in range
        private static final String[] ROW_STRINGS;

        // decodes the source option strings
        static
        {
            String[] decoded = new String[4];
            java.util.Arrays.fill(decoded, "");
            int count = 0;
            String data = "";
            int dataLength = "".length();
            char chunkLength = '\u0005';
            int key = 57;
            boolean secondPart = false;
            int pos = -1;
            while (true)
            {
                pos++;
                char[] chars = (pos + chunkLength <= data.length() ? data.substring(pos, pos + chunkLength) : "").toCharArray();
                for (int i = 0; i < chars.length; i++)
                {
                    int mask;
                    switch (i % 7)
                    {
                        case 0:
                            mask = 31;
                            break;
                        case 1:
                            mask = 4;
                            break;
                        case 2:
                            mask = 4;
                            break;
                        case 3:
                            mask = 117;
                            break;
                        case 4:
                            mask = 95;
                            break;
                        case 5:
                            mask = 102;
                            break;
                        default:
                            mask = 36;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                if ((pos += chunkLength) < dataLength)
                {
                    chunkLength = data.charAt(pos);
                    continue;
                }
                if (secondPart)
                    break;
                data = "";
                dataLength = "".length();
                chunkLength = '\b';
                pos = -1;
                key = 106;
                secondPart = true;
            }
            ROW_STRINGS = decoded;
        }

        public ColumnRangeRow()
        {
            try
            {
                sourceCombo.addItem(ROW_STRINGS[1]);   // range source option for index 0
                sourceCombo.addItem(ROW_STRINGS[0]);   // range source option for index 1
                sourceCombo.addItem(ROW_STRINGS[3]);    // range source option for index 2
                sourceCombo.addItem(ROW_STRINGS[2]);    // range source option for index 3
                sourceCombo.addItemListener(this);
            }
            catch(Exception z)
            {z.printStackTrace();}
        }

        /**
         * Listener for the combo used to select the source list (from one of the four options)
         * @param e ItemEvent for the combo box change
         */
        @Override
        public void itemStateChanged(ItemEvent e)
        {
            try
            {
                refreshSourceList(); // refresh the source list for this row
            }
            catch(Exception z)
            {ExceptionMonitor.add(z);}
        }

        /**
         * Refresh the source list for this row based on the option selected in the range source combo box
         */
        public void refreshSourceList()
        {
            try
            {
                if (sourceCombo.getSelectedIndex() == 0) // this is index 0 for the combo box
                    valueList.setStringArray(allColumns);    // update the list with all columns
                if (sourceCombo.getSelectedIndex() == 1) // this is index 1 for the combo box
                    valueList.setStringArray(columnsWithBlank);   // update the list with all columns but a blank at the start
                if (sourceCombo.getSelectedIndex() == 2) // this is index 2 for the combo box
                    valueList.setStringArray(dataSetNames); // update the list with the data set names
                if (sourceCombo.getSelectedIndex() == 3) // this is index 3 for the combo box
                    valueList.setStringArray(catalogNames); // update the list with the catalog names
            }
            catch(Exception z)
            {ExceptionMonitor.add(z);}
        }
    }

    /**
     * Function used to get or create an instance of this single static class instance
     * @return returns a reference to the instance of the <i>ColumnPickDialog</i>
     */
    public static ColumnPickDialog getInstance()
    {
        try
        {
            if (instance == null)   // if instance is null
                instance = new ColumnPickDialog();   // create the static class instance
            return instance;  // return the instance
        }
        catch(Exception z)
        {z.printStackTrace(); return null;}
    }
    
    /**
     * Protected constructor (used to create single instance)
     */
    protected ColumnPickDialog() 
    {
        try
        {
            getContentPane().setLayout(new BorderLayout());  // set the layout
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);   // set a layout
            
            GridLayoutWidget columnLayout = layout.createGridLayoutWidget(3, STRINGS[49], 0); // use a grid layout to display the column selections
            columnLayout.addSimple(0, new JLabel(STRINGS[26]), firstColumnCombo); // add the first column selection on the first row
            columnLayout.addSimple(1, new JLabel(STRINGS[8]), secondColumnCombo); // add the second column selection on the second row
            firstColumnCombo.setPreferredSelected(STRINGS[35]);   // default selection
            secondColumnCombo.setPreferredSelected(STRINGS[35]);  // default selection
            
            LinearLayoutWidget columnEntries = layout.createVertical(3, STRINGS[0], 0); // use a group layout to display the radio options
	    radioGroup.add(filteredRadio); // add the filtered radio button to the button group
	    radioGroup.add(allColumnsRadio); // add the all-columns radio button to the button group
	    filteredRadio.addActionListener(this); // add a listener for the filtered-columns option
	    allColumnsRadio.addActionListener(this); // add a listener for the all-columns option
            columnEntries.addComponent(filteredRadio, 0);
            columnEntries.addComponent(allColumnsRadio, 0);
            filteredRadio.setSelected(true); // auto-select the filtered option
            
            LinearLayoutWidget columnSmooth = layout.createVertical(3, STRINGS[57], 0);
            columnSmooth.addComponent(smoothCheck, 0);
            columnSmooth.addHorzPair(new JLabel(STRINGS[33]), 0, thresholdField, 9);
            
            LinearLayoutWidget groupLayout = layout.createVertical(3, STRINGS[56], 0); // use a group layout to display the filter controls
            groupLayout.addComponent(zeroFloorCheck, 0);
            reverseCheck.setSelected(true);
            groupLayout.addComponent(reverseCheck, 0);
            limitCombo.addItem(STRINGS[54]);
            for (int i = 1; i < 10; i++)
                limitCombo.addItem(String.format(STRINGS[55], i));
            limitCombo.setSelectedIndex(0);
            limitCombo.setEnabled(limitCheck.isSelected());
            groupLayout.addHorzPair(limitCheck, 0, limitCombo, 10);
            limitCheck.addActionListener(this);

            layout.addComponent(createRangePanel(), 0);
            layout.addComponent(parameterPanel, 0);
            progressBar.setMaximum(1000);
            layout.addComponent(progressBar, 0);
            layout.addStretch(10);
            
            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonLayout.addComponent(okButton, 0);
            buttonLayout.addComponent(cancelButton, 0);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            addWindowListener(new WindowAdapter() { // the window's close button ends the dialog as the cancel button does
                @Override
                public void windowClosing(WindowEvent e) { cancelButton.doClick(0); }
            });
            buttonLayout.addStretch(10);
            buttonLayout.addComponent(addColumnButton, 0);
            addColumnButton.addActionListener(this); // listener for the button to add a new column to the trace table
            if (isRangeSupported())
            {
                rangeButton = new JButton(STRINGS[18]);
                buttonLayout.addComponent(rangeButton, 0);
                rangeButton.addActionListener(this);
            }
            
            getContentPane().add(layout, STRINGS[48]);
            getContentPane().add(buttonLayout, STRINGS[50]);
            
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            pack();
            setSize(getSize().width + 100, getSize().height);
            setTitle(STRINGS[2]);
            setLocationRelativeTo(null);
        }
        catch (Exception z)
        {ExceptionMonitor.add(z);}
    }

    /**
     * Create the range panel for the dialog
     * @return A layout widget with all of the range controls embedded within a grid layout
     */
    public JComponent createRangePanel()
    {
        try
        {
            GridLayoutWidget rangeLayout = new GridLayoutWidget(0, STRINGS[37]);
            rangeLayout.addSimple(0, new JLabel(STRINGS[32]), new JLabel(STRINGS[1]), new JLabel(STRINGS[3]), new JLabel(STRINGS[52])); // simple labels
            for (int i = 0; i < 4; i++)
            {
                ColumnRangeRow row = new ColumnRangeRow();
                rangeRows.add(row);
                rangeLayout.addSimple(i + 1, row.sourceCombo, row.valueList, row.minField, row.maxField);
            }
            return rangeLayout;
        }
        catch (Exception z)
        {ExceptionMonitor.add(z); return null;}
    }
    
    /**
     * Interface implementation to monitor the percent done
     * @param percentDone percentage of table scanning that is complete
     */
    @Override
    public void setPercentDone(double percentDone)
    {
        try
        {
            percentDone = Math.max(percentDone, 0.0); // make sure that the percent done is a non-negative value
            percentDone = Math.min(percentDone, 99.99); // cap the maximum value
            progressBar.setValue((int)(10.0 * percentDone));   // display the percent done in the progress bar
            progressBar.paintImmediately(0, 0, 500, 30); // update the visual display
        }
        catch (Exception z)
        {ExceptionMonitor.add(z);}
    }
    
    /**
     * Method to display a message on a status bar or similar (currently no implementation here)
     * @param s string containing the message to display
     */
    public void setMessage(String s) {};

    /**
     * Refresh trace table columns displayed
     */
    protected void refreshColumns() 
    {
        try
        {
            ITraceTable table = RefractionModel.getInstance().getTraceData().traceTable();
            ArrayList<String> list = null;
            if (filteredRadio.isSelected())
                list = table.columns(STRINGS[39]);
            else
                list = table.columns();

            firstColumnCombo.setStringArray(list); // change the first column list
            secondColumnCombo.setStringArray(list); // change the second column list
            dataSetNames = RefractionModel.getInstance().getDatabase().getColumnNames(STRINGS[40]); // refresh data set names
            catalogNames = RefractionModel.getInstance().getDatabase().getColumnNames(STRINGS[36]); // refresh catalog names
            columnsWithBlank = table.columns();
            columnsWithBlank.add(0, STRINGS[16]);

            for (ColumnRangeRow r : rangeRows) // loop over range rows
            {
                r.refreshSourceList(); // update the range source list
            }
        }
        catch(Exception z)
        {ExceptionMonitor.add(z);}
    }
    
    /**
     * Open the dialog
     * @param defaultColumn default column to pre-select
     */
    public void open(String defaultColumn)
    {
        try
        {
            resultPending = false;  // no results pending
            done = false; // dialog is not done
            refreshColumns();   // refresh list of columns (also takes care of range source lists)
            try
            {
                if ((defaultColumn != null) && (defaultColumn.length() >= 1)) // if a default column has been supplied
                    firstColumnCombo.setPreferredSelected(defaultColumn);  // override the active column
            }
            catch(Exception z)
            {z.printStackTrace();}
            progressBar.setValue(0);    // reset the progress bar to zero
            parameterPanel.selectFirstDefault(); // select the first default

            setVisible(true); // show the dialog
            requestFocus(); // request focus
        }
        catch(Exception z)
        {ExceptionMonitor.add(z);}
    }
    
    /**
     * Function which tells whether the range feature is supported
     * @return always true
     */
    protected boolean isRangeSupported()
    {
            return true;
    }
    
    /**
     * Ask for range parameters and run the log-ratio column writer over the trace table
     */
    protected void configureRanges()
    {
        try
        {
            int code = JOptionPane.showConfirmDialog(this, STRINGS[5],
                    STRINGS[38], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
            if (code != JOptionPane.YES_OPTION) // unless confirmed
                return; // don't do anything
            
            if (rangeDialog == null)
                rangeDialog = new InputDialog(null, STRINGS[18], STRINGS[34], STRINGS[27], STRINGS[51]);
            rangeDialog.showDialog();  // display the range dialog to get parameters
            if (!rangeDialog.accepted)  // if not accepted
                return;  // don't do anything
            
            double minWeight = rangeDialog.getValue(0, 3000.0, 500.0, 10000.0); // get the parameters
            double maxWeightParameter = rangeDialog.getValue(1, 500.0, 100.0, 2000.0);    // get the maximum weight parameter
            double maxWeight = rangeDialog.getValue(2, minWeight + 100.0, minWeight + 50.0, 30000.0); // get the maximum weight
            double exponent = (maxWeight - minWeight) / maxWeightParameter;
            
            LogRatioColumnWriter logRatioWriter = new LogRatioColumnWriter();
            logRatioWriter.exponent = exponent;
            logRatioWriter.scale = minWeight;
            
            ITraceTable table = RefractionModel.getInstance().getTraceData().traceTable();
            logRatioWriter.scan(table, this);
            
            setCursor(Cursor.getDefaultCursor()); // make the cursor normal again
            progressBar.setValue(0); // reset the progress bar
        }
        catch(Exception z)
        {ExceptionMonitor.add(z);}
    }
    
    /**
     * This method is called whenever something happens, like pressing a button
     * @param e ActionEvent generated when a button is pressed
     */
    @Override
    public void actionPerformed(ActionEvent e) 
    {
        try
        {
            RefractionModel main = RefractionModel.getInstance();

            if ((e.getSource() == allColumnsRadio) || (e.getSource() == filteredRadio)) // if all columns option selected or filtered option selected
            {
                refreshColumns(); // refresh the column lists
                return; // don't do anything else
            }

            if (e.getSource() == rangeButton) // bring up the dialog where ranges can be configured
            {
                configureRanges();
                return; // don't do any more
            }
            
            if (e.getSource() == addColumnButton) // this button is for adding a new column to the trace table
            {
                if (main.getTraceData().traceTable().needToExpandTableMemory(DataType.Float)) // if the table memory would need to be expanded
                {
                    JOptionPane.showMessageDialog(null, STRINGS[6], STRINGS[28], JOptionPane.ERROR_MESSAGE);
                    return; // don't do anything else
                }
                
                columnSelector.showDialog(); // show the column selector dialog
                if (columnSelector.confirmed) // if the dialog was confirmed with a selection
                {
                    refreshColumns();
                    Messenger.broadcast(Messenger.Message.PickColumnAdded, null, null);
                }
                return; // nothing else to do
            }

            if (e.getSource() == limitCheck) // if the limitCheck is being changed
            {
                limitCombo.setEnabled(limitCheck.isSelected()); // enable/disable the limitCombo based on the selection state
                return; // don't do anything else
            }

            if (e.getSource() == okButton) // if the dialog has been confirmed
            {
                ITraceTable table = null;
                table = RefractionModel.getInstance().getTraceData().traceTable(); // get the trace table
                boolean reservedColumn = false; // default to assuming the column may be used
                String columnName = firstColumnCombo.getSelectedString(); // get the selected column
                String selected2 = secondColumnCombo.getSelectedString(); // get the column for the filter

                if (selected2.equalsIgnoreCase(STRINGS[31])
                        || selected2.equalsIgnoreCase(STRINGS[44])
                        || selected2.equalsIgnoreCase(STRINGS[30])
                        || selected2.equalsIgnoreCase(STRINGS[42])
                        || selected2.equalsIgnoreCase(STRINGS[11])
                        || selected2.equalsIgnoreCase(STRINGS[46]))
                    reservedColumn = true;
                
                if (reservedColumn) // if a column that may not be used has been selected
                {
                    JOptionPane.showMessageDialog(null, STRINGS[53],
                        STRINGS[41], JOptionPane.ERROR_MESSAGE);
                    return; // don't continue processing
                }
                String dialogString = STRINGS[17] + selected2 + "";
                int code = JOptionPane.showConfirmDialog(this, dialogString, STRINGS[14], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
                if (code != 0)
                    return; // don't do any more

                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                int abMax = this.limitCombo.getSelectedIndex();
                float forcedMin = -1.0e30f;
                if (zeroFloorCheck.isSelected())
                    forcedMin = 0.0f;
                float max = -1.0f;
                
                TraceFilterJob filter = new TraceFilterJob(table, columnName, selected2, limitCheck.isSelected(), abMax, reverseCheck.isSelected(),
                    max, forcedMin);
                filter.smoothEnabled = smoothCheck.isSelected();
                filter.smoothThreshold = (float)Tools_Widget.extractDouble(thresholdField, 0.0, -20000.0, 20000.0);
                filter.useThirdParameter = parameterPanel.isThirdSelected();
                filter.useSecondParameter = parameterPanel.isSecondSelected();
                filter.useFirstParameter = parameterPanel.isFirstSelected();
                for (ColumnRangeRow r : rangeRows) // loop over range rows
                {
                    double min = Tools_Widget.extractDouble(r.minField, 0.0, -1.0e20, 1.0e20); // get the minimum value for this row
                    double maxValue = Tools_Widget.extractDouble(r.maxField, 0.0, -1.0e20, 1.0e20); // get the maximum value for this row
                    double tolerance = 1.0e-8;

                    if (r.sourceCombo.getSelectedIndex() == 1) // source combo box option 1
                        filter.addCriterion(STRINGS[23], r.valueList.getSelectedString(), min - tolerance, maxValue + tolerance); // add the column range
                    if (r.sourceCombo.getSelectedIndex() == 2) // source combo box option 2
                        filter.addCriterion(STRINGS[15], r.valueList.getSelectedString(), min - tolerance, maxValue + tolerance); // add the column range 
                    if (r.sourceCombo.getSelectedIndex() == 3) // source combo box option 3
                        filter.addCriterion(STRINGS[43], r.valueList.getSelectedString(), min - tolerance, maxValue + tolerance); // add the column range 
                }
                long millis = System.currentTimeMillis(); // get the milliseconds right now
                filter.scan(table, this); // run the filter
                
                long elapsed = System.currentTimeMillis() - millis; // determine the elapsed milliseconds
                double elapsedFinal = 0.001 * elapsed; // with millis, divide by 1000
                elapsedFinal = elapsedFinal / 60.0; // convert to minutes
                double rowsPerMillion = 1.0e-5 + elapsedFinal; // add a small constant to avoid divide by zero errors
                rowsPerMillion = table.rowCount() / rowsPerMillion; // rows per minute
                rowsPerMillion = rowsPerMillion * 1.0e-6; // get the number of million rows per minute
                System.out.println(STRINGS[45] + Double.toString(rowsPerMillion) + STRINGS[29]);

                resultPending = selected2.equalsIgnoreCase(STRINGS[20]); // decides whether the picks are checked on close
                setCursor(Cursor.getDefaultCursor());
                progressBar.setValue(0);
                JOptionPane.showMessageDialog(null, STRINGS[10] + columnName + STRINGS[7]
                    + selected2, STRINGS[25], JOptionPane.ERROR_MESSAGE);
                done = true;
                return; // don't do anything more
            }
            
            if (e.getSource() != cancelButton) // if the event source was not the cancel button
                return; // return without closing the dialog

            if (resultPending) // if the picks need to be checked
                PickNotifier.getInstance().checkPicks(); // check the generated picks
            
            resultPending = false;
            dispose(); // close the dialog
        }
        catch(Exception z)
        {
            setCursor(Cursor.getDefaultCursor());
            ExceptionMonitor.add(z);
        }
    }
}
