/*
 * Keeps each table as one CSV file in a folder and overrides the writing methods, while reads such
 * as getColumnNames and queries go through the CSV driver. Creating writes only the header line,
 * and inserting appends lines. Changing a column rewrites the whole file from what the driver
 * reads. Column types are not stored, so the type arguments have no effect.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Function;

//Tables are CSV files in the folder 'filename'; the CsvJdbc driver reads them, this class writes them
public class DatabaseConnection_CSV extends DatabaseConnection_File
{
    public DatabaseConnection_CSV(boolean autoCommit, String filename) throws Exception
    {
        super(autoCommit, filename, folderUrl(filename));
    }

    private static String folderUrl(String filename)
    {
        // The folder is created before the driver connects, so a new database starts as an empty
        // folder.
        new File(filename).mkdirs();
        return "jdbc:relique:csv:" + filename;
    }

    private File tableFile(String tName)
    {
        return new File(path, tName + ".csv");
    }

    private static String quote(String value)
    {
        if (value == null)
            return "";
        // A value with a comma, quote or line break is wrapped in quotes with inner quotes
        // doubled, so say "hi" becomes "say ""hi"""; null is written as an empty field.
        if (value.contains(",") || value.contains("\"") || value.contains("\n"))
            return "\"" + value.replace("\"", "\"\"") + "\"";
        return value;
    }

    @Override
    public void createTable(Table_Abstract table) throws Exception
    {
        // An unnamed table, or one whose file already exists, is left alone, so existing rows are
        // never overwritten here.
        if (table.name().length() < 1 || tableFile(table.name()).exists())
            return;
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(tableFile(table.name()))))
        {
            writer.write(String.join(",", table.column_listOfNames()));
            writer.newLine();
        }
    }

    @Override
    public void insertRows(Table_Abstract table, int startRow) throws Exception
    {
        // Output follows the file's header order, matched case-insensitively, and is appended
        // after the existing lines. Header columns missing from the table get empty fields, and
        // table columns missing from the header are dropped.
        ArrayList<String> header = getColumnNames(table.name());
        int[] cols = new int[header.size()];
        for (int i = 0; i < cols.length; i++)
        {
            cols[i] = -1;
            for (int col = 0; col < table.column_count(); col++)
                if (table.column_name(col).equalsIgnoreCase(header.get(i)))
                    cols[i] = col;
        }

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(tableFile(table.name()), true)))
        {
            for (int row = startRow; row < table.row_count(); row++)
            {
                for (int i = 0; i < cols.length; i++)
                    writer.write((i > 0 ? "," : "") + (cols[i] < 0 ? "" : quote(table.getString(row, cols[i]))));
                writer.newLine();
            }
        }
    }

    @Override
    public void dropTable(String tName) throws Exception
    {
        tableFile(tName).delete();
    }

    //The table's file written anew from its rows as the driver reads them: the column (added at the end when new)
    //takes the value given for each row (its cells), where that isn't null
    protected void rewrite(String tName, String cName, Function<String[], String> value) throws Exception
    {
        ArrayList<String> header = getColumnNames(tName);
        // col starts past the end and stays there when the column is new, which appends it to the
        // header.
        int col = header.size();
        for (int i = 0; i < header.size(); i++)
            if (header.get(i).equalsIgnoreCase(cName))
                col = i;
        if (col == header.size())
            header.add(cName);
        ArrayList<String[]> rows = new ArrayList<>();
        try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery("SELECT * FROM " + tName))
        {
            while (rs.next())
            {
                String[] row = new String[header.size()];
                // Cells the driver returns fill the row from the left; a newly added column stays
                // null unless the function gives a value, and null is written as an empty field.
                for (int i = 0; i < rs.getMetaData().getColumnCount(); i++)
                    row[i] = rs.getString(i + 1);
                String cell = value.apply(row);
                if (cell != null)
                    row[col] = cell;
                rows.add(row);
            }
        }
        // All rows are held in memory before the file is truncated and rewritten.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(tableFile(tName))))
        {
            writer.write(String.join(",", header));
            writer.newLine();
            for (String[] row : rows)
            {
                for (int i = 0; i < row.length; i++)
                    writer.write((i > 0 ? "," : "") + quote(row[i]));
                writer.newLine();
            }
        }
    }

    @Override
    public void addColumn(String tName, String cName, DataType type)
    {
        try
        {
            // A function that always returns null only appends the column's header entry, leaving
            // every cell empty.
            rewrite(tName, cName, row -> null);
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void setIntColumn(String tableName, String columnName, int value) throws Exception
    {
        // An existing column is left unchanged. Otherwise ensureColumn adds it through addColumn,
        // and the second rewrite sets every row to the value.
        if (columnExists(tableName, columnName))
            return;
        ensureColumn(tableName, columnName, DataType.Int);
        rewrite(tableName, columnName, row -> Integer.toString(value));
    }

    //Rows are matched on the table's first column, its ID
    @Override
    public void saveColumn(Table_Abstract table, String columnName) throws Exception
    {
        int col = table.column_indexOfColumn(columnName);
        HashMap<String, String> values = new HashMap<>();
        for (int row = 0; row < table.row_count(); row++)
            values.put(table.getString(row, 0), table.getString(row, col));
        rewrite(table.name(), columnName, row -> values.get(row[0]));
    }
}
