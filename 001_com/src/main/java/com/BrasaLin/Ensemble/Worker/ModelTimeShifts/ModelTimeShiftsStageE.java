package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

// takes the model's shot and receiver delay times back out of the traces; also keeps the run state the model-shift steps share
public class ModelTimeShiftsStageE extends ModelTimeShiftsStageB
{
	protected static int[] state = new int[5];

	protected int sign()
	{
		return 1;
	}

	public static int[] current()
	{
		return state;
	}

	public static int[] bracket()
	{
		return state;
	}

	public static void update(int[] value)
	{
		state = value;
	}
}
