package com.BrasaLin.Windows.Volume;

// Whether a running volume computation may go on: 0 stops it.
public class CancelState
	{
	protected static int state = 1;

	public static int getState()
		{
		return state;
		}
	}
