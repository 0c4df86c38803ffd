package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Refraction.RefractionModel;

import javax.swing.JOptionPane;

// Adds a pick column to the trace table; the column added last is the one the pick tools work on.
public class PickSession
{
	public static final float NoPick = -9999.0f;
	public static String pickColumn = "Pick";
	public boolean columnAdded = false;

	// index of the current pick column, appended (without picks) when create is set and it is missing
	public static int pickColumn(ITraceTable table, boolean create) throws Exception
	{
		if (table.column_exists(pickColumn))
			return table.column_indexOfColumn(pickColumn);
		if (!create)
			throw new Exception(pickColumn);
		int column = table.column_append(pickColumn, DataType.Float);
		table.setColumnValue(column, NoPick);
		return column;
	}

	public void showDialog()
	{
		columnAdded = false;
		try
		{
			String name = JOptionPane.showInputDialog(null, "", pickColumn);
			if (name == null)
				return;
			name = name.trim();
			ITraceTable table = RefractionModel.getInstance().traceData().traceTable();
			if (name.isEmpty() || !Tools_Strings.isAlphaNumeric(name, true, false) || Tools_Strings.startsWithNumber(name)
					|| table.column_exists(name))
			{
				JOptionPane.showMessageDialog(null, name, "", JOptionPane.ERROR_MESSAGE);
				return;
			}
			pickColumn = name;
			pickColumn(table, true);
			table.saveCurrentSection();
			columnAdded = true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
