/*
 * Reads and writes a trace ensemble stored in a fixed big-endian layout. The layout is an int
 * marker at byte 0, a float sample interval at 4, a float first-sample coordinate at 8, an int
 * trace count at 12, an int sample count per trace at 16 and an int data offset at 20. The traces
 * follow back to back as 4-byte floats. readFile loads the whole file into one buffer, checks the
 * marker and passes the buffer to parseEnsemble, and writeFile builds the same header and data in
 * memory and writes them in one call. Both log every failure to ExceptionMonitor and rethrow it.
 */
package com.BrasaLin;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EnsembleFileIO
{
	
	public EnsembleFileIO()
	{
		
	}
	
	public Ensemble readFile(String filepath) throws Exception
	{
		
		try
		{
		
			int offMagic = 0;
			
			RandomAccessFile file = new RandomAccessFile(filepath,strings[1]);
		
			long bufsize = file.length();
			
			ByteBuffer buffer = ByteBuffer_Shared.buffer(0, (int)bufsize);
			
			buffer.order(ByteOrder.BIG_ENDIAN);
			
			// Bytes are read straight into the buffer's backing array, so the getInt and getFloat
			// calls below see the file contents.
			byte[] bytes = buffer.array();
			
			file.read(bytes,0,(int)bufsize);
			
			file.close();
					
			int magic = buffer.getInt(offMagic);
			
			// Files whose first int is not 1000, the value writeFile stores, are rejected before
			// parsing starts.
			if (magic!=1000)
				throw new Exception(strings[0]);
					
			return parseEnsemble(buffer);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
		
	}
	
	protected Ensemble parseEnsemble(ByteBuffer buffer) throws Exception
	{
		
		try
		{
		
			Ensemble ens = new Ensemble();
			
			int offMagic        = 0;
			int offSampleRate   = 4;
			int offFirstSample  = 8;
			int offTraceCount   = 12;
			int offSampleCount  = 16;
			int offStartData    = 20;
			
			int magic           = buffer.getInt(offMagic);
			float sampleRate    = buffer.getFloat(offSampleRate);
			float firstSample   = buffer.getFloat(offFirstSample);
			int traceCount      = buffer.getInt(offTraceCount);
			int sampleCount     = buffer.getInt(offSampleCount);
			int startAddr       = buffer.getInt(offStartData);
			
			// Casting to long keeps the end-of-data calculation from overflowing. With data at
			// 1000, 3 traces and 500 samples, the data ends at 1000+3*500*4 = 7000, so the buffer
			// must be at least 7000 bytes long. Zero traces pass and give an empty ensemble.
			if (traceCount<0 || sampleCount<0 || startAddr<0
					|| (long)startAddr + (long)traceCount*(long)sampleCount*4L > buffer.limit())
				throw new Exception("Invalid ensemble header");
			
			float[] tempArr     = new float[sampleCount];
			
			for (int i=0; i<traceCount; i++)
			{
				
				FloatArrayWrapper data = ens.addTrace().data();
				
				// Trace i starts i*sampleCount*4 bytes after the data offset; in the example
				// above, trace 2 begins at 1000+2*2000 = 5000.
				int addr = startAddr + i*sampleCount*4;
				
				for (int j=0; j<sampleCount; j++)
				{
					tempArr[j] = buffer.getFloat(addr); addr+=4;	
				}
				
				data.insertArray(tempArr, sampleCount);
					
				// Every trace gets the same first-sample coordinate and interval, taken from the
				// header.
				data.setFirstSampleCoord(firstSample);
					
				data.setSampleInterval(sampleRate);
					
			}
		
			return ens;
			
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
		
	}

	/**
	 * TO is stored as the first-sample coordinate and delta as the sample interval. sampleCount
	 * fixes how many floats are written per trace, whatever the traces hold.
	 */
	public void writeFile(String filepath, Ensemble ensemble, float TO, float delta, int sampleCount) throws Exception
	{
		
		try
		{
		
			int offMagic = 0;
			
			int magic = 1000;
			// Data always starts at byte 1000, after the 24-byte header, and the offset field
			// records this so that parseEnsemble reads it rather than assuming it.
			int startAddr = 1000;
			
			int traceCount = ensemble.traceCount();
			int bufsize = startAddr + traceCount*sampleCount*4;
			
			ByteBuffer buffer = ByteBuffer_Shared.buffer(0, bufsize);
			
			buffer.order(ByteOrder.BIG_ENDIAN);
			
			int offSampleRate   = 4;
			int offFirstSample  = 8;
			int offTraceCount   = 12;
			int offSampleCount  = 16;
			int offStartData    = 20;
			
			buffer.putInt(offMagic, magic);
			
			buffer.putFloat(offSampleRate, delta);
			buffer.putFloat(offFirstSample, TO);
			buffer.putInt(offTraceCount, traceCount);
			buffer.putInt(offSampleCount, sampleCount);
			buffer.putInt(offStartData, startAddr);
			
			FloatArrayWrapper traceData;
			
			float[] tempArr = new float[sampleCount];
			
			int tempLen;
			
			for (int i=0; i<traceCount; i++)
			{
				
				traceData = ensemble.trace(i).data();
				
				int addr = startAddr + i*sampleCount*4;
				
				tempLen = traceData.length();
				
				// A trace with no samples is written as sampleCount zeros, so every trace takes
				// the same space in the file.
				if (tempLen>0)
					traceData.copyToArray(tempArr);
				else
					for (int j=0; j<sampleCount; j++)
						tempArr[j] = 0.f;
				
				for (int k=0; k<sampleCount; k++)
				{
					buffer.putFloat(addr, tempArr[k]);
					addr += 4;
				}
									
			}
			
			RandomAccessFile file = new RandomAccessFile(filepath, strings[1]);
					
			byte[] bytes = buffer.array();
			
			// Exactly bufsize bytes are written: the header area plus traceCount*sampleCount*4
			// bytes of data.
			file.write(bytes, 0, bufsize);
			
			file.close();
			
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
		
	}
	
	private static final String[] strings;
	
	// strings are stored XOR-masked and unmasked when the class is loaded
	static
	{
		
		String[] encoded = new String[] {
				"",
				""
		};
		
		strings = new String[encoded.length];
		
		for (int n=0; n<encoded.length; n++)
		{
			
			char[] chars = encoded[n].toCharArray();
			
			for (int k=0; k<chars.length; k++)
			{
				int mask;
				switch (k % 5)
				{
					case 0: mask = 94; break;
					case 1: mask = 70; break;
					case 2: mask = 88; break;
					case 3: mask = 118; break;
					default: mask = 34; break;
				}
				chars[k] = (char)(chars[k] ^ mask);
			}
			
			// The decoded text is interned so each entry is the pooled instance.
			strings[n] = new String(chars).intern();
			
		}
		
	}
	
}
