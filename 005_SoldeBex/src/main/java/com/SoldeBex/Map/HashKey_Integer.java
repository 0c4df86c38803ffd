/*
 * Hash key wrapping one int; the int is its hash and equality.
 */
package com.SoldeBex.Map;

public class HashKey_Integer
{
	public int a;

	public HashKey_Integer(int a) { this.a = a; }

	public int hashCode() { return a; }

	public boolean equals(Object other) { return other instanceof HashKey_Integer && ((HashKey_Integer) other).a == a; }
}
