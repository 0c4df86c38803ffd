/*
 * Checks a data query pane with full parsing switched off. Given two records, it must put only the
 * first into its table model and show 1 in the status label. The home path is set to a temporary
 * folder through reflection. Both that path and the parse flag are shared static state, so the
 * finally block restores them.
 */
package com.BrasaLin.Windows.Geometry;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Data.DataTableModel;
import com.BrasaLin.TestFields;
import com.BrasaLin.Windows.ASCII.AsciiHeaderFormat;
import com.SoldeBex.Shared.SharedApplicationData;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WindowsTableFaultsTest
{
	@TempDir
	Path dir;

	// with the full parse off, a query reads the first record only and still shows it
	@Test
	void aQueryWithoutFullParseShowsItsFirstRecord() throws Exception
	{
		TestFields.declared(SharedApplicationData.singleton(), "homePath").set(SharedApplicationData.singleton(), dir.toString());
		try
		{
			DataQueryPane pane = new DataQueryPane("Survey");
			AsciiHeaderFormat format = new AsciiHeaderFormat();
			format.addEntry();
			// A single field covering characters 1 to 4, which reads "1001" from the first record.
			format.setRange(0, 1, 4);
			RuntimeFlags.fullParse = false;
			pane.fillTable(new ArrayList<String>(List.of("1001", "1002")), format, pane.leftPanel, 1);
			DataTableModel shown = assertInstanceOf(DataTableModel.class, pane.leftPanel.tableView.getTable().getModel());
			assertEquals(1, shown.getRowCount());
			assertEquals("1", pane.leftPanel.statusLabel.getText());
		}
		finally
		{
			RuntimeFlags.fullParse = true;
			TestFields.declared(SharedApplicationData.singleton(), "homePath").set(SharedApplicationData.singleton(), "");
		}
	}
}
