package com.BrasaLin;

import com.SoldeBex.Ensemble.Ensemble;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

// Writes gathers to a binary trace file (big-endian): a header (two names, the gather count, the samples per trace),
// then per gather its key, two more keys, its trace count and each trace's samples (padded or cut to the length).
public class TraceFileWriter
{
	protected final DataOutputStream out;
	protected final int sampleCount;

	public TraceFileWriter(String fileName, int sampleCount) throws IOException
	{
		out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
		this.sampleCount = sampleCount;
	}

	public void writeHeader(String name, String keyName, int gatherCount) throws IOException
	{
		out.writeUTF(name);
		out.writeUTF(keyName);
		out.writeInt(gatherCount);
		out.writeInt(sampleCount);
	}

	public void writeEnsemble(Ensemble ensemble, int key, int secondKey, int thirdKey) throws IOException
	{
		out.writeInt(key);
		out.writeInt(secondKey);
		out.writeInt(thirdKey);
		out.writeInt(ensemble.traceCount());
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			float[] samples = ensemble.trace(t).data().array();
			for (int s = 0; s < sampleCount; s++)
				out.writeFloat(s < samples.length ? samples[s] : 0f);
		}
	}

	public void close() throws IOException
	{
		out.close();
	}
}
