/*
 * Fills one column of a trace table, row by row, with float values looked up in prebuilt per-shot
 * tables, working as a TraceScanner that reads the current row's shot, receiver and trace fields.
 * The constructor used picks one lookup mode: pair tables keyed by scaled, rounded shot and
 * receiver coordinates; keyed tables keyed by a shot column plus a receiver or trace column; or
 * double-key tables keyed by shot and receiver pairs. The nested tables are fixed-size arrays: set
 * capacity, call allocate, fill with add, then lookup leaves a hit in value for processRow to
 * copy. Looked-up values that differ from the trace index by more than 2 are counted in
 * mismatchCount.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

public class TraceTableCopier extends TraceScanner
{
	/**
	 * Outer key is the shot position after scaling and rounding; each table holds entries keyed by
	 * the receiver position scaled the same way.
	 */
	protected HashMap_Integers<DoubleKeyTable> pairTables;
	/**
	 * Column index and type are resolved once in the constructor; only Float and Int columns are
	 * written, so other types get nothing.
	 */
	protected int columnIndex;
	protected DataType columnType;
	/**
	 * Multiplies coordinates before rounding to the nearest int, e.g. scale 0.1 and shotX 1234.0
	 * give (int)(0.5 + 123.4) = 123.
	 */
	protected double scale;
	/**
	 * Each constructor sets exactly one of these four flags, and processRow tests them in a fixed
	 * order.
	 */
	protected boolean usePairTable = false;
	protected boolean useSecondTable = false;
	protected boolean useKeyedTable = false;
	protected boolean useDoubleKeyTable = false;
	public boolean enabled = true;
	protected HashMap_Integers<KeyedFloatTable> keyedTables;
	protected HashMap_Integers<DoubleKeyFloatTable> doubleKeyTables;
	/**
	 * -9999 marks an index not yet resolved; the first processed row looks it up by name and later
	 * rows reuse it.
	 */
	protected int primaryKeyIndex = -9999;
	protected int secondaryKeyIndex = -9999;
	protected int tertiaryKeyIndex = -9999;
	/**
	 * Only incremented here; nothing in this class resets it, so it totals all rows scanned.
	 */
	protected int mismatchCount = 0;

	/**
	 * Pair-table mode; a failed column lookup goes to ExceptionMonitor instead of being thrown.
	 */
	public TraceTableCopier(
			ITraceTableScannerMonitor scannerMonitor,
			double pairTableScale,
			ITraceTable traceTable,
			HashMap_Integers<DoubleKeyTable> pairTables,
			String columnName
	) {
		try {
			usePairTable = true;
			this.scannerMonitor = scannerMonitor;
			scale = pairTableScale;
			this.pairTables = pairTables;
			columnIndex = traceTable.column_indexOfColumn(columnName);
			columnType = traceTable.column_type(columnIndex);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * includeReceiver picks the second key: true takes it from the receiver table, false from the
	 * trace table itself; both use the shot table for the first key.
	 */
	public TraceTableCopier(
			ITraceTableScannerMonitor scannerMonitor,
			ITraceTable traceTable,
			HashMap_Integers<KeyedFloatTable> keyedTables,
			String columnName,
			boolean includeReceiver)
	{
		try {
			if (includeReceiver)
				useKeyedTable = true;
			else
				useSecondTable = true;
			this.scannerMonitor = scannerMonitor;
			this.keyedTables = keyedTables;
			columnIndex = traceTable.column_indexOfColumn(columnName);
			columnType = traceTable.column_type(columnIndex);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Double-key mode, keyed by the shot and receiver key pairs held by the scanner.
	 */
	public TraceTableCopier(
			ITraceTableScannerMonitor scannerMonitor,
			ITraceTable traceTable,
			HashMap_Integers<DoubleKeyFloatTable> doubleKeyTables,
			String columnName
	) {
		try {
			useDoubleKeyTable = true;
			this.scannerMonitor = scannerMonitor;
			this.doubleKeyTables = doubleKeyTables;
			columnIndex = traceTable.column_indexOfColumn(columnName);
			columnType = traceTable.column_type(columnIndex);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Rows are written in place as they are processed, so there is nothing left to flush.
	 */
	@Override
	public void finish() throws Exception
	{
	}

	@Override
	public void processRow() throws Exception
	{
		try {
			// Read as an int whatever the column type, and used only for the skip test below.
			int oldValue = traceTable.getInt(rowIndex, columnIndex);
			// Rows that already hold a value are left alone unless overwriting is enabled
			if (oldValue >= -800 && ! enabled) return;
			if (useKeyedTable) {
				if (primaryKeyIndex < 0)
					primaryKeyIndex = shotTable.column_indexOfColumn(columnNames2[0]);
				if (tertiaryKeyIndex < 0)
					tertiaryKeyIndex = receiverTable.column_indexOfColumn(columnNames2[3]);
				int primaryKey = shotTable.getInt(shotRow, primaryKeyIndex);
				int tertiaryKey = receiverTable.getInt(receiverRow, tertiaryKeyIndex);
				// A shot key with no table leaves the row unchanged.
				if (! keyedTables.containsKey(primaryKey)) return;
				KeyedFloatTable table = keyedTables.get(primaryKey);
				if (table.lookup(tertiaryKey)) {
					if (columnType == DataType.Float)
						traceTable.putFloat(rowIndex, columnIndex, table.value);
					else if (columnType == DataType.Int)
						traceTable.putInt(rowIndex, columnIndex, (int) table.value);
				}
			}
			// Same flow as the keyed mode, but the second key comes from the current trace row.
			if (useSecondTable) {
				if (primaryKeyIndex < 0)
					primaryKeyIndex = shotTable.column_indexOfColumn(columnNames2[2]);
				if (secondaryKeyIndex < 0)
					secondaryKeyIndex = traceTable.column_indexOfColumn(columnNames2[1]);
				int primaryKey = shotTable.getInt(shotRow, primaryKeyIndex);
				int secondaryKey = traceTable.getInt(rowIndex, secondaryKeyIndex);
				if (! keyedTables.containsKey(primaryKey)) return;
				KeyedFloatTable table = keyedTables.get(primaryKey);
				if (table.lookup(secondaryKey)) {
					if (columnType == DataType.Float) {
						// The value is written even when it counts as a mismatch, e.g. value 15
						// against traceIndex 12 differs by 3 and is counted.
						if (Math.abs(table.value - traceIndex) > 2)
							++ mismatchCount;
						traceTable.putFloat(rowIndex, columnIndex, table.value);
					} else if (columnType == DataType.Int) {
						if (Math.abs(table.value - traceIndex) > 2)
							++ mismatchCount;
						traceTable.putInt(rowIndex, columnIndex, (int) table.value);
					}
				}
			}
			if (usePairTable) {
				// Rounding half up assumes non-negative products; (int) truncates toward zero for
				// negatives.
				int row = (int) (0.5 + scale * shotX);
				int column = (int) (0.5 + scale * shotY);
				if (pairTables.containsKey(row, column)) {
					DoubleKeyTable table = pairTables.get(row, column);
					if (table.lookup((int) (0.5 + scale * receiverX), (int) (0.5 + scale * receiverY))) {
						if (columnType == DataType.Float) {
							// Values of 1.0 or less are never counted as mismatches, though they
							// are still written.
							if (table.value > 1.0f && Math.abs(table.value - traceIndex) > 2)
								++ mismatchCount;
							traceTable.putFloat(rowIndex, columnIndex, table.value);
						} else if (columnType == DataType.Int) {
							if (table.value > 1.0f && Math.abs(table.value - traceIndex) > 2)
								++ mismatchCount;
							traceTable.putInt(rowIndex, columnIndex, (int) table.value);
						}
					}
				}
			}
			if (useDoubleKeyTable) {
				// shotFirst, shotSecond, receiverFirst and receiverSecond come from the scanner's
				// current row.
				if (! doubleKeyTables.containsKey(shotFirst, shotSecond)) return;
				DoubleKeyFloatTable table = doubleKeyTables.get(shotFirst, shotSecond);
				if (table.lookup(receiverFirst, receiverSecond)) {
					if (columnType == DataType.Float) {
						if (table.value > 1.0f && Math.abs(table.value - traceIndex) > 2)
							++ mismatchCount;
						traceTable.putFloat(rowIndex, columnIndex, table.value);
					} else if (columnType == DataType.Int) {
						if (table.value > 1.0f && Math.abs(table.value - traceIndex) > 2)
							++ mismatchCount;
						traceTable.putInt(rowIndex, columnIndex, (int) table.value);
					}
				}
			}
		} catch (Exception e) {
			// Recorded and rethrown, so a failing row stops the scan instead of being skipped.
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Single-key lookup table of fixed size; capacity must be set before allocate, which also
	 * clears earlier entries.
	 */
	public static class KeyedFloatTable
	{
		public int key;
		public int capacity = 0;
		public int[] keys;
		public float[] values;
		public int size = 0;
		public float value;
		
		public KeyedFloatTable(int key) {
			this.key = key;
		}
		public void allocate() {
			size = 0;
			keys = new int[capacity];
			values = new float[capacity];
		}
		/**
		 * Linear scan, so with duplicate keys the first one added wins; on a miss value keeps its
		 * previous hit.
		 */
		public boolean lookup(int targetKey) {
			for (int index = 0; index < size; ++ index) {
				if (targetKey == keys[index]) {
					value = values[index];
					return true;
				}
			}
			return false;
		}
		/**
		 * Entries beyond capacity are dropped silently; calling add before allocate fails on null
		 * arrays and is only recorded.
		 */
		public void add(int key, float value) {
			try {
				if (size >= capacity) return;
				keys[size] = key;
				values[size] = value;
				++ size;
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
	}

	/**
	 * Two-key version used by pair-table mode; the fields key1 and key2 identify the table itself,
	 * not its entries.
	 */
	public static class DoubleKeyTable
	{
		public int key1;
		public int key2;
		public int capacity = 0;
		public int[] keys1;
		public int[] keys2;
		public float[] values;
		public int size = 0;
		public float value;

		public DoubleKeyTable(int key1, int key2) {
			this.key1 = key1;
			this.key2 = key2;
		}
		public void allocate() {
			size = 0;
			keys1 = new int[capacity];
			keys2 = new int[capacity];
			values = new float[capacity];
		}
		/**
		 * Both keys must match the same entry.
		 */
		public boolean lookup(int targetKey1, int targetKey2) {
			for (int index = 0; index < size; ++ index) {
				if (targetKey1 == keys1[index] && targetKey2 == keys2[index]) {
					value = values[index];
					return true;
				}
			}
			return false;
		}
		public void add(int key1, int key2, float value) {
			try {
				if (size >= capacity) return;
				keys1[size] = key1;
				keys2[size] = key2;
				values[size] = value;
				++ size;
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
	}

	/**
	 * Same layout and rules as DoubleKeyTable, used by double-key mode.
	 */
	public static class DoubleKeyFloatTable
	{
		public int key1;
		public int key2;
		public int capacity = 0;
		public int[] keys1;
		public int[] keys2;
		public float[] values;
		public int size = 0;
		public float value;

		public DoubleKeyFloatTable(int key1, int key2) {
			this.key1 = key1;
			this.key2 = key2;
		}
		public void allocate() {
			size = 0;
			keys1 = new int[capacity];
			keys2 = new int[capacity];
			values = new float[capacity];
		}
		public boolean lookup(int targetKey1, int targetKey2) {
			for (int index = 0; index < size; ++ index) {
				if (targetKey1 == keys1[index] && targetKey2 == keys2[index]) {
					value = values[index];
					return true;
				}
			}
			return false;
		}
		public void add(int key1, int key2, float value) {
			try {
				if (size >= capacity) return;
				keys1[size] = key1;
				keys2[size] = key2;
				values[size] = value;
				++ size;
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
	}

	// Column names, decoded from two packed segments of length-prefixed chunks
	private static final String[] columnNames2;

	static {
		String[] names = new String[4];
		java.util.Arrays.fill(names, "");
		int count = 0;
		String[] segments = { "", "" };
		int[] segmentKeys = { 94, 13 };
		// Each segment is split into chunks: the first is 4 chars long, and the char right after
		// each chunk gives the next chunk's length.
		for (int segment = 0; segment < segments.length; ++ segment) {
			String data = segments[segment];
			int length = data.length();
			int chunkLength = 4;
			int position = -1;
			while (true) {
				++ position;
				// Both substring bounds are clamped to the segment length, so a short last chunk
				// is cut off instead of throwing.
				names[count ++] = decodeName(data.substring(Math.min(position, data.length()), Math.min(position + chunkLength, data.length())), segmentKeys[segment]);
				position += chunkLength;
				if (position >= length)
					break;
				// The next length is the char's numeric code, not a digit.
				chunkLength = data.charAt(position);
			}
		}
		columnNames2 = names;
	}

	/**
	 * Each char is XORed with the segment key combined with one of seven masks, chosen by the
	 * char's position modulo 7; the result is interned.
	 */
	private static String decodeName(String chunk, int key)
	{
		char[] chars = chunk.toCharArray();
		for (int index = 0; index < chars.length; ++ index) {
			int mask;
			switch (index % 7) {
				case 0: mask = 110; break;
				case 1: mask = 20; break;
				case 2: mask = 80; break;
				case 3: mask = 63; break;
				case 4: mask = 55; break;
				case 5: mask = 92; break;
				default: mask = 109; break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
