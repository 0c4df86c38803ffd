/*
 * Shows a grid with a volume name field, a status line and the resulting folder path, and checks
 * the name on every edit. validateName allows a name only if it is at least three characters, is
 * alphanumeric as Tools_Strings decides, does not start with a digit, and is not an existing path
 * under the project data directory. After each check, a broadcast through the shared
 * GenericObjectListener lets the owner react, as SegyImportDialog does by rechecking its OK
 * button.
 */
package com.BrasaLin.Windows.Volume.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Volume.VolumeProject;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class VolumeNameWidget extends GridLayoutWidget implements DocumentListener {
    protected GenericObjectListener listeners;
    protected JTextField nameField;
    protected JLabel statusLabel;
    protected JLabel pathLabel;
    /**
     * Static and shared by all instances, and set to a fresh five-element array when the class
     * loads.
     */
    private static String[] tokens;
    private static final String[] STRINGS;

    static {
        // Builds a ten-entry table the same way as the dialog's table: chunk lengths come from
        // firstLengths and then from the char before each chunk, and each char is XOR-ed with the
        // part key and a seven-entry cycling mask.
        String[] decoded = new String[10];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        setTokens(new String[5]);
        // Strings are stored XOR-encoded in length-prefixed chunks.
        String[] sources = { "", "" };
        int[] keys = { 39, 7 };
        int[] firstLengths = { 5, 10 };
        int[] mask = { 119, 43, 96, 69, 114, 38, 96 };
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

    public VolumeNameWidget(int border) {
        super(
                border,
                STRINGS[8]
        );

        listeners = new GenericObjectListener();
        nameField = new JTextField("");
        statusLabel = new JLabel("", SwingConstants.LEFT);
        pathLabel = new JLabel("", SwingConstants.LEFT);

        try {
            // Attached before validateName runs, so every edit after construction triggers the
            // checks and a broadcast.
            nameField.getDocument().addDocumentListener(this);

            int row = 0;

            addComponent(new JLabel(STRINGS[0]), row, 0, 0.0, 0.0);
            addComponent(nameField, row, 1, 0.0, 10.0);
            row++;

            addComponent(new JLabel(STRINGS[3]), row, 0);
            addComponent(statusLabel,row, 1, 1.0, 10.0);
            row++;

            addComponent(new JLabel(STRINGS[7]), row, 0, 0.0, 0.0);
            addComponent(pathLabel, row, 1, 1.0, 10.0);
            Tools_FontChanger.changeSizeOfFont(pathLabel, -2);
            row++;

            // Runs once at build time so the status line shows a result before any typing.
            validateName();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public GenericObjectListener getListeners() {
        return listeners;
    }

    public String getVolumeName() {
        return nameField.getText();
    }

    /**
     * Returns true only when every check passes. Only the first failing check sets the red status.
     * For example, "ab" fails the length check, and "2abc" passes length and the character test
     * but fails the leading-digit test.
     */
    public boolean validateName() {
        boolean okFlag;
        String volumeName;
        String volumePath;
        String[] currentTokens = getTokens();

        try {
            volumeName = nameField.getText();
            statusLabel.setText("");

            if (volumeName.length() < 3) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(
                        STRINGS[1]
                );
                okFlag = false;

            } else if (!Tools_Strings.isAlphaNumeric(volumeName, true, false)) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(
                        STRINGS[4]
                );
                okFlag = false;

            } else if (Tools_Strings.startsWithNumber(volumeName)) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(
                        STRINGS[2]
                );
                okFlag = false;

            } else {
                // This is reached only after the name checks pass, so pathLabel keeps the last
                // valid candidate path while the name is invalid.
                volumePath = VolumeProject.getInstance().getDataDirectory() + "" + volumeName;
                pathLabel.setText(volumePath);

                // An existing folder or file at that path rejects the name, so an import cannot
                // target a volume that already exists.
                if (Tools_FileSystem.exists_path(volumePath)) {
                    statusLabel.setForeground(Color.red);
                    statusLabel.setText(
                            STRINGS[9]
                    );
                    okFlag = false;

                } else {
                    statusLabel.setForeground(Color.blue);
                    statusLabel.setText(
                            STRINGS[5]
                    );
                    okFlag = true;
                }
            }

        } catch (Exception e) {
            // Any failure, for example in the project lookup, is reported and counts as an invalid
            // name.
            ExceptionMonitor.add(e);
            statusLabel.setText(
                    STRINGS[6]
            );
            if (currentTokens == null) {
                RefractionModel.setTokens(new RefractionModel[4]);
            }
            okFlag = false;
        }

        return okFlag;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        try {
            validateName();
            listeners.broadcast(this, null);
        } catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        try {
            validateName();
            listeners.broadcast(this, null);
        } catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        try {
            validateName();
            listeners.broadcast(this, null);
        } catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }

    public static void setTokens(String[] tokens) {
        VolumeNameWidget.tokens = tokens;
    }

    public static String[] getTokens() {
        return tokens;
    }
}
