/*
 * Reads three SEG-Y sources into ensembles, runs each through the same amplitude, geometry and
 * sequence steps, and combines the primary and secondary outputs sample by sample into a rotated
 * ensemble. processRange feeds display modules 0 to 3, and writeFile streams both files in blocks
 * and writes the rotated samples to a new SEG-Y file. rotate reads the shared primarySet.output
 * and secondarySet.output fields, so they must be filled first, and sequenceWorker must be
 * assigned before processSet runs because the constructor leaves it unset.
 */
package com.BrasaLin.Windows.Shear;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.BrasaLin.Ensemble.Worker.Geometry.AzimuthOffsetWorker;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOperation;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import javax.swing.JProgressBar;

public class ShearProcessor
{
	public Ensemble sheared;
	public EnsembleSet headerSet;
	public EnsembleSet primarySet;
	public EnsembleSet secondarySet;
	public Segy headerSegy;
	public Segy primarySegy;
	public Segy secondarySegy;
	public Segy_Dictionary segyDictionary;
	public EnsembleWorker_Sequence sequenceWorker;
	public AzimuthOffsetWorker geometryWorker;
	public boolean enabled;
	public double rotationAngle;
	public double tiltAngle;
	protected float[] samplesA;
	protected float[] samplesB;
	protected float[] rotatedSamples;
	public String outputPath;
	
