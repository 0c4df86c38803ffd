/*
 * check() returns the same private static array, which starts empty.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

public class CancelCheck
{
	private static int[] state = new int[0];

	public static int[] check()
	{
		return state;
	}
}
