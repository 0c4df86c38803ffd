/*
 * Rewrites one column of the trace table from a parameter expression of the form "column = value".
 * execute takes the column name from the first '='-separated token, checks that the column exists,
 * and then walks the trace table in blocks of 5000 rows. For each block it copies the rows into an
 * in-memory table, has a new DataManager evaluate the expression over that table, and writes the
 * result column back into the same trace rows as float or int values. The static instanceCount2
 * switches several branches: when it is nonzero, the constructor flips
 * RefractionModel.countInstances and execute skips its checks and returns on the first loop pass.
 */
package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.util.ArrayList;
import com.BrasaLin.Refraction.RefractionModel;

public class TraceColumnTask extends AbstractWorkerTask {

	/**
	 * Shared by all instances; execute follows its full path only while this is 0.
	 */
	public static int instanceCount2 = 0;
	
	// METHODS ===================================
    public TraceColumnTask() {
        super();
        requiresInput = true;

        // Name comes from slot 9 of this class's own table.
        taskName = lookupStrings3[9];
        writesOutput = false;
        // Only sets the inherited field; execute uses its own block size of 5000 rows.
        batchSize = 512;
        
        if (instanceCount2 != 0) {
        	// Each construction made while the counter is nonzero flips the flag, so two such
        	// constructions restore it; the base constructor has already counted this instance
        	// using the old value.
        	RefractionModel.countInstances = !RefractionModel.countInstances;
        }
        
    }

    @Override
    protected void afterLoad() {
    	
    }

    
    private static final String[] lookupStrings3;
    
    // Decodes the string table used by this class
    static {
    	String[] strings = new String[10];
    	int i = 0;
    	String s = "";
    	int j = -1;
    	while (true) {
			final char[] chars = s.toCharArray();
			final int l = chars.length;
			for (int k = 0; k < l; ++k) {
				int key;
				switch (k % 5) {
				case 0: {
					key = 34;
					break;
				}
				
				case 1: {
					key = 62;
					break;
				}
				
				case 2: {
					key = 65;
					break;
				}
				
				case 3: {
					key = 106;
					break;
				}
				
				default:
					key = 64;
				}
				chars[k] = (char)(chars[k] ^ key);
			}
			
			s = new String(chars).intern();
    		switch (j) {
			case 0:
				strings[i] = s;
				i = 2;
				s = "";
				j = 1;
				continue;
			case 1:
				strings[i] = s;
				i = 3;
				s = "";
				j = 2;
				continue;
			case 2:
				strings[i] = s;
				i = 4;
				s = "";
				j = 3;
				continue;
			case 3:
				strings[i] = s;
				i = 5;
				s = "";
				j = 4;
				continue;
			case 4:
				strings[i] = s;
				i = 6;
				s = "";
				j = 5;
				continue;
			case 5:
				strings[i] = s;
				i = 7;
				s = "";
				j = 6;
				continue;
			case 6:
				strings[i] = s;
				i = 8;
				s = "";
				j = 7;
				continue;
			case 7:
				strings[i] = s;
				i = 9;
				s = "";
				j = 8;
				continue;
			case 8:
				strings[i] = s;
				break;
			default:
				strings[i] = s;
				i = 1;
				s = "";
				j = 0;
				continue;
    		}
    	break;
    	}
    	lookupStrings3 = strings;
    }

