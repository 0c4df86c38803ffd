/*
 * Builds a SEGY velocity volume from five gridded surfaces: a top, two elevation layers and two
 * layer velocities. execute loads every grid with the same spacing, scans the lower elevation and
 * the top to size each trace, then registers header entries with the exporter before writing any
 * data. For every grid node it fills a trace by stepping down from the top value and picking fill,
 * first-layer or second-layer velocity by comparing each sample against the two elevations. Traces
 * are gathered per inline into an ensemble that is appended to the file once that inline is
 * complete.
 */
package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Refraction.RefractionModel;

/**
 * Exports the top, elevation and velocity grids as a SEGY velocity volume,
 * one ensemble per inline and one trace per crossline.
 */
public class SegyExportTask extends AbstractWorkerTask {

	public SegyExportTask() {
		requiresInput = true;
		taskName = strings[11];
		writesOutput = false;// ends in SEGY file(s).
		batchSize = 512;
	}

	/**
	* Grid spacing passed to the grid loader.
	*/
	protected double gridSpacingX = 100;
	protected double gridSpacingY = 100;

	/**
	* Number of values to output per trace.
	*/
	protected int outputSampleCount = 100;
	/**
	* This is the digital sample rate
	*/
	protected float outputSampleInterval = 10f;

	/**
	 * Written into every sample lying at or above the upper elevation surface.
	 */
	protected double fillValue = 10000;
	/**
	* Minimum of the lower elevation surface.
	*/
	protected double minValue = Double.MAX_VALUE;
	/**
	* Maximum of the top surface.
	*/
	protected double maxValue = -Double.MAX_VALUE;
	/**
	* Window length used to compute windowSamples.
	*/
	protected double windowLength = 200;
	/**
	 * Cleared in execute when windowLength is below 1.
	 */
	protected boolean depthRangeValid = true;

	/**
	* Window length in samples.
	*/
	protected int windowSamples = 1;

	/**
	 * Both buffers are allocated in execute with outputSampleCount entries and are fully
	 * overwritten for every grid node.
	 */
	protected float interpolatedSamples[];
	protected float traceSamples[];

	/**
	* Loaded grids and their values.
	*/
	protected DrawableItem topGrid;
	/**
	 * Each values array is indexed [inline][crossline] using elevation1Grid's dimensions, so every
	 * grid must have at least that many rows and columns.
	 */
	protected float topValues[][];
	protected DrawableItem elevation0Grid;
	protected float elevation0Values[][];
	protected DrawableItem elevation1Grid;
	protected float elevation1Values[][];
	protected DrawableItem velocity0Grid;
	protected float velocity0Values[][];
	protected DrawableItem velocity1Grid;
	protected float velocity1Values[][];

	@Override
	protected void afterLoad() {

	}

