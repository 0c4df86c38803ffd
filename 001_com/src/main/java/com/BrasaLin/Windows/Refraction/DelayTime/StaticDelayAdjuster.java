/*
 * Adjusts stored delay times for shots or receivers using per-trace corrections read from the
 * headers of the current ensemble. Each apply method looks up header indexes and the target table
 * column, and turns the shift field into a weight. It then walks every trace, maps its group key
 * to a table row, adds the weighted correction to the delay and floors the result at zero. The new
 * value goes into the refraction model's table and to the database. Window text and header names
 * come from a string table built once when the class loads.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

public class StaticDelayAdjuster extends ConfigProvider implements ApplicationFrame {

	/**
	 * Fifteen entries, read by index in the text getters and the header lookups below.
	 */
	private static final String[] lookupStrings;

	// Decodes the lookup strings used by this window.
	static {
		// Slots are pre-filled so any entry the loop never reaches reads as an empty string, not
		// null.
		String[] decoded = new String[15];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\t';
		int position = -1;
		block0 : while (true) {
			int key = 25;
			++position;
			// A chunk that would run past the end of the source becomes empty, so no substring
			// call goes out of bounds.
			String chunk = (position + chunkLength <= encoded.length() ? encoded.substring(position, position + chunkLength) : "");
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				while (chars.length > index) {
					int mask;
					switch (index % 7) {
					case 0: {
						mask = 49;
						break;
					}
					case 1: {
						mask = 19;
						break;
					}
					case 2: {
						mask = 36;
						break;
					}
					case 3: {
						mask = 115;
						break;
					}
					case 4: {
						mask = 32;
						break;
					}
					case 5: {
						mask = 77;
						break;
					}
					default: {
						mask = 43;
					}
					}
					// Each character is XORed with the current key combined with one of seven
					// masks chosen by its position modulo 7.
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					++index;
				}
				String value = new String(chars).intern();
				switch (mode) {
				case 0: {
					decoded[count++] = value;
					// Each chunk is followed by a character giving the next chunk's length; the
					// loop ends when the position passes the end.
					if ((position += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(position);
						break;
					}
					break block0;
				}
				default: {
					decoded[count++] = value;
					if ((position += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(position);
						continue block0;
					}
					encoded = "";
					encodedLength = encoded.length();
					chunkLength = '\t';
					position = -1;
				}
				}
				// Chunks after the first are decoded with a different key.
				key = 71;
				++position;
				chunk = (position + chunkLength <= encoded.length() ? encoded.substring(position, position + chunkLength) : "");
				mode = 0;
			}
		}
		lookupStrings = decoded;
	}

	@Override
	public String getTitle() {
		return lookupStrings[14];
	}

	@Override
	public String getSubtitle() {
		return lookupStrings[9];
	}

	@Override
	public String getTooltip() {
		return lookupStrings[5];
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	public StaticDelayAdjuster() {
		super(1000);
	}

	@Override
	public void applyShotStatics() {
		// Read once before the loop; a non-null result makes the loop return before the first
		// write.
		String[] flags = ConfigProvider.getFlags();
		try {
			// An empty ensemble leaves the table and the database untouched.
			if (ensemble.traceCount() < 1) {
				return;
			}
			RefractionModel refractionModel = RefractionModel.getInstance();
			String columnName = Pecos.getColNameDT(delayTimeType);
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			dictionary.getEntryIndex(lookupStrings[8], lookupStrings[4]);
			int correctionIndex = ensemble.dictionary().getEntryIndex(lookupStrings[10], lookupStrings[6]);
			int delayIndex = ensemble.dictionary().getEntryIndex(lookupStrings[7], lookupStrings[0]);
			HashMap_Integer shotRows = refractionModel.shotIndexMap();
			Table_Abstract shotTable = refractionModel.shotTable();
			// The percentage is scaled to a fraction, so a field value of 50 gives a weight of
			// 0.5.
			double weight = 0.01 * Tools_Widget.extractDouble(shiftPercentField, 50.0, 10.0, 100.0);
			int columnIndex = shotTable.column_indexOfColumn(columnName);
			int traceIndex = 0;
			while (traceIndex < ensemble.traceCount()) {
				EnsembleTrace trace = ensemble.trace(traceIndex);
				// The trace's group key selects the shot row, so traces sharing a key overwrite
				// the same row in order.
				int row = shotRows.get(trace.groupKey);
				double correction = trace.header().getDouble(correctionIndex);
				double delay = trace.header().getDouble(delayIndex);
				if (flags != null) {
					return;
				}
				// Only corrections strictly between -300 and 300 are applied; a correction of
				// exactly 300 is skipped.
				if (correction > -300.0 && correction < 300.0) {
					// Example: delay 12.0, correction 8.0 and weight 0.5 give 16.0; a correction
					// of -40.0 gives -8.0, which the next line raises to 0.0.
					delay = delay + weight * correction;
					delay = Math.max(delay, 0.0);
					shotTable.putDouble(row, columnIndex, delay);
					// The database is written alongside the in-memory table so both hold the same
					// value.
					getDatabaseConnection().updateDoubleAt(lookupStrings[7], columnName, trace.groupKey, delay);
				}
				++traceIndex;
			}
			return;
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
			return;
		}
	}

	@Override
	public void applyReceiverStatics() {
		String[] flags = ConfigProvider.getFlags();
		try {
			if (ensemble.traceCount() < 1) {
				return;
			}
			RefractionModel refractionModel = RefractionModel.getInstance();
			String columnName = Pecos.getColNameDT(delayTimeType);
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			dictionary.getEntryIndex(lookupStrings[2], lookupStrings[1]);
			int correctionIndex = ensemble.dictionary().getEntryIndex(lookupStrings[3], lookupStrings[11]);
			int delayIndex = ensemble.dictionary().getEntryIndex(lookupStrings[12], lookupStrings[13]);
			double weight = 0.01 * Tools_Widget.extractDouble(shiftPercentField, 50.0, 10.0, 100.0);
			HashMap_Integer receiverRows = refractionModel.receiverIndexMap();
			Table_Abstract receiverTable = refractionModel.receiverTable();
			int columnIndex = receiverTable.column_indexOfColumn(columnName);
			int traceIndex = 0;
			while (traceIndex < ensemble.traceCount()) {
				EnsembleTrace trace = ensemble.trace(traceIndex);
				// The group key here selects a receiver row.
				int row = receiverRows.get(trace.groupKey);
				double correction = trace.header().getDouble(correctionIndex);
				double delay = trace.header().getDouble(delayIndex);
				if (flags != null) {
					return;
				}
				if (correction > -300.0 && correction < 300.0) {
					delay = delay + weight * correction;
					delay = Math.max(delay, 0.0);
					receiverTable.putDouble(row, columnIndex, delay);
					getDatabaseConnection().updateDoubleAt(lookupStrings[12], columnName, trace.groupKey, delay);
				}
				++traceIndex;
			}
			return;
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
			return;
		}
	}
}
