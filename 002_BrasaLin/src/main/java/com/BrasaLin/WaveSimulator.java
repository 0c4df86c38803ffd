/*
 * Simulates a scalar wave through a 3D grid with an explicit finite-difference time stepper.
 * Callers size the per-axis edge damping with initDamping, then set the source cell and clear the
 * fields with placeSource. runSimulation then calls advanceWavefield once per step; each call
 * shifts three time levels, damps them, injects a pulse from rickerWavelet at the source cell and
 * updates interior cells from a seven-point stencil. Field arrays live in Grid3D and are fetched
 * by names held in a static table. runSimulation throws if a damping array's length differs from
 * its grid dimension.
 */
package com.BrasaLin;

public class WaveSimulator {
	
	protected int gridSizeX;
	protected int gridSizeZ;
	protected int gridSizeY;


	/**
	 * Per-axis damping multipliers that scale each cell every step; they start at length 2 and
	 * initDamping resizes them to the grid's width, depth and height.
	 */
	protected float dampingX[] = new float[2];
	protected float dampingY[] = new float[2];
	protected float dampingZ[] = new float[2];
	protected double stabilityFactor = 0.9;
	protected double peakTime = 0.02;
	/**
	 * Step length in seconds; placeSource overwrites it from a millisecond argument.
	 */
	protected double timeStep = 0.00025;
	/**
	 * Simulation clock, reset to zero by placeSource and advanced by timeStep after every step in
	 * runSimulation.
	 */
	public double currentTime;
	
