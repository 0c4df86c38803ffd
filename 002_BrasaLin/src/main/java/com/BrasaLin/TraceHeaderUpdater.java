/*
 * Copies one header value from each trace of the inherited ensemble into a named column of the
 * shot table or the receiver table held by RefractionModel. The two update methods share one path
 * and differ only in the index map, table, history label and cache refresh they use. Each method
 * resolves the header entry and the column by name once, maps each trace's StackTraceID to a table
 * row, writes values inside (-3000, 3000), records every write in the tool history and then asks
 * the header cache to refresh.
 */
package com.BrasaLin;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;

public class TraceHeaderUpdater extends AbstractTool implements ComponentInfo  {
	/**
	 * Eight strings, filled by the static block at class load; the three getters and both update
	 * methods index into it.
	 */
	private static final String[]labels;

	@Override
	public String getTitle(){
		return labels[7];
	}

	@Override
	public String getDetail(){
		return labels[5];
	}

	@Override
	public String getDescription(){
		return labels[0];
	}

	@Override
	public boolean isAvailable(){
		return true;
	}

	public TraceHeaderUpdater() {
		super(4000);
	}

	@Override
	public void updateShotTable() {
		boolean guard = Flags3.loopGuard;
		try {
			// An empty ensemble returns before any table cell or cache is touched.
			if (ensemble.traceCount() < 1) {
				return;
			}
			RefractionModel appContext = RefractionModel.getInstance();
			HeaderCache headerCache = ProjectSession.get().getHeaderCache();
			if (!guard) {
				if (headerCache == null) {
					return;
				}
			}
			HashMap_Integers headers = headerCache.shotHeaders;
			// The entry index and the column index are looked up once, before the loop, and every
			// trace reuses them.
			int entryIndex = ensemble.dictionary().getEntryIndex(labels[1], labels[2]);
			HashMap_Integer indexMap = appContext.shotIndexMap();
			Table_Abstract table = appContext.shotTable();
			int columnIndex = table.column_indexOfColumn(labels[3]);
			for (int i = 0; i < ensemble.traceCount(); ++i) {
				EnsembleTrace ensembleTrace = ensemble.trace(i);
				// StackTraceID picks the table row and is also the key passed to the history
				// record.
				int rowIndex = indexMap.get(ensembleTrace.StackTraceID);
				double value = ensembleTrace.header().getDouble(entryIndex);
				if (guard) {
					return;
				}
				if (!guard) {
					// The negated comparisons also skip NaN, because NaN > -3000.0 is false; for
					// example -3000.0 and 3000.0 are skipped, while 2999.5 is written.
					if (!(value > -3000.0)) continue;
					if (!(value < 3000.0)) continue;
				}
				table.putDouble(rowIndex, columnIndex, value);
				// The history entry uses labels[3] as its column name, so it names the same column
				// that was just written.
				this.history().record(labels[6], labels[3], ensembleTrace.StackTraceID, value);
				if (!guard) continue;
				break;
			}
			// The refresh runs once, after the whole loop, not once per trace.
			headerCache.updateShots();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void updateReceiverTable() {
		boolean guard = Flags3.loopGuard;
		try {
			if (ensemble.traceCount() < 1) {
				return;
			}
			RefractionModel appContext = RefractionModel.getInstance();
			HeaderCache headerCache = ProjectSession.get().getHeaderCache();
			if (!guard) {
				if (headerCache == null) {
					return;
				}
			}
			HashMap_Integers headers = headerCache.receiverHeaders;
			int entryIndex = ensemble.dictionary().getEntryIndex(labels[1], labels[2]);
			HashMap_Integer indexMap = appContext.receiverIndexMap();
			Table_Abstract table = appContext.receiverTable();
			int columnIndex = table.column_indexOfColumn(labels[3]);
			for (int i = 0; i < ensemble.traceCount(); ++i) {
				EnsembleTrace ensembleTrace = ensemble.trace(i);
				int rowIndex = indexMap.get(ensembleTrace.StackTraceID);
				double value = ensembleTrace.header().getDouble(entryIndex);
				if (guard) {
					return;
				}
				if (!guard) {
					if (!(value > -3000.0)) continue;
					if (!(value < 3000.0)) continue;
				}
				table.putDouble(rowIndex, columnIndex, value);
				// Same as the shot path, but recorded under labels[4] and written to the receiver
				// table.
				this.history().record(labels[4], labels[3], ensembleTrace.StackTraceID, value);
				if (!guard) continue;
				break;
			}
			headerCache.updateReceivers();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	static {
		String[] result = new String[8];
		int step = -1;
		String encoded = "";
		decode:
		while (true) {
			char[] chars = encoded.toCharArray();
			// Each character is XORed with one of five key characters, picked by position % 5; for
			// example position 7 uses the key for 7 % 5 = 2.
			for (int position = 0; position < chars.length; position++) {
				char key;
				switch (position % 5) {
					case 0: {
						key = 'L';
						break;
					}
					case 1: {
						key = 'B';
						break;
					}
					case 2: {
						key = 'b';
						break;
					}
					case 3: {
						key = '4';
						break;
					}
					default: {
						key = 'T';
					}
				}
				chars[position] = (char) (chars[position] ^ key);
			}
			String decoded = new String(chars).intern();
			// step starts at -1, so the default branch fills slot 0 first; each case then fills
			// the next slot, and case 6 fills slot 7 and leaves the loop.
			switch (step) {
				case 0: {
					result[1] = decoded;
					encoded = "";
					step = 1;
					break;
				}
				case 1: {
					result[2] = decoded;
					encoded = "";
					step = 2;
					break;
				}
				case 2: {
					result[3] = decoded;
					encoded = "";
					step = 3;
					break;
				}
				case 3: {
					result[4] = decoded;
					encoded = "";
					step = 4;
					break;
				}
				case 4: {
					result[5] = decoded;
					encoded = "";
					step = 5;
					break;
				}
				case 5: {
					result[6] = decoded;
					encoded = "";
					step = 6;
					break;
				}
				case 6: {
					result[7] = decoded;
					break decode;
				}
				default: {
					result[0] = decoded;
					encoded = "";
					step = 0;
				}
			}
		}
		labels = result;
	}
}
