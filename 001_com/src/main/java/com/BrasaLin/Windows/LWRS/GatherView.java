/*
 * Shows the gather after the processing sequence for the current line. setSeismicData stores the
 * line and gives the worker a new Ensemble filled by copyToOtherEnsemble, not the holder's own
 * object. It puts the result into the single slot of the EnsembleOperation, refreshes it and
 * passes the line to the listener given at construction.
 */
package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOperation;

import java.awt.BorderLayout;

import javax.swing.JPanel;

// The gather of the velocity analysis after the processing sequence, shown again whenever the line changes.
public class GatherView extends JPanel
{
	protected LwrsContext.EnsembleHolder holder;
	protected EnsembleWorker_Sequence worker;
	protected EnsembleOperation view = new EnsembleOperation(1);
	protected SeismicLine line;
	protected GenericObjectListener listeners = new GenericObjectListener();

	public GatherView(LwrsContext.EnsembleHolder holder, GenericObjectListener.Listener listener, EnsembleWorker_Sequence worker)
	{
		super(new BorderLayout());
		this.holder = holder;
		this.worker = worker;
		listeners.addListener(listener);
		add(view, BorderLayout.CENTER);
	}

	public void setSeismicData(SeismicLine value)
	{
		line = value;
		try
		{
			// With no ensemble in the holder, nothing is shown or broadcast, though the line is
			// still stored.
			if (holder.ensemble == null)
				return;
			Ensemble copy = new Ensemble();
			holder.ensemble.copyToOtherEnsemble(copy);
			// Without a worker the copy is shown unprocessed.
			view.setEnsemble(0, worker == null ? copy : worker.work(copy));
			view.refresh();
			// Not reached when any step above throws; the exception goes to ExceptionMonitor
			// instead.
			listeners.broadcast(this, line);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
