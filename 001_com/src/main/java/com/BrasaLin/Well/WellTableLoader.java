package com.BrasaLin.Well;

import com.SoldeBex.Data.Table_Abstract;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Volume.VolumeProject;

// Reads the location and value columns of a table of the volume project's database.
public class WellTableLoader
{
	public static Table_Abstract load(String tableName, String xColumn, String yColumn, String valueColumn) throws Exception
	{
		DatabaseConnection connection = VolumeProject.getInstance().getConnection();
		if (connection == null || tableName == null || tableName.isEmpty())
			return null;
		return connection.queryTable(tableName, "SELECT " + xColumn + ", " + yColumn + ", " + valueColumn + " FROM " + tableName, 0);
	}
}
