/*
 * Shows a modal Swing dialog for choosing a project path, picking subdirectories of the statics
 * project path, collecting them as import items in a table, and setting margin and gap options
 * that give each item offsets. The directory list, a parallel list of raw folder names and the
 * table model are shared state that the add, clear and reload steps keep in step. Option rows and
 * the path chooser broadcast back to the dialog, which recomputes item offsets and re-enables the
 * OK button. On OK the dialog fills an ActionQueue with one ImportAction that reads the item table
 * and three parameters; on cancel the result stays null.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.ImportAction;
import com.BrasaLin.Action.Import.ImportAction.ImportTableModel;
import com.BrasaLin.Action.Import.ImportAction.ImportItem;
import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Windows.Refraction.PathChooser;

import java.awt.BorderLayout;
import java.awt.Dialog;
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
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ListSelectionListener
{
    /**
     * One grid row made of a label, a checkbox and an integer field; toggling the checkbox or
     * pressing Enter in the field rebroadcasts to the listener passed to the constructor.
     */
    protected class OptionRow implements ActionListener
    {
        public JLabel label;
        public JCheckBox checkBox;
        public JTextField valueField;

        /**
         * Per-row broadcaster; the listener given to the constructor is registered on it, so the
         * dialog hears every change to this row.
         */
        public GenericObjectListener listener;

        /**
         * Two strings, used as the checkbox caption and the field's starting text, filled by the
         * static block below.
         */
        private static final String[] RowText;

        // static initializer that decodes the row text.
        static
        {
            char[] k1;
            int k2;
            int k3;
            int stringIndex = 0;
            int chunkIndex = -1;	// so first increment lands on zero
            String all = "";
            int last = "".length();
            // Combined by XOR with a per-position value to form the key applied to each character.
            int highStamp = 27;
            // Length of the first chunk; each later length is read from the character that follows
            // the chunk before it.
            int chunkSize = 17;
            String code;
            String[] result;

            // Slots start as empty strings, so the constructor never reads null even when the loop
            // fills fewer than two.
            result = new String[2];
            java.util.Arrays.fill(result, "");

            while (true)
            {
                // Stops before a chunk would run past the end of the source, so substring cannot
                // throw.
                if (chunkIndex + 1 + chunkSize > all.length()) break;
                // The pre-increment skips the length character: the first chunk covers 0 to 16,
                // then chunkIndex becomes 17, the length is read there, and the next pass starts
                // at 18.
                k1 = all.substring(++chunkIndex, chunkIndex + chunkSize).toCharArray();
                k2 = k1.length;
                k3 = 0;

                while (k2 > k3)
                {
                    // The per-position value repeats every seven characters, chosen from position
                    // modulo 7.
                    int mod = k3 % 7;
                    int resource = 0;

                    // case over mod to select values
                    switch(mod)
                    {
                        case 0:
                            resource = 74;
                            break;

                        case 1:
                            resource = 110;
                            break;

                        case 2:
                            resource = 79;
                            break;

                        case 3:
                            resource = 29;
                            break;

                        case 4:
                            resource = 91;
                            break;

                        case 5:
                            resource = 80;
                            break;

                        default:
                            resource = 25;
                            break;
                    }

                    k1[k3] ^= (char) (highStamp ^ resource);
                    ++k3;
                }

                // Each processed chunk becomes the next slot of the result in order.
                code = (new String (k1)).intern();
                result[stringIndex++] = code;

                chunkIndex += chunkSize;
                // More source left means another length character follows; otherwise the loop
                // ends.
                if (chunkIndex < last)
                {
                    chunkSize = all.charAt(chunkIndex);
                }
                else
                {
                    break;
                }
            }

            RowText = result;
        }

        /**
         * The checkbox, field and broadcaster are created before the try block, so isChecked and
         * getValue work even if adding the row to the grid throws; only the label can stay null.
         */
        public OptionRow(GridLayoutWidget g,
                         int row,
                         String text,
                         GenericObjectListener.Listener l)
        {
            checkBox = new JCheckBox(RowText[0]);
            valueField = new JTextField(RowText[1]);

            listener = new GenericObjectListener();

            try
            {
                label = new JLabel(text);

                listener.addListener(l);

                checkBox.addActionListener(this);
                valueField.addActionListener(this);

                g.addSimple(row, label, checkBox, valueField, 0, 3, 4);
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }

        public boolean isChecked()
        {
            return (checkBox.isSelected());
        }

        /**
         * Parses the field through Tools_Widget.extractInteger, passing 0 and the limits
         * -1000000000 and 100000000.
         */
        public int getValue()
        {
            int result;
            result = Tools_Widget.extractInteger(valueField,
                                                 0,
                                                 -1000000000,
                                                 100000000);
            return (result);
        }

        /**
         * The sender is this row and the context is null; the dialog's handler ignores both and
         * recomputes every offset.
         */
        public void actionPerformed(ActionEvent event)
        {
            try
            {
                listener.broadcast(this, null);
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }
    }

    /**
     * Each of these five rows supplies the step for one offset kind in updateItemOffsets.
     */
    protected OptionRow leftMarginRow;
    protected OptionRow rightMarginRow;
    protected OptionRow topMarginRow;
    protected OptionRow bottomMarginRow;
    protected OptionRow gapRow;

    protected JButton okButton;
    protected JButton cancelButton;
    /**
     * Selected by default; on OK its state is stored as a boolean parameter of the ImportAction.
     */
    protected JCheckBox keepSourceCheckBox;

    /**
     * Its path validity gates the OK button, and its path is passed to the ImportAction and
     * returned by getProjectPath.
     */
    protected PathChooser projectSelector;

    protected JList<String> directoryList;
    protected JTable itemTable;
    protected DefaultListModel<String> directoryListModel;
    /**
     * Parallel to directoryListModel: index i of the list holds the display name and index i here
     * the raw folder name, which addSelectedDirectories looks up by selected index.
     */
    protected ArrayList<String> directoryNames;
    protected ArrayList<String> pendingNames;
    protected ImportTableModel itemTableModel;

    protected JButton addButton;
    protected JButton clearButton;

    /**
     * Null until OK builds it, so closing or cancelling leaves getResult returning null.
     */
    protected ActionQueue result;

    /**
     * Twenty-one strings used for captions, layout constraints, a name suffix and parameter keys,
     * filled by the static block below.
     */
    private static final String[] Text;

    // static initializer that decodes the application text.
    static
    {
        char[] k1;
        int k2;
        int k3;
        int stringIndex = 0;
        int chunkIndex = -1;	// so first increment lands on zero
        String all = "";
        int last = "".length();
        int highStamp = 84;
        // A char literal, so the first chunk length is that character's numeric code.
        int chunkSize = '3';
        // The loop runs over two sources in turn; stringIndex is not reset, so the second source
        // fills the slots after the first.
        boolean secondPart = false;
        String code;
        String[] result;

        result = new String[21];
        java.util.Arrays.fill(result, "");

        while (true)
        {
            if (chunkIndex + 1 + chunkSize > all.length()) break;
            k1 = all.substring(++chunkIndex, chunkIndex + chunkSize).toCharArray();
            k2 = k1.length;
            k3 = 0;

            while (k2 > k3)
            {
                int mod = k3 % 7;
                int resource = 0;

                // case over mod to select values
                switch(mod)
                {
                    case 0:
                        resource = 79;
                        break;

                    case 1:
                        resource = 54;
                        break;

                    case 2:
                        resource = 63;
                        break;

                    case 3:
                        resource = 39;
                        break;

                    case 4:
                        resource = 7;
                        break;

                    case 5:
                        resource = 50;
                        break;

                    default:
                        resource = 69;
                        break;
                }

                k1[k3] ^= (char) (highStamp ^ resource);
                ++k3;
            }

            code = (new String (k1)).intern();
            result[stringIndex++] = code;

            chunkIndex += chunkSize;
            if (chunkIndex < last)
            {
                chunkSize = all.charAt(chunkIndex);
            }
            else if (!secondPart)
            {
                // continue with the second encoded block
                all = "";
                last = "".length();
                // Switching sources resets the chunk length, the position and the key base before
                // reading the second source.
                chunkSize = 22;
                chunkIndex = -1;
                highStamp = 71;
                secondPart = true;
            }
            else
            {
                break;
            }
        }

        Text = result;
    }

    /**
     * Builds the layout, loads the directory list and shows the dialog. Because the modality is
     * APPLICATION_MODAL, setVisible(true) blocks until the dialog is disposed or hidden, so once
     * the constructor returns a caller can read getResult.
     */
    public ImportDialog()
    {
        super();

        LinearLayoutWidget lw;
        GridLayoutWidget gw;
        LinearLayoutWidget hw;
        LinearLayoutWidget vw;
        JLabel l;
        int row;

        // Created outside the try block, so these fields are non-null even if building the layout
        // throws.
        okButton = new JButton(Text[6]);
        cancelButton = new JButton(Text[7]);
        keepSourceCheckBox = new JCheckBox(Text[2]);

        projectSelector = new PathChooser(3, PathChooser.ConfigAccess.Statics);

        directoryList = new JList<String>();
        itemTable = new JTable();
        directoryListModel = new DefaultListModel<String>();
        directoryNames = new ArrayList<>();
        pendingNames = new ArrayList<>();

        itemTableModel = new ImportTableModel();

        result = null;

        try
        {
            getContentPane().setLayout(new BorderLayout());
            lw = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            l = new JLabel(Text[1]);
            l.setBorder(BorderFactory.createRaisedBevelBorder());
            lw.addComponent(l, 0);

            hw = lw.createHorizontal(3, null, 0);
            vw = hw.createVertical(0, null, 10);

            vw.addComponent(projectSelector, 3);
            // Path changes in the chooser reach handleGenericObjectListener, which refreshes
            // offsets and the OK state.
            projectSelector.getBroadcaster().addListener(this);

            vw.addStretch(10);

            gw = hw.createGridLayoutWidget(0, Text[18], 10);

            // The counter gives the five rows grid rows 0 to 4 in the order left, right, top,
            // bottom, gap.
            row = 0;
            leftMarginRow = new OptionRow(gw, row++, Text[10], this);
            rightMarginRow = new OptionRow(gw, row++, Text[17], this);
            topMarginRow = new OptionRow(gw, row++, Text[4], this);
            bottomMarginRow = new OptionRow(gw, row++, Text[11], this);
            gapRow = new OptionRow(gw, row++, Text[19], this);

            hw = lw.createHorizontal(3, null, 10);

            vw = hw.createVertical(0, null, 2);
            vw.addComponent(new JScrollPane(directoryList), 10);
            directoryList.addListSelectionListener(this);

            vw = hw.createVertical(0, null, 0);
            addButton = vw.createButton(Text[13], this, 0);
            clearButton = vw.createButton(Text[14], this, 0);
            vw.addStretch(10);
            hw.addComponent(new JScrollPane(itemTable), 10);

            // The table shows the same model that addSelectedDirectories and clearItems change.
            itemTable.setModel(itemTableModel);

            hw = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

            hw.addComponent(keepSourceCheckBox, 0);
            keepSourceCheckBox.setSelected(true);

            hw.addComponent(okButton, 0);
            hw.addComponent(cancelButton, 0);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            hw.addStretch(10);

            // Text[3] and Text[9] serve as BorderLayout constraints for the main panel and the
            // button bar.
            getContentPane().add(lw, Text[3]);
            getContentPane().add(hw, Text[9]);

            // Set before setVisible so the later call blocks.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

            // Closing the window only hides it, leaving result null; refresh can show it again.
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

            setSize(1024, 800);
            setTitle(Text[0]);
            setLocationRelativeTo(null);

            // Filled before the dialog appears, so the list is populated when the modal wait
            // begins.
            loadDirectories();
            setVisible(true);
            requestFocus();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Rebuilds the directory list from the subdirectories of the statics project path. The model
     * and the parallel name list are cleared together first, so their indices stay aligned. Each
     * folder whose path exists is added once to both. The OK state is re-evaluated at the end.
     */
    protected void loadDirectories()
    {
        boolean selected;
        boolean ok;
        String name;
        int i;
        ArrayList<String> subdirectories;

        selected = ImportOptionsDialog.isInteractive();

        try
        {
            directoryListModel.clear();
            directoryNames.clear();
            name = SharedApplicationData.staticsProjectPath();

            subdirectories = Tools_FileSystem.subdirectories(name, false);

            // Natural String order, so the list is alphabetical and case-sensitive, with uppercase
            // before lowercase.
            Collections.sort(subdirectories);

            for (String pending : subdirectories)
            {
                String selectedName = name + "" + pending;
                String intactName = "";

                try
                {
                    ok = pending.endsWith(Text[8]);

                    if (selected)
                    {
                        return;
                    }

                    if (ok)
                    {
                        i = pending.length() - Text[12].length();
                        intactName = pending.substring(0, i);
                    }
                    else
                    {
                        intactName = pending;
                    }

                    // Display name and raw name are added in the same step, which keeps the two
                    // lists index-aligned.
                    if (Tools_FileSystem.exists_path(selectedName))
                    {
                        directoryListModel.addElement(intactName);
                        directoryNames.add(pending);
                    }
                }
                catch (Exception e)
                {
                    throw e;
                }

                if (selected)
                {
                    break;
                }
            }

            // The filled model is installed only after the loop has finished.
            directoryList.setModel(directoryListModel);

            updateOkButton();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Selection changes do nothing by themselves; items are added only through the add button.
     */
    public void valueChanged(ListSelectionEvent event)
    {
    }

    /**
     * Reloads the list and shows the dialog again; with the modality set, setVisible blocks here
     * too.
     */
    public void refresh()
    {
        try
        {
            loadDirectories();
            setVisible(true);
            requestFocus();
            updateOkButton();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Disables OK first, then enables it only when the chooser path is valid and the table holds
     * at least one item. It returns the same flag, which actionPerformed uses to refuse OK. If an
     * exception occurs it returns false and the button stays disabled.
     */
    protected boolean updateOkButton()
    {
        boolean result;

        result = false;

        try
        {
            okButton.setEnabled(false);

            if (projectSelector.isPathValid())
            {
                if (itemTableModel.items.size() >= 1)
                {
                    okButton.setEnabled(true);
                    result = true;
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }

        return (result);
    }

    /**
     * Called by every option row and by the path chooser; in each case it recomputes the offsets
     * and then the OK state.
     */
    public void handleGenericObjectListener(Object sender, Object context)
    {
        try
        {
            updateItemOffsets(true);
            updateOkButton();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Null unless OK was accepted.
     */
    public ActionQueue getResult()
    {
        return (result);
    }

    /**
     * Assigns gap, bottom, top, right and left offsets to the items, in that order. When
     * ImportOptionsDialog.isHeadless() returns true, every item is walked, and the running total
     * and step are reset between kinds. Item k then receives k times its row's value; for example,
     * a gap of 5 over three items gives 0, 5 and 10. An unchecked row keeps the step at 0.
     */
    protected void updateItemOffsets(boolean broadcastEvent)
    {
        boolean test;
        int x;
        int gap;

        test = ImportOptionsDialog.isHeadless();

        try
        {
            x = 0;
            gap = 0;

            if (gapRow.isChecked())
            {
                gap = gapRow.getValue();
            }
            for (ImportItem import1 : itemTableModel.items)
            {
                import1.gapOffset = x;
                x += gap;
                if (!test)
                {
                    break;
                }
            }

            // running values are only reset when the whole list was walked
            if (test || itemTableModel.items.size() < 1)
            {
                x = 0;
                gap = 0;
            }

            if (bottomMarginRow.isChecked())
            {
                gap = bottomMarginRow.getValue();
            }
            for (ImportItem import1 : itemTableModel.items)
            {
                import1.bottomOffset = x;
                x += gap;
                if (!test)
                {
                    break;
                }
            }
            if (test || itemTableModel.items.size() < 1)
            {
                x = 0;
                gap = 0;
            }

            if (topMarginRow.isChecked())
            {
                gap = topMarginRow.getValue();
            }
            for (ImportItem import1 : itemTableModel.items)
            {
                import1.topOffset = x;
                x += gap;
                if (!test)
                {
                    break;
                }
            }
            if (test || itemTableModel.items.size() < 1)
            {
                x = 0;
                gap = 0;
            }

            if (rightMarginRow.isChecked())
            {
                gap = rightMarginRow.getValue();
            }
            for (ImportItem import1 : itemTableModel.items)
            {
                import1.rightOffset = x;
                x += gap;
                if (!test)
                {
                    break;
                }
            }
            if (test || itemTableModel.items.size() < 1)
            {
                x = 0;
                gap = 0;
            }

            if (leftMarginRow.isChecked())
            {
                gap = leftMarginRow.getValue();
            }
            for (ImportItem import1 : itemTableModel.items)
            {
                import1.leftOffset = x;
                x += gap;
                if (!test)
                {
                    return;
                }
            }
            if (broadcastEvent)
            {
                itemTableModel.fireTableDataChanged();
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Turns the selected list entries into table items. Each index is mapped through
     * directoryNames to a raw name, and a new ImportItem is appended only when no existing item's
     * name equals that raw name. A name ending in the Text[12] suffix is stored without it.
     * Offsets are then recomputed, the selection is cleared and the OK state is updated.
     */
    protected void addSelectedDirectories()
    {
        boolean test;
        ImportItem item;
        String localName1;
        boolean ok;
        int i, j;
        int[] selection;

        test = ImportOptionsDialog.isInteractive();

        try
        {
            selection = directoryList.getSelectedIndices();

            // No selection means an early return, leaving the table and the offsets untouched.
            if (selection == null)
            {
                return;
            }

            if (selection.length < 1)
            {
                return;
            }

            for (i = 0; i < selection.length; ++i)
            {
                j = selection[i];
                // Depends on directoryNames being index-aligned with the list model.
                localName1 = directoryNames.get(j);
                ok = false;

                if (test != false)
                {
                    updateOkButton();
                    return;
                }
                for (ImportItem import1 : itemTableModel.items)
                {
                    try
                    {
                        ok = ok || (import1.name.equals(localName1));
                    }
                    catch (Exception e)
                    {
                        throw e;
                    }
                    if (test != false)
                    {
                        break;
                    }
                }

                if (!ok)
                {
                    item = new ImportItem();

                    if (localName1.endsWith(Text[12]))
                    {
                        j = localName1.length() - Text[12].length();

                        try
                        {
                            item.name = localName1.substring(0, j);
                        }
                        catch (Exception e)
                        {
                            throw e;
                        }
                    }
                    else
                    {
                        try
                        {
                            item.name = localName1;
                        }
                        catch (Exception e)
                        {
                            throw e;
                        }
                    }

                    // New items go at the end, so they receive the largest running offsets.
                    itemTableModel.items.add(item);
                }
                if (test != false)
                {
                    break;
                }
            }

            // Recomputed after the additions, so new items get their positions and the table
            // repaints.
            updateItemOffsets(true);
            directoryList.clearSelection();
            updateOkButton();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Empties the table and notifies it; with no items left, updateOkButton disables OK.
     */
    protected void clearItems()
    {
        try
        {
            directoryList.clearSelection();
            itemTableModel.items.clear();
            itemTableModel.fireTableDataChanged();
            updateOkButton();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Returns Text[15] if the chooser throws while reading its path.
     */
    public String getProjectPath()
    {
        String result;

        result = Text[15];

        try
        {
            result = projectSelector.getPath();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }

        return (result);
    }

    /**
     * Dispatches on the event source. OK re-checks updateOkButton, then builds a queue holding one
     * ImportAction that stores the target path, the chooser path and the keep-source flag under
     * three keys, and disposes the dialog. Cancel disposes without setting result.
     */
    public void actionPerformed(ActionEvent event)
    {
        String targetPath;
        ParameterTree config;
        ImportAction action;

        try
        {
            if (event.getSource() == addButton)
            {
                addSelectedDirectories();
                return;
            }
            if (event.getSource() == clearButton)
            {
                clearItems();
                return;
            }
            if (event.getSource() == okButton)
            {
                if (!updateOkButton())
                {
                    return;
                }
                result = new ActionQueue();

                action = new ImportAction();
                // The action receives the dialog's own model object, not a copy of the item list.
                action.tableModel = itemTableModel;
                targetPath = SharedApplicationData.staticsProjectPath();
                config = action.parameters;
                config.string_put(Text[20], targetPath);
                action.parameters.string_put(Text[16], projectSelector.getPath());
                action.parameters.bool_put(Text[5], keepSourceCheckBox.isSelected());

                result.add(action);

                dispose();
            }
            // Also reached after the OK branch; since its source is not the cancel button, the
            // method returns here without a second dispose.
            if (event.getSource() != cancelButton)
            {
                return;
            }
            dispose();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

}
