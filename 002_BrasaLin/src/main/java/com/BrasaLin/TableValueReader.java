/*
 * Builds a one-line summary of the selected item by reading a double and an int from one of two
 * tables supplied by EditFlags. The constructor resolves column positions by name once. Any column
 * it does not find keeps -1, and each read method returns zero for a -1 position without touching
 * the table. toString uses the main table when the selection is visible and the fallback table
 * otherwise, checks the index against that table's count and formats the values. Fixed strings are
 * returned for an out-of-range index or an exception.
 */
package com.BrasaLin;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

public class TableValueReader {
	EditFlags source;
	Table_Abstract mainTable;
	Table_Abstract fallbackTable;
	String columnName;
	/**
	 * All four positions start at -1, meaning the column is not resolved.
	 */
	int columnIndex = -1;
	int fallbackColumnIndex = -1;
	int secondaryColumnIndex = -1;
	int tertiaryColumnIndex = -1;

	public TableValueReader(EditFlags source) {
		try {
			this.source = source;

			// table
			fallbackTable = source.getFallbackTable();
			mainTable = source.getMainTable();
			columnName = strings[0];
			// Returning when either table is null leaves every position at -1, so every read
			// yields zero.
			if (mainTable == null) {
				return;
			}
			if (fallbackTable == null) {
				return;
			}

			// main columns
			if (mainTable.column_exists(columnName)) {
				// The same column name is looked up in the main table here and in the fallback
				// table below.
				columnIndex = mainTable.column_indexOfColumn(columnName);
			}

			//fallback columns
			if (fallbackTable.column_exists(columnName)) {
				fallbackColumnIndex = fallbackTable.column_indexOfColumn(columnName);
			}

			// secondary columns
			if (mainTable.column_exists(strings[1])) {
				secondaryColumnIndex = mainTable.column_indexOfColumn(strings[1]);
			}

			// tertiary columns
			if (fallbackTable.column_exists(strings[2])) {
				tertiaryColumnIndex = fallbackTable.column_indexOfColumn(strings[2]);
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// strings

	private static final String[] strings;

	// decodes the obfuscated string table
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "" };
		int[] key = { 42, 99, 118, 43, 99 };
		strings = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int position = 0; position < chars.length; position++) {
				chars[position] = (char) (chars[position] ^ key[position % key.length]);
			}
			strings[index] = new String(chars).intern();
		}
	}

	// toString

	@Override
	public String toString() {
		try {
			Selection selection = source.getSelection();
			// Visible selections read the main table and its secondary int. Others read the
			// fallback table and its tertiary int.
			if (selection.visible) {
				int visibleItemCount = source.getMainCount();
				// The index must lie in 0 to count-1. With a count of 5, indexes 0 to 4 are
				// formatted, and 5 falls through to strings[5].
				if (selection.index >= 0 && selection.index < visibleItemCount) {
					double value = readColumnDouble(selection.index);
					int count = readSecondaryInt(selection.index);
					// strings[8] serves as the format pattern for the double in both branches.
					return strings[3] + String.format(strings[8], value) + strings[4] + Integer.toString(count);
				}
			} else {
				int visibleItemCount = source.getFallbackCount();
				if (selection.index >= 0 && selection.index < visibleItemCount) {
					double value = readFallbackDouble(selection.index);
					int count = readTertiaryInt(selection.index);
					return strings[9] + String.format(strings[8], value) + strings[7] + Integer.toString(count);
				}
			}
			return strings[5];
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			// Any exception, including one raised while reading the selection, is logged, and
			// strings[6] is returned instead.
			return strings[6];
		}
	}

	// table access

	public int readSecondaryInt(int index) throws Exception {
		// Each read method checks its resolved position first, so a missing column returns zero
		// even for a valid row.
		if (secondaryColumnIndex >= 0) {
			return mainTable.getInt(index, secondaryColumnIndex);
		} else {
			return 0;
		}
	}

	public double readColumnDouble(int index) throws Exception {
		if (columnIndex >= 0) {
			return mainTable.getDouble(index, columnIndex);
		} else {
			return 0.0;
		}
	}


	public int readTertiaryInt(int index) throws Exception {
		if (tertiaryColumnIndex >= 0) {
			return fallbackTable.getInt(index, tertiaryColumnIndex);
		} else {
			return 0;
		}
	}

	public double readFallbackDouble(int index) throws Exception {
		if (fallbackColumnIndex >= 0) {
			return fallbackTable.getDouble(index, fallbackColumnIndex);
		} else {
			return 0.0;
		}
	}
}
