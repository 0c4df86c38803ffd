/*
 * Shows a modal dialog for choosing or composing an SQL command. Two lists fill a shared text
 * field: a fixed set of table names, and saved queries loaded from SharedApplicationData. Every
 * edit of that field is copied into read-only preview fields through the DocumentListener methods.
 * When refractionMode is set, the previews are create and drop commands, run with optional
 * confirmation on the DatabaseConnection. Otherwise a single preview is run or, for one database
 * type, handed back through accepted and selectedText, which callers read after the blocking
 * constructor returns.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SqlQueryDialog extends JDialog implements ActionListener, ListSelectionListener, ItemListener, DocumentListener, SqlListButton.SelectionListener {

    protected LinearLayoutWidget buttonBar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
    protected JButton closeButton = new JButton(strings[26]);
    protected JList tableList = new JList<>();
    protected ArrayList<String> tableNames = new ArrayList<String>();
    protected JList queryList = new JList<>();
    protected ArrayList<String> queryNames = new ArrayList<String>();
    protected JTextField sqlField = new JTextField("");

    protected JTextField createSqlField = new JTextField("");
    protected JTextField dropSqlField = new JTextField("");
    protected JTextField plainSqlField = new JTextField("");
    protected JButton createButton = new JButton(strings[34]);
    protected JButton dropButton = new JButton(strings[32]);
    protected JCheckBox confirmCheckBox = new JCheckBox(strings[0]);
    protected JButton executeButton = new JButton(strings[11]);
    protected JLabel statusLabel = new JLabel(" ", SwingConstants.CENTER);
    protected GridLayoutWidget actionGrid = new GridLayoutWidget(3, null);
    protected LinearLayoutWidget contentLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
    /**
     * Connection that every execute path runs its commands on; it is used without a null check, so
     * with a null session each execution ends in the catch block and its error dialog.
     */
    protected DatabaseConnection session;
    protected String dbType;
    /**
     * Chooses between the two action layouts and the two preview updaters; in this class it is set
     * only in the constructor.
     */
    protected boolean refractionMode = false;
    protected JButton appendButton;
    /**
     * Case-insensitive matches of inDbType against two fixed names per app type; here they only
     * feed refractionMode.
     */
    protected boolean typeMatchesPrimary = false;
    protected boolean typeMatchesSecondary = false;
    /**
     * Re-entrancy guard for valueChanged: clearing one list's selection from inside the handler
     * fires a new event on that list, which must be ignored.
     */
    protected boolean selectionBusy = false;

    /**
     * Result fields for the caller; only accept() changes them, so closing through closeButton or
     * the window leaves accepted false and selectedText empty.
     */
    public boolean accepted = false;
    public String selectedText = "";

    /**
     * Builds and shows the dialog in one step. inDbType must be non-null when an app-type check
     * runs or executeButton is pressed, since equalsIgnoreCase is called on it.
     */
    public SqlQueryDialog(String inDbType, Frame parent, String title, DatabaseConnection inSession) {
        super(parent, title, true);
        try {
            if (AppType.isRefraction()) {
                RefractionModel lContext = RefractionModel.getInstance();
                // In the refraction app, create/drop mode is offered only when this dialog uses
                // the model's own connection, compared by reference; any other session keeps the
                // plain execute layout.
                if (inSession == lContext.getConnection()) {
                    typeMatchesPrimary = inDbType.equalsIgnoreCase(strings[30]);
                    typeMatchesSecondary = inDbType.equalsIgnoreCase(strings[14]);
                    refractionMode = (typeMatchesPrimary || typeMatchesSecondary);
                }
            }
            // Runs after the refraction block, so if both app-type checks were true these
            // assignments would replace the earlier ones.
            if (AppType.isVelocity()) {
                typeMatchesPrimary = inDbType.equalsIgnoreCase(strings[24]);
                typeMatchesSecondary = inDbType.equalsIgnoreCase(strings[6]);
                refractionMode = (typeMatchesPrimary || typeMatchesSecondary);
            }

            session = inSession;
            dbType = inDbType;

            this.getContentPane().setLayout(new BorderLayout());
            // strings[13] here and strings[22] below are passed as BorderLayout constraints for
            // the content area and the button bar.
            this.getContentPane().add(contentLayout, strings[13]);

            // Fixed entries of the table list; valueChanged copies the selected entry by index
            // from this same ArrayList, so the list display and the lookup stay aligned.
            tableNames.add(strings[17]);
            tableNames.add(strings[18]);
            tableNames.add(strings[16]);
            tableNames.add(strings[1]);

            contentLayout.createLabel(strings[21], SwingConstants.LEFT, 0);
            contentLayout.addComponent(new JScrollPane(tableList), 10);
            tableList.setListData(tableNames.toArray());
            tableList.addListSelectionListener(this);
            tableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            contentLayout.createLabel(strings[12], SwingConstants.LEFT, 0);
            contentLayout.addComponent(new JScrollPane(queryList), 20);
            // Starts empty; reloadList fills it with the stored queries once the rest of the
            // layout exists.
            queryList.setListData(queryNames.toArray());
            queryList.addListSelectionListener(this);
            queryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            contentLayout.createLabel(strings[3], SwingConstants.LEFT, 0);
            contentLayout.addComponent(sqlField, 0);
            sqlField.getDocument().addDocumentListener(this);

            contentLayout.addComponent(actionGrid, 0);
            // Create/drop layout: two read-only previews with their buttons plus the confirmation
            // checkbox; otherwise a single preview with executeButton. statusLabel appears in
            // both, but only updateButtons writes to it.
            if (refractionMode) {
                actionGrid.addComponent(createSqlField, 0, 0, 1.0, 10.0);
                actionGrid.addComponent(createButton, 0, 1, 1.0, 0.0);
                actionGrid.addComponent(dropSqlField, 1, 0, 1.0, 10.0);
                actionGrid.addComponent(dropButton, 1, 1, 1.0, 0.0);
                actionGrid.addComponent(confirmCheckBox, 2, 1, 1.0, 0.0);
                // Confirmation is on by default, so create and drop ask before running unless the
                // user unticks it.
                confirmCheckBox.setSelected(true);
                actionGrid.addComponent(statusLabel, 2, 0, 1.0, 10.0);
                createButton.addActionListener(this);
                dropButton.addActionListener(this);
                createSqlField.setEditable(false);
                dropSqlField.setEditable(false);
            } else {
                actionGrid.addComponent(plainSqlField, 0, 0, 1.0, 10.0);
                actionGrid.addComponent(executeButton, 0, 1, 1.0, 0.0);
                actionGrid.addComponent(statusLabel, 1, 0, 1.0, 10.0);
                executeButton.addActionListener(this);
                plainSqlField.setEditable(false);
            }

            buttonBar.addComponent(closeButton, 0);
            buttonBar.addStretch(12);
            // appendButton is created by the widget with this dialog as its listener, so
            // actionPerformed identifies it by reference.
            appendButton = buttonBar.createButton(strings[28], this, 0);
            closeButton.addActionListener(this);

            reloadList();
            this.getContentPane().add(buttonBar, strings[22]);
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            this.setSize(950, 780);
            this.setLocationRelativeTo(null);
            // The dialog is modal, so this call blocks until dispose(); construction returns only
            // after the user closes the dialog.
            this.setVisible(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Reloads saved queries from the shared store and swaps the list model. queryNames is replaced
     * as a whole, so valueChanged indexes into the same list the JList shows; if the load throws,
     * the previous list stays.
     */
    public void reloadList() {
        try {
            queryNames = SharedApplicationData.singleton().getListSQL(strings[8]);
            queryList.setListData(queryNames.toArray());
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent ievt) {

    }

    @Override
    public void valueChanged(ListSelectionEvent evt) {
        try {
            // Example: choosing row 2 of tableList puts tableNames.get(2) into sqlField, then
            // clears queryList; that clear fires valueChanged for queryList, which returns here
            // because the flag is still set, so the table selection survives.
            if (selectionBusy) {return;}
            selectionBusy = true;

            if (evt.getSource() == tableList) {
                int index = tableList.getSelectedIndex();
                // getSelectedIndex is -1 when the selection has just been cleared; the text field
                // is then left unchanged.
                if (index >= 0) {
                    sqlField.setText(tableNames.get(index));
                }
                queryList.clearSelection();
            }
            if (evt.getSource() == queryList) {
                int index = queryList.getSelectedIndex();
                if (index >= 0) {
                    sqlField.setText(queryNames.get(index));
                }
                tableList.clearSelection();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

        // Reset outside the try, so an exception in the handler cannot leave the flag set and
        // silence all later list events.
        selectionBusy = false;
    }

    protected void executeCreate() {
        String statusCommand = "";
        try {
            int result = 0;
            // With the checkbox unticked, result stays 0, the value of JOptionPane.OK_OPTION, so
            // the command runs without asking; Cancel (2) or closing the prompt (-1) skips it.
            if (confirmCheckBox.isSelected()) {
                result = JOptionPane.showConfirmDialog(this, strings[20], strings[19], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
            }
            if (result == 0) {
                // Runs the preview text as built by updateButtons, not the raw sqlField text.
                String sqlCommand = createSqlField.getText();
                session.execute(sqlCommand);
                // The model is told only after execute returns without throwing, so a failed
                // command never triggers onCreateExecuted.
                if (AppType.isRefraction()) {
                    RefractionModel lContext = RefractionModel.getInstance();
                    lContext.onCreateExecuted();
                }
            }
        } catch (Exception ex) {
            statusCommand = ex.getMessage();
            ExceptionMonitor.add(ex);
            // The error dialog has no parent and its own guard, so a failure while showing it is
            // logged instead of escaping the handler.
            try {
                JOptionPane.showMessageDialog(null, strings[35], strings[37], JOptionPane.ERROR_MESSAGE);
            } catch (Exception ex2) {
                ExceptionMonitor.add(ex2);
            }
        }
    }

    /**
     * Same flow as executeCreate, using the drop preview, its own prompt texts and onDropExecuted.
     */
    protected void executeDrop() {
        String statusCommand = "";
        try {
            int result = 0;
            if (confirmCheckBox.isSelected()) {
                result = JOptionPane.showConfirmDialog(this, strings[15], strings[25], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
            }
            if (result == 0) {
                String sqlCommand = dropSqlField.getText();
                session.execute(sqlCommand);
                if (AppType.isRefraction()) {
                    RefractionModel lContext = RefractionModel.getInstance();
                    lContext.onDropExecuted();
                }
            }
        } catch (Exception ex) {
            statusCommand = ex.getMessage();
            ExceptionMonitor.add(ex);
            try {
                JOptionPane.showMessageDialog(null, strings[5], strings[36], JOptionPane.ERROR_MESSAGE);
            } catch (Exception ex2) {
                ExceptionMonitor.add(ex2);
            }
        }
    }

    /**
     * Runs the single preview built by updatePreview, with no confirmation prompt; errors are
     * logged and shown like the other execute paths.
     */
    protected void executeSql() {
        String statusCommand = "";
        try {
            String sqlCommand = plainSqlField.getText();
            session.execute(sqlCommand);
        } catch (Exception ex) {
            statusCommand = ex.getMessage();
            ExceptionMonitor.add(ex);
            try {
                JOptionPane.showMessageDialog(null, strings[5], strings[23], JOptionPane.ERROR_MESSAGE);
            } catch (Exception ex2) {
                ExceptionMonitor.add(ex2);
            }
        }
    }

    @Override
    public void onSelected(SqlListButton button, String sqlText) {
        try {
            sqlField.setText(sqlText);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Records the current field text for the caller and closes the dialog, which lets the blocking
     * constructor return.
     */
    public void accept() {
        try {
            accepted = true;
            selectedText = sqlField.getText();
            dispose();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        try {

            // Each source is matched by reference; the appendButton branch has no return and falls
            // through to the closeButton check, which cannot match the same source.
            if (evt.getSource() == createButton) {
                executeCreate();
                return;
            }
            if (evt.getSource() == dropButton) {
                executeDrop();
                return;
            }
            if (evt.getSource() == executeButton) {
                // For the database type matching strings[29], the execute button hands the text
                // back to the caller instead of running it.
                if (dbType.equalsIgnoreCase(strings[29])) {
                    accept();
                    return;
                } else {
                    executeSql();
                    return;
                }
            }
            if (evt.getSource() == appendButton) {
                String sqlText = sqlField.getText();
                // Empty or null text is not stored, so this path never adds blank entries to the
                // saved queries.
                if (sqlText == null) {
                    return;
                }
                if (sqlText.length() < 1) {
                    return;
                }
                // Stores the text and reloads, so the new entry appears in queryList at once.
                SharedApplicationData.singleton().appendSQL(strings[31], sqlText);
                reloadList();
            }

            if (evt.getSource() == closeButton) {
                dispose();
                return;
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Refreshes the create/drop previews after each edit of sqlField. Each preview is a fixed
     * prefix plus the raw text, so an empty field gives just the prefixes.
     */
    protected void updateButtons() {
        try {
            String sqlCommand = sqlField.getText();
            createSqlField.setText(strings[27] + sqlCommand);
            dropSqlField.setText(strings[4] + sqlCommand);
            // selectMode rests on two prefix checks through Tools_Strings; when either passes,
            // both action buttons are disabled and the status turns red, otherwise they are
            // enabled and the status is blue.
            boolean selectMode = Tools_Strings.startsWithIgnoreCase(sqlCommand, strings[2]) || Tools_Strings.startsWithIgnoreCase(sqlCommand, strings[7]);

            dropButton.setEnabled(!selectMode);
            createButton.setEnabled(!selectMode);

            if (selectMode) {
                statusLabel.setText(strings[10]);
                statusLabel.setForeground(Color.red);
            } else {
                statusLabel.setText(strings[38]);
                statusLabel.setForeground(Color.blue);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void updatePreview() {
        try {
            String sqlCommand = sqlField.getText();
            // The preview joins fixed pieces with dbType and the text; executeButton is re-enabled
            // on every edit, empty text included.
            plainSqlField.setText(strings[9] + dbType + strings[33] + sqlCommand);
            executeButton.setEnabled(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * All three document callbacks run the same refresh, so typing, deleting and setText from the
     * lists all keep the previews in step.
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        try {
            if (refractionMode) {
                updateButtons();
            } else {
                updatePreview();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        try {
            if (refractionMode) {
                updateButtons();
            } else {
                updatePreview();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        try {
            if (refractionMode) {
                updateButtons();
            } else {
                updatePreview();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    /**
     * Text table for labels, prompts, prefixes and comparison names, used by fixed index
     * throughout the class; filled once in the static block below.
     */
    private final static String strings[];

    // Unpacks the XOR-encoded string table; each piece is preceded by its length character.
    static {
        // Sized for indices 0 to 38 as used above, and pre-filled so any slot the loop never
        // reaches holds a non-null string.
        String decoded[] = new String[39];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // pieceLength holds the length of the next piece to read; position starts at -1 because
        // the loop increments it before each read.
        int pieceLength = '\f';
        int position = -1;
        int key = 57;
        boolean secondBlock = false;
        while (true) {
            position++;
            // Stops as soon as a full piece no longer fits in the packed text.
            if (position + pieceLength > packed.length()) break;
            char chars[] = packed.substring(position, position + pieceLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                // Each character is combined with the block key and one of seven masks picked by
                // its index modulo 7, so the mask sequence restarts every seven characters.
                switch (index % 7) {
                    case 0:
                        mask = 0x7b;
                        break;
                    case 1:
                        mask = 0x46;
                        break;
                    case 2:
                        mask = 0x18;
                        break;
                    case 3:
                        mask = 0x19;
                        break;
                    case 4:
                        mask = 0x42;
                        break;
                    case 5:
                        mask = 0x57;
                        break;
                    default:
                        mask = 0x6a;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            // Entries are interned and stored in read order, so count is the table index.
            decoded[count++] = new String(chars).intern();
            position += pieceLength;
            // After a piece, the character at position gives the next piece's length; the loop's
            // position++ then steps past that length character.
            if (position < packedLength) {
                pieceLength = packed.charAt(position);
                continue;
            }
            // Two blocks are read in turn; the second restarts position and uses its own key and
            // first piece length.
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            packed = "";
            packedLength = "".length();
            pieceLength = '\022';
            position = -1;
            key = 91;
        }
        strings = decoded;
    }
}
