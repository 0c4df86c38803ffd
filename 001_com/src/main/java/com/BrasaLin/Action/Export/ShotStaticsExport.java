/*
 * Exports shot and receiver records from the refraction model's shot table to a text file. For
 * each shot row that is not marked skipped and passes the optional curve filter, execute loads
 * that shot's ensemble and can first run applyStaticCorrections to write a computed value into
 * each trace header. It then writes one line for the shot and one line per receiver whose pick
 * value is positive. Progress is reported per row, cancellation is honoured, and any exception is
 * passed to ExceptionMonitor and returns false.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalc;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;

import java.io.BufferedWriter;
import java.io.FileWriter;

// Derived class that exports the shot positions and, for every shot, the receiver 
// positions and first arrival times of its ensemble to a text file

public class ShotStaticsExport extends BaseAction 
{
	/**
	 * Path of the output file; FileWriter truncates any existing file at this path before writing.
	 */
	public String fileName;
	/**
	 * The filter is applied only when this flag is true and filter is non-null, and it then tests
	 * both shot and receiver coordinates.
	 */
	public boolean filterEnabled = false;
	public CurvePaintable filter = null;
	/**
	 * When true, every loaded ensemble goes through applyStaticCorrections before its receiver
	 * lines are written.
	 */
	public boolean applyStatics = false;
	
	// statics calculation variables
	public double minOffset = 3000.0;
	/**
	 * These three values are used both as divisors of the trace offset and as the layer velocities
	 * for both delay calculators; with the defaults, an offset of 6000 gives 1000*6000/3000 = 2000
	 * for the first term.
	 */
	public double midOffset = 6000.0;
	public double maxOffset = 8000.0;
	
	/**
	 * The second layer thickness is topLimit - bottomLimit, which is 700 with these defaults.
	 */
	public double topLimit = -100.0;
	public double bottomLimit = -800.0;
	
    /**
     * Both calculators are reused across traces and calls; their thicknesses are overwritten for
     * each trace before delayTime is read.
     */
    protected DelayTimeCalc nearDelay = new DelayTimeCalc();
    protected DelayTimeCalc farDelay = new DelayTimeCalc();
	
	public ShotStaticsExport()
	{
		enabled = true;
		actionName = stringTable[7];
		modal = false;
		flags = 512;
	}
	
	@Override
	protected void onParametersLoaded()
	{
	}
	
    /**
     * Each trace gets the smallest of three times: 1000*offset/minOffset, then
     * 1000*offset/midOffset plus both one-layer delays, then 1000*offset/maxOffset plus both
     * two-layer delays; for offset 6000, the middle term is 1000 plus the delays.
     */
    protected void applyStaticCorrections(Ensemble ensemble)
    {
		// The flag is read once, so a zero value stops processing after the first trace.
		int flag = FlowControl.getModeFlag();
    	try
    	{
    		// setup instances of delay time calculator
	        nearDelay.layerCount = 2;
	        nearDelay.velocities[0] = minOffset;
	        nearDelay.velocities[1] = midOffset;
	        nearDelay.velocities[2] = maxOffset;

	        farDelay.layerCount = 2;
	        farDelay.velocities[0] = minOffset;
	        farDelay.velocities[1] = midOffset;
	        farDelay.velocities[2] = maxOffset;
	        
	        // figure out which columns the statics will get applied to
	    	EnsembleHeaderDictionary headerDictionary = ensemble.dictionary();
	    	headerDictionary.getEntryIndex(stringTable[1], stringTable[23]);
	    	int elevH = ensemble.dictionary().getEntryIndex(stringTable[1], stringTable[22]);
	    	ensemble.dictionary().getEntryIndex(stringTable[15], stringTable[23]);
	    	int elevG = ensemble.dictionary().getEntryIndex(stringTable[26], stringTable[22]);
	    	// Results go to staticColumn, while columnH supplies the offset used in all three
	    	// terms.
	    	int staticColumn = ensemble.dictionary().getEntryIndex(stringTable[17], stringTable[25]);
	    	int columnH = ensemble.dictionary().getEntryIndex(stringTable[17], stringTable[10]);
	        float offset;
	    	// apply delay time corrections
	    	for (int s = 0; s < ensemble.traceCount(); s++)
	    	{
	        	Column_Abstract header = ensemble.trace(s).header();
	        	
	        	// calculate delay correction
	        	offset = (float) header.getDouble(columnH);
	        	
	        	// The top layer runs from the elevation down to topLimit with no clamping, so an
	        	// elevation below topLimit gives a negative thickness.
	        	nearDelay.thicknesses[0] = header.getDouble(elevG) - topLimit;
	        	nearDelay.thicknesses[1] = topLimit - bottomLimit;
	        	float near1 = (float)nearDelay.delayTime(1);
	        	float near2 = (float)nearDelay.delayTime(2);

	        	farDelay.thicknesses[0] = header.getDouble(elevH) - topLimit;
	        	farDelay.thicknesses[1] = topLimit - bottomLimit;
	        	float far1 = (float)farDelay.delayTime(1);
	        	float far2 = (float)farDelay.delayTime(2);
	        	
	        	float value = 1000.0f * offset / (float)minOffset;
	        	float value1 = 1000.0f * offset / (float)midOffset + near1 + far1;
	        	value = Math.min(value, value1);
	        	float value2 = 1000.0f * offset / (float)maxOffset + near2 + far2;
	        	value = Math.min(value, value2);
	        	
	        	header.putFloat(staticColumn, value);
	        	
	        	// processing only goes on while the mode flag is set
	        	if(flag == 0) break;
	    	}
    	}
    	catch(Exception e) 
    	{
    		// Traces processed before an exception keep their new values; later traces are left
    		// unchanged.
    		ExceptionMonitor.add(e);
    	}
    }
    
	@Override
	public boolean execute(IProgressMonitor progressmonitor)
	{	
		int flag = FlowControl.getModeFlag();
		try
		{
	    	parameters.string_get(stringTable[27], stringTable[0]);
	    
		// load up the refraction model
		RefractionModel refractionmodel = RefractionModel.getInstance();
		
		Table_Abstract table = refractionmodel.shotTable();
		int shotNumberColumn = table.column_indexOfColumn(stringTable[4]);
		int skipColumn = table.column_indexOfColumn(stringTable[8]);
		int xColumn = table.column_indexOfColumn(stringTable[14]);
		int yColumn = table.column_indexOfColumn(stringTable[28]);
		int zColumn = table.column_indexOfColumn(stringTable[24]);
		
		// figure out which table columns we will use to find the static values in the ensemble loop
		int shotStaticColumn = -9999;
		int xReceiverColumn = -9999;
		if(table.column_exists(stringTable[5]))
		{
			shotStaticColumn = table.column_indexOfColumn(stringTable[6]);
		}

		if(table.column_exists(stringTable[12]))
		{
			xReceiverColumn = table.column_indexOfColumn(stringTable[19]);
		}
		
		double referenceDatum = 0.0;
		double replacementVelocity = 0.0;
		
		// A single ensemble is reused for every shot and cleared before each load.
		Ensemble ensemble = new Ensemble();
		
		// open up the file which will be used for output 
		BufferedWriter outputStream = new BufferedWriter(new FileWriter(fileName));
		
		for (int row = 0; row < table.row_count(); row++)
		{	
			double shotX = table.getDouble(row, xColumn);
			double shotY = table.getDouble(row, yColumn);
			
			boolean keepShot = true;
			// without the mode flag the export stops here
			if(flag == 0)
			{
				return filterEnabled;
			}
			if(filterEnabled && filter != null)
			{
				keepShot = filter.contains(shotX, shotY);
			}
				
			// Rows whose skip column is true are left out even when they pass the filter.
			if(keepShot && !table.getBool(row, skipColumn))
			{
				int shotNumber = table.getInt(row, shotNumberColumn);

				// load up the ensemble
				ensemble.clearTraces(false);
				refractionmodel.ensemble_Shot(ensemble, shotNumber, false);
				
				if(applyStatics) applyStaticCorrections(ensemble);
				
				// write out the table info for the shot
				outputStream.write(stringTable[13]);
				// A shot line holds a prefix, the shot number, X, Y and Z, then either the static
				// value or a placeholder, then either the receiver value or a placeholder, each
				// followed by a space.
				outputStream.write(Integer.toString(shotNumber) + " ");
				outputStream.write(table.getString(row, xColumn) + " ");
				outputStream.write(table.getString(row, yColumn) + " ");
				outputStream.write(table.getString(row, zColumn) + " ");
				if(shotStaticColumn >= 0)
				{
					outputStream.write(table.getString(row, shotStaticColumn) + " ");
				}
				else
				{
					outputStream.write(stringTable[20]);
				}
				
				if(xReceiverColumn >= 0)
				{
					outputStream.write(table.getString(row, xReceiverColumn) + " ");
				}
				else
				{
					outputStream.write(stringTable[9]);
				}
					
				outputStream.newLine();
				
				EnsembleHeaderDictionary headerDictionary = ensemble.dictionary();
				headerDictionary.getEntryIndex(stringTable[2], stringTable[23]);
				// Header indices are looked up after the ensemble is loaded, in that shot's own
				// dictionary.
				int receiverTraceNumColumn = ensemble.dictionary().getEntryIndex(stringTable[1], stringTable[3]);
				int receiverXColumn = ensemble.dictionary().getEntryIndex(stringTable[1], stringTable[18]);
				int receiverYColumn = ensemble.dictionary().getEntryIndex(stringTable[1], stringTable[16]);
				int receiverZColumn = ensemble.dictionary().getEntryIndex(stringTable[1], stringTable[22]);
				
				
				int tvalColumn = ensemble.dictionary().getEntryIndex(stringTable[17], stringTable[11]);
				
				for (int t = 0;t < ensemble.traceCount(); t++)
				{
					EnsembleTrace trace = ensemble.trace(t);
					float tval = trace.header().getFloat(tvalColumn);
					double receiverX = trace.header().getDouble(receiverXColumn);
					double receiverY = trace.header().getFloat(receiverYColumn);

					// keepShot is reused here as the receiver test, so each trace is judged only
					// on its own position.
					keepShot = true;
					if (filterEnabled && filter != null)
					{
						keepShot = filter.contains(receiverX, receiverY);
					}

					// Traces whose pick value is zero or negative get no output line.
					if(keepShot && tval > 0.0E000f)
					{
						outputStream.write(stringTable[21]);

						int receiverNumber = trace.header().getInt(receiverTraceNumColumn);

						outputStream.write(Integer.toString(receiverNumber) + " ");

						outputStream.write(trace.header().getString(receiverXColumn) + " ");
						outputStream.write(trace.header().getString(receiverYColumn) + " ");
						outputStream.write(trace.header().getString(receiverZColumn) + " ");
						outputStream.write(trace.header().getString(tvalColumn) + " ");

						outputStream.newLine();
					}
					if (flag == 0)
					{
						break;
					}
				}
			}

			// periodically update the progress monitor
			progressmonitor.setPercentDone(100.0d * row / table.row_count());
			// Pushing row beyond the row count ends the loop after the increment, so a cancelled
			// run still closes the file and returns true.
			if(cancelled) row = 100000000;
			
			if(flag == 0) 
				break;
		}

		// close the stream
		outputStream.close();
		
		return true;
		}
		catch(Exception exception)
		{
			// On failure the message is kept for the caller and the action is marked failed.
			ExceptionMonitor.add(exception);

			errorMessage = exception.getMessage();
			failed = true;
			return false;
		}
	}
	
	/**
	 * Filled once by the static initializer below; every caption, column name and output prefix in
	 * this class is an index into it.
	 */
	private final static String[] stringTable;
	
	// decode the string table: two encoded blocks, each a sequence of
	// length-prefixed chunks xor'ed with a block key and a repeating mask
	static
	{
		// All 29 slots start as empty strings, so indices left unfilled hold "" rather than null.
		String[] table = new String[29];
		java.util.Arrays.fill(table, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 5;
		int position = -1;
		int key = 99;
		boolean secondBlock = false;
		while (true)
		{
			position++;
			// Both substring bounds are clamped to the data length, so a chunk reaching past the
			// end is cut short instead of throwing.
			String chunk = data.substring(Math.min(position, data.length()), Math.min(position + chunkLength, data.length()));
			char[] chars = chunk.toCharArray();
			for (int n = 0; n < chars.length; n++)
			{
				int mask;
				// The mask cycles every 7 characters, e.g. n = 8 gives n % 7 = 1 and mask 112,
				// which is combined with the block key before the XOR.
				switch (n % 7)
				{
					case 0:
						mask = 40;
						break;
					case 1:
						mask = 112;
						break;
					case 2:
						mask = 93;
						break;
					case 3:
						mask = 58;
						break;
					case 4:
						mask = 56;
						break;
					case 5:
						mask = 34;
						break;
					default:
						mask = 66;
						break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			// Each chunk fills the next slot in order, so slot numbers follow chunk order across
			// both blocks.
			table[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength)
			{
				// The character right after a chunk holds the next chunk length, and the increment
				// at the top of the loop then moves position past it.
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondBlock)
			{
				break;
			}
			// The second block restarts with its own data, first chunk length and key; the loop
			// ends when that block runs out.
			secondBlock = true;
			data = "";
			dataLength = data.length();
			chunkLength = 4;
			position = -1;
			key = 32;
		}
		stringTable = table;
	}
}
