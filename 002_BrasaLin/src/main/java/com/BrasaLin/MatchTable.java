/*
 * Finds source rows that share a key triple and pairs them in an in-memory result table, then lets
 * callers map a position through an index table back to a source row. The constructor checks the
 * required columns, resolves column positions and fills rowLookup with the first source row for
 * each (start, key, position) triple. Each later row with that triple adds one result row.
 * findCandidate relies on rowLookup and on the index column positions set by the constructor.
 * Exceptions in either are passed to ExceptionMonitor.
 */
package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class MatchTable 
{
	/**
	 * Sentinel for an absent column and for a failed lookup; column checks use >= 0, so it reads
	 * as no column.
	 */
	private static final int NULL_INT = -9999;

	/**
	 * Set true only after every source row is scanned. An early return for a missing column leaves
	 * it false with errorCode set, and an exception leaves it false with errorCode empty.
	 */
	protected boolean ready = false;
	protected String errorCode = "";

	protected Table_Abstract sourceTable;
	protected Table_Abstract indexTable;
	protected Table_Abstract resultTable;

	protected int leftStartCol = NULL_INT;
	protected int leftKeyCol = NULL_INT;
	protected int leftPosCol = NULL_INT;

	protected int rightPosCol = NULL_INT;
	protected int rightKeyCol = NULL_INT;
	protected int rightStartCol = NULL_INT;
	protected int rightEndCol = NULL_INT;

	protected int sourceNameCol = NULL_INT;
	protected int indexNameCol = NULL_INT;
	protected int indexFlagCol = NULL_INT;

	/**
	 * Maps a (start, key, position) triple to the first source row index that carried it; missing
	 * optional columns count as 0 in the triple.
	 */
	protected HashMap_Integers<Integer> rowLookup = new HashMap_Integers<>();
	protected HashMap_Integers<String> names;

	public boolean									isReady() 										{return ready;}
	public String 									getErrorCode() 									{return errorCode;}
	public Table_Abstract 							getResultTable() 								{return resultTable;}

	public int 										findCandidate											(ArrayList<Integer> whereIndex, int start)
	{
		try
		{
			for (int where : whereIndex)
			{
				int sourceIndex = indexTable.getInt(where, sourceNameCol);
				int indexStart = indexTable.getInt(where, indexNameCol);
				int indexEnd = indexTable.getInt(where, indexFlagCol);

				int lowPos = 0;

				// An absent optional column gives 0, matching the 0 the constructor put into the
				// triple for sources without that column.
				if (rightPosCol >= 0)
				{
					lowPos = indexTable.getInt(where, rightPosCol);
				}

				int highPos = 0;

				if (rightEndCol >= 0)
				{
					highPos = indexTable.getInt(where, rightEndCol);
				}

				// Only the first index row in whereIndex that spans start with a flag of at most 1
				// decides the result. Later rows are not tried even if the lookup fails.
				if ((start >= sourceIndex) && (start <= indexStart) && (indexEnd <= 1))
				{
					int keyStart = indexTable.getInt(where, rightKeyCol);

					// The key is offset by how far start lies into the span: sourceIndex 10,
					// indexStart 20, start 13 and keyStart 100 give 103.
					int firstKeyCol = keyStart + (start - sourceIndex);

					if (rowLookup.containsKey(lowPos, firstKeyCol, highPos))
					{
						return (rowLookup.get(lowPos, firstKeyCol, highPos));
					}

					return (NULL_INT);
				}
			}

			return (NULL_INT);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return (NULL_INT);
	}

	public 											MatchTable												(Table_Abstract source, Table_Abstract index, HashMap_Integers<String> nameTable)
	{
		try
		{
			names = nameTable;

			sourceTable = source;
			indexTable = index;

			sourceNameCol = indexTable.column_indexOfColumn(strings[12]);
			indexNameCol = indexTable.column_indexOfColumn(strings[11]);
			indexFlagCol = indexTable.column_indexOfColumn(strings[7]);

			// Result columns are added before the checks, so after an error the table exists with
			// all seven columns and no rows.
			resultTable = new Table_Memory();
			resultTable.setName(strings[3]);

			int leftColStart = resultTable.column_append(strings[21],DataType.Int);
			int leftKey = resultTable.column_append(strings[10],DataType.Int);
			int leftPos = resultTable.column_append(strings[8],DataType.Int);
			int leftName = resultTable.column_append(strings[20],DataType.Text);
			int leftWeight = resultTable.column_append(strings[9],DataType.Int);
			int rightName = resultTable.column_append(strings[18],DataType.Text);
			int rightWeight = resultTable.column_append(strings[0],DataType.Int);

			if (!sourceTable.column_exists(strings[10]))
			{
				errorCode = strings[2];
				return;
			}

			if (!indexTable.column_exists(strings[19]))
			{
				errorCode = strings[15];
				return;
			}

			if (!indexTable.column_exists(strings[14]))
			{
				errorCode = strings[17];
				return;
			}

			leftKeyCol = sourceTable.column_indexOfColumn(strings[10]);
			rightStartCol = indexTable.column_indexOfColumn(strings[19]);
			rightKeyCol = indexTable.column_indexOfColumn(strings[14]);

			leftPosCol = NULL_INT;
			rightEndCol = NULL_INT;

			// Each optional source column needs its index partner. Without the source column both
			// stay NULL_INT and the triple uses 0 there.
			if (sourceTable.column_exists(strings[8]))
			{
				if (!indexTable.column_exists(strings[13]))
				{
					errorCode = strings[4];
					return;
				}

				leftPosCol = sourceTable.column_indexOfColumn(strings[8]);
				rightEndCol = indexTable.column_indexOfColumn(strings[13]);
			}

			leftStartCol = NULL_INT;
			rightPosCol = NULL_INT;

			if (sourceTable.column_exists(strings[21]))
			{
				if (!indexTable.column_exists(strings[6]))
				{
					errorCode = strings[5];
					return;
				}

				leftStartCol = sourceTable.column_indexOfColumn(strings[21]);
				rightPosCol = indexTable.column_indexOfColumn(strings[6]);
			}

			int leftValueCol = sourceTable.column_indexOfColumn(strings[16]);
			int leftNameCol = sourceTable.column_indexOfColumn(strings[1]);

			for (int rowIndex = 0; rowIndex < sourceTable.row_count(); rowIndex++)
			{
				int keyColStart = 0;
				int keyCol = sourceTable.getInt(rowIndex, leftKeyCol);
				int posCol = 0;

				if (leftPosCol >= 0)
				{
					posCol = sourceTable.getInt(rowIndex, leftPosCol);
				}

				int startCol = 0;

				if (leftStartCol >= 0)
				{
					startCol = sourceTable.getInt(rowIndex, leftStartCol);
				}

				// A row whose triple was already seen becomes a result row. The current row fills
				// the left name and weight, and the first row with that triple fills the right
				// ones. Three rows sharing a triple give two result rows, both paired with the
				// first.
				if (rowLookup.containsKey(startCol, keyCol, posCol))
				{
					int otherRow = rowLookup.get(startCol, keyCol, posCol);
					int otherNameIndex = sourceTable.getInt(otherRow, leftNameCol);
					int otherWeight = sourceTable.getInt(otherRow, leftValueCol);

					String rightN = names.get(otherNameIndex);
					int leftNameIndex = sourceTable.getInt(rowIndex, leftNameCol);
					int leftWeightVal = sourceTable.getInt(rowIndex, leftValueCol);

					String leftN = names.get(leftNameIndex);
					int newRow = resultTable.row_increment();

					resultTable.putInt(newRow, leftColStart, startCol);
					resultTable.putInt(newRow, leftKey, keyCol);
					resultTable.putInt(newRow, leftPos, posCol);
					resultTable.putString(newRow, leftName, leftN);
					resultTable.putInt(newRow, leftWeight, leftWeightVal);
					resultTable.putString(newRow, rightName, rightN);
					resultTable.putInt(newRow, rightWeight, otherWeight);
				}
				else
				{
					rowLookup.put(new Integer(rowIndex), startCol, keyCol, posCol);
				}
			}

			ready = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	private static final String[] strings;

	static
	{
		strings = new String[]
		{
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode("")
		};
	}

	// Strings are stored XOR-encoded with a five-value rotating key.
	private static String decode(String s_)
	{
		char[] chars = s_.toCharArray();

		for (int pos = 0; pos < chars.length; pos++)
		{
			int key;

			switch (pos % 5)
			{
				case 0: key = 100; break;
				case 1: key = 63; break;
				case 2: key = 101; break;
				case 3: key = 120; break;
				default: key = 54; break;
			}

			chars[pos] = (char) (chars[pos] ^ key);
		}

		return new String(chars).intern();
	}
}
