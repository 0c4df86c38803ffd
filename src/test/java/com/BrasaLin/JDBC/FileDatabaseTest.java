/*
 * Checks that a three-row table written through the SQLite, Access and CSV connections reads back
 * by SQL query. Each test builds the same table, creates and fills it through writeAndRead, then
 * queries it. The SQLite test goes on to update columns with saveColumn and to drop a column and
 * then the table, and each test closes its connection at the end.
 */
package com.BrasaLin.JDBC;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileDatabaseTest
{
    @TempDir
    Path dir;

    /**
     * Three rows with ids 10, 11 and 12, labels "s,0" to "s,2" each holding a comma, and x values
     * 0, 0.5 and 1.0; the column indexes 0, 1 and 2 follow the append order.
     */
    Table_Abstract stations()
    {
        Table_Abstract table = new Table_Memory();
        table.setName("stations");
        table.column_append("id", DataType.Int);
        table.column_append("label", DataType.Text);
        table.column_append("x", DataType.Double);
        for (int i = 0; i < 3; i++)
        {
            int row = table.row_increment();
            table.putInt(row, 0, 10 + i);
            table.putString(row, 1, "s," + i);
            table.putDouble(row, 2, 0.5 * i);
        }
        return table;
    }

    Table_Abstract writeAndRead(DatabaseConnection db) throws Exception
    {
        Table_Abstract table = stations();
        db.createTable(table);
        // Called with 1, the tests expect only rows 1 and 2 (ids 11 and 12) to be stored, so the
        // queried row 0 holds id 11.
        db.insertRows(table, 1);
        assertTrue(db.tableExists("stations"));
        return db.queryTable("read", "SELECT * FROM stations", 100);
    }

    @Test
    void sqliteTableReadsBack() throws Exception
    {
        DatabaseConnection db = new DatabaseConnection_SQLite(false, dir.resolve("p.db").toString());
        Table_Abstract read = writeAndRead(db);
        assertEquals(2, read.row_count());
        assertEquals(11, read.getInt(0, read.column_indexOfColumn("id")));
        assertEquals("s,2", read.getString(1, read.column_indexOfColumn("label")));
        assertEquals(1.0, read.getDouble(1, read.column_indexOfColumn("x")));

        // A fresh table where row 1 (id 11) gets x 7.5 and the new live column (index 3) is set
        // only on row 2 (id 12); the stored row of id 11 then reads live as 0.
        Table_Abstract table = stations();
        table.putDouble(1, 2, 7.5);
        table.column_append("live", DataType.Int);
        table.putInt(2, 3, 1);
        db.saveColumn(table, "x");
        db.saveColumn(table, "live");
        read = db.queryTable("read", "SELECT x, live FROM stations WHERE id = 11", 1);
        assertEquals(7.5, read.getDouble(0, 0));
        assertEquals(0, read.getInt(0, 1));
        assertEquals(1, db.queryTable("read", "SELECT live FROM stations WHERE id = 12", 1).getInt(0, 0));

        db.dropColumn("stations", "live");
        assertFalse(db.columnExists("stations", "live"));
        db.dropTable("stations");
        assertFalse(db.tableExists("stations"));
        db.close();
    }

    @Test
    void accessTableReadsBack() throws Exception
    {
        DatabaseConnection db = new DatabaseConnection_Access(false, dir.resolve("p.accdb").toString());
        Table_Abstract read = writeAndRead(db);
        assertEquals(12, read.getInt(1, read.column_indexOfColumn("id")));
        db.close();
    }

    @Test
    void csvTableReadsBack() throws Exception
    {
        DatabaseConnection db = new DatabaseConnection_CSV(false, dir.resolve("csv").toString());
        Table_Abstract read = writeAndRead(db);
        assertEquals(2, read.row_count());
        // The CSV connection reads id back as the text "11", and the comma in "s,2" stays inside
        // the label.
        assertEquals("11", read.getString(0, read.column_indexOfColumn("id")));
        assertEquals("s,2", read.getString(1, read.column_indexOfColumn("label")));
        db.dropTable("stations");
        assertFalse(db.tableExists("stations"));
        db.close();
    }
}
