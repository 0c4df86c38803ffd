/*
 * Shows all rows of a named database table in the inherited table view by wrapping the query
 * result in a table model.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Shared.ScrollableTablePanel;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.ImportMode;

// The rows of a database table.
public class DataPanel extends ScrollableTablePanel
{
    public DataPanel(DatabaseConnection connection, String tableName, ImportMode mode)
    {
        try
        {
            if (connection != null && connection.tableExists(tableName))
                getTable().setModel(new TableModelAdapter(connection.queryTable(tableName, "SELECT * FROM " + tableName, 0)));
        }
        catch (Exception e)
        {
            // A null connection, a missing table or a failed query leaves the view's model
            // unchanged, and the failure goes to the monitor rather than out of the constructor.
            ExceptionMonitor.add(e);
        }
    }
}
