package com.BrasaLin.Windows.Echos;

import javax.swing.DefaultListSelectionModel;

// Selects whole rows, any number of them; a click on a selected row takes it out of the selection.
public class RowSelectionModel extends DefaultListSelectionModel
{
	public RowSelectionModel()
	{
		setSelectionMode(MULTIPLE_INTERVAL_SELECTION);
	}

	@Override
	public void setSelectionInterval(int index0, int index1)
	{
		if (index0 == index1 && isSelectedIndex(index0))
			removeSelectionInterval(index0, index1);
		else
			addSelectionInterval(index0, index1);
	}
}
