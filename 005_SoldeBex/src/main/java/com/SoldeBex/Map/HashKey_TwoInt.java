/*
 * Hash key for an int pair; equal when both fields match, hashed as 31*a+b.
 */
package com.SoldeBex.Map;

public class HashKey_TwoInt
{
	public int a;
	public int b;

	public HashKey_TwoInt(int a, int b)
	{
		this.a = a;
		this.b = b;
	}

	public int hashCode() { return 31 * a + b; }

	public boolean equals(Object other)
	{
		return other instanceof HashKey_TwoInt && ((HashKey_TwoInt) other).a == a && ((HashKey_TwoInt) other).b == b;
	}
}
