package com.BrasaLin;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashKey_Integer;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

public class EnsembleTableBuilder {

	public Table_Abstract table; // The current table
	public int nextRow = 1000; // Incremented each time a row is added to the table
	public int indexColumn; // This is the column containing the record number written for each added row
	public int keyColumn; // This is the column containing the origional key.
	protected HashMap_Integers<Integer> rowIndexByKey = new HashMap_Integers<Integer>(); // This is used for looking up what row in the table (value) corresponds to an origional key (key). As new rows are added to the table this will be udpated.
	protected HashKey_Integer lookupKey = new HashKey_Integer((int)1); // Not used in this class.
	protected HashMap_Integer keyCache = new HashMap_Integer(); // Not used in this class.
	protected boolean headerMode; // If true the key is read from the trace header, otherwise it is built from a pair of header values
	protected HashMap_Integers<Integer> pairIndex = new HashMap_Integers<Integer>(); // This maps a pair of header values to a generated key
	protected int nextId = 1; // Keeps track of what the next generated key will be.
	protected int[] columnMap = new int[60]; // Holds the mapping of colums
	protected int[] ensembleColumnIndex = new int[60]; // Holds the mapping of colums
	protected DataType[] columnTypes = new DataType[60]; // Holds the mapping of colums
	public boolean strictMode = false; // If true every trace is looked up by key. Otherwise only traces whose index is 1 are looked up and added.
	private static final String[] STRINGS;

	// Header names are stored masked and decoded once when the class loads.
	static {
		String[] encoded = { "", "", "", "", "", "", "", "" };
		STRINGS = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			STRINGS[i] = decode(encoded[i]);
		}
	}

	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 55;
					break;
				case 1:
					mask = 50;
					break;
				case 2:
					mask = 84;
					break;
				case 3:
					mask = 15;
					break;
				default:
					mask = 86;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	public EnsembleTableBuilder(Table_Abstract table, boolean headerMode) {
		try {
			this.headerMode = headerMode;
			this.table = table;
			indexColumn = this.table.column_append(STRINGS[1], DataType.Int);
			keyColumn = this.table.column_append(STRINGS[0], DataType.Int);
		}
		catch(Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	public void appendEnsemble(Ensemble ensemble) {
		try {

			// Get the dictionary. The main goal here is to get the appropriate 
			//   column header information from this to get ready to append to the table. 
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();

			// Setup some temporary variables for the header columns used to build a key
			int xIndex = -9999;
			int yIndex = -9999;
			if (this.headerMode) {
				if (!dictionary.containsEntry(STRINGS[0], STRINGS[0])) {
					return;
				}
			} else {
				xIndex = dictionary.getEntryIndex(STRINGS[0], STRINGS[4]);
				yIndex = dictionary.getEntryIndex(STRINGS[0], STRINGS[3]);
			}
			dictionary.getEntryIndex(STRINGS[6], STRINGS[7]);
			dictionary.getEntryIndex(STRINGS[6], STRINGS[2]);

			// Look up the column index that decides whether a trace is looked up and added
			int keyColumnEnsembleIndex = -9999;
			if (ensemble.dictionary().containsEntry(STRINGS[6], STRINGS[5])) {
				keyColumnEnsembleIndex = ensemble.dictionary().getEntryIndex(STRINGS[6], STRINGS[5]);
			}

			int keyIndex = dictionary.addEntry(STRINGS[0], STRINGS[0], DataType.Int);
			int indexIndex2 = dictionary.addEntry(STRINGS[0], STRINGS[1], DataType.Int);
			int shotPointIndex = dictionary.addEntry(STRINGS[6], STRINGS[1], DataType.Int);

			// Resize the columnMap/ensembleColumnIndex array if needed
			if (columnMap.length < dictionary.size()) {
				columnMap = new int[dictionary.size() + 10];
				ensembleColumnIndex = new int[dictionary.size() + 10];
				columnTypes = new DataType[dictionary.size() + 10];
			}

			// Add all new columns from the dictionary to the table
			int columnMapIndex = 0;
			for (int i = 0; i < dictionary.size(); i++) {
				EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
				if (entry.Table.equalsIgnoreCase(STRINGS[0])) {
					ensembleColumnIndex[columnMapIndex] = entry.Index;
					this.columnTypes[columnMapIndex] = entry.PreferredType;
					this.columnMap[columnMapIndex] = table.column_append(entry.Column, entry.PreferredType);
					columnMapIndex++;
				}
			}

			// Append each trace header as a table row unless its key already has a row,
			//   then write the record back into the trace header.
			for (int i = 0; i < ensemble.traceCount(); i++) {			
				Column_Abstract header = ensemble.trace(i).header();

				// If needed setup the key that is to be used between the table and headers.
				int key = -9999;
				if (this.headerMode) {
					key = header.getInt(keyIndex);
				} else {
					int part1 = header.getInt(xIndex);
					int part2 = header.getInt(yIndex);
					if (this.pairIndex.containsKey(part1, part2)) {
						key = this.pairIndex.get(part1, part2);
					} else {
						key = this.nextId;
						this.pairIndex.put(new Integer(key), part1, part2);
						nextId++;
					}
					header.putInt(keyIndex, key);
				}

				// Get the index of the trace
				int index = 1;
				if (keyColumnEnsembleIndex >= 0) {
					index = header.getInt(keyColumnEnsembleIndex);
				}
				int record = -9999;

				if (strictMode || (strictMode == false && index == 1) ) {
					// Search for the key and see if it already exists or not.
					if (!this.rowIndexByKey.containsKey(key)) {
						// Make a new row since the key wasn't found
						record = this.nextRow;  // The running record number of the new row
						int rowNumber = table.row_increment();
						for (int v = 0; v < columnMapIndex; v++) {
							if (this.columnTypes[v] == DataType.Int || this.columnTypes[v] == DataType.Short) {
								int value = header.getInt(ensembleColumnIndex[v]);
								table.putInt(rowNumber, this.columnMap[v], value);
							} else {
								double value = header.getDouble(ensembleColumnIndex[v]);
								table.putDouble(rowNumber, this.columnMap[v], value);
							}
						}
						table.putInt(rowNumber, this.indexColumn, record);
						table.putInt(rowNumber, this.keyColumn, key);

						// Add the row to the keyLookup for quick lookup.
						this.rowIndexByKey.put(new Integer(rowNumber), key);

						// Increment the counter
						this.nextRow++;
					} else {
						int rowNumber2 = this.rowIndexByKey.get(key);
						record = table.getInt(rowNumber2, this.indexColumn);
						header.putInt(shotPointIndex, record);
					}
				}
				header.putInt(shotPointIndex, record); // Place the record into the trace header
				header.putInt(indexIndex2, record); // Place the record into the header
			}

		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}
    
}
