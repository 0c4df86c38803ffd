package com.BrasaLin.Windows.Geometry;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.TestFields;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The geometry projects window and the validation panels with their run-time switches set
class GeometryPanelFaultsTest
{
	@TempDir
	Path dir;

	@AfterEach
	void resetSwitches() throws Exception
	{
		RuntimeFlags.quickMatch = false;
		GeometryFlags.setSingleScan(false);
		TestFields.declared(SharedApplicationData.singleton(), "homePath").set(SharedApplicationData.singleton(), "");
	}

	// with quick matching, choosing the imported geometry whose query tab is the first tab selects that tab
	@Test
	void quickMatchSelectsTheOpenQueryTab() throws Exception
	{
		TestFields.declared(SharedApplicationData.singleton(), "homePath").set(SharedApplicationData.singleton(), dir.toString());
		RuntimeFlags.quickMatch = true;
		TabbedSplitPane window = new TabbedSplitPane();
		window.listPanel.selectedName = "Survey";
		window.listPanel.selectedType = Pecos.ProjectTypeImported;
		window.handleGenericObjectListener(window.listPanel, null);
		assertEquals(1, window.tabs.getTabCount());
		assertInstanceOf(DataQueryPane.class, window.tabs.getComponentAt(0));
		window.handleGenericObjectListener(window.listPanel, null);
		assertEquals(1, window.tabs.getTabCount());
	}

	// a single-scan validation finds a row that is not the first of its list
	@Test
	void singleScanFindsALaterRow()
	{
		GeometryFlags.setSingleScan(true);
		ValidationPanel panel = new ValidationPanel(null);
		GridLayoutWidget grid = panel.leftPanel.createGridLayoutWidget(0, " ", 0);
		panel.rows.clear();
		panel.new ValidationRow(null, "First", "Line", grid, 0, panel.rows);
		ValidationPanel.ValidationRow second = panel.new ValidationRow(null, "Second", "Point", grid, 1, panel.rows);
		assertSame(second, panel.findRow("Second", "Point"));
	}

	// the same in the validation pane of the gap and layer files
	@Test
	void singleScanFindsALaterCheckRow()
	{
		GeometryFlags.setSingleScan(true);
		ValidationSplitPane pane = new ValidationSplitPane(null);
		GridLayoutWidget grid = pane.leftPanel.createGridLayoutWidget(0, " ", 0);
		pane.rows.clear();
		pane.new CheckRow(null, "First", "Line", grid, 0, pane.rows);
		ValidationSplitPane.CheckRow second = pane.new CheckRow(null, "Second", "Point", grid, 1, pane.rows);
		assertSame(second, pane.findRow("Second", "Point"));
	}
}
