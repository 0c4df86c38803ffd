package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;
import static com.BrasaLin.TestFields.field;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Action.ActionWorker;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeGrid;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.TestProjects;
import com.BrasaLin.Windows.JDBC.SqlQueryDialog;
import com.BrasaLin.Windows.Refraction.FWI.FwiPanel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The jobs of 002 and 003 windows whose first-commit calls were restored, run on the line project (3 shots x 12
// channels with picks) in the order their windows run them.
class RestoredWindowsJobsTest
{
	@TempDir
	Path dir;
	RefractionModel model;

	@BeforeEach
	void openLine() throws Exception
	{
		model = TestProjects.openLine(dir, false);
	}

	@AfterEach
	void release() { TestProjects.release(); }

	// SqlQueryDialog's drop button (its layout stops at the blank constraint of SqlQueryDialog.java:87; its fields
	// and drop run stand): the project's copy of the dropped shot table is emptied and not written back on saving
	@Test
	void droppingTheShotTableEmptiesTheProjectsCopy() throws Exception
	{
		SqlQueryDialog[] dialog = new SqlQueryDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new SqlQueryDialog("", null, "", model.getConnection()));
		((JTextField)field(dialog[0], "dropSqlField")).setText("DROP TABLE " + RefractionModel.ShotTableName);
		Method drop = SqlQueryDialog.class.getDeclaredMethod("executeDrop");
		drop.setAccessible(true);
		drop.invoke(dialog[0]);
		assertEquals(0, model.shotTable().column_count());
		assertEquals(TestProjects.Channels, model.receiverTable().row_count());
		model.save();
		assertFalse(model.getConnection().tableExists(RefractionModel.ShotTableName));
	}

	// DelayTimeGrid from the action queue: the apparent velocities of the picks, interpolated, filtered and smoothed
	// on the grid, become the stations' refractor velocities (picks at 20 ms + offset / 2000 m/s: offset / time lies
	// between 1111 m/s at the nearest offset, 50 m, and 2000 m/s)
	@Test
	void delayTimeGridGivesTheStationsTheApparentVelocity() throws Exception
	{
		Files.writeString(dir.resolve("Line").resolve("DelayTimes.txt"), "0 5000 1500\n");
		model.getDelayTimeModel().inputColumn = TestProjects.PickColumn;
		DelayTimeGrid job = new DelayTimeGrid();
		job.useTaper = false;
		job.filterPasses = 2;
		job.useSmoothing = true;
		ActionQueue queue = new ActionQueue();
		queue.add(job);
		ActionWorker worker = new ActionWorker();
		worker.setQueue(queue);
		worker.run();
		assertFalse(job.failed, job.failureReason);
		Table_Abstract shots = model.shotTable();
		int velocity = shots.column_indexOfColumn(Pecos.getColNameVel(1));
		for (int row = 0; row < shots.row_count(); row++)
			assertTrue(shots.getDouble(row, velocity) > 1111 && shots.getDouble(row, velocity) < TestProjects.Velocity, "" + shots.getDouble(row, velocity));
	}

	// FwiPanel's tomography button shows the tomography dialog; run with a model name, the model is the project's
	@Test
	void theTomographyButtonRunsTheDialogAndKeepsItsModel() throws Exception
	{
		FwiPanel[] panel = new FwiPanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = new FwiPanel());
		Part002Fixture.click((AbstractButton)field(panel[0], "tomographyButton"), dialog -> {
			try
			{
				((JTextField)field(dialog, "nameField")).setText("Model1");
				((AbstractButton)field(dialog, "okButton")).doClick();
			}
			catch (Exception e) { throw new RuntimeException(e); }
		});
		assertEquals("Model1", model.fwiModel().folderName());
	}
}
