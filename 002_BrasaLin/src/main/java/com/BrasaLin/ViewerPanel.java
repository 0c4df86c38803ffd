/*
 * Builds the layout around one EnsembleViewPanel and shows the first shot at construction. While
 * the panel is on screen it follows ShotSelected messages from the shared Messenger. Every change
 * of shot goes through showShot, which fills a fresh Ensemble, hands it to the view and the area
 * plot, puts the shot and its trace count in the status bar, and repaints. A failure goes to
 * ExceptionMonitor and leaves the previous gather shown.
 */
package com.BrasaLin;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JPanel;

// The ensemble viewer: the gather of the selected shot (first the project's first shot) in the ensemble view's
// cells, with its summary, its stack and its amplitudes.
public class ViewerPanel extends EnsembleViewer implements Messenger.Listener
{
	protected final EnsembleViewPanel view = new EnsembleViewPanel(this);

	public ViewerPanel()
	{
		setLayout(new BorderLayout());
		view.headerPanel = new ChartView();
		// The status panel must be set before it is added to the south edge below.
		view.statusPanel = new StatusPanel();
		view.legendPanel = new PlotArea();
		JPanel cells = new JPanel(new GridLayout(1, 0, 3, 0));
		for (CellPanel cell : view.cellPanels)
			cells.add(cell);
		JPanel plots = new JPanel(new GridLayout(0, 1, 0, 3));
		plots.add(view.pointPanel);
		plots.add(view.linePanel);
		plots.add(view.areaPanel);
		add(view.label, BorderLayout.NORTH);
		add(cells, BorderLayout.CENTER);
		add(plots, BorderLayout.WEST);
		add(view.summaryPanel, BorderLayout.EAST);
		add(view.statusPanel, BorderLayout.SOUTH);
		RefractionModel model = RefractionModel.getInstance();
		// The shot id is read from the first column of the first row, so a null or empty table
		// leaves the viewer blank.
		if (model.shotTable() != null && model.shotTable().row_count() > 0)
			showShot(model.shotTable().getInt(0, 0));
	}

	@Override
	public void addNotify()
	{
		super.addNotify();
		Messenger.singleton().addListener(this);
	}

	@Override
	public void removeNotify()
	{
		// Unregistering while leaving the screen stops messages reaching a hidden panel, and
		// addNotify registers it again when it is shown.
		Messenger.singleton().removeListener(this);
		super.removeNotify();
	}

	public void showShot(int shot)
	{
		try
		{
			Ensemble ensemble = new Ensemble();
			RefractionModel.getInstance().ensemble_Shot(ensemble, shot, true);
			view.setEnsemble(ensemble);
			view.areaPanel.setEnsemble(ensemble);
			view.statusPanel.setText(shot + ": " + ensemble.traceCount());
			view.repaintAll();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object data)
	{
		if (message == Messenger.Message.ShotSelected && data instanceof Integer)
			showShot((Integer)data);
	}
}
