package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

// Chooses the trace-table column that the pick tools show and edit; apply() makes it the pick column.
public class ViewDialog
{
	public boolean accepted = false;
	protected String column;

	public void showDialog()
	{
		accepted = false;
		try
		{
			JComboBox<String> box = new JComboBox<String>(RefractionModel.getInstance().traceData().traceTable().columns().toArray(new String[0]));
			box.setSelectedItem(PickSession.pickColumn);
			accepted = JOptionPane.showConfirmDialog(null, box, "", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION && box.getSelectedItem() != null;
			column = (String)box.getSelectedItem();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void apply()
	{
		PickSession.pickColumn = column;
	}
}
