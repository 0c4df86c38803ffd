/*
 * Computes delay-time statics for the shot side and the receiver side from the traces of the
 * inherited ensemble, and supplies the frame's title, tooltip and subtitle from a decoded string
 * table. For each trace whose offset lies within ±300, applyShotStatics and applyReceiverStatics
 * work the same way. Each takes the elevation header value, adds a fraction of the offset, clamps
 * the sum at zero, and writes it twice. One copy goes into the refraction model's shot or receiver
 * table, at the row mapped from the trace's station id. The other goes to the database under that
 * same station id.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

public class DelayTimeApplier extends ConfigProvider implements ApplicationFrame
{

/**
 * Strings are looked up by fixed index: 3, 2 and 10 give the frame texts, and the others serve as
 * header dictionary keys and database table names.
 */
private static final String[] names;

// Decodes the packed name strings: each segment is XOR-masked and followed by the length of the next one.
static
	{
	String[] decoded = new String[15];
	// Pre-filling every slot means any index the loop below never reaches holds a non-null string
	// rather than null.
	java.util.Arrays.fill(decoded, "");
	int count = 0;
	String packed = "";
	int packedLength = packed.length();
	int segmentLength = 4;
	int position = -1;
	int salt = 117;
	boolean secondPart = false;

	while(true)
		{
		++position;
		if (position + segmentLength > packed.length()) break;
		char[] chars = packed.substring(position, position + segmentLength).toCharArray();

		for(int index=0; index<chars.length; ++index)
			{
			int mask;
			switch(index % 7)
				{
				case 0: mask = 45;   break;
				case 1: mask = 7;    break;
				case 2: mask = 102;  break;
				case 3: mask = 102;  break;
				case 4: mask = 46;   break;
				case 5: mask = 79;   break;
				default: mask = 59;  break;
				}

			chars[index] = (char)(chars[index] ^ (salt ^ mask));
			}

		decoded[count++] = new String(chars).intern();

		position += segmentLength;
		if(position < packedLength)
			{
			segmentLength = packed.charAt(position);
			continue;
			}

		if(secondPart) break;

		packed = "";
		packedLength = packed.length();
		segmentLength = '\t';
		position = -1;
		salt = 52;
		secondPart = true;
		}

	names = decoded;
	}

@Override
public String getTitle()
	{
	return names[3];
	}

@Override
public String getTooltip()
	{
	return names[2];
	}

@Override
public String getSubtitle()
	{
	return names[10];
	}

@Override
public boolean isAvailable()
	{
	return true;
	}






public DelayTimeApplier()
	{
	super(1000);

	}






@Override
public void applyShotStatics()
	{
	try
		{
		// An empty ensemble returns before the model, the table or the database is touched.
		if(ensemble.traceCount() < 1) return;

		RefractionModel context = RefractionModel.getInstance();

		String colNameDT = Pecos.getColNameDT(delayTimeType);
		ensemble.dictionary().getEntryIndex(names[0], names[5]);
		int offsetIndex = ensemble.dictionary().getEntryIndex(names[11], names[1]);
		int elevationIndex = ensemble.dictionary().getEntryIndex(names[9], names[4]);

		HashMap_Integer map = context.shotIndexMap();
		Table_Abstract table = context.shotTable();

		int columnIndex;
		EnsembleTrace trace;
		double spreadElevation, delay;

		// The percent field is scaled by 0.01. If it yields 50, the fraction is 0.5, so a trace
		// with elevation 12 and offset -40 gets 12 + 0.5*(-40) = -8, which the clamp below raises
		// to 0.
		double velocity = 0.01 * Tools_Widget.extractDouble(shiftPercentField, 50.0, 10.0, 100.0);

		columnIndex = table.column_indexOfColumn(colNameDT);

		for(int traceIndex=0; traceIndex<ensemble.traceCount(); ++traceIndex)
			{
			trace = ensemble.trace(traceIndex);

			int row = map.get(trace.stationId);
			double spreadOffset = trace.header().getDouble(offsetIndex);
			spreadElevation = trace.header().getDouble(elevationIndex);

			// Only offsets strictly between -300 and 300 are written. A trace at exactly 300 is
			// skipped and keeps whatever value its row already had.
			if(spreadOffset > -300.0 && spreadOffset < 300.0)
				{
				delay = spreadElevation + velocity*spreadOffset;
				delay = Math.max(delay, 0.0);

				table.putDouble(row, columnIndex, delay);
				// The table is addressed by row, but the database is addressed by station id, so
				// both stores get the same value for the same station.
				getDatabaseConnection().updateDoubleAt(
names[9], colNameDT, trace.stationId, delay);

				}
			}

		}
	catch(Exception e)
		{
		// Any exception ends the loop early, and rows already written by earlier traces are not
		// undone here.
		ExceptionMonitor.add(e);
		}

	}






@Override
public void applyReceiverStatics()
	{
	try
		{
		// Mirrors applyShotStatics but uses the receiver map, the receiver table and different
		// dictionary keys and database table. The percent field is read before the table lookup
		// here, which does not change the result.
		if(ensemble.traceCount() < 1) return;

		RefractionModel context = RefractionModel.getInstance();

		String colNameDT = Pecos.getColNameDT(delayTimeType);
		ensemble.dictionary().getEntryIndex(names[12], names[14]);
		int offsetIndex = ensemble.dictionary().getEntryIndex(names[7], names[8]);
		int elevationIndex = ensemble.dictionary().getEntryIndex(names[6], names[13]);

		double velocity = 0.01*Tools_Widget.extractDouble(shiftPercentField, 50.0, 10.0, 100.0);

		HashMap_Integer map = context.receiverIndexMap();
		Table_Abstract table = context.receiverTable();

		int columnIndex;
		EnsembleTrace trace;
		double spreadElevation, delay;

		columnIndex = table.column_indexOfColumn(colNameDT);

		for(int traceIndex=0; traceIndex<ensemble.traceCount(); ++traceIndex)
			{
			trace = ensemble.trace(traceIndex);

			int row = map.get(trace.stationId);
			double spreadOffset = trace.header().getDouble(offsetIndex);
			spreadElevation = trace.header().getDouble(elevationIndex);

			if(spreadOffset > -300.0 && spreadOffset < 300.0)
				{
				delay = spreadElevation + velocity*spreadOffset;
				delay = Math.max(delay, 0.0);

				table.putDouble(row, columnIndex, delay);
				getDatabaseConnection().updateDoubleAt(
names[6], colNameDT, trace.stationId, delay);

				}
			}

		}
	catch(Exception e)
		{
		ExceptionMonitor.add(e);
		}

	}

}
