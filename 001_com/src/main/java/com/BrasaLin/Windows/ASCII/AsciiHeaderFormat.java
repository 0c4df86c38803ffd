package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

// The layout of a fixed-column text file: a column spec per field (name, type when typed, first and last character,
// 1-based) as rows of a table; parseLine reads a line of the file into a table row. Kept as a tab-separated file.
public class AsciiHeaderFormat extends AbstractTableModel
{
	public static class ColumnSpec
	{
		public String name = "";
		public DataType dataType = DataType.Double;
		public int start = 0, end = 0, columnIndex = -1, bytePosition = 1, value = 1;
		public boolean signed = false, flagged = false, locked = false, usePrimaryScale = false, useSecondaryScale = false;
	}

	protected static com.BrasaLin.Refraction.RefractionModel[] stateArray = null;

	// Switches read while the text is drawn and parsed; none leaves it whole.
	public static RefractionModel[] getStateArray() { return stateArray; }

	protected ArrayList<ColumnSpec> columns = new ArrayList<ColumnSpec>();
	protected GenericObjectListener listeners = new GenericObjectListener();
	public boolean typed = true, modified = false;
	public String filePath = "";
	public int selectedRow = -1, selectedIndex = -1;

	public GenericObjectListener getListeners() { return listeners; }
	public void setFilePath(String path) { filePath = path; }
	public ArrayList<ColumnSpec> getColumns() { return columns; }

	protected int typeColumn() { return typed ? 1 : -1; }
	@Override public int getRowCount() { return columns.size(); }
	@Override public int getColumnCount() { return typed ? 4 : 3; }
	@Override public String getColumnName(int column) { return ""; }
	@Override public boolean isCellEditable(int row, int column) { return true; }

	@Override
	public Object getValueAt(int row, int column)
	{
		ColumnSpec c = columns.get(row);
		if (column == 0)
			return c.name;
		if (column == typeColumn())
			return c.dataType.Description;
		return column == getColumnCount() - 2 ? c.start : c.end;
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		ColumnSpec c = columns.get(row);
		String text = value == null ? "" : value.toString().trim();
		if (column == 0)
			c.name = text;
		else if (column == typeColumn())
		{
			for (DataType t : DataType.values())
				if (t.Description.equals(text))
					c.dataType = t;
		}
		else
		{
			try
			{
				if (column == getColumnCount() - 2)
					c.start = Integer.parseInt(text);
				else
					c.end = Integer.parseInt(text);
			}
			catch (NumberFormatException e) { return; }
		}
		changed();
	}

	protected void changed()
	{
		modified = true;
		fireTableDataChanged();
		listeners.broadcast(this, null);
	}

	public void addRow()
	{
		ColumnSpec c = new ColumnSpec();
		c.name = Integer.toString(columns.size() + 1);
		columns.add(c);
		changed();
	}

	public void removeRow(int row)
	{
		if (row >= 0 && row < columns.size())
			columns.remove(row);
		changed();
	}

	public void addEntry() { addRow(); }
	public void removeEntry() { removeRow(selectedRow); }

	public void removeAllRows()
	{
		columns.clear();
		changed();
	}

	public boolean hasKey(String name)
	{
		for (ColumnSpec c : columns)
			if (c.name.equalsIgnoreCase(name))
				return true;
		return false;
	}

	// Sets the character range (1-based, inclusive, as the text view gives it) of a field.
	public void setRange(int row, int first, int last)
	{
		if (row < 0 || row >= columns.size())
			return;
		columns.get(row).start = Math.min(first, last);
		columns.get(row).end = Math.max(first, last);
		selectedRow = selectedIndex = row;
		changed();
	}

	// Numbers the fields in order.
	public void applyFirstOption()
	{
		for (int i = 0; i < columns.size(); i++)
			columns.get(i).name = Integer.toString(i + 1);
		changed();
	}

	// Puts the fields in the order of their first character.
	public void applySecondOption()
	{
		columns.sort((a, b) -> Integer.compare(a.start, b.start));
		changed();
	}

	// Makes the fields follow each other: each starts after the one before ends.
	public void applyThirdOption()
	{
		for (int i = 1; i < columns.size(); i++)
		{
			int width = Math.max(0, columns.get(i).end - columns.get(i).start);
			columns.get(i).start = columns.get(i - 1).end + 1;
			columns.get(i).end = columns.get(i).start + width;
		}
		changed();
	}

	// Forgets the character ranges.
	public void applyFourthOption()
	{
		for (ColumnSpec c : columns)
			c.start = c.end = 0;
		changed();
	}

