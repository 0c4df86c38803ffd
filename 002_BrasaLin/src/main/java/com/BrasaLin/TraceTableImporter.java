package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import com.BrasaLin.Refraction.RefractionModel;

/**
 * Rebuilds the project's trace table from a CSV file whose header column names
 * carry a type suffix, appending the rows to a huge trace table in batches.
 */
public class TraceTableImporter extends AbstractWorkerTask {
	public TraceTableImporter() {
		requiresInput = true;
		taskName = lookupStrings2[0];
		writesOutput = false;
		batchSize = 512;
	}
	
	@Override
	protected void afterLoad() {}

	@Override
	public boolean execute(IProgressMonitor progressMonitor) {
		try
		{
			String tableName = parameters.string_get(lookupStrings2[14], lookupStrings2[1]);
            RefractionModel app = RefractionModel.getInstance();
			String rawFileFullPath = Tools_FileSystem.confirmSubDirectoryExists(app.projectPath(), lookupStrings2[2]) + "" + tableName + lookupStrings2[13];

			// Make sure the importer has prepared the source file
			if (!Tools_FileSystem.exists_file(rawFileFullPath))
			{
				//can't do anything if the data hasn't been imported yet
				failureReason = lookupStrings2[15];				
				return false;
			}
			progressMonitor.setMessage_Level1(lookupStrings2[4]);

			BufferedReader reader = new BufferedReader(new FileReader(rawFileFullPath));
			String headerLine = reader.readLine();
			if (headerLine == null) { 
				reader.close();
				JOptionPane.showMessageDialog(null, lookupStrings2[12], lookupStrings2[10], JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			String datasetPath = app.projectPath() + "" + lookupStrings2[8];
			app.closeTraceTable();

			Tools_FileSystem.deletePathIfExists(datasetPath);  //we need to start fresh with the table
			
			// just in case it had been deleted, make sure the directory exists for us to hold the files
			String tablePath = Tools_FileSystem.confirmSubDirectoryExists(app.projectPath(), lookupStrings2[8]);
	
			// in-memory buffer table with the columns named in the header line
			Table_Abstract df = new Table_Memory();
			df.setName(lookupStrings2[1]);
			ArrayList<String> tokens = Tools_Strings.tokenizer_comma(headerLine, true);
			DataType[] columnTypes = new DataType[tokens.size()];
			int column_i = 0;
			for(String s : tokens) {
				DataType dt = DataType.Float;
				String colName = s;
				if (s.endsWith(lookupStrings2[9]))
				{
					dt = DataType.Double;
					colName = s.substring(0, s.length() - 2);  //strip type off of column to get original column name
				}
				if (s.endsWith(lookupStrings2[7]))
				{
					dt = DataType.Float;
					colName = s.substring(0, s.length() - 2);  //strip type off of column to get original column name
				}	
				if (s.endsWith(lookupStrings2[11]))
				{
					dt = DataType.Int;
					colName = s.substring(0, s.length() - 2);  //strip type off of column to get original column name
				}					
				if (s.endsWith(lookupStrings2[3]))
				{
					dt = DataType.Long;
					colName = s.substring(0, s.length() - 2);  //strip type off of column to get original column name
				}					
				
				df.column_append(colName, dt);	
				columnTypes[column_i++] = dt;
			}
			
			TraceTable_Huge tt = new TraceTable_Huge(tablePath, lookupStrings2[1], df, 8);
		
			String line = reader.readLine();
			int rows_seen = 0;
			while (line != null)
			{
				ArrayList<String> strokes = Tools_Strings.tokenizer_improved(line, ',');
				int lineRow = df.row_increment();
				for(int strokeIndex = 0; strokeIndex < strokes.size(); strokeIndex++) {
					String st = strokes.get(strokeIndex);
					if (st != null && !st.isEmpty())
					{
						df.putString(lineRow, strokeIndex, strokes.get(strokeIndex));
					}
					else {
						df.putString(lineRow, strokeIndex, lookupStrings2[5]);  //placeholder for empty values
					}
				}
				
				line = reader.readLine();
				if (df.row_count() >= 1000)  {
					tt.appendTable(df);
					df.row_clear(false); //clear out the in-memory version once it has been appended
				}
				rows_seen++;
				if (rows_seen % 10000 == 0) progressMonitor.setMessage_Level1(lookupStrings2[6] + Integer.toString(rows_seen));
			}
			if (df.row_count() >= 1) 
			{
				tt.appendTable(df);
				df.row_clear(false);
			}
			
			
			// we have finished reading in the original file.  Now finish the table
			tt.finishedAppending(null);
			reader.close();
			
			app.reloadTraceTable();
			Messenger.broadcast(Messenger.Message.TraceTableReloaded, null, null);	
            
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}
	}
	private static final String[] lookupStrings2;
	static {
	    String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
	    String[] lookups = new String[encoded.length];
	    for (int n = 0; n < encoded.length; n++) {
	      char[] deobCharArray = encoded[n].toCharArray();
	      for (int i = 0; i < deobCharArray.length; i++) {
	        int dKey;
	        switch (i % 5) {
	          case 0:
	            dKey = 32;
	            break;
	          case 1:
	            dKey = 48;
	            break;
	          case 2:
	            dKey = 119;
	            break;
	          case 3:
	            dKey = 55;
	            break;
	          default:
	            dKey = 17;
	            break;
	        }
	        deobCharArray[i] = (char) (deobCharArray[i] ^ dKey);
	      }
	      lookups[n] = new String(deobCharArray).intern();
	    }
	    lookupStrings2 = lookups;
	  }
}
