package com.BrasaLin.Ensemble.Worker.Picker;

// editing mode of the pick workers: 0 is the normal mode
public class WorkerMode
{
	protected static int mode = 0;

	public static int getMode()
	{
		return mode;
	}
}
