/*
 * Exposes one class-wide int array of flags through current().
 */
package com.BrasaLin.Seismic.Echos;

public class EchoFlags
{
	private static int[] flags;

	public static int[] current()
	{
		return flags;
	}
}
