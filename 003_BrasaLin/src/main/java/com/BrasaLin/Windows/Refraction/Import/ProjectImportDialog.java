/*
 * Offers the sorted subfolders of the statics project path in a multi-select list, alongside a
 * path chooser and a checkbox that starts out ticked. updateOkEnabled keeps the OK button enabled
 * only while the path is valid and at least one folder is selected; it runs after list selection
 * changes, generic-listener notifications, reloads and refreshes. On OK, the selected folder
 * names, the project path, the chosen path and the checkbox state are packed into one ImportAction
 * inside a new ImportDispatcher, which callers fetch through getImportDispatcher. The headless
 * flag is read from ImportOptionsDialog while the folder list is built and while the selection is
 * collected.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.ImportAction;
import com.BrasaLin.Action.ImportDispatcher;
import com.BrasaLin.Windows.Refraction.PathChooser;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The <code>ProjectImportDialog</code> defines a dialog for selecting folders of the statics project path to import.
 * 
 * Only folders that exist are offered as candidates.
 */
public class ProjectImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ListSelectionListener
{

    /**
     * Captions, labels, layout constraints, the fallback path and parameter keys are indexes into
     * the strings table, which has thirteen slots.
     */
    protected JButton okButton = new JButton(ProjectImportDialog.strings[6]);
    protected JButton cancelButton = new JButton(ProjectImportDialog.strings[4]);
    protected JCheckBox optionCheckBox = new JCheckBox(ProjectImportDialog.strings[3]);
    protected PathChooser pathWidget = new PathChooser(3, PathChooser.ConfigAccess.Statics);
    /**
     * The list shows directoryModel, and directoryNames holds the same names in the same order, so
     * a selected index can be mapped back to a folder name.
     */
    protected JList<String> directoryList = new JList<String>();
    protected DefaultListModel<String> directoryModel = new DefaultListModel<>();
    protected ArrayList<String> directoryNames = new ArrayList<>();
    /**
     * Null until OK succeeds; Cancel does not reset it.
     */
    protected ImportDispatcher importDispatcher = null;

    private static final String[] strings;

    static
    {
        // Unlike ImportOptionsDialog, the array is not pre-filled, so slots left undecoded stay
        // null.
        String[] decoded = new String[13];
        int count = 0;

        count = ProjectImportDialog.decodeStrings("", 10, 22, decoded, count);
        ProjectImportDialog.decodeStrings("", 15, 69, decoded, count);

        strings = decoded;
    }

