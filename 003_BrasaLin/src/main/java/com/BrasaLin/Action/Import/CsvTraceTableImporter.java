/*
 * Imports a comma-separated file from a project subdirectory and replaces the project's trace
 * table with it. The first line names the columns, and a suffix on each name picks its data type.
 * Data rows are buffered in an in-memory table and appended to a new huge trace table in batches.
 * The model is then refreshed and a reload message is broadcast. The static block fills the text
 * table that supplies every message, file name and suffix used here.
 */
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

public class CsvTraceTableImporter extends BaseAction {
  // text table, stored as two packed segments of length-prefixed chunks xored with a per-segment key
  private static final String[] TEXT;

  static {
    // There are 19 slots; any slot the loop never reaches keeps the fill value.
    String[] values = new String[19];
    java.util.Arrays.fill(values, "");
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = 4;
    int key = 45;
    boolean lastSegment = false;
    // Starting at -1 lets the increment at the top of the loop skip the one-character length that
    // precedes every chunk after the first. The first chunk's length is the initial chunkLength.
    int position = -1;
    while (true) {
      position++;
      // Stops a segment when too few characters remain for a whole chunk, which also ends an empty
      // segment at once.
      if (position + chunkLength > packed.length()) break;
      values[count++] = decode(packed.substring(position, position + chunkLength), key);
      position += chunkLength;
      if (position < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }
      if (lastSegment) {
        break;
      }
      // After the first segment the loop restarts on the second segment with its own first-chunk
      // length and key; lastSegment limits the loop to two segments.
      packed = "";
      packedLength = packed.length();
      chunkLength = 13;
      key = 27;
      lastSegment = true;
      position = -1;
    }
    TEXT = values;
  }

  /**
   * Each character is XORed with key^mask, where mask cycles through seven values by position. For
   * example, index 8 gives 8%7=1, mask 70, and with key 45 an XOR of 107. Because XOR undoes
   * itself, applying it again restores the input.
   */
  private static String decode(String chunk, int key) {
    char[] chars = chunk.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 113;
          break;
        case 1:
          mask = 70;
          break;
        case 2:
          mask = 85;
          break;
        case 3:
          mask = 4;
          break;
        case 4:
          mask = 93;
          break;
        case 5:
          mask = 54;
          break;
        default:
          mask = 34;
          break;
      }
      chars[i] = (char) (chars[i] ^ (key ^ mask));
    }
    return new String(chars).intern();
  }

  {
    // The instance initializer runs before the constructor body, so every new action starts paused
    // and unfinished.
    paused = true;
    actionName = TEXT[2];

    finished = false;
  }
  @Override
  protected void onParametersLoaded() {}
  
	
	public CsvTraceTableImporter() {
		bufferSize = 512;
	}
	
	@Override
	public boolean execute(IProgressMonitor monitor) {
		try {
			// The file name comes from the action's parameters. The full path adds the import
			// subdirectory and a fixed extension.
			String fileName = parameters.string_get(TEXT[9], TEXT[15]);
			
			RefractionModel context = RefractionModel.getInstance();
			
			String path = Tools_FileSystem.confirmSubDirectoryExists(context.projectPath(), TEXT[6]);
			String filePath = path + "" + fileName + TEXT[0];
			// A missing file reports a reason and returns false without setting failed.
			if (!Tools_FileSystem.exists_file(filePath)) {
				failureReason = TEXT[8];
				return false;
			}
			monitor.setMessage_Level1(TEXT[14]);

			BufferedReader br = new BufferedReader(new FileReader(filePath));
			String line = br.readLine();
			// An empty file has no header, so the method shows an error dialog and stops before
			// the existing trace table is touched.
			if (line == null) {
				br.close();
				JOptionPane.showMessageDialog(null, TEXT[10], TEXT[17], JOptionPane.ERROR_MESSAGE);
				return false;
			}

			//  delete the trace table
			String tablePath = context.projectPath() + TEXT[3];
			// The open trace table is closed before its directory is deleted and recreated.
			context.closeTraceTable();
			Tools_FileSystem.deletePathIfExists(tablePath);
			//  recreate the path
			tablePath = Tools_FileSystem.confirmSubDirectoryExists(context.projectPath(), TEXT[11]);
			//  create the table
			Table_Abstract mem = new Table_Memory();
			mem.setName(TEXT[5]);

			ArrayList<String> columnNames = Tools_Strings.tokenizer_comma(line, true);
			DataType[] types = new DataType[columnNames.size()];
			
			// Columns default to Float. Each suffix check tests the original name and strips its
			// last two characters, so every suffix is treated as two characters long. If several
			// checks matched, the last one decides the type.
			int index = 0;
			for(String col : columnNames){
			  DataType type = DataType.Float;
			  String colName = col;
			  
			  if(col.endsWith(TEXT[18])){
			    type = DataType.Double;
          colName = col.substring(0, col.length() - 2);		    
			  }
        
        if(col.endsWith(TEXT[12])){
          type = DataType.Float;
          colName = col.substring(0, col.length() - 2);       
        }
        
        if(col.endsWith(TEXT[7])){
          type = DataType.Int;
          colName = col.substring(0, col.length() - 2);       
        }
        
        if(col.endsWith(TEXT[13])){
          type = DataType.Long;
          colName = col.substring(0, col.length() - 2);       
        }

        mem.column_append(colName, type);
			  types[index++] = type;
			}

			// The memory table acts as the column layout for the new huge table.
			TraceTable_Huge ttabHuge = new TraceTable_Huge(tablePath, TEXT[5], mem, 8);

			//  read the rest of the file
			line = br.readLine();
			int lineCount = 0;
			while (line != null) {
				int rowIndex;
				ArrayList<String> tokens = Tools_Strings.tokenizer_improved(line, ',');
				// row_increment returns the index of the newly added row, which the field writes
				// below use.
				rowIndex = mem.row_increment();
				//  missing and empty fields get their own placeholder values
				for (int i = 0; i < tokens.size(); i++) {
					String value = tokens.get(i);
					if (value == null) {
						mem.putString(rowIndex, i, TEXT[1]);
					} else if (value.isEmpty()) {
						mem.putString(rowIndex, i, TEXT[4]);
					} else {
						mem.putString(rowIndex, i, value);
					}
				}
				line = br.readLine();
				// Flushing every 1000 rows keeps memory bounded. row_clear empties the buffer so
				// it can be reused for the next batch.
				if (mem.row_count() >= 1000) {
					ttabHuge.appendTable(mem);
					mem.row_clear(false);
				}

				++lineCount;
				// Progress is reported every 10000 data lines, for example at 10000 and 20000.
				if (lineCount % 10000 == 0) {
					String sLineCount = Integer.toString(lineCount);
					monitor.setMessage_Level1(TEXT[16] + sLineCount);
				}
			}

			// Appends the remainder. With 2500 rows, batches go out at 1000 and 2000, and the last
			// 500 are appended here.
			if (mem.row_count() >= 1) {
				ttabHuge.appendTable(mem);
				mem.row_clear(false);
			}

			// Appending is closed only after the final batch has been written.
			ttabHuge.finishedAppending(null);

			br.close();

			// The model refreshes and listeners are told to reload only after the new table is
			// complete.
			context.refresh();

			Messenger.broadcast(Messenger.Message.TraceTableReloaded, null, null);

			return true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
		}
		return false;
	}
}
