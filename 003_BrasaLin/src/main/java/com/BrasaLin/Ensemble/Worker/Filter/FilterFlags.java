/*
 * current() returns the same private static array, which starts empty.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

public class FilterFlags
{
	private static int[] flags = new int[0];

	public static int[] current()
	{
		return flags;
	}
}
