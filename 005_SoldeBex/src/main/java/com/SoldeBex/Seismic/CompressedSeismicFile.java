/*
 * Writes and reads a block-scaled 8-bit trace file. writeHeader and encode are static so Segy can
 * produce files, and setFileName must read the header before populateEnsembleWithData can decode
 * records. Record length follows from block size and count through recordBytes, so a record is
 * found by index alone. A failed or mismatched header leaves valid false, and then every reader
 * returns zero or does nothing.
 */
package com.SoldeBex.Seismic;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

// The project's compressed trace file: a 100-byte header (magic, file index, sample interval, block size, block count),
// then one record a trace: a float time shift, then per block a float scale and one byte a sample (sample = byte / scale).
public class CompressedSeismicFile implements ISeismicFile
{
	/**
	 * setFileName checks this value; a file without it is not valid.
	 */
	public static final int MAGIC = 420024;
	public static final int HEADER_BYTES = 100;
	/**
	 * Written at byte 4; setFileName does not read it back.
	 */
	public static final int FILE_INDEX_VALUE = 1000;

	protected String fileName = "";
	protected boolean valid;
	protected float sampleInterval;
	protected int blockSize;
	protected int blockCount;

	public static int recordBytes(int blockSize, int blockCount)
	{
		// For example, blockSize 10 and blockCount 100 give 4 + 14*100 = 1404 bytes.
		return 4 + (4 + blockSize) * blockCount;
	}

	public static void writeHeader(String path, float sampleInterval, int blockSize, int blockCount) throws Exception
	{
		ByteBuffer header = ByteBuffer.allocate(HEADER_BYTES);
		header.putInt(0, MAGIC).putInt(4, FILE_INDEX_VALUE).putFloat(8, sampleInterval).putInt(12, blockSize).putInt(16, blockCount);
		try (RandomAccessFile file = new RandomAccessFile(path, "rw"))
		{
			file.write(header.array());
		}
	}

	public static void encode(float[] samples, int blockSize, int blockCount, ByteBuffer out, int offset)
	{
		// The time shift is always written as zero.
		out.putFloat(offset, 0f);
		offset += 4;
		for (int block = 0; block < blockCount; block++)
		{
			// The floor keeps an all-zero block from dividing by zero; its samples still encode as
			// 0.
			float peak = 1e-20f;
			for (int i = 0; i < blockSize; i++)
				peak = Math.max(peak, Math.abs(samples[block * blockSize + i]));
			// 125/peak maps the block peak to ±125, inside the byte range. For example, peak 2.5
			// gives scale 50, and sample -1.0 becomes -50. The cast truncates toward zero.
			float scale = 125f / peak;
			out.putFloat(offset, scale);
			offset += 4;
			for (int i = 0; i < blockSize; i++)
				out.put(offset++, (byte) (int) (scale * samples[block * blockSize + i]));
		}
	}

	public void setFileName(String path)
	{
		fileName = path;
		// valid is cleared first, so a failed open or short read leaves the file invalid; the
		// exception goes to ExceptionMonitor.
		valid = false;
		try (RandomAccessFile file = new RandomAccessFile(path, "r"))
		{
			byte[] bytes = new byte[HEADER_BYTES];
			file.readFully(bytes);
			ByteBuffer header = ByteBuffer.wrap(bytes);
			sampleInterval = header.getFloat(8);
			blockSize = header.getInt(12);
			blockCount = header.getInt(16);
			// The fields keep whatever was read even when invalid, but the getters check valid
			// first.
			valid = header.getInt(0) == MAGIC && blockSize > 0 && blockCount > 0;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public float sampleInterval()
	{
		return valid ? sampleInterval : 0f;
	}

	@Override
	public int samplesPerTrace()
	{
		return valid ? blockSize * blockCount : 0;
	}

	// Fills the samples of the traces whose file-index header equals fileIndex from the record their file-trace header names.
	@Override
	public void populateEnsembleWithData(Ensemble ensemble, int fileIndex)
	{
		EnsembleHeaderDictionary dict = ensemble.dictionary();
		// Nothing is read unless the ensemble has both the FileIndex and FileTrace headers.
		if (!valid || !dict.containsEntry(HEADER_TABLE, FILE_INDEX) || !dict.containsEntry(HEADER_TABLE, FILE_TRACE))
			return;
		try (RandomAccessFile file = new RandomAccessFile(fileName, "r"))
		{
			int fileColumn = dict.getEntryIndex(HEADER_TABLE, FILE_INDEX);
			int traceColumn = dict.getEntryIndex(HEADER_TABLE, FILE_TRACE);
			int bytes = recordBytes(blockSize, blockCount);
			// The record count comes from the file length; a partial trailing record is not
			// counted.
			long records = (file.length() - HEADER_BYTES) / bytes;
			ByteBuffer record = ByteBuffer.allocate(bytes);
			// One sample array is reused for every trace.
			float[] samples = new float[blockSize * blockCount];
			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				long index = (long) trace.header().getDouble(traceColumn);
				// Traces from other files, or with record indices outside the file, are left
				// untouched.
				if ((int) trace.header().getDouble(fileColumn) != fileIndex || index < 0 || index >= records)
					continue;
				file.seek(HEADER_BYTES + index * bytes);
				file.readFully(record.array());
				int offset = 4;
				for (int block = 0; block < blockCount; block++)
				{
					float scale = record.getFloat(offset);
					offset += 4;
					for (int j = 0; j < blockSize; j++)
						samples[block * blockSize + j] = record.get(offset++) / scale;
				}
				FloatArrayWrapper data = trace.data();
				data.insertArray(samples, samples.length);
				data.setSampleInterval(sampleInterval);
				// The first-sample coordinate comes from the record's time shift, which encode
				// writes as 0.
				data.setFirstSampleCoord(record.getFloat(0));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
