/*
 * Loops over the rows of the shared model's shot table, fills one reused gather with the traces of
 * each row's shot (the key in column 0) and hands it to the model's analyzer with the column named
 * by source. A failed shot is recorded and the next one still runs. Cancelling ends the loop
 * early, but the model is still updated and true returned.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.DelayTime.DelayTimeAnalyzer;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionModel;

// Runs the delay-time analysis over every shot of the project: the fit of each pick to the delay-time model goes to
// the source column, and the shot and receiver delays are updated.
public class DelayTimeAction extends BaseAction
{
	public boolean immediate = false, interactive = true, enforceMonotonic = true, usePreviousCoefficients = true;
	public boolean anchorTopLayer = false, setBottomElevation = true, threshold = false, firstMode = true;
	public boolean optionOne = false, optionTwo = false, optionThree = false;
	public double range = 0, stretch = 0;
	public int count = 1;
	public float value = 0;
	/**
	 * The column passed to the analyzer for every shot; it starts as the delay-time model's time
	 * column.
	 */
	public String source = DelayTimeModel.TimeColumn, pickSource = null;
	public ParameterTree properties = new ParameterTree();

	public boolean execute(IProgressMonitor monitor)
	{
		RefractionModel model = RefractionModel.getInstance();
		Table_Abstract shots = model.shotTable();
		if (shots == null)
			return false;
		Ensemble ensemble = new Ensemble();
		DelayTimeAnalyzer analyzer = model.analyzer();
		int rows = shots.row_count();
		for (int row = 0; row < rows && !cancelled; row++)
		{
			try
			{
				model.ensemble_Shot(ensemble, shots.getInt(row, 0), false);
				analyzer.analyze(ensemble, source, true);
			}
			catch (Exception e) { ExceptionMonitor.add(e); }
			// Progress is set after each shot, e.g. with 4 rows it reaches 25% after the first;
			// with no rows neither the loop nor this division runs.
			setPercentDone(100.0 * (row + 1) / rows);
		}
		model.update();
		return true;
	}
}
