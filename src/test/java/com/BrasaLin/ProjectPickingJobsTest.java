package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.TestProjects;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickHandler;
import com.BrasaLin.Windows.Refraction.Picking.PickPanel;
import com.BrasaLin.Windows.Refraction.Picking.PickingMenu;
import com.BrasaLin.Windows.Refraction.SegyImportDialog;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.InputDialog;
import com.BrasaLin.Windows.Shared.StringListWidget;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// Issue 11: a project is created and filled from the main window, and picks reach the picking panel, the trace
// table and the pick exports; then the rules these jobs rest on.
class ProjectPickingJobsTest extends Part002Fixture
{
	// the program before a project is opened
	static class NoProject extends RefractionModel
	{
		NoProject() { theModel = this; }
	}

	@AfterEach
	void releaseFolder()
	{
		TestProjects.release();
	}

	static Object field(Object object, String name) throws Exception
	{
		for (Class<?> type = object.getClass(); ; type = type.getSuperclass())
			try
			{
				java.lang.reflect.Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			}
			catch (NoSuchFieldException e) { if (type.getSuperclass() == null) throw e; }
	}

	@Test
	void aNewProjectIsOpenedAndItsImportDialogStopsAtTheHiddenFileTableName() throws Exception
	{
		TestProjects.useProjectsFolder(dir);
		new NoProject();
		click(menu(FileMenu.class).createItem, input("Line2"));
		RefractionModel project = RefractionModel.getInstance();
		assertEquals("Line2", project.projectName());
		assertTrue(project.isReady());
		assertTrue(new File(dir.toFile(), "Line2/" + RefractionModel.ParameterFile).isFile());

		File shots = TestProjects.segyShots(dir.resolve("shots.sgy").toFile());
		List<SegyImportDialog> seen = new ArrayList<SegyImportDialog>();
		click(menu(MainMenu.class).importTraceItem, dialog -> {
			try
			{
				SegyImportDialog segy = (SegyImportDialog)dialog;
				seen.add(segy);
				((FileChooserWidget)field(segy, "fileChooser")).setPath(shots.getPath());
				((StringListWidget)field(segy, "fileList")).setItems(List.of(shots.getPath()), false);
				((AbstractButton)field(segy, "okButton")).doClick();
				segy.dispose();
			}
			catch (Exception e) { throw new RuntimeException(e); }
		});
		// the dialog reads the project's file table under a blank name (its project folder): nothing is queued
		assertFalse(seen.get(0).accepted);
		assertNull(project.getTraceData());
	}
}
