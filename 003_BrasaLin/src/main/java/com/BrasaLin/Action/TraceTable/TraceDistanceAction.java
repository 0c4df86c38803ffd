package com.BrasaLin.Action.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionModel;

public class TraceDistanceAction extends BaseAction {
	protected HashMap_Integers<PointStats> shotStats = new HashMap_Integers<PointStats>();

	protected HashMap_Integers<PointStats> receiverStats = new HashMap_Integers<PointStats>();

	protected class PointStats {
		public int index;

		public int passCount = 0;

		public int hitCount = 0;

		public double maxDistance = 0.0;

		public double minDistance = 1e20;

		public PointStats(int index) {
			this.index = index;
		}

		public void addDistance(double distance) {
			if (distance < minDistance) {
				minDistance = distance;
			}
			if (distance > maxDistance) {
				maxDistance = distance;
			}
		}

		public void increment() {
			passCount++;
		}
	}

	public TraceDistanceAction() {
		paused = true;
		actionName = stringTable7[16];
		finished = false;
		bufferSize = 512;
		reportable = true;
	}

	protected void writeStats(HashMap_Integers<PointStats> theStats, Table_Abstract theTable) {
		try {
			int index_id = theTable.column_indexOfColumn(theTable.name() + stringTable7[1]);
			int index_CrossedTraces = theTable.column_append(stringTable7[2], DataType.Int);
			int index_UsedTraces = theTable.column_append(stringTable7[20], DataType.Int);
			int index_MinDistance = theTable.column_append(stringTable7[3], DataType.Double);
			int index_MaxDistance = theTable.column_append(stringTable7[25], DataType.Double);
			for (int i = 0; i < theTable.row_count(); i++) {
				int currentID = theTable.getInt(i, index_id);
				int currentPassCount = 0;
				int currentHitCount = 0;
				double currentMinDistance = 0;
				double currentMaxDistance = 0;
				if (theStats.containsKey(currentID)) {
					currentPassCount = theStats.get(currentID).passCount;
					currentHitCount = theStats.get(currentID).hitCount;
					currentMinDistance = theStats.get(currentID).minDistance;
					currentMaxDistance = theStats.get(currentID).maxDistance;
				}
				theTable.putInt(i, index_CrossedTraces, currentPassCount);
				theTable.putInt(i, index_UsedTraces, currentHitCount);
				theTable.putDouble(i, index_MinDistance, currentMinDistance);
				theTable.putDouble(i, index_MaxDistance, currentMaxDistance);
			}
			RefractionModel context = RefractionModel.getInstance();
			context.database().saveColumn(theTable, stringTable7[19]);
			context.database().saveColumn(theTable, stringTable7[21]);
			context.database().saveColumn(theTable, stringTable7[4]);
			context.database().saveColumn(theTable, stringTable7[15]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean execute(IProgressMonitor progressMonitor) {
		try {

			RefractionModel context = RefractionModel.getInstance();
			ITraceTable_Wrapper wrapper = context.getTraceData();
			ITraceTable theTable = wrapper.traceTable();

			int index_shotID = -9999;
			if (theTable.column_exists(stringTable7[13])) {
				index_shotID = theTable.column_indexOfColumn(stringTable7[10]);
			}
			int index_receiverID = -9999;
			if (theTable.column_exists(stringTable7[12])) {
				index_receiverID = theTable.column_indexOfColumn(stringTable7[8]);
			}
			int index_weight = theTable.column_indexOfColumn(stringTable7[23]);
			int index_muted = theTable.column_indexOfColumn(stringTable7[0]);

			Table_Abstract theShotTable = context.shotTable();
			HashMap_Integer shotTable_indexMap = context.shotIndexMap();
			int index_sx = theShotTable.column_indexOfColumn(stringTable7[17]);
			int index_sy = theShotTable.column_indexOfColumn(stringTable7[22]);
			theShotTable.column_indexOfColumn(stringTable7[7]);
			int index_shotSkip = theShotTable.column_indexOfColumn(stringTable7[6]);
			int index_sID = -9999;
			if (theShotTable.column_exists(stringTable7[14])) {
				index_sID = theShotTable.column_indexOfColumn(stringTable7[9]);
			}

			Table_Abstract theReceiverTable = context.receiverTable();
			HashMap_Integer receiverTable_indexMap = context.receiverIndexMap();
			int index_gx = theReceiverTable.column_indexOfColumn(stringTable7[24]);
			int index_gy = theReceiverTable.column_indexOfColumn(stringTable7[5]);
			theReceiverTable.column_indexOfColumn(stringTable7[11]);
			int index_recSkip = theReceiverTable.column_indexOfColumn(stringTable7[6]);

			progressMonitor.setMessage_Level1(stringTable7[18]);
			for (long i = 0; i < theTable.rowCount(); i++) {
				int currentShotID = theTable.getInt(i, index_shotID);
				int currentReceiverID = theTable.getInt(i, index_receiverID);

				if (shotTable_indexMap.containsKey(currentShotID) && receiverTable_indexMap.containsKey(currentReceiverID)) {
					if (!receiverStats.containsKey(currentReceiverID)) {
						PointStats stats = new PointStats(currentReceiverID);
						receiverStats.put(stats, currentReceiverID);
					}

					if (!shotStats.containsKey(currentShotID)) {
						PointStats stats = new PointStats(currentShotID);
						shotStats.put(stats, currentShotID);
					}

					shotStats.get(currentShotID).hitCount++;
					receiverStats.get(currentReceiverID).hitCount++;

					int currentShotIndex = shotTable_indexMap.get(currentShotID);
					int currentReceiverIndex = receiverTable_indexMap.get(currentReceiverID);

					double sx = theShotTable.getDouble(currentShotIndex, index_sx);
					double sy = theShotTable.getDouble(currentShotIndex, index_sy);
					double gx = theReceiverTable.getDouble(currentReceiverIndex, index_gx);
					double gy = theReceiverTable.getDouble(currentReceiverIndex, index_gy);
					double currentDistance = Math.sqrt((gx - sx) * (gx - sx) + (gy - sy) * (gy - sy));
					float currentWeight = theTable.getFloat(i, index_weight);
					int currentMuted = theTable.getInt(i, index_muted);

					if (!theShotTable.getBool(currentShotIndex, index_shotSkip) && !theReceiverTable.getBool(currentReceiverIndex, index_recSkip)) {
						shotStats.get(currentShotID).addDistance(currentDistance);
						receiverStats.get(currentReceiverID).addDistance(currentDistance);

						if (currentWeight >= 1.0 && currentMuted == 0) {
							shotStats.get(currentShotID).increment();
							receiverStats.get(currentReceiverID).increment();
						}
					}
				}
				if (i % 50000 == 0) {
					progressMonitor.setPercentDone(i * 100.0 / (2 * theTable.rowCount()));
				}
			}

			writeStats(receiverStats, context.receiverTable());
			writeStats(shotStats, context.shotTable());

			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			this.failureReason = e.getMessage();
			failed = true;
			return false;
		}
	}

	private static String sharedString;

	public static void setSharedString(String theString) {
		sharedString = theString;
	}

	public static String getSharedString() {
		return sharedString;
	}

	private static final String[] stringTable7;
	// Decodes the string table: each chunk is XOR-ed with a key that depends on the pass and the character position.
	static {
		String[] strs = new String[26];
		java.util.Arrays.fill(strs, "");
		int strsIndex = 0;
		String str = "";
		int encodedLength = "".length();
		char chunkLength = '\u0006';
		int position = -1;
		setSharedString("");
		decodeLoop: while (true) {
			int xorKey = 3;
			++position;
			if (position + chunkLength > str.length()) break;
			String chunk = str.substring(position, position + chunkLength);
			int pass = -1;
			while (true) {
				char[] array = chunk.toCharArray();
				int length = array.length;
				for (int n6 = 0; n6 < length; ++n6) {
					int positionKey;
					switch (n6 % 7) {
					case 0: {
						positionKey = 0x45;
						break;
					}
					case 1: {
						positionKey = 0x77;
						break;
					}
					case 2: {
						positionKey = 0x13;
						break;
					}
					case 3: {
						positionKey = 0x69;
						break;
					}
					case 4: {
						positionKey = 0x41;
						break;
					}
					case 5: {
						positionKey = 0x2A;
						break;
					}
					default: {
						positionKey = 0x6D;
						break;
					}
					}
					array[n6] = (char) (array[n6] ^ (xorKey ^ positionKey));
				}
				String decoded = new String(array).intern();
				switch (pass) {
				case 0: {
					strs[strsIndex++] = decoded;
					if ((position += chunkLength) < encodedLength) {
						chunkLength = str.charAt(position);
						break;
					}
					break decodeLoop;
				}
				default: {
					strs[strsIndex++] = decoded;
					if ((position += chunkLength) < encodedLength) {
						chunkLength = str.charAt(position);
						continue decodeLoop;
					}
					str = "";
					encodedLength = "".length();
					chunkLength = '\u0007';
					position = -1;
					break;
				}
				}
				xorKey = 42;
				++position;
				chunk = str.substring(position, position + chunkLength);
				pass = 0;
			}
		}
		stringTable7 = strs;
	}
}
