/*
 * A panel whose "..." button picks a SEG-Y file and whose table load fills with the header values
 * of up to TraceCount traces, read through the dictionary. Each load reconfigures the same Segy
 * object and replaces every row and column of the table model.
 */
package com.BrasaLin;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Chooser;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

// The header values of the first traces of a SEG-Y file, read with the dictionary; the button opens a file.
public class TraceTab extends JPanel
{
	public static final int TraceCount = 100;
	protected final Segy segy;
	protected final Segy_Dictionary dictionary;
	protected final DefaultTableModel model = new DefaultTableModel();

	public TraceTab(Segy segy, Segy_Dictionary dictionary)
	{
		super(new BorderLayout());
		this.segy = segy;
		this.dictionary = dictionary;
		JButton open = new JButton("...");
		open.addActionListener(e -> {
			String path = Tools_Chooser.getFileName();
			if (path != null)
				load(path);
		});
		add(open, BorderLayout.NORTH);
		add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
	}

	public void load(String path)
	{
		try
		{
			segy.setSegyDictionary(dictionary);
			segy.setFileName(path);
			Ensemble ensemble = new Ensemble();
			// A file of 40 traces reads all 40; a file of 5000 reads the first 100.
			segy.populateEnsemble(ensemble, 0, (int)Math.min(TraceCount, segy.traceCount()), true, false);
			int columns = ensemble.dictionary().size();
			// From here on, a failure leaves the table cleared or only partly filled.
			model.setRowCount(0);
			model.setColumnCount(0);
			for (int c = 0; c < columns; c++)
				model.addColumn(ensemble.dictionary().getEntry(c).Column);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				Object[] row = new Object[columns];
				for (int c = 0; c < columns; c++)
					row[c] = ensemble.trace(t).header().getString(c);
				model.addRow(row);
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
