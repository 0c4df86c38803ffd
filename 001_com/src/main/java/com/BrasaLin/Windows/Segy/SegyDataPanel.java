/*
 * Shows up to 100 traces of a SEG-Y file as wiggles, starting at the trace chosen in the spinner.
 * refresh reads the page into a new gather and hands it to the view. It runs when the spinner
 * changes, when the file reports a change, and when another file is set.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOperation;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

// The traces of a SEG-Y file as wiggles, a page of traces from the chosen first trace on.
public class SegyDataPanel extends JPanel implements GenericObjectListener.Listener
{
	protected static final int pageSize = 100;
	protected Segy segy;
	protected Segy_Dictionary dictionary;
	protected EnsembleOperation view = new EnsembleOperation(1);
	/**
	 * Steps by one page, so each click moves on 100 traces.
	 */
	protected JSpinner firstTrace = new JSpinner(new SpinnerNumberModel(0L, 0L, Long.MAX_VALUE, (long) pageSize));

	public SegyDataPanel(Segy segy, Segy_Dictionary dictionary)
	{
		super(new BorderLayout());
		this.dictionary = dictionary;
		view.setOptionsWidget(new EnsembleOptionsWidget(null));
		view.buildPanels();
		add(firstTrace, BorderLayout.NORTH);
		add(view, BorderLayout.CENTER);
		firstTrace.addChangeListener(e -> refresh());
		setSegy(segy);
	}

	public void setSegy(Segy value)
	{
		// In the constructor segy is still null, so there is no listener to remove.
		if (segy != null)
			segy.getListenerController().removeListener(this);
		segy = value;
		segy.getListenerController().addListener(this);
		refresh();
	}

	public void refresh()
	{
		try
		{
			// A null dictionary leaves the file's current dictionary in use.
			if (dictionary != null)
				segy.setSegyDictionary(dictionary);
			Ensemble ensemble = new Ensemble();
			long first = ((Number) firstTrace.getValue()).longValue();
			// Clipped to the traces left: with 250 traces and first 200 the page holds 50, and a
			// first trace past the end gives 0.
			segy.populateEnsemble(ensemble, first, (int) Math.max(0, Math.min(pageSize, segy.traceCount() - first)), dictionary != null, true);
			view.setEnsemble(0, ensemble);
			view.refresh();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object argument) { refresh(); }
}