	// Appends a column for each field to the table and remembers where it went.
	public boolean addColumns(Table_Abstract table)
	{
		for (ColumnSpec c : columns)
			c.columnIndex = table.column_exists(c.name) ? table.column_indexOfColumn(c.name) : table.column_append(c.name, c.dataType);
		return !columns.isEmpty();
	}

	// Finds the table column of each field; -1 where the table has none.
	public void resolveColumns(Table_Abstract table)
	{
		for (ColumnSpec c : columns)
			c.columnIndex = table.column_indexOfColumn(c.name);
	}

	// Reads the fields of a line into a new row of the table; fields that are blank or no number get missingValue.
	public void parseLine(Table_Abstract table, String line, double missingValue)
	{
		int row = table.row_increment();
		for (ColumnSpec c : columns)
		{
			if (c.columnIndex < 0)
				continue;
			String text = c.start >= 1 && c.end >= c.start && c.start <= line.length() ? line.substring(c.start - 1, Math.min(line.length(), c.end)).trim() : "";
			if (c.dataType == DataType.Text)
			{
				table.putString(row, c.columnIndex, text);
				continue;
			}
			double v;
			try { v = Double.parseDouble(text); }
			catch (NumberFormatException e) { v = missingValue; }
			table.putDouble(row, c.columnIndex, v);
		}
	}

	// Lays out one field per run of characters holding text: those of the first line with text, or with allLines of any line.
	protected void layoutFromFile(boolean allLines) throws Exception
	{
		boolean[] used = new boolean[0];
		try (BufferedReader in = new BufferedReader(new FileReader(filePath)))
		{
			for (String line = in.readLine(); line != null; line = in.readLine())
			{
				if (line.trim().isEmpty())
					continue;
				if (line.length() > used.length)
					used = java.util.Arrays.copyOf(used, line.length());
				for (int i = 0; i < line.length(); i++)
					used[i] |= !Character.isWhitespace(line.charAt(i));
				if (!allLines)
					break;
			}
		}
		columns.clear();
		for (int i = 0; i < used.length; i++)
		{
			if (!used[i] || (i > 0 && used[i - 1]))
				continue;
			ColumnSpec c = new ColumnSpec();
			c.name = Integer.toString(columns.size() + 1);
			c.start = c.end = i + 1;
			while (c.end < used.length && used[c.end])
				c.end++;
			columns.add(c);
		}
		changed();
	}

	public void fill() throws Exception { layoutFromFile(false); }
	public void fillAll() throws Exception { layoutFromFile(true); }

	// Keeps the fields that have characters, in the order of their first one.
	public void build()
	{
		columns.removeIf(c -> c.start < 1 || c.end < c.start);
		applySecondOption();
	}

	// As build; a field that runs into the next one ends before it.
	public void buildAll()
	{
		build();
		for (int i = 1; i < columns.size(); i++)
			columns.get(i - 1).end = Math.max(columns.get(i - 1).start, Math.min(columns.get(i - 1).end, columns.get(i).start - 1));
		changed();
	}

	public void save(String path) throws Exception
	{
		try (PrintWriter out = new PrintWriter(path))
		{
			for (ColumnSpec c : columns)
				out.println(String.join("\t", c.name, c.dataType.name(), "" + c.start, "" + c.end, "" + c.bytePosition, "" + c.value,
					"" + c.signed, "" + c.flagged, "" + c.locked, "" + c.usePrimaryScale, "" + c.useSecondaryScale));
		}
		modified = false;
	}

	public void load(String path) throws Exception
	{
		columns.clear();
		if (path != null && new File(path).isFile())
			try (BufferedReader in = new BufferedReader(new FileReader(path)))
			{
				for (String line = in.readLine(); line != null; line = in.readLine())
				{
					String[] p = line.split("\t");
					if (p.length < 11)
						continue;
					ColumnSpec c = new ColumnSpec();
					c.name = p[0];
					c.dataType = DataType.valueOf(p[1]);
					c.start = Integer.parseInt(p[2]);
					c.end = Integer.parseInt(p[3]);
					c.bytePosition = Integer.parseInt(p[4]);
					c.value = Integer.parseInt(p[5]);
					c.signed = Boolean.parseBoolean(p[6]);
					c.flagged = Boolean.parseBoolean(p[7]);
					c.locked = Boolean.parseBoolean(p[8]);
					c.usePrimaryScale = Boolean.parseBoolean(p[9]);
					c.useSecondaryScale = Boolean.parseBoolean(p[10]);
					columns.add(c);
				}
			}
		modified = false;
		fireTableDataChanged();
		listeners.broadcast(this, null);
	}
}
