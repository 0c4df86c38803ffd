/*
 * Writes a space-separated text file from the refraction model: shot rows, then receiver rows,
 * then one row per trace pairing a shot with a receiver, optionally keeping only points the range
 * filter contains. In execute, writeTableRows records the table row of each written shot or
 * receiver id in shotIndexMap or receiverIndexMap, and the trace loop then emits only pairs whose
 * ids are both in those maps and whose offset is positive. clampTraceTimes separately stores into
 * each trace header of an ensemble the smallest of a direct-path time and two times through
 * two-layer offset curves at both ends.
 */
package com.BrasaLin;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.BufferedWriter;
import java.io.FileWriter;
import com.BrasaLin.Refraction.RefractionModel;

public class OffsetRangeExporter extends AbstractWorkerTask {

	// User configuration properties
	
	public boolean filterEnabled = false;
	/**
	 * Consulted only when filterEnabled is also true; if it is null or disabled, every row passes.
	 */
	public RangeFilter rangeFilter = null;
	public String outputPath;
	public boolean useGeometry = false;

	public double velocityLow = 3000.0;
	public double velocityMid = 6000.0;
	public double velocityHigh = 8000.0;
	/**
	 * The second-layer thickness is referenceOffset - offsetLimit, so the defaults give 0 - (-600)
	 * = 600.
	 */
	public double referenceOffset = 0.0;
	public double offsetLimit = -600.0;
	
	protected OffsetCurve nearOffsetCurve = new OffsetCurve();
	protected OffsetCurve farOffsetCurve = new OffsetCurve();
	
	// Row index of each exported shot / receiver, keyed by its id.
	HashMap_Integer shotIndexMap = new HashMap_Integer();
	/**
	 * Both maps hold id to table row index; if an id repeats, the last written row wins.
	 */
	HashMap_Integer receiverIndexMap = new HashMap_Integer();

	private static final String[] STRINGS;