    // the parameter that holds the expression "column = value"
    public static final String ExpressionKey = lookupStrings3[2];

	
    @Override
    public boolean execute(IProgressMonitor progressMonitor) {

    	try {
    		
    		// Extract column name
    		ArrayList<String> expressionTokens = null;
    		String column_name = "";
    		
    		String originalExpression = "";
    		
    		// Empty when the parameter is missing.
    		originalExpression = parameters.string_get(lookupStrings3[2], "");
    		expressionTokens = Tools_Strings.tokenizer_improved(originalExpression, '=');
    		
    		// Holds the whole list until the normal path replaces it with the first token.
    		Object firstToken = expressionTokens;
    		if (instanceCount2 == 0) {
	    		if (expressionTokens.size() < 2) {
	    			// Returns false without touching any table when fewer than two tokens come
	    			// back.
	    			return false;
	    		}
	    		firstToken = expressionTokens.get(0);
    		}
    		
    		// Spaces are removed so that a left side such as "depth " matches the column name
    		// "depth".
    		column_name = Tools_Strings.removeSpace((String) firstToken);
    		System.out.println(lookupStrings3[1] + column_name);
    		
    		ITraceTable traceTable = RefractionModel.getInstance().getTraceData().traceTable();
    		
    		if (instanceCount2 == 0) {
	    		// Confirm column name
	    		if (traceTable.column_exists(column_name) == false) {
	    			System.out.println(lookupStrings3[6] + column_name);
	    		
	    			return false;
	    		}
    		
        		// The progress message is set only on the normal path.
        		progressMonitor.setMessage_Level1(lookupStrings3[3]);
    		}
    		
    		Table_Abstract generalTable = new Table_Memory();
    		generalTable.setName(lookupStrings3[7]);
    		
    		long startRow = 0L;
    		
    		int rowsPerBatch = 5000;
    				
    		// The whole original expression becomes the evaluator's source, while the evaluated
    		// expression is built around the column name alone.
    		String sourceData = lookupStrings3[0] + originalExpression;
    		String expression = lookupStrings3[8] + column_name + lookupStrings3[5];
    		
    		// Blocks start at rows 0, 5000, 10000 and so on; for 12000 rows there are three
    		// passes, and the last one covers 2000 rows.
    		for (      ; startRow < traceTable.rowCount(); startRow += rowsPerBatch) {
    			
    			if (instanceCount2 != 0) {
    				// On the other path this returns the current stop flag on the first pass,
    				// without processing any rows.
    				return stopRequested;
    			}
    			if (stopRequested) {
    				// A stop request ends the loop early and counts as success, leaving the rows
    				// already written in place.
    				return true;
    			}
    			
            	// For example, startRow 5000 of 12000 reports about 41.7 percent.
            	progressMonitor.setPercentDone(100.0 * startRow / traceTable.rowCount());
    			

            	// Clear table
            	generalTable.row_clear(false);;
            	
        		// Populate table
        		traceTable.populateTable(generalTable, startRow, rowsPerBatch);
        		
        		// A new manager is made for each block and freed before the next one starts.
        		DataManager dataManager = Config.createDataManager(true, lookupStrings3[4]);
        		
        		dataManager.addTable(generalTable);
        		dataManager.bindTable(generalTable, 0);
        		dataManager.loadSource(sourceData);
        		
        		// The limit of rowsPerBatch + 1000, which is 6000, leaves room above the block
        		// size.
        		Table_Abstract resultTable = dataManager.evaluate(lookupStrings3[7], expression, rowsPerBatch + 1000);
        		
        		 DataType resultDataType;

                // Copy rows from result table to trace table

              int traceColumn = traceTable.column_indexOfColumn(column_name);
              long traceRow;  // The row in the traceTable
              int resultColumn = resultTable.column_indexOfColumn(column_name);
              int resultRowCount = resultTable.row_count();
              int resultRow;


      		   

                 // Any column type other than Float is written back through putInt.
                 resultDataType = traceTable.column_type(traceColumn);

                 for (resultRow = 0; resultRow < resultRowCount; resultRow++) {

                      // Result rows are taken to line up with the populated block, so row 3 of the
                      // block starting at 5000 goes to trace row 5003.
                      traceRow = resultRow + startRow;

                      if (resultDataType == DataType.Float) {
                          traceTable.putFloat(traceRow, traceColumn, resultTable.getFloat(resultRow, resultColumn));
                      }
                      else {
                          traceTable.putInt(traceRow, traceColumn, resultTable.getInt(resultRow, resultColumn));
                      }
                 }
	    		
	    		// Removed by the same name it was given on creation, before the manager's data is
	    		// freed.
	    		dataManager.removeTable(lookupStrings3[7]);
	    		
	    		// Free the data manager
	    		dataManager.freeData();
	    		
	    		dataManager = null;
			
				// Garbage collection is requested after each block, while memory from the last
				// manager is still waiting to be reclaimed.
				System.gc();
				System.gc();
				System.gc();
			
    		}
    		
    		
            // Reached after every block has been written.
            return true;

        } catch (Exception ex) {

        	ExceptionMonitor.add(ex);

            // The failure is stored in the inherited fields so that callers can read the reason
            // after execute returns false.
            failureReason = ex.getMessage();
            failed = true;
            return false;
        }

    }
}
