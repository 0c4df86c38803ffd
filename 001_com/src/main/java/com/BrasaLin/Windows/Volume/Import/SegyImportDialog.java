/*
 * Builds a modal dialog that gathers a volume name, a post-stack choice, a file path chosen with a
 * browse button and a second path from fileWidget, then starts a SegyImport. Changes to any input
 * lead to updateOkState, which runs the name check, validateFile and a Segy check on fileWidget's
 * path, and enables OK only when all three pass. validateFile reports its result in messageLabel,
 * which updateOkState blanks first. On OK the checks run once more, the values go into the
 * SegyImport parameters, VolumeProject runs the action, and the dialog is disposed.
 */
package com.BrasaLin.Windows.Volume.Import;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.SegyImport;
import com.BrasaLin.Tools.ButtonIcon;
import com.BrasaLin.Tools.ToolIcons;
import com.BrasaLin.Volume.VolumeProject;
import com.BrasaLin.Windows.Shared.FolderChooserPanel;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SegyImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
    private static final String[] STRINGS;

    static {
        // Strings are stored XOR-encoded in length-prefixed chunks.
        String[] decoded = new String[20];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String[] sources = { "", "" };
        int[] keys = { 118, 104 };
        int[] firstLengths = { 6, 6 };
        int[] mask = { 81, 56, 62, 35, 70, 46, 67 };
        for (int part = 0; part < sources.length; part++) {
            String source = sources[part];
            int position = 0;
            int chunkLength = firstLengths[part];
            while (true) {
                char[] chars = (position + chunkLength <= source.length() ? source.substring(position, position + chunkLength) : "").toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    chars[index] = (char) (chars[index] ^ (keys[part] ^ mask[index % 7]));
                }
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (position >= source.length()) {
                    break;
                }
                chunkLength = source.charAt(position);
                position++;
            }
        }
        STRINGS = decoded;
    }

    /**
     * Button captions, titles, messages and import parameter keys below are all read from this
     * table by fixed index.
     */
    protected JButton okButton = new JButton(STRINGS[1]);
    protected JButton cancelButton = new JButton(STRINGS[0]);
    protected VolumeNameWidget nameWidget = new VolumeNameWidget(3);
    protected FileChooserWidget fileWidget;
    protected FolderChooserPanel postStackWidget = new FolderChooserPanel(
            3,
            STRINGS[16]
    );
    /**
     * Assigned in buildFilePanel, not here, so they stay null if that method fails.
     */
    protected JTextField filePathField;
    protected JButton browseButton;
    protected JLabel messageLabel = new JLabel(" ");

    public SegyImportDialog() {
        try {
            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget mainPanel = new LinearLayoutWidget(
                    LinearLayoutWidget.Direction.Vertical, 3, null
            );
            mainPanel.addComponent(nameWidget, 0);
            mainPanel.addComponent(postStackWidget, 0);
            // Post-stack changes must revalidate because validateFile's post-stack check depends
            // on the selected value.
            postStackWidget.getListeners().addListener(this);

            mainPanel.addComponent(buildFilePanel(), 0);

            // Built after buildFilePanel so it sits below the path row and message row in the
            // vertical layout, and it gets the extra weight of 10.
            fileWidget = new FileChooserWidget(
                    false,
                    3,
                    STRINGS[8],
                    this
            );
            mainPanel.addComponent(fileWidget, 10);

            // Registered only once fileWidget exists, so a name edit cannot run updateOkState
            // before fileWidget has been assigned.
            nameWidget.getListeners().addListener(this);

            LinearLayoutWidget buttonPanel = new LinearLayoutWidget(
                    LinearLayoutWidget.Direction.Horizontal, 3, null
            );
            buttonPanel.addComponent(okButton, 0);
            buttonPanel.addComponent(cancelButton, 0);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            // The stretch comes after both buttons, so it takes the spare width and keeps OK and
            // Cancel packed together at the left.
            buttonPanel.addStretch(10);

            getContentPane().add(mainPanel, STRINGS[18]);
            getContentPane().add(buttonPanel, STRINGS[15]);

            updateOkState();

            setModalityType(ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            pack();
            // Keeps the height that pack computed but fixes the width at 650 pixels.
            setSize(650, getSize().height);
            setTitle(STRINGS[4]);
            setLocationRelativeTo(null);

            updateOkState();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }



    /**
     * Makes a vertical panel holding a row with the path field and browse button, and a second row
     * holding messageLabel. Returns null if building fails.
     */
    protected JComponent buildFilePanel() {
        LinearLayoutWidget panel;
        LinearLayoutWidget linearLayoutWidget;

        try {
            panel = new LinearLayoutWidget(
                    LinearLayoutWidget.Direction.Vertical,
                    3,
                    STRINGS[9]
            );

            linearLayoutWidget = panel.createLinearLayoutWidget(
                    LinearLayoutWidget.Direction.Horizontal, 3, null, 0
            );
            filePathField = linearLayoutWidget.createTextField("", null, 10);
            // Read-only, so the text can change only through the browse handler in
            // actionPerformed.
            filePathField.setEditable(false);
            browseButton = ToolIcons.addButtonToLayout(
                    linearLayoutWidget, ButtonIcon.FileOpen, "", this
            );

            linearLayoutWidget = panel.createLinearLayoutWidget(
                    LinearLayoutWidget.Direction.Horizontal, 3, null, 0
            );
            linearLayoutWidget.addComponent(messageLabel, 10);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            panel = null;
        }

        return panel;
    }

    /**
     * Checks the path in filePathField in a fixed order: not empty, file exists, Segy_Dictionary
     * accepts the name, then the post-stack test. Only the first failing step writes its message
     * in red. Success writes a blue message and returns true.
     */
    protected boolean validateFile() {
        boolean okFlag;
        String logFileName;

        try {
            logFileName = filePathField.getText();

            messageLabel.setText(" ");

            if (logFileName.isEmpty()) {
                messageLabel.setForeground(Color.red);
                messageLabel.setText(STRINGS[6]);
                okFlag = false;

            } else if (!Tools_FileSystem.exists_file(logFileName)) {
                messageLabel.setForeground(Color.red);
                messageLabel.setText(STRINGS[7]);
                okFlag = false;

            } else {
                Segy_Dictionary segy_dictionary = new Segy_Dictionary();
                segy_dictionary.setOpenFileName(logFileName);

                if (!segy_dictionary.isFileNameValid()) {
                    messageLabel.setForeground(Color.red);
                    messageLabel.setText(STRINGS[19]);
                    okFlag = false;

                } else if (!segy_dictionary.isValidPostStack(
                        postStackWidget.getValue().equalsIgnoreCase(
                                STRINGS[5]
                        )
                )) {
                    messageLabel.setForeground(Color.red);
                    // Here the text comes from the dictionary's own error, not from the string
                    // table.
                    messageLabel.setText(segy_dictionary.errorMessage);
                    okFlag = false;

                } else {
                    messageLabel.setForeground(Color.blue);
                    messageLabel.setText(STRINGS[10]);
                    okFlag = true;
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            okFlag = false;
        }

        return okFlag;
    }

    /**
     * The dialog is application-modal, so setVisible(true) blocks until the dialog is hidden or
     * disposed. The two calls after it run only then.
     */
    public void showDialog() {
        try {
            setVisible(true);
            requestFocus();
            updateOkState();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Disables OK first, so an exception partway through leaves it disabled. Every check runs even
     * after an earlier one fails, so each widget still updates its own status text. OK ends
     * enabled only if all three checks pass.
     */
    protected boolean updateOkState() {
        boolean okFlag;
        Segy segy;
        String segyFileName;

        try {
            messageLabel.setText(" ");
            okButton.setEnabled(false);

            okFlag = true;

            if (!nameWidget.validateName()) {
                okFlag = false;
            }

            if (!validateFile()) {
                okFlag = false;
            }

            // A separate check on the path held by fileWidget, not the one in filePathField.
            segy = new Segy();
            segyFileName = fileWidget.getPath();
            segy.setFileName(segyFileName);
            if (!segy.isFileOK()) {
                okFlag = false;
            }

            okButton.setEnabled(okFlag);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            okFlag = false;
        }

        return okFlag;
    }

    /**
     * Called by the widgets this dialog listens to. The source and payload are ignored, and the
     * full validation simply runs again.
     */
    public void handleGenericObjectListener(Object source, Object o) {
        try {
            updateOkState();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String segyFileName;
        FileNameExtensionFilter segyFilter;
        SegyImport segyImport;
        String parentFolder;

        try {
            if (e.getSource() == browseButton) {
                segyFilter = new FileNameExtensionFilter(
                        STRINGS[14],
                        Segy_Dictionary.fileExtensions
                );
                segyFileName = Tools_Chooser.getFileName(
                        STRINGS[11], segyFilter
                );
                // A null result means no file was picked, so the field and OK state stay as they
                // were.
                if (segyFileName == null) {
                    return;
                }
                filePathField.setText(segyFileName);
                updateOkState();
            }

            if (e.getSource() == okButton) {
                // Validation runs again at commit time, since conditions such as a volume folder
                // now existing may have changed after the last check.
                if (!updateOkState()) {
                    return;
                }

                segyImport = new SegyImport();

                parentFolder= VolumeProject.getInstance().getDataDirectory();

                // Each parameter is stored under a key from the string table. This gives the
                // post-stack value, data directory, volume name, chosen file path and fileWidget
                // path.
                segyImport.parameters.string_put(
                        STRINGS[2],
                        postStackWidget.getValue()
                );
                segyImport.parameters.string_put(
                        STRINGS[12],
                        parentFolder
                );
                segyImport.parameters.string_put(
                        STRINGS[13],
                        nameWidget.getVolumeName()
                );
                segyImport.parameters.string_put(
                        STRINGS[17],
                        filePathField.getText()
                );
                segyImport.parameters.string_put(
                    STRINGS[3],
                     fileWidget.getPath()
                );
                VolumeProject.getInstance().runAction(segyImport);

                // Runs only after runAction returns without throwing. If it throws, the catch
                // below reports the error and the dialog stays open.
                dispose();
            }

            if (e.getSource() == cancelButton) {
                dispose();
            }

        } catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }

    }
}
