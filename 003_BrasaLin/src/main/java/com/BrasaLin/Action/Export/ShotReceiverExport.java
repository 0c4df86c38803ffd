/*
 * Writes a plain-text export of the refraction model: one line per shot record, one line per
 * receiver record, then one line per trace that links a shot id and a receiver id to a time value.
 * writeRecordLines fills the shotIds and receiverIds maps while it writes records, and execute
 * reads those maps to decide which trace lines to keep, so records must be written before traces.
 * Column names and line prefixes come from the lookupStrings table built in the static
 * initializer. applyDelayCorrection separately computes a minimum time for each trace header from
 * three velocity branches and stores it back into the header.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.DelayTime.DelayTimeState;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class ShotReceiverExport extends BaseAction {
	/**
	 * Filled once by the static initializer with 32 entries; code elsewhere in the class reads
	 * entries by fixed index as column names and line prefixes.
	 */
	private static final String[] lookupStrings;
	/**
	 * Target file for execute; FileWriter replaces any existing content there.
	 */
	public String outputPath ;
	/**
	 * The curve only filters records when curveFilter is true and curve is non-null.
	 */
	public boolean curveFilter = false;
	public CurvePaintable curve = null;

	// Decodes the lookup string table.
	static {
		String[] decoded = new String[32];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\n';
		int position = -1;
		outer:
		while (true) {
			// Each chunk gets its own key, and chunk lengths are read as characters from the
			// encoded text itself.
			int key = 13;
			position++;
			if (position + chunkLength > encoded.length()) break;
			String chunk = encoded.substring(position, position + chunkLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int currentKey = key;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (currentMode) {
						case 0:
							decoded[count++] = value;
							if ((position += chunkLength) < encodedLength) {
								chunkLength = encoded.charAt(position);
								break;
							}
							break outer;
						default:
							decoded[count++] = value;
							if ((position += chunkLength) < encodedLength) {
								chunkLength = encoded.charAt(position);
								continue outer;
							}
							encoded = "";
							encodedLength = "".length();
							chunkLength = '\n';
							position = -1;
							break;
						}
						key = 36;
						position++;
						chunk = encoded.substring(position, position + chunkLength);
						mode = 0;
						break;
					}
					char ch = chars[index];
					int mask;
					switch (index % 7) {
					case 0:
						mask = 93;
						break;
					case 1:
						mask = 66;
						break;
					case 2:
						mask = 36;
						break;
					case 3:
						mask = 39;
						break;
					case 4:
						mask = 59;
						break;
					case 5:
						mask = 73;
						break;
					default:
						mask = 42;
						break;
					}
					// Each character is XORed with the chunk key combined with a mask chosen by
					// its position modulo 7.
					chars[index] = (char) (ch ^ (currentKey ^ mask));
					index++;
				}
			}
		}
		lookupStrings = decoded;
	}

	public ShotReceiverExport()
	{
		int gate = TraceTableTextExport.getGateValue();

		applyFilter = false;
		// Defaults for the three velocities used by applyDelayCorrection.
		nearOffset = 3000;
		midOffset = 6000;
		farOffset = 8000;
		referenceDatum = 0;
		// With these defaults the lower layer thickness is 0 - (-600) = 600.
		minimumDatum = -600;

		this.shotDelay = new DelayTimeState();

		
		this.receiverDelay = new DelayTimeState();

		this.shotIds = new HashMap_Integer();
		this.receiverIds = new HashMap_Integer();

		paused = true;


		actionName = lookupStrings[3];






		finished = false;
		bufferSize = 512;
		if (gate==0){
			RefractionModel.resetAll(new RefractionModel[1]);

		}
	}

	@Override
	protected void onParametersLoaded() {
	}
	

	public boolean applyFilter;
	/**
	 * Used as divisors in applyDelayCorrection, so a zero value yields infinite or NaN times
	 * rather than an exception.
	 */
	public double nearOffset;
	public double midOffset;
	public double farOffset;
	public double referenceDatum;
	public double minimumDatum;
	protected DelayTimeState shotDelay;
	protected DelayTimeState receiverDelay;
	
	/**
	 * For each trace, takes the smallest of three times: offset over the first velocity, offset
	 * over the second plus shot and receiver delays for layer 1, and offset over the third plus
	 * delays for layer 2.
	 */
	protected void applyDelayCorrection(Ensemble inputEnsemble) {
		int gate = TraceTableTextExport.getExportState();
		try {
			// Both delay states are rebuilt from the current fields on every call, so changed
			// velocities take effect without a new instance.
			this.shotDelay.layerCount = 2;
			this.shotDelay.velocities[0] = this.nearOffset;
			this.shotDelay.velocities[1] = this.midOffset;
			this.shotDelay.velocities[2] = this.farOffset;
			this.receiverDelay.layerCount = 2;
			this.receiverDelay.velocities[0] = this.nearOffset;
			this.receiverDelay.velocities[1] = this.midOffset;
			this.receiverDelay.velocities[2] = this.farOffset;

			inputEnsemble.dictionary().getEntryIndex(lookupStrings[18],lookupStrings[13]);
			int elevationIndex = inputEnsemble.dictionary().getEntryIndex(lookupStrings[22], lookupStrings[24]);
			inputEnsemble.dictionary().getEntryIndex(lookupStrings[27], lookupStrings[1]);
			int eltDatumIndex = inputEnsemble.dictionary().getEntryIndex(lookupStrings[31], lookupStrings[20]);
			int eltTimeIndex = inputEnsemble.dictionary().getEntryIndex(lookupStrings[9], lookupStrings[6]);
			int oxIndex = inputEnsemble.dictionary().getEntryIndex(lookupStrings[23], lookupStrings[28]);
			for (int i=0;i<inputEnsemble.traceCount();i++){
				Column_Abstract header = inputEnsemble.trace(i).header();
				float ox = (float)header.getDouble(oxIndex);
				// The shot side uses one header entry for its upper thickness while the receiver
				// side uses another; the lower thickness is the same for both.
				this.shotDelay.thicknesses[0] = header.getDouble(eltDatumIndex) - this.referenceDatum;
				this.shotDelay.thicknesses[1] = this.referenceDatum - this.minimumDatum;
				float sLat = (float)this.shotDelay.delayTime(1);
				float sLatFar = (float)this.shotDelay.delayTime(2);
				this.receiverDelay.thicknesses[0] = header.getDouble(elevationIndex) - this.referenceDatum;
				this.receiverDelay.thicknesses[1] = this.referenceDatum - this.minimumDatum;
				float rLat = (float)this.receiverDelay.delayTime(1);
				float rLatFar = (float)this.receiverDelay.delayTime(2);
				// Example: ox = 3000 with nearOffset 3000 gives 1000; the second branch starts at
				// 1000*3000/6000 = 500 before the delays are added.
				float min_time = 1000 * ox / (float)this.nearOffset;
				min_time = Math.min(min_time, 1000 * ox / (float)this.midOffset + sLat + rLat);
				min_time = Math.min(min_time, 1000 * ox / (float)this.farOffset + sLatFar + rLatFar);
				// The result overwrites the header entry in place.
				header.putFloat(eltTimeIndex, min_time);
				if(gate!=0)
					return;
			}
		}
		catch (Exception e)
		{
			// Because the try wraps the whole loop, the first exception stops processing of the
			// remaining traces.
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Map record id to table row; filled by writeRecordLines and read by execute.
	 */
	HashMap_Integer shotIds;
	HashMap_Integer receiverIds;

	/**
	 * Writes one space-separated line per accepted row: typeName, id, station, line, index, x, y,
	 * label, then two optional fields.
	 */
	protected void writeRecordLines(BufferedWriter outputWriter, Table_Abstract dataTable, String typeName, String indexColumnName, HashMap_Integer idSet)
	{
		int gate = TraceTableTextExport.getGateValue();
		try
		{
			int recordIdIndex = dataTable.column_indexOfColumn(indexColumnName);
			dataTable.column_indexOfColumn(lookupStrings[1]);

			int xIndex = dataTable.column_indexOfColumn(lookupStrings[5]);

			int yIndex = dataTable.column_indexOfColumn(lookupStrings[26]);

			int labelIndex = dataTable.column_indexOfColumn(lookupStrings[20]);

			int stationIndex = dataTable.column_indexOfColumn(lookupStrings[17]);

			int lineIndex = dataTable.column_indexOfColumn(lookupStrings[4]);

			int indexIndex = dataTable.column_indexOfColumn(lookupStrings[15]);

			// Negative sentinel meaning the optional column is absent, which switches to the fixed
			// lookup text.
			int laIndex = -9999;int loIndex = -9999;

			if (dataTable.column_exists(lookupStrings[0]))
				laIndex = dataTable.column_indexOfColumn(lookupStrings[21]);
			if (dataTable.column_exists(lookupStrings[19]))
				loIndex = dataTable.column_indexOfColumn(lookupStrings[30]);
			for (int i=0;i<dataTable.row_count();i++){
				int id = dataTable.getInt(i,recordIdIndex);
				int station = dataTable.getInt(i,stationIndex);
				int line = dataTable.getInt(i,lineIndex);
				int index = dataTable.getInt(i,indexIndex);
				double x = dataTable.getDouble(i,xIndex);
				double y = dataTable.getDouble(i,yIndex);
				if (!(gate==0)){
					boolean include = true;
					// Rows are tested by their x and y coordinates against the curve.
					if ((this.curve != null) && (this.curveFilter))
						include = this.curve.contains(x, y);
					if (include)
					{
						// A duplicate id keeps the row number of its last accepted occurrence.
						idSet.put(id, i);
						outputWriter.write(typeName);
						outputWriter.write(Integer.toString(id) + " ");
						outputWriter.write(Integer.toString(station) + " ");
						outputWriter.write(Integer.toString(line) + " ");
						outputWriter.write(Integer.toString(index) + " ");
						// x and y are written through getString rather than the parsed doubles, so
						// their text formatting is the table's own.
						outputWriter.write(dataTable.getString(i, xIndex) + " ");
						outputWriter.write(dataTable.getString(i, yIndex) + " ");
						outputWriter.write(dataTable.getString(i, labelIndex) + " ");
						if (laIndex>=0)
						{
						outputWriter.write(dataTable.getString(i, laIndex) + " ");
						if(gate==0)
							outputWriter.write(lookupStrings[10]);
						}
						else
							outputWriter.write(lookupStrings[10]);
						if (loIndex>=0)
						{
						outputWriter.write(dataTable.getString(i, loIndex) + " ");
						if  (gate==0)
							outputWriter.write(lookupStrings[29]);
						}
						else
							outputWriter.write(lookupStrings[29]);
						outputWriter.newLine();
						
					}
				}
				if (gate == 0)
					return;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Opens the output file, writes shot records, then receiver records, then trace lines,
	 * reporting progress as it goes.
	 */
	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		int j = TraceTableTextExport.getExportState();
		try
		{
			RefractionModel context = RefractionModel.getInstance();
			BufferedWriter outputWriter = new BufferedWriter(new FileWriter(this.outputPath));

			Table_Abstract shotTable = context.shotTable();
			// Shots first, so shotIds is filled before any trace line is checked.
			this.writeRecordLines(outputWriter, shotTable, lookupStrings[11], lookupStrings[14], this.shotIds);

			Table_Abstract receiverTable = context.receiverTable();
			writeRecordLines(outputWriter, receiverTable, lookupStrings[16],lookupStrings[25], this.receiverIds);

			ITraceTable traceTable = context.getTraceData().traceTable();
			int shotIdIndex = traceTable.column_indexOfColumn(lookupStrings[7]);
			int receiverIdIndex = traceTable.column_indexOfColumn(lookupStrings[12]);
			int eltTimeIndex = traceTable.column_indexOfColumn(lookupStrings[8]);

			// Row count is a long, so the loop index is long too.
			for (long i = 0;i<traceTable.rowCount();i++){
				int shotId = traceTable.getInt(i, shotIdIndex);
				int  receiverId = traceTable.getInt(i, receiverIdIndex);
				float eltTime = traceTable.getFloat(i, eltTimeIndex);
				if (!(j!=0)) {
					// A trace line is written only for a positive time and only when both ids were
					// exported, so traces whose shot or receiver fell outside the curve are
					// dropped.
					if ((eltTime>0) && (shotIds.containsKey(shotId)) && (receiverIds.containsKey(receiverId))) {
						outputWriter.write(lookupStrings[2]);
						outputWriter.write(Integer.toString(shotId) + " ");
						outputWriter.write(Integer.toString(receiverId) + " ");
						outputWriter.write(Float.toString(eltTime));
						outputWriter.newLine();
					}
					// Updates progress every 20000 rows; e.g. i = 40000 of 100000 reports 40
					// percent.
					if (i % 20000L == 0L)
						monitor.setPercentDone(100.0D * i / traceTable.rowCount());
				}
				else{
					return eltTime != 0;
				}
			}
			outputWriter.close();
		}
		catch (Exception e)
		{
			// Any failure marks the action failed with the exception message and returns false.
			ExceptionMonitor.add(e);
			this.failureReason = e.getMessage();
			this.failed = true;
			return false;
		}
		return true;
	}

}
