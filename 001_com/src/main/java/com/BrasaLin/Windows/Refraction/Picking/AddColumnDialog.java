/*
 * Shows a modal dialog that asks for a name, checks it on every edit, and on confirmation appends
 * a Float column to the shared refraction model's trace table, filling it with -9999.0f. The
 * constructor routes the name field's document events to validateInput and both buttons to
 * actionPerformed. Callers use showDialog, which clears confirmed and validates before blocking on
 * setVisible. Because the dialog is application-modal, confirmed can be read once showDialog
 * returns. All visible text comes from the messages table built in the static block.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Implements both listener interfaces itself, so one instance handles its buttons and its name
 * field's document.
 */
public class AddColumnDialog extends JDialog implements ActionListener, DocumentListener
{

    /**
     * Reading messages in field initializers works because the static block fills it during class
     * initialization, before any constructor runs.
     */
    protected JButton okButton      = new JButton(messages[2]);
    protected JButton cancelButton  = new JButton(messages[4]);

    protected JTextField nameField  = new JTextField("");
    protected JLabel statusLabel    = new JLabel("");

    /**
     * Set true only after a column has been appended and filled; showDialog resets it to false.
     */
    public boolean confirmed        = false;
        
    public AddColumnDialog()
    {
        try
        {
            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            GridLayoutWidget header_grid = layout.createGridLayoutWidget(3, 0);

            // Row 0 holds the name input; row 1 pairs a blank label with statusLabel so validation
            // text lines up under the field.
            header_grid.addSimple(0, new JLabel(messages[0]), nameField);
            header_grid.addSimple(1, new JLabel(" "), statusLabel);

            // Every keystroke, paste or deletion reruns validateInput, so okButton's enabled state
            // tracks the current text.
            nameField.getDocument().addDocumentListener(this);
            
            layout.addStretch(10);
            
            LinearLayoutWidget buttonbar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonbar.addComponent(okButton, 0);
            buttonbar.addComponent(cancelButton, 0);
            
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            
            buttonbar.addStretch(10);
            
            getContentPane().add(layout, messages[5]);
            getContentPane().add(buttonbar, messages[7]);
            
            // Application-modal makes setVisible in showDialog block until the dialog is disposed
            // or hidden.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            pack();
            // Widens the packed size by 100 pixels and keeps the height.
            setSize(getSize().width + 100, getSize().height);
            setTitle(messages[1]);
            setLocationRelativeTo(null);    
            
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Disables OK first and re-enables it only when every check passes, so any early return leaves
     * it disabled. Checks run in order: at least 3 characters, alphanumeric per Tools_Strings, no
     * leading digit, and no existing column with the prefixed name. Example: "ab" stops at the
     * length check and never reaches the table lookup.
     */
    protected void validateInput()
    {
        try
        {
            okButton.setEnabled(false);
            String name = nameField.getText();
            
            statusLabel.setText("");
            
            if(name.length() < 3)
            {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(messages[12]);
                return;
            }
            
            if(Tools_Strings.isAlphaNumeric(name, true, false) == false)
            {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(messages[6]);
                return;                
            }
            
            if(Tools_Strings.startsWithNumber(name))
            {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(messages[8]);
                return;               
            }

            // The table is queried on each edit, so a column added since the last keystroke is
            // caught on the next one.
            String column_name = messages[13] + name;
            
            RefractionModel model = RefractionModel.getInstance();
            ITraceTable model_table = model.getDataset().traceTable();
            
            if(model_table.column_exists(column_name))
            {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(messages[11]);
                return;                
            }
            
            
            okButton.setEnabled(true);
            // On success the label turns blue and shows the full prefixed column name.
            statusLabel.setForeground(Color.blue);
            statusLabel.setText(messages[3] + column_name);
            
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }
    
    /**
     * The three document callbacks all revalidate; changedUpdate covers attribute changes as well
     * as text changes.
     */
    @Override
    public void insertUpdate(DocumentEvent de)
    {
        try
        {
            validateInput();
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public void removeUpdate(DocumentEvent de) 
    {
        try
        {
            validateInput();
        }
        catch(Exception e) { ExceptionMonitor.add(e); }        
    }

    @Override
    public void changedUpdate(DocumentEvent de) 
    {
        try
        {
            validateInput();
        }
        catch(Exception e) { ExceptionMonitor.add(e); }                
    }
    
    /**
     * Validating before setVisible sets the OK button and status for any text left from a previous
     * showing.
     */
    public void showDialog()
    {
        try
        {
            confirmed = false;
            validateInput();
            setVisible(true);
            requestFocus();
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }
    
    protected boolean allowsClose()
    {
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        try
        {
            if(ae.getSource() == okButton)
            {
                String name = nameField.getText();
                String column_name = messages[10] + name;    
                RefractionModel model = RefractionModel.getInstance();
                
                // If the table reports that a new Float column needs more memory, the user is
                // asked first. Any answer other than Yes returns without appending and leaves the
                // dialog open.
                if(model.getDataset().traceTable().needToExpandTableMemory(DataType.Float))
                {
                    int response = JOptionPane.showConfirmDialog(null, messages[9], "", JOptionPane.YES_NO_OPTION);
                    if(response != JOptionPane.YES_OPTION) return;
                    
                    // The wait cursor is shown only around the expansion and is restored
                    // afterwards, even when the expansion throws.
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    try
                    {
                        model.getTraceData().traceTable().expandTableMemory();
                    }
                    catch(Exception e) { } // a failed expansion is ignored; the column is still appended
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));                    
                }
                
                ITraceTable traceTable = model.getDataset().traceTable();
                // The returned index is used to fill the new column with -9999.0f through
                // setColumnValue.
                int icolumn = traceTable.column_append(column_name, DataType.Float);
                traceTable.setColumnValue(icolumn, -9999.0f);
                // Reached only if the append and the fill both succeed; if either throws, the
                // outer catch logs it, confirmed stays false and the dialog stays open.
                confirmed = true;
                dispose();
            }
            
            if(ae.getSource() == cancelButton)
            {
                dispose();    
            }
        
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }
    
    
    /**
     * Filled once by the static block; each index is a fixed position in decoded order.
     */
    private static final String[] messages;

    // decodes the dialog's text table from two length-prefixed blocks
    static
    {
        // Each of the 14 slots starts as an empty string, so an index that decoding never reaches
        // holds a string rather than null.
        String[] decoded = new String[14];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\t';
        int pos = -1;
        int key = 79;
        boolean secondBlock = false;
        // Each pass takes segmentLength chars from pos and XORs each with key XOR one of seven
        // masks chosen by index mod 7. It stores the result, then reads the next segment's length
        // from the char just after that segment. When the first block ends, the second block's
        // settings are loaded; the loop breaks when the second block ends. A segment that would
        // run past the data yields an empty string.
        while(true)
        {
            pos++;
            char[] chars = (pos + segmentLength <= data.length() ? data.substring(pos, pos + segmentLength) : "").toCharArray();
            for(int i = 0; i < chars.length; i++)
            {
                int mask;
                switch(i % 7)
                {
                    case 0:  mask = 56; break;
                    case 1:  mask = 37; break;
                    case 2:  mask = 49; break;
                    case 3:  mask = 89; break;
                    case 4:  mask = 14; break;
                    case 5:  mask = 9;  break;
                    default: mask = 87; break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if((pos += segmentLength) < dataLength)
            {
                segmentLength = data.charAt(pos);
                continue;
            }
            if(secondBlock) break;
            data = "";
            dataLength = "".length();
            segmentLength = '$';
            pos = -1;
            key = 25;
            secondBlock = true;
        }
        messages = decoded;
    }
    
}
