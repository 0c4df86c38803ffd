/*
 * Shows a scrollable table with one row per subdirectory of the shared project path, each row
 * filled from a parameter file read inside that directory. The constructor appends fifteen text
 * columns to an in-memory table, wraps it in an adapter set as the Swing table's model, sets
 * minimum column widths and then loads the rows once. The column index fields returned by
 * column_append are used by the loader and by the selection getters alike. Selected view rows are
 * used directly as rows of the in-memory table. Exceptions are caught and passed to
 * ExceptionMonitor rather than propagated.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Shared.ScrollableTablePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

public class ProjectListWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {

    protected ScrollableTablePanel tablePanel;
	
	protected String titleText, hintText, tooltipText;
	protected String headerText;

    /**
     * Backing store for the table; loadProjects clears and refills it, and tableModel exposes it
     * to the Swing table.
     */
    protected Table_Abstract tableData;
	protected TableModelAdapter tableModel;

    /**
     * Column indices returned by column_append; they serve both as data-table columns and as Swing
     * column-model positions, so the two orders must match.
     */
    protected int nameColumn, sourceColumn, kindColumn, pathColumn;
	protected int descriptionColumn, commentColumn, authorColumn, statusColumn;
	protected int versionColumn, modifiedColumn, sizeColumn, regionColumn;
	protected int unitColumn, modelColumn, dateColumn;
    private static final String[] labels;
    // Decodes the label table from its length-prefixed, XOR-masked form.
    static {
        // Every slot starts non-null, so any index the decoding loop never reaches still yields a
        // usable string.
        String[] labelValues = new String[44];
        java.util.Arrays.fill(labelValues, "");
        int segmentStart = 0;
        String[] buffers = { "", "" };
        int[] firstLengths = { 7, 5 };
        int[] keys = { 31, 86 };
        // Each buffer is a run of segments: the first length comes from firstLengths, and after
        // each segment the next character of the buffer gives the next segment's length. Decoded
        // segments fill labelValues in order across both buffers.
        for (int part = 0; part < buffers.length; part++) {
            String buffer = buffers[part];
            int segmentLength = firstLengths[part];
            // Starts at -1 because the loop increments first; later increments step over the
            // length character read at the bottom of the loop.
            int cursor = -1;
            while (true) {
                cursor++;
                // Stops this buffer when fewer characters remain than the current segment length,
                // so substring never runs past the end.
                if (cursor + segmentLength > buffer.length()) break;
                char[] segment = buffer.substring(cursor, cursor + segmentLength).toCharArray();
                for (int index = 0; index < segment.length; index++) {
                    // The mask cycles with period seven over the character's position within its
                    // segment and is combined with the buffer's key.
                    int mask = index % 7 == 0 ? 97 : index % 7 == 1 ? 119 : index % 7 == 2 ? 'q' : index % 7 == 3 ? ' ' : index % 7 == 4 ? '?' : index % 7 == 5 ? 85 : 'R';
                    segment[index] = (char) (segment[index] ^ (keys[part] ^ mask));
                }
                labelValues[segmentStart++] = new String(segment).intern();
                cursor += segmentLength;
                if (cursor >= buffer.length()) {
                    break;
                }
                // The cursor now sits on a length character; the increment at the top of the loop
                // moves past it before the next segment is cut.
                segmentLength = buffer.charAt(cursor);
            }
        }
        labels = labelValues;
    }

    public ProjectListWidget() {
        super(Direction.Vertical, 3, null);
        titleText = labels[27];
        hintText = labels[41];
        tooltipText = labels[35];
        headerText = labels[26];
        tableData = new Table_Memory();
        
        // If anything below throws, it is only logged, and column fields not yet assigned keep
        // their default of 0.
        try {
            tablePanel = new ScrollableTablePanel();
            addComponent(tablePanel, 10);

            tableData.setName(labels[23]);
            nameColumn = tableData.column_append(labels[5], DataType.Text);
            sourceColumn = tableData.column_append(labels[32], DataType.Text);
            pathColumn = tableData.column_append(labels[12], DataType.Text);
            dateColumn = tableData.column_append(labels[3], DataType.Text);
            descriptionColumn = tableData.column_append(labels[6], DataType.Text);
            commentColumn = tableData.column_append(labels[25], DataType.Text);
            authorColumn = tableData.column_append(labels[43], DataType.Text);
            statusColumn = tableData.column_append(labels[36], DataType.Text);
            versionColumn = tableData.column_append(labels[21], DataType.Text);
            modifiedColumn = tableData.column_append(labels[8], DataType.Text);
            sizeColumn = tableData.column_append(labels[7], DataType.Text);
            kindColumn = tableData.column_append(labels[33], DataType.Text);
            regionColumn = tableData.column_append(labels[14], DataType.Text);
            unitColumn = tableData.column_append(labels[17], DataType.Text);
            modelColumn = tableData.column_append(labels[38], DataType.Text);

            // The width calls below index the Swing column model with the data-table indices,
            // which relies on the adapter presenting columns in append order.
            tableModel = new TableModelAdapter(tableData);
            tablePanel.getTable().setModel(tableModel);
            
            tablePanel.getTable().getColumnModel().getColumn(nameColumn).setMinWidth(130);
            tablePanel.getTable().getColumnModel().getColumn(pathColumn).setMinWidth(70);
            tablePanel.getTable().getColumnModel().getColumn(dateColumn).setMinWidth(100);
            tablePanel.getTable().getColumnModel().getColumn(descriptionColumn).setMinWidth(210);
            tablePanel.getTable().getColumnModel().getColumn(commentColumn).setMinWidth(210);
            tablePanel.getTable().getColumnModel().getColumn(authorColumn).setMinWidth(100);
            tablePanel.getTable().getColumnModel().getColumn(statusColumn).setMinWidth(80);
            tablePanel.getTable().getColumnModel().getColumn(versionColumn).setMinWidth(80);
            tablePanel.getTable().getColumnModel().getColumn(modifiedColumn).setMinWidth(100);
            tablePanel.getTable().getColumnModel().getColumn(sizeColumn).setMinWidth(100);
            tablePanel.getTable().getColumnModel().getColumn(kindColumn).setMinWidth(100);
            tablePanel.getTable().getColumnModel().getColumn(regionColumn).setMinWidth(100);
            tablePanel.getTable().getColumnModel().getColumn(unitColumn).setMinWidth(90);
            tablePanel.getTable().getColumnModel().getColumn(modelColumn).setMinWidth(90);
           
            // Rows are loaded once here; nothing in this class reloads them later.
            loadProjects();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
    }

    public void handleGenericObjectListener(Object source, Object argument) {
    }

    /**
     * Lists the non-recursive subdirectories of the project root, reads a parameter file from each
     * and writes one row per directory, then notifies the model so the view redraws. If
     * RefractionModel.getFlags returns non-null, the method returns at the first directory, before
     * any row is added and before the change notice.
     */
    protected void loadProjects() {
        String[] activeLabels = RefractionModel.getFlags();
        try {
            // Clearing first keeps a repeated load from duplicating rows.
            tableData.row_clear(true);

            String projectRoot = SharedApplicationData.staticsProjectPath();
            ArrayList<String> names = Tools_FileSystem.subdirectories(projectRoot, false);
            
            for (String name : names) {
                // The root is joined to the name with nothing between, so the root must already
                // end in a separator for the path to resolve.
                String path = projectRoot + "" + name;
                
                try {
                    if (activeLabels != null) {
                        return;
                    }
                    if (!Tools_FileSystem.exists_path(path)) {
                        continue;
                    }
                    String projectName = name;
                    if (name.endsWith(labels[30])) {
                        projectName = name.substring(0, name.length() - labels[15].length());
                    }
                    
                    String projectFile = path + labels[40];
                    // Each string_get below supplies a default for its key, so every column of a
                    // new row receives a value even when the file lacks that key.
                    ParameterTree parms = new ParameterTree();
                    parms.read(projectFile);
                    
                    // row_increment returns the index of the new row, and every put below targets
                    // that index.
                    int row = tableData.row_increment();
                    tableData.putString(row, nameColumn, projectName);
                    tableData.putString(row, pathColumn, parms.string_get(labels[4], labels[10]));
                    tableData.putString(row, dateColumn, parms.string_get(labels[37], labels[42]));
                    tableData.putString(row, descriptionColumn, parms.string_get(labels[1], labels[42]));
                    tableData.putString(row, commentColumn, parms.string_get(labels[2], labels[0]));
                    tableData.putString(row, authorColumn, parms.string_get(labels[34], labels[18]));
                    tableData.putString(row, statusColumn, parms.string_get(labels[11], labels[42]));
                    tableData.putString(row, versionColumn, parms.string_get(labels[19], labels[42]));
                    tableData.putString(row, modifiedColumn, parms.string_get(labels[22], labels[42]));
                    tableData.putString(row, sizeColumn, parms.string_get(labels[16], labels[42]));
                    tableData.putString(row, sourceColumn, parms.string_get(labels[20], labels[42]));
                    tableData.putString(row, kindColumn, parms.string_get(labels[31], labels[42]));
                    tableData.putString(row, regionColumn, parms.string_get(labels[39], labels[29]));
                    tableData.putString(row, unitColumn, parms.string_get(labels[28], labels[24]));
                    tableData.putString(row, modelColumn, parms.string_get(labels[13], labels[24]));
                }
                catch (Exception innerException) {
                    // An exception here leaves the loop and reaches the outer catch, which logs
                    // it; rows already added stay, but fireTableDataChanged is skipped.
                    throw passThrough(innerException);
                }
                
                if (activeLabels != null) {
                    break;
                }
            }
            tableModel.fireTableDataChanged();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * getSelectedRow gives -1 when nothing is selected, and the upper bound rejects a view row
     * past the data table's rows. Any exception is logged and the answer is false.
     */
    public boolean hasSelection() {
        try {
            int index = tablePanel.getTable().getSelectedRow();
            try {
                return (index >= 0 && index < tableData.row_count());
            }
            catch (Exception innerException) {
                throw passThrough(innerException);
            }
            
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return false;
    }

    /**
     * Collects the name column of each selected row in selection order, printing each name to
     * standard output. When RefractionModel.getFlags returns non-null, the list is returned empty
     * at the first selected row. On an exception it logs and returns a new empty list.
     */
    public ArrayList<String> getSelectedNames() {
        String[] activeLabels = RefractionModel.getFlags();
        try {
            ArrayList<String> names = new ArrayList<String>();
            int[] rows = tablePanel.getTable().getSelectedRows();
            
            if (rows == null) {
                return names;
            }
            
            for (int i = 0; i < rows.length; i++) {
                String name = tableData.getString(rows[i], nameColumn);
                
                try {
                    if (activeLabels != null) {
                        return names;
                    }
                    names.add(name);
                    System.out.println(labels[9] + name);
                }
                catch (Exception innerException) {
                    throw passThrough(innerException);
                }
                
                if (activeLabels != null) {
                    break;
                }
            }
            
            return names;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        
        return new ArrayList<String>();
    }

    /**
     * Returns the name of the first selected row, or an empty string when hasSelection is false or
     * an exception is logged.
     */
    public String getSelectedName() {
        try {
            if (!hasSelection()) {
                return "";
            }
            int index = tablePanel.getTable().getSelectedRow();
            String name = tableData.getString(index, nameColumn);
            return name;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return "";
    }

    /**
     * Returns its argument unchanged, so callers can write throw passThrough(e) and send the
     * exception on to their outer catch.
     */
    private static Exception passThrough(Exception e) {
        return e;
    }
}
