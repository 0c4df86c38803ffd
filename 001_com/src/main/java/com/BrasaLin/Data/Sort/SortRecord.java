/*
 * set() copies a trace's keys and timing and quantises its samples into a fixed-size short array
 * with one scale per trace. write() lays the record out at fixed offsets in a buffer, and
 * KeyComparator gives the order.
 */
package com.BrasaLin.Data.Sort;

import com.SoldeBex.Data.FloatArrayWrapper;

import java.nio.ByteBuffer;
import java.util.Comparator;

// one trace held for an external sort: its two sort keys, trace number and samples packed as scaled 16-bit values
public class SortRecord
{
	public static final int HeaderBytes = 40;

	// orders records by primary key, then secondary key, then trace number
	public static class KeyComparator implements Comparator<SortRecord>
	{
		public int compare(SortRecord a, SortRecord b)
		{
			if (a.primaryKey != b.primaryKey)
				return Integer.compare(a.primaryKey, b.primaryKey);
			if (a.secondaryKey != b.secondaryKey)
				return Integer.compare(a.secondaryKey, b.secondaryKey);
			return Long.compare(a.traceNumber, b.traceNumber);
		}
	}

	public int primaryKey, secondaryKey, sampleCount;
	public long traceNumber;
	public float firstSample, sampleInterval, scale;
	public final short[] samples;

	public SortRecord(int maxSamples)
	{
		samples = new short[maxSamples];
	}

	public void set(int primaryKey, int secondaryKey, long traceNumber, FloatArrayWrapper data)
	{
		this.primaryKey = primaryKey;
		this.secondaryKey = secondaryKey;
		this.traceNumber = traceNumber;
		firstSample = data.getFirstSampleCoord_WithShifts();
		sampleInterval = data.getSampleInterval();
		sampleCount = Math.min(samples.length, data.length());
		float max = data.absoluteMax();
		// The data's absoluteMax maps to 32767: with 65534 the scale is 2 and a sample of 1000 is
		// stored as 500. An all-zero trace keeps scale 1.
		scale = max > 0 ? max / Short.MAX_VALUE : 1.0f;
		for (int n = 0; n < sampleCount; n++)
			samples[n] = (short) Math.round(data.getSample(n) / scale);
	}

	/**
	 * Uses absolute puts, so the buffer's position is unchanged. Bytes 32 to 39 of the header are
	 * not written, and a record takes HeaderBytes + 2 * samples.length bytes.
	 */
	public void write(ByteBuffer buffer, int offset)
	{
		buffer.putInt(offset, primaryKey);
		buffer.putInt(offset + 4, secondaryKey);
		buffer.putLong(offset + 8, traceNumber);
		buffer.putFloat(offset + 16, firstSample);
		buffer.putFloat(offset + 20, sampleInterval);
		buffer.putFloat(offset + 24, scale);
		buffer.putInt(offset + 28, sampleCount);
		for (int n = 0; n < samples.length; n++)
			buffer.putShort(offset + HeaderBytes + 2 * n, n < sampleCount ? samples[n] : 0);
	}
}
