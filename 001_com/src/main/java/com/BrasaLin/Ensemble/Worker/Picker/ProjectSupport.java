package com.BrasaLin.Ensemble.Worker.Picker;

// project-wide switches of the pick workers
public class ProjectSupport
{
	public static boolean rangeFilterEnabled = false;
}
