package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

// The project tree's value node over the fixture's shot table (main) and receiver table (fallback).
class TableValueReaderFaults34Test extends Part002Fixture
{
	// the main table has the value column (X) but no count column: the count reads as 0
	@Test
	void missingCountColumnReadsZero() throws Exception
	{
		TableValueReader reader = new TableValueReader(new EditFlags());
		reader.columnIndex = model.shotTable().column_indexOfColumn(VelocityModel.XColumn);
		assertEquals(-1, reader.secondaryColumnIndex);
		assertEquals(0, reader.readSecondaryInt(0));
		assertEquals(0, reader.readTertiaryInt(0));
	}
}
