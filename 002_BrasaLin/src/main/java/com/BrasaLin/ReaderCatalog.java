package com.BrasaLin;

import java.util.ArrayList;
import java.util.List;

// The models that can be read on a sampled axis, by name: the project's near-surface velocity model.
public class ReaderCatalog
{
	public static final String VelocityModelName = "VelocityModel";

	public List<String> names()
	{
		ArrayList<String> names = new ArrayList<String>();
		names.add(VelocityModelName);
		return names;
	}

	public ControlFlags2 reader(String name)
	{
		return new ControlFlags2(new VelocityModel());
	}
}