    /**
     * Contruct a dialog.
     */
    public ProjectImportDialog()
    {
        super();

        try
        {
            this.getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            JLabel label = null;

            label = new JLabel(ProjectImportDialog.strings[5]);
            label.setBorder(BorderFactory.createRaisedBevelBorder());
            layoutWidget.addComponent(label, 0);

            layoutWidget.createGapLabel(12);
            layoutWidget.addComponent(this.pathWidget, 0);
            layoutWidget.addComponent(new JLabel(ProjectImportDialog.strings[11]), 0);
            layoutWidget.addComponent(new JScrollPane(this.directoryList), 10);

            this.directoryList.addListSelectionListener(this);

            LinearLayoutWidget layoutWidget0 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

            layoutWidget0.addComponent(this.okButton, 0);
            layoutWidget0.addComponent(this.cancelButton, 0);
            this.okButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            layoutWidget0.addStretch(10);
            layoutWidget0.addComponent(this.optionCheckBox, 0);
            this.optionCheckBox.setSelected(true);

            this.getContentPane().add(layoutWidget, ProjectImportDialog.strings[7]);
            this.getContentPane().add(layoutWidget0, ProjectImportDialog.strings[8]);
            this.setModalityType(JDialog.ModalityType.APPLICATION_MODAL);
            // Closing the window only hides it, so the same instance can be shown again through
            // refresh. The OK and Cancel buttons dispose the dialog instead.
            this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            this.setSize(350, 600);
            this.setTitle(ProjectImportDialog.strings[9]);
            this.setLocationRelativeTo(null);

            // The folder list is filled before the modal setVisible call, because that call blocks
            // until the dialog closes.
            this.reloadDirectories();
            this.setVisible(true);
            this.requestFocus();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Reload the folder names from the statics project path.
     */
    protected void reloadDirectories()
    {
        boolean isInteractive = ImportOptionsDialog.isInteractive();

        try
        {
            // Both the model and the name list are cleared and then refilled together, so that
            // their indices stay aligned for actionPerformed.
            this.directoryModel.clear();
            this.directoryNames.clear();

            String path = SharedApplicationData.staticsProjectPath();
            // The folders are sorted by name, so the list order, and with it the selected indices,
            // follows that sorted order.
            ArrayList<String> directories = Tools_FileSystem.subdirectories(path, false);

            Collections.sort(directories);

            for (String directory : directories)
            {
                // The folder name is appended directly to the project path, with no separator
                // inserted between them.
                String path0 = path + directory;
                boolean isReadable = Tools_FileSystem.exists_path(path0);

                if (isInteractive == true)
                {
                    return;
                }

                // Only folders whose combined path passes exists_path are added, and each one goes
                // into both the model and directoryNames at the same time.
                if (isReadable == true)
                {
                    this.directoryModel.addElement(directory);
                    this.directoryNames.add(directory);
                }
            }

            // The model is installed only after the loop has finished adding folders.
            this.directoryList.setModel(this.directoryModel);

            this.updateOkEnabled();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent )
     */
    @Override
    public void valueChanged(ListSelectionEvent arg0)
    {
        try
        {
            this.updateOkEnabled();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Reload the folder list and show the dialog.
     */
    public void refresh()
    {
        try
        {
            this.reloadDirectories();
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
     * Make sure all input fields contain valid contents.
     * 
     * @return True if valid.
     */
    protected boolean updateOkEnabled()
    {
        try
        {
            // Disabling the button first means every early return leaves OK disabled. Only a full
            // pass through all the checks enables it again.
            this.okButton.setEnabled(false);

            if (this.pathWidget.isPathValid() == false)
            {
                return false;
            }

            int[] list = this.directoryList.getSelectedIndices();

            // Selection is checked after the path, so a valid path with no folder selected still
            // leaves OK disabled.
            if (list == null)
            {
                return false;
            }

            if (list.length < 1)
            {
                return false;
            }

            this.okButton.setEnabled(true);

            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);

            return false;
        }
    }

    /* (non-Javadoc)
     * @see com.SoldeBex.Shared.GenericObjectListener.Listener#handleGenericObjectListener(java.lang.Object, java.lang.Object)
     */
    public void handleGenericObjectListener(Object obj, Object obj0)
    {
        try
        {
            this.updateOkEnabled();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * @return The import dispatcher containing the import options.
     */
    public ImportDispatcher getImportDispatcher()
    {
        return this.importDispatcher;
    }

    /**
     * @return The currently assigned file path or folder name.
     */
    public String getProjectPath()
    {
        try
        {
            return this.pathWidget.getPath();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);

            // If reading the path throws, a fixed string from the table is returned instead, so
            // callers never receive an exception from this method.
            return ProjectImportDialog.strings[10];
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent arg0)
    {
        boolean isInteractive = ImportOptionsDialog.isInteractive();

        try
        {
            if (arg0.getSource() == this.okButton)
            {
                // Validation is repeated here, so an OK event arriving while the inputs are
                // invalid produces no dispatcher.
                if (this.updateOkEnabled() == false)
                {
                    return;
                }

                // A new dispatcher is created on each OK, so it holds only the action built below.
                this.importDispatcher = new ImportDispatcher();

                ArrayList<String> directoriesSelected = new ArrayList<>();
                int[] selections = this.directoryList.getSelectedIndices();

                for (int index = 0; index < selections.length; index++)
                {
                    // Selected indices are mapped through directoryNames, which relies on the list
                    // and the name list having been filled in the same order.
                    String path = this.directoryNames.get(selections[index]);

                    directoriesSelected.add(path);

                    if (isInteractive == true)
                    {
                        return;
                    }
                }

                ImportAction importAction = new ImportAction();

                String projectPath = SharedApplicationData.staticsProjectPath();

                importAction.parameters.string_put(ProjectImportDialog.strings[0], projectPath);
                importAction.parameters.string_put(ProjectImportDialog.strings[2], this.pathWidget.getPath());
                importAction.parameters.stringList_put(ProjectImportDialog.strings[12], directoriesSelected);
                // The checkbox state is stored as a boolean, while the other parameters are
                // strings or a string list.
                importAction.parameters.bool_put(ProjectImportDialog.strings[1], this.optionCheckBox.isSelected());

                this.importDispatcher.addAction(importAction);

                this.dispose();

                // Returning here skips the Cancel check for this event.
                return;
            }
            if (arg0.getSource() == this.cancelButton)
            {
                this.dispose();
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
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
            char[] chars = source.substring(position, position + length).toCharArray();

            for (int index = 0; index < chars.length; index++)
            {
                int mask;

                // For example, index 7 gives 7 % 7 = 0 and uses the first mask, so the pattern
                // repeats every seven characters.
                switch (index % 7)
                {
                    case 0:
                    {
                        mask = 72;

                        break;
                    }
                    case 1:
                    {
                        mask = 107;

                        break;
                    }
                    case 2:
                    {
                        mask = 86;

                        break;
                    }
                    case 3:
                    {
                        mask = 68;

                        break;
                    }
                    case 4:
                    {
                        mask = 54;

                        break;
                    }
                    case 5:
                    {
                        mask = 116;

                        break;
                    }
                    default:
                    {
                        mask = 84;

                        break;
                    }
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
            }

            target[count++] = new String(chars).intern();

            position += length;

            // The loop ends only when an entry finishes exactly at or beyond the end of the
            // source. Otherwise the next character is read as the following entry's length.
            if (position >= source.length())
            {
                return count;
            }

            length = source.charAt(position);
            position++;
        }
    }
}
