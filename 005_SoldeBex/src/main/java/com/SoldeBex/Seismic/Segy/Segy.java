/*
 * setFileName parses the binary header and derives the trace count that every reader and writer
 * relies on; until fileOK is set, the populate calls do nothing. Reads go through readTraces,
 * which merges consecutive trace numbers into single reads into a buffer ordered as the binary
 * header says. fillTrace then decodes headers via the Segy_Dictionary and samples via readSamples.
 * The output methods stream traces in batches of 1000 into a filtered copy or a
 * CompressedSeismicFile.
 */
package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.CompressedSeismicFile;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

// A SEG-Y file: 3200-byte text header, 400-byte binary header, then traces of a 240-byte header and samples.
public class Segy implements ISeismicFile
{
	/**
	 * Read only by populateEnsembleWithData, and headers are filled only when a dictionary is also
	 * set.
	 */
	public boolean keepHeaders;
	protected String fileName = "";
	protected boolean fileOK;
	protected long traceCount;
	protected long fileByteCount;
	/**
	 * 3200 text bytes plus 400 binary bytes; setFileName adds room for extended text headers.
	 */
	protected long firstTraceByte = 3600;
	protected byte[] ebcdic = new byte[3200];
	protected byte[] header = new byte[400];
	protected Segy_FileHeader binaryHeader = new Segy_FileHeader();
	protected Segy_Dictionary dictionary;
	/**
	 * populateEnsemble uses this buffer only when it can hold the whole request.
	 */
	protected ByteBuffer sequentialBuffer;
	/**
	 * Listeners are told after each setFileName unless notifyListeners is false.
	 */
	protected final GenericObjectListener listenerController = new GenericObjectListener();

	public void setFileName(String name)
	{
		setFileName(name, true);
	}

	public void setFileName(String name, boolean notifyListeners)
	{
		fileName = name;
		// These are reset first, so a failed open leaves an invalid file with no traces.
		fileOK = false;
		traceCount = 0;
		try (RandomAccessFile file = new RandomAccessFile(name, "r"))
		{
			fileByteCount = file.length();
			// A file shorter than 3600 bytes cannot hold both headers.
			if (fileByteCount >= 3600)
			{
				file.readFully(ebcdic);
				file.readFully(header);
				// fileOK is set only when binaryHeader.read accepts the 400 bytes.
				if (binaryHeader.read(header))
				{
					// Each extended text header adds 3200 bytes: two put the first trace at byte
					// 10000.
					firstTraceByte = 3600 + 3200L * binaryHeader.extendedTextHeaders;
					// A partial last trace is not counted. For example, 3600 + 1000*1240 + 100
					// bytes at 1240 bytes a trace gives 1000 traces. The max keeps the count from
					// going negative.
					traceCount = Math.max(0, (fileByteCount - firstTraceByte) / binaryHeader.bytesPerTrace);
					fileOK = true;
				}
			}
		}
		catch (Exception e)
		{
			// The exception is not reported; the file simply stays invalid with zero bytes.
			fileByteCount = 0;
		}
		if (notifyListeners)
			listenerController.broadcast(this, null);
	}

	public String fileName() { return fileName; }
	public boolean isFileOK() { return fileOK; }
	public long traceCount() { return traceCount; }
	public long fileByteCount() { return fileByteCount; }
	public int bytesPerTrace() { return binaryHeader.bytesPerTrace; }
	public int samplesPerTrace() { return binaryHeader.samplesPerTrace; }
	/**
	 * Converts microseconds to milliseconds: 2000 gives 2.0.
	 */
	public float sampleInterval() { return binaryHeader.sampleIntervalMicro / 1000f; }
	public byte[] ebcdicBytes() { return ebcdic; }
	public byte[] headerBytes() { return header; }
	public Segy_FileHeader binaryHeader() { return binaryHeader; }
	public GenericObjectListener getListenerController() { return listenerController; }
	public void setSegyDictionary(Segy_Dictionary dictionary) { this.dictionary = dictionary; }

