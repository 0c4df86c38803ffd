/*
 * A scrolling list that showTrace refills with one "column value" line per entry of the header
 * dictionary for a trace.
 */
package com.BrasaLin;

import com.SoldeBex.Ensemble.EnsembleTrace;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

// Lists the header values of a trace, one line per header entry.
public class TraceList extends JScrollPane
{
	protected final Object owner;
	protected final DefaultListModel<String> lines = new DefaultListModel<String>();

	public TraceList(Object owner)
	{
		this.owner = owner;
		setViewportView(new JList<String>(lines));
	}

	public void showTrace(EnsembleTrace trace, com.SoldeBex.Ensemble.EnsembleHeaderDictionary dictionary)
	{
		lines.clear();
		// A null trace leaves the list empty without touching the dictionary; for example, entry
		// FFID with value 12 gives "FFID 12".
		for (int i = 0; trace != null && i < dictionary.size(); i++)
			lines.addElement(dictionary.getEntry(i).Column + " " + trace.header().getString(i));
	}
}
