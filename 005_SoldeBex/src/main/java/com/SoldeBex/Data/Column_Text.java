/*
 * Column that stores every value as text, writing numbers and booleans in their Java string form
 * and parsing them back on numeric reads.
 */
package com.SoldeBex.Data;

public class Column_Text extends Column_Abstract
{
	protected String[] values = new String[16];

	public double getDouble(int index) { return Double.parseDouble(getString(index).trim()); }

	public long getLong(int index)
	{
		// Integer parse first, then a decimal parse truncated toward zero, so " 7.9 " reads as 7.
		String text = getString(index).trim();
		try { return Long.parseLong(text); }
		catch (NumberFormatException e) { return (long) Double.parseDouble(text); }
	}

	public String getString(int index)
	{
		if (index >= count)
			throw new ArrayIndexOutOfBoundsException(index);
		// Slots never written hold null and read as the empty string, so a numeric read of one
		// throws NumberFormatException.
		return values[index] == null ? "" : values[index];
	}

	public boolean getBool(int index)
	{
		String text = getString(index).trim();
		// Case-insensitive true or false answer directly; any other text is true when it parses to
		// a nonzero number.
		if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))
			return text.equalsIgnoreCase("true");
		return getDouble(index) != 0;
	}

	public void putDouble(int index, double value) { putString(index, Double.toString(value)); }
	public void putLong(int index, long value) { putString(index, Long.toString(value)); }
	/**
	 * Overridden so floats keep their Float.toString form and booleans are written as true or
	 * false, not 1 or 0.
	 */
	public void putFloat(int index, float value) { putString(index, Float.toString(value)); }
	public void putBool(int index, boolean value) { putString(index, Boolean.toString(value)); }

	public void putString(int index, String value)
	{
		grow(index);
		values[index] = value;
	}

	protected void ensureCapacity(int capacity)
	{
		if (capacity > values.length)
			values = java.util.Arrays.copyOf(values, Math.max(capacity, 2 * values.length));
	}

	protected void move(int from, int to, int length) { System.arraycopy(values, from, values, to, length); }
	protected void reset(int from, int to) { java.util.Arrays.fill(values, from, to, null); }

	public void clear(boolean freeMemory)
	{
		if (freeMemory)
			values = java.util.Arrays.copyOf(values, 16);
		count = 0;
	}
}
