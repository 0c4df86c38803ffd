/*
 * Checks a fixed-column text format. Two character ranges become two table columns, and each
 * parsed line adds a row. A field that does not parse gets the fill value passed in. The ranges
 * survive a save and a load.
 */
package com.BrasaLin.Windows.ASCII;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AsciiHeaderFormatTest
{
	@TempDir
	Path dir;

	// the data browser's text format: fixed character ranges read into table columns, kept in a file
	@Test
	void fieldsAreReadIntoTheTableAndTheFormatIsKept() throws Exception
	{
		AsciiHeaderFormat format = new AsciiHeaderFormat();
		format.addEntry();
		format.addEntry();
		// The ranges count from 1 and include both ends: 1 to 4 picks "1001" and 6 to 10 picks
		// "250.5" from the first line.
		format.setRange(0, 1, 4);
		format.setRange(1, 6, 10);
		Table_Abstract table = new Table_Memory();
		assertTrue(format.addColumns(table));
		format.parseLine(table, "1001 250.5", -999);
		format.parseLine(table, "1002 abc", -999);
		assertEquals(2, table.row_count());
		// getDouble takes the row first, so (1, 0) is the first field of the second line.
		assertEquals(1002, table.getDouble(1, 0), 0);
		assertEquals(250.5, table.getDouble(0, 1), 0);
		// "abc" does not parse as a number, so that cell takes the fill value -999.
		assertEquals(-999, table.getDouble(1, 1), 0);
		String path = dir.resolve("format.txt").toString();
		format.save(path);
		AsciiHeaderFormat read = new AsciiHeaderFormat();
		read.load(path);
		assertEquals(2, read.getRowCount());
		assertEquals(6, read.getColumns().get(1).start);
	}
}
