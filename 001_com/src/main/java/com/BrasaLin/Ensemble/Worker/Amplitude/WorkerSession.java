package com.BrasaLin.Ensemble.Worker.Amplitude;

// the last survey action recorded by the amplitude workers
public class WorkerSession
{
	protected static String button = "";

	public static String openSurveyButton()
	{
		return button;
	}

	public static void record(String value)
	{
		button = value;
	}
}
