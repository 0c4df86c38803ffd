/*
 * Edits an AsciiHeaderFormat table in Swing. It builds a JTable with add, delete and clear
 * buttons, file open, save, save-as and new buttons, and a four-command filter box, plus a
 * navigation area holding a name chooser, a page size field, a status label and a TextViewPanel
 * pager with its own scroll bar. Most edits change the model, fire a table data change, then call
 * refreshAndNotify, which saves to the path in filePathField, refreshes the pager and sometimes
 * broadcasts. The table selection is copied into model.selectedRow, and the pager scroll offset is
 * mirrored on scrollBar through scrollScale. Exceptions go to ExceptionMonitor.
 */
package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Tools.ToolIcons;
import com.BrasaLin.Tools.ButtonIcon;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.Observer;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumn;

/**
 * Acts as the listener for its own buttons, the filter box, the pager, the scroll bar, the table
 * selection model and the model's listener list, so most callbacks compare the event source or
 * data against its own fields before acting.
 */
public class TableEditorPanel implements GenericObjectListener.Listener, ActionListener, TextViewPanel.ViewListener, AdjustmentListener, Observer.Listener, ListSelectionListener {

    /* --------------------------------------------------------------
       Model and core infrastructure
       -------------------------------------------------------------- */

    /** Underlying ASCII file model. */
    protected AsciiHeaderFormat model = new AsciiHeaderFormat();

    /** Owned table view. */
    protected JTable table = new JTable();

    /**
     * Returns the same instance that the JTable and the pager display, which is the one passed to
     * the constructor when one was given.
     */
    public AsciiHeaderFormat getModel() {
        return model;
    }
    
    /** Listener list for external notifications when data changes. */
    protected GenericObjectListener listeners = new GenericObjectListener();

    /**
     * Listeners registered here receive broadcast(this, model) from refreshAndNotify, which
     * happens only when save, save-as or new has just set the file path.
     */
    public GenericObjectListener getListeners() {
        return listeners;
    }

    /** Main navigation / controls layout. */
    protected LinearLayoutWidget navigationLayout;

    /**
     * Holds the name chooser, page size field, status label, pager and scroll bar; it stays null
     * if construction threw before buildNavigationLayout ran.
     */
    public LinearLayoutWidget getNavigationLayout() {
        return navigationLayout;
    }

    /** Primary table layout that hosts the JTable. */
    protected LinearLayoutWidget tableLayout;

    /**
     * Holds the file controls, the row and filter button row, and the scrolling JTable.
     */
    public LinearLayoutWidget getTableLayout() {
        return tableLayout;
    }

    /* -------------------------------------------------------------
       File-related UI and state
       ------------------------------------------------------------- */

    /** File path display. */
    protected JTextField filePathField = new JTextField();

    /** File open button. */
    protected JButton openButton;

    /** File save button. */
    protected JButton saveButton;

    /** File save-as button. */
    protected JButton saveAsButton;

    /** New / create file button. */
    protected JButton newButton;

    /** Save button shown when editing is disabled. */
    protected JButton confirmSaveButton;

    /**
     * This path is the target of every write in refreshAndNotify and saveFile; it stays empty
     * until a file is loaded, opened or chosen.
     */
    public String getFilePath() {
        return filePathField.getText();
    }

    /* -------------------------------------------------------------
       Row editing controls
       ------------------------------------------------------------- */

    /** Add row button. */
    protected JButton addButton;

    /** Delete row button. */
    protected JButton deleteButton;

    /** Clear all button. */
    protected JButton deleteAllButton;

    /* -------------------------------------------------------------
       Filtering UI
       ------------------------------------------------------------- */

    /** Filter controls panel. */
    protected Observer filterBox;

    /** Filter option strings. */
    protected String filterOptionFirst = strings[16];
    /**
     * These are read from the static string table during instance initialization, after the static
     * block has filled it; they label the filter box commands and are matched in onCommand
     * ignoring case.
     */
    protected String filterOptionSecond = strings[10];
    protected String filterOptionThird = strings[21];
    protected String filterOptionFourth = strings[5];

    /* -------------------------------------------------------------
       Misc UI state
       ------------------------------------------------------------- */

    /** Combo box used when editing column types in typed mode. */
    protected JComboBox<String> typeCombo = new JComboBox<String>();

    /** Name input widget. */
    protected FileChooserWidget nameField;

