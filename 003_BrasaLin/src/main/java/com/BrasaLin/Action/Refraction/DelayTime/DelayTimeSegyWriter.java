package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.RefractionModel;

import java.util.ArrayList;
import java.util.List;

public class DelayTimeSegyWriter extends BaseAction {
	protected double traveltimeStep=100.0;
	protected double searchRadius=100;
	protected int numLevels=100; // number of samples per trace
	protected float sampleInterval=10f; // elevation step between samples
	protected double maxDistance=10000;
	protected double upperLimit=Double.MAX_VALUE;
	protected double lowerLimit=Double.MIN_VALUE;
	protected double maxDelay=200.0;
	protected boolean useFilter=true; 
	protected int passCount=1;

	public DelayTimeSegyWriter() {
		super();

		paused = true;
		actionName = lookupStrings[13];
		finished = false;
		bufferSize = 512;
	}

	// algorithm variables
	protected float[] levelValues; // the list of levels that get passed to trace.data.insertArray
	protected float[] levelTimes;

	protected ExecutionFlags traveltimeGrid;
	protected float[][] traveltimeValues;
	protected ExecutionFlags velocityGrid;
	protected float[][] velocityValues;
	protected ExecutionFlags elevationGrid;
	protected float[][] elevationValues;
	protected ExecutionFlags offsetGrid;
	protected float[][] offsetValues;
	protected ExecutionFlags delayGrid;
	protected float[][] delayValues;

	private static final String[] lookupStrings;

