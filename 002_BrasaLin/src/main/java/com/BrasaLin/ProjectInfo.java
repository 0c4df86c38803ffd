package com.BrasaLin;

import com.SoldeBex.Data.ParameterTree;

// A project to be created: its properties (name and options), written as its parameter file.
public class ProjectInfo
{
	public final ParameterTree properties = new ParameterTree();
}
