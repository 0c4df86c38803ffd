package com.BrasaLin.Windows.ApplicationFrames;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Windows.Shared.SystemPropertiesTablePanel;

import org.junit.jupiter.api.Test;

class InfoTabbedPaneTest
{
	// the info window: exception monitor, Java properties, environment, change log and delay-time tabs
	@Test
	void showsTheJavaPropertiesOfThisRun()
	{
		InfoTabbedPane pane = new InfoTabbedPane();
		assertEquals(5, pane.getTabCount());
		SystemPropertiesTablePanel props = (SystemPropertiesTablePanel) pane.getComponentAt(1);
		assertEquals(System.getProperties().size(), props.getTable().getModel().getRowCount());
	}
}
