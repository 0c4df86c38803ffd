/*
 * Stores a table of fixed-size binary rows on disk. A header file holds the column names, kinds
 * and byte offsets, and section files hold up to SectionRows rows each. Only one section is in
 * memory at a time: position loads the section a row falls in, and writes mark a dirty range of
 * rows. saveCurrentSection writes that range back, along with the header, before another section
 * is loaded. Each row carries spare bytes so column_append can add columns in place; when that
 * room runs out, expandTableMemory rewrites every section with wider rows.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

public class TraceTable_Huge implements ITraceTable
{
	public static final String HeaderExtension = ".tth";
	protected static final String SectionExtension = ".tts";
	/**
	 * Must be the first int of the header file; the opening constructor rejects any header that
	 * does not start with it.
	 */
	protected static final int Magic = 0x54544855;
	/**
	 * Row r lies in section r / SectionRows at local row r % SectionRows; for example, row 2500000
	 * is local row 500000 of section 2.
	 */
	protected static final int SectionRows = 1000000;
	/**
	 * Int and Float kinds take 4 bytes, and Long and Double take 8, because sizeOf treats every
	 * kind from LongKind up as 8 bytes.
	 */
	protected static final int IntKind = 0, FloatKind = 1, LongKind = 2, DoubleKind = 3;

	protected final String directory;
	protected final String name;
	protected final ArrayList<String> names = new ArrayList<String>();
	protected final ArrayList<Integer> kinds = new ArrayList<Integer>();
	/**
	 * Byte offset of each column within a row, assigned in the order columns are appended.
	 */
	protected final ArrayList<Integer> offsets = new ArrayList<Integer>();
	protected int usedBytes;			// bytes of a row taken by columns
	protected int recordBytes;			// bytes of a row on disk, spare room included
	protected int spareBytes;			// room added to each row when the table is expanded
	protected int sectionRows;
	protected long rows;

	protected byte[] bytes = new byte[0];	// rows of the current section
	/**
	 * Wraps bytes, so it must be rewrapped whenever bytes is replaced, as ensureCapacity and
	 * expandTableMemory do.
	 */
	protected ByteBuffer section = ByteBuffer.wrap(bytes);
	/**
	 * A value of -1 means no section is loaded, so the next loadSection always reads from disk.
	 */
	protected int sectionIndex = -1;
	protected int sectionRowCount;
	/**
	 * Local row range changed since the last save; Integer.MAX_VALUE and -1 mean there is nothing
	 * to write.
	 */
	protected int dirtyFirst = Integer.MAX_VALUE, dirtyLast = -1;

	// opens a table written before
	public TraceTable_Huge(String directory, String name) throws Exception
	{
		this.directory = directory;
		this.name = name;
		// Fields are read in the same order writeHeader writes them.
		try (DataInputStream in = new DataInputStream(new FileInputStream(headerFile())))
		{
			// A wrong magic number throws, with the header path as the message.
			if (in.readInt() != Magic) throw new Exception(headerFile().getPath());
			rows = in.readLong();
			recordBytes = in.readInt();
			spareBytes = in.readInt();
			sectionRows = in.readInt();
			int count = in.readInt();
			for (int c = 0; c < count; c++)
			{
				names.add(in.readUTF());
				kinds.add(in.readInt());
				offsets.add(in.readInt());
			}
			usedBytes = in.readInt();
		}
	}

	// starts a new table with the columns of a table, with room for spareColumns more columns in each row
	public TraceTable_Huge(String directory, String name, Table_Abstract layout, int spareColumns) throws Exception
	{
		this.directory = directory;
		this.name = name;
		// Only column names and types are taken from the layout; no rows are copied.
		for (int c = 0; c < layout.column_count(); c++) addColumn(layout.column_name(c), layout.column_type(c));
		create(spareColumns);
	}

	// starts a new table with the ensemble's header entries of this table's name
	public TraceTable_Huge(String directory, String name, Ensemble layout, int spareColumns) throws Exception
	{
		this.directory = directory;
		this.name = name;
		EnsembleHeaderDictionary dictionary = layout.dictionary();
		for (int i = 0; i < dictionary.size(); i++)
		{
			EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
			// Table names are matched ignoring case, and a column that appears twice is added only
			// once.
			if (entry.Table.equalsIgnoreCase(name) && !names.contains(entry.Column)) addColumn(entry.Column, entry.PreferredType);
		}
		create(spareColumns);
	}

	protected void create(int spareColumns) throws Exception
	{
		// Reserves at least one 8-byte spare slot per row: spareColumns 0 or 1 gives 8 bytes, and
		// 3 gives 24.
		spareBytes = Math.max(1, spareColumns) * 8;
		// For example, one Int and one Double column give usedBytes 12, and with 8 spare bytes
		// recordBytes becomes 20.
		recordBytes = usedBytes + spareBytes;
		sectionRows = SectionRows;
		rows = 0;
		// Section 0 is marked as loaded and empty, so appending starts in it directly.
		sectionIndex = 0;
		sectionRowCount = 0;
		// Creates the header file recording zero rows.
		writeHeader();
	}

	protected File headerFile()
	{
		return new File(directory, name + HeaderExtension);
	}

	protected File sectionFile(int index)
	{
		return new File(directory, name + "_" + index + SectionExtension);
	}

	protected void writeHeader() throws Exception
	{
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(headerFile())))
		{
			out.writeInt(Magic);
			out.writeLong(rows);
			out.writeInt(recordBytes);
			out.writeInt(spareBytes);
			out.writeInt(sectionRows);
			out.writeInt(names.size());
			for (int c = 0; c < names.size(); c++)
			{
				out.writeUTF(names.get(c));
				out.writeInt(kinds.get(c));
				out.writeInt(offsets.get(c));
			}
			out.writeInt(usedBytes);
		}
	}

	/**
	 * Long and Double map to their own kinds, Float and FloatIBM to FloatKind, and any other type,
	 * Text included, to IntKind.
	 */
	protected static int kindOf(DataType type)
	{
		if (type == DataType.Long) return LongKind;
		if (type == DataType.Double) return DoubleKind;
		if (type == DataType.Float || type == DataType.FloatIBM) return FloatKind;
		return IntKind;
	}

	protected static int sizeOf(int kind)
	{
		return kind >= LongKind ? 8 : 4;
	}

	/**
	 * recordBytes is not checked here; the constructors set it afterwards in create, and
	 * column_append expands the rows first when a column would not fit.
	 */
	protected int addColumn(String column, DataType type)
	{
		int kind = kindOf(type);
		names.add(column);
		kinds.add(kind);
		offsets.add(usedBytes);
		usedBytes += sizeOf(kind);
		return names.size() - 1;
	}

	//--- sections -------------------------------------------------------------------------------

	protected void loadSection(int index) throws Exception
	{
		// Accessing the section already loaded costs no I/O.
		if (index == sectionIndex) return;
		// Dirty rows of the section being left are written out before the buffer is reused.
		saveCurrentSection();
		long first = (long) index * sectionRows;
		// Rows in this section, clamped to the range 0 to sectionRows. With 2500000 rows, section
		// 1 gets 1000000 and section 2 gets 500000; a section past the end gets 0, and no file is
		// read.
		int count = (int) Math.max(0, Math.min(sectionRows, rows - first));
		ensureCapacity(count);
		if (count > 0)
		{
			try (RandomAccessFile file = new RandomAccessFile(sectionFile(index), "r"))
			{
				file.readFully(bytes, 0, count * recordBytes);
			}
		}
		sectionIndex = index;
		sectionRowCount = count;
	}

	protected void ensureCapacity(int count)
	{
		// Grows to the larger of the need and double the old size, the doubling capped at one full
		// section. For example, 0 bytes needing 20 gives 20, and then needing 40 gives 40.
		int needed = count * recordBytes;
		if (bytes.length >= needed) return;
		bytes = Arrays.copyOf(bytes, Math.max(needed, (int) Math.min((long) sectionRows * recordBytes, 2L * bytes.length)));
		section = ByteBuffer.wrap(bytes);
	}

	@Override
	public void saveCurrentSection() throws Exception
	{
		// When nothing is dirty, nothing is written, and the header is not rewritten either.
		if (dirtyLast < 0) return;
		try (RandomAccessFile file = new RandomAccessFile(sectionFile(sectionIndex), "rw"))
		{
			// Only the dirty range is written, at its own offset in the section file; rows outside
			// it keep what is on disk.
			file.seek((long) dirtyFirst * recordBytes);
			file.write(bytes, dirtyFirst * recordBytes, (dirtyLast - dirtyFirst + 1) * recordBytes);
		}
		dirtyFirst = Integer.MAX_VALUE;
		dirtyLast = -1;
		// Rewriting the header keeps the saved row count in step with the rows just written.
		writeHeader();
	}

	protected int position(long row, int column, boolean write) throws Exception
	{
		// Rows past the end throw; new rows come only from appendRow.
		if (row < 0 || row >= rows) throw new IndexOutOfBoundsException(Long.toString(row));
		loadSection((int) (row / sectionRows));
		int local = (int) (row % sectionRows);
		// Reads pass false, so they never mark the section dirty.
		if (write)
		{
			dirtyFirst = Math.min(dirtyFirst, local);
			dirtyLast = Math.max(dirtyLast, local);
		}
		// For example, local row 3 with recordBytes 20 and a column at offset 4 gives byte 64.
		return local * recordBytes + offsets.get(column);
	}

	protected long appendRow() throws Exception
	{
		// When rows is an exact multiple of sectionRows, this loads a new, empty section for the
		// new row.
		loadSection((int) (rows / sectionRows));
		int local = (int) (rows % sectionRows);
		ensureCapacity(local + 1);
		// The new row starts zeroed, so any column left unset reads as 0.
		Arrays.fill(bytes, local * recordBytes, (local + 1) * recordBytes, (byte) 0);
		sectionRowCount = local + 1;
		dirtyFirst = Math.min(dirtyFirst, local);
		dirtyLast = local;
		// Returns the new row's number, then counts it.
		return rows++;
	}

	// makes each row room for as many more columns as the table was made with, rewriting every section
	public void expandTableMemory() throws Exception
	{
		// Dirty rows reach disk first, so every section read back below is complete.
		saveCurrentSection();
		int newRecord = recordBytes + spareBytes;
		// Ceiling division: 2500000 rows at 1000000 per section give 3 sections.
		int sections = (int) ((rows + sectionRows - 1) / sectionRows);
		for (int s = 0; s < sections; s++)
		{
			// Forces a real read each time, since s could equal the index of the section already
			// loaded.
			sectionIndex = -1;
			loadSection(s);
			byte[] expanded = new byte[sectionRowCount * newRecord];
			// Each old row is copied to the start of its wider slot, leaving the new tail of each
			// row zero.
			for (int r = 0; r < sectionRowCount; r++) System.arraycopy(bytes, r * recordBytes, expanded, r * newRecord, recordBytes);
			try (RandomAccessFile file = new RandomAccessFile(sectionFile(s), "rw"))
			{
				// The file is truncated before the wider rows are written.
				file.setLength(0);
				file.write(expanded);
			}
		}
		recordBytes = newRecord;
		// The buffer still holds rows of the old width, so it is dropped and no section is marked
		// as loaded.
		bytes = new byte[0];
		section = ByteBuffer.wrap(bytes);
		sectionIndex = -1;
		writeHeader();
	}

	//--- appending ------------------------------------------------------------------------------

	// readies the section buffer to take a whole section of appended rows
	public void createAppender() throws Exception
	{
		// Sizes the buffer for a full section up front, so later appends within a section do not
		// reallocate it.
		ensureCapacity(sectionRows);
	}

	// moves to the last section so appended rows follow the rows already written
	public void seekToEnd() throws Exception
	{
		loadSection((int) (rows / sectionRows));
	}

	/**
	 * Columns are matched by name, and new rows get zero where the source table lacks a column.
	 * Each value is read through the source getter that matches this column's kind.
	 */
	public void appendTable(Table_Abstract table) throws Exception
	{
		int[] source = new int[names.size()];
		for (int c = 0; c < source.length; c++) source[c] = table.column_exists(names.get(c)) ? table.column_indexOfColumn(names.get(c)) : -1;
		for (int r = 0; r < table.row_count(); r++)
		{
			long row = appendRow();
			for (int c = 0; c < source.length; c++)
			{
				if (source[c] < 0) continue;
				// position marks the row dirty; the rows reach disk only on saveCurrentSection or
				// a change of section.
				int p = position(row, c, true);
				switch (kinds.get(c))
				{
					case IntKind: section.putInt(p, table.getInt(r, source[c])); break;
					case FloatKind: section.putFloat(p, table.getFloat(r, source[c])); break;
					case LongKind: section.putLong(p, table.getLong(r, source[c])); break;
					default: section.putDouble(p, table.getDouble(r, source[c]));
				}
			}
		}
	}

	/**
	 * Columns with no header entry in the dictionary stay zero; returns the number of traces
	 * appended.
	 */
	public int appendEnsemble(Ensemble ensemble) throws Exception
	{
		int[] keys = headerKeys(ensemble, false);
		int count = ensemble.traceCount();
		for (int t = 0; t < count; t++)
		{
			Column_Abstract header = ensemble.trace(t).header();
			long row = appendRow();
			for (int c = 0; c < keys.length; c++)
			{
				if (keys[c] >= 0) putHeaderValue(row, c, header, keys[c]);
			}
		}
		return count;
	}

	/**
	 * writeHeader runs again so the header is written even when no rows were dirty. When a logger
	 * is given, it receives the table name and row count.
	 */
	public void finishedAppending(Logger logger) throws Exception
	{
		saveCurrentSection();
		writeHeader();
		if (logger != null) logger.info(name + ": " + rows);
	}

	//--- columns --------------------------------------------------------------------------------

	public String name()
	{
		return name;
	}

	@Override
	public long rowCount()
	{
		return rows;
	}

	@Override
	public int column_count()
	{
		return names.size();
	}

	@Override
	public boolean column_exists(String column)
	{
		return names.contains(column);
	}

	@Override
	public int column_indexOfColumn(String column) throws Exception
	{
		return names.indexOf(column);
	}

	@Override
	public String column_name(int column)
	{
		return names.get(column);
	}

	/**
	 * Maps the stored kind back to a DataType, so FloatIBM columns come back as Float and Text
	 * columns as Int.
	 */
	@Override
	public DataType column_type(int column)
	{
		switch (kinds.get(column))
		{
			case FloatKind: return DataType.Float;
			case LongKind: return DataType.Long;
			case DoubleKind: return DataType.Double;
			default: return DataType.Int;
		}
	}

	@Override
	public ArrayList<String> columns()
	{
		return new ArrayList<String>(names);
	}

	/**
	 * Case-sensitive substring match.
	 */
	@Override
	public ArrayList<String> columns(String filter)
	{
		ArrayList<String> list = new ArrayList<String>();
		for (String column : names) if (column.contains(filter)) list.add(column);
		return list;
	}

	/**
	 * True when a new column would not fit the remaining spare bytes. For example, with usedBytes
	 * 16 and recordBytes 20, an Int fits but a Long does not.
	 */
	@Override
	public boolean needToExpandTableMemory(DataType type)
	{
		return usedBytes + sizeOf(kindOf(type)) > recordBytes;
	}

	@Override
	public int column_append(String column, DataType type) throws Exception
	{
		// For an existing name, returns its index and leaves its kind unchanged, even when the
		// type given differs.
		if (names.contains(column)) return names.indexOf(column);
		// Expansion adds spareBytes to each row once, and addColumn then takes its room from the
		// new tail.
		if (needToExpandTableMemory(type)) expandTableMemory();
		int index = addColumn(column, type);
		// the spare room of a row is zero until a column takes it
		writeHeader();
		return index;
	}

	//--- values ---------------------------------------------------------------------------------

	@Override
	public int getInt(long row, int column) throws Exception
	{
		// The stored value is cast to int, so float and double values are truncated toward zero.
		int p = position(row, column, false);
		switch (kinds.get(column))
		{
			case FloatKind: return (int) section.getFloat(p);
			case LongKind: return (int) section.getLong(p);
			case DoubleKind: return (int) section.getDouble(p);
			default: return section.getInt(p);
		}
	}

	@Override
	public long getLong(long row, int column) throws Exception
	{
		int p = position(row, column, false);
		switch (kinds.get(column))
		{
			case FloatKind: return (long) section.getFloat(p);
			case LongKind: return section.getLong(p);
			case DoubleKind: return (long) section.getDouble(p);
			default: return section.getInt(p);
		}
	}

	@Override
	public float getFloat(long row, int column) throws Exception
	{
		// Goes through double, so int and long values above 2^24 lose precision as float.
		return (float) getDouble(row, column);
	}

	protected double getDouble(long row, int column) throws Exception
	{
		int p = position(row, column, false);
		switch (kinds.get(column))
		{
			case FloatKind: return section.getFloat(p);
			case LongKind: return section.getLong(p);
			case DoubleKind: return section.getDouble(p);
			default: return section.getInt(p);
		}
	}

	@Override
	public String getString(long row, int column) throws Exception
	{
		// Int and Long columns are both formatted through getLong.
		switch (kinds.get(column))
		{
			case FloatKind: return Float.toString(getFloat(row, column));
			case DoubleKind: return Double.toString(getDouble(row, column));
			default: return Long.toString(getLong(row, column));
		}
	}

	@Override
	public void putInt(long row, int column, int value) throws Exception
	{
		// A double holds every int and float exactly, and putDouble then casts it to the column's
		// kind.
		putDouble(row, column, value);
	}

	@Override
	public void putFloat(long row, int column, float value) throws Exception
	{
		putDouble(row, column, value);
	}

	protected void putDouble(long row, int column, double value) throws Exception
	{
		int p = position(row, column, true);
		switch (kinds.get(column))
		{
			case FloatKind: section.putFloat(p, (float) value); break;
			case LongKind: section.putLong(p, (long) value); break;
			case DoubleKind: section.putDouble(p, value); break;
			default: section.putInt(p, (int) value);
		}
	}

	protected void putLong(long row, int column, long value) throws Exception
	{
		// Long values bypass double so an 8-byte long keeps all 64 bits; other kinds are cast
		// through putDouble.
		if (kinds.get(column) == LongKind) section.putLong(position(row, column, true), value);
		else putDouble(row, column, value);
	}

	@Override
	public void setColumnValue(int column, float value) throws Exception
	{
		// Every row is written, loading each section in turn. Each section change saves the
		// previous section, and the final save covers the last one.
		for (long row = 0; row < rows; row++) putFloat(row, column, value);
		saveCurrentSection();
	}

	//--- tables and ensembles -------------------------------------------------------------------

	@Override
	public void populateTable(Table_Abstract table, long startRow, int count) throws Exception
	{
		// Adds missing columns to the target using this table's types, then appends one target row
		// per stored row from startRow, stopping at the end. For example, startRow 10 and count 5
		// in a 12-row table copy rows 10 and 11.
		int[] target = new int[names.size()];
		for (int c = 0; c < target.length; c++)
		{
			String column = names.get(c);
			target[c] = table.column_exists(column) ? table.column_indexOfColumn(column) : table.column_append(column, column_type(c));
		}
		long end = Math.min(rows, startRow + count);
		for (long row = startRow; row < end; row++)
		{
			int r = table.row_increment();
			for (int c = 0; c < target.length; c++)
			{
				switch (kinds.get(c))
				{
					case IntKind: table.putInt(r, target[c], getInt(row, c)); break;
					case FloatKind: table.putFloat(r, target[c], getFloat(row, c)); break;
					case LongKind: table.putLong(r, target[c], getLong(row, c)); break;
					default: table.putDouble(r, target[c], getDouble(row, c));
				}
			}
		}
	}

	// dictionary entries of this table's columns; added to the dictionary when asked, else -1 where missing
	protected int[] headerKeys(Ensemble ensemble, boolean add) throws Exception
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		int[] keys = new int[names.size()];
		for (int c = 0; c < keys.length; c++)
		{
			String column = names.get(c);
			if (add) keys[c] = dictionary.addEntry(name, column, column_type(c));
			else keys[c] = dictionary.containsEntry(name, column) ? dictionary.getEntryIndex(name, column) : -1;
		}
		return keys;
	}

	/**
	 * Every key must be valid, which holds when keys come from headerKeys with add set.
	 */
	protected void fillHeader(Column_Abstract header, long row, int[] keys) throws Exception
	{
		for (int c = 0; c < keys.length; c++)
		{
			switch (kinds.get(c))
			{
				case IntKind: header.putInt(keys[c], getInt(row, c)); break;
				case FloatKind: header.putFloat(keys[c], getFloat(row, c)); break;
				case LongKind: header.putLong(keys[c], getLong(row, c)); break;
				default: header.putDouble(keys[c], getDouble(row, c));
			}
		}
	}

	/**
	 * Long columns use putLong to keep all 64 bits; other kinds pass through double.
	 */
	protected void putHeaderValue(long row, int column, Column_Abstract header, int key) throws Exception
	{
		switch (kinds.get(column))
		{
			case IntKind: putDouble(row, column, header.getInt(key)); break;
			case FloatKind: putDouble(row, column, header.getFloat(key)); break;
			case LongKind: putLong(row, column, header.getLong(key)); break;
			default: putDouble(row, column, header.getDouble(key));
		}
	}

	// adds a trace for each row, its header filled from the row
	protected void populateEnsemble(Ensemble ensemble, long[] rowList, int count) throws Exception
	{
		// Adds an entry for every column plus one for IndexColumn. Each trace then stores its row
		// number, so fillEnsembleHeaders and mergeHeaderValue can find that row again.
		int[] keys = headerKeys(ensemble, true);
		int indexKey = ensemble.dictionary().addEntry(name, IndexColumn, DataType.Long);
		for (int i = 0; i < count; i++)
		{
			Column_Abstract header = ensemble.addTrace().header();
			fillHeader(header, rowList[i], keys);
			header.putLong(indexKey, rowList[i]);
		}
	}

	@Override
	public void populateEnsemble(Ensemble ensemble, Column_Long rowList, int count) throws Exception
	{
		// Only the first count row numbers are copied.
		long[] list = new long[count];
		for (int i = 0; i < count; i++) list[i] = rowList.getLong(i);
		populateEnsemble(ensemble, list, count);
	}

	@Override
	public void fillEnsembleHeaders(Ensemble ensemble) throws Exception
	{
		int[] keys = headerKeys(ensemble, true);
		// Needs the IndexColumn entry that populateEnsemble added; each trace header is refilled
		// from the row it names.
		int indexKey = ensemble.dictionary().getEntryIndex(name, IndexColumn);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			Column_Abstract header = ensemble.trace(t).header();
			fillHeader(header, header.getLong(indexKey), keys);
		}
	}

	@Override
	public void mergeHeaderValue(Ensemble ensemble, String headerName) throws Exception
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		// Both the header entry and the IndexColumn entry must already exist in the dictionary.
		int key = dictionary.getEntryIndex(name, headerName);
		int indexKey = dictionary.getEntryIndex(name, IndexColumn);
		// Adds the column if it is new, widening rows when needed, typed by the entry's preferred
		// type.
		int column = column_append(headerName, dictionary.getEntry(key).PreferredType);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			Column_Abstract header = ensemble.trace(t).header();
			putHeaderValue(header.getLong(indexKey), column, header, key);
		}
		// The changed rows are written once, after every trace's value is in place.
		saveCurrentSection();
	}
}
