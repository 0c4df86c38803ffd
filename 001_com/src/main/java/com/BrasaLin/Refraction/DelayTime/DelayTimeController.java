package com.BrasaLin.Refraction.DelayTime;

import com.BrasaLin.Refraction.RefractionModel;

// brings the delay-time views back in step with the project after its picks changed
public class DelayTimeController
{
	protected static DelayTimeController instance;

	public static DelayTimeController getInstance()
	{
		if (instance == null)
			instance = new DelayTimeController();
		return instance;
	}

	// reloads the project's tables and traces
	public boolean refresh()
	{
		return RefractionModel.getInstance().refresh();
	}
}
