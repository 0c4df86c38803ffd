/*
 * Shows a modal Swing dialog that lists the subdirectories of the model's database path. From that
 * list the user can either switch to another project or save the current one under a new name. The
 * constructor builds the layout and fills the list through loadDirectories, and actionPerformed
 * sends each button click to its action. saveAs checks the target directory, then closes the
 * current database, writes the shot and receiver tables to the new location, copies the project
 * directory and reopens under the new name. The `settings` singleton and the `subdirectories` list
 * are shared by all of these steps, and every exception is passed to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcCsvExporter;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

public class SaveAsDialog
extends JDialog
implements ActionListener, GenericObjectListener.Listener {
    /**
     * Model singleton that supplies the database path, project name and type, the tables, and the
     * open/close operations used by every action.
     */
    protected RefractionModel settings;
    protected JButton closeButton, saveButton, openButton;
    protected JList<Object> directoryList;
    protected JLabel currentNameLabel;
    /**
     * Built from the same collection that feeds directoryList, so a list selection index is also a
     * valid index here.
     */
    protected ArrayList<String> subdirectories;

    public SaveAsDialog() {
        closeButton = new JButton(strings[12]);
        directoryList = new JList<>();
        currentNameLabel = new JLabel();
        try {
            settings = RefractionModel.instance();
            getContentPane().setLayout(new BorderLayout());
            // Vertical column: the label, name label and buttons get weight 0, while the scroll
            // pane gets weight 10 so the list takes any extra height.
            LinearLayoutWidget row = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            JLabel label = new JLabel(strings[17]);
            row.addComponent(label, 0);

            settings = RefractionModel.instance();
            currentNameLabel.setText(strings[11] + settings.projectName());
            currentNameLabel.setForeground(Color.BLUE);
            Tools_FontChanger.changeSizeOfFont(currentNameLabel, 1);
            currentNameLabel.setBorder(BorderFactory.createRaisedBevelBorder());
            row.addComponent(currentNameLabel, 0);

            JScrollPane scrollPane = new JScrollPane(directoryList);
            row.addComponent(scrollPane, 10);

            saveButton = row.createButton(strings[7], this, 0);
            openButton = row.createButton(strings[9], this, 0);
            // Called after directoryList exists, because it fills that list directly.
            loadDirectories();

            closeButton.addActionListener(this);
            LinearLayoutWidget secondRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            secondRow.addStretch(10);
            secondRow.addComponent(closeButton, 0);
            secondRow.addStretch(10);

            getContentPane().add(row, strings[6]);
            getContentPane().add(secondRow, strings[8]);
            // The dialog is application-modal, so setVisible(true) below blocks inside the
            // constructor until the dialog is disposed.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            pack();
            setTitle(strings[4]);
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Replaces the list contents with the subdirectories of the database path; if that fails, the
     * exception is recorded and the list keeps whatever it showed before.
     */
    protected void loadDirectories() {
        try {
            String parentDir = settings.getDatabasePath();
            subdirectories = Tools_FileSystem.subdirectories(parentDir, false);
            directoryList.setListData(subdirectories.toArray());
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Required by GenericObjectListener.Listener, but it does nothing here.
     */
    @Override
    public void handleGenericObjectListener(Object sender, Object parameter) {
    }

    protected void saveAs() {
        try {
            JOptionPane.showMessageDialog(null, strings[14], "", 1);
            String name = JOptionPane.showInputDialog(null, strings[13], strings[5], -1);
            // showInputDialog returns null when the user cancels; an empty name is also treated as
            // a cancel.
            if (name == null)
                return;
            if (name.length() < 1)
                return;
            String parentDir = settings.getDatabasePath();
            // A null result aborts with an error message; at that point the current database has
            // not been closed yet, so nothing has changed.
            String confirm = Tools_FileSystem.confirmSubDirectoryExists(parentDir, name);
            if (confirm == null) {
                JOptionPane.showMessageDialog(null, strings[0], strings[15], JOptionPane.ERROR_MESSAGE);
                return;
            }
            String source = settings.projectPath();
            String oldName = settings.projectName();
            // The database is closed only after the destination directory is confirmed, and before
            // the tables are written to the new path.
            settings.closeDatabase();
            String destinationPath = confirm + strings[3];
            DatabaseConnection destination = JdbcCsvExporter.createSource(settings.getDatabaseType(), false, destinationPath);
            // Each table is created in the destination before its rows are inserted, first the
            // shot table and then the receiver table.
            destination.createTable(settings.shotTable());
            destination.insertRows(settings.shotTable(), 0);
            destination.createTable(settings.receiverTable());
            destination.insertRows(settings.receiverTable(), 0);
            // The destination connection is dropped and a collection is requested before the
            // directory copy starts.
            destination = null;
            System.gc();
            Tools_FileSystem.copySubdirectory(source, confirm, strings[2]);
            // The database is reopened under the new name before the history is fetched and
            // written, so the entries are recorded after the switch.
            settings.openDatabase(name);
            History history = RefractionModel.getCurrent().getHistory();
            // Adds a timestamped heading followed by the old and new project names, then saves the
            // history.
            history.addWithTime(strings[16]);
            history.add(strings[10] + oldName);
            history.add(strings[1] + name);
            history.save();
            // The dialog is disposed only if every step succeeded; if one fails, the dialog stays
            // open and the exception is recorded.
            dispose();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == openButton) {
                // Returns -1 when nothing is selected; the get call below then throws
                // IndexOutOfBoundsException, which the catch block records.
                int index = directoryList.getSelectedIndex();
                String name = subdirectories.get(index);
                // Choosing the current project, compared without regard to case, leaves the
                // database and the dialog untouched.
                if (name.equalsIgnoreCase(settings.projectName()))
                    return; // do nothing
                settings.openDatabase(name);
                dispose();
            }
            else if (e.getSource() == saveButton) {
                saveAs();
            }
            else if (e.getSource() == closeButton) {
                dispose();
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Eighteen text entries, filled once by the static block, that the dialog uses for its labels,
     * titles, messages and path parts.
     */
    private static final String[] strings;
    // decodes the obfuscated string table
    static {
        final String[] stringArray = new String[18];
        // Every slot starts as a non-null string, so any index the loop never reaches still holds
        // a usable String.
        java.util.Arrays.fill(stringArray, "");
        int string_index = 0;
        String string = "";
        int string_value_length = string.length();
        int string_box_size = 42;
        int char_index = -1;
        decode:
        while (true) {
            int char_seed = 58;
            char_index++;
            // Takes the next segment of the given length; if the segment would run past the end of
            // the source, an empty segment is used instead.
            String string_value = (char_index + string_box_size <= string.length() ? string.substring(char_index, char_index + string_box_size) : "");
            int pass = -1;
            while (true) {
                char[] char_value_array = string_value.toCharArray();
                for (int ch_offset = 0; ch_offset < char_value_array.length; ch_offset++) {
                    int mask;
                    // The mask repeats every seven characters, depending on each character's
                    // position within its segment.
                    switch (ch_offset % 7) {
                        case 0:
                            mask = 35;
                            break;
                        case 1:
                            mask = 127;
                            break;
                        case 2:
                            mask = 81;
                            break;
                        case 3:
                            mask = 10;
                            break;
                        case 4:
                            mask = 53;
                            break;
                        case 5:
                            mask = 52;
                            break;
                        default:
                            mask = 102;
                            break;
                    }
                    // Each character is XORed with the seed XORed with the positional mask.
                    char_value_array[ch_offset] = (char) (char_value_array[ch_offset] ^ (char_seed ^ mask));
                }
                String decoded = new String(char_value_array).intern();
                // pass is -1 for the first source and 0 for the second, and it decides whether
                // running out of input moves on to the next source or ends the loop.
                switch (pass) {
                    case 0:
                        stringArray[string_index++] = decoded;
                        // Skips past the segment; the character found there gives the length of
                        // the next segment.
                        if ((char_index += string_box_size) < string_value_length) {
                            string_box_size = string.charAt(char_index);
                            break;
                        }
                        break decode;
                    default:
                        stringArray[string_index++] = decoded;
                        if ((char_index += string_box_size) < string_value_length) {
                            string_box_size = string.charAt(char_index);
                            continue decode;
                        }
                        // When the first source runs out, the loop switches to a second source
                        // with its own starting segment length, and the seed set below.
                        string = "";
                        string_value_length = string.length();
                        string_box_size = 48;
                        char_index = -1;
                        break;
                }
                char_seed = 15;
                char_index++;
                string_value = (char_index + string_box_size <= string.length() ? string.substring(char_index, char_index + string_box_size) : "");
                pass = 0;
            }
        }
        // Published only after the whole array has been filled.
        strings = stringArray;
    }

}
