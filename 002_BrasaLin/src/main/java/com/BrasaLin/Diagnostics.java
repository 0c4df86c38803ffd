package com.BrasaLin;

import com.SoldeBex.Shared.SharedApplicationData;

// Diagnostic settings of the user's parameter file.
public class Diagnostics
{
	public static String string_get(String key, String defaultValue)
	{
		return SharedApplicationData.singleton().getParameterTree().string_get(key, defaultValue);
	}
}
