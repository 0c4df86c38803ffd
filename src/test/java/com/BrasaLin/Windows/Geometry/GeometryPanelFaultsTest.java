package com.BrasaLin.Windows.Geometry;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.TestFields;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The geometry projects window with its run-time switches set
class GeometryPanelFaultsTest
{
	@TempDir
	Path dir;

	@AfterEach
	void resetSwitches() throws Exception
	{
		RuntimeFlags.quickMatch = false;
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
}