    /**
     * Returns the name chooser widget; the TextViewPanel pager itself is returned by
     * getPagerPanel.
     */
    public FileChooserWidget getPager() {
        return nameField;
    }

    /**
     * The name is the path held by the chooser, which updateStatus loads into the pager.
     */
    public String getName() {
        return nameField.getPath();
    }

    /**
     * Sets the chooser path, then reloads the pager from it at once, so the status label shows
     * either the line count or the empty-file message.
     */
    public void setName(String value) {
        try {
            nameField.setPath(value);
            updateStatus();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /** Number of rows per page for pagination. */
    protected JTextField pageSizeField = new JTextField("");

    /**
     * Parses pageSizeField through Tools_Widget, passing 1 and the bounds 1 and 10000000;
     * onRowClicked writes this field and never writes a value below 1.
     */
    public int getPageSize() {
        return Tools_Widget.extractInteger(pageSizeField, 1, 1, 10000000);
    }

    public void setPageSize(int value) {
        pageSizeField.setText(String.valueOf(value));
    }

    /** Whether page size controls are visible. */
    protected boolean pageSizeVisible = true;

    /** Status label for descriptive messages. */
    protected JLabel statusLabel = new JLabel(strings[1], SwingConstants.CENTER);

    /* -------------------------------------------------------------
       Pager and scroll regions
       ------------------------------------------------------------- */

    /** Row pager providing multi-page visibility. */
    protected TextViewPanel pager;

    /**
     * The pager shows the text that updateStatus loads and is refreshed after every model change;
     * its scroll offset is kept in step with scrollBar.
     */
    public TextViewPanel getPagerPanel() {
        return pager;
    }

    /** Vertical scrollbar used for paging. */
    protected JScrollBar scrollBar = new JScrollBar(Adjustable.VERTICAL);

    /** Guards programmatic updates of scrollBar. */
    protected boolean scrollUpdating = true;

    /** Tracks whether a selection change is internal to the component. */
    boolean selectionUpdating = false;

    /** Allows temporary suppression of scroll synchronization. */
    protected boolean suppressScroll = false;

    /** Scaling factor for page-based scrolling. */
    protected double scrollScale = 0.001;

    /* -------------------------------------------------------------
       Optional file controls panel
       ------------------------------------------------------------- */

    /** Layout containing file path controls. */
    protected LinearLayoutWidget fileLayout;

    /** Hides the file controls when value is true. */
    public void setFileLayoutHidden(boolean value) {
        // fileLayout is created by buildFileLayout during construction, so this only toggles the
        // path field and the open, save, save-as and new buttons.
        try {
            fileLayout.setVisible(!value);
            return;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Unlike the open button, this neither saves back nor broadcasts; the path is set first so
     * that later saves target this file.
     */
    public void loadFile(String fileName) {
        try{
            filePathField.setText(fileName);
            model.load(fileName);
            model.fireTableDataChanged();
            pager.refresh();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * With editing off, confirmSaveButton becomes the visible way to save and the path field is
     * disabled; the save button and the row buttons are left unchanged.
     */
    public void setEditingEnabled(boolean enabled) {
        try{
            openButton.setVisible(enabled);
            saveAsButton.setVisible(enabled);
            newButton.setVisible(enabled);
            filePathField.setEnabled(enabled);
            confirmSaveButton.setVisible(!enabled);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /* -------------------------------------------------------------
       Constructor and high-level API
       ------------------------------------------------------------- */

    /**
     * Builds the panel around the given model, or a new one when none is given.
     */
    public TableEditorPanel(boolean showPageSize, boolean typedMode, AsciiHeaderFormat aFile) {
        // The order matters. model.typed must be set before buildMainLayout because it decides
        // whether column 1 gets the type combo editor. buildNavigationLayout then creates the
        // pager, and only after that is this panel added as a model listener, because
        // handleGenericObjectListener reaches the pager through refreshAndNotify.
        try{
            if (aFile != null) {
                model = aFile;
            }
            model.typed = typedMode;
            pageSizeVisible = showPageSize;
            buildMainLayout();
            buildNavigationLayout();
            model.getListeners().addListener(this);
            return;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Builds the vertical file box inside the given layout: a read-only path field with its font
     * size changed by -2, and a row of open, save, save-as and new buttons that all report to
     * actionPerformed. Returns null if building fails.
     */
    protected JComponent buildFileLayout(LinearLayoutWidget layout) {
        try{
            fileLayout = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[7], 0);
            filePathField = fileLayout.createTextField("", null, 0);
            filePathField.setEditable(false);
            Tools_FontChanger.changeSizeOfFont(filePathField, -2);
            LinearLayoutWidget fileSubLayout = fileLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            openButton = ToolIcons.addButtonToLayout(fileSubLayout, ButtonIcon.FileOpen, strings[15], this);
            saveButton = ToolIcons.addButtonToLayout(fileSubLayout, ButtonIcon.FileSave, strings[0], this);
            saveAsButton = ToolIcons.addButtonToLayout(fileSubLayout, ButtonIcon.FileSaveAs, strings[8], this);
            newButton = ToolIcons.addButtonToLayout(fileSubLayout, ButtonIcon.FileNew, strings[9], this);
            fileSubLayout.addStretch(10);
            return fileLayout;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    /* -------------------------------------------------------------
       Main layout (table + filtering + row editing)
       ------------------------------------------------------------- */

    protected void buildMainLayout() {
        // Fills tableLayout from top to bottom: file controls, then the button row, then the
        // scrolling table, which takes stretch weight 10.
        try{
            tableLayout = LinearLayoutWidget.vert(3, null);
            buildFileLayout(tableLayout);
            LinearLayoutWidget buttonLayout = tableLayout.createHorizontal(0, null, 0);
            addButton = ToolIcons.addButtonToLayout(buttonLayout, ButtonIcon.Add, strings[18], this);
            deleteButton = ToolIcons.addButtonToLayout(buttonLayout, ButtonIcon.Delete, strings[25], this);
            deleteAllButton = ToolIcons.addButtonToLayout(buttonLayout, ButtonIcon.DeleteAll, strings[12], this);
            buttonLayout.addStretch(10);
            // Added after the stretch, so it sits on the right next to the filter box; it stays
            // hidden until setEditingEnabled(false) is called.
            confirmSaveButton = ToolIcons.addButtonToLayout(buttonLayout, ButtonIcon.FileSave, strings[3], this);
            confirmSaveButton.setVisible(false);
            // The filter box reports each chosen command to onCommand.
            filterBox = new Observer(null, strings[13], this);
            buttonLayout.addComponent(filterBox, 0);
            filterBox.addCommand(filterOptionFirst);
            filterBox.addCommand(filterOptionSecond);
            filterBox.addCommand(filterOptionThird);
            filterBox.addCommand(filterOptionFourth);
            table.setModel(model);
            table.setGridColor(Color.LIGHT_GRAY);
            table.setShowGrid(true);
            // The row height is raised to at least 12 before 6 is added, so a default of 16
            // becomes 22 and a font giving 10 becomes 18.
            int rowHeight = table.getRowHeight();
            rowHeight = Math.max(rowHeight, 12);
            table.setRowHeight(rowHeight + 6);
            // In typed mode, column 1 is edited through a combo that offers the Int, Double and
            // Text descriptions.
            if (model.typed) {
                typeCombo.addItem(DataType.Int.Description);
                typeCombo.addItem(DataType.Double.Description);
                typeCombo.addItem(DataType.Text.Description);
                TableColumn typeColumn = table.getColumnModel().getColumn(1);
                typeColumn.setCellEditor(new DefaultCellEditor(typeCombo));
            }
            JScrollPane scrollPane = new JScrollPane(table);
            tableLayout.addComponent(scrollPane, 10);
            // Single selection keeps table.getSelectedRow as the one row that delete, range
            // selection and valueChanged act on.
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            table.getSelectionModel().addListSelectionListener(this);
            return;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /* -------------------------------------------------------------
       Navigation layout
       ------------------------------------------------------------- */

    protected void buildNavigationLayout() {
        // Builds the navigation area: the name chooser, then a row with an optional page-size
        // label and field beside the status label, then the pager with scrollBar to its right.
        try{
            navigationLayout = LinearLayoutWidget.vert(0, null);
            nameField = new FileChooserWidget(false, false, 0, strings[27], this);
            navigationLayout.addComponent(nameField, 0);
            LinearLayoutWidget layoutWidget = navigationLayout.createHorizontal(0, null, 0);
            if (pageSizeVisible) {
                layoutWidget.addComponent(new JLabel(strings[24]), 0);
                layoutWidget.addComponent(pageSizeField, 1);
            }
            layoutWidget.addComponent(statusLabel, 10);
            layoutWidget = navigationLayout.createHorizontal(3, null, 10);
            // The pager reads the same model and calls back this panel for range, row-click and
            // repaint events.
            pager = new TextViewPanel(this, model);
            layoutWidget.addComponent(pager, 10);
            layoutWidget.addComponent(scrollBar, 0);
            // Adjustment events are ignored while scrollUpdating is true, which holds from
            // construction until updateScrollBar finds more lines than fit.
            scrollBar.addAdjustmentListener(this);
            return;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /* -------------------------------------------------------------
       File operations
       ------------------------------------------------------------- */

    protected void saveFile() {
        // An empty path means no file has been chosen yet, so nothing is written; the save button
        // handles that case by asking for a name first.
        try{
            String fileName = filePathField.getText();
            if (fileName.isEmpty()) {
                return;
            }
            model.save(fileName);
            pager.refresh();
            return;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /* -------------------------------------------------------------
       Table editing interactions
       ------------------------------------------------------------- */

    @Override
    public void valueChanged(ListSelectionEvent event) {
        // Copies the table's single selection into model.selectedRow and refreshes the pager. It
        // skips events that are still adjusting, events from other selection models, and changes
        // made while onRangeSelected has selectionUpdating set. A row outside 0 to rowCount-1,
        // such as -1 after the selection is cleared, stores -1.
        try{
            if (event.getValueIsAdjusting()) {
                return;
            }
            if (event.getSource() != table.getSelectionModel()) {
                return;
            }
            if (selectionUpdating) {
                return;
            }
            // With no rows, the model is marked unselected here; the range check below then stores
            // -1 again, since any index is out of range.
            if (model.getRowCount() < 1) {
                model.selectedRow = -1;
                pager.refresh();
            }
            int selectedRow = table.getSelectedRow();
            if (selectedRow >= 0 && selectedRow < model.getRowCount()) {
                model.selectedRow = selectedRow;
                pager.refresh();
            } else {
                model.selectedRow = -1;
                pager.refresh();
            }
            return;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Dispatches on the clicked button. Row edits go through the model, fireTableDataChanged and
     * refreshAndNotify, so each edit is also written to the current path.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        try{
            if (event.getSource() == addButton) {
                model.addRow();
                model.fireTableDataChanged();
                refreshAndNotify(false);
                return;
            }
            if (event.getSource() == deleteButton) {
                // With nothing selected, getSelectedRow returns -1, and that value is passed to
                // the model as is.
                model.removeRow(table.getSelectedRow());
                model.fireTableDataChanged();
                refreshAndNotify(false);
                return;
            }
            if (event.getSource() == deleteAllButton) {
                // Any answer other than OK, including closing the dialog, leaves the rows
                // untouched.
                int response = JOptionPane.showConfirmDialog(null, strings[11], strings[23], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
                if (!(response == JOptionPane.OK_OPTION)) {
                    return;
                }
                model.removeAllRows();
                model.fireTableDataChanged();
                refreshAndNotify(false);
                return;
            }
            if (event.getSource() == confirmSaveButton || event.getSource() == saveButton) {
                String fileName = filePathField.getText();
                // With no path yet, the user picks one and cancelling returns. The name is passed
                // through confirmSuffix with the same extension the open filter uses, then saved
                // and broadcast through refreshAndNotify before saveFile writes it again.
                if (fileName.isEmpty()) {
                    fileName = Tools_Chooser.getSaveFileName(strings[4]);
                    if (fileName == null) {
                        return;
                    }
                    fileName = Tools_Strings.confirmSuffix(fileName, strings[26]);
                    filePathField.setText(fileName);
                    model.fireTableDataChanged();
                    refreshAndNotify(true);
                }
                saveFile();
                return;
            }
            if (event.getSource() == saveAsButton) {
                String fileName = Tools_Chooser.getSaveFileName(strings[26]);
                if (fileName == null) {
                    return;
                }
                fileName = Tools_Strings.confirmSuffix(fileName, strings[26]);
                filePathField.setText(fileName);
                model.fireTableDataChanged();
                refreshAndNotify(true);
                return;
            }
            if (event.getSource() == newButton) {
                // New clears every row before taking the chosen path, so refreshAndNotify writes
                // an empty table to the new file and broadcasts it.
                String fileName = Tools_Chooser.getSaveFileName(strings[26]);
                if (fileName == null) {
                    return;
                }
                fileName = Tools_Strings.confirmSuffix(fileName, strings[26]);
                model.removeAllRows();
                model.fireTableDataChanged();
                filePathField.setText(fileName);
                refreshAndNotify(true);
                return;
            }
            if (event.getSource() == openButton) {
                // The filter limits the open dialog to the extension that save, save-as and new
                // also apply.
                FileNameExtensionFilter filter = new FileNameExtensionFilter(strings[6], strings[26]);
                String fileName = Tools_Chooser.getFileName(strings[17], filter);
                if (fileName == null) {
                    return;
                }
                filePathField.setText(fileName);
                model.load(fileName);
                model.fireTableDataChanged();
                refreshAndNotify(false);
                return;
            }
            return;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Applies a range chosen in the pager to the selected table row, or shows an error dialog when
     * no valid row is selected. fireTableDataChanged clears the JTable selection, so
     * selectionUpdating makes valueChanged ignore that event while the selection is restored from
     * model.selectedRow. Without the guard, the model would lose its selected row.
     */
    @Override
    public void onRangeSelected(TextViewPanel source, int startRow, int endRow) {
        try{
            if (table.getSelectedRow() < 0 || table.getSelectedRow() >= model.getRowCount()) {
                JOptionPane.showMessageDialog(null, strings[19], strings[22], JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (model.selectedRow != table.getSelectedRow()) {
                System.out.println(strings[2]);
            }
            model.setRange(table.getSelectedRow(), startRow, endRow);
            selectionUpdating = true;
            model.fireTableDataChanged();
            table.getSelectionModel().setSelectionInterval(model.selectedRow, model.selectedRow);
            selectionUpdating = false;
            refreshAndNotify(false);
            return;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Turns the bar position back into a pager line offset by dividing by scrollScale, the inverse
     * of updateScrollBar: with scrollScale 200, a value of 20000 gives offset 100. suppressScroll
     * makes the next onRepaintNeeded skip updateScrollBar once. Events are ignored while
     * scrollUpdating is set or the bar is disabled.
     */
    @Override
    public void adjustmentValueChanged(AdjustmentEvent event) {
        try{
            if (scrollUpdating) {
                return;
            }
            if (!(scrollBar.isEnabled())) {
                return;
            }
            int value = (int)(scrollBar.getValue()/scrollScale);
            suppressScroll = true;
            value = Math.max(value, 0);
            pager.setScrollOffset(value);
            return;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

   /**
    * Maps the pager lines onto a 0 to 100000 bar. When all lines fit, the bar is disabled with a
    * full-size thumb. Otherwise the thumb is 100000 times the visible rows over the total, and
    * scrollScale spreads the rest of the range over the scrollable lines. For 500 lines with 50
    * visible, the thumb is 10000, scrollScale is 90000/450 = 200, and offset 100 puts the bar at
    * 20000.
    */
   public void updateScrollBar() {
        try{
            // Set first so that setValues does not trigger adjustmentValueChanged and feed the
            // value back to the pager; it is cleared only when the bar ends up enabled.
            scrollUpdating = true;
            int total = pager.getLines().size();
            int pageSize = pager.visibleRows;
            if (total <= pager.visibleRows) {
                scrollBar.setEnabled(false);
                scrollBar.setValues(0, 10000, 0, 10000);
                return;
            }
            double sizeF = 100000.0 * pageSize / total;
            scrollScale = (100000.0 - sizeF) / (total - pageSize);
            double position = scrollScale * pager.getScrollOffset();
            scrollBar.setValues((int)position, (int)sizeF, 0, 100000);
            scrollBar.setEnabled(true);
            scrollUpdating = false;
            return;
        } catch (Exception ex) {
             ExceptionMonitor.add(ex);
        }
    }

    /**
     * A clicked row number becomes the page size text, raised to at least 1, so a click reporting
     * 0 writes 1.
     */
    @Override
    public void onRowClicked(TextViewPanel source, int value) {
        try{
            value = Math.max(value, 1);
            pageSizeField.setText(Integer.toString(value));
            return;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Refreshes the scroll bar after pager repaints, except for the one repaint that follows a
     * user scroll, when adjustmentValueChanged has set suppressScroll.
     */
    @Override
    public void onRepaintNeeded(TextViewPanel source) {
        try{
            if (suppressScroll) {
                suppressScroll = false;
                return;
            }
            updateScrollBar();
            return;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Loads the file named in the chooser into the pager and reports the result: red with a fixed
     * message when it has no lines, otherwise blue with the line count followed by a suffix
     * string.
     */
    protected void updateStatus() {
        RefractionModel[] updates = AsciiHeaderFormat.getStateArray();
        try{
            pager.loadFile(nameField.getPath());
            if (pager.getLines().size() < 1) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[20]);
                pager.refresh();
                return;
            }
            statusLabel.setForeground(Color.blue);
            statusLabel.setText(Integer.toString(pager.getLines().size()) + strings[14]);
            pager.refresh();
            return;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * This is the shared tail of most edits: it writes the model to the current path, refreshes
     * the pager, and when replace is set tells external listeners, passing this panel and the
     * model.
     */
    protected void refreshAndNotify(boolean replace) {
        try{
            model.save(filePathField.getText());
            pager.refresh();
            if (replace) {
                listeners.broadcast(this, model);
            }
            return;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Two kinds of notice arrive here. One from the name chooser reloads the status and pager; one
     * from the model saves and refreshes without broadcasting. Any other data is ignored.
     */
    @Override
    public void handleGenericObjectListener(Object data, Object source) {
        try{
            if (data == nameField) {
                updateStatus();
                return;
            }
            if (data != model) {
                return;
            }
            refreshAndNotify(false);
            return;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Matches the command against the four filter labels ignoring case, applies the matching model
     * operation, then fires and saves like the row buttons. The checks run in order, so if two
     * labels were equal ignoring case the earlier one wins; other sources and unknown commands do
     * nothing.
     */
    @Override
    public void onCommand(Observer source, String option) {
        try{
            if (source == filterBox && option.equalsIgnoreCase(filterOptionFirst)) {
                model.applyFirstOption();
                model.fireTableDataChanged();
                refreshAndNotify(false);
                return;
            }
            if (source == filterBox && option.equalsIgnoreCase(filterOptionSecond)) {
                model.applySecondOption();
                model.fireTableDataChanged();
                refreshAndNotify(false);
                return;
            }
            if (source == filterBox && option.equalsIgnoreCase(filterOptionThird)) {
                model.applyThirdOption();
                model.fireTableDataChanged();
                refreshAndNotify(false);
                return;
            }
            if (!(source == filterBox && option.equalsIgnoreCase(filterOptionFourth))) {
                return;
            }
            model.applyFourthOption();
            model.fireTableDataChanged();
            refreshAndNotify(false);
            return;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    // Encoded string table, decoded once when the class is loaded
    private static final String[] strings;
    static {
        // All 28 slots start as empty strings, so any index not filled below is never null.
        String[] decoded = new String[28];
        java.util.Arrays.fill(decoded, "");
        int charPos = 0;
        String data = "";
        int strLength = "".length();
        // key is the length of the next chunk and shift is mixed into each character's mask; each
        // of the two segments starts with its own pair.
        int key = 27;
        int shift = 9;
        boolean secondPart = false;
        int i = -1;
        // Each pass takes key characters starting at i, stops if they would run past the data, and
        // restores each character by XOR with shift combined with a mask that repeats every seven
        // characters.
        while (true) {
            i++;
            if (i + key > data.length()) break;
            String subStr = data.substring(i, i + key);
            char[] chars = subStr.toCharArray();
            int n = chars.length;
            int j = 0;
            while (n>j) {
                chars[j] = (char)(chars[j]^(shift^((j%7==0)?91:
                     (j%7==1)?56:(j%7==2)?109:(j%7==3)?10:(j%7==4)?27:(j%7==5)?58:123)));
                j++;
            }
            decoded[charPos++] = new String(chars).intern();
            // i now points at the character after the chunk, which holds the next chunk's length;
            // the i++ at the top of the loop steps past it.
            i+=key;
            if (i<strLength) {
                key = data.charAt(i);
                continue;
            }
            // When the first segment runs out, the loop moves once to the second segment with
            // chunk length 8 and shift 97; running out of the second segment ends the loop.
            if (secondPart) {
                break;
            }
            data = "";
            strLength = "".length();
            key = 8;
            i = -1;
            shift = 97;
            secondPart = true;
        }
        // Assigned once, before any instance exists, so instance fields such as the filter labels
        // and the status text can index it.
        strings = decoded;
    }

}
