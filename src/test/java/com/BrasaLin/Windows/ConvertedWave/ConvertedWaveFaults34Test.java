/*
 * Builds a one-line project whose shot table holds surface and layer elevations, velocities and a
 * converted-wave delay time. It then drives the converted-wave menu's velocity and travel-time
 * steps on that project. Setup opens the project, appends each column with the same value for
 * every shot, and saves the column to the database. stored() refreshes the model first, so the
 * checks read what was saved rather than the table held in memory.
 */
package com.BrasaLin.Windows.ConvertedWave;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.TestProjects;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import javax.swing.JMenuBar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The converted-wave menu's table steps on a line with one refractor (surface 100, layer bottom 60).
class ConvertedWaveFaults34Test
{
	@TempDir
	Path dir;
	RefractionModel model;
	ConvertedWaveMenu menu;

	@BeforeEach
	void oneLayer() throws Exception
	{
		TestProjects.useProjectsFolder(dir);
		TestProjects.writeLine("Line");
		Files.writeString(dir.resolve("Line/" + DelayTimeModel.StorageFile), "0 2000 2000\n");
		model = TestProjects.open("Line");
		Table_Abstract shots = model.shotTable();
		for (String[] column : new String[][] { { "Elev0", "100" }, { "Elev1", "60" }, { "Vel0", "500" }, { "Vel1", "2000" }, { "CwDT1", "20" } })
		{
			shots.column_append(column[0], DataType.Double);
			for (int row = 0; row < shots.row_count(); row++)
				shots.putDouble(row, shots.column_indexOfColumn(column[0]), Double.parseDouble(column[1]));
			model.getDatabase().saveColumn(shots, column[0]);
		}
		// This blank-named boolean column is appended in memory only and is never saved.
		shots.column_append("", DataType.Bool);
		menu = new ConvertedWaveMenu(new JMenuBar());
	}

	@AfterEach
	void release()
	{
		TestProjects.release();
	}

	double stored(String column)
	{
		// Rereads the project so the value comes from the database.
		model.refresh();
		return model.shotTable().getDouble(0, model.shotTable().column_indexOfColumn(column));
	}

	// computing the velocities again with new delay times keeps one velocity column and stores the new velocities
	@Test
	void secondVelocityRunReplacesTheVelocities() throws Exception
	{
		Table_Abstract shots = model.shotTable();
		menu.computeLayerVelocities(shots);
		for (int row = 0; row < shots.row_count(); row++)
			shots.putDouble(row, shots.column_indexOfColumn("CwDT1"), 40);
		// The second run sees a delay of 40 in place of 20, so any column or value left from the
		// first run would show up in the checks below.
		menu.computeLayerVelocities(shots);

		// A single CwVel0 column means the second run reused the column instead of adding another.
		assertEquals(1, Collections.frequency(shots.column_listOfNames(), "CwVel0"));
		// 40 * 2000 / sqrt(1600 + 6400) = 80000 / 89.44, about 894.4, which is the value from the
		// second run's delay.
		assertEquals(40 * 2000 / Math.sqrt(40 * 40 + 2000 * 2000 * 0.04 * 0.04), stored("CwVel0"), 1e-6);
	}

	// the travel times use the velocities computed before, and a second run under the same name stores its times:
	// 1000 * (2000 - 60) / 1000 - 1000 * 40 / 1000
	@Test
	void travelTimesUseTheComputedVelocities() throws Exception
	{
		Table_Abstract shots = model.shotTable();
		// The velocity is preset to 1000 and saved, so the travel-time step reads a known value.
		shots.column_append("CwVel0", DataType.Double);
		for (int row = 0; row < shots.row_count(); row++)
			shots.putDouble(row, shots.column_indexOfColumn("CwVel0"), 1000);
		model.getDatabase().saveColumn(shots, "CwVel0");
		menu.settings = new ConnectionSettingsDialog();
		menu.settings.nameField.setText("Datum");
		menu.settings.scaleField.setText("1000");
		menu.settings.offsetField.setText("1000");
		menu.computeTravelTimeColumn(shots);
		menu.settings.offsetField.setText("2000");
		menu.computeTravelTimeColumn(shots);

		// The expression above works out to 1940 - 40 = 1900, the result for the second run's
		// offset of 2000 rather than the first run's 1000.
		assertEquals(1900, stored("Datum"), 1e-9);
	}
}
