/*
 * Exports or imports picks. Export writes either one line per picked trace (key values, then time)
 * or one line per distinct shot. Import matches each file line's key values to a trace and stores
 * its time in the pick column. run chooses the file, transfers, broadcasts a picks-changed message
 * after an import and shows the count.
 */
package com.BrasaLin;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.JOptionPane;

// Moves picks between the trace table and a text file whose lines name each trace by its key columns:
// "key... time". Without traces only the shots are written: "shot shot-key...".
public class PickTransfer
{
	protected final boolean export;
	protected final TraceKey key;
	protected final boolean traces;

	public PickTransfer(boolean export, TraceKey key, boolean traces)
	{
		this.export = export;
		this.key = key;
		this.traces = traces;
	}

	public void run()
	{
		try
		{
			String path = export ? Tools_Chooser.getSaveFileName(".txt") : Tools_Chooser.getFileName();
			if (path == null)
				return;
			int count = transfer(path);
			if (!export)
				Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
			JOptionPane.showMessageDialog(null, Integer.toString(count), "", JOptionPane.INFORMATION_MESSAGE);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// reads or writes the file; returns the number of lines read into or written from the table
	public int transfer(String path) throws Exception
	{
		ITraceTable table = RefractionModel.getInstance().traceData().traceTable();
		// Every key column must exist in the trace table; the first missing name becomes the
		// exception message.
		int[] keys = new int[key.columns.length];
		for (int i = 0; i < keys.length; i++)
		{
			if (!table.column_exists(key.columns[i]))
				throw new Exception(key.columns[i]);
			keys[i] = table.column_indexOfColumn(key.columns[i]);
		}
		int count = 0;
		if (export)
		{
			// Only trace export needs the pick column, and it must already exist.
			int pick = traces ? PickSession.pickColumn(table, false) : -1;
			int shot = table.column_indexOfColumn(RefractionModel.getInstance().shotTable().column_name(0));
			// Shots already written: add returns false for a repeat, so each shot is written once,
			// from its first row.
			HashSet<Integer> shots = new HashSet<Integer>();
			try (BufferedWriter writer = new BufferedWriter(new FileWriter(path)))
			{
				for (long row = 0; row < table.rowCount(); row++)
				{
					if (traces && table.getFloat(row, pick) == PickSession.NoPick)
						continue;
					if (!traces && !shots.add(table.getInt(row, shot)))
						continue;
					StringBuilder line = new StringBuilder(traces ? "" : table.getInt(row, shot) + " ");
					// Shot lines carry only the first half of the key columns, rounded down, e.g.
					// 4 key columns give the shot plus 2 values and 5 give the shot plus 2.
					for (int i = 0; i < (traces ? keys.length : keys.length / 2); i++)
						line.append(table.getString(row, keys[i])).append(' ');
					if (traces)
						line.append(table.getFloat(row, pick));
					writer.write(line.toString().trim());
					writer.newLine();
					count++;
				}
			}
			return count;
		}
		// Maps each row's normalized key text to its row; when two rows share a key, the later row
		// wins.
		HashMap<String, Long> rows = new HashMap<String, Long>();
		for (long row = 0; row < table.rowCount(); row++)
			rows.put(keyOf(table, row, keys), row);
		// Import creates the pick column if it is missing.
		int pick = PickSession.pickColumn(table, true);
		try (BufferedReader reader = new BufferedReader(new FileReader(path)))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				String[] tokens = line.trim().split("\\s+");
				// A line needs at least one token beyond the keys or it is skipped; tokens after
				// the time are ignored.
				if (tokens.length <= keys.length)
					continue;
				StringBuilder text = new StringBuilder();
				for (int i = 0; i < keys.length; i++)
					text.append(Double.parseDouble(tokens[i])).append(' ');
				Long row = rows.get(text.toString());
				// Lines naming no trace are skipped and not counted.
				if (row == null)
					continue;
				table.putFloat(row, pick, Float.parseFloat(tokens[keys.length]));
				count++;
			}
		}
		table.saveCurrentSection();
		return count;
	}

	protected static String keyOf(ITraceTable table, long row, int[] keys) throws Exception
	{
		StringBuilder text = new StringBuilder();
		for (int column : keys)
			text.append(Double.parseDouble(table.getString(row, column))).append(' ');
		return text.toString();
	}
}
