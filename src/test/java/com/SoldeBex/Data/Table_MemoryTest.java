/*
 * Builds a small in-memory station table with an int, a text, a double and a bool column. The
 * tests then check deleting a row, saving and reading back, CSV export, reuse of columns moved to
 * unused storage, and access to a row that does not exist. Each test calls table() to get a fresh
 * three-row table.
 */
package com.SoldeBex.Data;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Table_MemoryTest
{
	@TempDir
	Path dir;

	Table_Abstract table()
	{
		Table_Abstract table = new Table_Memory();
		table.setName("stations");
		int id = table.column_append("id", DataType.Int);
		int label = table.column_append("label", DataType.Text);
		int x = table.column_append("x", DataType.Double);
		int live = table.column_append("live", DataType.Bool);
		for (int i = 0; i < 3; i++)
		{
			// Row i gets id 10 + i, label "s" + i and x 0.5 * i, and only row 1 has live false.
			int row = table.row_increment();
			table.putInt(row, id, 10 + i);
			table.putString(row, label, "s" + i);
			table.putDouble(row, x, 0.5 * i);
			table.putBool(row, live, i != 1);
		}
		return table;
	}

	@Test
	void rowsSurviveDeleteAndSaveRead() throws Exception
	{
		Table_Abstract table = table();
		// Deleting row 1 leaves ids 10 and 12. After reading back, row 1 holds id 12, label s2 and
		// x 1.0, and the id map puts 12 at row 1.
		table.row_delete(1);
		table.saveToPath(dir.toString());

		Table_Abstract read = Table_Memory.readTable(dir.toString(), "stations");
		assertEquals(2, read.row_count());
		assertEquals(List.of("id", "label", "x", "live"), read.column_listOfNames());
		assertEquals(DataType.Double, read.column_type(2));
		assertEquals(12, read.getInt(1, read.column_indexOfColumn("id")));
		assertEquals("s2", read.getString(1, 1));
		assertEquals(1.0, read.getDouble(1, 2));
		assertTrue(read.getBool(0, 3));
		assertEquals(1, read.createMapID().get(12));
	}

	@Test
	void exportWritesHeaderAndRows() throws Exception
	{
		Path file = dir.resolve("out.csv");
		table().exportCSV(file.toString());
		List<String> lines = Files.readAllLines(file);
		assertEquals("id,label,x,live", lines.get(0));
		assertEquals("11,s1,0.5,0", lines.get(2));
	}

	@Test
	void unusedColumnsAreReusedOrDropped()
	{
		Table_Abstract table = table();
		// With the rows cleared and the columns moved to unused storage, appending x again returns
		// index 0. Deleting what is left in unused storage then keeps only that column.
		table.row_clear(false);
		table.moveColumnsToUnusedStorage();
		assertEquals(0, table.column_append("x", DataType.Double));
		table.deleteColumnsInUnusedStorage();
		assertEquals(1, table.column_count());
		assertFalse(table.column_exists("id"));
	}

	@Test
	void missingRowThrows()
	{
		// Only rows 0 to 2 exist, so reading row 3 throws.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> table().getInt(3, 0));
	}
}
