/*
 * Column of doubles in a growing array; with singlePrecision every stored value is rounded through
 * float, and its text is printed in float form.
 */
package com.SoldeBex.Data;

public class Column_Double extends Column_Abstract
{
	protected double[] values = new double[16];
	protected final boolean singlePrecision;

	public Column_Double() { this(false); }

	public Column_Double(boolean singlePrecision) { this.singlePrecision = singlePrecision; }

	public double getDouble(int index) { return values[check(index)]; }
	/**
	 * The cast truncates toward zero: 2.9 reads as 2 and -2.9 as -2.
	 */
	public long getLong(int index) { return (long) values[check(index)]; }

	public String getString(int index)
	{
		double value = values[check(index)];
		return singlePrecision ? Float.toString((float) value) : Double.toString(value);
	}

	public void putDouble(int index, double value)
	{
		grow(index);
		values[index] = singlePrecision ? (float) value : value;
	}

	public void putLong(int index, long value) { putDouble(index, value); }
	public void putString(int index, String value) { putDouble(index, Double.parseDouble(value.trim())); }

	protected int check(int index)
	{
		// Reads at or past count throw even when the array already has room for them.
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
