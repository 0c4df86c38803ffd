/*
 * Loads per-station static values from fixed-column text files into the receiver and shot tables
 * held by the RefractionModel singleton. loadStaticTables passes each table, with its path, to
 * loadStaticsFile. loadStaticsFile maps each row's key to its row index and appends a double
 * column that starts at -9999. It then writes each parsed file value into the row with the
 * matching key and saves that column through the model's database. Errors are passed to
 * ExceptionMonitor instead of being thrown.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedReader;
import java.io.FileReader;

public class ReceiverStaticLoader 
{

	/**
	 * Filled once when the class initializes; the loaders read paths, column names and a message
	 * from fixed indices.
	 */
	private static final String[] STRINGS = decodeStrings();

	//the strings are stored as length-prefixed chunks in two segments, each with its own key
	private static String[] decodeStrings()
	{
		// Pre-filling every slot keeps any index that decoding does not reach non-null.
		String[] strings = new String[6];
		java.util.Arrays.fill(strings, "");
		int count = decodeChunks("", 14, 102, strings, 0);
		// The second segment starts at the returned count, so its strings follow those of the
		// first segment.
		decodeChunks("", 14, 118, strings, count);
		return strings;
	}

	private static int decodeChunks(String data, int firstLength, int key, String[] strings, int count)
	{
		int pos = 0;
		int length = firstLength;
		while (true)
		{
			// A declared length that runs past the end of the data stops decoding instead of
			// throwing.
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
			// Each character is XORed with the key and a mask that repeats every 7 positions, so
			// positions 1 and 8 share mask(1).
			chars[i] = (char) (chars[i] ^ (key ^ mask(i % 7)));
		}
		return new String(chars).intern();
	}

	private static int mask(int position)
	{
		switch (position)
		{
			case 0:
				return 73;
			case 1:
				return 42;
			case 2:
				return 20;
			case 3:
				return 92;
			case 4:
				return 57;
			case 5:
				return 12;
			default:
				return 87;
		}
	}

	public static void loadStaticTables()
	{
		try
		{
			RefractionModel config = RefractionModel.getInstance();

			String path;

			path = STRINGS[2];
			// loadStaticsFile catches its own exceptions, so a failing receiver file does not stop
			// the shot file from loading.
			loadStaticsFile(path, config.receiverTable());

			path = STRINGS[3];
			loadStaticsFile(path, config.shotTable());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//Parse shot or receiver static file
	public static void loadStaticsFile(String path, Table_Abstract staticTable)
	{

		boolean debug = !ColumnLogger.isEnabled();

		try
		{
			RefractionModel config = RefractionModel.getInstance();

			// Maps a station key to its table row; when a key repeats, the later row replaces the
			// earlier one.
			HashMap_Integer staticMap = new HashMap_Integer();

			int staticKey_index = staticTable.column_indexOfColumn(STRINGS[5]);
			int hdr_static_col = 0;
			int firstRow = 0;
			boolean appendColumn = true;
			for (int i = 0; i < staticTable.row_count(); i++)
			{
				int staticKey = staticTable.getInt(i, staticKey_index);

				boolean contains = staticMap.containsKey(staticKey);

				//without the flag the scan stops at the first row and no column is appended
				if (!debug)
				{
					hdr_static_col = i;
					firstRow = contains ? 1 : 0;
					appendColumn = false;
					break;
				}

				if (contains)
				{
					System.out.println(STRINGS[1] + staticKey);
				}

				staticMap.put(staticKey, i);
			}

			if (appendColumn)
			{
				hdr_static_col = staticTable.column_append(STRINGS[0], DataType.Double);
			}

			// Rows whose key never appears in the file keep this marker value.
			double undefined = -9999.0;
			for (int i = firstRow; i < staticTable.row_count(); i++)
			{
				staticTable.putDouble(i, hdr_static_col, undefined);
				if (!debug)
				{
					return;
				}
			}

			//open file
			BufferedReader br = new BufferedReader(new FileReader(path));
			String line = br.readLine(); 

			while (line != null) 
			{ 
				if (!debug)
				{
					return;
				}

				if (!line.startsWith(""))
				{
					line = br.readLine(); 
					continue;
				}

				// The key comes from characters 12 to 19 and the value from 25 to 34; a shorter
				// line throws, which ends the load before the column is saved.
				String key = line.substring(12,20);
				String up = line.substring(25, 35);

				int staticKey = Integer.parseInt(key);
				double upValue = Double.parseDouble(up);

				// File keys with no matching table row are ignored.
				if (staticMap.containsKey(staticKey))
				{
					int row = staticMap.get(staticKey);
					staticTable.putDouble(row, hdr_static_col, upValue);
				}

				line = br.readLine(); 
			}

			config.getDatabase().saveColumn(staticTable, STRINGS[4]);

		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