	static {
		// XOR-encoded literals, in index order
		String[] encoded = {
			"", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", ""
		};
		// Each character is XORed with the key character at position k mod 5, so the key repeats
		// every five characters; other code refers to the results by index.
		char[] key = { 45, 96, 51, 111, 18 };
		STRINGS = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int k = 0; k < chars.length; k++) {
				chars[k] = (char) (chars[k] ^ key[k % key.length]);
			}
			STRINGS[n] = new String(chars).intern();
		}
	}
	
	
	public OffsetRangeExporter() {
		super();
		this.requiresInput = true;
		this.taskName = STRINGS[0];
		this.writesOutput = false;
		this.batchSize = 512;
	}


	@Override
	protected void afterLoad() {
	
	}

	/**
	 * Gives both curves the same three velocities and looks up the header entry indices once, then
	 * for each trace combines the near and far curve layer times with the trace offset.
	 */
	protected void clampTraceTimes(Ensemble ensemble) {
		try {
			nearOffsetCurve.layerCount = 2;
			nearOffsetCurve.velocities[0] = velocityLow;
			nearOffsetCurve.velocities[1] = velocityMid;
			nearOffsetCurve.velocities[2] = velocityHigh;
			farOffsetCurve.layerCount = 2;
			farOffsetCurve.velocities[0] = velocityLow;
			farOffsetCurve.velocities[1] = velocityMid;
			farOffsetCurve.velocities[2] = velocityHigh;
			ensemble.dictionary().getEntryIndex(STRINGS[14], STRINGS[10]);
			int i_f = ensemble.dictionary().getEntryIndex(STRINGS[14], STRINGS[5]);
			ensemble.dictionary().getEntryIndex(STRINGS[12], STRINGS[10]);
			int i_n = ensemble.dictionary().getEntryIndex(STRINGS[12], STRINGS[5]);
			int i_c = ensemble.dictionary().getEntryIndex(STRINGS[11], STRINGS[13]);
			int i_o = ensemble.dictionary().getEntryIndex(STRINGS[11], STRINGS[15]);

			for (int i = 0; i < ensemble.traceCount(); i++) {
				Column_Abstract hdr = ensemble.trace(i).header();
				float offset = (float) hdr.getDouble(i_o);

				// Layer thicknesses are reset for every trace, because the first depends on that
				// trace's header value.
				nearOffsetCurve.thicknesses[0] = hdr.getDouble(i_n) - referenceOffset;
				nearOffsetCurve.thicknesses[1] = referenceOffset - offsetLimit;
				float t1 = (float) nearOffsetCurve.layerTime(1);
				float t2 = (float) nearOffsetCurve.layerTime(2);

				farOffsetCurve.thicknesses[0] = hdr.getDouble(i_f) - referenceOffset;
				farOffsetCurve.thicknesses[1] = referenceOffset - offsetLimit;
				float t3 = (float) farOffsetCurve.layerTime(1);
				float t4 = (float) farOffsetCurve.layerTime(2);
				

				// least of the direct time and the times through each layer at both ends
				float t_depthLow = 1000 * offset / (float) velocityLow;
				float t_depthMid = 1000 * offset / (float) velocityMid + t1 + t3;
				float t_depthHigh = 1000 * offset / (float) velocityHigh + t2 + t4;
				float clippedTime = Math.min(t_depthLow, t_depthMid);
				clippedTime = Math.min(clippedTime, t_depthHigh);

				// The existing value in this header entry is overwritten.
				hdr.putFloat(i_c, clippedTime);
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Writes each table row that passes the filter, prefixed by type, and maps its key-column id
	 * to the row index in tracenoMap.
	 */
	protected void writeTableRows(BufferedWriter writer, Table_Abstract table, String type, String keyColumnName, HashMap_Integer tracenoMap) {
		try {
			int indexID = table.column_indexOfColumn(keyColumnName);
			table.column_indexOfColumn(STRINGS[10]);
			int indexX = table.column_indexOfColumn(STRINGS[1]);
			int indexY = table.column_indexOfColumn(STRINGS[9]);
			int indexHeight = table.column_indexOfColumn(STRINGS[5]);
			int indexGroup = table.column_indexOfColumn(STRINGS[7]);
			int indexLine = table.column_indexOfColumn(STRINGS[4]);
			int indexString = table.column_indexOfColumn(STRINGS[3]);
			// -9999 marks an optional column as absent, and the writes below test for index >= 0.
			int indexPressure = -9999;
			if (table.column_exists(STRINGS[6])) indexPressure = table.column_indexOfColumn(STRINGS[6]);
			int indexPressureVol = -9999;
			if (table.column_exists(STRINGS[8])) indexPressureVol = table.column_indexOfColumn(STRINGS[8]);

			for (int i = 0; i < table.row_count(); i++) {
				double x = 0.0;
				double y = 0.0;
				int id = table.getInt(i, indexID);
				int group = table.getInt(i, indexGroup);
				int line = table.getInt(i, indexLine);
				int string = table.getInt(i, indexString);
				// The coordinates are read as doubles only for the filter test; the output uses
				// getString, keeping the table's own text form.
				x = table.getDouble(i, indexX);
				y = table.getDouble(i, indexY);
				boolean inRange = true;
				if (rangeFilter != null && filterEnabled) {
					inRange = rangeFilter.contains(x, y);
				}

				if (inRange) {
					// Only rows that pass the filter are recorded, so later trace rows can refer
					// only to filtered shots and receivers.
					tracenoMap.put(id, i);
					// The type prefix is written with no separator, and every later field is
					// followed by a space.
					writer.write(type);
					writer.write(Integer.toString(id) + " ");
					writer.write(Integer.toString(group) + " ");
					writer.write(Integer.toString(line) + " ");
					writer.write(Integer.toString(string) + " ");
					writer.write(table.getString(i, indexX) + " ");
					writer.write(table.getString(i, indexY) + " ");
					writer.write(table.getString(i, indexHeight) + " ");
					if (indexPressure >= 0) {
						writer.write(table.getString(i, indexPressure) + " ");
					} else {
						// STRINGS[2] is written in place of the missing value.
						writer.write(STRINGS[2]);
					}
					if (indexPressureVol >= 0) {
						writer.write(table.getString(i, indexPressureVol) + " ");
					} else {
						writer.write(STRINGS[2]);
					}
					writer.newLine();
				}
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	@Override
	public boolean execute(IProgressMonitor progressMonitor) {
		try {
			RefractionModel app = RefractionModel.instance();

			// shots
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputPath));
			// Shots and receivers must be written first, since the trace loop reads the maps these
			// calls fill.
			writeTableRows(writer, app.shotTable(), STRINGS[19], STRINGS[16], shotIndexMap);
			writeTableRows(writer, app.receiverTable(), STRINGS[17], STRINGS[20], receiverIndexMap);

			ITraceTable traceTable = app.getTraceData().traceTable();
			int wShot = traceTable.column_indexOfColumn(STRINGS[16]);
			int wReceiver = traceTable.column_indexOfColumn(STRINGS[20]);
			int wOffset = traceTable.column_indexOfColumn(STRINGS[13]);
			for (long i = 0; i < traceTable.rowCount(); i++) {
				int shot = traceTable.getInt(i, wShot);
				int receiver = traceTable.getInt(i, wReceiver);
				float offset = traceTable.getFloat(i, wOffset);
				// A trace row is written only for a positive offset whose shot and receiver were
				// both exported.
				if (offset > 0.0 && shotIndexMap.containsKey(shot) && receiverIndexMap.containsKey(receiver)) {
					writer.write(STRINGS[18]);
					writer.write(Integer.toString(shot) + " ");
					writer.write(Integer.toString(receiver) + " ");
					writer.write(Float.toString(offset));
					writer.newLine();
				}
				// Progress updates every 20000 rows, starting at 0% for row 0.
				if (i % 20000 == 0) progressMonitor.setPercentDone(100.0 * i / traceTable.rowCount());
			}

			writer.close();

			return true;

		} catch (Exception e) {
			// On failure the message and flag are recorded and false is returned; the writer is
			// left as it was.
			ExceptionMonitor.add(e);
			failureReason = e.getMessage();
			failed = true;
		}
		return false;
	}


}
