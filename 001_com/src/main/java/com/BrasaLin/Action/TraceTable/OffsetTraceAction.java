package com.BrasaLin.Action.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionModel;

public class OffsetTraceAction extends BaseAction
{
	private static String source;
	private static final String[] STRINGS;

	// decodes the string table
	static
	{
		String[] decoded = new String[26];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0007';
		int pos = -1;
		setSource("");
		int key = 17;
		boolean secondPart = false;
		while (true)
		{
			pos++;
			char[] chars = encoded.substring(Math.min(pos, encoded.length()), Math.min(pos + chunkLength, encoded.length())).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int mask;
				switch (k % 7)
				{
					case 0:
						mask = 107;
						break;
					case 1:
						mask = 104;
						break;
					case 2:
						mask = 18;
						break;
					case 3:
						mask = 2;
						break;
					case 4:
						mask = 22;
						break;
					case 5:
						mask = 78;
						break;
					default:
						mask = 6;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < encodedLength)
			{
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u0006';
			pos = -1;
			key = 25;
			secondPart = true;
		}
		STRINGS = decoded;
	}

    protected HashMap_Integers<OffsetStats> shotStats = new HashMap_Integers<OffsetStats>();
	protected HashMap_Integers<OffsetStats> receiverStats = new HashMap_Integers<OffsetStats>();
	
	public OffsetTraceAction()
	{
		super();
		String currentSource = getSource();
		can_be_undone = true;
		actionName = STRINGS[21];
		requires_selection = false;
		menu_order = 512;
		requires_trace_table = true;
		if (currentSource == null)
			RefractionModel.setInstances(new RefractionModel[3]);
	}
	
	protected void writeStats(HashMap_Integers<OffsetStats> stats, Table_Abstract stat_table)
	{
		String currentSource = getSource();
        try 
        {
            String key_column_name = stat_table.name() + STRINGS[23];
    		int key_col = stat_table.column_indexOfColumn(key_column_name);
            int count_col = stat_table.column_append(STRINGS[10], DataType.Int);
			int trace_count_col = stat_table.column_append(STRINGS[18], DataType.Int);
    		int min_col = stat_table.column_append(STRINGS[13], DataType.Double);
    		int max_col = stat_table.column_append(STRINGS[25], DataType.Double);
			
    		for (int row=0; row<stat_table.row_count(); row++)
            {
            	int key = stat_table.getInt(row, key_col);
				
            	int count = 0, trace_count = 0;
                double min = 0, max = 0;
            	if (currentSource == null)
            		return;
            	if (stats.containsKey(key)) 
            	{
            		count = stats.get(key).count;
					trace_count = stats.get(key).traceCount;
            		min = stats.get(key).minOffset;
            		max = stats.get(key).maxOffset;
            	}
            	stat_table.putInt(row, count_col, count);
				stat_table.putInt(row, trace_count_col, trace_count);
                stat_table.putDouble(row, min_col, min);
                stat_table.putDouble(row, max_col, max);
            }
    		RefractionModel model = RefractionModel.getInstance();
			
    		model.database().updateColumn(stat_table, STRINGS[4]);
    		model.database().updateColumn(stat_table, STRINGS[3]);
			model.database().updateColumn(stat_table, STRINGS[19]);
			model.database().updateColumn(stat_table, STRINGS[12]);
			
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
	}
	
	protected class OffsetStats
	{
		public int key;
		public int count = 0;
		public int traceCount = 0;
		
		public double maxOffset = 0;
		public double minOffset = 1E20;
		
		public OffsetStats(int key)
		{
			this.key = key;
			if (RefractionModel.getActive() != null)
				setSource("");
		}
		
		public void addOffset(double offset)
		{
			if (offset < minOffset)
				minOffset = offset;
			if (offset > maxOffset)
				maxOffset = offset;
		}
		
		public void increment()
		{
			count++;
		}
	}
		
	@Override
	public boolean execute(IProgressMonitor progress)
	{
		String currentSource = getSource();
		
		try 
		{
			RefractionModel model = RefractionModel.getInstance();
			
			ITraceTable traceTable = model.getTraceData().traceTable();
			
			// the shot id column is only read if it exists
			// (so that the shot and trace table are guaranteed to be correlated)
			int shot_col = -9999;
			if (traceTable.column_exists(STRINGS[24]))
			{
				shot_col = traceTable.column_indexOfColumn(STRINGS[9]);
			}
			
			// the receiver id column is only read if it exists
			// (so that the receiver and trace table are guaranteed to be correlated)
			int receiver_col = -9999;
			if (traceTable.column_exists(STRINGS[17]))
			{
				receiver_col = traceTable.column_indexOfColumn(STRINGS[1]);
			}
			
			int amplitude_col = traceTable.column_indexOfColumn(STRINGS[14]);
			int bad_trace_col = traceTable.column_indexOfColumn(STRINGS[5]);
			
			Table_Abstract shotTable = model.shotTable();
			HashMap_Integer shotIndex = model.shotIndexMap();
			int sx_col = shotTable.column_indexOfColumn(STRINGS[0]);
			int sy_col = shotTable.column_indexOfColumn(STRINGS[16]);
			int sz_col = shotTable.column_indexOfColumn(STRINGS[6]);
			int sskip_col = shotTable.column_indexOfColumn(STRINGS[15]);
            int sweight_col = -9999;
            if (shotTable.column_exists(STRINGS[20]))
                sweight_col = shotTable.column_indexOfColumn(STRINGS[22]);
			
			Table_Abstract receiverTable = model.receiverTable();
			HashMap_Integer receiverIndex = model.receiverIndexMap();
			int gx_col = receiverTable.column_indexOfColumn(STRINGS[2]);
			int gy_col = receiverTable.column_indexOfColumn(STRINGS[11]);
			int gz_col = receiverTable.column_indexOfColumn(STRINGS[8]);
			int gskip_col = receiverTable.column_indexOfColumn(STRINGS[15]);
			
			progress.setMessage_Level1(STRINGS[7]);
			
			for (long row=0; row<traceTable.rowCount(); row++)
			{
				int shot = traceTable.getInt(row, shot_col);
				int receiver = traceTable.getInt(row, receiver_col);
				boolean knownShot = shotIndex.containsKey(shot);
				if (currentSource == null)
					return knownShot;
				
				if (knownShot && receiverIndex.containsKey(receiver))
				{
					if (!receiverStats.containsKey(receiver)) receiverStats.put(new OffsetStats(receiver), receiver);
					if (!shotStats.containsKey(shot)) shotStats.put(new OffsetStats(shot), shot);
					shotStats.get(shot).traceCount++;
					receiverStats.get(receiver).traceCount++;
					
					int shot_row = shotIndex.get(shot);
					int receiver_row = receiverIndex.get(receiver);
					
					double sx = shotTable.getDouble(shot_row, sx_col);
					double sy = shotTable.getDouble(shot_row, sy_col);
					double gx = receiverTable.getDouble(receiver_row, gx_col);
					double gy = receiverTable.getDouble(receiver_row, gy_col);
					double dx = gx - sx;
					double dy = gy - sy;
					double offset = Math.sqrt(dx*dx + dy*dy);

	                float amplitude = traceTable.getFloat(row, amplitude_col);
	                int bad_trace = traceTable.getInt(row, bad_trace_col);
					
					// skipped shots and receivers do not contribute offsets
					if (!shotTable.getBool(shot_row, sskip_col) &&
						!receiverTable.getBool(receiver_row, gskip_col))
					{
						shotStats.get(shot).addOffset(offset);
						receiverStats.get(receiver).addOffset(offset);
						
						if (amplitude >= 1.0F && bad_trace == 0)
						{	
							shotStats.get(shot).increment();
							receiverStats.get(receiver).increment();
						}
					}
				}
				if (row%50000 == 0)
					progress.setPercentDone(100.0 * row/(2*traceTable.rowCount()));
			}
		
			writeStats(receiverStats, model.receiverTable());
			writeStats(shotStats, model.shotTable());
			
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			destructive = true;
			return false;
		}
	}
	
	public static void setSource(String source)
	{
		OffsetTraceAction.source = source;
	}
	
	public static String getSource()
	{
		return source;
	}
}
