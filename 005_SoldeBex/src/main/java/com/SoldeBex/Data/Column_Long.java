/*
 * Column of longs in a growing array that converts doubles and text to long when they are written.
 */
package com.SoldeBex.Data;

public class Column_Long extends Column_Abstract
{
	protected long[] values = new long[16];

	public double getDouble(int index) { return values[check(index)]; }
	public long getLong(int index) { return values[check(index)]; }
	public String getString(int index) { return Long.toString(values[check(index)]); }
	/**
	 * Doubles truncate toward zero, so 3.7 stores 3.
	 */
	public void putDouble(int index, double value) { putLong(index, (long) value); }

	public void putLong(int index, long value)
	{
		grow(index);
		values[index] = value;
	}

	public void putString(int index, String value)
	{
		String text = value.trim();
		// Case-insensitive true and false become 1 and 0; other text tries an integer parse, then
		// a decimal parse truncated, so "3.7" stores 3 and non-numeric text throws
		// NumberFormatException.
		if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))
			putLong(index, text.equalsIgnoreCase("true") ? 1 : 0);
		else
		{
			try { putLong(index, Long.parseLong(text)); }
			catch (NumberFormatException e) { putLong(index, (long) Double.parseDouble(text)); }
		}
	}

	protected int check(int index)
	{
		if (index >= count)
			throw new ArrayIndexOutOfBoundsException(index);
		return index;
	}

	protected void ensureCapacity(int capacity)
	{
		if (capacity > values.length)
			values = java.util.Arrays.copyOf(values, Math.max(capacity, 2 * values.length));
	}

	protected void move(int from, int to, int length) { System.arraycopy(values, from, values, to, length); }
	protected void reset(int from, int to) { java.util.Arrays.fill(values, from, to, 0); }

	public void clear(boolean freeMemory)
	{
		if (freeMemory)
			values = java.util.Arrays.copyOf(values, 16);
		count = 0;
	}
}
