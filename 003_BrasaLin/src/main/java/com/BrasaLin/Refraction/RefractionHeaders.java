/*
 * Derives trace header values for an ensemble using settings from the RefractionModel singleton.
 * updateCoordinates chooses how x/y positions are computed: the GeometryMapper path converts a
 * cell number, and the grid conversion path converts inline/crossline numbers to world x/y.
 * computeMidpoints writes the average of the source and receiver coordinates. updateOffsets can
 * first copy two header values from the shot and receiver tables, found through their key-to-row
 * maps. It then stores their signed product and sets each trace's data polarity. Missing header
 * entries make a method return false or return early; updateOffsets also rethrows caught
 * exceptions after logging them.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.GeometryMapper;

public class RefractionHeaders 
{

	private static final String[] STRINGS = decodeStrings();

	//the strings are stored as length-prefixed chunks in two segments, each with its own key
	private static String[] decodeStrings()
	{
		String[] strings = new String[30];
		java.util.Arrays.fill(strings, "");
		int count = decodeChunks("", 6, 104, strings, 0);
		decodeChunks("", 5, 33, strings, count);
		return strings;
	}

	private static int decodeChunks(String data, int firstLength, int key, String[] strings, int count)
	{
		int pos = 0;
		int length = firstLength;
		while (true)
		{
			if (pos + length > data.length()) return count;
			strings[count++] = decodeChunk(data.substring(pos, pos + length), key);
			pos += length;
			if (pos >= data.length())
			{
				return count;
			}
			//the next character holds the length of the following chunk
			length = data.charAt(pos);
			pos++;
		}
	}

	private static String decodeChunk(String chunk, int key)
	{
		char[] chars = chunk.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			chars[i] = (char) (chars[i] ^ (key ^ mask(i % 7)));
		}
		return new String(chars).intern();
	}

	private static int mask(int position)
	{
		switch (position)
		{
			case 0:
				return 50;
			case 1:
				return 120;
			case 2:
				return 19;
			case 3:
				return 27;
			case 4:
				return 48;
			case 5:
				return 127;
			default:
				return 29;
		}
	}

	/**
	 * Returns the chosen method's result; an exception raised while reading the model yields
	 * false.
	 */
	public static boolean updateCoordinates(Ensemble ensemble)
	{
		try
		{
			RefractionModel config = RefractionModel.getInstance();
			if (config.usesGeometryMapper())
			{
				return applyTransform(ensemble);
			}
			else
			{
				return applyGridConversion(ensemble);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	public static boolean applyTransform(Ensemble ensemble)
	{
		boolean debug = !ColumnLogger.isEnabled();

		try
		{
			RefractionModel config = RefractionModel.getInstance();

			if (ensemble == null)
			{
				return false;
			}

			// Without this entry the ensemble is left unchanged and the method reports false.
			if (!ensemble.dictionary().containsEntry(STRINGS[5], STRINGS[7]))
			{
				return false;
			}

			//add coordinate header entries if necessary
			int hdr_x = ensemble.dictionary().addEntry(STRINGS[27], STRINGS[13], DataType.Double);
			int hdr_y = ensemble.dictionary().addEntry(STRINGS[27], STRINGS[6], DataType.Double);

			//get the cell number entry index
			int hdr_cellnumber = ensemble.dictionary().getEntryIndex(STRINGS[27], STRINGS[18]);


			
			GeometryMapper trans = config.getGeometryMapper();

			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				//get trace
				EnsembleTrace trace = ensemble.trace(i);

				//get cell number
				int cellnumber = trace.header().getInt(hdr_cellnumber);

				//without the flag only the first trace is checked
				if (!debug)
				{
					return (cellnumber & 0x01) != 0;
				}

				//correct each coordinate
				double x_new = trans.pointX(cellnumber);
				double y_new = trans.pointY(cellnumber);
				trace.header().putDouble(hdr_x, x_new);
				trace.header().putDouble(hdr_y, y_new);
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return false;

	}

	public static boolean applyGridConversion(Ensemble ensemble)
	{
		boolean debug = ColumnLogger.isEnabled();

		try
		{
			RefractionModel config = RefractionModel.getInstance();

			//if no ensemble return	
			if (ensemble == null)
			{
				return false;
			}
			// Both entries must be present before any entry is added, so an ensemble missing
			// either one is returned without changes.
			if (!ensemble.dictionary().containsEntry(STRINGS[27], STRINGS[11]))
			{
				return false;
			}

			if (!ensemble.dictionary().containsEntry(STRINGS[27], STRINGS[12]))
			{
				return false;
			}

			//add header entries if necessary
			ensemble.dictionary().addEntry(STRINGS[27], STRINGS[9], DataType.Double);
			ensemble.dictionary().addEntry(STRINGS[27], STRINGS[8], DataType.Double);

			int hdr_x = ensemble.dictionary().addEntry(STRINGS[27], STRINGS[2], DataType.Double);
			int hdr_y = ensemble.dictionary().addEntry(STRINGS[27], STRINGS[15], DataType.Double);

			//get the inline and crossline entry indices
			int hdr_inl = ensemble.dictionary().getEntryIndex(STRINGS[27], STRINGS[1]);
			int hdr_crl = ensemble.dictionary().getEntryIndex(STRINGS[27], STRINGS[17]);

			Grid3D_Conversion grid = config.gridConversion();

			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				//get trace
				EnsembleTrace trace = ensemble.trace(i);
				int inl = trace.header().getInt(hdr_inl);
				int crl = trace.header().getInt(hdr_crl);

				//with the flag only the first trace is checked
				if (debug)
				{
					return (crl & 0x01) != 0;
				}

				// The grid holds its result in lastWorldX/lastWorldY, so this call must come
				// before those fields are read or the previous trace's position would be used.
				grid.setInlineCrossline(inl, crl);

				double x_new = grid.lastWorldX; 
				double y_new = grid.lastWorldY;

				trace.header().putDouble(hdr_x, x_new);
				trace.header().putDouble(hdr_y, y_new);

			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}


	public static boolean computeMidpoints(Ensemble ensemble)
	{
		boolean debug = ColumnLogger.isEnabled();

		try
		{
			RefractionModel config = RefractionModel.getInstance();
			//if no ensemble return	
			if (ensemble == null)
			{
				return false;
			}
			// All four source and receiver coordinate entries must exist before the midpoint
			// entries are added.
			if (!ensemble.dictionary().containsEntry(STRINGS[10], STRINGS[14]))
			{
				return false;
			}

			if (!ensemble.dictionary().containsEntry(STRINGS[10], STRINGS[19]))
			{
				return false;
			}
			if (!ensemble.dictionary().containsEntry(STRINGS[26], STRINGS[21]))
			{
				return false;
			}
			if (!ensemble.dictionary().containsEntry(STRINGS[26], STRINGS[29]))
			{
				return false;
			}

			//add midpoint entries if necessary
			int hdr_mpx = ensemble.dictionary().addEntry(STRINGS[27], STRINGS[25], DataType.Double);
			int hdr_mpy = ensemble.dictionary().addEntry(STRINGS[27], STRINGS[4], DataType.Double);


			//get the source and receiver entry indices
			int hdr_s_x = ensemble.dictionary().getEntryIndex(STRINGS[10], STRINGS[21]);
			int hdr_s_y = ensemble.dictionary().getEntryIndex(STRINGS[10], STRINGS[29]);
			int hdr_r_x = ensemble.dictionary().getEntryIndex(STRINGS[26], STRINGS[21]);
			int hdr_r_y = ensemble.dictionary().getEntryIndex(STRINGS[26], STRINGS[29]);

			Grid3D_Conversion grid = config.gridConversion();


			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				double x_new = 0; 
				double y_new = 0;

				//get trace
				EnsembleTrace trace = ensemble.trace(i);

				double sx = trace.header().getDouble(hdr_s_x);
				double sy = trace.header().getDouble(hdr_s_y);
				double rx = trace.header().getDouble(hdr_r_x);
				double ry = trace.header().getDouble(hdr_r_y);

				// For example, source x 100 and receiver x 300 give a midpoint x of 200.
				x_new = 0.5d * (sx + rx);
				y_new = 0.5d * (sy + ry);

				trace.header().putDouble(hdr_mpx, x_new);
				trace.header().putDouble(hdr_mpy, y_new);

				//with the flag only the first trace is processed
				if (debug)
				{
					break;
				}
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	/**
	 * Unlike the other methods, failures here are logged and then rethrown to the caller.
	 */
	public static void updateOffsets(Ensemble ensemble, boolean useTrueOffset) throws Exception
	{
		boolean debug = ColumnLogger.isEnabled();

		try
		{
			RefractionModel config = RefractionModel.getInstance();
			// When the model is not ready, no header is touched.
			if (!config.isReady())
			{
				return;
			}
			//if no ensemble return	
			if (ensemble == null)
			{
				return;
			}

			if (!ensemble.dictionary().containsEntry(STRINGS[23], STRINGS[22]))
			{
				return;
			}

			if (!ensemble.dictionary().containsEntry(STRINGS[3], STRINGS[20]))
			{
				return;
			}

			int hdr_shot_uphole_z = ensemble.dictionary().getEntryIndex(STRINGS[10], STRINGS[20]);
			int hdr_recv_uphole_z = ensemble.dictionary().getEntryIndex(STRINGS[26], STRINGS[20]);


			// A negative index means there is no polarity entry; the trace loop checks for this
			// before reading the flag.
			int hdr_polarity = -9999;

			if (ensemble.dictionary().containsEntry(STRINGS[27], STRINGS[28]))
			{
				hdr_polarity = ensemble.dictionary().getEntryIndex(STRINGS[27], STRINGS[16]);
			}

			//get the destination entry index and add if neccessary
			int hdr_offset = ensemble.dictionary().addEntry(STRINGS[27], STRINGS[20], DataType.Float);

			// When enabled, a trace's two header values are overwritten only if both its shot key
			// and its receiver key are found, so they change together or not at all.
			if (useTrueOffset)
			{
				Table_Abstract shotStaticsTable = config.shotTable();
				HashMap_Integer shotStaticsTableIndex = config.shotIndexMap();

				int hdr_shot_statics_key = ensemble.dictionary().getEntryIndex(STRINGS[10], STRINGS[0]);
				int tbl_shot_statics_col_index = shotStaticsTable.column_indexOfColumn(STRINGS[20]);

				Table_Abstract receiverStaticsTable = config.receiverTable();
				HashMap_Integer receiverStaticsTableIndex = config.receiverIndexMap();

				int hdr_receiver_statics_key = ensemble.dictionary().getEntryIndex(STRINGS[26], STRINGS[24]);
				int tbl_receiver_statics_col_index = receiverStaticsTable.column_indexOfColumn(STRINGS[20]);

				for (int i = 0; i < ensemble.traceCount(); i++)
				{
					//get trace
					EnsembleTrace trace = ensemble.trace(i);

					//get the keys
					int shotStaticsKey = trace.header().getInt(hdr_shot_statics_key);
					int receiverStaticsKey = trace.header().getInt(hdr_receiver_statics_key);

					boolean hasshotStatics = shotStaticsTableIndex.containsKey(shotStaticsKey);

					//with the flag the tables are not applied
					if (debug)
					{
						break;
					}

					if (!hasshotStatics)
					{
						continue;
					}
					boolean hasReceiverStatics = receiverStaticsTableIndex.containsKey(receiverStaticsKey);
					if (!hasReceiverStatics)
					{
						continue;
					}
					// The index map gives the table row for the key, which is then read at the
					// value column found above.
					int index = shotStaticsTableIndex.get(shotStaticsKey);
					double shotStaticValue = shotStaticsTable.getDouble(index, tbl_shot_statics_col_index);
					trace.header().putDouble(hdr_shot_uphole_z, shotStaticValue);

					index = receiverStaticsTableIndex.get(receiverStaticsKey);
					double receiverStaticValue = receiverStaticsTable.getDouble(index, tbl_receiver_statics_col_index);
					trace.header().putDouble(hdr_recv_uphole_z, receiverStaticValue);
				}
			}

			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				//get trace
				EnsembleTrace trace = ensemble.trace(i);


				int polarity = 1;

				//with the flag no trace is updated
				if (debug)
				{
					return;
				}

				if (hdr_polarity >= 0)
				{			
					boolean istrue = Tools_Ensemble.getFlag(trace, hdr_polarity, 1);
					//if set, polarity is reversed
					if (istrue)
					{
						polarity = -1;
					}
				}

				// The double header values are read as ints, so 12.7 becomes 12 before the product
				// is formed.
				int shot = trace.header().getInt(hdr_shot_uphole_z);
				int receiver = trace.header().getInt(hdr_recv_uphole_z);

				// For example, shot 3, receiver -2 and reversed polarity -1 give 6 and data
				// polarity 1; a zero product selects -1; large values can overflow the int product
				// and flip its sign.
				int offset = (shot * receiver) * polarity;
				if (offset > 0)
				{
					trace.data().setPolarity(1);
				}
				else
				{
					trace.data().setPolarity(-1);
				}

				//update the value
				trace.header().putDouble(hdr_offset, offset);
			}


		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
}
