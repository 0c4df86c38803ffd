package com.BrasaLin;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

// The trace header fields of a SEG-Y dictionary: name, byte position, stored and output type, scalar
// (the standard fields while the dictionary has none).
public class HeaderTab extends JPanel
{
	public static final String Table = "Segy";
	protected final Segy segy;
	protected final Segy_Dictionary dictionary;
	protected final DefaultTableModel model = new DefaultTableModel(new Object[] { "", "", "", "", "" }, 0);

	public HeaderTab(Segy segy, Segy_Dictionary dictionary)
	{
		super(new BorderLayout());
		this.segy = segy;
		this.dictionary = dictionary;
		if (dictionary.columns(Table).isEmpty())
			dictionary.addDefaultEntries();
		for (String name : dictionary.columns(Table))
		{
			Segy_Dictionary.Entry entry = dictionary.getEntry(Table, name);
			model.addRow(new Object[] { entry.name, entry.position, entry.dataType, entry.outputType, entry.modification });
		}
		add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
	}
}
