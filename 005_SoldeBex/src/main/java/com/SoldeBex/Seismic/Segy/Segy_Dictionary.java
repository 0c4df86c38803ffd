/*
 * Holds an ordered list of entries, each naming a header value and saying where and how it sits in
 * a SEG-Y trace header, and turns trace-header bytes into numbers and back. Entries come from
 * addDefaultEntries, from addEntry or from a tab-separated file read by setOpenFileName, and
 * setFileName writes them in the same ten-column layout. prepareSeismicHeaderDictionary must run
 * before fillTraceHeader, because it gives each entry its column in the ensemble's header
 * dictionary. addEntry, removeEntry, removeAll and setOpenFileName tell the listeners of
 * listenerController, with a null argument.
 */
package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.GenericObjectListener;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

// Maps named trace-header values to their byte positions in the 240-byte SEG-Y trace header.
public class Segy_Dictionary
{
	public enum Modification
	{
		None("None"), ElevationScalar("Elevation scalar"), CoordinateScalar("Coordinate scalar");

		public final String Description;

		Modification(String description)
		{
			Description = description;
		}
	}

	/**
	 * One header value: table and name identify it and are matched without regard to case.
	 * dataType and position say how to read it from the trace start, and outputType is the type of
	 * its ensemble column. scale and offset map a stored number v to v * scale + offset.
	 */
	public static class Entry
	{
		public String table;
		public String name;
		public DataType dataType;
		public DataType outputType;
		public int position;
		public Modification modification;
		public double scale;
		public int offset;
		/**
		 * When false, read returns value and write leaves the bytes alone; getEntry_Create makes
		 * such entries.
		 */
		public boolean flag = true;
		public double value;
		/**
		 * Column in the ensemble header dictionary; it stays -1 until
		 * prepareSeismicHeaderDictionary sets it, and fillTraceHeader skips entries still at -1.
		 */
		protected int index = -1;

		// whether the value is scaled by the elevation or coordinate scalar of its trace header
		public boolean scaled()
		{
			return modification != null && modification != Modification.None;
		}

		/**
		 * Reads the signed 16-bit scalar from the same trace header: byte 68 for elevation values,
		 * byte 70 for every other scaled value.
		 */
		protected int scalar(ByteBuffer buffer, int traceOffset)
		{
			return buffer.getShort(traceOffset + (modification == Modification.ElevationScalar ? 68 : 70));
		}

		/**
		 * A positive scalar multiplies and a negative one divides by its magnitude, while zero
		 * leaves the value as it is. Example: raw 123456 with coordinate scalar -100 gives
		 * 1234.56, which scale 1 and offset 0 then keep.
		 */
		public double read(ByteBuffer buffer, int traceOffset)
		{
			if (!flag)
				return value;
			double raw = Segy.readValue(buffer, traceOffset + position, dataType);
			if (scaled())
			{
				int scalar = scalar(buffer, traceOffset);
				raw = scalar > 0 ? raw * scalar : scalar < 0 ? raw / -scalar : raw;
			}
			return raw * scale + offset;
		}

		/**
		 * Inverts read, so 1234.56 with scalar -100 is stored as 123456. The scalar is read from
		 * the buffer, so it must already be written there; Segy_Exporter writes the unscaled
		 * entries first for this reason.
		 */
		public void write(ByteBuffer buffer, int traceOffset, double headerValue)
		{
			if (flag)
			{
				double raw = (headerValue - offset) / scale;
				if (scaled())
				{
					int scalar = scalar(buffer, traceOffset);
					raw = scalar > 0 ? raw / scalar : scalar < 0 ? raw * -scalar : raw;
				}
				Segy.writeValue(buffer, traceOffset + position, dataType, raw);
			}
		}
	}

