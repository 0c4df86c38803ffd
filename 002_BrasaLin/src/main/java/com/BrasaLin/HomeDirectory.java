package com.BrasaLin;

import com.SoldeBex.Shared.SharedApplicationData;

// The program's home folder, where its native libraries are kept.
public class HomeDirectory
{
	public static String getPath()
	{
		return SharedApplicationData.singleton().homeDirectory();
	}
}
