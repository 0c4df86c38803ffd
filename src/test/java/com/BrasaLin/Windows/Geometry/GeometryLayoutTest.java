package com.BrasaLin.Windows.Geometry;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Windows.ASCII.AsciiHeaderFormat;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeometryLayoutTest
{
	@TempDir
	Path dir;

	// creating a geometry lays out each survey file's fields from its text: the first line, or all lines for the relation file
	@Test
	void fieldsAreLaidOutFromTheFileText() throws Exception
	{
		Path file = dir.resolve("x.txt");
		Files.writeString(file, "R  101   5.5\nR  102        7   9\n");
		AsciiHeaderFormat first = new AsciiHeaderFormat();
		first.setFilePath(file.toString());
		first.fill();
		assertEquals(3, first.getRowCount());
		assertEquals(4, first.getColumns().get(1).start);
		assertEquals(6, first.getColumns().get(1).end);
		AsciiHeaderFormat all = new AsciiHeaderFormat();
		all.setFilePath(file.toString());
		all.fillAll();
		assertEquals(5, all.getRowCount());
		assertEquals(10, all.getColumns().get(2).start);
		assertEquals(12, all.getColumns().get(2).end);
		all.getColumns().get(0).end = 20;
		all.buildAll();
		assertEquals(3, all.getColumns().get(0).end);
	}
}
