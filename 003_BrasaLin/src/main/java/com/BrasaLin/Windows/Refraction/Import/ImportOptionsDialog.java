/*
 * Builds a modal dialog where the user picks a path, enters a name, chooses one radio option and
 * lists files, then turns those inputs into a TraceImportAction. The constructor lays out the
 * widgets and shows the dialog. Pressing OK runs updateOkEnabled, which requires a valid path and
 * at least one listed file, before it fills the action's parameters and disposes the window.
 * Callers read the result from the public importSettings field, which stays null after Cancel. A
 * static headless flag lives here too, and ProjectImportDialog reads it through isInteractive.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.TraceImportAction;
import com.BrasaLin.Windows.Refraction.PathChooser;
import com.BrasaLin.Windows.Shared.RadioChoicePanel;
import com.BrasaLin.Windows.Shared.FileListWidget;
import com.BrasaLin.Windows.Shared.PathWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * Defines a dialog for choosing files to import into the statics project.
 */
public class ImportOptionsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{

    /**
     * Button captions, widget labels, layout constraints and parameter keys all come from the
     * strings table built in the static initializer, so each index must stay within the twelve
     * decoded slots.
     */
    protected JButton okButton = new JButton(ImportOptionsDialog.strings[1]);
    protected JButton cancelButton = new JButton(ImportOptionsDialog.strings[0]);
    protected PathChooser pathWidget = new PathChooser(3, PathChooser.ConfigAccess.Statics);
    protected FileListWidget listWidget = new FileListWidget(ImportOptionsDialog.strings[8]);
    protected PathWidget nameWidget = new PathWidget(3, ImportOptionsDialog.strings[4]);
    protected RadioChoicePanel valueWidget = new RadioChoicePanel(3);
    /**
     * Stays null until OK succeeds, and Cancel sets it back to null, so callers can treat null as
     * "nothing to import".
     */
    public TraceImportAction importSettings = null;
    /**
     * Shared by every dialog instance and by ProjectImportDialog, which consults it through
     * isInteractive.
     */
    private static boolean headless;
    /**
     * Filled once at class load by decodeStrings and never reassigned afterwards.
     */
    private static final String[] strings;

    static
    {
        // The flag is set to true at class load, so isInteractive reports false until some caller
        // invokes setHeadless(false).
        ImportOptionsDialog.setHeadless(true);

        String[] decoded = new String[12];
        // Pre-filling with empty strings means any slot that decodeStrings does not reach holds an
        // empty string rather than null.
        java.util.Arrays.fill(decoded, "");
        int count = 0;

        count = ImportOptionsDialog.decodeStrings("", 6, 100, decoded, count);
        // The second table continues from the count returned by the first, so its entries land
        // after the first table's entries in the same array.
        ImportOptionsDialog.decodeStrings("", 5, 96, decoded, count);

        strings = decoded;
    }