	// Raw trace bytes of each read are left in this buffer, trace after trace from its start.
	public void setBufferForSequentialRead(ByteBuffer buffer)
	{
		sequentialBuffer = buffer;
	}

	public void populateEnsemble(Ensemble ensemble, long firstTrace, int count, boolean populateHeaders, boolean populateData)
	{
		// A negative count gives an empty range.
		populateEnsemble(ensemble, traceRange(firstTrace, Math.max(0, count)), count, populateHeaders, populateData);
	}

	public void populateEnsemble(Ensemble ensemble, long[] traces, int count, boolean populateHeaders, boolean populateData)
	{
		if (!fileOK)
			return;
		count = Math.min(count, traces.length);
		try (RandomAccessFile file = new RandomAccessFile(fileName, "r"))
		{
			int bytes = binaryHeader.bytesPerTrace;
			// The buffer must hold count*bytes. When the shared buffer is too small, a new one is
			// allocated and the raw bytes do not stay in sequentialBuffer.
			ByteBuffer buffer = sequentialBuffer != null && sequentialBuffer.capacity() >= count * bytes ? sequentialBuffer : ByteBuffer.allocate(count * bytes);
			// This also sets the byte order of a shared sequential buffer.
			buffer.order(binaryHeader.byteOrder);
			// read can be less than count when trace numbers are out of range; the read traces are
			// packed from the buffer's start, and one ensemble trace is added for each.
			int read = readTraces(file, traces, count, buffer);
			if (populateHeaders && dictionary != null)
				dictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
			for (int i = 0; i < read; i++)
				fillTrace(ensemble.addTrace(), buffer, i * bytes, populateHeaders && dictionary != null, populateData);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// Fills the samples of the traces whose file-index header equals fileIndex, from the trace their file-trace header names.
	@Override
	public void populateEnsembleWithData(Ensemble ensemble, int fileIndex)
	{
		EnsembleHeaderDictionary dict = ensemble.dictionary();
		if (!fileOK || !dict.containsEntry(HEADER_TABLE, FILE_INDEX) || !dict.containsEntry(HEADER_TABLE, FILE_TRACE))
			return;
		try (RandomAccessFile file = new RandomAccessFile(fileName, "r"))
		{
			int fileColumn = dict.getEntryIndex(HEADER_TABLE, FILE_INDEX);
			int traceColumn = dict.getEntryIndex(HEADER_TABLE, FILE_TRACE);
			boolean headers = keepHeaders && dictionary != null;
			if (headers)
				dictionary.prepareSeismicHeaderDictionary(dict);
			// One buffer of one trace is reused for every target.
			ByteBuffer buffer = ByteBuffer.allocate(binaryHeader.bytesPerTrace).order(binaryHeader.byteOrder);
			long[] trace = new long[1];
			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace target = ensemble.trace(i);
				trace[0] = (long) target.header().getDouble(traceColumn);
				// readTraces returns 0 for an out-of-range trace number, so that target keeps its
				// old samples.
				if ((int) target.header().getDouble(fileColumn) == fileIndex && readTraces(file, trace, 1, buffer) == 1)
					fillTrace(target, buffer, 0, headers, true);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// how many traces from firstTrace on (at most count) belong to the field record (FFID, trace-header bytes 9-12) of the first;
	// a read that fails throws
	public int recordLength(long firstTrace, int count) throws Exception
	{
		int length = 0;
		try (RandomAccessFile file = new RandomAccessFile(fileName, "r"))
		{
			ByteBuffer field = ByteBuffer.allocate(4).order(binaryHeader.byteOrder);
			int record = 0;
			// The loop stops at count, at the end of the file, or when the record number changes.
			// For example, values 7,7,7,8 with count 10 give 3.
			for (long trace = firstTrace; length < count && trace < traceCount; trace++, length++)
			{
				file.seek(firstTraceByte + trace * binaryHeader.bytesPerTrace + 8);
				file.readFully(field.array());
				// The first trace sets the record; later ones are compared with it, read in the
				// file's byte order.
				if (length > 0 && field.getInt(0) != record)
					break;
				record = field.getInt(0);
			}
		}
		return length;
	}

	protected static long[] traceRange(long first, int count)
	{
		long[] traces = new long[count];
		for (int i = 0; i < count; i++)
			traces[i] = first + i;
		return traces;
	}

	// Reads the listed traces (runs of consecutive ones at once) into the buffer; returns how many were read.
	protected int readTraces(RandomAccessFile file, long[] traces, int count, ByteBuffer buffer) throws Exception
	{
		int bytes = binaryHeader.bytesPerTrace;
		int read = 0;
		for (int i = 0; i < count; )
		{
			// Out-of-range trace numbers are skipped without a read and are not counted.
			if (traces[i] < 0 || traces[i] >= traceCount)
			{
				i++;
				continue;
			}
			int run = 1;
			// A run grows while each number is one more than the last: [5,6,7,10] gives runs of 3
			// and 1, so two seeks.
			while (i + run < count && traces[i + run] == traces[i] + run && traces[i + run] < traceCount)
				run++;
			file.seek(firstTraceByte + traces[i] * bytes);
			// Each run lands at read*bytes, packing the traces from the buffer's start; the buffer
			// must have an accessible backing array.
			file.readFully(buffer.array(), read * bytes, run * bytes);
			read += run;
			i += run;
		}
		return read;
	}

	protected void fillTrace(EnsembleTrace trace, ByteBuffer buffer, int offset, boolean populateHeaders, boolean populateData)
	{
		if (populateHeaders)
			dictionary.fillTraceHeader(buffer, offset, trace.header());
		if (!populateData)
			return;
		// A new array is made for each trace.
		float[] samples = new float[binaryHeader.samplesPerTrace];
		readSamples(buffer, offset, samples);
		FloatArrayWrapper data = trace.data();
		data.insertArray(samples, samples.length);
		data.setSampleInterval(sampleInterval());
		// Bytes 109-110 of the trace header (the delay recording time) give the first-sample
		// coordinate.
		data.setFirstSampleCoord(buffer.getShort(offset + 108));
	}

	protected void readSamples(ByteBuffer buffer, int traceOffset, float[] samples)
	{
		// Samples start after the 240-byte trace header and advance bytesPerSample each.
		int at = traceOffset + 240;
		for (int i = 0; i < samples.length; i++, at += binaryHeader.bytesPerSample)
		{
			// Code 1 is IBM float, 2 a 4-byte int, 3 a 2-byte int, 8 a 1-byte int; any other code
			// is read as an IEEE float.
			switch (binaryHeader.formatCode)
			{
				case 1: samples[i] = ibmToFloat(buffer.getInt(at)); break;
				case 2: samples[i] = buffer.getInt(at); break;
				case 3: samples[i] = buffer.getShort(at); break;
				case 8: samples[i] = buffer.get(at); break;
				default: samples[i] = buffer.getFloat(at);
			}
		}
	}

	public void changeSampleInterval(int sampleIntervalMicro) throws Exception
	{
		try (RandomAccessFile file = new RandomAccessFile(fileName, "rw"))
		{
			// The interval is changed in memory, re-encoded into the header bytes, and written
			// back just after the 3200-byte text header.
			binaryHeader.sampleIntervalMicro = sampleIntervalMicro;
			ByteBuffer buffer = ByteBuffer.wrap(header);
			binaryHeader.write(buffer);
			file.seek(3200);
			file.write(header);
			// The interval is also written into each trace header at offset 116; values above
			// 32767 do not fit the short.
			ByteBuffer value = ByteBuffer.allocate(2).order(binaryHeader.byteOrder).putShort(0, (short) sampleIntervalMicro);
			for (long i = 0; i < traceCount; i++)
			{
				file.seek(firstTraceByte + i * binaryHeader.bytesPerTrace + 116);
				file.write(value.array());
			}
		}
	}

	// Copies the file, keeping the traces whose 4-byte header value at the byte position lies in [low, high].
	public void outputHeaderFilteredVersion(String outputFileName, int bytePosition, int low, int high) throws Exception
	{
		int bytes = binaryHeader.bytesPerTrace;
		int batch = 1000;
		ByteBuffer buffer = ByteBuffer.allocate(batch * bytes).order(binaryHeader.byteOrder);
		try (RandomAccessFile in = new RandomAccessFile(fileName, "r"); RandomAccessFile out = new RandomAccessFile(outputFileName, "rw"))
		{
			// Any existing output is truncated before writing.
			out.setLength(0);
			// All headers up to the first trace are copied, including extended text headers.
			byte[] headers = new byte[(int) firstTraceByte];
			in.readFully(headers);
			out.write(headers);
			for (long first = 0; first < traceCount; first += batch)
			{
				// The last batch is smaller: 2500 traces go as 1000, 1000 and 500.
				int count = (int) Math.min(batch, traceCount - first);
				in.seek(firstTraceByte + first * bytes);
				in.readFully(buffer.array(), 0, count * bytes);
				for (int i = 0; i < count; i++)
				{
					// bytePosition is zero-based within the trace header, the value uses the
					// file's byte order, and both bounds are inclusive.
					int value = buffer.getInt(i * bytes + bytePosition);
					if (value >= low && value <= high)
						out.write(buffer.array(), i * bytes, bytes);
				}
			}
		}
	}

	// Writes every trace, resampled to the interval (microseconds), to a compressed file with one scale per trace.
	public void outputCompressedVersion(String outputFileName, int remapIntervalMicro) throws Exception
	{
		outputCompression(outputFileName, remapIntervalMicro, false);
	}

	// As outputCompressedVersion, but with one scale for each window of ten samples.
	public void outputWindowedCompression(String outputFileName, int remapIntervalMicro) throws Exception
	{
		outputCompression(outputFileName, remapIntervalMicro, true);
	}

	protected void outputCompression(String outputFileName, int remapIntervalMicro, boolean windowed) throws Exception
	{
		float interval = remapIntervalMicro / 1000f;
		// The sample count is rounded: 1501 samples at 2 ms remapped to 4 ms give 0.5 + 1501*2/4 =
		// 751.
		int samples = Math.max(1, (int) (0.5 + samplesPerTrace() * sampleInterval() / interval));
		// Windowed output uses 10-sample blocks; otherwise one block spans the trace.
		int blockSize = windowed ? 10 : samples;
		// Samples past the last full block are dropped: 751 samples give 75 blocks, keeping 750.
		int blockCount = Math.max(1, samples / blockSize);
		int recordBytes = CompressedSeismicFile.recordBytes(blockSize, blockCount);
		// The old file is deleted so writeHeader's 100 bytes start a fresh file.
		new File(outputFileName).delete();
		CompressedSeismicFile.writeHeader(outputFileName, interval, blockSize, blockCount);
		int bytes = binaryHeader.bytesPerTrace;
		int batch = 1000;
		ByteBuffer in = ByteBuffer.allocate(batch * bytes).order(binaryHeader.byteOrder);
		ByteBuffer out = ByteBuffer.allocate(batch * recordBytes);
		float[] trace = new float[samplesPerTrace()];
		float[] resampled = new float[blockSize * blockCount];
		try (RandomAccessFile input = new RandomAccessFile(fileName, "r"); RandomAccessFile file = new RandomAccessFile(outputFileName, "rw"))
		{
			for (long first = 0; first < traceCount; first += batch)
			{
				int count = (int) Math.min(batch, traceCount - first);
				readTraces(input, traceRange(first, count), count, in);
				for (int i = 0; i < count; i++)
				{
					readSamples(in, i * bytes, trace);
					// Resampling fills exactly blockSize*blockCount values from the trace at its
					// own interval.
					resample(trace, trace.length, sampleInterval(), resampled, interval);
					CompressedSeismicFile.encode(resampled, blockSize, blockCount, out, i * recordBytes);
				}
				// Each batch is appended after everything already written.
				file.seek(file.length());
				file.write(out.array(), 0, count * recordBytes);
			}
		}
	}

	// Linear interpolation of input (interval dtIn) at the output's sample times (interval dtOut); zero past the end.
	public static void resample(float[] input, int inputCount, float dtIn, float[] output, float dtOut)
	{
		for (int i = 0; i < output.length; i++)
		{
			// This is the position in input samples: with dtIn 2 and dtOut 4, i=3 gives 6. A
			// non-positive dtIn uses i itself.
			double position = dtIn > 0 ? i * dtOut / dtIn : i;
			int j = (int) position;
			if (j + 1 < inputCount)
				output[i] = (float) (input[j] + (position - j) * (input[j + 1] - input[j]));
			else
				output[i] = j < inputCount && position == j ? input[j] : 0f;
		}
	}

	public static float ibmToFloat(int bits)
	{
		// IBM floats hold a sign bit, a 7-bit exponent of 16 biased by 64, and a 24-bit fraction.
		// For example, 0x41100000 gives (1/16)*16 = 1.0.
		int fraction = bits & 0x00ffffff;
		// A zero fraction gives 0 whatever the sign and exponent.
		if (fraction == 0)
			return 0f;
		int exponent = ((bits >>> 24) & 0x7f) - 64;
		double value = fraction / (double) 0x1000000 * Math.pow(16, exponent);
		return (float) (bits < 0 ? -value : value);
	}

	public static int floatToIbm(float value)
	{
		// Zero and NaN both encode as 0.
		if (value == 0f || Float.isNaN(value))
			return 0;
		int sign = value < 0 ? 0x80000000 : 0;
		double magnitude = Math.abs(value);
		int exponent = 64;
		// The magnitude is brought into [1/16, 1): 1.0 becomes 0.0625 with exponent 65, giving
		// 0x41100000.
		while (magnitude >= 1.0)
		{
			magnitude /= 16;
			exponent++;
		}
		while (magnitude < 0.0625)
		{
			magnitude *= 16;
			exponent--;
		}
		int fraction = (int) Math.round(magnitude * 0x1000000);
		// A fraction that rounds up to 1.0 is renormalised by one hex digit.
		if (fraction >= 0x1000000)
		{
			fraction >>>= 4;
			exponent++;
		}
		// Underflow gives 0, and the exponent is capped at 127.
		if (exponent < 0)
			return 0;
		return sign | (Math.min(exponent, 127) << 24) | fraction;
	}

	public static int valueSize(DataType type)
	{
		// Short takes 2 bytes, Long and Double 8, and every other type 4.
		return type == DataType.Short ? 2 : type == DataType.Long || type == DataType.Double ? 8 : 4;
	}

	public static double readValue(ByteBuffer buffer, int at, DataType type)
	{
		if (type == DataType.Short)
			return buffer.getShort(at);
		if (type == DataType.Float)
			return buffer.getFloat(at);
		if (type == DataType.FloatIBM)
			return ibmToFloat(buffer.getInt(at));
		if (type == DataType.Long)
			return buffer.getLong(at);
		if (type == DataType.Double)
			return buffer.getDouble(at);
		// Any other type is read as a 4-byte int.
		return buffer.getInt(at);
	}

	public static void writeValue(ByteBuffer buffer, int at, DataType type, double value)
	{
		// Integer types are rounded, not truncated.
		if (type == DataType.Short)
			buffer.putShort(at, (short) Math.round(value));
		else if (type == DataType.Float)
			buffer.putFloat(at, (float) value);
		else if (type == DataType.FloatIBM)
			buffer.putInt(at, floatToIbm((float) value));
		else if (type == DataType.Long)
			buffer.putLong(at, Math.round(value));
		else if (type == DataType.Double)
			buffer.putDouble(at, value);
		else
			buffer.putInt(at, (int) Math.round(value));
	}
}
