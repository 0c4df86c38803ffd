package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Refraction.RefractionModel;

// The batch-processing step of the results menu: records its processing options in the project history
// and keeps them in the project's parameters.
public class DebugFlags2 extends AbstractWorkerTask
{
	public boolean temperatureFlag = false;
	public boolean useConvectabs = false;
	public double laserFrequency = 0.0;

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			RefractionModel model = RefractionModel.getInstance();
			model.getParameters().bool_put("TemperatureFlag", temperatureFlag);
			model.getParameters().bool_put("UseConvectabs", useConvectabs);
			model.getParameters().double_put("LaserFrequency", laserFrequency);
			model.getHistory().addWithTime(temperatureFlag + " " + useConvectabs + " " + laserFrequency);
			model.saveParameters();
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
