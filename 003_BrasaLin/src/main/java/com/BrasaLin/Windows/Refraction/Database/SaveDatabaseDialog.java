package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcExportHelper;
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

public class SaveDatabaseDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    protected RefractionModel settings;

    protected JButton closeButton;
    protected JList subdirectoryList;
    protected JLabel pathLabel;
    protected JButton saveButton;
    protected JButton selectButton;

    protected ArrayList<String> subdirectories;

    private static final String[] TEXTS;

    // Decodes the packed text table used by this dialog.
    static
    {
        String[] decoded = new String[18];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u0005';
        int position = -1;
        outer:
        while (true)
        {
            int key = 90;
            position++;
            if (position + partLength > packed.length()) break;
            String part = packed.substring(position, position + partLength);
            int stage = -1;
            while (true)
            {
                char[] chars = part.toCharArray();
                int index = 0;
                while (true)
                {
                    if (chars.length <= index)
                    {
                        String value = new String(chars).intern();
                        switch (stage)
                        {
                            case 0:
                                decoded[count++] = value;
                                if ((position += partLength) < packedLength)
                                {
                                    partLength = packed.charAt(position);
                                    break;
                                }
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += partLength) < packedLength)
                                {
                                    partLength = packed.charAt(position);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                partLength = '\u0010';
                                position = -1;
                                break;
                        }
                        key = 27;
                        position++;
                        part = packed.substring(position, position + partLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 126;
                            break;
                        case 1:
                            mask = 114;
                            break;
                        case 2:
                            mask = 4;
                            break;
                        case 3:
                            mask = 89;
                            break;
                        case 4:
                            mask = 43;
                            break;
                        case 5:
                            mask = 22;
                            break;
                        default:
                            mask = 53;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
        TEXTS = decoded;
    }

    public SaveDatabaseDialog()
    {
        closeButton = new JButton(TEXTS[11]);
        subdirectoryList = new JList();
        pathLabel = new JLabel();

        try
        {
            settings = RefractionModel.getInstance();
            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            JLabel infoLabel = new JLabel(TEXTS[9]);
            layout.addComponent(infoLabel, 0);

            settings = RefractionModel.getInstance();
            pathLabel.setText(TEXTS[12] + settings.projectName());
            pathLabel.setForeground(Color.BLUE);
            Tools_FontChanger.changeSizeOfFont(pathLabel, 1);
            pathLabel.setBorder(BorderFactory.createRaisedBevelBorder());
            layout.addComponent(pathLabel, 0);

            layout.addComponent(new JScrollPane(subdirectoryList), 10);

            saveButton = layout.createButton(TEXTS[1], this, 0);
            selectButton = layout.createButton(TEXTS[5], this, 0);

            refreshSubdirectories();

            // Make the buttons panel.
            LinearLayoutWidget buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

            buttonRow.addStretch(10);
            buttonRow.addComponent(closeButton, 0);
            buttonRow.addStretch(10);

            closeButton.addActionListener(this);

            getContentPane().add(layout, TEXTS[10]);

            getContentPane().add(buttonRow, TEXTS[0]);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);

            pack();

            setTitle(TEXTS[3]);

            setLocationRelativeTo(null);

            this.setVisible(true);

            this.requestFocus();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void refreshSubdirectories()
    {
        try
        {
            String path = settings.getDatabasePath();

            subdirectories = Tools_FileSystem.subdirectories(path, false);
            subdirectoryList.setListData(subdirectories.toArray());
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object argument)
    {

    }

    protected void saveCopy()
    {
        try
        {
            JOptionPane.showMessageDialog(null, TEXTS[15], "", JOptionPane.INFORMATION_MESSAGE);

            String input = JOptionPane.showInputDialog(
                    null, 
                    TEXTS[4], 
                    TEXTS[16], JOptionPane.PLAIN_MESSAGE);

            // Return if the dialog was canceled.
            if (input == null)
            {
                return;
            }

            // Return if the input is empty.
            if (input.length() < 1)
            {
                return;
            }

            // Get the destination folder inside the database folder; null on failure.
            String destinationDirectory = settings.getDatabasePath();
            String databaseDirectory = Tools_FileSystem.confirmSubDirectoryExists(destinationDirectory, input);

            if (databaseDirectory == null)
            {
                JOptionPane.showMessageDialog(null, TEXTS[7], TEXTS[13],
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            String sourceDirectory = settings.projectPath();
            String currentDatabaseName = settings.projectName();

            settings.closeDatabase();

            // Create the selected database.
            String newDatabaseFileName = databaseDirectory + TEXTS[17];

            DatabaseConnection databaseConnection =
                    JdbcExportHelper.createFileHandler(settings.getDatabaseType(), false, newDatabaseFileName);

            databaseConnection.createTable(settings.shotTable());
            databaseConnection.insertRows(settings.shotTable(), 0);

            databaseConnection.createTable(settings.receiverTable());
            databaseConnection.insertRows(settings.receiverTable(), 0);

            databaseConnection = null;

            // Initiate a garbage collection.
            System.gc();

            Tools_FileSystem.copySubdirectory(sourceDirectory, databaseDirectory, TEXTS[6]);

            settings.openDatabase(input);

            // Write history entries.
            History h = RefractionModel.getInstance().getHistory();

            h.addWithTime(TEXTS[8]);
            h.add(TEXTS[14] + currentDatabaseName);
            h.add(TEXTS[2] + input);

            h.save();

            dispose();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent arg0)
    {
        try
        {
            // Select the highlighted database.
            if (arg0.getSource() == selectButton)
            {
                // Assume there is only one selected item.
                int index = subdirectoryList.getSelectedIndex();

                if (index < 0)
                {
                    return;
                }

                String selectedDatabase = subdirectories.get(index);

                if (selectedDatabase.equalsIgnoreCase(settings.projectName()))
                {
                    return;
                }

                settings.openDatabase(selectedDatabase);
                dispose();
                return;
            }

            // Save a copy of the current database.
            if (arg0.getSource() == saveButton)
            {
                saveCopy();
                return;
            }
            else if (arg0.getSource() != closeButton)
            {
                return;
            }

            dispose();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
}
