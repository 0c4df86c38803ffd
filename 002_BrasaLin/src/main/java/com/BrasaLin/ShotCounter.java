/*
 * Counts, over the trace table's rows, how many traces each shot and each receiver has and how
 * many of those exceed 0.1 in one float column. It then writes both counts into two new integer
 * columns of the receiver and shot tables and saves them. execute fills the two maps in one pass,
 * then calls copyCounts once per map, receivers first. All column names and messages come from
 * lookupStrings5, which the static initializer builds.
 */
package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Refraction.RefractionModel;

public class ShotCounter extends AbstractWorkerTask
{

	/**
	 * Keyed by shot number. These maps are never cleared, so a second call to execute adds to the
	 * earlier counts.
	 */
	protected HashMap_Integers<Tally> shotCounts = new HashMap_Integers<Tally>();
	protected HashMap_Integers<Tally> receiverCounts = new HashMap_Integers<Tally>();

	public ShotCounter()
	{
		requiresInput = true;
		taskName = ShotCounter.lookupStrings5[3];
		writesOutput = false;
		batchSize = 512;
		enabled = true;
	}	

	/**
	 * Rows whose key has no entry in counts get 0 in both columns. Failures are only recorded in
	 * ExceptionMonitor and not rethrown, so execute still returns true.
	 */
	protected void copyCounts(HashMap_Integers<Tally> counts, Table_Abstract table)
	{
		try 
		{
			// The key column name is the table's own name followed by a fixed suffix.
			int keyColumn = table.column_indexOfColumn(table.name() + ShotCounter.lookupStrings5[1]);

			int columnForAReceivers = table.column_append(ShotCounter.lookupStrings5[0], DataType.Int);
			int columnForBReceivers = table.column_append(ShotCounter.lookupStrings5[2], DataType.Int);

			for (int row = 0; row < table.row_count(); row++)
			{

				int key = table.getInt(row, keyColumn);

				int countA = 0, countB = 0;

				if (counts.containsKey(key))
				{
					countA = counts.get(key).aboveThreshold;
					countB = counts.get(key).total;
				}

				table.putInt(row, columnForAReceivers, countA);
				table.putInt(row, columnForBReceivers, countB);
			}

			RefractionModel app = RefractionModel.getInstance();

			app.getDatabase().saveColumn(table, ShotCounter.lookupStrings5[0]);
			app.getDatabase().saveColumn(table, ShotCounter.lookupStrings5[2]);

		} 
		catch (Exception e) 
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}

	/**
	 * Because this flag is static, setting it stops every running instance. The loop checks it
	 * after each row, then still copies the partial counts.
	 */
	public static boolean stopRequested2 = false;

	@Override
	public boolean execute(IProgressMonitor monitor) 
	{
		try 
		{
			RefractionModel app = RefractionModel.getInstance();

			ITraceTable table = app.traceData().traceTable();

			int shotColumn = -9999;
			if (table.column_exists(ShotCounter.lookupStrings5[6]))
				shotColumn = table.column_indexOfColumn(ShotCounter.lookupStrings5[6]);

			int receiverColumn = -9999;
			if (table.column_exists(ShotCounter.lookupStrings5[7]))
				receiverColumn = table.column_indexOfColumn(ShotCounter.lookupStrings5[7]);

			int post350Column = table.column_indexOfColumn(ShotCounter.lookupStrings5[5]);

			monitor.setMessage_Level1(ShotCounter.lookupStrings5[4]);

			for (long row = 0; row < table.rowCount(); row++)
			{
				int shot = table.getInt(row, shotColumn);
				int receiver = table.getInt(row, receiverColumn);

				// A Tally is created the first time a number appears. HashMap_Integers.put takes
				// the value first and the key second.
				if (this.receiverCounts.containsKey(receiver) == false)
					receiverCounts.put(new Tally(this, receiver), receiver);

				if (this.shotCounts.containsKey(shot) == false)
					this.shotCounts.put(new Tally(this, shot), shot);

				this.shotCounts.get(shot).total++;
				this.receiverCounts.get(receiver).total++;

				float post350value = table.getFloat(row, post350Column);

				// The test is strictly greater, so a value of exactly 0.1 counts only toward
				// total.
				if (post350value > .1f)
				{
					this.shotCounts.get(shot).addAboveThreshold();
					this.receiverCounts.get(receiver).addAboveThreshold();
				}

				if ((row % 50000) == 0)
				{
					// This reports at most half the range: with 200000 rows, row 50000 reports
					// 100*50000/400000 = 12.5 percent.
					double progress = (100.0 * row) / (table.rowCount() * 2.0);
					monitor.setPercentDone(progress);
				}
				if (stopRequested2) break;
			}

			copyCounts(this.receiverCounts, app.receiverTable());
			copyCounts(this.shotCounts, app.shotTable());

			return true;

		} 
		catch (Exception e) 
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
			this.failureReason = e.getMessage();
			this.failed = true;
			return false;
		}
	}

	private static final String[] lookupStrings5;
	// Decodes the XOR-masked string table.
	static {
		// Eight passes fill the slots in order. n starts at -1, so the default branch stores slot
		// 0; cases 0 to 5 store slots 1 to 6, and case 6 stores slot 7 and leaves the loop.
		final String[] key = new String[8];
		String[] key2 = key;
		int k = 0;
		String s = "";
		int n = -1;
		decode:
		while (true) {
			final char[] charArray = s.toCharArray();
			for (int length = charArray.length, j = 0; j < length; ++j) {
				final char c = charArray[j];
				int num = 0;
				// Each character is XORed with one of five keys chosen by its position modulo 5,
				// so applying this step twice gives back the input.
				switch (j % 5) {
				case 0: {
					num = 90;
					break;
				}
				case 1: {
					num = 90;
					break;
				}
				case 2: {
					num = 119;
					break;
				}
				case 3: {
					num = 118;
					break;
				}
				default: {
					num = 23;
					break;
				}
				}
				charArray[j] = (char)(c ^ num);
			}
			final String intern = new String(charArray).intern();
			switch (n) {
			case 0: {
				key2[k] = intern;
				n = 1;
				key2 = key;
				k = 2;
				s = "";
				continue;
			}
			case 1: {
				key2[k] = intern;
				n = 2;
				key2 = key;
				k = 3;
				s = "";
				continue;
			}
			case 2: {
				key2[k] = intern;
				n = 3;
				key2 = key;
				k = 4;
				s = "";
				continue;
			}
			case 3: {
				key2[k] = intern;
				n = 4;
				key2 = key;
				k = 5;
				s = "";
				continue;
			}
			case 4: {
				key2[k] = intern;
				n = 5;
				key2 = key;
				k = 6;
				s = "";
				continue;
			}
			case 5: {
				key2[k] = intern;
				n = 6;
				key2 = key;
				k = 7;
				s = "";
				continue;
			}
			case 6: {
				key2[k] = intern;
				break decode;
			}
			default: {
				key2[k] = intern;
				n = 0;
				key2 = key;
				k = 1;
				s = "";
				continue;
			}
			}
		}
		lookupStrings5 = key;
	}

}
