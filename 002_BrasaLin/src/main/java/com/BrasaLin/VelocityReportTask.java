package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Refraction.RefractionModel;

// Reports a layer's apparent velocity (offset / time) from the picks of the configuration's trace table:
// the number of usable picks and their mean velocity, added to the project history.
public class VelocityReportTask extends AbstractWorkerTask
{
	public static final String LayerKey = "Layer";

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			int layer = parameters.int_get(LayerKey, 1), count = 0;
			double sum = 0;
			for (long row = 0; row < configuration.traceTable.rowCount(); row++)
			{
				float offset = configuration.traceTable.getFloat(row, configuration.offsetColumn);
				float time = configuration.traceTable.getFloat(row, configuration.timeColumn);
				if (configuration.traceTable.getInt(row, configuration.layerColumn) == layer && time > 0.1f && offset >= 10f)
				{
					sum += 1000.0 * offset / time;
					count++;
				}
			}
			RefractionModel.getInstance().getHistory().addWithTime(layer + " " + count + " " + (count > 0 ? sum / count : 0.0));
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			failureReason = e.getMessage();
			failed = true;
			return false;
		}
	}
}
