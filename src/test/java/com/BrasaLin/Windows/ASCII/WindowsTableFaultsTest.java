package com.BrasaLin.Windows.ASCII;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionModel;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WindowsTableFaultsTest
{
	@TempDir
	Path dir;

	// a chosen file with no lines keeps the red warning in both text-table editors, with the state models set too
	@Test
	void anEmptyFileKeepsItsWarning() throws Exception
	{
		String empty = Files.createFile(dir.resolve("empty.txt")).toString();
		AsciiHeaderFormat.stateArray = new RefractionModel[0];
		try
		{
			DataTableEditor editor = new DataTableEditor(true, true, null);
			editor.setName(empty);
			assertEquals(Color.red, editor.statusLabel.getForeground());
			TableEditorPanel panel = new TableEditorPanel(true, true, null);
			panel.setName(empty);
			assertEquals(Color.red, panel.statusLabel.getForeground());
		}
		finally
		{
			AsciiHeaderFormat.stateArray = null;
		}
	}
}
