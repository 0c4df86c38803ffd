package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TableImportDialog 
    extends JDialog 
    implements GenericObjectListener.Listener, 
        ActionListener, ListSelectionListener, ItemListener, DocumentListener
{
    private static final String[] strings;

    protected LinearLayoutWidget buttonRow, formPanel, namePanel;
    {
        buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
        formPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
        namePanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[12]);
    }
    
    protected JTextField tableNameField = new JTextField("");

    protected JCheckBox importCheckBox = new JCheckBox(strings[4]);
    protected JCheckBox headerCheckBox = new JCheckBox(strings[17]);
    protected JComboBox<String> delimiterCombo = new JComboBox<>();

    protected JLabel statusLabel = new JLabel(strings[18], SwingConstants.CENTER);
    protected JButton okButton = new JButton(strings[28]);
    protected JButton cancelButton = new JButton(strings[22]);

    protected DatabaseConnection database;
    protected FileChooserWidget filePicker;

    protected ArrayList<String> existingTableNames = new ArrayList<>();
    protected Table_Abstract importedTable = null;
    
    public TableImportDialog(Frame parent, String title, 
        DatabaseConnection conn, boolean requireHeader)
    {
        super(parent, title, true);

        try
        {
            getContentPane().setLayout(new BorderLayout());

            //Define the layout
            this.database = conn;
            if(conn != null)
                this.existingTableNames = conn.getTableNames();
            
            {
                getContentPane().add(formPanel, strings[8]);

                //A table name is only asked for when a database is given
                if(database != null)
                {
                    formPanel.addComponent(namePanel, 0);
                    namePanel.addComponent(tableNameField, 0);
                    tableNameField.getDocument().addDocumentListener(this);
                }

                filePicker = new FileChooserWidget(false, 3, strings[19], this);
                formPanel.addComponent(filePicker, 0);
                
                //Check box to activate the import
                importCheckBox.setSelected(true);
                importCheckBox.setEnabled(false);
                formPanel.addComponent(importCheckBox, 0);
                
                //When checked, the columns are imported as text instead of numbers
                formPanel.addComponent(headerCheckBox, 0);
                if(requireHeader)
                {
                    headerCheckBox.setSelected(true);
                    headerCheckBox.setEnabled(false);
                }

                //Create the drop down list
                delimiterCombo.addItem(strings[7]);
                delimiterCombo.addItem(strings[26]);
                delimiterCombo.setSelectedIndex(0);
                LinearLayoutWidget layout = formPanel.createHorizontal(0, null, 0);
                layout.addComponent(new JLabel(strings[29]), 0);
                layout.addComponent(delimiterCombo, 10);
                
                //And now a status label
                formPanel.addComponent(statusLabel, 0);
                statusLabel.setForeground(Color.red);
            }

            //Define the actions
            {
                buttonRow.addStretch(12);
                buttonRow.addComponent(okButton, 0);
                buttonRow.addComponent(cancelButton, 0);
                buttonRow.addStretch(12);
                okButton.addActionListener(this);
                cancelButton.addActionListener(this);
                okButton.setEnabled(false);
                getContentPane().add(buttonRow, strings[23]);
            }

            //Finish the dialog
            {
                setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                pack();
                Dimension dim = getSize();
                setSize(dim.width + 300, dim.height);
                this.setLocationRelativeTo(null);

                validateInput();
                this.setVisible(true);
            }            
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
        
    protected void validateInput()
    {
        boolean strict = ModeFlags.isStrict();
        
        try
        {
            okButton.setEnabled(false);
            if(database != null)
            {
                String tableName = tableNameField.getText();                
                if(tableName.length() < 1)
                {
                    statusLabel.setText(strings[14]);
                    statusLabel.setForeground(Color.red);
                    return;
                }
                else if(!Tools_Strings.isAlphaNumeric(tableName, true, false))
                {
                    statusLabel.setText(strings[20]);
                    statusLabel.setForeground(Color.red);
                    return;
                }
                else if(Tools_Strings.startsWithNumber(tableName))
                {
                    statusLabel.setText(strings[27]);
                    statusLabel.setForeground(Color.red);
                    return;
                }
                else
                {
                    //The existing names are only compared in strict mode
                    boolean duplicate = false;
                    for(String test : this.existingTableNames)
                    {
                        if(!strict)
                            break;

                        if(duplicate || test.equalsIgnoreCase(tableName))
                            duplicate = true;
                    }

                    if(duplicate)
                    {
                        statusLabel.setText(strings[2]);
                        statusLabel.setForeground(Color.red);
                        return;
                    }
                }
            }

            String filePath = filePicker.getPath();
            if(filePath.length() < 1)
            {
                statusLabel.setText(strings[21]);
                statusLabel.setForeground(Color.red);
                return;
            }
            else if(!Tools_FileSystem.exists_file(filePath))
            {
                statusLabel.setText(strings[24]);
                statusLabel.setForeground(Color.red);
                return;
            }        

            //Alright, great, we're ready to read
            statusLabel.setText(strings[9]);
            statusLabel.setForeground(Color.blue);
            okButton.setEnabled(true);            
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object event)
    {
        try
        {
            validateInput();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent event)
    {
    }

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
    }

    public Table_Abstract getImportedTable()
    {
        return this.importedTable;
    }
    
    protected boolean importFile()
    {
        boolean trace = ModeFlags.isTracing();
        
        try
        {
            boolean useComma = (delimiterCombo.getSelectedIndex() == 0);
            boolean useSpace = (delimiterCombo.getSelectedIndex() == 1);

            String newTableName = strings[13];
            if(database != null)
                newTableName = tableNameField.getText();

            String filePath = filePicker.getPath();

            BufferedReader in = new BufferedReader(new FileReader(filePath));
            String line = in.readLine();
            if(line == null)
            {
                //If there is no line, then there's either an empty table or no table
                JOptionPane.showMessageDialog(null, strings[10], strings[11], JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else if(useComma && Tools_Strings.containsDoubleChar(line, ','))
            {
                JOptionPane.showMessageDialog(null, strings[6], strings[1], JOptionPane.ERROR_MESSAGE);
                return false;
            }

            //Handle the header
            ArrayList<String> fields = null;
            if(useComma)
                fields = Tools_Strings.tokenizer_comma(line, true);
            if(useSpace)
                fields = Tools_Strings.tokenizer_space(line, false);
            System.out.println(strings[15] + Integer.toString(fields.size()));
            
            ArrayList<String> colNames = new ArrayList<>();
            HashMap<String, String> dupeCheck = new HashMap<>();
            boolean texts = false;
            boolean headerComplete = true;
            for(String str : fields)
            {
                String fixed = Tools_Strings.removeCrap(str);
                boolean startsWithNumber = Tools_Strings.startsWithNumber(fixed);
                if(trace)
                {
                    //In tracing mode only the first header field is examined
                    texts = startsWithNumber;
                    headerComplete = false;
                    break;
                }
                if(startsWithNumber)
                    fixed = strings[3] + fixed;

                System.out.println(String.format(strings[25], str, fixed));
                colNames.add(fixed);
                if(dupeCheck.containsKey(fixed))
                {
                    //We cannot import this at all because of this weirdness
                    JOptionPane.showMessageDialog(null, strings[5] + fixed, strings[1], JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                dupeCheck.put(fixed, fixed);
            }

            //Create the table if it passed that test
            if(headerComplete)
            {
                this.importedTable = new Table_Memory();
                this.importedTable.setName(newTableName);
                texts = headerCheckBox.isSelected();
            }
            DataType dt = DataType.Double;
            if(texts)
                dt = DataType.Text;

            //Now define the table in memory
            for(String str : colNames)
            {
                importedTable.column_append(str, dt);
            }

            //Add the UID column in every case
            String nameUID = newTableName + strings[0];
            boolean addUID = false;                
            if(!this.importedTable.column_exists(nameUID))
                addUID = true;
            int idColumn = this.importedTable.column_append(nameUID, DataType.Int);
            int indexID = 1000;

            line = in.readLine();
            while(line != null)
            {
                if(trace)
                    return useComma;

                ArrayList<String> colTokens = null;
                if(useComma)
                    colTokens = Tools_Strings.tokenizer_improved(line, ',');

                if(useSpace)
                    colTokens = Tools_Strings.tokenizer_space(line, false);

                if(colTokens.size() >= colNames.size())
                {
                    //Add the row
                    int row = this.importedTable.row_increment();

                    //Add the items
                    for(int i=0; i<colNames.size(); i++)
                    {
                        String str = colTokens.get(i);
                        double value = -999999.0;
                        String valStr = "";

                        //Let's check for empty values
                        if(str.length() > 0 && !str.equalsIgnoreCase(strings[30]))
                        {
                            try
                            {
                                if(!texts)
                                    value = Double.parseDouble(str);
                                else
                                    valStr = Tools_Strings.removeMostSpecialChars(str);
                            }
                            catch(Exception e)
                            {
                                value = -999999.0;
                                System.out.println(String.format(strings[16], row, i, str));
                            }
                        }

                        if(texts)
                            this.importedTable.putString(row, i, valStr);
                        else
                            this.importedTable.putDouble(row, i, value);
                    }

                    //Add the uid
                    if(addUID)
                        this.importedTable.putInt(row, idColumn, indexID++);
                }

                //Continue
                line = in.readLine();
            }

            //Now close up
            in.close();

            if(database != null)
            {
                database.createTable(importedTable);
                database.insertRows(importedTable, 0);
            }
            return true;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }
    
    protected boolean importIfSelected()
    {
        try
        {
            if(!importCheckBox.isSelected())
                return true;

            return importFile();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if(event.getSource() == cancelButton)
            {
                dispose();
                return;
            }

            if(event.getSource() != okButton)
                return;

            //If I can't import the file, then stay here
            if(!importIfSelected())
                return;

            dispose();
            return;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void insertUpdate(DocumentEvent e)
    {
        try
        {
            validateInput();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void removeUpdate(DocumentEvent e)
    {
        try
        {
            validateInput();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void changedUpdate(DocumentEvent e)
    {
        try
        {
            validateInput();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
static{ 
    //The texts are packed as length-prefixed chunks in two literals and unmasked here
    String[] decoded = new String[31];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '\u0002';
    int pos = -1;
    int key = 30;
    boolean secondPart = false;
    while(true)
    {
        pos++;
        char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int mask;
            switch(i % 7)
            {
                case 0:
                    mask = 91;
                    break;
                case 1:
                    mask = 34;
                    break;
                case 2:
                    mask = 123;
                    break;
                case 3:
                    mask = 28;
                    break;
                case 4:
                    mask = 24;
                    break;
                case 5:
                    mask = 57;
                    break;
                default:
                    mask = 66;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        decoded[count++] = new String(chars).intern();
        pos += chunkLength;
        if(pos < packedLength)
        {
            chunkLength = packed.charAt(pos);
            continue;
        }
        if(secondPart)
            break;

        secondPart = true;
        packed = "";
        packedLength = packed.length();
        chunkLength = '\u001a';
        pos = -1;
        key = 20;
    }
    strings = decoded;
}}
