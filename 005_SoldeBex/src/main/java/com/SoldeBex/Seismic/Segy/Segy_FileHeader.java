/*
 * Reads and writes the binary file header fields that the SEG-Y code needs: sample format, samples
 * per trace, sample interval and extended text header count. read settles the byte order from the
 * format code and derives bytesPerTrace, and write stores the values at the offsets of Entry in
 * byteOrder.
 */
package com.SoldeBex.Seismic.Segy;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Segy_FileHeader
{
	public enum Entry
	{
		JobID(0), LineNumber(4), ReelNumber(8), EnsembleTraceCount(12), EnsembleTraceCountAuxiliary(14), SampleIntervalMicro(16),
		SampleIntervalMicroOriginal(18), SamplesPerTrace(20), SamplesPerTraceOriginal(22), FormatCode(24), TracesPerEnsembleExpected(26),
		Units(54), ExtendedTextHeaderCount(304);

		// offset in the 400-byte binary file header
		public final int ByteOffset;

		Entry(int byteOffset)
		{
			ByteOffset = byteOffset;
		}
	}

	public ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
	public int formatCode = 1;
	public int samplesPerTrace;
	public int sampleIntervalMicro;
	public int bytesPerSample = 4;
	public int bytesPerTrace = 240;
	public int extendedTextHeaders;

	/**
	 * Format codes 1, 2 and 5 give 4 bytes, 3 gives 2 and 8 gives 1; any other code gives -1,
	 * which read uses to reject a header.
	 */
	public static int bytesPerSample(int formatCode)
	{
		switch (formatCode)
		{
			case 3: return 2;
			case 8: return 1;
			case 1: case 2: case 5: return 4;
			default: return -1;
		}
	}

	// The byte order is the one in which the format code reads as a known code.
	public boolean read(byte[] header)
	{
		ByteBuffer buffer = ByteBuffer.wrap(header);
		byteOrder = ByteOrder.BIG_ENDIAN;
		if (bytesPerSample(buffer.order(byteOrder).getShort(Entry.FormatCode.ByteOffset)) < 0)
			byteOrder = ByteOrder.LITTLE_ENDIAN;
		buffer.order(byteOrder);
		formatCode = buffer.getShort(Entry.FormatCode.ByteOffset);
		// Counts are read unsigned; 1500 samples of format 1 give bytesPerTrace 240 + 1500 * 4 =
		// 6240.
		samplesPerTrace = buffer.getShort(Entry.SamplesPerTrace.ByteOffset) & 0xffff;
		sampleIntervalMicro = buffer.getShort(Entry.SampleIntervalMicro.ByteOffset) & 0xffff;
		extendedTextHeaders = Math.max(0, (int) buffer.getShort(Entry.ExtendedTextHeaderCount.ByteOffset));
		bytesPerSample = bytesPerSample(formatCode);
		bytesPerTrace = 240 + samplesPerTrace * bytesPerSample;
		return bytesPerSample > 0 && samplesPerTrace > 0;
	}

	/**
	 * Also switches the given buffer to byteOrder, and puts the interval and sample count into
	 * both the current and the original fields.
	 */
	public void write(ByteBuffer buffer)
	{
		buffer.order(byteOrder);
		buffer.putShort(Entry.SampleIntervalMicro.ByteOffset, (short) sampleIntervalMicro);
		buffer.putShort(Entry.SampleIntervalMicroOriginal.ByteOffset, (short) sampleIntervalMicro);
		buffer.putShort(Entry.SamplesPerTrace.ByteOffset, (short) samplesPerTrace);
		buffer.putShort(Entry.SamplesPerTraceOriginal.ByteOffset, (short) samplesPerTrace);
		buffer.putShort(Entry.FormatCode.ByteOffset, (short) formatCode);
	}
}
