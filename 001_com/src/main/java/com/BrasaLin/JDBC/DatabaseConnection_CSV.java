package com.BrasaLin.JDBC;

import com.SoldeBex.Data.Table_Abstract;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

//Tables are CSV files in the folder 'filename'; the CsvJdbc driver reads them, this class writes them
public class DatabaseConnection_CSV extends DatabaseConnection_File
{
    public DatabaseConnection_CSV(boolean autoCommit, String filename) throws Exception
    {
        super(autoCommit, filename, folderUrl(filename));
    }

    private static String folderUrl(String filename)
    {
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
        if (value.contains(",") || value.contains("\"") || value.contains("\n"))
            return "\"" + value.replace("\"", "\"\"") + "\"";
        return value;
    }

    @Override
    public void createTable(Table_Abstract table) throws Exception
    {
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
}
