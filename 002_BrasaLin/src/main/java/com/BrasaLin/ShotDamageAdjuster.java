/*
 * Adds a percentage of each trace's elevation to a stored shot or receiver value, depending on
 * which of the tool's two buttons runs. Both routines read the elevation and the current value
 * from each trace header, write the sum into the row of the shot or receiver table that the
 * trace's StackTraceID maps to, and record the same value through history(). The constructor and
 * each routine first make sure the target column exists in both tables, so the column lookup finds
 * it. Errors anywhere go to ExceptionMonitor and stop the remaining traces.
 */
package com.BrasaLin;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Refraction.RefractionModel;

public class ShotDamageAdjuster extends AbstractTool implements ComponentInfo
{

	@Override public String getTitle()       { return strings[6]; }
	@Override public String getDescription() { return strings[7]; }

	@Override public String getDetail() { return strings[0]; }

	@Override public boolean isAvailable()
	{
		return true;
	}

	// the tool's buttons: the damage of the shots, of the receivers
	@Override public void updateShotTable() { applyShotDamage(); }
	@Override public void updateReceiverTable() { applyReceiverDamage(); }

	//=================================================================
	// Constructor

	public ShotDamageAdjuster()
	{
		super(3000);

		try {
			RefractionModel app = RefractionModel.getInstance();
			app.ensureShotColumn(strings[2], 0.0);
			app.ensureReceiverColumn(strings[2], 0.0);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	//=================================================================
	// Protected Functions

	/**
	 * Adds the elevation scaled by the widget's percentage to each trace's shot value
	 * and stores the result in the shot table and the trace headers.
	 * Traces whose elevation lies outside (-3000, 3000) are left unchanged.
	 */
	public void applyShotDamage()
	{
		try
		{
			if(ensemble.traceCount() < 1) return;

			RefractionModel app = RefractionModel.getInstance();
			// Re-ensured on every run, not only at construction, so column_indexOfColumn below
			// finds the column each time.
			app.ensureShotColumn(strings[2], 0.0);
			app.ensureReceiverColumn(strings[2], 0.0);

			int colSourceElevation = ensemble.dictionary().getEntryIndex(strings[4], strings[1]);
			int colShotDamage      = ensemble.dictionary().getEntryIndex(strings[3], strings[2]);

			HashMap_Integer shotMap = app.shotIndexMap();
			Table_Abstract  shotTable = app.shotTable();
			int             colShotIndex = shotTable.column_indexOfColumn(strings[2]);
			// The widget value is a percentage, and 0.01 turns it into a factor; e.g. 50 gives
			// 0.5, so elevation 200 and an original value of 10 yield 110.
			double          damageFactor = 0.01*Tools_Widget.extractDouble(parameterWidget, 50.0, 5.0, 100.0);

			for(int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trc            = ensemble.trace(t);
				// Several traces can map to the same shot row; each writes the row in turn, so the
				// value from the last such trace remains.
				int           shotIndex      = shotMap.get(trc.StackTraceID);
				double        elevation      = trc.header().getDouble(colSourceElevation);
				double        originalDamage = trc.header().getDouble(colShotDamage);

				// Both bounds are exclusive, so an elevation of exactly 3000 or -3000 leaves the
				// trace unchanged.
				if((elevation > -3000.0) && (elevation < 3000.0))
				{
					double newDamage = originalDamage + elevation*damageFactor;

					shotTable.putDouble(shotIndex, colShotIndex, newDamage);
					history().record(strings[3], strings[2], trc.StackTraceID, newDamage);
				}
			}
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Adds the elevation scaled by the widget's percentage to each trace's receiver value
	 * and stores the result in the receiver table and the trace headers.
	 * Traces whose elevation lies outside (-3000, 3000) are left unchanged.
	 */
	public void applyReceiverDamage()
	{
		try
		{
			// An empty ensemble returns before any column is created or any table is touched.
			if(ensemble.traceCount() < 1) return;

			RefractionModel app = RefractionModel.getInstance();
			app.ensureShotColumn(strings[2], 0.0);
			app.ensureReceiverColumn(strings[2], 0.0);

			int colSourceElevation = ensemble.dictionary().getEntryIndex(strings[4], strings[1]);
			int colShotDamage      = ensemble.dictionary().getEntryIndex(strings[5], strings[2]);

			// Same steps as applyShotDamage, but rows come from the receiver index map and the
			// current value comes from the header entry named by strings[5].
			HashMap_Integer receiverMap      = app.receiverIndexMap();
			Table_Abstract  receiverTable    = app.receiverTable();
			int             colReceiverIndex = receiverTable.column_indexOfColumn(strings[2]);
			double          damageFactor     = 0.01*Tools_Widget.extractDouble(parameterWidget, 50.0, 5.0, 100.0);

			for(int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trc            = ensemble.trace(t);
				int           receiverIndex  = receiverMap.get(trc.StackTraceID);
				double        elevation      = trc.header().getDouble(colSourceElevation);
				double        originalDamage = trc.header().getDouble(colShotDamage);

				if((elevation > -3000.0) && (elevation < 3000.0))
				{
					double newDamage = originalDamage + elevation*damageFactor;

					receiverTable.putDouble(receiverIndex, colReceiverIndex, newDamage);
					history().record(strings[5], strings[2], trc.StackTraceID, newDamage);
				}
			}
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	//=================================================================
	// Constants

	private final static String[] strings = new String[] {
		 ""
		,""
		,""
		,""
		,""
		,""
		,""
		,""
	};
}
