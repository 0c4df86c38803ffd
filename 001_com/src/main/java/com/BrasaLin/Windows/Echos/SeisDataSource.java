package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Where the imported survey goes: the shot and receiver tables of all lines, and per line (by its path) the shot and
// receiver tables of that line with the names of the records found for it.
public class SeisDataSource
{
	protected Table_Memory shotTable = new Table_Memory(), recTable = new Table_Memory();
	protected ArrayList<String> lines = new ArrayList<String>();
	protected ArrayList<Table_Memory> shotLines = new ArrayList<Table_Memory>(), recLines = new ArrayList<Table_Memory>();
	protected HashMap<Table_Abstract, List<String>> lineNames = new HashMap<Table_Abstract, List<String>>();

	public Table_Abstract getShotTable() { return shotTable; }
	public Table_Abstract getRecTable() { return recTable; }
	public ArrayList<String> getLines() { return lines; }

	public int getLineIndex(String path)
	{
		for (int i = 0; i < lines.size(); i++)
			if (lines.get(i).equalsIgnoreCase(path))
				return i;
		return -1;
	}

	public int addLine(String path)
	{
		lines.add(path);
		shotLines.add(new Table_Memory());
		recLines.add(new Table_Memory());
		return lines.size() - 1;
	}

	public Table_Abstract getShotLines(int line) { return line < 0 ? null : shotLines.get(line); }
	public Table_Abstract getRecLines(int line) { return line < 0 ? null : recLines.get(line); }

	public void storeLineNames(Table_Abstract lineTable, String path, List<String> names)
	{
		lineTable.setName(path);
		lineNames.put(lineTable, new ArrayList<String>(names));
	}

	public List<String> getLineNames(Table_Abstract lineTable) { return lineNames.get(lineTable); }
}
