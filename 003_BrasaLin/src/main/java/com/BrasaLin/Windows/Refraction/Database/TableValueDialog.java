/*
 * Shows a modal dialog that writes one number into a chosen column of the receiver table, the shot
 * table or both, but only in rows whose point lies inside the model's current curve. Ticking the
 * table checkboxes reloads the column choices from the database, and every change to the
 * checkboxes or the column list re-runs checkState, which sets the status text and enables Apply.
 * Apply fills the rows of each ticked table in memory, writes that column to the database and
 * refreshes the model. The model singleton and its database connection are shared by all steps.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Acts as its own listener for the column list, both checkboxes and both buttons, so every event
 * arrives in handleGenericObjectListener or actionPerformed.
 */
public class TableValueDialog
extends JDialog
implements GenericObjectListener.Listener, ActionListener
{
    /**
     * Filled once by the static initializer at the end of the class, so every label, table name
     * and column name below is taken from a fixed slot.
     */
    private static final String[] strings;

    protected RefractionModel refraction;
    /**
     * These initializers run per instance, after class initialization has already filled strings,
     * so they never see it unset.
     */
    protected JButton cancelButton = new JButton(strings[4]);
    protected JButton applyButton = new JButton(strings[12]);
    protected JCheckBox shotCheckBox = new JCheckBox(strings[16]);
    protected JCheckBox receiverCheckBox = new JCheckBox(strings[18]);
    protected ComboStringListWrapper valueList = new ComboStringListWrapper();
    protected JTextField valueField = new JTextField(strings[9]);
    protected JLabel statusLabel = new JLabel(strings[15]);

    public TableValueDialog()
    {
        try
        {
            // The model is cached here, but getDatabase asks the singleton again on each call.
            this.refraction = RefractionModel.getInstance();
            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget content = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            LinearLayoutWidget section = content.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[2], 0);
            section.addComponent(this.valueList, 0);
            section.addComponent(this.statusLabel, 0);
            // Any change in the column list reaches handleGenericObjectListener, which
            // re-validates the choice.
            this.valueList.listener().addListener(this);
            this.valueList.setPreferredSelected(strings[30]);
            LinearLayoutWidget valuePanel = content.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[20], 0);
            GridLayoutWidget valueGrid = valuePanel.createGridLayoutWidget(3, 0);
            valueGrid.addSimple(0, new JLabel(strings[24]), this.valueField);
            section = content.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[1], 0);
            section.addComponent(this.shotCheckBox, 0);
            section.addComponent(this.receiverCheckBox, 0);
            this.shotCheckBox.addActionListener(this);
            // setSelected fires no ActionEvent, so no refreshList runs here; the explicit
            // refreshList call after pack does the first load.
            this.shotCheckBox.setSelected(true);
            this.receiverCheckBox.addActionListener(this);
            this.receiverCheckBox.setSelected(true);
            LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttons.addStretch(10);
            buttons.addComponent(this.applyButton, 0);
            buttons.addComponent(this.cancelButton, 0);
            buttons.addStretch(10);
            this.applyButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            getContentPane().add(content, strings[17]);
            getContentPane().add(buttons, strings[27]);
            // APPLICATION_MODAL makes setVisible(true) block until the dialog is disposed, so the
            // constructor returns only after Cancel or closing.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // 2 is DISPOSE_ON_CLOSE, so closing the window frees it just as Cancel does.
            setDefaultCloseOperation(2);
            pack();
            refreshList();
            setTitle(strings[11]);
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void refreshList()
    {
        try
        {
            boolean r = this.receiverCheckBox.isSelected();
            boolean s = this.shotCheckBox.isSelected();
            ArrayList<String> columns = null;
            // Exactly one of the three branches matches when a box is ticked: shot alone or
            // receiver alone lists that table's columns, and both lists only the columns the two
            // tables share. With neither ticked, columns stays null.
            if (s && !r)
            {
                columns = this.getDatabase().getColumnNames(strings[19]);
            }
            if (!s && r)
            {
                columns = this.getDatabase().getColumnNames(strings[14]);
            }
            if (s && r)
            {
                columns = this.getDatabase().getCommonColumnNames(strings[6], strings[13]);
            }
            // A null list disables the combo, which checkState then reports as a red status
            // instead of offering stale names.
            this.valueList.setEnabled(columns != null);
            if (columns != null)
            {
                this.valueList.setStringArray(columns);
            }
            this.checkState();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void applyValues()
    {
        try
        {
            // Validates again before writing, so Apply cannot act on a state changed since the
            // button was enabled.
            if (!this.checkState())
            {
                return;
            }
            String columnName = this.valueList.getSelectedString();
            // 3 is WAIT_CURSOR; it stays until the second try block resets it.
            this.setCursor(Cursor.getPredefinedCursor(3));
            // The receiver table is handled before the shot table; each table is filled in memory
            // first, then only the selected column is written back.
            if (this.receiverCheckBox.isSelected())
            {
                this.applyToTable(this.refraction.receiverTable());
                this.getDatabase().writeColumn(this.refraction.receiverTable(), columnName);
            }
            if (this.shotCheckBox.isSelected())
            {
                this.applyToTable(this.refraction.shotTable());
                this.getDatabase().writeColumn(this.refraction.shotTable(), columnName);
            }
            this.refraction.refresh();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        // Kept in its own try so the cursor is restored even after a failure above; the early
        // return happens before the cursor was changed.
        try
        {
            this.setCursor(Cursor.getPredefinedCursor(0));
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void applyToTable(Table_Abstract t)
    {
        // When this is null, the loop returns on its first row before any value is written.
        RefractionModel[] sessions = TablePathDialog.getSessions();
        try
        {
            CurvePaintable curve = this.refraction.getCurve();
            String name = this.valueList.getSelectedString();
            t.name();
            // Parses the text field; 0.0 and the bounds -1e30 and 1e30 go to the helper with it.
            double val = Tools_Widget.extractDouble(this.valueField, 0.0, -1.0E30, 1.0E30);
            int xIndex = t.column_indexOfColumn(strings[26]);
            int yIndex = t.column_indexOfColumn(strings[29]);
            // Indices come from the table's own column lookup, so the same column name resolves
            // correctly in the receiver and shot tables.
            int valIndex = t.column_indexOfColumn(name);
            // Rows whose point lies on the curve get the entered value
            for (int i = 0; i < t.row_count(); ++i)
            {
                t.getDouble(i, valIndex);
                double x = t.getDouble(i, xIndex);
                double y = t.getDouble(i, yIndex);
                if (sessions == null)
                {
                    return;
                }
                // With an empty table the loop body never runs and nothing changes.
                if (curve.contains(x, y))
                {
                    t.putDouble(i, valIndex, val);
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected boolean checkState()
    {
        try
        {
            boolean shotSelected = this.shotCheckBox.isSelected();
            boolean receiverSelected = this.receiverCheckBox.isSelected();
            boolean tableSelected = receiverSelected || shotSelected;
            // Disabled up front so that every failing branch below leaves Apply off; only the
            // final success path re-enables it.
            this.applyButton.setEnabled(false);
            if (!tableSelected)
            {
                this.statusLabel.setText(strings[28]);
                this.statusLabel.setForeground(Color.red);
                return false;
            }
            // Reached when refreshList found no column list for the current checkbox state.
            if (!this.valueList.isEnabled())
            {
                this.statusLabel.setText(strings[7]);
                this.statusLabel.setForeground(Color.red);
                return false;
            }
            String selected = this.valueList.getSelectedString();
            // The selected name is compared, ignoring case, against seven reserved column names; a
            // match refuses the write. For example, a selection equal to strings[25] in any case
            // sets columnSelected and shows strings[22] in red.
            boolean columnSelected = selected.equalsIgnoreCase(strings[21]);
            if (!(columnSelected = columnSelected || selected.equalsIgnoreCase(strings[25])))
            {
                columnSelected = columnSelected || selected.equalsIgnoreCase(strings[8]);
                columnSelected = columnSelected || selected.equalsIgnoreCase(strings[23]);
                columnSelected = columnSelected || selected.equalsIgnoreCase(strings[10]);
                columnSelected = columnSelected || selected.equalsIgnoreCase(strings[3]);
                columnSelected = columnSelected || selected.equalsIgnoreCase(strings[0]);
            }
            if (columnSelected)
            {
                this.statusLabel.setText(strings[22]);
                this.statusLabel.setForeground(Color.red);
                return false;
            }
            // Blue status and an enabled Apply mark the single state in which applyValues will
            // proceed.
            this.statusLabel.setText(strings[5]);
            this.statusLabel.setForeground(Color.blue);
            this.applyButton.setEnabled(true);
            return true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    protected DatabaseConnection getDatabase()
    {
        try
        {
            return RefractionModel.getInstance().getDatabase();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            // Returning null makes the caller fail inside its own try, where ExceptionMonitor
            // records it.
            return null;
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object message)
    {
        try
        {
            this.checkState();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Sources are matched by identity; either checkbox rebuilds the column list, which in
            // turn re-runs checkState.
            if (e.getSource() == this.receiverCheckBox || e.getSource() == this.shotCheckBox)
            {
                this.refreshList();
            }
            else if (e.getSource() == this.applyButton)
            {
                this.applyValues();
            }
            else if (e.getSource() == this.cancelButton)
            {
                this.dispose();
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    // Decodes the dialog's string table
    static {
        // One slot per string; count advances by one for each decoded part.
        String[] decoded = new String[31];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        // Length of the first part; each later length is read from the character just before its
        // part.
        char partLength = '\n';
        int position = -1;
        outer:
        while (true) {
            // Parts from the first source use key 102 and parts from the second source use 92.
            int key = 102;
            position++;
            String part = encoded.substring(position, position + partLength);
            int pass = -1;
            while (true) {
                char[] chars = part.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int mask;
                    // The mask repeats every seven characters, so character i uses mask index i %
                    // 7.
                    switch (i % 7) {
                        case 0:
                            mask = 46;
                            break;
                        case 1:
                            mask = 64;
                            break;
                        case 2:
                            mask = 54;
                            break;
                        case 3:
                            mask = 87;
                            break;
                        case 4:
                            mask = 11;
                            break;
                        case 5:
                            mask = 37;
                            break;
                        default:
                            mask = 28;
                            break;
                    }
                    // Each character is XORed with key ^ mask; for example, position 0 under key
                    // 102 uses 102 ^ 46 = 72, and under key 92 uses 92 ^ 46 = 114.
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                }
                // Interned, so equal strings share one instance.
                String value = new String(chars).intern();
                // pass -1 reads the first source and returns to the outer loop after each part;
                // when that source is used up, the state is reset for the second source, part
                // length 8 and key 92, and pass 0 then ends the whole loop once its source is used
                // up.
                switch (pass) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += partLength) < encodedLength) {
                            partLength = encoded.charAt(position);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += partLength) < encodedLength) {
                            partLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        partLength = '\b';
                        position = -1;
                        break;
                }
                key = 92;
                position++;
                part = encoded.substring(position, position + partLength);
                pass = 0;
            }
        }
        // Published only after the whole table is decoded.
        strings = decoded;
    }

}
