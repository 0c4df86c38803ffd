/*
 * Each check clicks a picking-menu item and then polls the trace table until the queued action's
 * result shows. The offset item writes offsets and azimuths from the station coordinates, and the
 * QC item writes a flag column marking a pick too late for its offset.
 */
package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Action.QC.QualityCheck;
import com.BrasaLin.Refraction.AppContext;
import com.BrasaLin.Windows.Refraction.Picking.PickingMenu;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

// Picking-menu items of the main window queue their trace-table actions on the project.
class Part001PickingMenuJobsTest extends Part002Fixture
{
	void clickItem(String name) throws Exception
	{
		click(item(PickingMenu.class, name));
	}

	interface Check { boolean done() throws Exception; }

	// the actions run on a worker thread
	static void waitFor(Check check) throws Exception
	{
		// Polls every 20 ms for up to 10 s, then asserts the check once more, so a timeout fails
		// the test.
		long end = System.currentTimeMillis() + 10000;
		while (!check.done() && System.currentTimeMillis() < end)
			pause();
		assertTrue(check.done());
	}

	@Test
	void offsetsFromTheStationsThenPicksTooSlowForTheirOffsetAreFlagged() throws Exception
	{
		clickItem("offsetItem");
		int offset = traces.column_indexOfColumn(Tools_Ensemble.OffsetColumn);
		// The fixture wrote offset 1000 x row, so once row 5 leaves 5000 the job has reached the
		// last trace.
		waitFor(() -> traces.column_exists(Tools_Ensemble.AzimuthColumn) && traces.getFloat(5, offset) != 5000f);
		// Shot (0, 0) lies 100 m from receivers (100, 0) and (0, 100) and 70.71 m from (50, 50);
		// shot (100, 100) has the same three distances.
		float[] expected = { 100, 100, 70.71f, 100, 100, 70.71f };
		for (int row = 0; row < 6; row++)
			assertEquals(expected[row], traces.getFloat(row, offset), 0.01f);
		assertEquals(Math.PI / 2, traces.getFloat(0, traces.column_indexOfColumn(Tools_Ensemble.AzimuthColumn)), 1e-4);

		int pick = traces.column_append(AppContext.getInstance().pickColumn, DataType.Float);
		for (int row = 0; row < 6; row++)
			traces.putFloat(row, pick, row == 1 ? 2000f : 20f);
		clickItem("qcItem");
		waitFor(() -> traces.column_exists(QualityCheck.FlagColumn) && traces.getInt(1, traces.column_indexOfColumn(QualityCheck.FlagColumn)) == 1);
		for (int row = 0; row < 6; row++)
			assertEquals(row == 1 ? 1 : 0, traces.getInt(row, traces.column_indexOfColumn(QualityCheck.FlagColumn)));
	}
}
