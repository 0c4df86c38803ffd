package com.BrasaLin.Stack;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EnsembleFile {

	private static final String[] STRINGS;

	static {
		STRINGS = unpack(new String[3], "", '\u0002', 74);
	}

	// Reads length-prefixed encoded entries from the packed text into the target array.
	private static String[] unpack(String[] target, String packed, char firstLength, int key) {
		java.util.Arrays.fill(target, "");
		int count = 0;
		int length = packed.length();
		int chunkLength = firstLength;
		int position = -1;
		while (true) {
			position++;
			target[count++] = decode(packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length())), key);
			position += chunkLength;
			if (position >= length) return target;
			chunkLength = packed.charAt(position);
		}
	}

	private static String decode(String encoded, int key) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
		}
		return new String(chars).intern();
	}

	private static int mask(int index) {
		switch (index % 7) {
			case 0: return 62;
			case 1: return 42;
			case 2: return 66;
			case 3: return 121;
			case 4: return 127;
			case 5: return 17;
			default: return 26;
		}
	}

	public Ensemble read(String path) throws Exception {
		try {
			RandomAccessFile file = new RandomAccessFile(path, STRINGS[1]);
			long size = file.length();
			ByteBuffer buffer = ByteBuffer_Shared.buffer(0, (int) size);
			buffer.order(ByteOrder.BIG_ENDIAN);
			file.read(buffer.array(), 0, (int) size);
			file.close();
			int version = buffer.getInt(0);
			if (version != 1000) throw new Exception(STRINGS[2]);
			return parse(buffer);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			throw exception;
		}
	}
	
	protected Ensemble parse(ByteBuffer buffer) throws Exception
	{
		try {
			Ensemble ensemble = new Ensemble();
			int index = 0;
			int version = buffer.getInt(index); index += 4;
			float sampleInterval = buffer.getFloat(index); index += 4;
			float firstSample = buffer.getFloat(index); index += 4;
			int numTraces = buffer.getInt(index); index += 4;
			int numSamples = buffer.getInt(index); index += 4;
			int dataPointer = buffer.getInt(index); index += 4;
			float[] data = new float[numSamples];
			for (int i = 0; i < numTraces; i ++)
			{
				EnsembleTrace trace = ensemble.addTrace();
				FloatArrayWrapper values = trace.data();
				index = dataPointer + 4 * i * numSamples;
				for (int j = 0; j < numSamples; j++) {
					data[j] = buffer.getFloat(index); index += 4;
				}
				values.insertArray(data, numSamples);
				values.setFirstSampleCoord(firstSample);
				values.setSampleInterval(sampleInterval);
			}
			
			return ensemble;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			throw exception;
		}
	}
	
	public void write(String path, Ensemble ensemble, float firstSample, float sampleInterval, int numSamples) throws Exception {
		try {
			int version = 1000;
			int headerLength = 1000;
			int numTraces = ensemble.traceCount();
			int ensembleLength = 4 * numTraces * numSamples;
			int totalLength = headerLength + ensembleLength;
			ByteBuffer buffer = ByteBuffer_Shared.buffer(0, totalLength);
			buffer.order(ByteOrder.BIG_ENDIAN);
			int index = 0;
			buffer.putInt(index, version); index += 4;
			buffer.putFloat(index, sampleInterval); index += 4;
			buffer.putFloat(index, firstSample); index += 4;
			buffer.putInt(index, numTraces); index += 4;
			buffer.putInt(index, numSamples); index += 4;
			buffer.putInt(index, headerLength); index += 4;
			float[] data = new float[numSamples];
			for (int i = 0; i < numTraces; i ++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				FloatArrayWrapper values = trace.data();
				if (values.length() > 0) {
					values.copyToArray(data);
				} else {
					for (int j = 0; j < numSamples; j++) {
						data[j] = 0f;
					}
				}
				index = headerLength + 4 * i * numSamples;
				for (int j = 0; j < numSamples; j++) {
					buffer.putFloat(index, data[j]); index += 4;
				}
			}
			RandomAccessFile file = new RandomAccessFile(path, STRINGS[0]);
			file.write(buffer.array(), 0, totalLength);
			file.close();
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			throw exception;
		}
	}
}
