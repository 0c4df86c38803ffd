/*
 * Builds a panel whose button calls run(), which loads the traces of the group chosen in the
 * spinner into a fresh ensemble. The ensemble is passed through the worker sequence, and the
 * resulting header dictionary becomes the table's columns, with one row per trace. Each press
 * rebuilds the table from scratch.
 */
package com.BrasaLin.Windows.Volume.Stack.Attributes;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Volume.VolumeData;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.DefaultTableModel;

// Runs the attribute sequence over a group of traces of a volume and lists the header values it leaves.
public class AttributesLoader extends JPanel
{
	protected VolumeData volume;
	protected EnsembleWorker_Sequence worker;
	/**
	 * Group numbers start at 0 and step by 1.
	 */
	protected JSpinner groupSpinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
	protected JButton runButton = new JButton("");
	protected DefaultTableModel model = new DefaultTableModel();

	public AttributesLoader(VolumeData volume, EnsembleWorker_Sequence worker)
	{
		super(new BorderLayout());
		this.volume = volume;
		this.worker = worker;
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(groupSpinner);
		top.add(runButton);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
		runButton.addActionListener(e -> run());
	}

	public void run()
	{
		try
		{
			Ensemble ensemble = new Ensemble();
			volume.populateEnsembleByGroup(ensemble, (Integer) groupSpinner.getValue(), true);
			// A null worker shows the headers just as the volume filled them.
			Ensemble result = worker == null ? ensemble : worker.work(ensemble);
			EnsembleHeaderDictionary d = result.dictionary();
			Object[] names = new Object[d.size()];
			for (int c = 0; c < names.length; c++)
				names[c] = d.getEntry(c).Column;
			// Setting an empty row array replaces the columns and drops the rows of an earlier
			// run, so a second press does not stack rows onto the first.
			model.setDataVector(new Object[0][], names);
			for (int i = 0; i < result.traceCount(); i++)
			{
				Object[] row = new Object[names.length];
				for (int c = 0; c < names.length; c++)
					row[c] = result.trace(i).header().getDouble(c);
				model.addRow(row);
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
