/*
 * Provides the shared JDBC code for databases kept as a file or folder. The constructor opens a
 * connection from a URL built by each subclass, and open picks the subclass for a kind name. Table
 * and column operations are written as plain SQL with names inserted unquoted. Values go through
 * prepared statements whose setter is chosen from each column's DataType. insertRows and
 * saveColumn batch their statements and commit them together.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;

import java.io.File;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;

public abstract class DatabaseConnection_File extends JdbcDatabase
{
    protected DatabaseConnection_File(boolean autoCommit, String path, String url) throws Exception
    {
        this.autoCommit = autoCommit;
        this.path = path;
        this.url = url;
        // name is the last path element, for example /data/lines.CSV gives lines.CSV.
        this.name = new File(path).getName();
        connection = DriverManager.getConnection(url);
        open = true;
    }

    // the database of a kind (a DbType name): SQLite at the path, for a kind it doesn't know too, another kind at the
    // path with the kind's name appended
    public static DatabaseConnection_File open(String kind, String path) throws Exception
    {
        // For example, open("CSV", "/data/lines") opens the folder /data/lines.CSV, while "SQLite"
        // or any unknown kind opens /data/lines itself. Access, CSV and SQLite are opened with
        // autoCommit false; the OpenBase constructor takes only the path.
        switch (kind)
        {
            case "Access":
                return new DatabaseConnection_Access(false, path + "." + kind);
            case "CSV":
                return new DatabaseConnection_CSV(false, path + "." + kind);
            case "OpenBase":
                return new DatabaseConnection_OpenBase(path + "." + kind);
            default:
                return new DatabaseConnection_SQLite(false, path);
        }
    }

    /**
     * Maps each DataType to a column type; any type without a case becomes VARCHAR(255).
     */
    protected static String sqlType(DataType type)
    {
        switch (type)
        {
            case Bool:
                return "BOOLEAN";
            case Short:
                return "SMALLINT";
            case Int:
                return "INTEGER";
            case Long:
                return "BIGINT";
            case Float:
            case FloatIBM:
                return "FLOAT";
            case Double:
                return "DOUBLE";
            default:
                return "VARCHAR(255)";
        }
    }

    protected static void setValue(PreparedStatement statement, int index, Table_Abstract table, int row, int col) throws Exception
    {
        // Shorts are bound as ints and all floating types as doubles; types without a case are
        // bound as strings.
        switch (table.column_type(col))
        {
            case Bool:
                statement.setBoolean(index, table.getBool(row, col));
                break;
            case Short:
            case Int:
                statement.setInt(index, table.getInt(row, col));
                break;
            case Long:
                statement.setLong(index, table.getLong(row, col));
                break;
            case Float:
            case FloatIBM:
            case Double:
                statement.setDouble(index, table.getDouble(row, col));
                break;
            default:
                statement.setString(index, table.getString(row, col));
        }
    }

    @Override
    public ArrayList<String> getTableNames() throws Exception
    {
        ArrayList<String> names = new ArrayList<>();
        // Only entries of type TABLE are listed, so views and system tables are left out.
        try (ResultSet rs = connection.getMetaData().getTables(null, null, "%", new String[]{"TABLE"}))
        {
            while (rs.next())
                names.add(rs.getString("TABLE_NAME"));
        }
        return names;
    }

    @Override
    public ArrayList<String> getColumnNames(String tableName) throws Exception
    {
        ArrayList<String> names = new ArrayList<>();
        try (Statement statement = connection.createStatement())
        {
            // Only the result metadata is needed, so at most one row is fetched; a missing table
            // makes the query throw.
            statement.setMaxRows(1);
            ResultSetMetaData meta = statement.executeQuery("SELECT * FROM " + tableName).getMetaData();
            for (int col = 1; col <= meta.getColumnCount(); col++)
                names.add(meta.getColumnName(col));
        }
        return names;
    }

    @Override
    public void createTable(Table_Abstract table) throws Exception
    {
        String tName = tableName(table, false);
        // An empty name or an existing table ends here without change, so createTable never alters
        // an existing table.
        if (tName.length() < 1 || tableExists(tName))
            return;

        StringBuilder sql = new StringBuilder("CREATE TABLE " + tName + " (");
        for (int col = 0; col < table.column_count(); col++)
            sql.append(col > 0 ? ", " : "").append(table.column_name(col)).append(' ').append(sqlType(table.column_type(col)));
        executeUpdate(sql.append(')').toString());
    }

    @Override
    public void insertRows(Table_Abstract table, int startRow) throws Exception
    {
        String tName = tableName(table, true);
        // Only columns the target table already has are inserted, matched case-insensitively; when
        // none match, nothing is inserted.
        ArrayList<String> existing = getColumnNames(tName);
        ArrayList<Integer> cols = new ArrayList<>();
        for (int col = 0; col < table.column_count(); col++)
            for (String name : existing)
                if (name.equalsIgnoreCase(table.column_name(col)))
                    cols.add(col);
        if (cols.isEmpty())
            return;

        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < cols.size(); i++)
        {
            names.append(i > 0 ? ", " : "").append(table.column_name(cols.get(i)));
            marks.append(i > 0 ? ", ?" : "?");
        }

        connection.setAutoCommit(false);
        try (PreparedStatement statement = connection.prepareStatement("INSERT INTO " + tName + " (" + names + ") VALUES (" + marks + ")"))
        {
            for (int row = startRow; row < table.row_count(); row++)
            {
                for (int i = 0; i < cols.size(); i++)
                    setValue(statement, i + 1, table, row, cols.get(i));
                statement.addBatch();
                // Sends a batch after every 2000 rows, so with startRow 0 at rows 1999, 3999 and
                // so on; the call after the loop sends the remainder.
                if ((row - startRow) % 2000 == 1999)
                    statement.executeBatch();
            }
            statement.executeBatch();
        }
        // All batches are committed together here; if a batch throws, the method exits before this
        // commit.
        connection.commit();
    }

    @Override
    public void dropTable(String tName) throws Exception
    {
        // Checking first makes dropping a missing table a no-op rather than an SQL error.
        if (tableExists(tName))
            executeUpdate("DROP TABLE " + tName);
    }

    @Override
    public void addColumn(String tName, String cName, DataType type)
    {
        try
        {
            // Failures are reported to ExceptionMonitor, not thrown.
            executeUpdate("ALTER TABLE " + tName + " ADD COLUMN " + cName + " " + sqlType(type));
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void ensureColumn(String tableName, String columnName, DataType desiredType)
    {
        try
        {
            if (columnExists(tableName, columnName))
                return;
            addColumn(tableName, columnName, desiredType);
            // The ColumnsModified broadcast is only sent when the column was missing.
            Messenger.broadcast(Messenger.Message.ColumnsModified, null, null);
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void setIntColumn(String tableName, String columnName, int value) throws Exception
    {
        // Sets the value only for a new column: an existing column returns at once with its values
        // untouched, and a new column gets the value in every row.
        if (columnExists(tableName, columnName))
            return;
        ensureColumn(tableName, columnName, DataType.Int);
        try (PreparedStatement statement = connection.prepareStatement("UPDATE " + tableName + " SET " + columnName + " = ?"))
        {
            statement.setInt(1, value);
            statement.executeUpdate();
        }
        // Commits here only when the connection doesn't commit each statement itself.
        if (!connection.getAutoCommit())
            connection.commit();
    }

    @Override
    public void dropColumn(String tableName, String columnName) throws Exception
    {
        if (columnExists(tableName, columnName))
            executeUpdate("ALTER TABLE " + tableName + " DROP COLUMN " + columnName);
    }

    //Rows are matched on the table's first column, its ID
    @Override
    public void saveColumn(Table_Abstract table, String columnName) throws Exception
    {
        int col = table.column_indexOfColumn(columnName);
        ensureColumn(table.name(), columnName, table.column_type(col));

        connection.setAutoCommit(false);
        // One UPDATE per row, keyed on the first column's value. Database rows whose ID is absent
        // from the table keep their value. The whole column is sent as one batch and committed
        // once.
        try (PreparedStatement statement = connection.prepareStatement("UPDATE " + table.name() + " SET " + columnName + " = ? WHERE " + table.column_name(0) + " = ?"))
        {
            for (int row = 0; row < table.row_count(); row++)
            {
                setValue(statement, 1, table, row, col);
                setValue(statement, 2, table, row, 0);
                statement.addBatch();
            }
            statement.executeBatch();
        }
        connection.commit();
    }
}
