package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;

import javax.swing.JLabel;

/*
 * Extract a summary table and a ensemble quantities of an ensemble from a provided ensemble
 */
public class EnsembleGroupSummary 
{
	
	//Hirachy for ensemble group extraction
	protected Ensemble ensemble;
	protected EnsembleGroupManager groupManager = new EnsembleGroupManager();
	protected int groupIndex;
	protected boolean groupsReady = false;
	
	//Summary table
	protected Table_Abstract summaryTable;
	protected int groupColumn;
	protected int minColumn;
	protected int maxColumn;
	
	//Ensemble quantities
	protected Table_Abstract traceTable;
	protected int firstValueColumn;
	protected int secondValueColumn;
	protected int thirdValueColumn;
	protected int fourthValueColumn;
	protected int fifthValueColumn;
	protected int firstLongColumn;
	protected int secondLongColumn;
	protected int traceCount = 0;
	protected int[] keyValues = new int[1000];
	protected int[] secondKeyValues = new int[1000];
	
	//Decoded table and column names
	private static final String[] strings;

	/*
	 * Decode the string table: length-prefixed chunks, each xored with a key and a repeating mask
	 */
	static
	{
		String[] decoded = new String[25];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u000f';
		int position = -1;
		int key = 84;
		boolean secondPart = false;
		while(true)
		{
			position++;
			if (position + chunkLength > source.length()) break;
			char[] chars = source.substring(position, position + chunkLength).toCharArray();
			for(int index = 0; index < chars.length; index++)
			{
				int mask;
				switch(index % 7)
				{
					case 0:
						mask = 40;
						break;
					case 1:
						mask = 28;
						break;
					case 2:
						mask = 62;
						break;
					case 3:
						mask = 115;
						break;
					case 4:
						mask = 1;
						break;
					case 5:
						mask = 33;
						break;
					default:
						mask = 42;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if((position += chunkLength) < sourceLength)
			{
				chunkLength = source.charAt(position);
				continue;
			}
			if(secondPart) break;
			
			//Switch to the second encoded block
			source = "";
			sourceLength = "".length();
			chunkLength = '\u0007';
			position = -1;
			key = 115;
			secondPart = true;
		}
		strings = decoded;
	}
	
	
	/*
	 * Constructor
	 * @param ensemble - the ensemble where the groups will be built from
	 */
	public EnsembleGroupSummary(Ensemble ensemble)
	{
		try
		{
			this.ensemble = ensemble;
			
			//Create the ensemble quantities table
			traceTable = new Table_Memory();
			traceTable.setName(strings[19]);
			
			firstValueColumn = traceTable.column_append(strings[9], DataType.Int);
			secondValueColumn = traceTable.column_append(strings[21], DataType.Int);
			thirdValueColumn = traceTable.column_append(strings[23], DataType.Int);
			fourthValueColumn = traceTable.column_append(strings[3], DataType.Int);
			fifthValueColumn = traceTable.column_append(strings[20], DataType.Int);
			firstLongColumn = traceTable.column_append(strings[11], DataType.Long);
			secondLongColumn = traceTable.column_append(strings[15], DataType.Long);
			
			//Create the summary table
			summaryTable = new Table_Memory();
			summaryTable.setName(strings[18]);
            groupColumn = summaryTable.column_append(strings[24], DataType.Int);
            minColumn = summaryTable.column_append(strings[0], DataType.Int);
            maxColumn = summaryTable.column_append(strings[1], DataType.Int);
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}

	/*
	 * Getters
	 */
	public Table_Abstract getTraceTable(){return traceTable;}
	public Table_Abstract getSummaryTable(){return summaryTable;}
	public int getGroupIndex(){return groupIndex;}

	/*
	 * Setters
	 */
	public void setGroupIndex(int groupIndex)
	{
		this.groupIndex = groupIndex;
		buildTraces();
	}

	/*
	 * isReady
	 * @return - true if this summary can perform data extraction
	 */
	public boolean isReady(){return groupsReady;}
	

/*
 * Update label according to the current status of the summary
 */
public void updateLabel(final JLabel label)
{
	try
	{
		if(groupsReady == false)
		{
			label.setText(strings[2]);
			label.setForeground(Color.red);
		}
		else
		{
			clampGroupIndex();
			EnsembleGroupManager.GroupInfo group = (EnsembleGroupManager.GroupInfo) groupManager.groups.get(groupIndex);
			label.setForeground(Color.blue);
			label.setText(String.format(strings[17], Integer.valueOf(group.groupId)));
		}
	}
	catch(Exception error)
	{
		ExceptionMonitor.add(error);
	}
}

/*
 * Make sure selected group index is within boundaries
 */
protected void clampGroupIndex()
{
	try
	{
		if(groupsReady == false) return;
		groupIndex = Math.max(groupIndex, 0);
		groupIndex = Math.min(groupIndex, groupManager.groups.size() - 1);
	}
	catch(Exception error)
	{
		ExceptionMonitor.add(error);
	}
}

/*
 * Create a list of ensembles segregated from the original ensemble based on some criterion
 */
public void loadGroups()
{
	try
	{
		groupIndex = 0;
		groupManager.setParentEnsemble(ensemble);
		groupManager.prepareGroupsBasedOnInteger(strings[16], strings[24]);
		groupsReady = groupManager.groups.size() > 0;
		if(!groupsReady) return;
		
		buildSummary();
		buildTraces();
	}
	catch(Exception error)
	{
		ExceptionMonitor.add(error);
	}
}

/*
 * Extract the table containing summary (range) for each group in the ensemble
 */
public void buildSummary()
{
	boolean runWorker = FillFlags.stopGroupFill();
	try
	{
		//Clear the previous contents of the table
		summaryTable.row_clear(false);
		if(groupsReady == false) return;

		//Loop through each group in the ensemble
		for(int index = 0; index < groupManager.groups.size(); index++)
		{
			EnsembleGroupManager.GroupInfo group = (EnsembleGroupManager.GroupInfo) groupManager.groups.get(index);
			int groupIndex = group.groupId;
			Ensemble groupEnsemble = group.ensemble;
			EnsembleHeaderDictionary dictionary = groupEnsemble.dictionary();
			int group_extent = dictionary.getEntryIndex(strings[16], strings[9]);
			int min = Integer.MAX_VALUE;
			int max = Integer.MIN_VALUE;
			if(runWorker) return;
			
			//Extract the min and the max header value within the current group
			for(int ensembleTraceIndex = 0; ensembleTraceIndex < groupEnsemble.traceCount(); ensembleTraceIndex++)
			{
				EnsembleTrace trace = groupEnsemble.trace(ensembleTraceIndex);
				int traceGroupIndex = trace.header().getInt(group_extent);
				min = Math.min(min, traceGroupIndex);
				max = Math.max(max, traceGroupIndex);
				if(runWorker) break;
			}
			
			//Fill the current row of the table with the related group information
			int next = summaryTable.row_increment();
			summaryTable.putInt(next, this.groupColumn, groupIndex);
			summaryTable.putInt(next, this.minColumn, min);
			summaryTable.putInt(next, this.maxColumn, max);
			if(runWorker) return;
		}
	}
	catch(Exception error)
	{
		ExceptionMonitor.add(error);
	}
}

/*
 * Extract the header quantities of the traces in the selected group
 */
public void buildTraces()
{
	boolean runWorker = FillFlags.continueTraceFill();
	try
	{
		//Clear the previous contents of the traces table
		traceTable.row_clear(false);
		if(groupsReady == false) return;

		//Create the data source from the one of the groups in the ensemble
		clampGroupIndex();
		EnsembleGroupManager.GroupInfo group = (EnsembleGroupManager.GroupInfo) groupManager.groups.get(groupIndex);
		Ensemble ensemble = group.ensemble;

		//Sort the traces of the group
		try
		{
			ensemble.sortInt(0, strings[7], strings[8], strings[16], strings[12]);
			traceCount = ensemble.traceCount();
			if(traceCount > keyValues.length)
			{
				keyValues = new int[traceCount + 200];
				secondKeyValues = new int[traceCount + 200];
			}
		}
		catch(Exception error)
		{
			throw error;
		}
		
		//Find the ensemble quantity values and their column in the data dictionary
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		int firstShort = dictionary.getEntryIndex(strings[16], strings[9]);
		int secondShort = ensemble.dictionary().getEntryIndex(strings[16], strings[21]);
		int thirdShort = ensemble.dictionary().getEntryIndex(strings[16], strings[6]);
		int fourthShort = ensemble.dictionary().getEntryIndex(strings[16], strings[10]);
		int fifthShort = ensemble.dictionary().getEntryIndex(strings[14], strings[4]);
		int firstLong = ensemble.dictionary().getEntryIndex(strings[13], strings[5]);
		int secondLong = ensemble.dictionary().getEntryIndex(strings[13], strings[22]);

		//Loop through each trace within the group
		for(int ensemblePosition = 0; ensemblePosition < traceCount; ensemblePosition++)
		{
			int next = traceTable.row_increment();
			EnsembleTrace trace = ensemble.trace(ensemblePosition);
			Column_Abstract header = trace.header();

			//Load the trace quantities in to the table
			int firstValue = header.getInt(firstShort);
			int secondValue = header.getInt(secondShort);
			
			try
			{
				keyValues[ensemblePosition] = firstValue;
				secondKeyValues[ensemblePosition] = secondValue;
				traceTable.putInt(next, firstValueColumn, header.getInt(firstShort));
				traceTable.putInt(next, secondValueColumn, header.getInt(secondShort));
				traceTable.putInt(next, thirdValueColumn, header.getInt(thirdShort));
				traceTable.putInt(next, fourthValueColumn, header.getInt(fourthShort));
				traceTable.putInt(next, fifthValueColumn, header.getInt(fifthShort));
				traceTable.putLong(next, firstLongColumn, header.getLong(firstLong));
				traceTable.putLong(next, secondLongColumn, header.getLong(secondLong));
			}
			catch(Exception error)
			{
				throw error;
			}
									
			if(runWorker == false) return;
		}
	}
	catch(Exception error)
	{
		ExceptionMonitor.add(error);
	}
}


}
