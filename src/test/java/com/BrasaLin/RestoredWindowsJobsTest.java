package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;
import static com.BrasaLin.TestFields.field;

import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.TestProjects;
import com.BrasaLin.Windows.JDBC.SqlQueryDialog;

import java.lang.reflect.Method;
import java.nio.file.Path;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The jobs of 002 and 003 windows, run on the line project (3 shots x 12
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
}
