/*
 * Table cell editor that shows the cell's text on an opaque button and, when the edited value is
 * read back, runs a Task whose state is Working. getTableCellEditorComponent must run first,
 * because it stores the cell value, sets the button text and raises the editing flag.
 * getCellEditorValue acts on that stored value only while the flag is raised, and both it and
 * stopCellEditing lower the flag. A completed task's run file entry is then removed through
 * RunFileManager, and a task in any other state produces an information dialog instead.
 */
package com.BrasaLin;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;

//-----------------------------------------------------------------------------------------------------------------------------------------
//------------------------On Button Click--------------------------------------------------------------------------------------------------    
// Table cell editor shown as a button. When the edit ends and the cell holds a working task,
// the task is run; any other task state is reported to the user.
public class ButtonCellEditor 
        extends DefaultCellEditor
    {
    //-Data Members---------------------------------------------------------------------------------------------------------------
    protected JButton editorButton;   
    /**
     * Raised when the editor component is handed out and lowered by getCellEditorValue and
     * stopCellEditing; it decides whether reading the value may start a task.
     */
    private boolean editing;
    /**
     * Button label for the current cell, set in getTableCellEditorComponent; getCellEditorValue
     * builds a new String from it, so it must be set before that call.
     */
    private String text;
    private Object value;

    private static final String[] strings;

    // Decodes the string table used by this class
    static
        {
        String[] encoded = { "", "", "" };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++)
            {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++)
                {
                int key;
                // Each character is XORed with one of five keys chosen by its position modulo 5;
                // position 7, for example, gives 7 % 5 = 2 and so uses the key 12.
                switch (pos % 5)
                    {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 103;
                        break;
                    case 2:
                        key = 12;
                        break;
                    case 3:
                        key = 83;
                        break;
                    default:
                        key = 127;
                        break;
                    }
                chars[pos] = (char) (chars[pos] ^ key);
                }
            strings[index] = new String(chars).intern();
            }
        }

    //-Methods---------------------------------------------------------------------------------------------------------------------
    public ButtonCellEditor( JCheckBox inbox)
        {
        // DefaultCellEditor needs a component, so the check box is passed up, but
        // getTableCellEditorComponent returns the button built below.
        super( inbox );

        this.editorButton = new JButton();

        this.editorButton.setOpaque(true);

        this.editorButton.addActionListener( new EditorActionListener(this) );
        }
        
    //------------------------------------------------------------------------------------------------------------------------    
    @Override
    public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
        {
        // A selected cell gives the button the table's selection colours and an unselected one its
        // normal colours, so the button matches its row.
        if ( isSelected )
            {
            this.editorButton.setForeground(table.getSelectionForeground());
            this.editorButton.setBackground(table.getSelectionBackground());
            }
        else
            {
            this.editorButton.setForeground(table.getForeground());
            this.editorButton.setBackground(table.getBackground());
            }
        //--------------------------------------------------------------------------
         
        text = (value == null) ? "" : value.toString();
        this.editorButton.setText(text);
        
        this.editing = true;
        this.value = value;
                        
        return this.editorButton;        
        }
    
    //------------------------------------------------------------------------------------------------------------------------    
    @Override
    public Object getCellEditorValue() 
        {
        if( this.editing )
            {
            if(this.value instanceof Task)
                {
                Task task = (Task)this.value;
                
                // Only a Working task is run, and the runner is built from the task's name,
                // parameters and run file.
                if (task.getState() == TaskState.Working) 
                    {
                    TaskRunner taskRunner = new TaskRunner( task.getTaskName(), task.getTaskParameters(), task.getRunFile() );
                    taskRunner.execute();

                    // isCompleted is checked right after execute, and only a completed run drops
                    // the task's run file entry from the RunFileManager singleton.
                    if (taskRunner.isCompleted())
                        {
                        RunFileManager.getInstance().removeEntry( task.getRunFile() );
                        }
                    } 
                else
                    {
                    String message = strings[0] + task.getState().toString() + strings[1];
                    JOptionPane.showMessageDialog(null, message + strings[2], "", JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        
        // The flag is lowered on every path, so a second read without a new
        // getTableCellEditorComponent call returns the text and runs nothing.
        this.editing = false;
        return new String( this.text );
        }
    
    //------------------------------------------------------------------------------------------------------------------------    
    @Override
    public boolean stopCellEditing() 
        {
        // The flag is cleared before the superclass stops editing, so a value read while that stop
        // finishes returns only the text and starts no task.
        this.editing = false;

        return super.stopCellEditing();
        }
    
    //------------------------------------------------------------------------------------------------------------------------    
    @Override
    protected void fireEditingStopped()
        {
        super.fireEditingStopped();
        }
    }
