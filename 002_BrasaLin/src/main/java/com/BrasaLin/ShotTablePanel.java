/*
 * Panel with an ensemble table for the project's first shot. The key is the value in column 0 of
 * the shot table's first row.
 */
package com.BrasaLin;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

// The traces of the project's first shot in the ensemble table.
public class ShotTablePanel extends JPanel
{
	public ShotTablePanel()
	{
		super(new BorderLayout());
		EnsembleTablePane pane = new EnsembleTablePane();
		add(pane, BorderLayout.CENTER);
		try
		{
			RefractionModel model = RefractionModel.getInstance();
			// A missing or empty shot table leaves the pane empty instead of failing.
			if (model.shotTable() != null && model.shotTable().row_count() > 0)
			{
				Ensemble ensemble = new Ensemble();
				// The final false is the flag that SimulationPanel passes as true for the same
				// call.
				model.ensemble_Shot(ensemble, model.shotTable().getInt(0, 0), false);
				pane.setEnsemble(ensemble);
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