	public static final String EXTENSIONS = "sgyd";
	public static final String[] fileExtensions = { "sgy", "segy" };
	public static final String DOT_EXTENSION = "." + EXTENSIONS;
	/**
	 * Each definition is a name, a byte position and a type code. A leading S gives a Short and
	 * anything else an Int, and a trailing E or C marks elevation or coordinate scaling, which
	 * also makes the output column a Double.
	 */
	private static final String[] DEFAULT_ENTRIES = { "TraceSequenceLine 0 I", "TraceSequenceFile 4 I", "FieldRecord 8 I",
		"TraceNumber 12 I", "EnergySourcePoint 16 I", "CDP 20 I", "CDPTrace 24 I", "TraceIdentificationCode 28 S",
		"Offset 36 I", "ReceiverElevation 40 IE", "SourceElevation 44 IE", "SourceDepth 48 IE", "ElevationScalar 68 S",
		"CoordinateScalar 70 S", "SourceX 72 IC", "SourceY 76 IC", "GroupX 80 IC", "GroupY 84 IC", "CoordinateUnits 88 S",
		"SourceUpholeTime 98 S", "GroupUpholeTime 100 S", "DelayRecordingTime 108 S", "SamplesPerTrace 114 S",
		"SampleInterval 116 S", "CDP_X 180 IC", "CDP_Y 184 IC", "Inline 188 I", "Crossline 192 I", "ShotPoint 196 I" };
	private static final String TABLE = "Segy";

	public String errorMessage = "";
	public boolean postStack;
	protected final ArrayList<Entry> entries = new ArrayList<Entry>();
	protected final GenericObjectListener listenerController = new GenericObjectListener();
	protected String fileName = "";
	protected boolean fileNameValid;

	public GenericObjectListener getListenerController()
	{
		return listenerController;
	}

	/**
	 * Overwrites an entry with the same table and name if one exists, so no duplicates arise; that
	 * entry keeps its offset, flag, value and index.
	 */
	public Entry addEntry(String table, String name, DataType dataType, DataType outputType, int position, Modification modification, double scale)
	{
		Entry entry = getEntry(table, name);
		if (entry == null)
		{
			entry = new Entry();
			entries.add(entry);
		}
		entry.table = table;
		entry.name = name;
		entry.dataType = dataType;
		entry.outputType = outputType;
		entry.position = position;
		entry.modification = modification;
		entry.scale = scale;
		listenerController.broadcast(this, null);
		return entry;
	}

	public Entry getEntry(String table, String name)
	{
		for (Entry entry : entries)
			if (entry.table.equalsIgnoreCase(table) && entry.name.equalsIgnoreCase(name))
				return entry;
		return null;
	}

	/**
	 * A missing entry is created with flag false, so it reads its fixed value (0 at first) instead
	 * of header bytes. Listeners are told before the flag is cleared.
	 */
	public Entry getEntry_Create(String table, String name)
	{
		Entry entry = getEntry(table, name);
		if (entry != null)
			return entry;
		entry = addEntry(table, name, DataType.Int, DataType.Double, 0, Modification.None, 1);
		entry.flag = false;
		return entry;
	}

	public boolean hasEntry(String table, String name)
	{
		return getEntry(table, name) != null;
	}

	/**
	 * getEntry gives null for an unknown name; removing null finds nothing, so no broadcast
	 * follows.
	 */
	public void removeEntry(String table, String name)
	{
		if (entries.remove(getEntry(table, name)))
			listenerController.broadcast(this, null);
	}

	public void removeAll()
	{
		entries.clear();
		listenerController.broadcast(this, null);
	}

	public ArrayList<String> columns(String table)
	{
		ArrayList<String> names = new ArrayList<String>();
		for (Entry entry : entries)
			if (entry.table.equalsIgnoreCase(table))
				names.add(entry.name);
		return names;
	}

	/**
	 * Example: "SourceX 72 IC" becomes an Int at byte 72 with coordinate scaling and a Double
	 * output. Calling this again rewrites the same entries instead of adding new ones.
	 */
	public void addDefaultEntries()
	{
		for (String definition : DEFAULT_ENTRIES)
		{
			String[] part = definition.split(" ");
			Modification modification = part[2].endsWith("E") ? Modification.ElevationScalar : part[2].endsWith("C") ? Modification.CoordinateScalar : Modification.None;
			addEntry(TABLE, part[0], part[2].startsWith("S") ? DataType.Short : DataType.Int,
				modification == Modification.None ? DataType.Int : DataType.Double, Integer.parseInt(part[1]), modification, 1);
		}
	}

