package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import javax.swing.table.AbstractTableModel;

// The layers of a delay-time model as table rows: name, kind (editable), shown (editable), complete.
public class ModelTableModel extends AbstractTableModel
{
	public static final String ACTIVE_COLUMN = "Active", USE_COLUMN = "Use";
	protected ArrayHelper models;

	public ModelTableModel(ArrayHelper models)
	{
		this.models = models;
	}

	@Override public int getRowCount() { return models.size(); }
	@Override public int getColumnCount() { return 4; }
	@Override public String getColumnName(int column) { return column == 2 ? ACTIVE_COLUMN : column == 3 ? USE_COLUMN : ""; }
	@Override public Class<?> getColumnClass(int column) { return column == 1 ? ModelType.class : column >= 2 ? Boolean.class : String.class; }
	@Override public boolean isCellEditable(int row, int column) { return column == 1 || column == 2; }

	@Override
	public Object getValueAt(int row, int column)
	{
		ModelRecord r = models.get(row);
		switch (column)
		{
			case 0: return r.getName();
			case 1: return r.getType();
			case 2: return r.isEnabled();
			default: return r.isValid();
		}
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		ModelRecord r = models.get(row);
		if (column == 1 && value != r.getType())
			r.setType((ModelType) value);
		else if (column == 2)
			r.setEnabled((Boolean) value);
		fireTableRowsUpdated(row, row);
	}

	// Drops the edits of the table's view: the rows are read again from the model.
	public void reset() { fireTableStructureChanged(); }
	public void refresh() { fireTableDataChanged(); }
}
