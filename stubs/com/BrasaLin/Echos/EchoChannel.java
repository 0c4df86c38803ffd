// Stand-in for the seismic-processing system's Java API (a native host program that is not available): a query for the shot or receiver records of a line. It finds no entries.
package com.BrasaLin.Echos;

import java.util.ArrayList;
import java.util.List;

public class EchoChannel
{
	private final List<EchoEntry> entries = new ArrayList<>();

	public static EchoChannel defaultShot()
	{
		return new EchoChannel();
	}

	public static EchoChannel defaultRec()
	{
		return new EchoChannel();
	}

	public static EchoChannel getPrimaryChannel()
	{
		return defaultShot();
	}

	public static EchoChannel getEchosUser2()
	{
		return defaultShot();
	}

	public static EchoChannel getSecondaryChannel()
	{
		return defaultRec();
	}

	public List<EchoEntry> getEntries()
	{
		return entries;
	}
}
