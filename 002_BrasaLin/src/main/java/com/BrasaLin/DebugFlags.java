package com.BrasaLin;

import com.SoldeBex.Data.ParameterTree;

// A project kept in a folder with a parameter file: its name, folder, parameter file and parameters
// (read by reader); debugMode switches its loaders to their alternate behaviour.
public class DebugFlags
{
	public static int debugMode = 0;
	public String projectName = "", directory = "", path = "";
	public final ParameterTree reader = new ParameterTree();
	public boolean loaded = false;
}
