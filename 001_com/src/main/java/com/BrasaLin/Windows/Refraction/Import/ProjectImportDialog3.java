/*
 * A modal Swing dialog that collects settings for an import: a path, a folder value, a radio
 * choice and a list of strings. Import is accepted only when the path is valid and the list has at
 * least one entry; the choices are then packed into a TraceImportAction and the dialog disposes
 * itself. The caller reads importResult after the dialog closes, and it stays null on Cancel or
 * when the window is closed. Every UI label, layout constraint and parameter key comes from a
 * static string table built when the class loads.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.TraceImportAction;
import com.BrasaLin.Windows.Refraction.PathChooser;
import com.BrasaLin.Windows.Shared.FolderChooserPanel;
import com.BrasaLin.Windows.Shared.RadioChoicePanel;
import com.BrasaLin.Windows.Shared.StringListWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class ProjectImportDialog3 extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    /**
     * Instance field initializers index strings even though the table is declared further down;
     * this works because the static block runs at class initialization, before any instance is
     * built.
     */
    protected JButton importButton = new JButton(strings[1]);
    protected JButton cancelButton = new JButton(strings[9]);
    protected PathChooser pathChooser = new PathChooser(3, PathChooser.ConfigAccess.Statics);
    protected StringListWidget stringListWidget = new StringListWidget(strings[2]);
    protected FolderChooserPanel labeledTextField = new FolderChooserPanel(3, strings[10]);
    protected RadioChoicePanel comboBoxWidget = new RadioChoicePanel(3);

    /**
     * Non-null only after Import passed the canImport check; Cancel resets it to null.
     */
    public TraceImportAction importResult = null;

    public ProjectImportDialog3()
    {
        try
        {
            // Configure Dialog.
            this.getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget masterLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            masterLayout.addComponent(pathChooser, 0);

            LinearLayoutWidget horizontalLayout = masterLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
            horizontalLayout.addComponent(labeledTextField, 10);
            horizontalLayout.addComponent(comboBoxWidget, 10);
            masterLayout.addComponent(stringListWidget, 10);

            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonLayout.addComponent(importButton, 0);
            buttonLayout.addComponent(cancelButton, 0);
            // The dialog is the listener for both buttons, and actionPerformed tells them apart by
            // comparing the event source.
            importButton.addActionListener(this);
            cancelButton.addActionListener(this);
            buttonLayout.addStretch(10);

            // The BorderLayout constraint keys come from the string table, not from literal
            // BorderLayout constants.
            this.getContentPane().add(masterLayout, strings[3]);
            this.getContentPane().add(buttonLayout, strings[8]);

            // Configure Dialog.
            this.setModalityType(ModalityType.APPLICATION_MODAL);
            // Because the dialog is application-modal, setVisible(true) below blocks the caller
            // until the dialog is hidden, so the constructor returns only after Import, Cancel or
            // the close box dismisses it.
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            this.setSize(650, 700);
            this.setTitle(strings[6]);
            this.setLocationRelativeTo(null);

            // Make Visible.
            this.setVisible(true);
            this.requestFocus();

            this.canImport();
        }
        catch (Exception e)
        { ExceptionMonitor.add(e); }
    }

    /**
     * Shows the dialog again, and blocks for the same modal reason as the constructor.
     */
    public void showDialog()
    {
        try
        {
            this.setVisible(true);
            this.requestFocus();

            this.canImport();
        }
        catch (Exception e)
        { ExceptionMonitor.add(e); }
    }

    //=================================================================================================================
    //  Actions.
    //=================================================================================================================
    protected boolean canImport()
    {
        try
        {
            // Both conditions must hold: a valid path and at least one list item. Any exception is
            // logged through ExceptionMonitor and the result is false.
            if (!pathChooser.isPathValid()) return false;
            if (stringListWidget.getItems().size() >= 1) return true;

            return false;
        }
        catch (Exception e)
        { ExceptionMonitor.add(e); }
        return false;
    }

    public void handleGenericObjectListener(Object o, Object event)
    {
    }

    public String getProjectPath()
    {
        return pathChooser.getPath();
    }


    //=================================================================================================================
    //  Event Handling.
    //=================================================================================================================
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // NOTE: Runs on UI thread.
        try
        {
            // Import
            if (e.getSource() == importButton)
            {
                // Check to ensure imports have been made.
                if (canImport() == false) return;

                // Gather results for return.
                this.importResult = new TraceImportAction();
                // Five entries go into the parameters: the shared statics project path, the chosen
                // path, the folder field value, the selected radio text and all list items, each
                // under its own key from the table.
                this.importResult.parameters.string_put(strings[0], SharedApplicationData.staticsProjectPath());
                this.importResult.parameters.string_put(strings[7], pathChooser.getPath());
                this.importResult.parameters.string_put(strings[4], labeledTextField.getValue());
                this.importResult.parameters.string_put(strings[5], comboBoxWidget.getSelectedText());
                this.importResult.parameters.stringList_put(strings[11], stringListWidget.getItems());

                // Dismiss self.
                this.dispose();
            }

            // Cancel.
            if (e.getSource() == cancelButton)
            {
                // Discard any result.
                this.importResult = null;
                // Without dispose the modal setVisible call would keep blocking the code that
                // opened the dialog.
                this.dispose();
            }
        }
        catch (Exception ex)
        { ExceptionMonitor.add(ex); }
    }

    // Static flag that callers may set and query.
    private static boolean enabled = true;
    /**
     * A static switch shared by all instances and read only through these accessors.
     */
    public static void setInstanceEnabled(boolean enable) { enabled = enable; }
    public static boolean isInstanceEnabled() { return enabled; }
    public static boolean isInstanceDisabled() {return !(isInstanceEnabled());}

    //=================================================================================================================
    //  Strings.
    //=================================================================================================================
    private static final String[] strings;

    /**
     * The twelve slots are prefilled so that no entry is null if the blocks yield fewer items;
     * count carries the next free slot from the first block into the second.
     */
    static
    {
        String[] decoded = new String[12];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        count = decodeBlock("", '\n', 125, decoded, count);
        count = decodeBlock("", '\u0011', 87, decoded, count);
        strings = decoded;
    }

    // Each block is a sequence of length-prefixed chunks (the first length is given); every chunk is XOR-decoded.
    private static int decodeBlock(String data, int firstLength, int key, String[] target, int index)
    {
        // Each character is XORed with key ^ mask[j % 7], so the mask repeats every seven
        // characters of a chunk, and applying the same XOR again gives back the input.
        int[] mask = {117, 52, 113, 101, 27, 104, 71};
        int length = firstLength;
        int position = 0;
        while (true)
        {
            // If a chunk would run past the end of data, an empty chunk is used instead of letting
            // substring throw.
            char[] chars = (position + length <= data.length() ? data.substring(position, position + length) : "").toCharArray();
            for (int j = 0; j < chars.length; j++)
                chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
            target[index++] = new String(chars).intern();

            position += length;
            // After each chunk, the next character of data gives the next chunk's length. For a
            // 7-character data string with firstLength 3, the chunk is chars 0 to 2, then
            // charAt(3) is read as the length and position becomes 4; a length of 3 then takes
            // chars 4 to 6, position reaches 7, and the method returns index plus two.
            if (position >= data.length()) return index;
            length = data.charAt(position);
            position++;
        }
    }
}
