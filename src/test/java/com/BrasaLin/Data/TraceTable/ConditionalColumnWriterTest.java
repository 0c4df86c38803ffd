package com.BrasaLin.Data.TraceTable;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.TestProjects;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The trace table pick dialog's column writer on the line project of TestProjects: each check it is given must pass
// for a trace's value to be written.
class ConditionalColumnWriterTest
{
	@TempDir
	Path folder;

	@AfterEach
	void release()
	{
		TestProjects.release();
	}

	// a trace past the bin limit stays as it is though its offset is in the range
	@Test
	void offsetInRangeKeepsAFailedLimit() throws Exception
	{
		RefractionModel project = TestProjects.openLine(folder, false);
		ConditionalColumnWriter writer = new ConditionalColumnWriter();
		writer.traceTable = project.traceTable();
		writer.columnIndex = writer.traceTable.column_indexOfColumn(TestProjects.PickColumn);
		writer.limited = true;
		writer.binIndex = 1;
		writer.rangeCheck = true;
		writer.rangeMax = 20000;
		writer.offset = TestProjects.offset(0, 0);
		writer.processRow();
		assertEquals(TestProjects.firstBreakMs(0, 0), writer.traceTable.getFloat(0, writer.columnIndex), 1e-3);
	}
}
