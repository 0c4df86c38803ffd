package com.BrasaLin.Data.Sort;

import java.io.DataOutput;
import java.io.IOException;

// where the traces of one key pair start in a sorted trace file and how many there are
public class TraceIndexEntry
{
	public int primaryKey, secondaryKey, traceCount = 0;
	public long firstRow = 0;

	public TraceIndexEntry(int primaryKey, int secondaryKey)
	{
		this.primaryKey = primaryKey;
		this.secondaryKey = secondaryKey;
	}

	public void write(DataOutput output) throws IOException
	{
		output.writeInt(primaryKey);
		output.writeInt(secondaryKey);
		output.writeLong(firstRow);
		output.writeInt(traceCount);
	}
}
