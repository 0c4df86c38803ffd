/*
 * Modal dialog in which the user edits a table of model records, names the set and saves it. The
 * constructor builds a list of three records, wraps it in a table model and adds the table, an
 * OK/Cancel button row and a name row to the content pane. showDialog blocks until actionPerformed
 * disposes the window. On OK, the name is checked, every record is checked, a default value is
 * applied to all records, and the list is saved under the name before confirmed is set. Callers
 * read isConfirmed and getModelName after showDialog returns, and exceptions in these steps go to
 * ExceptionMonitor rather than being thrown.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.BrasaLin.CheckBoxCellEditor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

public class ModelEntryDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    JTable table;
    /**
     * Records shown in the table. The same list is handed to each record and to the table model,
     * and it is the one validated and saved on OK.
     */
    ArrayHelper models;
    ModelTableModel tableModel;
    JButton okButton;
    JButton cancelButton;
    JTextField nameField;
    LinearLayoutWidget nameLayout;
    LinearLayoutWidget buttonLayout;
    /**
     * Stays false unless OK passes every check. Closing with the window frame only hides the
     * dialog and leaves this as it was.
     */
    Boolean confirmed = false;

    public ModelEntryDialog()
    {
        super();
        try
        {
            this.getContentPane().setLayout(new BorderLayout());
            // Application-modal, so setVisible in showDialog does not return until the dialog is
            // disposed or hidden.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            setSize(850, 600);
            setLocationRelativeTo(null);

            setTitle(stringTable[14]);

            // Set up the table model
            models = ArrayHelper.create();
            // The list starts with one record per type, Free, Refracting and Base, and each record
            // is given the list it belongs to.
            models.addModel(new ModelRecord(ModelType.Free, models));
            models.addModel(new ModelRecord(ModelType.Refracting, models));
            models.addModel(new ModelRecord(ModelType.Base, models));

            tableModel = new ModelTableModel(models);
            table = new JTable(tableModel);

            // Set up the 'type' combobox for the table
            TableColumn c = table.getColumnModel().getColumn(1);
            // Column 1 is edited through a combo box holding every ModelType value in declaration
            // order.
            JComboBox<ModelType> typeCombo = new JComboBox<ModelType>();
            ModelType[] values = ModelType.values();
            for (int j = 0; j < values.length; j++)
                typeCombo.addItem(values[j]);
            c.setCellEditor(new DefaultCellEditor(typeCombo));

            // Tell the checkbox column to render and edit with a custom checkbox renderer and editor
            table.getColumn(ModelTableModel.ACTIVE_COLUMN).setCellRenderer(new ActiveCellRenderer());
            table.getColumn(ModelTableModel.ACTIVE_COLUMN).setCellEditor(new CheckBoxCellEditor(new JCheckBox()));

            // Set the column widths
            table.getColumnModel().getColumn(0).setPreferredWidth(30);
            table.getColumnModel().getColumn(1).setPreferredWidth(20);
            table.getColumnModel().getColumn(2).setPreferredWidth(20);
            table.getColumnModel().getColumn(3).setPreferredWidth(20);
            table.getColumnModel().getColumn(4).setPreferredWidth(20);
            table.getColumnModel().getColumn(5).setPreferredWidth(20);
            // These indices assume the table model has at least seven columns. A lower count
            // throws here, the catch below logs it, and the scroll pane and both rows are never
            // added.
            table.getColumnModel().getColumn(6).setPreferredWidth(200);

            // Create a scroll pane and add the table to it
            JScrollPane scrollPane = new JScrollPane(table);
            this.getContentPane().add(scrollPane, stringTable[4]);

            buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            okButton = buttonLayout.createButton(stringTable[6], this, 3);
            cancelButton = buttonLayout.createButton(stringTable[3], this, 3);

            nameLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            nameLayout.createLabel(stringTable[9], 0, 3);
            nameField = nameLayout.createTextField(stringTable[12], this, 3);

            this.getContentPane().add(buttonLayout, stringTable[7]);
            this.getContentPane().add(nameLayout, stringTable[10]);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    // Value applied to the models when the dialog is confirmed
    public double getDefaultValue()
    {
        return 0.0;
    }

    public void showDialog()
    {
        try
        {
            // Blocks while the modal dialog is shown, so by the time this returns confirmed holds
            // the outcome of the button pressed.
            setVisible(true);
            requestFocus();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    // Returns true if the dialog was closed with the confirm button
    public Boolean isConfirmed()
    {
        return confirmed;
    }

    /**
     * Returns true only if all five checks pass. The first failing check shows its own error box
     * and skips the rest, and an exception is logged and also yields false. For example, "ab"
     * fails the length check before the character checks run.
     */
    Boolean validateName()
    {
        try
        {
            String name = nameField.getText();
            if (name == null)
            {
                JOptionPane.showMessageDialog(null, stringTable[1], "", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // Check that the name is at least 3 characters long
            if (name.length() < 3)
            {
                JOptionPane.showMessageDialog(null, stringTable[11], "", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // Check that the name is alphanumeric
            if (!Tools_Strings.isAlphaNumeric(name, true, false))
            {
                JOptionPane.showMessageDialog(null, stringTable[13], "", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // Check that the name does not start with a number
            if (Tools_Strings.startsWithNumber(name))
            {
                JOptionPane.showMessageDialog(null, stringTable[5], "", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // Check that the name does not already exist
            if (ArrayHelper.nameExists(name))
            {
                JOptionPane.showMessageDialog(null, stringTable[0], "", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return false;
    }

    public String getModelName()
    {
        return nameField.getText();

    }

    /**
     * Every record is checked even after one fails, so index ends at the highest failing position,
     * then is shifted to 1-based for the message. With records 0 and 2 invalid, index ends at 2
     * and the user sees 3.
     */
    Boolean validateModels()
    {
        try
        {
            // Check that every model in the list is valid; report the last invalid one
            int count = models.size();
            Boolean valid = true;
            int index = -1;
            for (int i = 0; i < count; i++)
            {
                if (!models.get(i).isValid())
                {
                    valid = false;
                    index = i;
                }
            }
            if (valid == false)
            {
                ++index;
                String s = Integer.toString(index);
                JOptionPane.showMessageDialog(null, stringTable[2] + s, "", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return false;
    }

    @Override
    public void actionPerformed(ActionEvent arg0)
    {
        try
        {
            // On OK nothing is saved and the dialog stays open unless both name and records pass.
            // Each check has already reported its own error before returning false.
            if (arg0.getSource() == okButton)
            {
                // Check the name of the model
                String name = nameField.getText();
                if (!validateName())
                    return;

                // Check the models
                if (!validateModels())
                    return;

                // Apply the default value to the models
                try
                {
                    // A failure while applying the default is shown with the exception's message
                    // and keeps the dialog open. Other exceptions in this handler are only logged.
                    double dfltValue = getDefaultValue();
                    models.applyDefaultValue(dfltValue);
                }
                catch (Exception e)
                {
                    String s = e.getMessage();
                    JOptionPane.showMessageDialog(null, stringTable[8] + s, "", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // Save the models under the entered name and close the dialog
                models.save(name, false);
                confirmed = true;
                dispose();
            }
            // Cancel disposes without touching the records or saving anything.
            if (arg0.getSource() == cancelButton)
            {
                confirmed = false;
                dispose();
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Required by GenericObjectListener.Listener, and notifications are ignored.
     */
    @Override
    public void handleGenericObjectListener(Object o, Object arg)
    {
    }

    private static final String[] stringTable;
    /**
     * Fills stringTable at class load, before any constructor reads it. Each chunk of s has every
     * character XORed with key ^ a mask picked by its position modulo 7, and the character just
     * past a chunk gives the next chunk's length. The first section uses key 112 and the second
     * key 35.
     */
    static
    {
        String[] t = new String[15];
        java.util.Arrays.fill(t, "");
        int i = 0;
        String s = "";
        int len = "".length();
        char p = 20;
        int decodeIndex = -1;
        decode:
        while (true)
        {
            int key = 112;
            decodeIndex++;
            String chunk = (decodeIndex + p <= s.length() ? s.substring(decodeIndex, decodeIndex + p) : "");
            int decodeMode = -1;
            while (true)
            {
                char[] c = chunk.toCharArray();
                for (int j = 0; j < c.length; j++)
                {
                    int mask;
                    switch (j % 7)
                    {
                        case 0:
                            mask = 118;
                            break;
                        case 1:
                            mask = 73;
                            break;
                        case 2:
                            mask = 91;
                            break;
                        case 3:
                            mask = 101;
                            break;
                        case 4:
                            mask = 8;
                            break;
                        case 5:
                            mask = 94;
                            break;
                        default:
                            mask = 89;
                    }
                    c[j] = (char) (c[j] ^ (key ^ mask));
                }

                // i counts entries written. The table was pre-filled with empty strings, so any
                // slot not reached still holds a non-null value.
                t[i++] = (new String(c)).intern();
                if (decodeMode == 0)
                {
                    if ((decodeIndex += p) >= len)
                        break decode;
                    p = s.charAt(decodeIndex);
                }
                else
                {
                    if ((decodeIndex += p) < len)
                    {
                        p = s.charAt(decodeIndex);
                        continue decode;
                    }
                    // Switch to the second encoded section
                    s = "";
                    len = "".length();
                    // Once the first section runs out, decoding restarts at index -1 on the second
                    // section with decodeMode 0, so reaching that section's end leaves the outer
                    // loop.
                    p = ')';
                    decodeIndex = -1;
                }
                key = 35;
                decodeIndex++;
                chunk = (decodeIndex + p <= s.length() ? s.substring(decodeIndex, decodeIndex + p) : "");
                decodeMode = 0;
            }
        }
        stringTable = t;
    }
}
