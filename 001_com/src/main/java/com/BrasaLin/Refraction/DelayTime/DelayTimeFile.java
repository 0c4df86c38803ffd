package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.GenericObjectListener;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;

// The refractor table of a delay-time analysis: one entry per refractor (layer 1 is the shallowest),
// each taking the first breaks of an offset range. Kept in a text file, a line "minOffset maxOffset velocity" per entry.
public class DelayTimeFile
{
	public static class Entry
	{
		public double minOffset, maxOffset, velocity;

		public Entry(double minOffset, double maxOffset, double velocity)
		{
			this.minOffset = minOffset;
			this.maxOffset = maxOffset;
			this.velocity = velocity;
		}

		public Entry copy() { return new Entry(minOffset, maxOffset, velocity); }
	}

	public String errorMessage = "";
	protected ArrayList<Entry> entries = new ArrayList<Entry>();
	protected GenericObjectListener listeners = new GenericObjectListener();

	public DelayTimeFile()
	{
	}

	public DelayTimeFile(DelayTimeFile other)
	{
		for (Entry e : other.entries)
			entries.add(e.copy());
	}

	public void addListener(GenericObjectListener.Listener listener) { listeners.addListener(listener); }

	protected void changed() { listeners.broadcast(this, null); }

	public int getCount() { return entries.size(); }

	// the entry of a layer, 1 to getCount()
	public Entry getEntry(int layer) { return entries.get(layer - 1); }

	public void setEntries(DelayTimeFile other)
	{
		entries.clear();
		for (Entry e : other.entries)
			entries.add(e.copy());
		changed();
	}

	// an entry (counted from 0) is valid when its offset range and velocity are positive and,
	// after the first, it starts beyond the previous one and is faster
	public boolean isEntryValid(int index)
	{
		if (index < 0 || index >= entries.size())
			return false;
		Entry e = entries.get(index);
		if (e.maxOffset <= e.minOffset || e.velocity <= 0)
			return false;
		if (index == 0)
			return true;
		Entry previous = entries.get(index - 1);
		return e.minOffset >= previous.minOffset && e.velocity > previous.velocity;
	}

	public boolean isValid()
	{
		errorMessage = "";
		if (entries.isEmpty())
		{
			errorMessage = "No refractors";
			return false;
		}
		for (int i = 0; i < entries.size(); i++)
		{
			if (!isEntryValid(i))
			{
				errorMessage = "Refractor " + (i + 1) + " is not valid";
				return false;
			}
		}
		return true;
	}

	// the layer (1 to getCount()) whose offset range holds the offset; 0 when none does
	public int findBin(double midX, double midY, double offset)
	{
		for (int i = entries.size() - 1; i >= 0; i--)
		{
			Entry e = entries.get(i);
			if (offset >= e.minOffset && offset <= e.maxOffset)
				return i + 1;
		}
		return 0;
	}

	// writes each trace's layer, found from its offset, into the trace header column of that name
	public void applyTo(Ensemble ensemble, String column)
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		int layerIndex = dictionary.addEntry(Tools_Ensemble.TraceTable, column, DataType.Int);
		int offsetIndex = dictionary.getEntryIndex_ReturnInvalid(Tools_Ensemble.TraceTable, Tools_Ensemble.OffsetColumn);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			double offset = offsetIndex >= 0 ? Math.abs(ensemble.trace(t).header().getDouble(offsetIndex)) : 0;
			ensemble.trace(t).header().putInt(layerIndex, findBin(0, 0, offset));
		}
	}

	// exchanges the entries of two layers (1 to getCount())
	public void swap(int layerA, int layerB)
	{
		Entry a = entries.get(layerA - 1);
		entries.set(layerA - 1, entries.get(layerB - 1));
		entries.set(layerB - 1, a);
		changed();
	}

	protected static ArrayList<Entry> read(String fileName) throws Exception
	{
		ArrayList<Entry> list = new ArrayList<Entry>();
		try (BufferedReader in = new BufferedReader(new FileReader(fileName)))
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				String[] parts = line.trim().split("[\\s,;]+");
				if (parts.length < 3)
					continue;
				try
				{
					list.add(new Entry(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2])));
				}
				catch (NumberFormatException e)
				{
					// a header line
				}
			}
		}
		return list;
	}

	// replaces the entries with those of the file; no file leaves the table empty
	public void load(String fileName) throws Exception
	{
		entries.clear();
		if (fileName != null && new java.io.File(fileName).isFile())
			entries.addAll(read(fileName));
		changed();
	}

	public void save(String fileName) throws Exception
	{
		try (PrintWriter out = new PrintWriter(fileName))
		{
			for (Entry e : entries)
				out.println(e.minOffset + " " + e.maxOffset + " " + e.velocity);
		}
	}

	// writes the table with a header line and layer numbers, comma separated
	public void export(String fileName) throws Exception
	{
		try (PrintWriter out = new PrintWriter(fileName))
		{
			out.println("Layer,MinOffset,MaxOffset,Velocity");
			for (int i = 0; i < entries.size(); i++)
			{
				Entry e = entries.get(i);
				out.println((i + 1) + "," + e.minOffset + "," + e.maxOffset + "," + e.velocity);
			}
		}
	}

	// puts the file's entries before the present ones
	public void insert(String fileName) throws Exception
	{
		entries.addAll(0, read(fileName));
		changed();
	}

	public void append(String fileName) throws Exception
	{
		entries.addAll(read(fileName));
		changed();
	}

	// the file's entries replace those of the same layers; the rest are added
	public void merge(String fileName) throws Exception
	{
		ArrayList<Entry> other = read(fileName);
		for (int i = 0; i < other.size(); i++)
		{
			if (i < entries.size())
				entries.set(i, other.get(i));
			else
				entries.add(other.get(i));
		}
		changed();
	}
}
