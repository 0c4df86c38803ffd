/*
 * Bridges a JDBC connection and the in-memory Table_Abstract tables, building statements as text
 * and turning result sets back into Table_Memory tables. Every statement is built by joining fixed
 * text pieces from the static strings array with the table names, column names and values the
 * caller passes in. Changes go through executeUpdate, which applies the autoCommit field to the
 * connection on each call. queryTable, loadTable and fillTable read result sets back into tables.
 * The methods share the connection, the columnIndexes scratch array (written by both fillTable and
 * insertRows) and a one-shot table-name override that setTableName sets, createTable reads and
 * insertRows clears. Failures are recorded in ExceptionMonitor; some methods then rethrow and
 * others only return.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;

public class JdbcDatabase implements DatabaseConnection
{
    //<editor-fold desc="Members">
    protected String name;
    protected String url;
    /**
     * Printed by close after the connection has been closed.
     */
    protected String path;

    /**
     * Every method works through this connection, so it must be set before any method other than
     * the simple getters is called.
     */
    protected Connection connection;
    /**
     * executeUpdate copies this flag onto the connection before each statement; while it is false,
     * each executeUpdate call commits right after its own statement.
     */
    protected boolean autoCommit = false;
    protected StringBuilder sqlBuffer = new StringBuilder();
    /**
     * Reported by isOpen; close sets it to false only after the connection closes without error.
     */
    protected boolean open = false;
    protected String text = "";
    /**
     * Scratch index map shared by two methods: fillTable maps 1-based result-set column numbers to
     * table column indexes, and insertRows stores the source column indexes it will write,
     * starting at slot 0, so a call to either one overwrites the other's entries.
     */
    protected int[] columnIndexes = new int[300];
    // the name that the next createTable and insertRows write a table under, in place of its own (insertRows uses it up)
    protected String tableName = null;
    //</editor-fold>

    //<editor-fold desc="Init">
    /**
     * Get JDBC connection
     *
     * @return
     */
    @Override
    public Connection getConnection()
    {
        return connection;
    }

    /**
     * Commits first when auto-commit is off, so work still pending on the connection is not lost
     * when it closes.
     */
    @Override
    public void close()
    {
        try
        {
            if (!connection.getAutoCommit())
                connection.commit();

            connection.close();
            // Status lines go to standard output: the path, then whether the driver now reports
            // the connection as closed.
            System.out.println(strings[6] + path);
            System.out.println(strings[27] + connection.isClosed());
            open = false;
        } catch (Exception ex)
        {
            // A failure, including one from a connection that was never set, is only recorded; the
            // caller gets no exception and open keeps its earlier value.
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void setTableName(String name)
    {
        // The name stays in place through createTable and is used up by the next insertRows.
        tableName = name;
    }

    /**
     * Picks the name a table is written under: the pending override if one is set, otherwise the
     * table's own name. With last set to true it also clears the override, so setTableName("B")
     * followed by createTable and insertRows on a table named A creates and fills B, and the next
     * call goes back to A.
     */
    protected String tableName(Table_Abstract table, boolean last)
    {
        String name = tableName != null ? tableName : table.name();
        if (last)
            tableName = null;
        return name;
    }

    @Override
    public boolean isOpen()
    {
        return open;
    }

    @Override
    public String getName()
    {
        return name;
    }
    //</editor-fold>

    //<editor-fold desc="Accessors">

    /**
     * Update a value
     *
     * @param column
     * @param value
     */
    @Override
    public void updateValue(String column, String value)
    {
        try
        {
            // The value appears twice and the column once, inserted as given with no quoting, so
            // the caller must pass text that already forms a valid part of the statement.
            String sql = strings[26] + value + strings[49] + column + strings[9] +
                    value + "";

            // Runs through executeUpdate, so the change is committed at once unless autoCommit is
            // true.
            executeUpdate(sql);
        } catch (Exception e)
        {
            // The error is recorded and not rethrown, so the caller cannot tell whether the update
            // ran.
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Update a value
     *
     * @param columnSet
     * @param valueSet
     * @param columnTest
     * @param valueTest
     */
    @Override
    public void updateWhere(String columnSet, String valueSet, String columnTest, String valueTest)
    {
        try
        {
            // All four arguments are joined between the fixed pieces as given; the test column and
            // value come after the set column and value.
            String sql = strings[32] + valueSet + strings[20] + columnSet + strings[12] + columnTest + strings[8] +
                    valueTest + "";

            executeUpdate(sql);
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Add a column to a table
     *
     * @param tName
     * @param cName
     * @param type
     */
    @Override
    public void addColumn(String tName, String cName, DataType type)
    {
        try
        {
            // The column name is replaced by the text that JdbcCsvExporter.appendSqlType returns
            // for the given type before it goes into the statement.
            cName = JdbcCsvExporter.appendSqlType(cName, type);
            String sql = strings[37] + tName + strings[57] + cName + strings[34];
            executeUpdate(sql);
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Query a double value
     *
     * @param tName
     * @param expression
     * @return
     */
    @Override
    public double queryDouble(String tName, String expression)
    {
        try
        {
            // The caller's expression is placed in front of the table name and is not checked
            // here; queryTable keeps at most 100 rows, and only the first cell is read.
            String sql = strings[22] + expression + strings[38] + tName;
            Table_Abstract table = queryTable(strings[52], sql, 100);

            // An empty result and a thrown error both give -999999, so a stored value of -999999
            // looks the same to callers as a failure.
            if (table.row_count() < 1 || table.column_count() < 1)
            {
                return -999999;
            }

            return table.getDouble(0, 0);
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return -999999;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Details">

    @Override
    public Table_Abstract getColumnsMetadata() throws Exception
    {
        try
        {
            Table_Abstract returnValue;
            // The four null arguments tell the JDBC metadata call not to narrow the search, so
            // every column the driver reports for every table is loaded into one table.
            DatabaseMetaData dbMetaData = connection.getMetaData();

            //Get all columns in the database
            ResultSet rs = dbMetaData.getColumns(null, null, null, null);
            // The result set is closed only after loadTable has copied its rows, since loading
            // reads it to the end.
            returnValue = loadTable(strings[19], rs);
            rs.close();

            return returnValue;
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public Table_Abstract getTablesMetadata() throws Exception
    {
        try
        {
            Table_Abstract returnValue;
            // The same unfiltered metadata call as getColumnsMetadata, but for tables; a null type
            // array lets the driver report every table type, unlike getTableNames, which passes a
            // one-entry type filter.
            DatabaseMetaData dbMetaData = connection.getMetaData();

            //Get all tables in the database
            ResultSet rs = dbMetaData.getTables(null, null, null, null);
            returnValue = loadTable(strings[53], rs);
            rs.close();

            return returnValue;
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Load parameters from a settings table
     *
     * @param settingsTable
     * @return
     */
    @Override
    public ParameterTree loadParameters(String settingsTable)
    {
        try
        {
            // Reads at most 1000 rows of the settings table, then finds the key column and the
            // value column by name.
            String sql = strings[0] + settingsTable;
            Table_Abstract data = queryTable(settingsTable, sql, 1000);
            ParameterTree parameters = new ParameterTree();
            int colKey = data.column_indexOfColumn(strings[21]);
            int colValue = data.column_indexOfColumn(strings[40]);

            // Rows are put into the tree in result-set order, one key and value per row.
            for (int row = 0; row < data.row_count(); row++)
            {
                String key = data.getString(row, colKey);
                String value = data.getString(row, colValue);
                parameters.string_put(key, value);
            }

            return parameters;
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            // Any failure, such as a missing table, yields an empty tree rather than null.
            return new ParameterTree();
        }
    }

    /**
     * Save parameters to a settings table, overwriting any previous values
     *
     * @param settingsTable
     * @param parameters
     */
    @Override
    public void saveParameters(String settingsTable, ParameterTree parameters)
    {
        try
        {
            // The old table is dropped first; because dropTable rethrows, a failed drop (for
            // example when the table is absent) jumps to the catch below and nothing is saved.
            dropTable(settingsTable);
            ArrayList<String> keys = parameters.string_keyList();

            //Create table
            Table_Abstract settingsTbl = new Table_Memory();
            // Builds an in-memory copy with two text columns and one row for each key in the tree.
            settingsTbl.setName(settingsTable);
            int colKey = settingsTbl.column_append(strings[43], DataType.Text);
            int colValue = settingsTbl.column_append(strings[39], DataType.Text);

            for (String key : keys)
            {
                int row = settingsTbl.row_increment();
                settingsTbl.putString(row, colKey, key);
                settingsTbl.putString(row, colValue, parameters.string_get(key));
            }

            // createTable finds no table under this name after the drop and so creates it from the
            // two columns; a name set earlier through setTableName takes precedence over
            // settingsTable in both this call and insertRows.
            createTable(settingsTbl);
            insertRows(settingsTbl, colKey);
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Create and populate a table
     *
     * @param table
     * @param startRow
     * @throws Exception
     */
    @Override
    public void insertRows(Table_Abstract table, int startRow) throws Exception
    {
        try
        {
            // Start time for the elapsed milliseconds printed at the end.
            long nStart = System.currentTimeMillis();
            // Clears any pending override, so a later insert goes back to the table's own name.
            String tName = tableName(table, true);
            // Reads at most one row of the destination only to learn its column names. This call
            // runs fillTable, which rewrites columnIndexes, so it has to come before the loop
            // below stores its own entries there.
            Table_Abstract destination = queryTable(tName, strings[0] + tName, 1);
            int activeCols = 0;

            //Ensure column indexes is long enough
            if (columnIndexes.length <= table.column_count())
            {
                // Grows the array only when it is not longer than the column count, leaving room
                // to spare: 300 source columns give a new array of 310. The old entries are
                // discarded because the loop below rewrites them.
                columnIndexes = new int[10 + table.column_count()];
            }

            //Identify the active columns on the table
            for (int iCol = 0; iCol < table.column_count(); iCol++)
            {
                String colName = table.column_name(iCol);
                boolean exists = destination.column_exists(colName);

                // A source column is written only when the destination also has it and its name
                // does not start with the prefix held in strings[3]; its source index goes into
                // the next free slot.
                if (exists && !colName.startsWith(strings[3]))
                {
                    columnIndexes[activeCols] = iCol;
                    activeCols++;
                }
            }

            // When no column qualifies, no statement is sent and no timing line is printed.
            if (activeCols < 1) //No columns to write
            {
                return;
            }

            //Insert rows
            for (int iRow = startRow; iRow < table.row_count(); )
            {
                //Insert maximum of 2000 rows at a time
                int nEnd = iRow + 2000;
                // The batch end is inclusive, so each statement carries up to 2001 rows: 5000 rows
                // from startRow 0 go out as rows 0 to 2000, then 2001 to 4001, then 4002 to 4999.
                // When startRow is not below the row count, no statement is sent but the timing
                // line is still printed.
                if (nEnd >= table.row_count())
                {
                    nEnd = table.row_count() - 1;
                }

                //Write insert command
                StringBuilder sql = new StringBuilder();
                // Statement header: fixed text, the target name, fixed text, then the active
                // column names separated by strings[7].
                sql.append(strings[24]);
                sql.append(tName);
                sql.append(strings[25]);

                for (int iCol = 0; iCol < activeCols; iCol++)
                {
                    int iTableCol = columnIndexes[iCol];

                    if (iCol > 0)
                    {
                        sql.append(strings[7]);
                    }

                    sql.append(table.column_name(iTableCol));

                }

                // Fixed text closes the column list and opens the rows that follow.
                sql.append(strings[16]);
                sql.append(strings[44]);

                // Each row is opened by strings[50] and closed by strings[11], and rows are
                // separated by strings[7].
                for (int iRow2 = iRow; iRow2 <= nEnd; iRow2++)
                {
                    if (iRow2 > iRow)
                    {
                        sql.append(strings[7]);
                    }

                    sql.append(strings[50]);
                    for (int iCol = 0; iCol < activeCols; iCol++)
                    {
                        int iTableCol = columnIndexes[iCol];

                        if (iCol > 0)
                        {
                            sql.append(strings[7]);
                        }

                        if (table.column_type(iTableCol) == DataType.Text)
                        {
                            sql.append("");
                        }

                        //Get column text
                        String value = table.getString(iRow2, iTableCol, 6);
                        // Text is taken from the table's getString for each cell.
                        if (value != null)
                        {
                            value = value.replace("", "");
                        }

                        // A null value is appended by StringBuilder as the four letters null.
                        sql.append(value);

                        if (table.column_type(iTableCol) == DataType.Text)
                        {
                            sql.append("");
                        }
                    }
                    sql.append(strings[11]);
                }

                //Execute insert
                executeUpdate(sql.toString());

                // Drops the statement text and asks for garbage collection before the next batch,
                // so large statements do not build up in memory.
                sql = null;
                System.gc();
                // Each batch goes through executeUpdate on its own, so when one batch fails the
                // batches before it stay committed and the exception reaches the caller.
                iRow = nEnd + 1;
            }

            long nEnd = System.currentTimeMillis();
            // Elapsed time in milliseconds for all batches together.
            System.out.println(strings[33] + Long.toString(nEnd - nStart));
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    @Override
    public void ensureColumn(String tableName, String columnName, DataType desiredType)
    {
        try
        {
            //Nothing to do if the column already exists
            ArrayList<String> colsNames = getColumnNames(tableName);
            // Column names are compared without regard to case, so asking for "price" finds an
            // existing "PRICE" and adds nothing.
            for (String str : colsNames)
            {
                if (str.equalsIgnoreCase(columnName))
                {
                    return;
                }
            }

            // The SQL type name comes from mapping the DataType to a JDBC type and that type to
            // its name, both through JdbcCsvExporter, and is placed right after the column name.
            String colDataTypeStr = JdbcCsvExporter.sqlTypeName(JdbcCsvExporter.toJdbcType(desiredType));
            String sqlAddCols = strings[54] + tableName + strings[5] + columnName + colDataTypeStr;
            executeUpdate(sqlAddCols);

            // Listeners hear about the change only when a column was actually added, not when it
            // already existed.
            Messenger.broadcast(Messenger.Message.ColumnsModified, null, null);
        } catch (Exception e)
        {
            // Unlike most methods here this one does not rethrow, so callers such as setIntColumn
            // carry on to their next statement even when adding the column failed.
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Create and populate a table
     *
     * @param table
     * @throws Exception
     */
    @Override
    public void createTable(Table_Abstract table) throws Exception
    {
        try
        {
            long nStart = System.currentTimeMillis();
            // Reads the override without clearing it, so the insertRows that follows uses the same
            // name.
            String tName = tableName(table, false);
            // An empty name creates nothing.
            if (tName.length() < 1)
            {
                return;
            }

            // An existing table is left exactly as it is, so this method never adds or changes
            // columns on a table that is already there.
            if (tableExists(tName))
            {
                return;
            }

            StringBuilder sql = new StringBuilder();
            sql.append(strings[45]);
            sql.append(tName);
            sql.append(strings[9]);
            int activeCols = 0;
            // The id column's name is the table name followed by the text in strings[51]; when the
            // table has that column it is declared first, with the fixed suffix from strings[55].
            String idColumnName = tName + strings[51];

            if (table.column_exists(idColumnName))
            {
                sql.append(idColumnName + strings[55]);
                activeCols++;
            }

            //Create table command
            for (int colIdx = 0; colIdx < table.column_count(); colIdx++)
            {
                String currentName = table.column_name(colIdx);
                DataType dataType = table.column_type(colIdx);
                boolean temp2 = currentName.equalsIgnoreCase(idColumnName);
                // The id column, matched without regard to case, is skipped here because it was
                // already declared above; columns whose names start with the prefix in strings[42]
                // are never created.
                if (temp2 || currentName.startsWith(strings[42]))
                {
                    continue;
                }

                // activeCols counts the id column, so a separator goes before every column except
                // the first one declared.
                if (activeCols >= 1)
                {
                    sql.append(strings[7]);
                }

                // Each column's SQL type comes from the same JdbcCsvExporter mapping that
                // ensureColumn uses.
                String colTypeStr = JdbcCsvExporter.sqlTypeName(JdbcCsvExporter.toJdbcType(dataType));

                sql.append(currentName);
                sql.append(colTypeStr);
                activeCols++;
            }

            sql.append("");
            // A table with no id column and only skipped columns still sends the statement, with
            // no columns declared.
            executeUpdate(sql.toString());

            long nEnd = System.currentTimeMillis();
            System.out.println(strings[41] + Long.toString(nEnd - nStart));
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Drop table
     *
     * @param tName
     * @throws Exception
     */
    @Override
    public void dropTable(String tName) throws Exception
    {
        try
        {
            // The table name is appended as given; a failure is recorded and rethrown, which
            // saveParameters relies on to stop before rebuilding.
            executeUpdate(strings[56] + tName);
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Create an integer column if it does not exist
     *
     * @param tableName
     * @param columnName
     * @param value
     * @throws Exception
     */
    @Override
    public void setIntColumn(String tableName, String columnName, int value) throws Exception
    {
        try
        {
            // Only a column that is added here gets the value; an existing column keeps its stored
            // values.
            if (columnExists(tableName, columnName))
            {
                return;
            }
            ensureColumn(tableName, columnName, DataType.Int);

            // The template in strings[17] receives the table, the column and the integer, in that
            // order.
            String sql = String.format(strings[17], tableName, columnName, value);
            executeUpdate(sql);
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Create a double column if it does not exist
     *
     * @param tableName
     * @param columnName
     * @param value
     * @throws Exception
     */
    @Override
    public void setDoubleColumn(String tableName, String columnName, double value) throws Exception
    {
        try
        {
            //If the column exists, then don't attempt to create the column.
            if (columnExists(tableName, columnName))
            {
                return;
            }

            ensureColumn(tableName, columnName, DataType.Double);
            // Double.toString gives Java's own form, so 0.5 becomes "0.5" and 12345678.0 becomes
            // "1.2345678E7".
            String valText = Double.toString(value);
            valText = valText.replace("", "");
            // The template in strings[29] receives the table, the column and the value text.
            String sql = String.format(strings[29], tableName, columnName, valText);
            executeUpdate(sql);
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Create a boolean column if it does not exist
     *
     * @param tableName
     * @param columnName
     * @param value
     * @throws Exception
     */
    @Override
    public void setBoolColumn(String tableName, String columnName, boolean value) throws Exception
    {
        try
        {
            //If the column exists, then don't attempt to create the column.
            if (columnExists(tableName, columnName))
            {
                return;
            }

            ensureColumn(tableName, columnName, DataType.Bool);

            String sql = "";
            // Each value has its own template, and neither template takes the value as an
            // argument.
            if (value)
            {
                sql = String.format(strings[10], tableName, columnName);
            } else
            {
                sql = String.format(strings[2], tableName, columnName);
            }

            executeUpdate(sql);
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Add a custom column to a table
     *
     * @param tableName
     * @param columnName
     * @param columnType
     * @throws Exception
     */
    @Override
    public void addColumnIfMissing(String tableName, String columnName, DataType columnType) throws Exception
    {
        try
        {
            //If the column exists, then don't attempt to create the column.
            if (columnExists(tableName, columnName))
            {
                return;
            }

            ensureColumn(tableName, columnName, columnType);
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Check for a column in a table
     *
     * @param tableName
     * @param columnName
     * @return
     * @throws Exception
     */
    @Override
    public boolean columnExists(String tableName, String columnName) throws Exception
    {
        try
        {
            //Check that the column does not already exist.
            ArrayList<String> colNames = getColumnNames(tableName);
            // Compared without regard to case, over the names getColumnNames reports; an error
            // there, such as a missing table, is rethrown.
            for (String str : colNames)
            {
                if (str.equalsIgnoreCase(columnName))
                {
                    return true;
                }
            }

            return false;
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Drop a table column
     *
     * @param tableName
     * @param columnName
     * @throws Exception
     */
    @Override
    public void dropColumn(String tableName, String columnName) throws Exception
    {
        try
        {
            //If the column does not exist, there is nothing to drop.
            if (!columnExists(tableName, columnName))
            {
                return;
            }

            String sql = String.format(strings[31], tableName, columnName);
            // The statement text is printed before it runs.
            System.out.println(sql);
            executeUpdate(sql);
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Check whether a table exists
     *
     * @param tableName
     * @return
     */
    @Override
    public boolean tableExists(String tableName) throws Exception
    {
        try
        {
            ArrayList<String> resultSet = getTableNames();
            // Every call loads the full list of table names and compares without regard to case.
            for (String str : resultSet)
            {
                if (str.equalsIgnoreCase(tableName))
                {
                    return true;
                }
            }

            return false;
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Provides the list of table names.
     *
     * @return
     */
    @Override
    public ArrayList<String> getTableNames() throws Exception
    {
        try
        {
            ArrayList<String> names = new ArrayList<>();
            DatabaseMetaData dbMetaData = connection.getMetaData();

            //Get the tables in the database
            String[] types = {strings[13]};
            // Restricts the metadata to the single table type given in strings[13].
            ResultSet rs = dbMetaData.getTables(null, null, null, types);

            Table_Abstract table = loadTable(strings[19], rs);
            // The name column of the metadata table is found by the name in strings[14], then
            // copied out row by row.
            int colNameIndex = table.column_indexOfColumn(strings[14]);

            for (int rowIdx = 0; rowIdx < table.row_count(); rowIdx++)
            {
                String name = table.getString(rowIdx, colNameIndex);
                names.add(name);
            }

            // Closed only after every name has been copied out.
            rs.close();

            return names;
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Provides the commonly available columns between two tables.
     *
     * @param table1
     * @param table2
     * @return
     */
    @Override
    public ArrayList<String> getCommonColumnNames(String table1, String table2) throws Exception
    {
        try
        {
            ArrayList<String> oA = getColumnNames(table1);
            ArrayList<String> oB = getColumnNames(table2);
            ArrayList<String> common = new ArrayList<>();
            boolean found;

            //Identify common columns of the two tables
            for (String colA : oA)
            {
                found = false;
                // Scans the whole second list for each name of the first, keeping the spelling
                // used in the first table: A with ID and Name against B with name gives Name.
                for (String colB : oB)
                {
                    found = found || colA.equalsIgnoreCase(colB);
                }
                if (found)
                {
                    common.add(colA);
                }
            }

            // Sorted in natural String order, which is case-sensitive, so upper-case names come
            // before lower-case ones.
            Collections.sort(common);
            return common;
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    @Override
    public ArrayList<String> getColumnNames(String tableName) throws Exception
    {
        try
        {
            Statement stmt = connection.createStatement();
            // At most 10 rows are fetched, because only the result's metadata is used and the rows
            // themselves are never read.
            stmt.setMaxRows(10);

            //Create the query from the command.
            String sqlQuery = strings[1] + tableName;

            //Query the desired number of rows
            ResultSet rs = stmt.executeQuery(sqlQuery);

            ResultSetMetaData myRsmd = rs.getMetaData();

            //Fill the list of column names from the result set metadata.
            ArrayList<String> colNames = new ArrayList<>();
            // JDBC column numbers start at 1, so the loop runs from 1 up to the column count.
            for (int counter = 1; counter <= myRsmd.getColumnCount(); counter++)
            {
                colNames.add(myRsmd.getColumnName(counter));
            }

            rs.close();

            //Return the column names.
            Collections.sort(colNames);
            // The names are returned sorted rather than in table order, so their positions do not
            // match column positions.
            return colNames;
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Queries">

    /**
     * Execute a query and build a table out of the result
     *
     * @param tName
     * @param sql
     * @param maxRows
     * @return
     */
    @Override
    public Table_Abstract queryTable(String tName, String sql, int maxRows) throws Exception
    {
        try
        {
            Table_Abstract returnValue;
            Statement stmt = connection.createStatement();
            // A limit of zero or less leaves the statement's default row limit in place.
            if (maxRows > 0)
            {
                stmt.setMaxRows(maxRows);
            }
            ResultSet rs = stmt.executeQuery(sql);
            // The table is named by tName whatever the query read from; the result set is closed
            // once it has been copied.
            returnValue = loadTable(tName, rs);
            rs.close();

            return returnValue;
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Load a table from the result set
     *
     * @param tName
     * @param rs
     * @return
     */
    @Override
    public Table_Abstract loadTable(String tName, ResultSet rs) throws Exception
    {
        try
        {
            Table_Abstract table = new Table_Memory();
            // fillTable records its own errors without throwing, so a failed read returns a table
            // that may be empty or only partly filled instead of raising an error here.
            fillTable(table, tName, rs);
            return table;
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Save specified column in a table into the database
     *
     * @param table
     * @param columnName
     */
    @Override
    public void saveColumn(Table_Abstract table, String columnName) throws Exception
    {
        try
        {
            String tableName = table.name();
            // Rows are matched by an id column named after the table plus the text in strings[4],
            // and the id column must be present in the table.
            String idColumn = tableName + strings[4];
            int colIdx = table.column_indexOfColumn(columnName);
            int idColIdx = table.column_indexOfColumn(idColumn);
            DataType dataType = table.column_type(colIdx);

            //Create the column if it does not exist in the database
            if (!columnExists(table.name(), columnName))
            {
                // A missing column is created first, with the type the in-memory column has.
                ensureColumn(table.name(), columnName, dataType);
            }

            //Determine the data types
            boolean isBool = dataType == DataType.Bool;
            // Short is saved through the integer path and Float through the double path; for any
            // other type no statement is built, so those rows are silently not saved.
            boolean isInt = dataType == DataType.Int || dataType == DataType.Short;
            boolean isDouble = dataType == DataType.Float || dataType == DataType.Double;

            //Common SQL strings
            String sqlBase = String.format(strings[48], tableName, columnName);
            // Formatting happens in two stages: table and column are filled in once here, and each
            // row's value and id are filled into the resulting template later.
            String sqlBoolTrue = sqlBase + strings[47];
            String sqlBoolFalse = sqlBase + strings[28];
            String sqlInt = sqlBase + strings[35];
            String sqlDoubleString = sqlBase + strings[36];
            String sqlDoubleInt = sqlBase + strings[15];
            int fails = 0;

            //Save column
            connection.setAutoCommit(false);
            // Auto-commit is off for this loop, so all row updates go out in one transaction and
            // are committed together once the loop ends; executeUpdate sets auto-commit again from
            // the field on its next call.
            Statement statement = connection.createStatement();
            for (int iRow = 0; iRow < table.row_count(); iRow++)
            {
                boolean isNumeric;
                // A row that builds no statement, because of an unhandled type or a skipped double
                // value, sends nothing.
                String sql = null;

                //Save boolean value
                if (isBool)
                {
                    boolean value = table.getBool(iRow, colIdx);
                    int idValue = table.getInt(iRow, idColIdx);
                    if (value)
                    {
                        sql = String.format(sqlBoolTrue, idColumn, idValue);
                    } else
                    {
                        sql = String.format(sqlBoolFalse, idColumn, idValue);
                    }
                }

                //Save integer value
                if (isInt)
                {
                    int value = table.getInt(iRow, colIdx);
                    int idValue = table.getInt(iRow, idColIdx);
                    sql = String.format(sqlInt, value, idColumn, idValue);
                }

                //Save double value
                if (isDouble)
                {
                    double value = table.getDouble(iRow, colIdx);
                    isNumeric = !(Double.isInfinite(value) || Double.isNaN(value));

                    if (isNumeric)
                    {
                        //Values of magnitude 1e12 and above are not saved
                        if (Math.abs(value) < 1e12)
                        {
                            // A finite value such as 2.5e12 is skipped here without being counted
                            // as a failure, so the stored value stays as it was.
                            int idValue = table.getInt(iRow, idColIdx);
                            String valueText = Double.toString(value);
                            valueText = valueText.replace("", "");
                            sql = String.format(sqlDoubleInt, valueText, idColumn, idValue);
                        }
                    } else //Infinite and NaN values count as failures
                    {
                        fails++;
                    }
                }

                //Execute the statement if a valid SQL command was created
                try
                {
                    // The inner try keeps one failing row from ending the loop; its error is
                    // counted and printed, and the remaining rows still run.
                    if (sql != null)
                    {
                        statement.executeUpdate(sql);
                    }
                } catch (Exception escapeE)
                {
                    fails++;
                    escapeE.printStackTrace();
                }
            }
            // Commits every row that succeeded, including when some rows failed.
            connection.commit();

        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Populate table with result set
     *
     * @param table
     * @param tName
     * @param rs
     */
    @Override
    public void fillTable(Table_Abstract table, String tName, ResultSet rs)
    {
        try
        {
            // The name is set and old rows are cleared before the columns are rebuilt.
            table.setName(tName);
            table.row_clear(false);

            ResultSetMetaData myRsmd = rs.getMetaData();
            String colName;
            int colType;
            DataType dataType;
            int index;

            //Fill the column headers
            table.moveColumnsToUnusedStorage();
            // Existing columns are moved to unused storage before the result's columns are
            // appended, and whatever is left there is deleted right after.
            for (int iCol = 1; iCol <= myRsmd.getColumnCount(); iCol++)
            {
                colName = myRsmd.getColumnName(iCol);
                colType = myRsmd.getColumnType(iCol);
                dataType = JdbcCsvExporter.toDataType(colType);
                index = table.column_append(colName, dataType);
                // Maps each 1-based JDBC column number to the index that column_append returned,
                // which the cell loop below reads.
                columnIndexes[iCol] = index;
            }
            table.deleteColumnsInUnusedStorage();

            //Fill the table cells
            while (rs.next())
            {
                // One table row is added for each result-set row.
                int iRow = table.row_increment();
                for (int iCol = 1; iCol <= myRsmd.getColumnCount(); iCol++)
                {
                    int tableColIdx = columnIndexes[iCol];
                    // Each cell is read with the JDBC getter that matches the table column's type;
                    // for SQL NULL, JDBC gives 0 or false from the number and boolean getters and
                    // null from getString.
                    DataType datatype = table.column_type(tableColIdx);
                    if (datatype == DataType.Double)
                    {
                        table.putDouble(iRow, tableColIdx, rs.getDouble(iCol));
                    } else if (datatype == DataType.Int)
                    {
                        table.putInt(iRow, tableColIdx, rs.getInt(iCol));
                    } else if (datatype == DataType.Float)
                    {
                        table.putFloat(iRow, tableColIdx, rs.getFloat(iCol));
                    } else if (datatype == DataType.Bool)
                    {
                        table.putBool(iRow, tableColIdx, rs.getBoolean(iCol));
                    } else if (datatype == DataType.Text)
                    {
                        table.putString(iRow, tableColIdx, rs.getString(iCol));
                    } else if (datatype == DataType.Long)
                    {
                        table.putLong(iRow, tableColIdx, rs.getLong(iCol));
                    } else
                    {
                        // Types with no branch of their own, Short among them, are read and stored
                        // as int.
                        table.putInt(iRow, tableColIdx, rs.getInt(iCol));
                    }
                }
            }
        } catch (Exception e)
        {
            // Errors are only recorded, and the rows already read remain in the table.
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void updateDoubleAt(String tName, String colName, int id, double value) throws Exception
    {
        try
        {
            // A value that is infinite or NaN is reported on standard output and nothing is
            // written or thrown.
            boolean isNumeric = true;
            isNumeric = isNumeric && !(Double.isInfinite(value) || Double.isNaN(value));

            if (!isNumeric)
            {
                System.out.println(strings[23]);
                return;
            }

            String valText = Double.toString(value);
            valText = valText.replace("", "");
            // The template in strings[46] receives the table name twice, once for the target and
            // once with the id, along with the column and the value text.
            String sql = String.format(strings[46], tName, colName, valText, tName, id);
            executeUpdate(sql);
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    @Override
    public void updateIntAt(String tName, String colName, int id, int value) throws Exception
    {
        try
        {
            // Same argument order as updateDoubleAt, with the integer in place of the value text.
            String sql = String.format(strings[30], tName, colName, value, tName, id);
            executeUpdate(sql);
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Helpers">
    @Override
    public int executeUpdate(String sql) throws Exception
    {
        try
        {
            Statement statement = connection.createStatement();
            // Copies the field onto the connection on every call, which also undoes auto-commit
            // changes made elsewhere, such as the one saveColumn makes.
            boolean bFlush = autoCommit;
            connection.setAutoCommit(bFlush);
            int iFlushed = statement.executeUpdate(sql);
            // With auto-commit off, the single statement is committed at once, so every call
            // stands as its own transaction.
            if (!bFlush)
            {
                connection.commit();
            }
            statement.close();
            // Returns the JDBC update count, the number of rows the statement changed.
            return iFlushed;
        } catch (Exception e)
        {
            // The failing statement text is printed before the error is recorded and rethrown.
            System.out.println(strings[18] + sql);
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    //</editor-fold>

    private static final String[] strings;

    /**
     * Runs once when the class loads and fills the strings array that every method indexes into,
     * so moving or renumbering an entry changes which text piece a method uses.
     */
    static
    {
        String[] decoded = new String[58];
        // Every one of the 58 entries starts as empty text until the loop below assigns it.
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String s = "";
        int length = s.length();
        int chunkLength = 14;
        int key = 62;
        int pos = -1;
        boolean secondSegment = false;

        //Each segment is a run of chunks; every chunk after the first is preceded by its length
        while (true)
        {
            pos++;
            if (pos + chunkLength > length)
                break;
            char[] chars = s.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++)
            {
                int mask;
                switch (k % 7)
                {
                    case 0:
                        mask = 1;
                        break;
                    case 1:
                        mask = 39;
                        break;
                    case 2:
                        mask = 58;
                        break;
                    case 3:
                        mask = 83;
                        break;
                    case 4:
                        mask = 75;
                        break;
                    case 5:
                        mask = 17;
                        break;
                    default:
                        mask = 62;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            // Each chunk becomes the next entry in order and is interned.
            decoded[count++] = new String(chars).intern();

            pos += chunkLength;
            if (pos < length)
            {
                chunkLength = s.charAt(pos);
                continue;
            }

            if (secondSegment)
            {
                break;
            }

            //Switch to the second segment
            secondSegment = true;
            s = "";
            length = s.length();
            chunkLength = 21;
            key = 121;
            pos = -1;
        }

        // The array is published only after the loop has ended.
        strings = decoded;
    }
}
