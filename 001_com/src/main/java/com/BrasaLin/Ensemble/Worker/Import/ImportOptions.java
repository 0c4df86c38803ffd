/*
 * Acts as the source worker of a sequence. prepareSource takes the refraction model and counts its
 * units, which are shot rows or trace-table rows, and then hasMoreEnsembles and nextEnsemble are
 * called until next reaches total. In Shot mode each call loads one shot; in Sequential mode each
 * call loads a block of consecutive trace rows. The same ensemble field is returned by
 * nextEnsemble and by output(0).
 */
package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;

// source step: delivers the traces of the open project, shot by shot or in blocks of trace-table rows
public class ImportOptions extends EnsembleWorker_Base
{
	public enum ImportMode
	{
		Shot,
		Sequential
	}

	public static final String ModeKey = "ImportMode", BlockKey = "BlockSize";

	protected RefractionModel model;
	protected Ensemble ensemble = new Ensemble();
	protected long next = 0, total = 0, done = 0;

	public ImportOptions()
	{
		isSource = true;
		acceptsInput = false;
	}

	public String uniqueID()
	{
		return getClass().getName();
	}

	public void setMode(ImportMode mode)
	{
		parameters.string_put(ModeKey, mode.name());
	}

	public ImportMode getMode()
	{
		// A missing or unrecognised mode falls back to Shot, and the comparison ignores case.
		String mode = parameters.string_get(ModeKey, ImportMode.Shot.name());
		return mode.equalsIgnoreCase(ImportMode.Sequential.name()) ? ImportMode.Sequential : ImportMode.Shot;
	}

	public boolean prepareSource()
	{
		model = RefractionModel.getInstance();
		// The method returns false when there is no model or no seismic data, and also when the
		// count is zero, so an empty project starts no run.
		if (model == null || !model.hasSeismicData())
			return false;
		resetInputWorker();
		return total > 0;
	}

	public void resetInputWorker()
	{
		next = done = 0;
		try
		{
			// total counts shots in Shot mode but trace rows in Sequential mode, so the units
			// behind percentDone depend on the mode.
			total = getMode() == ImportMode.Shot ? model.shotTable().row_count() : model.getTraceData().traceTable().rowCount();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			total = 0;
		}
	}

	public boolean hasMoreEnsembles()
	{
		return next < total;
	}

	public Ensemble nextEnsemble()
	{
		try
		{
			if (getMode() == ImportMode.Shot)
			{
				// The shot to load is read from column 0 of shot-table row next.
				model.ensemble_Shot(ensemble, model.shotTable().getInt((int) next, 0), true);
				next++;
			}
			else
			{
				// With a block size of 1000 and 2500 rows, successive calls deliver 1000, 1000 and
				// 500 rows, because the min keeps the last block inside the table.
				int count = (int) Math.min(total - next, parameters.int_get(BlockKey, 1000));
				long[] rows = new long[count];
				for (int i = 0; i < count; i++)
					rows[i] = next + i;
				model.ensemble_Indices(ensemble, rows, count, true);
				next += count;
			}
			done = next;
			statusMessage = done + " / " + total;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			// Jumping next to total makes hasMoreEnsembles false, and an empty ensemble is
			// returned instead of a partly filled one.
			next = total;
			ensemble = new Ensemble();
		}
		return ensemble;
	}

	public double percentDone()
	{
		// For example, 250 of 1000 gives 25.0, and a zero total reports 0 rather than dividing by
		// zero.
		return total > 0 ? 100.0 * done / total : 0;
	}

	public int outputCount()
	{
		return 1;
	}

	public boolean outputValid(int index)
	{
		return index == 0;
	}

	public Ensemble output(int index)
	{
		return ensemble;
	}

	protected void work(Ensemble input)
	{
		ensemble = input;
	}
}
