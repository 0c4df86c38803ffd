/*
 * Lists up to 200 trace headers of a SEG-Y file in a table, starting at the spinner's trace.
 * refresh applies the dictionary, reads that page into a gather and rebuilds the table columns
 * from the gather's header dictionary. The panel listens to both the file and the dictionary while
 * it is on screen. addNotify and removeNotify add and drop those listeners, and the listening flag
 * keeps them from being added twice.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.DefaultTableModel;

// The trace headers of a SEG-Y file as the dictionary reads them: a row per trace from the chosen first trace on,
// a column per header; read again whenever the file changes. Read-only panels (wizards) don't let the cells be edited.
public class SegyHeaderPanel extends JPanel implements GenericObjectListener.Listener
{
	protected static final int rowCount = 200;
	protected Segy segy;
	protected Segy_Dictionary dictionary;
	protected boolean readOnly;
	/**
	 * Every cell's editability follows the readOnly flag alone.
	 */
	protected DefaultTableModel model = new DefaultTableModel()
	{
		@Override
		public boolean isCellEditable(int row, int column) { return !readOnly; }
	};
	/**
	 * Steps by one page of 200 rows.
	 */
	protected JSpinner firstTrace = new JSpinner(new SpinnerNumberModel(0L, 0L, Long.MAX_VALUE, (long) rowCount));
	private boolean listening;

	public SegyHeaderPanel(Segy segy, Segy_Dictionary dictionary)
	{
		this(segy, dictionary, false);
	}

	public SegyHeaderPanel(Segy segy, Segy_Dictionary dictionary, boolean readOnly)
	{
		super(new BorderLayout());
		this.readOnly = readOnly;
		this.segy = segy;
		this.dictionary = dictionary;
		add(firstTrace, BorderLayout.NORTH);
		add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
		firstTrace.addChangeListener(e -> refresh());
		segy.getListenerController().addListener(this);
		dictionary.getListenerController().addListener(this);
		// Marked here, so the addNotify that follows when the panel is first shown does not
		// register a second time.
		listening = true;
		refresh();
	}

	@Override
	public void addNotify()
	{
		super.addNotify();
		// Back on screen after a removal: listen again and reread, since the file or dictionary
		// may have changed meanwhile.
		if (!listening)
		{
			segy.getListenerController().addListener(this);
			dictionary.getListenerController().addListener(this);
			listening = true;
			refresh();
		}
	}

	@Override
	public void removeNotify()
	{
		if (listening)
		{
			// Off screen, the panel no longer reacts to the file or the dictionary.
			segy.getListenerController().removeListener(this);
			dictionary.getListenerController().removeListener(this);
			listening = false;
		}
		super.removeNotify();
	}

	public void refresh()
	{
		try
		{
			segy.setSegyDictionary(dictionary);
			Ensemble ensemble = new Ensemble();
			long first = ((Number) firstTrace.getValue()).longValue();
			// Rows are clipped to the traces left: 300 traces from 250 gives 50 rows.
			segy.populateEnsemble(ensemble, first, (int) Math.max(0, Math.min(rowCount, segy.traceCount() - first)), true, false);
			EnsembleHeaderDictionary d = ensemble.dictionary();
			Object[] names = new Object[d.size()];
			for (int c = 0; c < names.length; c++)
				names[c] = d.getEntry(c).Column;
			// Column names come from the header dictionary; all old rows are dropped before the
			// new ones are added.
			model.setDataVector(new Object[0][], names);
			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				Object[] row = new Object[names.length];
				for (int c = 0; c < names.length; c++)
					row[c] = ensemble.trace(i).header().getDouble(c);
				model.addRow(row);
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object argument) { refresh(); }
}
