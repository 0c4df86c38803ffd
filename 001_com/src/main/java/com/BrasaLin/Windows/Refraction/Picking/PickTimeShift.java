package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Refraction.DelayTime.ConfigProvider;

public class PickTimeShift extends ConfigProvider implements ApplicationFrame
{
	public PickTimeShift()
	{
		super(3000);
		try
		{
			RefractionModel model = RefractionModel.getInstance();
			model.setMaximum(labels[6], 0.0);
			model.setMinimum(labels[6], 0.0);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String getTitle()
	{
		return labels[8];
	}

	@Override
	public String getSubtitle()
	{
		return labels[7];
	}

	@Override
	public String getTooltip()
	{
		return labels[5];
	}

	@Override
	public boolean isAvailable()
	{
		return true;
	}

	@Override
	public void applyShotStatics()
	{
		try
		{
			if(ensemble.traceCount() < 1)
			{
				return;
			}

			RefractionModel model = RefractionModel.getInstance();
			model.setMaximum(labels[6], 0.0);
			model.setMinimum(labels[6], 0.0);

			int sourceIntIndex		= ensemble.dictionary().getEntryIndex(labels[11], labels[9]);
			int offsetIntIndex		= ensemble.dictionary().getEntryIndex(labels[10], labels[6]);

			HashMap_Integer traceEntryIndexToTableRowMap	= model.shotIndexMap();
			Table_Abstract shotTable						= model.shotTable();
			int devOffsetColumnIndex					= shotTable.column_indexOfColumn(labels[6]);

			double timeShiftMulLimitTmp = Tools_Widget.extractDouble(shiftPercentField, 50.0, 5.0, 100.0);
			double timeShiftMulLimit = 0.01 * timeShiftMulLimitTmp;

			for(int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				int traceEntryIndex	= trace.entryIndex;

				int row	= traceEntryIndexToTableRowMap.get(traceEntryIndex);

				double originalOffset	= trace.header().getDouble(sourceIntIndex);
				double offset			= trace.header().getDouble(offsetIntIndex);

				if(!(originalOffset > -3000 && originalOffset < 3000))
				{
					continue; // Header Info Mistake Sanity Check
				}

				double newDeviation		= offset + (originalOffset * (timeShiftMulLimit));
				shotTable.putDouble(row, devOffsetColumnIndex,	newDeviation);	// Insert New Dev_Offset into RefractionModel Table

				getDatabaseConnection().updateDoubleAt(labels[0], labels[6], trace.entryIndex, newDeviation);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * This member function is identical to "applyShotShift", except that it works on Receiver data.
	 */
	@Override
	public void applyReceiverStatics()
	{
		try
		{
			if(ensemble.traceCount() < 1)
			{
				return;
			}

			RefractionModel model = RefractionModel.getInstance();
			model.setMaximum(labels[4], 0.0);
			model.setMinimum(labels[6], 0.0);

			int sourceIntIndex		= ensemble.dictionary().getEntryIndex(labels[2],	labels[1]);
			int offsetIntIndex		= ensemble.dictionary().getEntryIndex(labels[12],	labels[6]);

			HashMap_Integer traceEntryIndexToTableRowMap	= model.receiverIndexMap();
			Table_Abstract receiverTable					= model.receiverTable();
			int devOffsetColumnIndex					= receiverTable.column_indexOfColumn(labels[6]);

			double timeShiftMulLimitTmp = Tools_Widget.extractDouble(shiftPercentField, 50.0, 5.0, 100.0);
			double timeShiftMulLimit = 0.01 * timeShiftMulLimitTmp;

			for(int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				int traceEntryIndex	= trace.entryIndex;

				int row	= traceEntryIndexToTableRowMap.get(traceEntryIndex);

				double originalOffset	= trace.header().getDouble(sourceIntIndex);
				double offset			= trace.header().getDouble(offsetIntIndex);

				if(!(originalOffset > -3000 && originalOffset < 3000))
				{
					continue; // Header Info Mistake Sanity Check
				}

				double newDeviation		= offset + (originalOffset * (timeShiftMulLimit));
				receiverTable.putDouble(row, devOffsetColumnIndex, newDeviation);		// Insert New Dev_Offset into RefractionModel Table

				getDatabaseConnection().updateDoubleAt(labels[3], labels[6], trace.entryIndex, newDeviation);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	private static final String[] labels;

	// Decodes the label strings
	static
	{
		String[] decoded = new String[13];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char chunkLength = '\u0004';
		int position = -1;
		outer:
		while(true)
		{
			int key = 38;
			position++;
			String chunk = (position + chunkLength <= source.length() ? source.substring(position, position + chunkLength) : "");
			int phase = -1;
			while(true)
			{
				char[] chars = chunk.toCharArray();
				for(int index = 0; index < chars.length; index++)
				{
					int mask;
					switch(index % 7)
					{
						case 0:
							mask = 26;
							break;
						case 1:
							mask = 77;
							break;
						case 2:
							mask = 55;
							break;
						case 3:
							mask = 67;
							break;
						case 4:
							mask = 1;
							break;
						case 5:
							mask = 42;
							break;
						default:
							mask = 100;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch(phase)
				{
					case 0:
						decoded[count++] = value;
						if((position += chunkLength) < sourceLength)
						{
							chunkLength = source.charAt(position);
							break;
						}
						labels = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if((position += chunkLength) < sourceLength)
						{
							chunkLength = source.charAt(position);
							continue outer;
						}
						source = "";
						sourceLength = source.length();
						chunkLength = '\u0005';
						position = -1;
						break;
				}
				key = 61;
				position++;
				chunk = (position + chunkLength <= source.length() ? source.substring(position, position + chunkLength) : "");
				phase = 0;
			}
		}
	}
}
