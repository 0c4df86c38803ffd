package com.BrasaLin.Windows.Stack;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.TestProjects;

import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The line run dialog (and its copy, SeismicModelDialog) in single-line mode.
class TraceRunFaults34Test
{
	@TempDir
	Path dir;

	@AfterEach
	void release()
	{
		SharedApplicationData.singleton().getParameterTree().bool_put(OptionFlags.MultiShotKey, true);
		TestProjects.release();
	}

	// with the multi-shot switch off, run in single-line mode starts no side-line run after the single line, so the
	// project's writing stays on (the single run itself stops at its hidden stack-line name, so it is left out here)
	@Test
	void singleRunStartsNoMultiRunWithMultiShotOff() throws Exception
	{
		RefractionModel project = TestProjects.openLine(dir, false);
		SharedApplicationData.singleton().getParameterTree().bool_put(OptionFlags.MultiShotKey, false);
		SwingUtilities.invokeAndWait(() -> {
			TraceRunDialog dialog = new TraceRunDialog(0, 0, 1000, 0, false, 100, 1) { @Override protected void runSingleShot() { } };
			SeismicModelDialog copy = new SeismicModelDialog(0, 0, 1000, 0, false, 100, 1) { @Override protected void runSingleModel() { } };
			project.setWriteEnabled(true);
			dialog.runButton.doClick();
			assertTrue(project.isWriteEnabled());
			copy.runButton.doClick();
			assertTrue(project.isWriteEnabled());
			dialog.dispose();
			copy.dispose();
		});
	}
}
