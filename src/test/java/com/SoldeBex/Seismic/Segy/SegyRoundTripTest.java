/*
 * Checks that SEG-Y files survive being written and read back. The first test fills an Ensemble
 * with two traces and writes them in IBM float through Segy_Exporter. It then opens the file with
 * Segy, gives it the exporter's dictionary, and compares headers and samples. The second test
 * builds a big-endian IEEE file byte by byte and reads its two traces in reverse order.
 */
package com.SoldeBex.Seismic.Segy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SegyRoundTripTest
{
	/**
	 * JUnit makes a fresh folder for each test and deletes it afterwards, so the written files
	 * never collide.
	 */
	@TempDir
	Path folder;

	@Test
	void ibmFileWrittenByTheExporterReadsBack() throws Exception
	{
		Ensemble output = new Ensemble();
		int record = output.dictionary().addEntry("Segy", "FieldRecord", DataType.Int);
		int x = output.dictionary().addEntry("Segy", "SourceX", DataType.Double), scalar = output.dictionary().addEntry("Segy", "CoordinateScalar", DataType.Int);
		// Values such as 3e-5 and 0.1 are not exact in IBM float, whose hex-normalised fraction
		// can lose up to three bits, hence the 1e-6 tolerance when samples are compared.
		float[][] samples = { { 0f, 1.5f, -118.625f, 3e-5f }, { 2f, -4f, 1000f, 0.1f } };
		for (int t = 0; t < 2; t++)
		{
			EnsembleTrace trace = output.addTrace();
			trace.header().putDouble(record, 100 + t);
			trace.header().putDouble(x, 1234.57 + t);
			trace.header().putDouble(scalar, -100);
			trace.data().insertArray(samples[t], 4);
			trace.data().setSampleInterval(2f);
		}
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.fileName = folder.resolve("ibm.sgy").toString();
		exporter.numSamples = 4;
		exporter.sampleInterval = 2f;
		exporter.dictionary.addEntry("Segy", "FieldRecord", DataType.Int, DataType.Int, 8, Segy_Dictionary.Modification.None, 1);
		// The numbers 8, 72 and 70 are the standard trace-header positions, counted from 0, of
		// field record, source X and coordinate scalar. Source X is stored in the file as an int
		// scaled by that scalar.
		exporter.dictionary.addEntry("Segy", "SourceX", DataType.Int, DataType.Double, 72, Segy_Dictionary.Modification.CoordinateScalar, 1);
		exporter.dictionary.addEntry("Segy", "CoordinateScalar", DataType.Short, DataType.Int, 70, Segy_Dictionary.Modification.None, 1);
		exporter.prepareFile();
		exporter.appendEnsemble(output, false);

		Segy segy = new Segy();
		segy.setFileName(exporter.fileName);
		assertTrue(segy.isFileOK());
		assertEquals(1, segy.binaryHeader().formatCode);
		assertEquals(2, segy.traceCount());
		assertEquals(4, segy.samplesPerTrace());
		assertEquals(2f, segy.sampleInterval());
		segy.setSegyDictionary(exporter.dictionary);
		Ensemble input = new Ensemble();
		segy.populateEnsemble(input, 0, 5, true, true);
		assertEquals(2, input.traceCount());
		int column = input.dictionary().getEntryIndex("Segy", "FieldRecord");
		for (int t = 0; t < 2; t++)
		{
			assertEquals(100 + t, input.trace(t).header().getInt(column));
			assertEquals(1234.57 + t, input.trace(t).header().getDouble(input.dictionary().getEntryIndex("Segy", "SourceX")), 1e-9);
			float[] read = new float[4];
			input.trace(t).data().copyToArray(read);
			assertArrayEquals(samples[t], read, 1e-6f);
		}
		// Worked value: -118.625 is -0x0.76A times 16^2, so sign 1 and exponent 64+2 give 0xC2,
		// followed by the fraction 0x76A000.
		assertEquals(0xC276A000, Segy.floatToIbm(-118.625f));
	}

	@Test
	void ieeeFileWithScaledCoordinatesReadsBack() throws Exception
	{
		ByteBuffer file = ByteBuffer.allocate(3600 + 2 * (240 + 12));
		// The binary header starts at 3200: sample interval 500 microseconds (read back as 0.5), 3
		// samples per trace, format code 5 for IEEE float.
		file.putShort(3216, (short) 500).putShort(3220, (short) 3).putShort(3224, (short) 5);
		for (int t = 0; t < 2; t++)
		{
			int at = 3600 + t * 252;
			// A scalar of -100 divides on read, so 123456 and 123457 become 1234.56 and 1234.57.
			file.putShort(at + 70, (short) -100).putInt(at + 72, 123456 + t);
			for (int s = 0; s < 3; s++)
				file.putFloat(at + 240 + 4 * s, t * 10 + s + 0.25f);
		}
		File path = folder.resolve("ieee.sgy").toFile();
		Files.write(path.toPath(), file.array());

		Segy segy = new Segy();
		segy.setFileName(path.getPath());
		assertTrue(segy.isFileOK());
		assertEquals(2, segy.traceCount());
		assertEquals(0.5f, segy.sampleInterval());
		Segy_Dictionary dictionary = new Segy_Dictionary();
		dictionary.addEntry("Segy", "SourceX", DataType.Int, DataType.Double, 72, Segy_Dictionary.Modification.CoordinateScalar, 1);
		segy.setSegyDictionary(dictionary);
		Ensemble input = new Ensemble();
		// Traces are requested as 1 then 0, so trace(0) below holds the second stored trace, with
		// source X 1234.57 and samples from 10.25.
		segy.populateEnsemble(input, new long[] { 1, 0 }, 2, true, true);
		int column = input.dictionary().getEntryIndex("Segy", "SourceX");
		assertEquals(1234.57, input.trace(0).header().getDouble(column), 1e-9);
		assertArrayEquals(new float[] { 10.25f, 11.25f, 12.25f }, input.trace(0).data().cloneData());
		assertArrayEquals(new float[] { 0.25f, 1.25f, 2.25f }, input.trace(1).data().cloneData());
	}
}
