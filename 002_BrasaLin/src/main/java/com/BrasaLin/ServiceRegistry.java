package com.BrasaLin;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.File;
import java.util.HashMap;

// The project's services for report tasks: its trace database, its parameters and a cache of tables read
// from its folders.
public class ServiceRegistry
{
	protected static ServiceRegistry instance;
	protected final HashMap<String, Table_Abstract> tables = new HashMap<String, Table_Abstract>();

	public static ServiceRegistry getInstance()
	{
		if (instance == null)
			instance = new ServiceRegistry();
		return instance;
	}

	public TraceTable_Huge_Wrapper traceDatabase() { return RefractionModel.getInstance().traceData(); }
	public ParameterTree parameters() { return RefractionModel.getInstance().getParameters(); }
	public ServiceRegistry tableCache() { return this; }

	// the table of the name from the project's sub-folder (read once per row limit), with at most maxRows rows
	public Table_Abstract loadTable(String folder, String name, int maxRows) throws Exception
	{
		String path = new File(RefractionModel.getInstance().projectPath(), folder).getPath();
		Table_Abstract table = tables.get(path + File.separator + name + "#" + maxRows);
		if (table == null)
		{
			table = Table_Memory.readTable(path, name);
			while (table.row_count() > maxRows)
				table.row_delete(table.row_count() - 1);
			tables.put(path + File.separator + name + "#" + maxRows, table);
		}
		return table;
	}
}
