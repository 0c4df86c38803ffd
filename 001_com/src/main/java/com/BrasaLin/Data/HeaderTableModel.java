package com.BrasaLin.Data;

import com.SoldeBex.Data.Table_Abstract;

import java.util.List;

// A table of headers whose choice columns are edited by picking one of a list of values.
public class HeaderTableModel extends TableModelAdapter
{
	public HeaderTableModel(Table_Abstract table)
	{
		super(table);
	}

	public ChoiceCellEditor createEditor(List<String> choices) { return new ChoiceCellEditor(choices); }
	public ChoiceCellRenderer getRenderer() { return new ChoiceCellRenderer(); }

	public static class ChoiceCellEditor extends ComboEditor
	{
		public ChoiceCellEditor(List<String> choices)
		{
			super(choices);
		}
	}

	public static class ChoiceCellRenderer extends ComboRenderer
	{
	}
}
