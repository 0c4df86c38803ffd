package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;

import java.util.Collections;

import javax.swing.JMenuBar;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The velocity menu's table updates on the fixture's project with one layer (surface 100, layer bottom 60).
class VelocityMenuFaults34Test extends Part002Fixture
{
	@BeforeEach
	void oneLayer() throws Exception
	{
		ProjectSession.settings().int_put(ProcessingSettings.LayerCount, 1);
		for (Table_Abstract table : new Table_Abstract[] { model.shotTable(), model.receiverTable() })
			for (String[] column : new String[][] { { "Elev0", "100" }, { "Elev1", "60" }, { "Vel0", "500" }, { "Vel1", "2000" }, { "CwDT1", "20" }, { "CwVel0", "1000" } })
			{
				table.column_append(column[0], DataType.Double);
				for (int row = 0; row < table.row_count(); row++)
					table.putDouble(row, table.column_indexOfColumn(column[0]), Double.parseDouble(column[1]));
				model.getDatabase().saveColumn(table, column[0]);
			}
	}

	// a second update with new delay times keeps one converted velocity column and stores the new velocities
	@Test
	void secondTableUpdateReplacesTheConvertedVelocities() throws Exception
	{
		Table_Abstract shots = model.shotTable();
		shots.column_append("", DataType.Bool);
		VelocityMenu menu = new VelocityMenu(new JMenuBar());
		menu.computeTravelTimes(shots);
		for (int row = 0; row < shots.row_count(); row++)
			shots.putDouble(row, shots.column_indexOfColumn("CwDT1"), 40);
		menu.computeTravelTimes(shots);

		assertEquals(1, Collections.frequency(shots.column_listOfNames(), "CwVel0"));
		model.refresh();
		assertEquals(40 * 2000 / Math.sqrt(40 * 40 + 2000 * 2000 * 0.04 * 0.04), model.shotTable().getDouble(0, model.shotTable().column_indexOfColumn("CwVel0")), 1e-6);
	}

	// processing again under the same column name stores the new datum times: (1000 * (300 - 60) / 2000) - 40
	@Test
	void secondProcessingUnderTheSameNameStoresTheNewTimes() throws Exception
	{
		click(menu(VelocityMenu.class).processItem, fields("Datum", "200", "2000"));
		click(menu(VelocityMenu.class).processItem, fields("Datum", "300", "2000"));
		assertEquals(80.0, model.shotTable().getDouble(1, model.shotTable().column_indexOfColumn("Datum")), 1e-9);
	}
}
