package com.BrasaLin.WaveEquation;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.Tomography.VNS.TomographyStaticsData;

/**
 * Builds a 3D grid from the statics model around the input traces and models
 * windowed output traces through it.
 */
public class WaveTomography {
	protected Ensemble workEnsemble = new Ensemble();
	protected Ensemble outputEnsemble = new Ensemble();
	protected Ensemble inputEnsemble = new Ensemble();
	protected Geometry geometry = new Geometry();

	public CurvedRayModel curvedModel = new CurvedRayModel();
	public WaveSolver velocityGrid = new WaveSolver();
	public StraightRayModel straightModel = new StraightRayModel();
	public double thresholdTime = 1000;
	public double windowLength = 300;
	public double cellSize = 50;
	public double gridSpacing = 0.25;
	public int padding = 10;
	public int modelType = 0;
	
	public Ensemble getWorkEnsemble() { return workEnsemble; }
	public Ensemble getOutputEnsemble() { return outputEnsemble; }
	public Ensemble getInputEnsemble() { return inputEnsemble; }
	public Geometry getGeometry() { return geometry; }
	
	/** Run the tomography using the input ensemble */
	public void runTomography() {
	    final int[] flags = Geometry.getFlags();
		try {
			inputEnsemble.sortDouble(0,
					strings[11],
					strings[16]);

			// headers for input and output ensembles (may differ)
			outputEnsemble.clearTraces(false);
			int o_event_kh = outputEnsemble.dictionary().addEntry(
					strings[7], strings[3], DataType.Double);
			int i_event_kh = inputEnsemble.dictionary().addEntry(
					strings[11], strings[17], DataType.Double);
			int o_shot_kh = outputEnsemble.dictionary().addEntry(
					strings[11], strings[17], DataType.Double);
			int i_source_x_kh = inputEnsemble.dictionary().addEntry(
					strings[18], strings[14], DataType.Double);

			int o_source_x_kh = outputEnsemble.dictionary().addEntry(
					strings[0], strings[8], DataType.Double);
			int i_source_y_kh = inputEnsemble.dictionary().addEntry(
					strings[0], strings[9], DataType.Double);
			int o_source_y_kh = outputEnsemble.dictionary().addEntry(
					strings[0], strings[15], DataType.Double);
			int i_source_z_kh = inputEnsemble.dictionary().addEntry(
					strings[0], strings[6], DataType.Double);
			int o_source_z_kh = outputEnsemble.dictionary().addEntry(
					strings[0], strings[1], DataType.Double);
			int i_rec_x_kh = inputEnsemble.dictionary().addEntry(
					strings[13], strings[8], DataType.Double);
			int o_rec_x_kh = outputEnsemble.dictionary().addEntry(
					strings[2], strings[8], DataType.Double);
			int i_rec_y_kh = inputEnsemble.dictionary().addEntry(
					strings[2], strings[15], DataType.Double);
			int o_rec_y_kh = outputEnsemble.dictionary().addEntry(
					strings[2], strings[15], DataType.Double);
			int i_rec_z_kh = inputEnsemble.dictionary().addEntry(
					strings[2], strings[1], DataType.Double);
			int o_rec_z_kh = outputEnsemble.dictionary().addEntry(
					strings[2], strings[1], DataType.Double);

			// Calculate the model parameters
			double diplineOffset = 0;

			// Setup the data windows
			float[] window = new float[2];
			float[] samples = new float[2];
			double minShot = Double.MAX_VALUE;
			double maxShot = -Double.MAX_VALUE;
			double sx = 0.0;
			double sy = 0.0;
			double sz = 0.0;
			float sampleRate = 4.0f;
			int sampleCount = 20;

			// Select the data at the specified time threshold
			for (int i = 0; i < inputEnsemble.traceCount(); i++) {
				EnsembleTrace trace = inputEnsemble.trace(i);
				if (samples.length != trace.data().length()) {
					samples = new float[trace.data().length()];
				}
				trace.data().copyToArray(samples);
				sampleRate = trace.data().getSampleInterval();

				// Copy the samples that fit in the window
				sampleCount = (int) (0.5 + windowLength / sampleRate);
				if (window.length != sampleCount) {
					window = new float[sampleCount];
				}
				for (int k = 0; k < window.length; k++) {
					window[k] = 0.0f;
				}
				for (int k = 0; k < Math.min(sampleCount, samples.length); k++) {
					window[k] = samples[k];
				}

				// Select only the traces below the specified threshold
				double tt = trace.header().getDouble(i_event_kh);
				if (tt < thresholdTime) {
					for (int k = 0; k <= 1; k++) {
						diplineOffset = i;
						if (k == 1) {
							diplineOffset += 0.15;
						} else {
							diplineOffset -= 0.15;
						}

						// Create the new output trace
						EnsembleTrace otrace = outputEnsemble.addTrace();
						otrace.data().setSampleInterval(sampleRate);
						otrace.data().insertArray(window, sampleCount);

						// Build the model statistics
						sx = trace.header().getDouble(i_source_x_kh);
						sy = trace.header().getDouble(i_source_y_kh);
						sz = trace.header().getDouble(i_source_z_kh);
						minShot = Math.min(minShot,
								trace.header().getDouble(i_source_z_kh));
						minShot = Math.min(minShot,
								trace.header().getDouble(i_rec_z_kh));
						maxShot = Math.max(maxShot,
								trace.header().getDouble(i_source_z_kh));
						maxShot = Math.max(maxShot,
								trace.header().getDouble(i_rec_z_kh));

						// Copy the headers from the input trace
						otrace.header().putDouble(o_event_kh, diplineOffset);
						otrace.header().putDouble(o_source_x_kh,
								trace.header().getDouble(i_source_x_kh));
						otrace.header().putDouble(o_source_y_kh,
								trace.header().getDouble(i_source_y_kh));
						otrace.header().putDouble(o_source_z_kh,
								trace.header().getDouble(i_source_z_kh));
						otrace.header().putDouble(o_rec_x_kh,
								trace.header().getDouble(i_rec_x_kh));
						otrace.header().putDouble(o_rec_y_kh,
								trace.header().getDouble(i_rec_y_kh));
						otrace.header().putDouble(o_rec_z_kh,
								trace.header().getDouble(i_rec_z_kh));

						otrace.header().putDouble(o_shot_kh,
								trace.header().getDouble(i_event_kh));
					}
				}
			}
			
			// Pad the grid on both sides of the centre cell, and use equal horizontal cell counts
		    int halfCell = padding + (int) (thresholdTime / cellSize);
			int nx = 1 + 2 * halfCell;
			int ny = nx;
			
			// Build the grid
			TomographyStaticsData statics = RefractionModel.getInstance().getTomographyData();
			float[] depths = statics.getLayerDepths();
			
			// Grid top from the lowest value less the deepest layer depth and the padding
			double z0 = minShot - depths[depths.length-1];
			z0 -= padding * cellSize;
			int nz = padding + (int) ((maxShot - z0) / cellSize);
			System.out.format(strings[12],
					minShot,
					maxShot,
                    z0,
                    depths[depths.length-1],
					nz);
			
			// Compute the geometry
            double x0 = sx - halfCell * cellSize;
            double y0 = sy - halfCell * cellSize;
			geometry.setDimensions(nx, ny, nz);
			geometry.setAngle(0.0);
			geometry.setSpacing(cellSize);
			geometry.setOrigin(x0, y0, z0);
			
			float[][][] grid = geometry.getVolume(strings[10]);
            for (int x = 0; x < nx; x++) {
                for (int y = 0; y < ny; y++) {
    				for (int z = 0; z < nz; z++) {
    				    double xx0 = x0 + x * cellSize;
    				    double yy0 = y0 + y * cellSize;
    				    double zz0 = z0 + z * cellSize;
    					statics.computeAt(xx0, yy0, zz0, true, true);
    					grid[x][y][z] = (float) (1000.0 / statics.computedValue);
    				}
                }
			}
			
			// Set the sub-sampling factor
			if (gridSpacing >= sampleRate) {
				gridSpacing = sampleRate;
			} else {
				int n = (int) (0.5 + sampleRate / gridSpacing);
				gridSpacing = sampleRate / n;
			}
			
			// Setup the model
	        if (modelType == 0) {
	        	curvedModel.injectSource(geometry, sx, sy, sz, gridSpacing);
	        	curvedModel.initWeights(geometry, padding, 0.5);
	        }
	        if (modelType == 1) {
	        	velocityGrid.injectSource(geometry, sx, sy, sz, gridSpacing);
	        	velocityGrid.initWeights(geometry, padding, 0.5);
	        }
	        if (modelType == 2) {
	        	straightModel.injectSource(geometry, sx, sy, sz, gridSpacing);
	        	straightModel.initWeights(geometry, padding, 0.006);
	        }
	        if (modelType == 3) {
	        	straightModel.injectSource(geometry, sx, sy, sz, gridSpacing);
	        	straightModel.initWeights(geometry, padding, 0.006);
	        }
	        
			// Update the output data
			for (int s = 0; s < sampleCount; s++) {
				System.out.println(String.format(strings[5], s, sampleCount, sampleRate, gridSpacing));
				for (int k = 1; k < outputEnsemble.traceCount(); k += 2) {
					EnsembleTrace trace = outputEnsemble.trace(k);
					double tx = trace.header().getDouble(o_rec_x_kh);
					double ty = trace.header().getDouble(o_rec_y_kh);
					double tz = trace.header().getDouble(o_rec_z_kh);
					geometry.moveTo(tx, ty, tz, true);
					trace.data().copyToArray(window);
					window[s] = geometry.getParameter(strings[4]);
					trace.data().insertArray(window, window.length);
				}
		        if (modelType == 0) {
		        	curvedModel.advanceTime(geometry, sampleRate*1);
		        }
		        if (modelType == 1) {
		        	velocityGrid.advanceTime(geometry, sampleRate*1);
		        }
		        if (modelType == 2) {
		        	straightModel.advanceTime(geometry, sampleRate*1, 0);
		        }
		        if (modelType == 3) {
		        	straightModel.advanceTime(geometry, sampleRate*1, 1);
		        }
			}
		} catch (Exception ex) {
            ExceptionMonitor.add(ex);
		}
	}

    private static final String[] strings;

    static {
		String[] decoded = new String[19];
		java.util.Arrays.fill(decoded, "");
		int count = 0;

		// first block of packed strings, each chunk prefixed by its length
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0004';
		int pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decode(packed.substring(Math.min(pos, packed.length()), Math.min(pos + chunkLength, packed.length())), 87);
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
			} else {
				break;
			}
		}

		// second block of packed strings
		packed = "";
		packedLength = "".length();
		chunkLength = '\u0006';
		pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decode(packed.substring(Math.min(pos, packed.length()), Math.min(pos + chunkLength, packed.length())), 109);
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
			} else {
				break;
			}
		}

		strings = decoded;
    }

	/** Decodes one chunk of the packed string table with the given key */
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 37;
					break;
				case 1:
					mask = 44;
					break;
				case 2:
					mask = 71;
					break;
				case 3:
					mask = 3;
					break;
				case 4:
					mask = 61;
					break;
				case 5:
					mask = 21;
					break;
				default:
					mask = 20;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
