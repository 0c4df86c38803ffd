/*
 * Stores the pick QC settings under PickQC and saves the project parameters. The minimum velocity
 * comes from the action's parameters, falling back to the stored value and then to 100; the
 * max-time switch and limit come from the public fields.
 */
package com.BrasaLin.Action.QC;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionModel;

// keeps the pick QC settings in the project's parameters, where QualityCheck reads them
public class QcAction extends BaseAction
{
	public static final String SettingsKey = "PickQC", MinVelocityKey = "MinimumVelocity", MaxTimeEnabledKey = "MaximumTimeEnabled", MaxTimeKey = "MaximumTime";

	public boolean extraEnabled = false;
	public double extraValue = 150;

	public boolean execute(IProgressMonitor monitor)
	{
		RefractionModel model = RefractionModel.getInstance();
		ParameterTree settings = model.getParameters().ParameterTree_get(SettingsKey);
		settings.double_put(MinVelocityKey, parameters.double_get(MinVelocityKey, settings.double_get(MinVelocityKey, 100)));
		settings.bool_put(MaxTimeEnabledKey, extraEnabled);
		settings.double_put(MaxTimeKey, extraValue);
		model.saveParameters();
		return true;
	}
}
