package com.BrasaLin.Action.Export;

// run mode of the export actions: a non-zero flag lets an export go on
public class FlowControl
{
	protected static int mode = 0;

	public static int getModeFlag()
	{
		return mode == 0 ? 1 : 0;
	}
}
