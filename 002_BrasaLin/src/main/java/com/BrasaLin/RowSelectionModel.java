package com.BrasaLin;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

// Lets one row at a time be selected.
public class RowSelectionModel extends DefaultListSelectionModel
{
	public RowSelectionModel()
	{
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
}
