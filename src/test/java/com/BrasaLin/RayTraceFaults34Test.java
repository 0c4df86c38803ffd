/*
 * Checks that finishGeometry fills the delay arrays of both the shot set and the receiver set from
 * the first delay-time column of each set's table, as that column stands when finishGeometry runs.
 */
package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.Pecos;

import org.junit.jupiter.api.Test;

class RayTraceFaults34Test extends Part002Fixture
{
	static Table_Abstract delays(Table_Abstract table, double value)
	{
		// Reuses the first delay-time column if it exists and appends it otherwise, then writes
		// value into every row.
		int column = table.column_exists(Pecos.getColNameDT(1)) ? table.column_indexOfColumn(Pecos.getColNameDT(1)) : table.column_append(Pecos.getColNameDT(1), DataType.Double);
		for (int row = 0; row < table.row_count(); row++)
			table.putDouble(row, column, value);
		return table;
	}

	@Test
	void offsetsAreComputedForShotsToo() throws Exception
	{
		RayTraceBuilder builder = new RayTraceBuilder();
		builder.layerCount = 1;
		builder.shots = new StationSet(delays(model.shotTable(), 10), new ParameterTree(), 1);
		builder.receivers = new StationSet(delays(model.receiverTable(), 20), new ParameterTree(), 1);
		// The tables are overwritten with 30 and 40 after the sets are built, so the asserted
		// values show that the delays were read during finishGeometry.
		delays(builder.shots.table, 30);
		delays(builder.receivers.table, 40);
		builder.finishGeometry(true);
		assertEquals(40.0, builder.receivers.delays[1][0]);
		assertEquals(30.0, builder.shots.delays[1][0]);
		assertEquals(30.0, builder.shots.table.getDouble(0, builder.shots.table.column_indexOfColumn(Pecos.getColNameDT(1))));
	}
}
