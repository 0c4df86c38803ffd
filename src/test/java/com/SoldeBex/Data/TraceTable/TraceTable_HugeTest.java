/*
 * Writes a huge trace table from a memory table that is reused for every 100,000-row batch. The
 * tests check that rows on both sides of a section boundary, columns added later, and columns that
 * need more than the spare room are all saved and read back when the directory is reopened. write
 * gives each row an Id equal to its row number and a Time of half that, and finishes appending
 * before it returns.
 */
package com.SoldeBex.Data.TraceTable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraceTable_HugeTest
{
	@TempDir
	Path dir;

	private TraceTable_Huge write(long rows, int spareColumns) throws Exception
	{
		Table_Memory chunk = new Table_Memory();
		chunk.setName("Traces");
		int id = chunk.column_append("Id", DataType.Int);
		int time = chunk.column_append("Time", DataType.Float);
		TraceTable_Huge table = new TraceTable_Huge(dir.toString(), "Traces", chunk, spareColumns);
		for (long start = 0; start < rows; start += 100000)
		{
			// The chunk is cleared before each batch, so appendTable receives only the new rows.
			// For 1,200,000 rows the loop appends 12 batches, and the last one covers rows
			// 1,100,000 to 1,199,999.
			chunk.row_clear(false);
			for (long r = start; r < Math.min(rows, start + 100000); r++)
			{
				int row = chunk.row_increment();
				chunk.putInt(row, id, (int) r);
				chunk.putFloat(row, time, r * 0.5f);
			}
			table.appendTable(chunk);
		}
		// Appending is finished with a null argument after the last batch, before any column is
		// added or any value is written.
		table.finishedAppending(null);
		return table;
	}

	@Test
	void rowsSpanningSectionsAreSavedAndReadBack() throws Exception
	{
		TraceTable_Huge table = write(1200000, 1);	// a section holds 1,000,000 rows
		int pick = table.column_append("Pick", DataType.Float);
		table.putFloat(5, pick, 1.5f);
		table.putFloat(1100000, pick, 2.5f);		// moving to the second section saves the first
		// Nothing else has saved the second section, so it is written here before the table is
		// reopened.
		table.saveCurrentSection();

		ITraceTable reopened = new TraceTable_Huge_Wrapper(dir.toString()).traceTable();
		assertEquals(1200000, reopened.rowCount());
		int id = reopened.column_indexOfColumn("Id"), time = reopened.column_indexOfColumn("Time"), p = reopened.column_indexOfColumn("Pick");
		for (long row : new long[] { 0, 999999, 1000000, 1199999 })
		{
			assertEquals(row, reopened.getInt(row, id));
			assertEquals(row * 0.5f, reopened.getFloat(row, time));
		}
		assertEquals(1.5f, reopened.getFloat(5, p));
		assertEquals(2.5f, reopened.getFloat(1100000, p));
		// Row 6 was never given a pick, so the added column reads 0 there.
		assertEquals(0.0f, reopened.getFloat(6, p));
	}

	@Test
	void columnPastTheSpareRoomExpandsEveryRow() throws Exception
	{
		TraceTable_Huge table = write(10, 1);
		table.column_append("A", DataType.Float);
		// The assertions expect one more Float to fit after A without expanding, but a Double not
		// to fit after B; adding C then has to expand every row.
		assertFalse(table.needToExpandTableMemory(DataType.Float));
		table.column_append("B", DataType.Float);
		assertTrue(table.needToExpandTableMemory(DataType.Double));
		int c = table.column_append("C", DataType.Double);
		// C is filled with -9999 in every row. After reopening, the table must show all five
		// columns, the old Id and Time values must be intact, and C must read back as the text
		// "-9999.0".
		table.setColumnValue(c, -9999.0f);

		ITraceTable reopened = new TraceTable_Huge(dir.toString(), "Traces");
		assertEquals(5, reopened.column_count());
		assertEquals(9, reopened.getInt(9, reopened.column_indexOfColumn("Id")));
		assertEquals(4.5f, reopened.getFloat(9, reopened.column_indexOfColumn("Time")));
		assertEquals("-9999.0", reopened.getString(3, c));
	}
}
