package com.BrasaLin.Seismic;

// The samples of one trace kept as shorts with their scale (sample value = short / scale), with the trace's keys
public class QueryOrigin
{
	public int groupId, traceId, timeStamp;
	public float scale = 1.0F;
	public short[] samples;
}