	static {
		String[] decoded = new String[16];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\t';
		int position = -1;
		outer: while (true) {
			int key = 53;
			position++;
			if (position + chunkLength > packed.length()) { lookupStrings = decoded; break; }
			String chunk = packed.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (stage) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < packedLength) {
									chunkLength = packed.charAt(position);
									break;
								}
								lookupStrings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < packedLength) {
									chunkLength = packed.charAt(position);
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '\u0005';
								position = -1;
								break;
						}
						key = 1;
						position++;
						chunk = packed.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 22;
							break;
						case 1:
							mask = 94;
							break;
						case 2:
							mask = 46;
							break;
						case 3:
							mask = 115;
							break;
						case 4:
							mask = 81;
							break;
						case 5:
							mask = 122;
							break;
						default:
							mask = 35;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}


	@Override
	protected void onParametersLoaded() {
	}

	@Override
	public boolean execute(IProgressMonitor progressMonitor) {
		boolean result = false;

		try {
			double x, y;
			int level;
			RefractionModel phaseOneModel = RefractionModel.current();
			Grid3D_Conversion boundaryGrid = phaseOneModel.gridConversion().clone();

			try {
				ColumnLogger.prepareGrid(boundaryGrid);

				// set up the sample interval
				sampleInterval = 10f;
				if (!phaseOneModel.units_feet()) {
					sampleInterval = 2.5f;
				}
			}catch (Exception e) {
                throw wrapError(e);
            }
			int numLayers = phaseOneModel.getDelayTimeModel().getDelaySteps().getCount();

			// collect elevation and velocity grids from the model
			List<float[][]> elevations = new ArrayList<>();
			List<float[][]> velocities = new ArrayList<>();

			ExecutionFlags t = new ExecutionFlags(boundaryGrid); // gets reused for all later grids - careful
			ExecutionFlags baseGrid = t; // supplies the trace coordinates
            ColumnLogger.loadColumn(t, lookupStrings[12], 2);
            elevations.add(t.values());
			for (int i=1; i<=numLayers; i++) {
				t = new ExecutionFlags(boundaryGrid); // new one each time
				try {
					ColumnLogger.loadColumn(t, Pecos.getColNameElev(i), 2);
				}catch (Exception e) {
                    throw wrapError(e);
                }
				elevations.add(t.values());
			}
			for (int i=0; i<=numLayers; i++) {
				t = new ExecutionFlags(boundaryGrid); // new one each time
				try {
					ColumnLogger.loadColumn(t, Pecos.getColNameVel(i), 2);
				}catch (Exception e) {
                    throw wrapError(e);
                }
				velocities.add(t.values());
			}
			float[][] ref = elevations.get(0);
			float[][] last = elevations.get(numLayers);

			// find the highest top elevation and the lowest bottom elevation
			int rows = ref.length;
			int cols = ref[0].length;
			float maxElevation=-1e20f;
			float minElevation=1e20f;
			for (int row=0; row<rows; row++)
				for (int col=0; col<cols; col++){
					if (ref[row][col] > maxElevation)
						maxElevation = ref[row][col];
					if (last[row][col] < minElevation)
						minElevation = last[row][col];
				}

			maxElevation += 10.0f * sampleInterval;
			int tst = (int)(maxElevation/sampleInterval);
			maxElevation = tst * sampleInterval;

			minElevation -= 100.0f * sampleInterval;
			int tsb = (int)(minElevation/sampleInterval);
			minElevation = tsb * sampleInterval;

			numLevels = tst - tsb + 1;
			levelValues = new float[numLevels];
			levelTimes = new float[numLevels];

			Segy_Exporter segyWriter = new Segy_Exporter();
			segyWriter.fileName = phaseOneModel.projectPath() + lookupStrings[7];
			segyWriter.sampleInterval = sampleInterval;
			segyWriter.numSamples = numLevels;

			segyWriter.dictionary = new Segy_Dictionary();
			segyWriter.dictionary.addEntry(lookupStrings[2], lookupStrings[6], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
			segyWriter.dictionary.addEntry(lookupStrings[14], lookupStrings[3], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
			segyWriter.dictionary.addEntry(lookupStrings[14], lookupStrings[1], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
			segyWriter.dictionary.addEntry(lookupStrings[14], lookupStrings[11], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
			segyWriter.dictionary.addEntry(lookupStrings[14], lookupStrings[15], DataType.Int, DataType.Int, 216, Segy_Dictionary.Modification.None, 1);
			segyWriter.textHeader.add(lookupStrings[10]+maxElevation);
			segyWriter.textHeader.add(lookupStrings[5]+sampleInterval);

			segyWriter.prepareFile();

			// create one ensemble for each row and output to the file - all levels included
			for (int row=0; row<rows; row++) {
				setPercentDone(100.0*(row)/rows);

				Ensemble ensemble = new Ensemble();

				// find dictionary items so don't have to look-up by name many times
				int xPos = ensemble.dictionary().addEntry(lookupStrings[14], lookupStrings[4], DataType.Int);
				int yPos = ensemble.dictionary().addEntry(lookupStrings[14], lookupStrings[8], DataType.Int);
				int rowIndex = ensemble.dictionary().addEntry(lookupStrings[14], lookupStrings[9], DataType.Int);
				int colIndex = ensemble.dictionary().addEntry(lookupStrings[14], lookupStrings[0], DataType.Int);
				int eleePos = ensemble.dictionary().addEntry(lookupStrings[14], lookupStrings[15], DataType.Int);

				for (int col=0; col<cols; col++) {

					// get the actual geometry and stats from the model grids
					x = baseGrid.xAt(row, col);
					y = baseGrid.yAt(row, col);
					float vv = 0.0f;

					// get values from top level
					float vel1 = velocities.get(0)[row][col];
					float elev1 = elevations.get(0)[row][col];
					float elev2 = elevations.get(1)[row][col];

					// get values from last level
					float elev3 = elevations.get(numLayers)[row][col];
					float vel3 = velocities.get(numLayers)[row][col];

					// create list of values for the levels in this ensemble using active model velocity grids
					for (level=0; level<numLevels; level++) {
						float depth = maxElevation - level * sampleInterval;

						vv = vel1;
						if(depth <= elev3) { // at or below bottom
							vv = vel3;
						}
                        for (int i = 1; i <= numLayers; i++) {
                            float elev1t = elevations.get(i - 1)[row][col];
                            float elev2t = elevations.get(i)[row][col];
                            if (depth <= elev1t && depth >= elev2t) {
                                float vel1t = velocities.get(i - 1)[row][col];
                                float vel2t = velocities.get(i)[row][col];
                                vv = vel1t;
                            }
                        }
						levelValues[level] = vv;
					}

					EnsembleTrace et1 = ensemble.addTrace();
					et1.header().putDouble(eleePos, elev1);
					et1.header().putInt(rowIndex, row);
					et1.header().putInt(colIndex, col);
					et1.header().putDouble(xPos, x);
					et1.header().putDouble(yPos, y);

					et1.data().insertArray(levelValues, numLevels);
				}
				segyWriter.appendEnsemble(ensemble, false);
			}
			result = true;
		}catch (Exception e) {
			ExceptionMonitor.add(e);
			failureReason = e.getMessage();
			failed = true;
			result = false;
		}
		return result;
	}


    private static Exception wrapError(Exception e) {
        return e;
    }

}
