package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Action.Import.TraceTableImport;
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

public class ProjectImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    protected JButton okButton = new JButton(strings[1]);
    protected JButton cancelButton = new JButton(strings[3]);
    protected FileChooserWidget fileChooser;
    protected PathChooser sourceSelector = new PathChooser(3, PathChooser.ConfigAccess.Statics);
    protected FolderChooserPanel pagesField = new FolderChooserPanel(3, strings[4]);
    protected RadioChoicePanel flagField = new RadioChoicePanel(3);
    protected ActionQueue queue = null;
    private static final String[] strings;

    static {
        String[] decoded = new String[12];
        java.util.Arrays.fill(decoded, "");
        int count = decodeStrings("", '\u000b', 114, decoded, 0);
        decodeStrings("", '\n', 25, decoded, count);
        strings = decoded;
    }

    // Unpacks length-prefixed chunks, each masked by XOR with the key and a 7-step table
    private static int decodeStrings(String packed, char firstLength, int key, String[] target, int count)
    {
        int[] mask = {68, 20, 63, 93, 118, 90, 86};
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

    public ProjectImportDialog()
    {

        try {
            this.getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            mainLayout.addComponent(this.sourceSelector, 0);
            this.fileChooser = new FileChooserWidget(false, 3, strings[5], this);
            mainLayout.addComponent(this.fileChooser, 0);
            LinearLayoutWidget row = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
            row.addComponent(this.pagesField, 10);
            row.addComponent(this.flagField, 10);

            LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttons.addComponent(this.okButton, 0);
            buttons.addComponent(this.cancelButton, 0);
            this.okButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            buttons.addStretch(10);
            this.getContentPane().add(mainLayout, strings[2]);
            this.getContentPane().add(buttons, strings[9]);

            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(2);
            this.pack();
            this.setSize(650, this.getSize().height);
            this.setTitle(strings[6]);
            this.setLocationRelativeTo(null);
            this.setVisible(true);
            this.requestFocus();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);  }
    }

    protected boolean canImport()
    {
        try {
            if (!this.sourceSelector.isPathValid()) {
                return false;
            }

            return !Tools_FileSystem.exists_file(this.fileChooser.getPath())?false:true;
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return false;
        }
    }

    public void handleGenericObjectListener(Object sender, Object object)
    {
    }

    public ActionQueue getQueue()
    {
        return this.queue;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try {
            if (event.getSource() == this.okButton) {
                if (!this.canImport()) {
                    return;
                }

                this.queue = new ActionQueue();
                TraceTableImport importAction = new TraceTableImport();
                String projectPath = SharedApplicationData.staticsProjectPath();
                importAction.parameters.string_put(strings[10], projectPath);
                importAction.parameters.string_put(strings[0], this.sourceSelector.getPath());
                importAction.parameters.string_put(strings[11], this.pagesField.getValue());
                importAction.parameters.string_put(strings[8], this.flagField.getSelectedText());
                importAction.parameters.string_put(strings[7], this.fileChooser.getPath());
                queue.add(importAction);
                this.dispose();
            }

            if (event.getSource() != this.cancelButton) {
                return;
            }

            this.dispose();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);  }
    }
}
