/*
 * Base of the growable typed columns: subclasses hold the values, and this class keeps the row
 * count and turns writes past the end into growth.
 */
package com.SoldeBex.Data;

public abstract class Column_Abstract
{
	protected int count = 0;

	public int size() { return count; }

	public abstract double getDouble(int index);
	public abstract long getLong(int index);
	public abstract String getString(int index);
	public abstract void putDouble(int index, double value);
	public abstract void putLong(int index, long value);
	public abstract void putString(int index, String value);
	protected abstract void ensureCapacity(int capacity);
	protected abstract void move(int from, int to, int length);
	protected abstract void reset(int from, int to);

	public int getInt(int index) { return (int) getLong(index); }
	public float getFloat(int index) { return (float) getDouble(index); }
	public boolean getBool(int index) { return getLong(index) != 0; }
	public void putInt(int index, int value) { putLong(index, value); }
	public void putFloat(int index, float value) { putDouble(index, value); }
	public void putBool(int index, boolean value) { putLong(index, value ? 1 : 0); }

	public void resize(int rows)
	{
		ensureCapacity(rows);
		// Only rows beyond the old count are reset; shrinking keeps the storage and just lowers
		// count.
		if (rows > count)
			reset(count, rows);
		count = rows;
	}

	public void delete(int index)
	{
		move(index + 1, index, count - index - 1);
		count--;
	}

	protected void grow(int index)
	{
		// Writing index 5 into a column of 3 rows resets rows 3 and 4 and makes count 6.
		if (index >= count)
			resize(index + 1);
	}

	public abstract void clear(boolean freeMemory);
}
