package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class ImportTraceTable extends BaseAction {
	private static final String[] STRINGS;

	// Decodes the class's string table
	static {
		String[] decoded = new String[19];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0005';
		int position = -1;
		outer: while (true) {
			int key = 1;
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
								chunkLength = '\u0017';
								position = -1;
								break;
						}
						key = 59;
						position++;
						chunk = packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length()));
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 107;
							break;
						case 1:
							mask = 121;
							break;
						case 2:
							mask = 22;
							break;
						case 3:
							mask = 109;
							break;
						case 4:
							mask = 119;
							break;
						case 5:
							mask = 53;
							break;
						default:
							mask = 9;
							break;
					}
					chars[index] = (char) (chars[index] ^ (chunkKey ^ mask));
					index++;
				}
			}
		}
	}

	public ImportTraceTable() {
		usesProgressMonitor=true;
		actionName=STRINGS[9];
		undoable=false;
		actionFlags=512;
	}

	@Override
	public boolean execute(IProgressMonitor progressMonitor) {
		try {
			String name = this.parameters.string_get(STRINGS[13],STRINGS[3]);
			RefractionModel model = RefractionModel.getInstance();
			String folderPath = Tools_FileSystem.confirmSubDirectoryExists(model.projectPath(),STRINGS[15]);
			String path = folderPath + "" + name + STRINGS[7];
			if (!Tools_FileSystem.exists_file(path)) {
				this.errorMessage = STRINGS[17];
				return false;
			}

			progressMonitor.setMessage_Level1(STRINGS[2]);
			BufferedReader reader = new BufferedReader(new FileReader(path));
			String line = reader.readLine();
			if (line == null) {
				reader.close();
				JOptionPane.showMessageDialog(null, STRINGS[8], STRINGS[12], JOptionPane.ERROR_MESSAGE);
				return false;
			}

			String matrixPath = model.projectPath() + STRINGS[6];
			model.closeTraceTable();
			Tools_FileSystem.deletePathIfExists(matrixPath);
			String matrixFolder = Tools_FileSystem.confirmSubDirectoryExists(model.projectPath(),STRINGS[18]);

			Table_Abstract table = new Table_Memory();
			table.setName(STRINGS[0]);
			ArrayList<String> header = Tools_Strings.tokenizer_comma(line,true);
			DataType[] dataTypes = new DataType[header.size()];
			int i=0;
			for (String columnName : header) {
				// Float unless a suffix names another type
				DataType type = DataType.Float;
				String plainName = columnName;
				if (columnName.endsWith(STRINGS[10]))
				{
					type = DataType.Double;
					plainName = columnName.substring(0,columnName.length()-2);
				}
				if (columnName.endsWith(STRINGS[11]))
				{
					type = DataType.Float;
					plainName = columnName.substring(0,columnName.length()-2);
				}
				if (columnName.endsWith(STRINGS[5]))
				{
					type = DataType.Int;
					plainName = columnName.substring(0,columnName.length()-2);
				}
				if (columnName.endsWith(STRINGS[4]))
				{
					type = DataType.Long;
					plainName = columnName.substring(0,columnName.length()-2);
				}
				table.column_append(plainName,type);
				dataTypes[i++] = type;
			}

			TraceTable_Huge hugeTable = new TraceTable_Huge(matrixFolder,STRINGS[0],table,8);

			line = reader.readLine();
			int tracesRead=0;

			while (line != null) {
				ArrayList<String> lineTokens = Tools_Strings.tokenizer_improved(line,',');
				int tableRow = table.row_increment();
				for (int col=0;col<lineTokens.size();col++) {
					String text = lineTokens.get(col);
					if (text==null)
						table.putString(tableRow,col,STRINGS[1]);
					else if (text.isEmpty())
						table.putString(tableRow,col,STRINGS[14]);
					else
						table.putString(tableRow,col,text);
				}
				line = reader.readLine();
				// Flush buffered rows to the huge table in blocks
				if (table.row_count() >= 1000) {
					hugeTable.appendTable(table);
					table.row_clear(false);
				}

				if (++tracesRead % 10000 == 0) {
					String text = Integer.toString(tracesRead);
					progressMonitor.setMessage_Level1(STRINGS[16]+text);
				}
			}
			if (table.row_count() >= 1) {
				hugeTable.appendTable(table);
				table.row_clear(false);
			}
			hugeTable.finishedAppending(null);

			reader.close();
			model.reloadTraceTable();
			Messenger.broadcast(Messenger.Message.TraceTableReloaded,null,null);
			return true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			failed=true;
			return false;
		}
	}

	@Override
	protected void onParametersLoaded() {}
}