	/**
	 * Source cell indices, rounded and clamped to the grid by placeSource.
	 */
	protected int sourceIndexX;
	protected int sourceIndexZ;
	protected int sourceIndexY;
	/**
	 * Counts rickerWavelet calls; advanceWavefield calls it twice per step.
	 */
	protected static  long waveletCount = 0;
	
	
	/**
	 * Twelve field names passed to Grid3D to fetch or fill its arrays.
	 */
	private static final String[] stringTable;
	// decodes the string table
	static {
		String[] table = new String[12];
		String[] tableRef = table;
		int index = 0;
		int state = -1;
		String encoded = "";

		while (true) {
			int stateRef = state;
			char[] chars = encoded.toCharArray();

			// Each character is XORed with a key taken from a cycle of five values by its
			// position, so position 5 reuses the key of position 0.
			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				switch (pos % 5) {
				case 0:
					key = 10;
					break;
				case 1:
					key = 88;
					break;
				case 2:
					key = 50;
					break;
				case 3:
					key = 122;
					break;
				default:
					key = 63;
				}

				chars[pos] = (char) (chars[pos] ^ key);
			}
			String decoded = new String(chars).intern();

			// The state starts at -1, so the default branch fills index 0 first; states 0 to 9
			// then fill indices 1 to 10, and state 10 fills index 11 and leaves the loop.
			switch (stateRef) {
			case 0:
				tableRef[index] = decoded;
				tableRef = table;
				index = 2;
				encoded = "";
				state = 1;
				continue;
			case 1:
				tableRef[index] = decoded;
				tableRef = table;
				index = 3;
				encoded = "";
				state = 2;
				continue;
			case 2:
				tableRef[index] = decoded;
				tableRef = table;
				index = 4;
				encoded = "";
				state = 3;
				continue;
			case 3:
				tableRef[index] = decoded;
				tableRef = table;
				index = 5;
				encoded = "";
				state = 4;
				continue;
			case 4:
				tableRef[index] = decoded;
				tableRef = table;
				index = 6;
				encoded = "";
				state = 5;
				continue;
			case 5:
				tableRef[index] = decoded;
				tableRef = table;
				index = 7;
				encoded = "";
				state = 6;
				continue;
			case 6:
				tableRef[index] = decoded;
				tableRef = table;
				index = 8;
				encoded = "";
				state = 7;
				continue;
			case 7:
				tableRef[index] = decoded;
				tableRef = table;
				index = 9;
				encoded = "";
				state = 8;
				continue;
			case 8:
				tableRef[index] = decoded;
				tableRef = table;
				index = 10;
				encoded = "";
				state = 9;
				continue;
			case 9:
				tableRef[index] = decoded;
				tableRef = table;
				index = 11;
				encoded = "";
				state = 10;
				continue;
			case 10:
				tableRef[index] = decoded;
				break;
			default:
				tableRef[index] = decoded;
				tableRef = table;
				index = 1;
				encoded = "";
				state = 0;
				continue;
			}

			break;
		}
		stringTable = table;
		// Resets the call counter when the class loads.
		WaveSimulator.waveletCount = 0L;
	}

	
	
	
	/**
	 * Arguments x, y and z are world coordinates and timeStep is in milliseconds; exceptions are
	 * printed and not rethrown.
	 */
	public void placeSource(Grid3D grid, double x, double y, double z,double timeStep) {
		
		try
		{
			int width = grid.getWidth(); 

			int depth = grid.getDepth();
			int height = grid.getHeight();
			
			double dx = x - grid.originX();
			double dy = y - grid.originY();
			double dz = z - grid.originZ();
			
			currentTime = 0.0;
			// Converts milliseconds to seconds, for example 0.25 becomes 0.00025.
			this.timeStep = timeStep*0.001;
	
			int i = 0;
	
			// adjust simulation parameters
	
			sourceIndexX = (int) (0.5 + (dx/grid.getCellSize()));
			sourceIndexX = Math.max(0, sourceIndexX);
			sourceIndexX = Math.min(width-1, sourceIndexX);
	
			sourceIndexZ = (int) (0.5 + (dz/grid.getCellSize()));
			sourceIndexZ = Math.max(0, sourceIndexZ);
			sourceIndexZ = Math.min(depth-1, sourceIndexZ);
	
			sourceIndexY = (int) (0.5 + (dy/grid.getCellSize()));
			sourceIndexY = Math.max(0, sourceIndexY);
			sourceIndexY = Math.min(height-1, sourceIndexY);
				
			// The value is 0, so these three fields start from rest.
			grid.fillField(stringTable[3],(float) (i/1) );			//Clear the grid fields, this works as an initialization
			grid.fillField(stringTable[2],(float) (i/1) );
			grid.fillField(stringTable[0],(float) (i/1) );
			grid.getField(stringTable[1]);			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//This function simulates a wave.
	//Double duration is the length of time in which the simulation will propagate the wave. Duration is in miliseconds.
	//numSteps must be 0: the number of steps is then derived from duration and timeStep. Any other value returns without simulating.
	public void runSimulation(Grid3D grid, double duration, int numSteps) throws Exception {
		
		try
		{
			int gridSizeX = grid.getWidth();
			int gridSizeY = grid.getDepth();
			int gridSizeZ = grid.getHeight();
			grid.getField(stringTable[4]);
			grid.getField(stringTable[3]);
			grid.getField(stringTable[6]);

			// Damping arrays are indexed by grid position, so initDamping must have sized them for
			// this grid before any step runs.
			if (gridSizeX != dampingX.length) {
				throw new Exception(stringTable[5]);
			}

			if (gridSizeY != dampingY.length) {
				throw new Exception(stringTable[7]);
			}

			if (gridSizeZ != dampingZ.length) {
				throw new Exception(stringTable[7]);
			}

			if (numSteps == 0) {
				// For example, a duration of 100 ms with a 0.00025 s step gives 0.1 / 0.00025 =
				// 400 steps.
				numSteps = (int) ((0.001*duration)/timeStep);
			}
			else
			{
				return;
			}

			for (int i=0; i < numSteps; i++)
			{
				advanceWavefield(grid);
				currentTime += timeStep;
			}
			

		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Rethrown after printing so callers still see the failure.
			throw e;
		}
		
		
	}
	
	
	
	//This function returns the value of a Gaussian-windowed cosine pulse centred at 0.02 for a given time.
	public static float rickerWavelet(double currentTime) {
		float returnedPulseValue = 0.0f;
		try
		{
			// Cosine period is 2π / 157.08 ≈ 0.04 s.
			double angularFreq = 157.07963267948966;
			// About 1005.9, chosen so the envelope is exp(-1005.9 · 0.0016) = 0.2 at 0.04 s from
			// the centre.
			double pulseScaling = -Math.log(0.2) / 0.0016;
			// Example: at currentTime 0 the offset is 0.02, giving cos(3.1416) · exp(-0.402) ≈
			// -0.669; at 0.02 the value is 1.
			double time = Math.abs(0.02 - currentTime);
			returnedPulseValue = (float) (Math.cos(angularFreq * time)
			* Math.exp(-pulseScaling * time * time));
			waveletCount++;
			return returnedPulseValue;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return 0 ;
	
		
	}


	//This advances the wave one time-step
	public void advanceWavefield(Grid3D grid) {
		
		try
		{
			int width = grid.getWidth();
			int depth = grid.getDepth();
			int height = grid.getHeight();
			double deltaX = grid.getCellSize();

			// Arrays are indexed [x][z][y], with z running to height and y to depth.
			float[][][] field = grid.getField(stringTable[0]);
			float[][][] fieldPrevious = grid.getField(stringTable[3]);
			float[][][] fieldOld = grid.getField(stringTable[2]);
			grid.getField(stringTable[6]);
			float[][][] gridSound = grid.getField(stringTable[1]);
			grid.getField(stringTable[8]);
			grid.getField(stringTable[9]);
	
			float maxValue = 0.0f;
			for (int x = 0; x < width; x++) {
				for (int z = 0; z < height; z++) {
					float localMaxValue = 0.0f;
					for (int y = 0; y < depth; y++) {
						// incorporate damping
						float fieldValue = dampingX[x] * dampingY[y] * dampingZ[z] * field[x][z][y];
						fieldOld[x][z][y] = fieldPrevious[x][z][y];
						fieldPrevious[x][z][y] = fieldValue;
	
						// track peak amplitude
						maxValue = Math.max(maxValue, Math.abs(fieldPrevious[x][z][y]));
						localMaxValue = Math.max(localMaxValue, Math.abs(fieldPrevious[x][z][y]));
					}
				}
			}
	
			// inject wave
			fieldOld[sourceIndexX][sourceIndexY][sourceIndexZ] = 1000 * rickerWavelet(currentTime);
			fieldPrevious[sourceIndexX][sourceIndexY][sourceIndexZ] = 1000 * rickerWavelet(currentTime);
	
			// advance wave
			double dt2 = (timeStep) / deltaX;
	
			// Only interior cells are updated; the outer layer keeps the damped values it already
			// had.
			for (int x = 1; x < width - 1; x++) {
				for (int z = 1; z < height - 1; z++) {
					for (int y = 1; y < depth - 1; y++) {
						float c = gridSound[x][z][y];
						float c2 = (float) (c * c * dt2 * dt2);

						// second order wave equation template
						float temp0 = (2.0f * fieldPrevious[x][z][y]) - fieldOld[x][z][y];
						float temp1 = fieldPrevious[x + 1][z][y] - (2.0f * fieldPrevious[x][z][y]) + fieldPrevious[x - 1][z][y];
						float temp2 = fieldPrevious[x][z + 1][y] - (2.0f * fieldPrevious[x][z][y]) + fieldPrevious[x][z - 1][y];
						float temp3 = fieldPrevious[x][z][y + 1] - (2.0f * fieldPrevious[x][z][y]) + fieldPrevious[x][z][y - 1];
						
						field[x][z][y] = temp0 + (c2 * (temp1 + temp2 + temp3));
						
						if (x == sourceIndexX && z == sourceIndexY ) {
							// no effect
							int breakpoint = 0;
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	

	}

	/***
	 * 
	 * Advances the wave one time-step using both the previous and the present
	 * fields in the Laplacian. Only the first and third array dimensions
	 * contribute to the Laplacian, and a margin of two cells is left untouched.
	 * 
	 */
	
	public void advanceWavefieldHighOrder(Grid3D grid) {
		
		try
		{
			int nn = grid.getWidth();
			int mm = grid.getDepth();
			int kk = grid.getHeight();
			double deltaXSIUnits = grid.getCellSize();

			// Three levels rotate here: future becomes the damped present and present becomes
			// past. fieldPrevious is read but not written.
			float[][][] fieldFuture = grid.getField(stringTable[10]);
			float[][][] fieldPresent = grid.getField(stringTable[6]);
			float[][][] fieldPast = grid.getField(stringTable[11]);
			float[][][] fieldPrevious = grid.getField(stringTable[3]);
			float[][][] gridSound = grid.getField(stringTable[1]);
			grid.getField(stringTable[8]);
			grid.getField(stringTable[9]);
	
			// DAMPING SOURCE FOR FUTURE TIME STEPS
			float maxValue = 0.0f;

			for (int i = 0; i < nn; i++) {
				for (int j = 0; j < mm; j++) {
					for (int k = 0; k < kk; k++) {
						// incorporate damping
						float fieldValue = dampingX[i] * dampingY[j] * dampingZ[k] * fieldFuture[i][k][j];
	
						fieldPast[i][k][j] = fieldPresent[i][k][j];
						fieldPresent[i][k][j] = fieldValue;
	
						// track peak amplitude
						maxValue = Math.max(maxValue, Math.abs(fieldPresent[i][k][j]));
					}
				}
			}
	
			// advance wave
			double dtOverDeltaXSIUnits = (timeStep) / deltaXSIUnits;
	
			// A two-cell margin on each side: with nn = 10, i runs from 2 to 7.
			for (int i = 2; i < nn - 2; i++) {
				for (int j = 2; j < mm - 2; j++) {
					for (int k = 2; k < kk - 2; k++) {
						float localGridSound = gridSound[i][k][j];
						float pastWeight = 0.0f;
						// The weight 2 · (0.25 - 0) = 0.5 averages the Laplacians of fieldPrevious
						// and fieldPresent.
						float presentWeight = 0.25f;
	
						fieldFuture[i][k][j] = (float) (2.0f * fieldPresent[i][k][j] - fieldPast[i][k][j]
								+ localGridSound * localGridSound * dtOverDeltaXSIUnits * dtOverDeltaXSIUnits
								* (2.0f * (presentWeight - pastWeight) / (deltaXSIUnits * deltaXSIUnits)
								* (fieldPrevious[i + 1][k][j] - 2.0f * fieldPrevious[i][k][j] + fieldPrevious[i - 1][k][j]
								+ fieldPresent[i + 1][k][j] - 2.0f * fieldPresent[i][k][j] + fieldPresent[i - 1][k][j]
								+ fieldPrevious[i][k][j + 1] - 2.0f * fieldPrevious[i][k][j] + fieldPrevious[i][k][j - 1]
								+ fieldPresent[i][k][j + 1] - 2.0f * fieldPresent[i][k][j] + fieldPresent[i][k][j - 1])));
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	
	}

	/**
	 * Sets each damping entry to 1 away from the edges and to exp(-n²) within dampingLength cells
	 * of a damped edge. Larger coefficients damp harder; a dampingLength of 0 leaves every entry
	 * at 1.
	 */
	public void initDamping(Grid3D grid, int dampingLength, double dampingCoefficient) {
		
		try
		{
			int en = grid.getWidth();
			int em = grid.getDepth();
			int ek = grid.getHeight();

			if (dampingX.length != en) {
				dampingX = new float[en];
			}

			if (dampingY.length != em) {
				dampingY = new float[em];
			}

			if (dampingZ.length != ek) {
				dampingZ = new float[ek];
			}

			float fullDamp = 0.9995f;

			// LOWER EDGE ONLY
			for (int i = 0; i < em; i++) {
				dampingY[i] = 1.0f;

				if (i < dampingLength) {
					double n = dampingCoefficient * (dampingLength - i);
					dampingY[i] = (float) Math.exp(-n * n);
				}
			}

			// LEFT AND RIGHT
			for (int i = 0; i < en; i++) {
				dampingX[i] = 1.0f;

				if (i < dampingLength) {
					double n = dampingCoefficient * (dampingLength - i);
					dampingX[i] = (float) Math.exp(-n * n);
				}

				// Mirrors the lower edge: with en = 10 and dampingLength 3, i = 7, 8 and 9 give n
				// = 0.1, 0.2 and 0.3.
				if (i >= en - dampingLength) {
					double n = dampingCoefficient * (i - (en - dampingLength - 1));
					dampingX[i] = (float) Math.exp(-n * n);
				}
			}

			// FRONT AND BACK
			for (int i = 0; i < ek; i++) {
				dampingZ[i] = 1.0f;

				if (i < dampingLength) {
					double n = dampingCoefficient * (dampingLength - i);
					dampingZ[i] = (float) Math.exp(-n * n);
				}

				if (i >= ek - dampingLength) {
					double n = dampingCoefficient * (i - (ek - dampingLength - 1));
					dampingZ[i] = (float) Math.exp(-n * n);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