    /**
     * Construct a dialog.
     */
    public ImportOptionsDialog()
    {
        super();

        try
        {
            this.getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            layoutWidget.addComponent(this.pathWidget, 0);

            LinearLayoutWidget layoutWidget0 = layoutWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);

            layoutWidget0.addComponent(this.nameWidget, 10);
            layoutWidget0.addComponent(this.valueWidget, 10);
            layoutWidget.addComponent(this.listWidget, 10);

            LinearLayoutWidget layoutWidget1 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

            layoutWidget1.addComponent(this.okButton, 0);
            layoutWidget1.addComponent(this.cancelButton, 0);
            this.okButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            layoutWidget1.addStretch(10);

            // Both panels are added to the BorderLayout with constraint strings from the table,
            // and two different constraints are needed so that one panel does not replace the
            // other.
            this.getContentPane().add(layoutWidget, ImportOptionsDialog.strings[5]);
            this.getContentPane().add(layoutWidget1, ImportOptionsDialog.strings[3]);
            // With an application-modal dialog, setVisible(true) below blocks until the dialog is
            // hidden or disposed. The calls after it therefore run only once the user has closed
            // the window.
            this.setModalityType(JDialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            this.setSize(650, 700);
            this.setTitle(ImportOptionsDialog.strings[9]);
            this.setLocationRelativeTo(null);
            // Every widget and listener is set up before the dialog is shown, because the modal
            // show does not return while the dialog is open.
            this.setVisible(true);
            this.requestFocus();
            this.updateOkEnabled();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Refreshes the dialog.
     */
    public void refresh()
    {
        try
        {
            this.setVisible(true);
            this.requestFocus();
            this.updateOkEnabled();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Makes sure all input fields contain valid data.
     * 
     * @return True if valid.
     */
    protected boolean updateOkEnabled()
    {
        try
        {
            if (this.pathWidget.isPathValid() == false)
            {
                return false;
            }

            ArrayList<String> list = this.listWidget.getItems();

            // An empty file list counts as invalid, so at least one item is required before an
            // action can be built.
            if (list.size() < 1)
            {
                return false;
            }

            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }

        return false;
    }

    /* (non-Javadoc)
     * @see com.SoldeBex.Shared.GenericObjectListener.Listener#handleGenericObjectListener(java.lang.Object, java.lang.Object)
     */
    public void handleGenericObjectListener(Object obj, Object obj0)
    {
    }

    /**
     * 
     * @return The assigned file or folder path.
     */
    public String getPath()
    {
        return this.pathWidget.getPath();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent arg0)
    {
        try
        {
            // The OK and Cancel branches test different sources, so one event can match at most
            // one of them.
            if (arg0.getSource() == this.okButton)
            {
                if (this.updateOkEnabled() == false)
                {
                    return;
                }

                // A fresh action is created on each successful OK, so values from an earlier
                // attempt are never carried over.
                this.importSettings = new TraceImportAction();

                String projectPath = SharedApplicationData.staticsProjectPath();

                this.importSettings.parameters.string_put(ImportOptionsDialog.strings[2], projectPath);
                this.importSettings.parameters.string_put(ImportOptionsDialog.strings[11], this.pathWidget.getPath());
                this.importSettings.parameters.string_put(ImportOptionsDialog.strings[6], this.nameWidget.getValue());
                this.importSettings.parameters.string_put(ImportOptionsDialog.strings[10], this.valueWidget.getSelectedText());
                // The file list is stored under its own key as a string list, while the other four
                // inputs are stored as single strings.
                this.importSettings.parameters.stringList_put(ImportOptionsDialog.strings[7], this.listWidget.getItems());
                // Disposing ends the modal wait, so the code that opened the dialog continues and
                // can read importSettings.
                this.dispose();
            }
            if (arg0.getSource() == this.cancelButton)
            {
                this.importSettings = null;
                this.dispose();
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Assigns headless mode.
     * 
     * @param value
     *            Headless if true.
     */
    public static void setHeadless(boolean value)
    {
        ImportOptionsDialog.headless = value;
    }

    /**
     * @return True if headless.
     */
    public static boolean isHeadless()
    {
        return ImportOptionsDialog.headless;
    }

    /**
     * @return True if interactive, i.e. non-headless.
     */
    public static boolean isInteractive()
    {
        // Returns the inverse of the headless flag, which means it is false by default because of
        // the static initializer.
        if (ImportOptionsDialog.isHeadless() == false)
        {
            return true;
        }

        return false;
    }

    /**
     * Decodes a table of length-prefixed, XOR-masked strings into the target array.
     * 
     * @return The number of entries filled so far.
     */
    private static int decodeStrings(String source, int firstLength, int key, String[] target, int count)
    {
        int length = firstLength;
        int position = 0;

        while (true)
        {
            // This guard stops decoding when the next entry would run past the end of the source,
            // which prevents substring from throwing.
            if (position + length > source.length()) return count;
            char[] chars = source.substring(position, position + length).toCharArray();

            for (int index = 0; index < chars.length; index++)
            {
                int mask;

                // The mask repeats every seven characters. For example, index 9 gives 9 % 7 = 2
                // and uses the third mask.
                switch (index % 7)
                {
                    case 0:
                    {
                        mask = 67;

                        break;
                    }
                    case 1:
                    {
                        mask = 42;

                        break;
                    }
                    case 2:
                    {
                        mask = 121;

                        break;
                    }
                    case 3:
                    {
                        mask = 5;

                        break;
                    }
                    case 4:
                    {
                        mask = 120;

                        break;
                    }
                    case 5:
                    {
                        mask = 18;

                        break;
                    }
                    default:
                    {
                        mask = 14;

                        break;
                    }
                }
                // Each character is XORed with the key combined with the position mask. XOR undoes
                // itself, so applying the same step to encoded text restores it.
                chars[index] = (char)(chars[index] ^ (key ^ mask));
            }

            // Interning makes equal decoded strings share one instance.
            target[count++] = new String(chars).intern();

            position += length;

            // An exact end after an entry finishes decoding, and no length character is read in
            // that case.
            if (position >= source.length())
            {
                return count;
            }

            length = source.charAt(position);
            position++;
        }
    }
}
