/*
 * Hash key over an int array, cloned on construction and setKey, compared element by element.
 */
package com.SoldeBex.Map;

import java.util.Arrays;

public class HashKey_Integers
{
	protected int[] keys;

	public HashKey_Integers(int... keys) { this.keys = keys.clone(); }

	public void setKey(int... keys) { this.keys = keys.clone(); }

	public int hashCode() { return Arrays.hashCode(keys); }

	public boolean equals(Object other) { return other instanceof HashKey_Integers && Arrays.equals(((HashKey_Integers) other).keys, keys); }
}
