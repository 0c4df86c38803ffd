/*
 * Writes a SEG-Y file in two steps. prepareFile empties fileName and writes the 3200-byte text
 * header and the 400-byte binary header, then each appendEnsemble call adds that ensemble's traces
 * at the end of the file. Each trace takes 240 header bytes plus four bytes per sample, so 1000
 * samples give 4240 bytes. tracesWritten numbers traces across calls and starts again at 1 after
 * each prepareFile.
 */
package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;

// Writes ensembles to a big-endian SEG-Y file with IBM float samples; the dictionary places header values.
public class Segy_Exporter
{
	public String fileName = "";
	public Segy_Dictionary dictionary = new Segy_Dictionary();
	public int numSamples;
	public float sampleInterval = 4f;
	public float amplitudeScale = 1f;
	public ArrayList<String> textHeader = new ArrayList<String>();
	protected boolean unitsFeet;
	protected long tracesWritten;

	public void setUnits(boolean feet)
	{
		unitsFeet = feet;
	}

	// Creates the file with its text header (the lines of textHeader, in EBCDIC) and binary header.
	public void prepareFile() throws Exception
	{
		StringBuilder text = new StringBuilder();
		// Forty lines, each a "C", its number and its text, padded or cut to 80 characters, give
		// 3200 characters.
		for (int line = 0; line < 40; line++)
		{
			String content = String.format("C%2d %s", line + 1, line < textHeader.size() ? textHeader.get(line) : "");
			text.append(String.format("%-80.80s", content));
		}
		ByteBuffer binary = ByteBuffer.allocate(400);
		Segy_FileHeader fileHeader = new Segy_FileHeader();
		// An interval of 4 ms becomes 4000 microseconds; the file header also writes its format
		// code, 1 by default.
		fileHeader.sampleIntervalMicro = Math.round(sampleInterval * 1000);
		fileHeader.samplesPerTrace = numSamples;
		fileHeader.write(binary);
		binary.putShort(Segy_FileHeader.Entry.Units.ByteOffset, (short) (unitsFeet ? 2 : 1));
		binary.putShort(300, (short) 0x0100);
		binary.putShort(302, (short) 1);
		try (RandomAccessFile file = new RandomAccessFile(fileName, "rw"))
		{
			// Drops any earlier content, because appendEnsemble always writes at the end of the
			// file.
			file.setLength(0);
			file.write(text.toString().getBytes(Charset.forName("IBM037")));
			file.write(binary.array());
		}
		tracesWritten = 0;
	}

	public void appendEnsemble(Ensemble ensemble) throws Exception
	{
		appendEnsemble(ensemble, true);
	}

	// Appends every trace of the ensemble (but dead ones when skipDeadTraces), resampled to numSamples at sampleInterval.
	public void appendEnsemble(Ensemble ensemble, boolean skipDeadTraces) throws Exception
	{
		EnsembleHeaderDictionary dict = ensemble.dictionary();
		ArrayList<Segy_Dictionary.Entry> entries = new ArrayList<Segy_Dictionary.Entry>();
		ArrayList<Integer> columns = new ArrayList<Integer>();
		// the scalars before the entries that they scale, which read them from the header being written
		for (int pass = 0; pass < 2; pass++)
			for (Segy_Dictionary.Entry entry : dictionary.entries)
				if (dict.containsEntry(entry.table, entry.name) && entry.scaled() == (pass == 1))
				{
					entries.add(entry);
					columns.add(dict.getEntryIndex_ReturnInvalid(entry.table, entry.name));
				}
		int bytes = 240 + 4 * numSamples;
		// Sized for every trace, but when dead traces are skipped only the first count traces are
		// filled and written.
		ByteBuffer buffer = ByteBuffer.allocate(bytes * ensemble.traceCount());
		float[] samples = new float[numSamples];
		int count = 0;
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			EnsembleTrace trace = ensemble.trace(i);
			if (skipDeadTraces && trace.dead)
				continue;
			int offset = count++ * bytes;
			// The sequence number, sample count and interval go in before the entries, so
			// dictionary entries for bytes 114 and 116 can overwrite them.
			buffer.putInt(offset, (int) ++tracesWritten);
			buffer.putShort(offset + 114, (short) numSamples);
			buffer.putShort(offset + 116, (short) Math.round(sampleInterval * 1000));
			for (int e = 0; e < entries.size(); e++)
				entries.get(e).write(buffer, offset, trace.header().getDouble(columns.get(e)));
			FloatArrayWrapper data = trace.data();
			float[] input = new float[data.length()];
			data.copyToArray(input);
			// A trace without a positive sample interval of its own is taken to be at the
			// exporter's interval already.
			Segy.resample(input, input.length, data.getSampleInterval() > 0 ? data.getSampleInterval() : sampleInterval, samples, sampleInterval);
			// Amplitudes are scaled before being turned into IBM float bits.
			for (int s = 0; s < numSamples; s++)
				buffer.putInt(offset + 240 + 4 * s, Segy.floatToIbm(samples[s] * amplitudeScale));
		}
		try (RandomAccessFile file = new RandomAccessFile(fileName, "rw"))
		{
			file.seek(file.length());
			file.write(buffer.array(), 0, count * bytes);
		}
	}
}