	/**
	 * Header entry names, the file open mode and the message format used below, decoded once at
	 * class load.
	 */
	private static final String[] strings;
	static
	{
		String[] decoded = new String[8];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int len = source.length();
		int chunk = 6;
		int key = 19;
		boolean last = false;
		int i = -1;
		
		// Each chunk is prefixed by its length and xor-encoded with a rotating mask
		while (true)
		{
			i++;
			char[] buf = (i + chunk <= source.length() ? source.substring(i, i + chunk) : "").toCharArray();
			for (int j=0; j < buf.length; j++)
			{
				int mask;
				switch (j % 7)
				{
				case 0: mask = 14; break;
				case 1: mask = 42; break;
				case 2: mask = 20; break;
				case 3: mask = 111; break;
				case 4: mask = 89; break;
				case 5: mask = 9; break;
				default: mask = 33; break;
				}
				buf[j] = (char)(buf[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(buf).intern();
			
			// The character after each chunk gives the next chunk's length, and the i++ at the
			// loop top steps past it.
			i += chunk;
			if (i < len)
			{
				chunk = source.charAt(i);
				continue;
			}
			
			// After the first block runs out, the loop restarts once on a second block with its
			// own key and first chunk length.
			if (last)
				break;
			
			// Second block of encoded text
			source = "";
			len = source.length();
			chunk = 37;
			key = 48;
			last = true;
			i = -1;
		}
		strings = decoded;
	}
	
	public ShearProcessor()
	{
		sheared = new Ensemble();
		headerSet = new EnsembleSet();
		primarySet = new EnsembleSet();
		secondarySet = new EnsembleSet();
		headerSegy = new Segy();
		primarySegy = new Segy();
		secondarySegy = new Segy();
		segyDictionary = new Segy_Dictionary();
		geometryWorker = new AzimuthOffsetWorker();
		enabled = false;
		// Angles are in radians. The work arrays start tiny, and rotate resizes them to the trace
		// length.
		rotationAngle = 1.57;
		tiltAngle = 0;
		samplesA = new float[2];
		samplesB = new float[2];
		rotatedSamples = new float[2];
		outputPath = "";
	}
	
	public class EnsembleSet
	{
		public Ensemble ensemble;
		public Ensemble scratch;
		public Ensemble output;
		
		public EnsembleSet()
		{
			ensemble = new Ensemble();
			scratch = new Ensemble();
			output = new Ensemble();
		}
	}
	
	public void processSet( EnsembleOperation operation, int ensembleNumber, int width, int moduleNumber, EnsembleSet set, Segy segy)
	{
		try
		{
			segy.setSegyDictionary(segyDictionary);
			
			set.ensemble.clearTraces(false);
			segy.populateEnsemble(set.ensemble, ensembleNumber, width, true, true);
				
			set.output.clearTraces(true);
			Tools_Ensemble.computeAverageAmplitude(set.ensemble, strings[0]);
			Tools_Ensemble.computeMaximumAmplitude(set.ensemble, strings[2]);
			set.ensemble.copyToOtherEnsemble(set.output);
			geometryWorker.performWork(set.output);
			// The sequence worker may return a different ensemble, so set.output is reassigned,
			// and rotate later reads this reassigned field.
			set.output = sequenceWorker.work(set.output);
			operation.setEnsemble(moduleNumber, set.output);
		}
		catch (Exception ex) {ex.printStackTrace();}
	}
	
	public void processRange( EnsembleOperation operation, int ensembleNumber, int width)
	{
		try
		{
			// rotate reads the outputs of modules 1 and 2, so it must run after both sets are
			// processed.
			processSet( operation, ensembleNumber, width, 0, headerSet, headerSegy);
			processSet( operation, ensembleNumber, width, 1, primarySet, primarySegy);
			processSet( operation, ensembleNumber, width, 2, secondarySet, secondarySegy);
			rotate( operation, 3);
		}
		catch (Exception ex) {ex.printStackTrace();}
	}
	
	public void rotate( EnsembleOperation operation, int moduleNumber)
	{
		try
		{
			Ensemble ensembleA = primarySet.output;
			Ensemble ensembleB = secondarySet.output;
			// The result is a clone of the primary ensemble, so its headers and trace count come
			// from the primary side; only its samples are replaced below.
			sheared = ensembleA.clone();
			
			EnsembleHeaderDictionary dictA = ensembleA.dictionary();
			EnsembleHeaderDictionary dictB = ensembleB.dictionary();
			EnsembleHeaderDictionary dictC = sheared.dictionary();
			
			int azIndex = dictA.getEntryIndex(strings[3], strings[7]);
			int offIndex1 = dictB.getEntryIndex(strings[1], strings[5]);
			int offIndex2 = dictC.getEntryIndex(strings[1], strings[5]);
			
			// Each primary sample b0 and secondary sample b1 is placed in a plane as b0 along
			// rotationAngle plus b1 along tiltAngle, then projected onto the trace azimuth turned
			// by half a turn.
			float rotateCosA = (float)Math.cos(rotationAngle);
			float rotateSinA = (float)Math.sin(rotationAngle);
			float rotateCosB = (float)Math.cos(tiltAngle);
			float rotateSinB = (float)Math.sin(tiltAngle);
			
			for (int i=0; i < ensembleA.traceCount(); i++)
			{
				EnsembleTrace traceA = ensembleA.trace(i);
				EnsembleTrace traceB = ensembleB.trace(i);
				EnsembleTrace traceAB = sheared.trace(i);
				
				double azimuth = traceA.header().getDouble(azIndex);
				traceB.header().getDouble(offIndex1);
				traceAB.header().getDouble(offIndex2);

				azimuth += Math.PI;
				float angleCos = (float)Math.cos(azimuth);
				float angleSin = (float)Math.sin(azimuth);
				try
				{
					// The arrays are reallocated only when the trace length changes; otherwise
					// they are reused across traces and calls.
					if (samplesA.length != traceA.data().length())
					{
						samplesA = new float[traceA.data().length()];
						samplesB = new float[traceA.data().length()];
						rotatedSamples = new float[traceA.data().length()];
					}
				}
				catch (Exception ex) {throw ex;}
				traceA.data().copyToArray(samplesA);
				traceB.data().copyToArray(samplesB);
				
				for (int j=0; j < samplesA.length; j++)
				{
					// Example with rotationAngle 1.57, tiltAngle 0 and azimuth 0: samples 0.002
					// and 0.001 give b0 2 and b1 1, so x is about 1.0016 and y about 2. Projecting
					// onto azimuth plus pi then gives about -1.0, so the secondary trace dominates
					// here.
					float b0 = 1000 * samplesA[j];
					float b1 = 1000 * samplesB[j];
					float x = b0 * rotateCosA + b1 * rotateCosB;
					float y = b0 * rotateSinA + b1 * rotateSinB;
					rotatedSamples[j] = x * angleCos + y * angleSin;
				}
				
				traceAB.data().insertArray(rotatedSamples, rotatedSamples.length);
			}
			
			try
			{
				// A null operation, as passed by writeFile, skips the display update.
				if (operation != null)
					operation.setEnsemble( moduleNumber, sheared);
			}
			catch (Exception ex) {throw ex;}
		}
		catch (Exception ex) {ex.printStackTrace();}
	}
	
	public void writeFile( JProgressBar progressBar)
	{
		try
		{
			primarySegy.setSegyDictionary(segyDictionary);
			secondarySegy.setSegyDictionary(segyDictionary);
			progressBar.setValue(0);
			
			int numTraces = (int)primarySegy.traceCount();
			int S = 20000, T;
			int ensIndex0 = 0;
			int ensIndex1;
			int count;
			long t1, duration0, duration1, duration2;
			
			// The output starts with the primary file's 3200-byte text header and 400-byte binary
			// header.
			RandomAccessFile file = new RandomAccessFile(outputPath, strings[4]);
			file.write(primarySegy.ebcdicBytes(), 0, 3200);
			file.write(primarySegy.headerBytes(), 0, 400);
			
			// The buffer is sized for S traces plus spare bytes and is handed to primarySegy for
			// sequential reading. Only sample bytes are overwritten below, so each written trace
			// header is whatever the buffer holds at that position.
			ByteBuffer buffer = ByteBuffer.allocate((S*primarySegy.bytesPerTrace()) + 100000);
			primarySegy.setBufferForSequentialRead(buffer);
			
			T = primarySegy.samplesPerTrace();
			float[] scratch = new float[T];
			byte[] scratchMap = new byte[T*4];
			
			while (ensIndex0 < numTraces)
			{
				// Each block covers S traces, and the last one is clipped. With 45000 traces the
				// blocks are 0-19999, 20000-39999 and 40000-44999 (count 5000), and the loop ends
				// once ensIndex0 reaches 60000.
				ensIndex1 = ensIndex0 + S - 1;
				if (ensIndex1 >= numTraces)
					ensIndex1 = numTraces - 1;
				
				count = ensIndex1 - ensIndex0 + 1;
				
				t1 = System.currentTimeMillis();
				
				primarySet.output.clearTraces(false);
				primarySegy.populateEnsemble(primarySet.output, ensIndex0, count, true, true);
				secondarySet.output.clearTraces(false);
				secondarySegy.populateEnsemble(secondarySet.output, ensIndex0, count, true, true);
				
				Tools_Ensemble.computeAzimuthAndOffset(primarySet.output);
				Tools_Ensemble.computeAzimuthAndOffset(secondarySet.output);
				
				duration0 = System.currentTimeMillis() - t1;
				t1 = System.currentTimeMillis();
				
				rotate(null, 0);
				
				duration1 = System.currentTimeMillis() - t1;
				t1 = System.currentTimeMillis();
				
				int k;
				for (int i=0; i < count; i++) // each trace in the ensemble
				{
					// Set trace samples in buffer after its 240-byte trace header
					k = i * primarySegy.bytesPerTrace() + 240;
					
					sheared.trace(i).data().copyToArray(scratch);
					Tools_ByteArray.convertFloatToIBM(scratchMap, scratch, T);
					
					for (int j=0; j < scratchMap.length; j++)
						buffer.array()[k+j] = scratchMap[j];
				}
				
				duration2 = System.currentTimeMillis() - t1;
				t1 = System.currentTimeMillis();
				
				// Write this portion of the buffer out to the file
				file.write(buffer.array(), 0, count * primarySegy.bytesPerTrace());
				ensIndex0 += S;
				
				System.out.println(String.format(strings[6], ensIndex0, (int)duration0, (int)duration1, (int)duration2));
			}
			
			file.close();
			progressBar.setValue(0);
		}
		catch (Exception ex) {ex.printStackTrace();}
	}
}
