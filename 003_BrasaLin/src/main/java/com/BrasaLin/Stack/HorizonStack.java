/*
 * Reads and rewrites a seismic stack stored as one attribute file and one sample file per inline,
 * and turns its horizon picks into grids for the refraction model. `load` must run first: it sets
 * the survey grid, the file base path and the sizes that every other method uses to size and index
 * its buffers. `createGrid` collects one horizon column over all inlines through `sampleInto`, and
 * `execute` samples those grids at the shot and receiver positions. `readEnsemble`,
 * `updateFromEnsemble` and `setNullValue` move horizon values between the attribute files and
 * trace headers by whole-file read, modify and write.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.Color;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class HorizonStack extends BaseAction {

	/**
	 * Set true only after `load` has read every grid and parameter; each file method returns early
	 * while it is false.
	 */
	protected boolean ready = false;
	protected String path;
	protected ExecutionFlags lineGrid;
	protected ExecutionFlags surveyGrid;
	protected String basePath;
	protected ParameterTree parameters = new ParameterTree();
	/**
	 * Rows per inline file, one per crossline, so file row r holds crossline r +
	 * `getCrosslineMin()`.
	 */
	protected int traceCount;
	protected int sampleCount;
	/**
	 * Floats per attribute row: two leading values, then the horizon columns from offset 2.
	 */
	protected int columnCount;
	protected float sampleInterval;
	protected float firstSample;

	/**
	 * File suffixes, parameter keys, file open modes and header names, filled once by the static
	 * block and indexed by fixed positions.
	 */
	private static final String[] lookupStrings;

	public boolean isReady() {
		return ready;
	}

	// the loaded stack's horizons as grids, written at the shots and receivers into their Horizon<n> columns
	@Override
	public boolean execute(IProgressMonitor monitor) {
		try {
			RefractionModel model = RefractionModel.getInstance();
			// Horizon n is attribute column n - 1; progress moves 0, 25, 50, 75 percent, and a
			// horizon with no picks is skipped, leaving its table columns untouched.
			for (int horizon = 1; horizon <= 4 && ready; horizon++) {
				monitor.setPercentDone(25.0 * (horizon - 1));
				ExecutionFlags grid = createGrid(horizon - 1);
				if (grid == null)
					continue;
				for (Table_Abstract table : new Table_Abstract[] { model.shotTable(), model.receiverTable() }) {
					String name = Pecos.getColNameHorizon(horizon);
					// An existing Horizon column is reused, so a rerun overwrites values rather
					// than adding a second column.
					int column = table.column_exists(name) ? table.column_indexOfColumn(name) : table.column_append(name, DataType.Double);
					int x = table.column_indexOfColumn(Tools_Ensemble.XColumn), y = table.column_indexOfColumn(Tools_Ensemble.YColumn);
					for (int row = 0; row < table.row_count(); row++) {
						float value = grid.valueAt(table.getDouble(row, x), table.getDouble(row, y));
						// Rows whose position the grid returns NaN for keep their previous value.
						if (!Float.isNaN(value))
							table.putDouble(row, column, value);
					}
				}
			}
			model.setModified(true);
			return ready;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			return false;
		}
	}

	public void load(String dirPath) {

		try {

			// Clearing `ready` first means a failure at any later step leaves the object unusable
			// rather than half loaded.
			ready = false;
			path = dirPath;
			basePath = path + lookupStrings[0];
			lineGrid = new ExecutionFlags(dirPath + lookupStrings[6]);
			surveyGrid = new ExecutionFlags(dirPath + lookupStrings[8]);
			parameters.read(dirPath + lookupStrings[9]);
			firstSample = (float) parameters.double_get(lookupStrings[16]);
			sampleInterval = (float) parameters.double_get(lookupStrings[20]);
			traceCount = parameters.int_get(lookupStrings[12]);
			sampleCount = parameters.int_get(lookupStrings[22]);
			columnCount = parameters.int_get(lookupStrings[7]);
			ready = true;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

	}

	public int sampleInto(int columnNumber, ExecutionFlags grid, int inline) {

		try {

			if (!ready)
				return 0;
			
			// Per-inline files are named base path + inline number + suffix; a missing file counts
			// as an inline with no picks.
			String path = basePath + "" + Integer.toString(inline) + lookupStrings[1];

			if (!Tools_FileSystem.exists_file(path))
				return 0;

			// Reads the whole attribute file, with each float taking 4 bytes.
			int bytesToRead = traceCount * 4 * columnCount;
			ByteBuffer buffer = ByteBuffer_Shared.buffer(1, bytesToRead);
			RandomAccessFile file = new RandomAccessFile(path, lookupStrings[13]);
			file.read(buffer.array(), 0, bytesToRead);
			file.close();
			int startIndex;
			int containsDataInlineCount = 0;

			for (int crossline = 0; crossline < traceCount; crossline++) {

				// Byte offset of one horizon value: with `columnCount` 6, crossline 3 and column 1
				// this is 3*24 + 4*3 = 84.
				startIndex = crossline * 4 * columnCount;
				startIndex += 4 * (2 + columnNumber);

				double xValue = surveyGrid.getWorldX(inline, crossline + getCrosslineMin());
				double yValue = surveyGrid.getWorldY(inline, crossline + getCrosslineMin());
				float zValue = buffer.getFloat(startIndex);

				// Only values above 1 count as picks, so the -9999 written by `setNullValue` and
				// zero entries are skipped.
				if (zValue > 1) {
					grid.addPoint(xValue, yValue, zValue, 1);
					containsDataInlineCount++;
				}

			} // for (int crossline = 0; crossline < traceCount; crossline++) {

			return containsDataInlineCount;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

		return 0;

	} // public int sampleInto(int columnNumber, SurveyGrid grid, int inline) {

	/* Builds a grid from one column over all inlines. */
	public ExecutionFlags createGrid(int columnNumber) {

		try {

			RefractionModel refractionContext = RefractionModel.getInstance();
			ExecutionFlags returnGrid = new ExecutionFlags(refractionContext.gridConversion());
			ExecutionFlags currentGrid;
			returnGrid.clear();
			int anomalyCount = 0;

			// Every inline adds its points into the same grid, and the counts sum into one total.
			for (int il = getInlineMin(); il <= getInlineMax(); ++il) {

				// for every inline
				currentGrid = returnGrid;
				anomalyCount += sampleInto(columnNumber, currentGrid, il);

			}

			// With no pick on any inline, null tells `execute` to skip this horizon.
			if (anomalyCount < 1)
				return null;
			else {

				// Padding and finishing happen once, after all inlines have been added.
				returnGrid.pad(4);

				returnGrid.finish();

			}

			return returnGrid;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

		return null;

	} // public SurveyGrid createGrid(int columnNumber) {

	public void updateFromEnsemble(Ensemble ensemble, int il) {

		try {

			if (!ready)
				return;

			String path = basePath + "" + Integer.toString(il) + lookupStrings[1];

			if (!Tools_FileSystem.exists_file(path))
				return;

			int bytesToRead = traceCount * 4 * columnCount;
			ByteBuffer buffer = ByteBuffer_Shared.buffer(0, bytesToRead);
			RandomAccessFile file = new RandomAccessFile(path, lookupStrings[13]);
			file.read(buffer.array(), 0, bytesToRead);
			file.close();
			// Writes back only entries 2..5, the four horizons; entries 0 and 1 are registered in
			// the dictionary but are not written to the file.
			int horizonCount = 4;
			int index = 2 + horizonCount;
			int[] entryIndex = new int[index];
			int startIndex;
			String colName;
			entryIndex[0] = ensemble.dictionary().addEntry(lookupStrings[15], lookupStrings[21], DataType.Double);
			entryIndex[1] = ensemble.dictionary().addEntry(lookupStrings[15], lookupStrings[23], DataType.Double);

			for (int i = 0; i < horizonCount; i++) {

				colName = Pecos.getColNameHorizon(i + 1);
				entryIndex[i + 2] = ensemble.dictionary().addEntry(lookupStrings[15], colName, DataType.Double);

			} // for (int i = 0; i < horizonCount; i++)

			// Assumes the ensemble has at least `traceCount` traces, in file row order, as
			// `readEnsemble` builds them.
			for (int xl = 0; xl < traceCount; xl++) {

				EnsembleTrace trace = ensemble.trace(xl);
				Column_Abstract header = trace.header();
				startIndex = xl * 4 * columnCount;

				for (int j = 2; j < index; j++)
					buffer.putFloat(startIndex + (j * 4), header.getFloat(entryIndex[j]));

			} // for (int xl = 0; xl < traceCount; xl++) {

			// The file was read in full first, so the leading two columns and any columns past the
			// horizons are written back unchanged.
			file = new RandomAccessFile(path, lookupStrings[13]);
			file.write(buffer.array(), 0, bytesToRead);
			file.close();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

	}

	public float meanAbsolute(float[] data) {

		try {

			// An empty array gives 0/0, which for floats is NaN rather than an exception; a null
			// array is caught and gives 0.
			float total = 0;

			for (int i = 0; i < data.length; i++)
				total += Math.abs(data[i]);

			return total / data.length;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

		return 0;

	} // public float meanAbsolute(float[] data) {

	public void clearColumn(int columnNumber) {

		try {

			// Inlines without a file are skipped by `setNullValue`.
			for (int il = getInlineMin(); il <= getInlineMax(); ++il)
				setNullValue(columnNumber, il);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

	} // public void clearColumn(int columnNumber) {

	public void setNullValue(int columnNumber, int il) {

		try {

			if (!ready)
				return;
			
			String path = basePath + "" + Integer.toString(il) + lookupStrings[1];

			if (!Tools_FileSystem.exists_file(path))
				return;

			int bytesToRead = traceCount * 4 * columnCount;
			ByteBuffer buffer = ByteBuffer_Shared.buffer(1, bytesToRead);
			RandomAccessFile file = new RandomAccessFile(path, lookupStrings[13]);
			file.read(buffer.array(), 0, bytesToRead);
			file.close();
			int startIndex;

			for (int xl = 0; xl < traceCount; xl++) {

				startIndex = xl * 4 * columnCount;
				startIndex += 4 * (2 + columnNumber);
				// Marks the value as empty; being below the pick threshold of 1, it is ignored by
				// `sampleInto`.
				buffer.putFloat(startIndex, -9999.0f);

			} // for (int xl = 0; xl < traceCount; xl++) {

			file = new RandomAccessFile(path, lookupStrings[13]);
			file.write(buffer.array(), 0, bytesToRead);
			file.close();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

	} // public void setNullValue(int columnNumber, int il)

	/*
	 * Reads the samples and attributes of one inline into a new ensemble.
	 */
	public Ensemble readEnsemble(int il) { // il = inline number

		// Returns an empty ensemble when not loaded or when either inline file is missing, and
		// null only when an exception is thrown.
		try {

			Ensemble ensemble = new Ensemble();

			if (!ready)
				return ensemble;

			String samplePath = basePath + "" + Integer.toString(il) + lookupStrings[19];
			String attribPath = basePath + "" + Integer.toString(il) + lookupStrings[3];

			if (!Tools_FileSystem.exists_file(samplePath))
				return ensemble;

			if (!Tools_FileSystem.exists_file(attribPath))
				return ensemble;

			// Sample rows hold `sampleCount` floats per trace; attribute rows hold `columnCount`
			// floats per trace.
			int sampleBytesToRead = traceCount * 4 * sampleCount;
			int attribBytesToRead = traceCount * 4 * columnCount;
			ByteBuffer sampleBuffer = ByteBuffer_Shared.buffer(0, sampleBytesToRead);
			ByteBuffer attribBuffer = ByteBuffer_Shared.buffer(1, attribBytesToRead);

			RandomAccessFile file = new RandomAccessFile(samplePath, lookupStrings[5]);
			file.read(sampleBuffer.array(), 0, sampleBytesToRead);
			file.close();

			file = new RandomAccessFile(attribPath, lookupStrings[13]);
			file.read(attribBuffer.array(), 0, attribBytesToRead);
			file.close();

			float[] data = new float[sampleCount];

			// create the header trace header columns: inline, xline, x, y.
			int entryIndex_il = ensemble.dictionary().addEntry(lookupStrings[4], lookupStrings[14], DataType.Int);
			int entryIndex_xl = ensemble.dictionary().addEntry(lookupStrings[15], lookupStrings[11], DataType.Int);
			int entryIndex_xox = ensemble.dictionary().addEntry(lookupStrings[15], lookupStrings[17], DataType.Double);
			int entryIndex_xoy = ensemble.dictionary().addEntry(lookupStrings[15], lookupStrings[18], DataType.Double);
			int horizonCount = 4;
			int index = 2 + horizonCount;
			int[] entryIndex = new int[index];
			entryIndex[0] = ensemble.dictionary().addEntry(lookupStrings[15], lookupStrings[2], DataType.Double);
			entryIndex[1] = ensemble.dictionary().addEntry(lookupStrings[15], lookupStrings[10], DataType.Double);

			String colName;

			for (int i = 0; i < horizonCount; i++) {

				colName = Pecos.getColNameHorizon(i + 1);
				entryIndex[i + 2] = ensemble.dictionary().addEntry(lookupStrings[15], colName, DataType.Double);

			}

			int sampleIndex, attribIndex;
			float tmpFloat;
			double x, y;
			float lowAmplitude = Float.MAX_VALUE;
			float highAmplitude = Float.MIN_VALUE;

			for (int xl = 0; xl < traceCount; xl++) {

				EnsembleTrace trace = ensemble.addTrace();
				Column_Abstract header = trace.header();
				header.putInt(entryIndex_il, il);
				// The zero-based file row is shifted to the real crossline number, which is also
				// used for the world coordinates.
				header.putInt(entryIndex_xl, xl + getCrosslineMin());
				x = surveyGrid.getWorldX(il, xl + getCrosslineMin());
				y = surveyGrid.getWorldY(il, xl + getCrosslineMin());
				header.putDouble(entryIndex_xox, x);
				header.putDouble(entryIndex_xoy, y);
				sampleIndex = xl * 4 * sampleCount;

				for (int zIndex = 0; zIndex < sampleCount; zIndex++)
					data[zIndex] = sampleBuffer.getFloat(sampleIndex + (zIndex * 4));

				attribIndex = xl * 4 * columnCount;

				// The first 2 + 4 attribute floats per row go into the header entries in order, so
				// the file column layout must match `entryIndex`.
				for (int zIndex = 0; zIndex < index; zIndex++) {

					tmpFloat = attribBuffer.getFloat(attribIndex + (zIndex * 4));
					header.putDouble(entryIndex[zIndex], tmpFloat);

				}

				tmpFloat = meanAbsolute(data);

				if (tmpFloat < lowAmplitude)
					lowAmplitude = tmpFloat;

				if (tmpFloat > highAmplitude)
					highAmplitude = tmpFloat;

				// The same `data` array is refilled for each trace before this call.
				trace.data().insertArray(data, sampleCount);
				trace.data().setFirstSampleCoord(firstSample);
				trace.data().setSampleInterval(sampleInterval);

			} // for (int xl = 0; xl < traceCount; xl++) {

			int pointSize = 5;

			// Registers the four horizon header columns for pick display, each with its own colour
			// and a 5-pixel filled square.
			ensemble.pickPlotData().add(Pecos.getColNameHorizon(1), Color.black, pointSize, Java2D_PointSymbol.FilledSquare);
			ensemble.pickPlotData().add(Pecos.getColNameHorizon(2), Color.magenta, pointSize, Java2D_PointSymbol.FilledSquare);
			ensemble.pickPlotData().add(Pecos.getColNameHorizon(3), Color.cyan, pointSize, Java2D_PointSymbol.FilledSquare);
			ensemble.pickPlotData().add(Pecos.getColNameHorizon(4), Color.black, pointSize, Java2D_PointSymbol.FilledSquare);

			return ensemble;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

		return null;

	} // public Ensemble readEnsemble(int il) {

	/**
	 * Offset between file row index and crossline number; the survey grid must be loaded before
	 * this is called.
	 */
	public int getCrosslineMin() {
		return surveyGrid.crosslineMin();
	}

	public int getInlineMin() {
		return surveyGrid.inlineMin();
	}

	public int getInlineMax() {
		return surveyGrid.inlineMax();
	}

	public ExecutionFlags getGrid() {
		return surveyGrid;
	}

	static {

		// Each entry is prefixed by its length and XOR-decoded with a rolling key.
		String[] decoded = new String[24];
		// Filling with "" keeps slots that decoding does not reach non-null.
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		int partLength = 13;
		int position = -1;

		decoding:
		while (true) {
			int key = 109;
			position++;
			if (position + partLength > encoded.length()) break;
			String part = encoded.substring(position, position + partLength);
			int mode = -1;

			while (true) {
				char[] chars = part.toCharArray();

				for (int i = 0; i < chars.length; i++) {

					int mask;

					switch (i % 7) {

					case 0:
						mask = 56;
						break;

					case 1:
						mask = 71;
						break;

					case 2:
						mask = 77;
						break;

					case 3:
						mask = 52;
						break;

					case 4:
						mask = 51;
						break;

					case 5:
						mask = 64;
						break;

					default:
						mask = 109;
						break;
					}

					// Each character is XORed with the key combined with a mask picked by its
					// index modulo 7, so the same character decodes differently at different
					// positions.
					chars[i] = (char) (chars[i] ^ (key ^ mask));
				}

				String value = new String(chars).intern();

				switch (mode) {

				case 0:
					decoded[count++] = value;
					if ((position += partLength) < encodedLength) {
						partLength = encoded.charAt(position);
						break;
					}
					break decoding;

				default:
					// Stores the decoded part in order, then reads the next part's length from the
					// character that follows it.
					decoded[count++] = value;
					if ((position += partLength) < encodedLength) {
						partLength = encoded.charAt(position);
						continue decoding;
					}
					encoded = "";
					encodedLength = "".length();
					partLength = 15;
					position = -1;
					break;
				}

				key = 112;
				position++;
				part = encoded.substring(position, position + partLength);
				mode = 0;
			}
		}

		lookupStrings = decoded;

	} // static {

} // public class HorizonStack {
