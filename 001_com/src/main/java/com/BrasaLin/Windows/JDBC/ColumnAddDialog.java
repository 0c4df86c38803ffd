/*
 * Shows a modal dialog that collects a column name and a numeric type, then adds that column
 * through the database connection when OK is pressed. The constructor builds the form and blocks
 * in setVisible until the dialog closes, and the OK handler calls addColumn and disposes only on
 * success. When the target table matches either of two decoded names, two checkboxes choose which
 * of two fixed tables get the column, and any in-memory Table_Abstract supplied is updated
 * alongside. Successful additions broadcast a ColumnsModified message, while exceptions go to
 * ExceptionMonitor.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.ColumnLogger;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ColumnAddDialog extends JDialog implements ActionListener, ItemListener {

    /**
     * Filled once by the static initializer and read by fixed index, so reordering the decoded
     * entries changes every label, layout position and table name the dialog uses.
     */
    private static final String[] decodedStrings;

    // Decodes the dialog's string table: two length-prefixed chunk sequences, each XORed with its own key.
    static {
        String[] strings = new String[14];
        // Pre-filling with empty strings keeps any index the decoder never reaches non-null.
        java.util.Arrays.fill(strings, "");
        int i = 0;
        String str = "";
        int length = str.length();
        char c = 24;
        int j = -1;
        int n = 84;
        boolean secondPass = false;
        while (true) {
            j++;
            // Chunk length c comes from the character right after the previous chunk; a chunk that
            // would run past the end yields an empty entry.
            String substring = (j + c <= str.length() ? str.substring(j, j + c) : "");
            char[] charArray = substring.toCharArray();
            for (int k = 0; k < charArray.length; ++k) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 116;
                        break;
                    case 1:
                        mask = 118;
                        break;
                    case 2:
                        mask = 72;
                        break;
                    case 3:
                        mask = 31;
                        break;
                    case 4:
                        mask = 45;
                        break;
                    case 5:
                        mask = 48;
                        break;
                    default:
                        mask = 4;
                        break;
                }
                // Each character is XORed with the pass key n combined with one of seven masks
                // chosen by position modulo 7.
                charArray[k] = (char) (charArray[k] ^ (n ^ mask));
            }
            strings[i++] = new String(charArray).intern();
            j += c;
            if (j < length) {
                c = str.charAt(j);
                continue;
            }
            // After the first sequence is used up the loop resets its cursor, chunk length and key
            // for the second sequence, and the array is published only after that second pass
            // ends.
            if (secondPass) {
                decodedStrings = strings;
                break;
            }
            str = "";
            length = str.length();
            c = 28;
            j = -1;
            n = 33;
            secondPass = true;
        }
    }

    protected LinearLayoutWidget buttonPanel;
    protected GridLayoutWidget formPanel;
    protected JButton okButton;
    protected JButton cancelButton;
    protected JCheckBox firstTableCheckBox;
    protected JCheckBox secondTableCheckBox;
    protected JTextField columnNameField;
    protected JComboBox < String > dataTypeCombo;
    protected DatabaseConnection database;
    protected String tableName;
    protected boolean dualTable;
    protected Table_Abstract firstTable, secondTable;

    public ColumnAddDialog(String table, Frame frame, String name, DatabaseConnection connection, Table_Abstract table1, Table_Abstract table2) {
        super(frame, name, true);
        this.buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
        this.formPanel = new GridLayoutWidget(3, null);
        this.okButton = new JButton(decodedStrings[9]);
        this.cancelButton = new JButton(decodedStrings[10]);
        this.firstTableCheckBox = new JCheckBox(decodedStrings[1]);
        this.secondTableCheckBox = new JCheckBox(decodedStrings[12]);
        this.columnNameField = new JTextField("");
        this.dataTypeCombo = new JComboBox < String > ();
        this.dualTable = false;
        this.firstTable = null;
        this.secondTable = null;
        try {
            this.firstTable = table1;
            this.secondTable = table2;
            this.database = connection;
            this.tableName = table;
            // A case-insensitive match against either of two names decides whether the
            // table-choice checkboxes appear and how addColumn routes the new column.
            this.dualTable = (table.equalsIgnoreCase(decodedStrings[8]) || table.equalsIgnoreCase(decodedStrings[5]));
            this.getContentPane().setLayout(new BorderLayout());
            this.getContentPane().add(this.formPanel, decodedStrings[3]);
            // Grid row counter, advanced after each full row, so the name and type rows land below
            // the checkboxes when those are shown.
            int formAdd = 0;
            if (this.dualTable) {
                this.formPanel.addComponent(this.firstTableCheckBox, formAdd++, 1, 1.0, 5.0);
                this.firstTableCheckBox.setSelected(true);
                this.formPanel.addComponent(this.secondTableCheckBox, formAdd++, 1, 1.0, 5.0);
                this.secondTableCheckBox.setSelected(true);
            }
            this.formPanel.addComponent(new JLabel(decodedStrings[13]), formAdd, 0, 1.0, 1.0);
            this.formPanel.addComponent(this.columnNameField, formAdd++, 1, 1.0, 5.0);
            this.formPanel.addComponent(new JLabel(decodedStrings[11]), formAdd, 0, 1.0, 1.0);
            this.formPanel.addComponent(this.dataTypeCombo, formAdd++, 1, 1.0, 5.0);
            this.dataTypeCombo.setEditable(false);
            this.dataTypeCombo.addItem(decodedStrings[7]);
            this.dataTypeCombo.addItem(decodedStrings[0]);
            // Index 1 is preselected; addColumn maps index 0 to Int and every other index to
            // Double.
            this.dataTypeCombo.setSelectedIndex(1);
            this.buttonPanel.addComponent(this.okButton, 0);
            this.buttonPanel.addComponent(this.cancelButton, 0);
            this.buttonPanel.addStretch(12);
            this.okButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            this.getContentPane().add(this.buttonPanel, decodedStrings[4]);
            // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window frees the dialog
            // without adding anything.
            this.setDefaultCloseOperation(2);
            this.pack();
            this.setLocationRelativeTo(null);
            // The dialog is modal, so this call blocks the constructor until the dialog is
            // disposed while the button listeners run.
            this.setVisible(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {}

    /**
     * Returns true only when the column was added and the change broadcast; false keeps the dialog
     * open for correction.
     */
    protected boolean addColumn() {
        // Read once per call; when set, a column added to the first fixed table is also added to
        // this.tableName.
        int n = FeatureFlags.isEnabled() ? 1 : 0;
        try {
            DataType dataType = DataType.Double;
            if (this.dataTypeCombo.getSelectedIndex() == 0) {
                dataType = DataType.Int;
            }
            String columnName = this.columnNameField.getText();
            columnName = ColumnLogger.sanitize(columnName, true, false);
            // A name that sanitizes to nothing clears the field and aborts before any database
            // call.
            if (columnName.length() < 1) {
                this.columnNameField.setText("");
                return false;
            }
            if (!this.dualTable) {
                this.database.addColumn(this.tableName, columnName, dataType);
            } else {
                // The second table is handled before the first, so if its database call throws,
                // the first table is left untouched and the method returns false.
                if (this.secondTableCheckBox.isSelected()) {
                    // The in-memory table is appended before the database call, so a failing
                    // database call leaves it already holding the column.
                    if (this.secondTable != null) {
                        this.secondTable.column_append(columnName, dataType);
                    }
                    this.database.addColumn(decodedStrings[6], columnName, dataType);
                }
                if (this.firstTableCheckBox.isSelected()) {
                    if (this.firstTable != null) {
                        this.firstTable.column_append(columnName, dataType);
                    }
                    this.database.addColumn(decodedStrings[2], columnName, dataType);
                    if (n != 0) {
                        this.database.addColumn(this.tableName, columnName, dataType);
                    }
                }
            }
            // Sent only after every selected addition succeeded, so listeners can refresh their
            // column lists.
            Messenger.broadcast(Messenger.Message.ColumnsModified, null, null);
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == this.okButton) {
                // On failure the dialog stays open so the user can edit the name.
                if (!this.addColumn()) {
                    return;
                }
                this.dispose();
            } else {
                // Events from any other source are ignored.
                if (e.getSource() != this.cancelButton) {
                    return;
                }
                this.dispose();
            }
        } catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }
}
