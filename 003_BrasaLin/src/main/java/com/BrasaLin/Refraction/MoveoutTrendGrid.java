/*
 * Collects scalar samples from ensemble trace headers into a grid of square spatial cells, each
 * holding statistics per offset bin, and interpolates them back into a time shift per trace.
 * accumulateEnsemble reads header values and passes them through addSample and findCell, which
 * creates cells on first use, into GridCell.addValue. getTime blends GridCell.valueAt results over
 * every cell with inverse-distance weights, and applyCorrection and getVelocity build on getTime.
 * The grid must be filled before correction, since applyCorrection returns at once while it holds
 * no cells. Errors are recorded with ExceptionMonitor; some methods rethrow them and others
 * swallow them.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashKey_Integers;
import com.SoldeBex.Refraction.IMoveoutTrendData;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Math.SampleStats;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

public class MoveoutTrendGrid extends GenericObjectListener  implements IMoveoutTrendData {
	/**
	 * One offset bin: offset is the bin centre fixed at construction, and stats gathers the pairs
	 * passed to accumulate.
	 */
	public static class OffsetBin {
		public double offset;
		public SampleStats stats = new SampleStats();

		public OffsetBin(double o) {
			offset = o;
		}

		public void accumulate(double value,double time) {
			stats.add(value, time);
		}

		public void adjust(double dt) {
		}
	}

	/**
	 * Cell anchored at originX, originY whose bins cover offsets from zero up to the maximum in
	 * steps of binSize.
	 */
	public static class GridCell {
		public double originX;
		public double originY;
		public double binSize = 1000.0;

		public int nodeCount;
		public int fold;

		public ArrayList<OffsetBin> bins = new ArrayList<OffsetBin>();

		/**
		 * Both fields are rewritten by every valueAt call, so they describe only the most recent
		 * lookup, and getTime reads them right after calling it.
		 */
		public boolean hasData = false;
		public double weightSum = 0.0;

		private static final String[] messageStrings = decryptMessageStrings();

		public GridCell(double x, double y, double maxOffset, double binValue) {
			originX = x;
			originY = y;
			binSize = binValue;
			// Bins are centred at half steps: maxOffset 30000 and binSize 1000 give centres 500,
			// 1500 ... 29500, so 30 bins; a maxOffset below half a bin gives none.
			double o = 0.5 * binSize;

			while (o <= maxOffset) {
				OffsetBin b = new OffsetBin(o);
				bins.add(b);
				o += binSize;
			}
		}

		public GridCell(RandomAccessFile s) throws Exception {
			try {
				// A stream must start with the marker int and version 1000, followed by origin,
				// bin size, a bin count and one offset per bin; any other marker or version throws
				// after being recorded.
				int code = s.readInt();

				if (code != 6647433) {
					throw new Exception(messageStrings[1]);
				}

				int version = s.readInt();

				if (version == 1000) {
					originX = s.readDouble();
					originY = s.readDouble();
					binSize = s.readDouble();
					int n = s.readInt();

					for (int i = 0; i < n; ++i) {
						double o = s.readDouble();
						OffsetBin b = new OffsetBin(o);
					}
					update();
				} else {
					throw new Exception(messageStrings[0]);
				}
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
				throw ex;
			}
		}

		/**
		 * An exception in one bin is recorded and stops the remaining bins from being computed.
		 */
		public void update() {
			try {
				for (OffsetBin bin : bins) {
					bin.stats.compute();
				}
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}

		public void write(RandomAccessFile s) {
		}

		public double valueAt(double offset) throws Exception {
			try {
				hasData = false;
				weightSum = 0.0;
				double weight;
				double value = 0.0;
				// Truncation picks the bin whose range holds the offset: offset 2300 with binSize
				// 1000 gives index 2, whose centre is 2500.
				int nearIndex = (int) (offset / binSize);
				boolean cont = true;

				// search outwards from the nearest bin until a bin with valid statistics is found
				for (int b = 0; (b < 5 && cont); ++b) {
					// At step b the bins b above and b below are tried; the loop ends after the
					// first step where either is valid, so two equidistant bins can both
					// contribute, and at b = 0 both checks reach the same bin and add its weight
					// twice.
					if ((nearIndex + b >= 0) && (nearIndex + b < bins.size())) {
						OffsetBin ba = bins.get(nearIndex + b);

						if (!ba.stats.isValid())
							ba.stats.compute();

						if (ba.stats.isValid()) {
							double offsetDiff = Math.abs((double) (nearIndex + b - nearIndex));
							// Weight falls with bin distance, 5 at distance 0, about 0.83 at 1 and
							// about 0.45 at 2, and is then scaled by the bin's own statistical
							// weight.
							weight = 1.0 / (0.2 + offsetDiff);
							weight *= ba.stats.weight;
							double v = ba.stats.evaluate(offset);
							hasData = true;
							value += weight * v;
							weightSum += weight;
							cont = false;
						}
					}

					if ((nearIndex - b >= 0) && (nearIndex - b < bins.size())) {
						OffsetBin ba = bins.get(nearIndex - b);

						if (!ba.stats.isValid())
							ba.stats.compute();

						if (ba.stats.isValid()) {
							double offsetDiff = Math.abs((double) (nearIndex - b - nearIndex));
							weight = 1.0 / (0.2 + offsetDiff);
							weight *= ba.stats.weight;
							double v = ba.stats.evaluate(offset);
							hasData = true;
							value += weight * v;
							weightSum += weight;
							cont = false;
						}
					}
				}

				// With no valid bin within four steps on either side the result is 0.0 and hasData
				// stays false, which makes getTime skip this cell.
				if (hasData) {
					return (value / weightSum);
				} else {
					return 0.0;
				}
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
				throw ex;
			}
		}

		public void addValue(double offset, double value) {
			try {
				// A negative offset gives a negative index whose bins.get failure is caught and
				// recorded; offsets past the last bin are dropped, as are values that are zero or
				// negative.
				int b = (int) (offset / binSize);

				if (b >= bins.size())
					return;

				if (value > 0.0) {
					OffsetBin ba = bins.get(b);
					ba.accumulate(offset, value);
				}
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}

		public void adjustValue(double offset, double dt) {
		}

		// decodes the XOR-encoded message table; segments are prefixed by their length
		private static String[] decryptMessageStrings() {
			String[] strings = new String[2];
			int count = 0;
			String encoded = "";
			int length = encoded.length();
			int segLen = 11;
			int pos = -1;

			while (true) {
				pos++;
				char[] buf = encoded.substring(pos, pos + segLen).toCharArray();

				for (int j = 0; j < buf.length; j++) {
					int mask;
					switch (j % 7) {
						case 0:
							mask = 6;
							break;
						case 1:
							mask = 65;
							break;
						case 2:
							mask = 94;
							break;
						case 3:
							mask = 32;
							break;
						case 4:
							mask = 14;
							break;
						case 5:
							mask = 73;
							break;
						default:
							mask = 9;
							break;
					}
					// The mask repeats every seven characters and is combined with a fixed
					// constant before the XOR.
					buf[j] = (char) (buf[j] ^ (116 ^ mask));
				}

				strings[count++] = new String(buf).intern();
				pos += segLen;

				if (pos >= length)
					return strings;

				segLen = encoded.charAt(pos);
			}
		}
	}

	/**
	 * The constructor replaces these defaults; binSize and maxOffset reach only cells created
	 * after they are set.
	 */
	public double maxOffset = 30000.0;
	public double binSize = 1000.0;
	public double cellSize = 5000.0;

	/**
	 * cellList and cells hold the same GridCell objects: the map finds a cell by its integer
	 * indices and the list keeps creation order for iteration.
	 */
	protected ArrayList<GridCell> cellList = new ArrayList<GridCell>();
	/**
	 * Reused as the lookup probe in findCell so that a lookup does not allocate a key.
	 */
	protected HashKey_Integers key = new HashKey_Integers(0);
	public HashMap<HashKey_Integers, GridCell> cells = new HashMap<HashKey_Integers, GridCell>();

	private static final String[] encodedStrings = decryptStrings();

	public MoveoutTrendGrid(double size, double maxOffsetIn, double binSizeIn) {
		maxOffset = maxOffsetIn;
		binSize = binSizeIn;
		cellSize = size;
	}

	public void clear() {
		cells.clear();
		cellList.clear();
	}

	protected GridCell findCell(double x, double y) {
		try {
			// Adding 0.5 before the int cast rounds to the nearest index for non-negative
			// coordinates: with cellSize 5000, x 7400 gives 1 and 7600 gives 2; for negatives the
			// cast truncates toward zero, so -7600 gives -1.
			int cellX = (int) (0.5 + (x / cellSize));
			int cellY = (int) (0.5 + (y / cellSize));
			key.setKey(cellX, cellY);

			if (!cells.containsKey(key)) {
				// A fresh key is stored because the probe changes on every call and would alter
				// the map entry if it were inserted itself.
				HashKey_Integers newKey = new HashKey_Integers(cellX, cellY);
				// The cell origin is the grid node the sample was rounded to, not the sample
				// position.
				GridCell newCell = new GridCell(cellX * cellSize, cellY * cellSize, maxOffset, binSize);
				cells.put(newKey, newCell);
				cellList.add(newCell);
			}

			return (GridCell) cells.get(key);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	public void addSample(double x, double y, double offset, double value, boolean isNode) {
		try {
			GridCell cell = findCell(x, y);
			cell.addValue(offset, value);

			if (isNode) {
				// With isNode true every bin of the cell is recomputed after each sample.
				cell.update();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void updateCells() {
		try {
			// The catch sits outside the loop, so one failing cell stops updates of all later
			// cells.
			for (GridCell cell : cellList) {
				cell.update();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void applyCorrection(Ensemble ensemble, boolean applyToEndPoints) throws Exception {
		try {
			// Nothing changes while the grid is empty or the ensemble has no traces; otherwise the
			// correction header entry is added before any trace is visited.
			if (cells.size() < 1)
				return;

			if (ensemble.traceCount() < 1)
				return;

			int x1Idx = ensemble.dictionary().getEntryIndex(encodedStrings[5], encodedStrings[1]);
			int y1Idx = ensemble.dictionary().getEntryIndex(encodedStrings[3], encodedStrings[6]);
			int x2Idx = ensemble.dictionary().getEntryIndex(encodedStrings[2], encodedStrings[9]);
			int y2Idx = ensemble.dictionary().getEntryIndex(encodedStrings[7], encodedStrings[13]);
			int oIdx = ensemble.dictionary().getEntryIndex(encodedStrings[4], encodedStrings[12]);
			int correctionIdx = ensemble.dictionary().addEntry(encodedStrings[10], encodedStrings[8],
					DataType.Float);

			for (int j = 0; j < ensemble.traceCount(); ++j) {
				EnsembleTrace trace = ensemble.trace(j);
				double offset = trace.header().getDouble(oIdx);
				double x1 = trace.header().getDouble(x1Idx);
				double y1 = trace.header().getDouble(y1Idx);
				double x2 = trace.header().getDouble(x2Idx);
				double y2 = trace.header().getDouble(y2Idx);
				double xAvg = 0.5 * (x1 + x2);
				double yAvg = 0.5 * (y1 + y2);
				float dt;
				float dt1;
				float dt2;
				float dta;

				// With end points the shift is the plain mean of the values at the midpoint and at
				// both end coordinates; otherwise only the midpoint is used.
				if (applyToEndPoints) {
					dta = getTime(xAvg, yAvg, (float) offset, true);
					dt1 = getTime(x1, y1, (float) offset, true);
					dt2 = getTime(x2, y2, (float) offset, true);
					dt = (dta + dt1 + dt2) / 3.0f;
				} else {
					dt = getTime(xAvg, yAvg, (float) offset, true);
				}

				// The shift is subtracted from the first sample coordinate and the same dt is
				// stored in the header.
				trace.data().addShiftToFirstSampleCoord(-dt);
				trace.header().putDouble(correctionIdx, dt);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public void accumulateEnsemble(Ensemble ensemble, boolean applyToEndPoints) throws Exception {
		try {
			if (ensemble.traceCount() < 1)
				return;

			int x1Idx = ensemble.dictionary().getEntryIndex(encodedStrings[3], encodedStrings[9]);
			int y1Idx = ensemble.dictionary().getEntryIndex(encodedStrings[3], encodedStrings[13]);
			int x2Idx = ensemble.dictionary().getEntryIndex(encodedStrings[7], encodedStrings[9]);
			int y2Idx = ensemble.dictionary().getEntryIndex(encodedStrings[7], encodedStrings[13]);
			int oIdx = ensemble.dictionary().getEntryIndex(encodedStrings[10], encodedStrings[0]);
			int valueIdx = ensemble.dictionary().getEntryIndex(encodedStrings[10], encodedStrings[11]);

			for (int j = 0; j < ensemble.traceCount(); ++j) {
				EnsembleTrace trace = ensemble.trace(j);
				double value = trace.header().getDouble(valueIdx);

				// Only values strictly between 4 and 20000 are accumulated; each accepted trace
				// adds one sample at the midpoint and, with end points, two more at its end
				// coordinates.
				if (value > 4.0 && value < 20000.0) {
					double offset = trace.header().getDouble(oIdx);
					double x1 = trace.header().getDouble(x1Idx);
					double y1 = trace.header().getDouble(y1Idx);
					double x2 = trace.header().getDouble(x2Idx);
					double y2 = trace.header().getDouble(y2Idx);
					double xAvg = 0.5 * (x1 + x2);
					double yAvg = 0.5 * (y1 + y2);

					addSample(xAvg, yAvg, offset, value, true);

					if (applyToEndPoints) {
						addSample(x2, y2, offset, value, true);
						addSample(x1, y1, offset, value, true);
					}
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public float getVelocity(double x, double y, float startVelocity) throws Exception {
		try {
			// The input is probed 2 percent below and above the start value, and the result is the
			// input change over the getTime change, times 1000: start 10000 gives 9800 and 10200,
			// so dv is 400, and a time change of 20 gives 20000.
			float v1 = startVelocity * 0.98f;
			v1 = Math.max(v1, 0.0f);
			float v2 = startVelocity * 1.02f;
			float t1 = getTime(x, y, v1, true);
			float t2 = getTime(x, y, v2, true);

			// A time that does not grow between the probes returns 30000; other results are
			// clamped to 100 through 35000.
			if (t2 <= t1)
				return 30000.0f;

			float dv = v2 - v1;
			float dt = t2 - t1;
			float v = (dv * 1000.0f) / dt;
			v = Math.min(v, 35000.0f);
			v = Math.max(v, 100.0f);
			return v;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public float getTime(double x, double y, float velocity, boolean zeroTimeAtZeroOffset) throws Exception {
		try {
			double weight;
			double value = 0.0;
			// The tiny start keeps the division finite; when no cell has data the method returns 0
			// instead.
			double weightSum = 1.0E-80;
			int nv = 0;

			// inverse-distance weighting of all cells that have data
			for (GridCell v : cellList) {
				double xCell = v.originX;
				double yCell = v.originY;
				double offset = xCell - x;
				offset = 0.001 * offset;
				double offset2 = yCell - y;
				offset2 = 0.001 * offset2;
				// Distances are scaled by 0.001 and the weight is 1 / (1 + d^4): a cell 2 scaled
				// units away gives value2 4 and weight 1/17, about 0.059, before scaling by the
				// cell's weightSum.
				double value2 = (offset * offset) + (offset2 * offset2);
				// valueAt sets hasData and weightSum on the cell, so it must run before they are
				// read below.
				double dt = v.valueAt(velocity);

				if (v.hasData) {
					++nv;
					weight = 1.0 / (1.0 + value2 * value2);
					weight *= v.weightSum;
					value += weight * dt;
					weightSum += weight;
				}
			}

			if (nv < 1)
				return 0.0f;

			return (float) (value / weightSum);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}


	// decodes the XOR-encoded string table; the first block uses key 10, the second key 115
	private static final String[] decryptStrings() {
		String[] strings = new String[14];
		int index = 0;

		String encoded = "";
		int length = encoded.length();
		int segLen = 6;
		int pos = -1;
		int key = 10;
		boolean secondBlock = false;

		while (true) {
			pos++;
			char[] buf = encoded.substring(pos, pos + segLen).toCharArray();

			for (int jj = 0; jj < buf.length; jj++) {
				int mask;
				switch (jj % 7) {
					case 0:
						mask = 96;
						break;
					case 1:
						mask = 125;
						break;
					case 2:
						mask = 115;
						break;
					case 3:
						mask = 48;
						break;
					case 4:
						mask = 97;
						break;
					case 5:
						mask = 102;
						break;
					default:
						mask = 78;
						break;
				}
				buf[jj] = (char) (buf[jj] ^ (key ^ mask));
			}

			strings[(index++)] = new String(buf).intern();
			pos += segLen;

			// When the first block is exhausted the position, length and key are reset for the
			// second block, and exhausting the second returns the table.
			if (pos < length) {
				segLen = encoded.charAt(pos);
			} else if (!secondBlock) {
				encoded = "";
				length = encoded.length();
				segLen = 6;
				pos = -1;
				key = 115;
				secondBlock = true;
			} else {
				return strings;
			}
		}
	}
}
