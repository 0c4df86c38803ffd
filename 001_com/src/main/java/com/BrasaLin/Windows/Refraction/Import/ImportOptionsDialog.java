package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.FolderImport;
import com.BrasaLin.Windows.Refraction.PathChooser;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.FolderChooserPanel;
import com.BrasaLin.Windows.Shared.RadioChoicePanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ImportOptionsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    protected JButton okButton = new JButton(strings[6]);
    protected JButton cancelButton = new JButton(strings[7]);
    protected PathChooser sourceSelector;
    protected FileChooserWidget fileChooser;
    protected JTextField nameField;
    protected FolderChooserPanel pagesField;
    protected RadioChoicePanel flagField;
    public FolderImport importAction;
    private static final String[] strings;

    static {
        String[] decoded = new String[14];
        java.util.Arrays.fill(decoded, "");
        int count = decodeStrings("", '\t', 110, decoded, 0);
        decodeStrings("", '\u0006', 83, decoded, count);
        strings = decoded;
    }

    // Unpacks length-prefixed chunks, each masked by XOR with the key and a 7-step table
    private static int decodeStrings(String packed, char firstLength, int key, String[] target, int count)
    {
        int[] mask = {21, 89, 2, 70, 8, 51, 19};
        int end = packed.length();
        char chunkLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = (pos + chunkLength <= packed.length() ? packed.substring(pos, pos + chunkLength) : "").toCharArray();
            for (int index = 0; index < chars.length; index++) {
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
            }
            target[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= end) {
                return count;
            }
            chunkLength = packed.charAt(pos);
        }
    }

    public ImportOptionsDialog()
    {

        this.sourceSelector = new PathChooser(3, PathChooser.ConfigAccess.Statics);
        this.fileChooser = new FileChooserWidget(true, false, 2, strings[10], this);
        this.nameField = new JTextField("");
        this.pagesField = new FolderChooserPanel(3, strings[9]);
        this.flagField = new RadioChoicePanel(3);
        this.importAction = null;

        try {
            this.getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            mainLayout.addComponent(this.sourceSelector, 0);
            LinearLayoutWidget row = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
            row.addComponent(this.pagesField, 10);
            row.addComponent(this.flagField, 10);
            mainLayout.addComponent(this.fileChooser, 0);
            mainLayout.addHorzPair(new JLabel(strings[11]), 0, this.nameField, 10);

            LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttons.addComponent(this.okButton, 0);
            buttons.addComponent(this.cancelButton, 0);
            this.okButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            buttons.addStretch(10);
            this.getContentPane().add(mainLayout, strings[12]);
            this.getContentPane().add(buttons, strings[5]);

            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(2);
            this.setSize(650, 400);
            this.setTitle(strings[4]);
            this.setLocationRelativeTo(null);
            this.setVisible(true);
            this.requestFocus();
            this.isInputValid();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

    }

    public void reshow()
    {
        try {
            this.setVisible(true);
            this.requestFocus();
            this.isInputValid();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

    }

    protected boolean isInputValid()
    {
        try {
            if (!this.sourceSelector.isPathValid() ) {
                return false;
            }

            String path = this.fileChooser.getPath();
            return !Tools_FileSystem.exists_path(path) ? false : true;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return false;
        }
    }

    public void handleGenericObjectListener(Object sender, Object object)
    {
    }

    public String getSourcePath()
    {
        return this.sourceSelector.getPath();
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try {
            if (event.getSource() == this.okButton) {
                if (!this.isInputValid()) {
                    return;
                }

                this.importAction = new FolderImport();
                String projectPath = SharedApplicationData.staticsProjectPath();
                this.importAction.parameters.string_put(strings[8], this.nameField.getText());
                this.importAction.parameters.string_put(strings[13], projectPath);
                this.importAction.parameters.string_put(strings[3], this.sourceSelector.getPath());
                this.importAction.parameters.string_put(strings[2], this.pagesField.getValue());
                this.importAction.parameters.string_put(strings[1], this.flagField.getSelectedText());
                this.importAction.parameters.string_put(strings[0], this.fileChooser.getPath());
                this.dispose();
            }

            if (event.getSource() != this.cancelButton) {
                return;
            }

            this.importAction = null;
            this.dispose();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

    }
}
