/*
 * Shows one gather at a time from the refraction model: the spinner holds a row index into the
 * shot table. Each change of the spinner loads that shot's ensemble into a single-panel
 * EnsembleOperation and refreshes it. ShotSelected messages from the shared Messenger set the
 * spinner, so a selection made elsewhere follows the same path. The panel listens to the Messenger
 * only while it is part of a displayed hierarchy.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

// The shot gathers of the project, one at a time: chosen by their row in the shot table, or by a selection elsewhere.
public class EnsembleViewer extends JPanel implements ApplicationFrame, Messenger.Listener
{
	/**
	 * Holds a row index, not a shot number; the upper bound is open, so showShot checks the row
	 * against the table size.
	 */
	protected JSpinner shotSpinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
	protected EnsembleOptionsWidget optionsWidget = new EnsembleOptionsWidget(null);
	protected EnsembleOperation view = new EnsembleOperation(1);

	public EnsembleViewer()
	{
		super(new BorderLayout());
		view.setOptionsWidget(optionsWidget);
		view.buildPanels();
		add(shotSpinner, BorderLayout.NORTH);
		add(view, BorderLayout.CENTER);
		// Only a change fires showShot, so the initial row 0 is not shown until the spinner value
		// first changes.
		shotSpinner.addChangeListener(e -> showShot((Integer) shotSpinner.getValue()));
	}

	@Override
	public void addNotify()
	{
		super.addNotify();
		// Registered here and removed in removeNotify, so a viewer that leaves the displayed
		// hierarchy stops receiving messages.
		Messenger.singleton().addListener(this);
	}

	@Override
	public void removeNotify()
	{
		Messenger.singleton().removeListener(this);
		super.removeNotify();
	}

	// Shows the gather of the shot in the given row of the shot table.
	public void showShot(int row)
	{
		try
		{
			Table_Abstract shots = RefractionModel.getInstance().shotTable();
			// A missing table or an out-of-range row leaves the current display as it was.
			if (shots == null || row < 0 || row >= shots.row_count())
				return;
			Ensemble ensemble = new Ensemble();
			// Column 0 of the row is read as an int and passed to the model as the shot key.
			RefractionModel.getInstance().ensemble_Shot(ensemble, shots.getInt(row, 0), true);
			view.setEnsemble(0, ensemble);
			view.refresh();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object data)
	{
		if (message == Messenger.Message.ShotSelected && data instanceof Integer)
			shotSpinner.setValue(data);
	}
}
