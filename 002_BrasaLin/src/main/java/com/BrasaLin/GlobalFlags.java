package com.BrasaLin;

import java.nio.ByteBuffer;

// A record of a chunked record file: its offset (the sort key), its key and its value; 16 bytes big-endian.
// trace set: record headers are read and written without their fields (recovery).
public class GlobalFlags
{
	public static final int Size = 16;
	public static boolean trace = false;
	public long offset;
	public int key;
	public float value;

	public GlobalFlags(long offset, int key, float value)
	{
		this.offset = offset;
		this.key = key;
		this.value = value;
	}

	public void writeTo(ByteBuffer buffer, int position)
	{
		buffer.putLong(position, offset);
		buffer.putInt(position + 8, key);
		buffer.putFloat(position + 12, value);
	}

	public static GlobalFlags readFrom(ByteBuffer buffer, int position)
	{
		return new GlobalFlags(buffer.getLong(position), buffer.getInt(position + 8), buffer.getFloat(position + 12));
	}
}
