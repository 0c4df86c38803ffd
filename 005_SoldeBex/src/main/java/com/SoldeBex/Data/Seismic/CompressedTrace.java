/*
 * Keeps one seismic trace as 16-bit samples plus a single float scale, and moves it to and from a
 * RandomAccessFile. The sampling constructor scales so the peak absolute sample maps to
 * Short.MAX_VALUE, and getData multiplies the stored shorts back by the scale. The file
 * constructor and write share one layout: a fixed header followed by the samples as big-endian
 * shorts.
 */
package com.SoldeBex.Data.Seismic;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

// a trace of a sparse CMP gather, its samples kept as 16-bit values of a common scale
public class CompressedTrace
{
	public int ShotID;
	public int ReceiverID;
	public long TraceTableIndex;
	public float Time;		// first sample coordinate
	public float Digi;		// sample interval
	public short[] Data;
	protected float scale;

	/**
	 * Header size in bytes: two ints, one long, three floats and the sample count, in the order
	 * write puts them.
	 */
	protected static final int HeaderBytes = 4 + 4 + 8 + 4 + 4 + 4 + 4;

	public CompressedTrace(int shotID, int receiverID, long traceTableIndex, float time, float digi, float[] samples, int count)
	{
		ShotID = shotID;
		ReceiverID = receiverID;
		TraceTableIndex = traceTableIndex;
		Time = time;
		Digi = digi;
		float peak = 0;
		for (int i = 0; i < count; i++) peak = Math.max(peak, Math.abs(samples[i]));
		// An all-zero trace keeps scale 1 so the division below never divides by zero; a peak of
		// 327.67 gives scale 0.01, so a sample of 100 is stored as 10000.
		scale = peak > 0 ? peak / Short.MAX_VALUE : 1.0f;
		Data = new short[count];
		for (int i = 0; i < count; i++) Data[i] = (short) Math.round(samples[i] / scale);
	}

	public CompressedTrace(RandomAccessFile file) throws Exception
	{
		byte[] head = new byte[HeaderBytes];
		file.readFully(head);
		ByteBuffer buffer = ByteBuffer.wrap(head);
		ShotID = buffer.getInt();
		ReceiverID = buffer.getInt();
		TraceTableIndex = buffer.getLong();
		Time = buffer.getFloat();
		Digi = buffer.getFloat();
		scale = buffer.getFloat();
		Data = new short[buffer.getInt()];
		byte[] samples = new byte[2 * Data.length];
		file.readFully(samples);
		// Reads exactly count shorts, so the sample bytes must directly follow the header as write
		// lays them out.
		ByteBuffer.wrap(samples).asShortBuffer().get(Data);
	}

	public void write(RandomAccessFile file) throws Exception
	{
		ByteBuffer buffer = ByteBuffer.allocate(HeaderBytes + 2 * Data.length);
		buffer.putInt(ShotID).putInt(ReceiverID).putLong(TraceTableIndex).putFloat(Time).putFloat(Digi).putFloat(scale).putInt(Data.length);
		buffer.asShortBuffer().put(Data);
		file.write(buffer.array());
	}

	public void getData(float[] d)
	{
		for (int i = 0; i < Data.length; i++) d[i] = Data[i] * scale;
	}
}
