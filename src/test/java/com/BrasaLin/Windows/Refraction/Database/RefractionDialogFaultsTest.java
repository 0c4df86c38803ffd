package com.BrasaLin.Windows.Refraction.Database;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.TestProjects;

import java.awt.Color;
import java.nio.file.Path;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The refraction database dialogs on the line of TestProjects (3 shots x 12 receivers). Their layouts take blank
// hidden constraints, so the constructors stop before showing the dialogs; the tests drive their members.
class RefractionDialogFaultsTest
{
	@TempDir
	Path dir;

	InterpolationDialog interpolation;
	ProjectPathDialog paths;

	@AfterEach
	void release() throws Exception
	{
		TestProjects.release();
		SwingUtilities.invokeAndWait(() -> {
			if (interpolation != null)
				interpolation.dispose();
			if (paths != null)
				paths.dispose();
		});
	}

	// with no projects listed no point is taken from the tables, and the run stops with the red no-points message
	@Test
	void interpolationWithNoProjectsTakesNoPoints() throws Exception
	{
		RefractionModel line = TestProjects.openLine(dir, false);
		Table_Abstract receivers = line.receiverTable();
		int velocity = receivers.column_append("Velocity", DataType.Double);
		for (int row = 0; row < receivers.row_count(); row++)
			receivers.putDouble(row, velocity, 1500.0);
		RefractionModel[] listed = ProjectPathDialog.getProjects();
		ProjectPathDialog.setProjects(null);
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				interpolation = new InterpolationDialog();
				interpolation.shotCheck.setSelected(false);
				interpolation.fieldCombo.setStringArray(List.of("Velocity"));
				interpolation.minField.setText("1000");
				interpolation.maxField.setText("2000");
				interpolation.interpolateTables();
			});
		}
		finally
		{
			ProjectPathDialog.setProjects(listed);
		}

		assertEquals(Color.red, interpolation.messageLabel.getForeground());
	}

	// each refresh of the search results fills the one result column; the grid shows no more columns than after the first
	@Test
	void refreshingPathsKeepsOneResultColumn() throws Exception
	{
		TestProjects.openLine(dir, false);
		Table_Abstract projects = new Table_Memory();
		projects.column_append("", DataType.Text); // the dialog's column names are hidden strings, all blank
		projects.putString(projects.row_increment(), 0, dir + "/Line");
		int[] columns = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			paths = new ProjectPathDialog();
			paths.data = projects;
			paths.refreshPaths();
			columns[0] = paths.table.getColumnCount();
			paths.refreshPaths();
			columns[1] = paths.table.getColumnCount();
		});

		assertEquals(columns[0], columns[1]);
	}
}
