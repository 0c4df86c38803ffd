package com.BrasaLin.Windows.Shear;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.TestProjects;

import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The shear rotation panel's plot shows the header, primary and secondary traces in its first three series.
class ShearFaults34Test
{
	@TempDir
	Path dir;

	@AfterEach
	void release()
	{
		TestProjects.release();
	}

	// after a status refresh (the file choosers' change) the plot's series 1 and 2 are the primary and secondary data
	@Test
	void refreshGivesEachSeriesItsOwnData() throws Exception
	{
		TestProjects.openLine(dir, false);
		ShearPanel[] panel = new ShearPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new ShearPanel();
			panel[0].refreshStatus();
		});
		ShearProcessor data = panel[0].dataModel;
		assertSame(data.headerSet.output, panel[0].plotWidget.getEnsemble(0));
		assertSame(data.primarySet.output, panel[0].plotWidget.getEnsemble(1));
		assertSame(data.secondarySet.output, panel[0].plotWidget.getEnsemble(2));
	}
}
