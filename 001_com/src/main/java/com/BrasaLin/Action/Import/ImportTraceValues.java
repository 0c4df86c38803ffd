package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

public class ImportTraceValues extends BaseAction {
	public String columnName = STRINGS[5];
	public String filePath = "";
	public double offset = 0;

	protected Ensemble ensemble;
	protected int shotEntryIndex;
	protected int sourceEntryIndex;
	protected Table_Abstract shotTable;
	protected int lineColumn;
	protected int channelColumn;
	protected int shotColumn;
	protected ITraceTable traceTable;
	protected int appendedColumn;

	private static final String[] STRINGS;

	// Decodes the class's string table
	static {
		String[] decoded = new String[11];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0004';
		int position = -1;
		outer: while (true) {
			int key = 126;
			position++;
			String chunk = packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length()));
			int stage = -1;
			while (true) {
				int currentStage = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int chunkKey = key;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (currentStage) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < packedLength) {
									chunkLength = packed.charAt(position);
									break;
								}
								STRINGS = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < packedLength) {
									chunkLength = packed.charAt(position);
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '\u0019';
								position = -1;
								break;
						}
						key = 75;
						position++;
						chunk = packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length()));
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 126;
							break;
						case 1:
							mask = 36;
							break;
						case 2:
							mask = 13;
							break;
						case 3:
							mask = 35;
							break;
						case 4:
							mask = 50;
							break;
						case 5:
							mask = 95;
							break;
						default:
							mask = 125;
							break;
					}
					chars[index] = (char) (chars[index] ^ (chunkKey ^ mask));
					index++;
				}
			}
		}
	}

	public ImportTraceValues() {
		usesProgressMonitor=true;
		actionName=STRINGS[9];
		undoable=false;
		actionFlags=512;
	}

	@Override
	public boolean execute(IProgressMonitor progressMonitor) {
		try {
			if (!Tools_FileSystem.exists_file(filePath))
				return false;

			RefractionModel model = RefractionModel.getInstance();
			shotTable = model.shotTable();
			lineColumn = shotTable.column_indexOfColumn(STRINGS[0]);
			channelColumn = shotTable.column_indexOfColumn(STRINGS[8]);
			shotColumn = shotTable.column_indexOfColumn(STRINGS[1]);
			traceTable = model.getTraceData().traceTable();
			appendedColumn = traceTable.column_append(columnName, DataType.Float);

			progressMonitor.setMessage_Level1(STRINGS[6]);
			// Every trace starts out without a value
			for (long traceRow = 0; traceRow < traceTable.rowCount(); traceRow++) {
				traceTable.putFloat(traceRow, appendedColumn, -9999);
				if (traceRow % 10000 == 0)
					progressMonitor.setPercentDone((100.0 * traceRow) / traceTable.rowCount());
			}

			progressMonitor.setPercentDone(0);
			progressMonitor.setMessage_Level1(STRINGS[4]);
			BufferedReader reader = new BufferedReader(new FileReader(filePath));
			String line = reader.readLine();
			int shotNumber=1,shotNumberLast=-9999,channel,line2,lineLast=-9999;
			float rms = -9999;
			while (line != null) {
				if (cancelled)
					break;

				if (line.startsWith("")) {
					line = reader.readLine();
					continue;
				}
				ArrayList<String> tokens = Tools_Strings.tokenizer(line);

				if (tokens.size() < 1) {
					line = reader.readLine();
					continue;
				}
				if (tokens.get(0).equalsIgnoreCase("")) {
					if (tokens.size() == 2) {
						rms = Float.parseFloat(tokens.get(1));
						storeValue(shotNumber,rms);
					}
					shotNumber++;
				}
				if (tokens.size() == 3) {
					if (tokens.get(0).equalsIgnoreCase("")) {
						shotNumber = 1;
						channel = Integer.parseInt(tokens.get(1));
						line2 = Integer.parseInt(tokens.get(2));
						loadEnsemble(channel,line2);
					}
				}
				line = reader.readLine();
			}
			reader.close();

			traceTable.saveCurrentSection();
			return true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			failed=true;
			return false;
		}
	}

	@Override
	protected void onParametersLoaded() {
	}

	protected void loadEnsemble(int channel,int line) throws Exception {
		try {
			ensemble = null;
			RefractionModel model = RefractionModel.getInstance();
			for (int row=0;row<shotTable.row_count();row++) {
				int line2 = shotTable.getInt(row, lineColumn);
				int channel2 = shotTable.getInt(row, channelColumn);
				if ((line != line2) || (channel != channel2)) continue;
				int shotNumber = shotTable.getInt(row, shotColumn);
				ensemble = new Ensemble();
				model.ensemble_Shot(ensemble, shotNumber, false);
				shotEntryIndex = ensemble.dictionary().getEntryIndex(STRINGS[2], STRINGS[7]);
				sourceEntryIndex = ensemble.dictionary().getEntryIndex(STRINGS[3], STRINGS[10]);
				return;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	protected void storeValue(int shotNumber,float rms) throws Exception {
		try {
			if (ensemble == null)
				return;
			rms+=(float) offset;
			for (int traceIndex=0;traceIndex<ensemble.traceCount();traceIndex++) {
				int shotNumber2 = ensemble.trace(traceIndex).header().getInt(shotEntryIndex);
				if (shotNumber2 != shotNumber) continue;
				long traceNumber = ensemble.trace(traceIndex).header().getInt(sourceEntryIndex);
				traceTable.putFloat(traceNumber, appendedColumn, rms);
				return;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
}
