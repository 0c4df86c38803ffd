/*
 * Lists a database table's columns in the inherited table view, one row per column with its name
 * and its type's description; a null connection or missing table leaves the view as it was, and
 * query failures are reported to the exception monitor.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Shared.ScrollableTablePanel;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.ImportMode;

import javax.swing.table.DefaultTableModel;

// The columns of a database table with their types.
public class SchemaPanel extends ScrollableTablePanel
{
    public SchemaPanel(DatabaseConnection connection, String tableName, ImportMode mode)
    {
        try
        {
            if (connection == null || !connection.tableExists(tableName))
                return;
            Table_Abstract table = connection.queryTable(tableName, "SELECT * FROM " + tableName, 1);
            // Two unnamed columns and no rows to start with; a result with no columns still
            // replaces the old model with this empty one.
            DefaultTableModel model = new DefaultTableModel(new Object[] { "", "" }, 0);
            for (int column = 0; column < table.column_count(); column++)
                model.addRow(new Object[] { table.column_name(column), table.column_type(column).Description });
            getTable().setModel(model);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
}
