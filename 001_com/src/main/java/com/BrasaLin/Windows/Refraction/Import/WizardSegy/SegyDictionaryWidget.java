package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class SegyDictionaryWidget extends LinearLayoutWidget implements WizardPage,GenericObjectListener.Listener, ActionListener
{
private static final String[] stringTable;
            protected ImportSettings context;
            protected String dictionaryName;
            protected ArrayList<String> headerNames;
            protected JButton addButton;
            protected ArrayList<EntryRow> rows;
            protected ArrayList<String> assignedNames;
        
        public SegyDictionaryWidget(String dictionaryName,ImportSettings context)
        {
            super(Direction.Vertical, 3, null);
            
                headerNames=new ArrayList<String>();
                
                assignedNames=new ArrayList<String>();
                rows=new ArrayList<EntryRow>();

            try
            {
                    this.context=context;
                    this.dictionaryName=dictionaryName;
                    
                LinearLayoutWidget buttonWidget = createHorizontal(0,null,0);
                addButton =       buttonWidget.createButton(stringTable[3], this,0);
                buttonWidget.addStretch(10);
            
                createGapLabel(20);
            
                headerNames.add(stringTable[12]); 
                headerNames.add(stringTable[1]);
                headerNames.add(stringTable[0]);
                headerNames.add(stringTable[14]);
                headerNames.add(stringTable[5]);
                headerNames.add(stringTable[16]);
                
            GridLayoutWidget grid=createGridLayoutWidget(0, 0);
                int row=-1;
            
            grid.addComponent(new JLabel(" "), ++row, 0, 1, 8);
                    
            grid.addComponent(new JLabel(stringTable[9]), row, 1, 1, 8);
            grid.addComponent(new JLabel(stringTable[4]), row, 2, 1, 8);
            grid.addComponent(new JLabel(stringTable[10]), row, 3, 1, 8);
            grid.addComponent(new JLabel(stringTable[13]), row, 4, 1, 8);
            grid.addComponent(new JLabel(stringTable[20]), row, 5, 1, 8);
            grid.addComponent(new JLabel(stringTable[2]), row, 6, 1, 8);
            grid.addComponent(new JLabel(stringTable[19]), row, 7, 1, 8);
               
                for (int i=0;i<15;i++)
                {
                    EntryRow r=new EntryRow();
                        rows.add(r);
                        
                        row++;
                        
                    r.removeButton.addActionListener(this);
                        grid.addComponent(r.removeButton, row, 0, 1, 8);
                        grid.addComponent(r.nameField, row, 1, 1, 8);
                        grid.addComponent(r.indexField, row, 2, 1, 8);
                        grid.addComponent(r.typeBox, row, 3, 1, 8);
                        grid.addComponent(r.modificationBox, row, 4, 1, 8); 
                        grid.addComponent(r.offsetField, row, 5, 1, 8);
                        grid.addComponent(r.flagCheckBox, row, 6, 1, 8);
                        grid.addComponent(r.doubleField, row, 7, 1, 8);
                }
            
            this.addStretch(10);
            
            Tools_FontChanger.changeSizeOfFont(this, -2, null,true);
                
            if (this.dictionaryName.equalsIgnoreCase(stringTable[11]))
                {
                    addNameToRow(stringTable[18]);
                    addNameToRow(stringTable[6]);
                }
                
            if (this.dictionaryName.equalsIgnoreCase(stringTable[17]))
                {
                    addNameToRow(stringTable[15]);
                }
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
                
        }
        @Override
        public void reset()
	{
	}
                
            
            protected void addNameToRow(String name)
            {
                try
                {
                int index=this.assignedNames.size();
                
                EntryRow target= this.rows.get(index);
                
                target.removeButton.setEnabled(false);
                target.nameField.setText(name);
                
                assignedNames.add(name);
                }
                catch (Exception e)
                {
                    ExceptionMonitor.add(e);
                }
            }
            
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                Segy_Dictionary dictionary=this.context.dictionary;
                
                if (ae.getSource()==addButton) 
                    {
                    
                    for (EntryRow row : this.rows)
                        {
                            row.applyToEntry();
                        }
                    
                String inputValue = JOptionPane.showInputDialog(null, stringTable[7], stringTable[8], JOptionPane.PLAIN_MESSAGE);
                    
                    if (inputValue==null) return;
                    if (inputValue.length()<1) return;

                    if (dictionary.hasEntry(this.dictionaryName, inputValue)) return;

                    boolean inUse=false;
                        for (String test : headerNames)
                            {
                                inUse=inUse || test.equalsIgnoreCase(inputValue);
                            }
                        
                        for (String test : assignedNames)
                            {
                                inUse=inUse || test.equalsIgnoreCase(inputValue);
                            }
                            
                        if (inUse) return;
                        
                            dictionary.addEntry(this.dictionaryName, inputValue, DataType.Short, DataType.Double, 0, Segy_Dictionary.Modification.None, 1);
                        
                    this.refresh();
                    
                    return;
                    }
                 
                  boolean somethingChanged=false;  
                        
                    for (EntryRow row : this.rows)
                        {
                            if (row.removeButton==ae.getSource())
                                {
                                    dictionary.removeEntry(this.dictionaryName, row.entry.name);
                        
                                    somethingChanged=true;
		}
                        }
    
                        if (!somethingChanged)
                            {
                                return;
            }
        
            for (EntryRow row : this.rows)
            {
                        row.applyToEntry();
                }
        
                    this.refresh();
                    
                    return;
                }
                catch (Exception e)
                {
                    ExceptionMonitor.add(e);
                }
            
        }
    
    @Override
    public void handleGenericObjectListener(Object sender,Object message)
        {
            try
            {
            this.isComplete();
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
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
                for (EntryRow row : this.rows)
                    {
                        row.applyToEntry();
                    }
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
                Segy_Dictionary dictionary=this.context.dictionary;
                
                for (EntryRow row : this.rows)
                    {
                            row.entry=null;
                    }
                    
                ArrayList<String> names=dictionary.columns(this.dictionaryName);
        
                for (EntryRow row : this.rows)
                    {
                        row.setRowVisible(false);
                    }
            
                int index=0;
                
                    for (String test : this.assignedNames)
                        {
                            EntryRow row=this.rows.get(index);
                            
                            row.setRowVisible(true);
                            
                            row.removeButton.setEnabled(false);
                            
                            row.setEntry(dictionary.getEntry_Create(this.dictionaryName, test));
                            
                        index++;
                    }
                    
                    index=this.assignedNames.size();
                    
                // remaining columns fill the free rows, skipping header and fixed names
                for (String test : names)
                    {
                        boolean isHeader=false;
                        
                        for (String compare : headerNames)
                            {
                                isHeader=isHeader || compare.equalsIgnoreCase(test);
                            }
                            
                        for (String compare : assignedNames)
                            {
                                isHeader=isHeader || compare.equalsIgnoreCase(test);
                            }
                            
                        if ((!isHeader) && (index<this.rows.size()))
                            {
                                Segy_Dictionary.Entry entry=dictionary.getEntry(this.dictionaryName, test);
                                
                                EntryRow row=this.rows.get(index);
                                row.setRowVisible(true);
                                row.setEntry(entry);
                                
                                index++;
        }
                    }
                }
                catch (Exception e)
                {
                    ExceptionMonitor.add(e);
                }
                    
            }
            
            
    protected class EntryRow implements ActionListener
        {
            private static final String[] strings;
            public Segy_Dictionary.Entry entry;
                                public JButton removeButton;
                                    public JTextField nameField;
                                public JTextField indexField;
                            public JComboBox<String> typeBox;
                        public JComboBox<String> modificationBox;
                    public JTextField offsetField;
                public JCheckBox flagCheckBox;
            public JTextField doubleField;
        
        public EntryRow()
            {
                    removeButton=new JButton(strings[0]);
                    nameField=new JTextField("");
                    indexField=new JTextField("");
                    typeBox=new JComboBox<String>();
            modificationBox=new JComboBox<String>();
                    offsetField=new JTextField("");
            flagCheckBox=new JCheckBox(strings[1]);
                            doubleField=new JTextField("");
                try
                {
                nameField.setEditable(false);
                
                    typeBox.addItem(DataType.Short.Description);
                typeBox.addItem(DataType.Int.Description);
                    typeBox.addItem(DataType.Float.Description);
            for (Segy_Dictionary.Modification e : Segy_Dictionary.Modification.values())
                {
                        modificationBox.addItem(e.Description);
                }
                
                    flagCheckBox.addActionListener(this);
                }
                catch (Exception e)
                {
                    ExceptionMonitor.add(e);
                }
            }
            
            public void setRowVisible(boolean isVisible)
            {
                removeButton.setVisible(isVisible);
                nameField.setVisible(isVisible);
                indexField.setVisible(isVisible);
                typeBox.setVisible(isVisible);
            modificationBox.setVisible(isVisible);
                offsetField.setVisible(isVisible);
            flagCheckBox.setVisible(isVisible);
                    doubleField.setVisible(isVisible);
            }
            
            public void setEntry(Segy_Dictionary.Entry entry)
            {
                this.entry=entry;
        
                this.nameField.setText(entry.name);
        
            this.indexField.setText(Integer.toString(1+ entry.position));
                this.offsetField.setText(Integer.toString(entry.offset));
        
                this.typeBox.setSelectedIndex(entry.dataType.ordinal());
            this.modificationBox.setSelectedIndex(entry.modification.ordinal());
            
                this.flagCheckBox.setSelected(entry.flag);
            this.doubleField.setVisible(!flagCheckBox.isSelected());
            this.doubleField.setText(Double.toString(entry.value));
            }
        
            public void applyToEntry()
            {
                if (entry==null) return;
                
                entry.name=this.nameField.getText();
                
                // shown one-based, stored zero-based
                entry.position=Tools_Widget.extractInteger(indexField, 1,1, 237) - 1;
                entry.offset=Tools_Widget.extractInteger(this.offsetField ,0,-1000000,1000000);
        
                entry.dataType=DataType.values()[this.typeBox.getSelectedIndex()];
                entry.modification=Segy_Dictionary.Modification.values()[this.modificationBox.getSelectedIndex()];
                
                entry.dataType=DataType.values()[this.typeBox.getSelectedIndex()];
                
                entry.flag=this.flagCheckBox.isSelected();
                
                entry.value=Tools_Widget.extractDouble(this.doubleField, 0,-1e20,1e20);
        }
        
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            try
            {
            if (ae.getSource() == this.flagCheckBox)
 {
                this.doubleField.setVisible(!this.flagCheckBox.isSelected());
            }
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }
        // decodes the packed string table
        static
        {
            String[] decoded = new String[2];
            java.util.Arrays.fill(decoded, "");
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            char chunkLength = '\u0006';
            int position = -1;
            while (true)
            {
                position++;
                char[] chars = (position + chunkLength <= packed.length() ? packed.substring(position, position + chunkLength) : "").toCharArray();
                for (int index = 0; index < chars.length; index++)
                {
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 32;
                            break;
                        case 1:
                            mask = 106;
                            break;
                        case 2:
                            mask = 82;
                            break;
                        case 3:
                            mask = 86;
                            break;
                        case 4:
                            mask = 100;
                            break;
                        case 5:
                            mask = 106;
                            break;
                        default:
                            mask = 6;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (111 ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                if ((position += chunkLength) < packedLength)
                {
                    chunkLength = packed.charAt(position);
                    continue;
                }
                break;
            }
            strings = decoded;
        }
        };
    // decodes the packed string table in two passes with different keys
    static
    {
            String[] decoded = new String[21];
            java.util.Arrays.fill(decoded, "");
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            char chunkLength = '\t';
            int position = -1;
            int key = 52;
            boolean secondPass = false;
            while (true)
            {
                position++;
                char[] chars = (position + chunkLength <= packed.length() ? packed.substring(position, position + chunkLength) : "").toCharArray();
                for (int index = 0; index < chars.length; index++)
                {
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 29;
                            break;
                        case 1:
                            mask = 101;
                            break;
                        case 2:
                            mask = 64;
                            break;
                        case 3:
                            mask = 76;
                            break;
                        case 4:
                            mask = 127;
                            break;
                        case 5:
                            mask = 24;
                            break;
                        default:
                            mask = 17;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                if ((position += chunkLength) < packedLength)
                {
                    chunkLength = packed.charAt(position);
                    continue;
                }
                if (secondPass)
                {
                    break;
                }
                secondPass = true;
                packed = "";
                packedLength = "".length();
                chunkLength = '\r';
                position = -1;
                key = 111;
            }
        stringTable = decoded;
    }
};
