/*
 * Lists the projects found under the shared project path in a Swing table, one row per
 * subdirectory, and reports which project names the user has selected. The constructor builds an
 * in-memory table of fifteen text columns, keeps each column's index in a field, and wraps the
 * table in TableModelAdapter as the model of the scroll pane's JTable. It then fills the table
 * through reloadProjects, which clears dataTable, refills it from each project's parameter file
 * and signals the model. The selection methods take JTable selection indexes and read the name
 * column of dataTable at those indexes without converting them, so they match only while view row
 * order equals model order. Every caption, key and fallback text comes from stringTable, which the
 * static initializer fills at class load.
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
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

public class ProjectTableWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {
    /**
     * Label texts assigned once in the constructor from fixed stringTable entries.
     */
    protected String         headerText, footerText, tooltipText, hintText;
    /**
     * Adapter that exposes dataTable to the JTable; reloadProjects calls fireTableDataChanged on
     * it after refilling so the view picks up the new rows.
     */
    protected TableModelAdapter tableModel;
    protected TableScrollPane tableWidget;
    /**
     * Row store shared by the loader and the selection methods; it is created before the try in
     * the constructor, so it is non-null even when building the widget fails.
     */
    protected Table_Abstract dataTable;

    /**
     * Column indexes returned by column_append in the constructor; their values follow the append
     * order there (name, status, date, owner, path, ...), not the order in which the fields are
     * declared.
     */
    protected int   nameColumn       ;
    protected int   statusColumn     ;
    protected int   layerColumn      ;
    protected int   dateColumn       ;
    protected int   pathColumn       ;
    protected int   commentColumn    ;
    protected int   modifiedColumn   ;
    protected int   typeColumn       ;
    protected int   versionColumn    ;
    protected int   sizeColumn       ;
    protected int   countColumn      ;
    protected int   depthColumn      ;
    protected int   velocityColumn   ;
    protected int   offsetColumn     ;
    protected int   ownerColumn      ;
    public void handleGenericObjectListener(Object source, Object value) {}

    public ProjectTableWidget() {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        headerText = stringTable[34];
        footerText = stringTable[27];
        tooltipText= stringTable[37];
        hintText   = stringTable[22];
        // Created outside the try so that later calls to hasSelection or getSelectedName always
        // have a table to query.
        dataTable = new Table_Memory();
        try {
            // Construct
            tableWidget = new TableScrollPane(); {
                addComponent(tableWidget, 10);
                dataTable.setName            (stringTable[40] );
                // Each column_append returns the index of the new column, and that index is what
                // every later putString, getString and column model lookup uses, so appending a
                // column in between shifts nothing as long as the fields are used.
                nameColumn       =  dataTable. column_append(stringTable[41] ,    DataType.Text);
                statusColumn     =  dataTable. column_append(stringTable[19] ,    DataType.Text);
                dateColumn       =  dataTable. column_append(stringTable[2]  ,    DataType.Text);
                ownerColumn      =  dataTable. column_append(stringTable[38] ,    DataType.Text);
                pathColumn       =  dataTable. column_append(stringTable[42] ,    DataType.Text);
                commentColumn    =  dataTable. column_append(stringTable[36] ,    DataType.Text);
                modifiedColumn   =  dataTable. column_append(stringTable[21] ,    DataType.Text);
                typeColumn       =  dataTable. column_append(stringTable[29] ,    DataType.Text);
                versionColumn    =  dataTable. column_append(stringTable[16] ,    DataType.Text);
                sizeColumn       =  dataTable. column_append(stringTable[1]  ,    DataType.Text);
                countColumn      =  dataTable. column_append(stringTable[17] ,    DataType.Text);
                layerColumn      =  dataTable. column_append(stringTable[13] ,    DataType.Text);
                depthColumn      =  dataTable. column_append(stringTable[10] ,    DataType.Text);
                velocityColumn   =  dataTable. column_append(stringTable[43]  ,   DataType.Text);
                offsetColumn     =  dataTable. column_append(stringTable[32]  ,   DataType.Text);
                // The model is attached only after all columns exist, because setModel makes the
                // JTable build its column model from the adapter; the getColumn calls below depend
                // on those columns already being there.
                tableModel = new TableModelAdapter(dataTable); {
                    tableWidget.getTable().setModel(tableModel);
                    // Only minimum widths are set; statusColumn gets none and keeps the table's
                    // default minimum.
                    tableWidget.getTable().getColumnModel().getColumn(nameColumn)   .setMinWidth(130);
                    tableWidget.getTable().getColumnModel().getColumn(dateColumn)   .setMinWidth(70);
                    tableWidget.getTable().getColumnModel().getColumn(ownerColumn)  .setMinWidth(100);
                    tableWidget.getTable().getColumnModel().getColumn(pathColumn)   .setMinWidth(210);
                    tableWidget.getTable().getColumnModel().getColumn(commentColumn).setMinWidth(210);
                    tableWidget.getTable().getColumnModel().getColumn(modifiedColumn).setMinWidth(100);
                    tableWidget.getTable().getColumnModel().getColumn(typeColumn)   .setMinWidth(80);
                    tableWidget.getTable().getColumnModel().getColumn(versionColumn).setMinWidth(80);
                    tableWidget.getTable().getColumnModel().getColumn(sizeColumn)   .setMinWidth(100);
                    tableWidget.getTable().getColumnModel().getColumn(countColumn)  .setMinWidth(100);
                    tableWidget.getTable().getColumnModel().getColumn(layerColumn)  .setMinWidth(100);
                    tableWidget.getTable().getColumnModel().getColumn(depthColumn)  .setMinWidth(100);
                    tableWidget.getTable().getColumnModel().getColumn(velocityColumn).setMinWidth(90);
                    tableWidget.getTable().getColumnModel().getColumn(offsetColumn) .setMinWidth(90);
                    // Loading runs last, once the model is attached, so the change notification at
                    // the end of reloadProjects reaches the visible table.
                    reloadProjects(); // Drop in each subdirectory of the project path.
                }
            }
        } catch (Exception er) {
            // Failures are reported rather than thrown, which can leave the widget partly built;
            // for example, if a column append throws, tableModel stays null and no rows are
            // loaded.
            ExceptionMonitor.add(er);
        }
    }


    /**
     * Rebuilds every row: lists the subdirectories of the project path and, for each one that
     * exists, appends a row whose name cell is the directory name and whose other cells come from
     * that directory's parameter file, each with its own fallback text when the key is absent.
     */
    protected void reloadProjects() {
        // Fetched once before the loop, so a non-null result makes the loop return at its first
        // directory, before any row is added and without the change notification at the end.
        String[] abortReasons = PathChooser.Abort.reasons();
        try {
            // Clearing first makes a reload replace the rows rather than append to them.
            dataTable.row_clear(true);
            // Collect list of directories
            String t_projPath = SharedApplicationData.staticsProjectPath();
            ArrayList<String> t_dirs = Tools_FileSystem.subdirectories(
                    t_projPath,
                    false
            );
            for (String t : t_dirs) {
                // The directory name is appended directly to the project path with nothing
                // inserted between them.
                String t_full = t_projPath + "" + t;
                if (abortReasons != null) return;
                // Entries for which the existence check fails are skipped and get no row.
                if (Tools_FileSystem.exists_path(t_full)) {
                    // Erase trailing suffix
                    if (t.endsWith(stringTable[7])) {
                        int    t_len = t.length() - stringTable[20].length();
                        t = t.substring(0, t_len);
                    }
                    // Retrieve project data
                    String t_projFull = t_full + stringTable[24];
                    ParameterTree t_projData = new ParameterTree();
                    // If read throws, the catch below ends the whole reload, keeping the rows
                    // already written but without firing the change notification.
                    t_projData.read(t_projFull);
                    // The returned index is the row that every cell of this project is written
                    // into.
                    int t_row = dataTable.row_increment();
                    dataTable.putString      (
                            t_row                             ,
                            nameColumn                        ,
                            t
                    );
                    // Each cell comes from string_get(key, fallback); owner, path, type, version,
                    // size, count, status and layer share the fallback stringTable[14], while
                    // date, comment, modified, depth, velocity and offset use their own.
                    dataTable.putString      (
                            t_row                             ,
                            dateColumn                        ,
                            t_projData.string_get(stringTable[5]  , stringTable[3]  )
                    );
                    dataTable.putString      (
                            t_row                             ,
                            ownerColumn                       ,
                            t_projData.string_get(stringTable[26] , stringTable[14] )
                    );
                    dataTable.putString      (
                            t_row                             ,
                            pathColumn                        ,
                            t_projData.string_get(stringTable[39] , stringTable[14] )
                    );
                    dataTable.putString      (
                            t_row                             ,
                            commentColumn                     ,
                            t_projData.string_get(stringTable[28] , stringTable[9]  )
                    );
                    dataTable.putString      (
                            t_row                             ,
                            modifiedColumn                    ,
                            t_projData.string_get(stringTable[25] , stringTable[8]  )
                    );
                    dataTable.putString      (
                            t_row                             ,
                            typeColumn                        ,
                            t_projData.string_get(stringTable[23] , stringTable[14] )
                    );
                    dataTable.putString      (
                            t_row                             ,
                            versionColumn                     ,
                            t_projData.string_get(stringTable[11] , stringTable[14] )
                    );
                    dataTable.putString      (
                            t_row                             ,
                            sizeColumn                        ,
                            t_projData.string_get(stringTable[6]  , stringTable[14] )
                    );
                    dataTable.putString      (
                            t_row                             ,
                            countColumn                       ,
                            t_projData.string_get(stringTable[12] , stringTable[14] )
                    );
                    dataTable.putString      (
                            t_row                             ,
                            statusColumn                      ,
                            t_projData.string_get(stringTable[15] , stringTable[14] )
                    );
                    dataTable.putString      (
                            t_row                             ,
                            layerColumn                       ,
                            t_projData.string_get(stringTable[33] , stringTable[14] )
                    );
                    dataTable.putString      (
                            t_row                             ,
                            depthColumn                       ,
                            t_projData.string_get(stringTable[0]  , stringTable[30] )
                    );
                    dataTable.putString      (
                            t_row                             ,
                            velocityColumn                    ,
                            t_projData.string_get(stringTable[4]  , stringTable[35] )
                    );
                    dataTable.putString      (
                            t_row                             ,
                            offsetColumn                      ,
                            t_projData.string_get(stringTable[31] , stringTable[35] )
                    );
                }
            } // Next project
            // One notification after all rows are written, so the JTable redraws once for the
            // whole reload instead of once per cell.
            tableModel.fireTableDataChanged();
        } catch (Exception er) {
            ExceptionMonitor.add(er);
        }
    }


    /**
     * True only when the lead selected index lies in [0, row_count). getSelectedRow gives -1 when
     * nothing is selected, which the lower bound rejects, and the upper bound rejects an index the
     * table no longer holds; with 5 rows, index 5 gives false.
     */
    public boolean hasSelection() {
        try {
            int t_row = tableWidget.getTable().getSelectedRow();
            return !(t_row < 0 || t_row >= dataTable.row_count());
        } catch (Exception er) {
            ExceptionMonitor.add(er);
            return false;
        }
    }


    /**
     * Collects the name cell of each selected row in the order the JTable reports them and prints
     * each name to standard output; on any exception it returns an empty list, dropping the names
     * gathered so far.
     */
    public ArrayList<String> getSelectedNames() {
        String[] abortReasons = PathChooser.Abort.reasons();
        ArrayList<String> retVal = new ArrayList<String>();
        try {
            int[] t_rows = tableWidget.getTable().getSelectedRows();
            if (t_rows != null) {
                for (int i = 0; i < t_rows.length; i++) {
                    String t = dataTable.getString(t_rows[i], nameColumn);
                    // A non-null abort array returns before the first name is added, so the caller
                    // gets an empty list.
                    if (abortReasons != null) return retVal;
                    retVal.add(t);
                    System.out.println(stringTable[18] + t);
                }
            }
        } catch (Exception er) {
            ExceptionMonitor.add(er);
            retVal = new ArrayList<String>();
        }
        return retVal;
    }


    /**
     * Returns the name of the lead selected row, or the initial empty string when nothing valid is
     * selected or a lookup throws.
     */
    public String getSelectedName() {
        String retVal = "";
        try {
            if (hasSelection()) {
                // hasSelection has just checked this same index against the table bounds.
                int t_row = tableWidget.getTable().getSelectedRow();
                retVal = dataTable.getString(t_row, nameColumn);
            }
        } catch (Exception er) {
            ExceptionMonitor.add(er);
            retVal = "";
        }
        return retVal;
    }


    @Override
    public void actionPerformed(ActionEvent event) {
    }

    /**
     * Captions, column titles, parameter keys and fallback values used above, addressed by fixed
     * position, so changing the array changes which text each use receives.
     */
    private static final String[] stringTable;

    // Strings are stored XOR-encoded in two blocks of length-prefixed chunks
    static {
        // All 44 slots are filled with non-null strings first, so an index the loop never reaches
        // still yields a usable String.
        String[] decoded = new String[44];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        // Length of the first chunk; each later chunk length is read from the character right
        // after the previous chunk.
        int chunkLength = 10;
        int pos = -1;
        int key = 49;
        boolean lastBlock = false;
        while (true) {
            pos++;
            // A chunk is taken only when it fits inside data; otherwise the slot gets an empty
            // char array.
            char[] chars = (pos + chunkLength <= data.length() ? data.substring(pos, pos + chunkLength) : "").toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                // Each character is XORed with key ^ mask, where the mask cycles through seven
                // values by position within the chunk; in the first block, position 0 uses 49 ^ 1
                // = 48 and position 7 uses the same mask again.
                switch (n % 7) {
                    case 0:
                        mask = 1;
                        break;
                    case 1:
                        mask = 119;
                        break;
                    case 2:
                        mask = 74;
                        break;
                    case 3:
                        mask = 68;
                        break;
                    case 4:
                        mask = 102;
                        break;
                    case 5:
                        mask = 106;
                        break;
                    default:
                        mask = 87;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            // count must stay below 44; a further chunk would throw during class initialization
            // and make the class unusable.
            decoded[count++] = new String(chars).intern();
            // Steps past the chunk; if data remains, the character there gives the next chunk's
            // length, and the pos++ at the top of the loop skips that character.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // The second block ends the loop; the first block falls through to switch over.
            if (lastBlock) {
                break;
            }
            // The second block starts with its own data, first chunk length 4 and key 19, and
            // continues filling decoded from the current count.
            data = "";
            dataLength = "".length();
            chunkLength = 4;
            pos = -1;
            key = 19;
            lastBlock = true;
        }
        stringTable = decoded;
    }
}
