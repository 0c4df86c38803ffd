package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;

/**
 * Writes one trace header column of the ensembles listed in a database table
 * to a text file, one line per header value in the configured range.
 */
public class EnsembleTraceExporter extends BaseAction {
	private static final String [] STRINGS;

	// Decodes the string table from two encoded blocks of length-prefixed chunks.
	static {
		String[] decoded = new String[33];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0012';
		int position = -1;
		int key = 81;
		boolean secondBlock = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(Math.min(position, encoded.length()), Math.min(position + chunkLength, encoded.length())).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 40;
						break;
					case 1:
						mask = 7;
						break;
					case 2:
						mask = 51;
						break;
					case 3:
						mask = 88;
						break;
					case 4:
						mask = 115;
						break;
					case 5:
						mask = 61;
						break;
					default:
						mask = 42;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u000b';
			position = -1;
			key = 75;
			secondBlock = true;
		}
		STRINGS = decoded;
	}

	public String columnName = "";
	public String outputPath = "";
	
	
	protected String traceFormat = STRINGS[4];
	protected String valueFormat = STRINGS[6];
	protected String sectionFormat = STRINGS[10];
	protected String missingValueFormat = "";
	
	
	public EnsembleTraceExporter() {
		enabled = true;
		actionName = STRINGS[7];
		modal = false;
		flags = 512;
	}
	
	
	protected BufferedWriter openExportFile() 
	{
		try 
		{
			Date now = new Date();
			String timestamp = now.toString();
			String columnLine = String.format(STRINGS[31], columnName);
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputPath));
			writer.write(STRINGS[25]);
			writer.newLine();
			writer.write(STRINGS[17]);
			writer.newLine();
			writer.write(STRINGS[19] + timestamp);
			writer.newLine();
			writer.write("");
			writer.newLine();
			writer.write(STRINGS[27]);
			writer.newLine();
			writer.write(STRINGS[23]);
			writer.newLine();
			writer.write("");
			writer.newLine();
			writer.write("");
			writer.newLine();
			writer.write(STRINGS[20]);
			writer.newLine();
			writer.write(STRINGS[8]);
			writer.newLine();
			writer.write(STRINGS[30]);
			writer.newLine();
			writer.write("");
			writer.newLine();
			writer.write(STRINGS[15]);
			writer.newLine();
			writer.write(columnLine);
			writer.newLine();
			writer.write("");
			writer.newLine();
			writer.write(STRINGS[12]);
			writer.newLine();
			return writer;
		} 
		catch (Exception ex) 
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	

	@Override
	protected void onParametersLoaded() {
	}
	
	
	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		int modeFlag = TraceTableWriter.getModeFlag();
		String query = STRINGS[26];
		try {
			RefractionModel model = RefractionModel.getInstance();

			if (!model.getTraceTableWrapper().traceTable().column_exists(STRINGS[32])) {
				this.hasError = true;
				this.errorMessage = STRINGS[22];
				return false;
			}

			if (!model.getTraceTableWrapper().traceTable().column_exists(columnName)) {
				this.hasError = true;
				this.errorMessage = STRINGS[0];
				return false;
			}

			int columnIndex = model.getTraceTableWrapper().traceTable().column_indexOfColumn(columnName);
			DataType columnType = model.getTraceTableWrapper().traceTable().column_type(columnIndex);
			boolean isIntegerColumn = columnType == DataType.Int || columnType == DataType.Short ? true : false;
			ParameterTree parameters = model.getParameters();
			int firstValue = parameters.int_get(STRINGS[11], -99999);
			int lastValue = model.getParameters().int_get(STRINGS[18], -99999);

			if (firstValue >= lastValue) {
				this.hasError = true;
				this.errorMessage = STRINGS[16];
				return false;
			}

			DatabaseConnection database = model.getDatabase();
			Table_Abstract table = database.query(STRINGS[21], query, 2000000);
			int primaryColumn = table.column_indexOfColumn(STRINGS[2]);
			int secondaryColumn = table.column_indexOfColumn(STRINGS[13]);
			int extraColumn = table.column_indexOfColumn(STRINGS[29]);
			int ensembleColumn = table.column_indexOfColumn(STRINGS[5]);
			Ensemble ensemble = new Ensemble();
			BufferedWriter writer = openExportFile();
			int row = 0;
			while (row < table.row_count()) {
				int primaryValue = table.getInt(row, primaryColumn);
				int secondaryValue = table.getInt(row, secondaryColumn);
				int extraValue = table.getInt(row, extraColumn);
				int ensembleKey = table.getInt(row, ensembleColumn);
				ensemble.clearTraces(false);
				model.getTraceTableWrapper().populateEnsemble(ensemble, STRINGS[3], ensembleKey, ensembleKey);
				HashMap_Integer traceByKey = new HashMap_Integer();
				int keyEntry = ensemble.dictionary().getEntryIndex(STRINGS[9], STRINGS[1]);
				int valueEntry = ensemble.dictionary().getEntryIndex(STRINGS[14], columnName);
				int skipEntry = -9999;
				boolean hasSkipEntry = ensemble.dictionary().containsEntry(STRINGS[14], STRINGS[28]);
				if (modeFlag == 0) {
					return hasSkipEntry;
				}
				if (hasSkipEntry) {
					skipEntry = ensemble.dictionary().getEntryIndex(STRINGS[14], STRINGS[24]);
				}

				writer.write(String.format(traceFormat, secondaryValue, primaryValue));
				writer.newLine();

				for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++) {
					int key = ensemble.trace(traceIndex).header().getInt(keyEntry);
					traceByKey.put(key, traceIndex);
				}
				for (int current = firstValue; current <= lastValue; current++) {
					boolean written = false;
					boolean hasTrace = false;
					if (traceByKey.containsKey(current)) {
						hasTrace = true;
					}

					if (hasTrace) {
						boolean skip = false;
						int traceIndex = traceByKey.get(current);
						EnsembleTrace trace = ensemble.trace(traceIndex);
						if (skipEntry >= 0) {
							skip = trace.header().getBool(skipEntry);
						}

						if (!skip) {
							int value = ensemble.trace(traceIndex).header().getInt(valueEntry);
							if (value > -9998) {
								writer.write(String.format(valueFormat, Integer.toString(value)));
								writer.newLine();
								written = true;
							} 
						}
					}
					if (!written) {
						writer.write(String.format(missingValueFormat));
						writer.newLine();
					}
				}

				monitor.setPercentDone(100.0 * (double) row / (double) table.row_count());
                
				row++;
			}

			writer.close();
			return true;
		} 
		catch (Exception ex) 
		{
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			this.hasError = true;
			return false;
		}
	}
}
