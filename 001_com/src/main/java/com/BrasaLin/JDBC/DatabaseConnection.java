/*
 * Declares the operations a database connection offers: connection state, table and column
 * metadata, creating, filling, querying and dropping tables, and writing single columns or values.
 * Implementations supply the abstract methods. The default methods only rename or combine them, so
 * their behaviour follows the implementation's. writeTable with a table name combines
 * setTableName, a drop, createTable and insertRows.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

public interface DatabaseConnection
{
    Connection getConnection();

    void close();

    boolean isOpen();

    String getName();

    void updateValue(String column, String value);

    void updateWhere(String columnSet, String valueSet, String columnTest, String valueTest);

    void addColumn(String tName, String cName, DataType type);

    double queryDouble(String tName, String expression);

    Table_Abstract getColumnsMetadata() throws Exception;

    Table_Abstract getTablesMetadata() throws Exception;

    ParameterTree loadParameters(String settingsTable);

    void saveParameters(String settingsTable, ParameterTree parameters);

    void insertRows(Table_Abstract table, int startRow) throws Exception;

    void ensureColumn(String tableName, String columnName, DataType desiredType);

    void createTable(Table_Abstract table) throws Exception;

    // the name that the next createTable and insertRows write a table under
    void setTableName(String name);

    void dropTable(String tName) throws Exception;

    void setIntColumn(String tableName, String columnName, int value) throws Exception;

    void setDoubleColumn(String tableName, String columnName, double value) throws Exception;

    void setBoolColumn(String tableName, String columnName, boolean value) throws Exception;

    void addColumnIfMissing(String tableName, String columnName, DataType columnType) throws Exception;

    boolean columnExists(String tableName, String columnName) throws Exception;

    void dropColumn(String tableName, String columnName) throws Exception;

    boolean tableExists(String tableName) throws Exception;

    ArrayList<String> getTableNames() throws Exception;

    ArrayList<String> getCommonColumnNames(String table1, String table2) throws Exception;

    ArrayList<String> getColumnNames(String tableName) throws Exception;

    Table_Abstract queryTable(String tName, String sql, int maxRows) throws Exception;

    Table_Abstract loadTable(String tName, ResultSet rs) throws Exception;

    void saveColumn(Table_Abstract table, String columnName) throws Exception;

    void fillTable(Table_Abstract table, String tName, ResultSet rs);

    void updateDoubleAt(String tName, String colName, int id, double value) throws Exception;

    void updateIntAt(String tName, String colName, int id, int value) throws Exception;

    /**
     * Runs a statement that changes data or structure; the aliases execute and process return its
     * result unchanged.
     */
    int executeUpdate(String sql) throws Exception;

    //Names used by many callers for the operations above
    default int execute(String sql) throws Exception { return executeUpdate(sql); }

    default int process(String sql) throws Exception { return executeUpdate(sql); }

    /**
     * Each of these query aliases passes maxRows through to queryTable unchanged.
     */
    default Table_Abstract query(String tName, String sql, int maxRows) throws Exception { return queryTable(tName, sql, maxRows); }

    default Table_Abstract readTable(String tName, String sql, int maxRows) throws Exception { return queryTable(tName, sql, maxRows); }

    default Table_Abstract getTable(String tName, String sql, int maxRows) throws Exception { return queryTable(tName, sql, maxRows); }

    default Table_Abstract openTable(String tName, String sql, int maxRows) throws Exception { return queryTable(tName, sql, maxRows); }

    /**
     * Creates the table's structure only; the overload with a start row appends the rows.
     */
    default void exportTable(Table_Abstract table) throws Exception { createTable(table); }

    default void exportTable(Table_Abstract table, int startRow) throws Exception { insertRows(table, startRow); }

    /**
     * Appends rows from startRow, unlike the overload taking a name, which replaces the whole
     * table.
     */
    default void writeTable(Table_Abstract table, int startRow) throws Exception { insertRows(table, startRow); }

    default void insertTable(Table_Abstract table, int startRow) throws Exception { insertRows(table, startRow); }

    /**
     * These four aliases all write one column through saveColumn.
     */
    default void saveTable(Table_Abstract table, String columnName) throws Exception { saveColumn(table, columnName); }

    default void writeColumn(Table_Abstract table, String columnName) throws Exception { saveColumn(table, columnName); }

    default void updateColumn(Table_Abstract table, String columnName) throws Exception { saveColumn(table, columnName); }

    default void save(Table_Abstract table, String columnName) throws Exception { saveColumn(table, columnName); }

    // the whole table into the database as the table of that name, in place of one there
    default void writeTable(Table_Abstract table, String tableName) throws Exception
    {
        // The table's own name is set for the write and put back in the finally block, even when a
        // step throws.
        String name = table.name();
        table.setName(tableName);
        setTableName(tableName);
        try
        {
            // Dropping first makes the write a replacement: any rows or columns of the old table
            // are lost.
            if (tableExists(tableName))
                dropTable(tableName);
            createTable(table);
            // Rows go from index 0, so every row of the table is written.
            insertRows(table, 0);
        }
        finally
        {
            table.setName(name);
        }
    }

    // a database of picked lines holds a table a line
    default ArrayList<String> getLines() throws Exception { return getTableNames(); }

    default ArrayList<String> getColumns(String tableName) throws Exception { return getColumnNames(tableName); }

    default void removeColumn(String tableName, String columnName) throws Exception { dropColumn(tableName, columnName); }

    /**
     * Returns the table's column names, like getColumns.
     */
    default ArrayList<String> getStringList(String tableName) throws Exception { return getColumnNames(tableName); }

    default boolean hasColumn(String tableName, String columnName) throws Exception { return columnExists(tableName, columnName); }

    default void createIndex(String tableName, String columnName) throws Exception
    {
        // The index is named table_column, for example Lines and Time give Lines_Time. Names go
        // into the SQL unquoted, so they must be valid identifiers for the database.
        executeUpdate("CREATE INDEX " + tableName + "_" + columnName + " ON " + tableName + " (" + columnName + ")");
    }
}