	/**
	* Loads the grids and writes one SEGY trace per grid node.
	*/
	@Override
	public boolean execute(IProgressMonitor monitor) {
		try {
			// Get elevations, velocities and gridded data.
			RefractionModel c = RefractionModel.getInstance();
			c.getProjectTree().getSelection().getSelectedObject();
			// All five grids use the same Y and X spacing, which keeps node [i][j] at the same
			// location in every array.
			topGrid = GridLoader.loadGrid(gridSpacingY, gridSpacingX, strings[10], false);
			topValues = topGrid.getValues();
			// Top of the upper layer.
			elevation0Grid =
					GridLoader.loadGrid(gridSpacingY, gridSpacingX, Pecos.getColNameElev(0), false);
			elevation0Values = elevation0Grid.getValues();
			// Top of the lower layer.
			elevation1Grid =
					GridLoader.loadGrid(gridSpacingY, gridSpacingX, Pecos.getColNameElev(1), false);
			elevation1Values = elevation1Grid.getValues();
			velocity0Grid =
					GridLoader.loadGrid(gridSpacingY, gridSpacingX, Pecos.getColNameVel(0), false);
			velocity0Values = velocity0Grid.getValues();
			velocity1Grid =
					GridLoader.loadGrid(gridSpacingY, gridSpacingX, Pecos.getColNameVel(1), false);
			velocity1Values = velocity1Grid.getValues();

			// Range of the data to export.
			for (int i = 0; i < elevation1Grid.numInline(); i++) {

				for (int j = 0; j < elevation1Grid.numCrossline(); j++) {
					// The lowest point of the lower surface and the highest point of the top bound
					// the depth range every trace must cover.
					float e0 = elevation1Values[i][j];
					float te0 = topValues[i][j];
					minValue = Math.min(minValue, e0);
					maxValue = Math.max(maxValue, te0);
				}
			}

			// For example, a top of 500 and a lower minimum of 300 at interval 10 give 20 + 5 = 25
			// samples, reaching down to 260.
			outputSampleCount = (int) ((maxValue - minValue) / outputSampleInterval) + 5;
			windowSamples = (int) (windowLength / outputSampleInterval);
			// With the defaults, 200 / 10 gives 20; a window shorter than one interval would
			// truncate to 0, so it is raised to 1.
			windowSamples = Math.max(1, windowSamples);

			if (windowLength < 1) {
				depthRangeValid = false;
			}

			interpolatedSamples = new float[outputSampleCount];
			traceSamples = new float[outputSampleCount];

			// Each header name registered here reappears in the per-inline ensemble dictionary
			// below, so values written into trace headers line up with these entries.
			Segy_Exporter sexp = new Segy_Exporter();
			sexp.fileName = c.projectPath() + strings[4];
			sexp.sampleInterval = outputSampleInterval;
			sexp.numSamples = outputSampleCount;
			sexp.dictionary = new Segy_Dictionary();
			sexp.dictionary.addEntry(strings[0], strings[5], DataType.Int,
					DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
			sexp.dictionary.addEntry(strings[0], strings[3], DataType.Int,
					DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
			sexp.dictionary.addEntry(strings[0], strings[1], DataType.Int,
					DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
			sexp.dictionary.addEntry(strings[0], strings[2], DataType.Int,
					DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
			sexp.dictionary.addEntry(strings[0], strings[8], DataType.Int,
					DataType.Int, 228, Segy_Dictionary.Modification.None, 1);
			sexp.dictionary.addEntry(strings[0], strings[7], DataType.Int,
					DataType.Int, 216, Segy_Dictionary.Modification.None, 1);

			sexp.dictionary.addEntry(strings[0], strings[9], DataType.Int,
					DataType.Int, 220, Segy_Dictionary.Modification.None, 1);

			sexp.dictionary.addEntry(strings[0], strings[6], DataType.Int,
					DataType.Int, 224, Segy_Dictionary.Modification.None, 1);

			// Runs after the dictionary is complete and before any ensemble is appended.
			sexp.prepareFile();

			for (int i = 0; i < elevation1Grid.numInline(); i++) {
				// The integers returned by addEntry are the slots the header put calls below write
				// into.
				Ensemble e = new Ensemble();
				int inline = e.dictionary().addEntry(strings[0], strings[5],
						DataType.Int);
				int xline = e.dictionary().addEntry(strings[0], strings[3],
						DataType.Int);
				int il = e.dictionary().addEntry(strings[0], strings[1],
						DataType.Int);
				int xl = e.dictionary().addEntry(strings[0], strings[2],
						DataType.Int);

				int a0 = e.dictionary().addEntry(strings[0], strings[7],
						DataType.Int);
				int a1 = e.dictionary().addEntry(strings[0], strings[9],
						DataType.Int);
				int a2 = e.dictionary().addEntry(strings[0], strings[6],
						DataType.Int);
				int t = e.dictionary().addEntry(strings[0], strings[8],
						DataType.Int);

				for (int j = 0; j < elevation1Grid.numCrossline(); j++) {
					double x = elevation1Grid.getX(i, j);
					double y = elevation1Grid.getY(i, j);
					double e0 = elevation1Values[i][j];
					double v0 = velocity0Values[i][j];
					double v1 = velocity1Values[i][j];
					// The upper boundary comes from elevation0 and the lower one from elevation1,
					// whatever the local names suggest.
					double e1 = elevation0Values[i][j];
					double t0 = topValues[i][j];

					for (int k = 0; k < outputSampleCount; k++) {
						// Sample k lies k intervals below the top of the node.
						double sampleTime = t0 - k * outputSampleInterval;
						// Fill value above the upper surface, first velocity
						// down to the lower surface, second velocity below it.
						if (sampleTime >= e1) {
							interpolatedSamples[k] = (float) fillValue;
						} else {
							interpolatedSamples[k] = (float) v0;
						}
						// This test runs last and overrides the earlier choice; with top 500,
						// interval 10, upper 400 and lower 300, samples 0 to 10 get the fill
						// value, 11 to 20 get v0, and 21 onward get v1.
						if (sampleTime < e0) {
							interpolatedSamples[k] = (float) v1;
						}
					}

					// Copy the samples into the trace buffer.
					for (int k = 0; k < outputSampleCount; k++) {
						traceSamples[k] = interpolatedSamples[k];
					}

					EnsembleTrace et = e.addTrace();

					// Both surfaces, the first velocity, the grid indices, the node coordinates
					// and the top are stored per trace; the second velocity appears only in the
					// samples.
					et.header().putDouble(a0, e1);
					et.header().putDouble(a1, e0);
					et.header().putDouble(a2, v0);

					et.header().putInt(il, i);
					et.header().putInt(xl, j);

					et.header().putDouble(inline, x);
					et.header().putDouble(xline, y);

					et.header().putDouble(t, t0);
					// traceSamples is reused for the next node, so the samples are passed here
					// before the next iteration overwrites the buffer.
					et.data().insertArray(traceSamples, outputSampleCount);
				}

				// Each inline is written only after all its crossline traces have been added.
				sexp.appendEnsemble(e, false);
			}

		} catch (Exception e) {
			// Any exception from loading, sizing or writing ends the export, records its message
			// and marks the task failed.
			ExceptionMonitor.add(e);
			failureReason = e.getMessage();
			failed = true;
			return false;
		}
		return true;
	}

	/**
	 * Filled once by the static block, before any constructor runs, so the constructor can read
	 * taskName from it.
	 */
	private static final String[] strings;

	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int k = 0; k < encoded.length; k++) {
			strings[k] = decode(encoded[k]);
		}
	}

	/**
	 * XORs each character with a five-value repeating key.
	 */
	private static String decode(String s) {
		char[] c = s.toCharArray();
		for (int i = 0; i < c.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 118;
				break;
			case 1:
				key = 55;
				break;
			case 2:
				key = 4;
				break;
			case 3:
				key = 71;
				break;
			default:
				key = 6;
				break;
			}
			// XOR with the same key restores the input, so applying decode twice gives back the
			// original text.
			c[i] = (char) (c[i] ^ key);
		}
		// Interning makes equal decoded names share one String instance.
		return new String(c).intern();
	}
}