	// Adds every entry to the ensemble's dictionary and remembers its column there for fillTraceHeader.
	public void prepareSeismicHeaderDictionary(EnsembleHeaderDictionary dictionary)
	{
		for (Entry entry : entries)
			entry.index = dictionary.addEntry(entry.table, entry.name, entry.outputType);
	}

	public void fillTraceHeader(ByteBuffer buffer, int traceOffset, Column_Abstract header)
	{
		for (Entry entry : entries)
			if (entry.index >= 0)
				header.putDouble(entry.index, entry.read(buffer, traceOffset));
	}

	/**
	 * Each line needs ten tab-separated fields in the order that setFileName writes them, and
	 * shorter lines are skipped. The -1 split limit keeps empty trailing fields. Entries are
	 * collected apart and replace the list only when every line parses, so a bad file leaves the
	 * list unchanged, fileNameValid false and the exception message in errorMessage.
	 */
	public void setOpenFileName(String path)
	{
		fileName = path;
		fileNameValid = false;
		try
		{
			ArrayList<Entry> loaded = new ArrayList<Entry>();
			for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8))
			{
				String[] part = line.split("\t", -1);
				if (part.length < 10)
					continue;
				Entry entry = new Entry();
				entry.table = part[0];
				entry.name = part[1];
				entry.dataType = DataType.valueOf(part[2]);
				entry.outputType = DataType.valueOf(part[3]);
				entry.position = Integer.parseInt(part[4]);
				entry.modification = Modification.valueOf(part[5]);
				entry.scale = Double.parseDouble(part[6]);
				entry.offset = Integer.parseInt(part[7]);
				entry.flag = Boolean.parseBoolean(part[8]);
				entry.value = Double.parseDouble(part[9]);
				loaded.add(entry);
			}
			entries.clear();
			entries.addAll(loaded);
			fileNameValid = true;
			errorMessage = "";
		}
		catch (Exception e)
		{
			errorMessage = String.valueOf(e.getMessage());
		}
		listenerController.broadcast(this, null);
	}

	// Saves the dictionary under the given name.
	public void setFileName(String path)
	{
		fileName = path;
		fileNameValid = false;
		StringBuilder text = new StringBuilder();
		// The column order must match the parsing in setOpenFileName.
		for (Entry e : entries)
			text.append(String.join("\t", e.table, e.name, e.dataType.name(), e.outputType.name(), Integer.toString(e.position),
				e.modification.name(), Double.toString(e.scale), Integer.toString(e.offset), Boolean.toString(e.flag), Double.toString(e.value))).append('\n');
		try
		{
			Files.write(new File(path).toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
			fileNameValid = true;
		}
		catch (Exception e)
		{
			// errorMessage is only set on failure, so a successful save keeps any earlier message;
			// no listener is told.
			errorMessage = String.valueOf(e.getMessage());
		}
	}

	public String getFileName()
	{
		return fileName;
	}

	public boolean isFileNameValid()
	{
		return fileNameValid;
	}

	// Each entry read from the header must lie inside the 240-byte trace header.
	public boolean isValidPreStack()
	{
		// A zero scale is rejected because write divides by it. The failing entry's name goes into
		// errorMessage; an empty list also fails but leaves errorMessage as it was.
		for (Entry entry : entries)
			if (entry.flag && (entry.position < 0 || entry.position + Segy.valueSize(entry.dataType) > 240 || entry.scale == 0))
			{
				errorMessage = entry.name;
				return false;
			}
		return !entries.isEmpty();
	}

	/**
	 * Records the kind of data; the checks are the same as for pre-stack data.
	 */
	public boolean isValidPostStack(boolean postStack)
	{
		this.postStack = postStack;
		return isValidPreStack();
	}
}
