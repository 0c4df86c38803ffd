/*
 * The constructor indexes any rows already in the table, so traces seen later reuse them.
 * handleEnsemble is then called once per ensemble: it adds a row for each unseen station, fills it
 * from the first trace's headers and stamps every trace header with its station's ID. Conflicts
 * build up across calls in a map keyed like the stations, and totalConflicts, createSimpleTable
 * and saveConflicts report them. With marineMode set, line and point come from each trace's Y and
 * X instead of from its headers.
 */
package com.SoldeBex.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

// Builds a station table (shots or receivers) from trace headers. The table's name is the header group it reads.
// Each station (line, point, index) gets one row; its ID goes into column 0 and into each trace's header.
// A trace whose value differs from its station's row is kept as a conflict.
public class TableParser
{
  /**
   * Names shared by table columns and dictionary entries; line, point and index together form the
   * station key.
   */
  public static final String LineColumn = "Line";
  public static final String PointColumn = "Point";
  public static final String IndexColumn = "Index";
  /**
   * FileID and TraceNumber are read from the trace group only to locate a trace in a conflict
   * report.
   */
  public static final String FileIdColumn = "FileID";
  public static final String TraceNumberColumn = "TraceNumber";
  
  /**
   * When false, handleEnsemble returns at once and leaves the table and the headers untouched.
   */
  public boolean active = true;
  public boolean marineMode = false;
  /**
   * Used only in marineMode, as the size of one grid cell in X and Y header units.
   */
  public double marineSpacing = 1.0;
  
  protected Table_Abstract table;
  protected boolean createColumns;
  /**
   * Known stations by line, point and index key, both those found in the table at construction and
   * those added from traces since.
   */
  protected HashMap_Integers<NewIndexEntry> stations = new HashMap_Integers<>();
  /**
   * One conflict record per station key, kept across handleEnsemble calls; nothing in this class
   * clears it.
   */
  protected HashMap_Integers<TableParserConflict> conflicts = new HashMap_Integers<>();
  /**
   * ID for the next new station: one past the largest ID in column 0 at construction, then raised
   * by one per new station.
   */
  protected int nextId = 0;
  
  /**
   * Index holds the station's table row, which handleEnsemble reads and writes; it is not the
   * station's Index key value.
   */
  public static class NewIndexEntry
  {
    public int Line;
    public int Point;
    public int Index;
    public double X;
    public double Y;
    final TableParser outer;
    
    public NewIndexEntry(TableParser parser, int line, int point, int index, double x, double y)
    {
      this.outer = parser;
      this.Line = line;
      this.Point = point;
      this.Index = index;
      this.X = x;
      this.Y = y;
    }
  }
  
  /**
   * Same as the two-argument constructor with createColumns true.
   */
  public TableParser(Table_Abstract table)
  {
    this(table, true);
  }
  
  // createColumns: give the table a column for every header of its group (false: keep the table's own columns).
  public TableParser(Table_Abstract table, boolean createColumns)
  {
    this.table = table;
    this.createColumns = createColumns;
    // An empty table gets the key column first, so column 0 is the ID column that the loop below
    // and handleEnsemble read and write.
    if (table.column_count() == 0)
      table.column_append(Tools_Ensemble.KeyColumn, DataType.Int);
    // Missing columns give -1, and value() and the X and Y guards then read 0, so a table without
    // an Index column keys every station with index 0.
    int line = table.column_indexOfColumn(LineColumn), point = table.column_indexOfColumn(PointColumn), index = table.column_indexOfColumn(IndexColumn);
    int x = table.column_indexOfColumn(Tools_Ensemble.XColumn), y = table.column_indexOfColumn(Tools_Ensemble.YColumn);
    for (int row = 0; row < table.row_count(); row++)
    {
      int id = table.getInt(row, 0);
      stations.put(new NewIndexEntry(this, value(line, row), value(point, row), row, x < 0 ? 0 : table.getDouble(row, x), y < 0 ? 0 : table.getDouble(row, y)), value(line, row), value(point, row), value(index, row));
      // With IDs 4 and 9 in the table, nextId ends at 10, so new stations get IDs above every
      // existing one.
      nextId = Math.max(nextId, id + 1);
    }
  }
  
  /**
   * The column's integer at row, or 0 when the column index is negative.
   */
  protected int value(int column, int row)
  {
    return column < 0 ? 0 : table.getInt(row, column);
  }
  
  /**
   * Traces are handled in order; an exception goes to the monitor, and traces handled before it
   * keep their changes.
   */
  public void handleEnsemble(Ensemble ensemble)
  {
    try
    {
      if (!active)
        return;
      String group = table.name();
      EnsembleHeaderDictionary dictionary = ensemble.dictionary();
      // Entries the dictionary lacks come back negative, and each read below then substitutes 0,
      // or -1 for file and trace.
      int lineEntry = dictionary.getEntryIndex_ReturnInvalid(group, LineColumn);
      int pointEntry = dictionary.getEntryIndex_ReturnInvalid(group, PointColumn);
      int indexEntry = dictionary.getEntryIndex_ReturnInvalid(group, IndexColumn);
      int xEntry = dictionary.getEntryIndex_ReturnInvalid(group, Tools_Ensemble.XColumn);
      int yEntry = dictionary.getEntryIndex_ReturnInvalid(group, Tools_Ensemble.YColumn);
      int fileEntry = dictionary.getEntryIndex_ReturnInvalid(Tools_Ensemble.TraceTable, FileIdColumn);
      int traceEntry = dictionary.getEntryIndex_ReturnInvalid(Tools_Ensemble.TraceTable, TraceNumberColumn);
      // addEntry gives line and point entries so the values computed below have a place to be
      // written before they are read back.
      if (marineMode)
      {
        lineEntry = dictionary.addEntry(group, LineColumn, DataType.Int);
        pointEntry = dictionary.addEntry(group, PointColumn, DataType.Int);
      }
      // The ID entry is added before columnEntries runs, so every trace has a slot for its
      // station's ID.
      int idEntry = dictionary.addEntry(group, Tools_Ensemble.KeyColumn, DataType.Int);
      // Index c of entries matches table column c; entries[0] belongs to the ID column and both
      // loops below skip it.
      int[] entries = columnEntries(dictionary, group);
      for (int t = 0; t < ensemble.traceCount(); t++)
      {
        Column_Abstract header = ensemble.trace(t).header();
        double x = xEntry < 0 ? 0 : header.getDouble(xEntry);
        double y = yEntry < 0 ? 0 : header.getDouble(yEntry);
        if (marineMode)
        {
          // Streamer receivers move from shot to shot: a station is a cell of the marine grid.
          header.putInt(lineEntry, (int)Math.round(y / marineSpacing));
          header.putInt(pointEntry, (int)Math.round(x / marineSpacing));
        }
        int line = lineEntry < 0 ? 0 : header.getInt(lineEntry);
        int point = pointEntry < 0 ? 0 : header.getInt(pointEntry);
        int index = indexEntry < 0 ? 0 : header.getInt(indexEntry);
        // A miss creates a row for the station; a hit compares the row with this trace.
        NewIndexEntry station = stations.get(line, point, index);
        if (station == null)
        {
          // The new row comes from row_increment, and the station keeps the X and Y of the first
          // trace that named it.
          station = new NewIndexEntry(this, line, point, table.row_increment(), x, y);
          stations.put(station, line, point, index);
          // The ID is written before the other columns, so column 0 is set even when no header
          // matches a column.
          table.putInt(station.Index, 0, nextId++);
          // Only the first trace of a station fills its row; later traces are compared with it and
          // never overwrite it.
          for (int c = 1; c < entries.length; c++)
            if (entries[c] >= 0)
              copy(header, entries[c], station.Index, c);
        }
        else
        {
          for (int c = 1; c < entries.length; c++)
          {
            // Text columns and columns with no header entry are not compared.
            if (entries[c] < 0 || table.column_type(c) == DataType.Text)
              continue;
            double initial = table.getDouble(station.Index, c), found = header.getDouble(entries[c]);
            // Differences under half a unit pass: a row value of 100 against a trace value of
            // 100.4 is accepted, 100.6 is a conflict.
            if (Math.abs(found - initial) < 0.5)
              continue;
            // The record is made at a station's first mismatch and carries its row and ID for the
            // report.
            TableParserConflict conflict = conflicts.get(line, point, index);
            if (conflict == null)
            {
              conflict = new TableParserConflict();
              conflict.Line = line;
              conflict.Point = point;
              conflict.Index = index;
              conflict.Row = station.Index;
              conflict.ID = table.getInt(station.Index, 0);
              conflicts.put(conflict, line, point, index);
            }
            // A missing FileID or TraceNumber entry is recorded as -1.
            conflict.addConflict(table.column_name(c), initial, found, fileEntry < 0 ? -1 : header.getInt(fileEntry), traceEntry < 0 ? -1 : header.getLong(traceEntry));
          }
        }
        // Every trace, whether its station is new or known, gets the station's ID in its header.
        header.putInt(idEntry, table.getInt(station.Index, 0));
      }
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  // The header entry of each table column (-1: none); adds the group's missing columns when createColumns is set.
  protected int[] columnEntries(EnsembleHeaderDictionary dictionary, String group)
  {
    if (createColumns)
    {
      // Dictionary entries match the group ignoring case, and columns already in the table are
      // kept, so repeated calls add only headers not yet seen.
      for (int i = 0; i < dictionary.size(); i++)
      {
        EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
        if (entry.Table.equalsIgnoreCase(group) && !table.column_exists(entry.Column))
          table.column_append(entry.Column, entry.PreferredType);
      }
    }
    // The array is sized after any appends, so every table column, column 0 included, has a slot.
    int[] entries = new int[table.column_count()];
    for (int c = 0; c < entries.length; c++)
      entries[c] = dictionary.getEntryIndex_ReturnInvalid(group, table.column_name(c));
    return entries;
  }
  
  protected void copy(Column_Abstract header, int entry, int row, int column)
  {
    // Float, FloatIBM and Double columns take the header as a double, Text columns as a string,
    // and every other type as a long.
    switch (table.column_type(column))
    {
      case Text: table.putString(row, column, header.getString(entry)); break;
      case Float: case FloatIBM: case Double: table.putDouble(row, column, header.getDouble(entry)); break;
      default: table.putLong(row, column, header.getLong(entry)); break;
    }
  }
  
  /**
   * Sums the entries of every column of every conflict record, so it counts conflicting values
   * rather than stations.
   */
  public long totalConflicts()
  {
    long total = 0;
    for (TableParserConflict conflict : conflicts.getValues())
      for (TableParserConflict.ConflictColumn column : conflict.Columns)
        total += column.Entries.size();
    return total;
  }
  
  // One row per conflicting value: the station, the column, the table's value and the value a trace held.
  public Table_Abstract createSimpleTable()
  {
    Table_Memory result = new Table_Memory();
    result.setName(table.name());
    int id = result.column_append(Tools_Ensemble.KeyColumn, DataType.Int);
    int line = result.column_append(LineColumn, DataType.Int);
    int point = result.column_append(PointColumn, DataType.Int);
    int index = result.column_append(IndexColumn, DataType.Int);
    int name = result.column_append("Column", DataType.Text);
    int initial = result.column_append("TableValue", DataType.Double);
    int value = result.column_append("TraceValue", DataType.Double);
    int file = result.column_append(FileIdColumn, DataType.Int);
    int trace = result.column_append(TraceNumberColumn, DataType.Long);
    for (TableParserConflict conflict : conflicts.getValues())
    {
      for (TableParserConflict.ConflictColumn column : conflict.Columns)
      {
        for (TableParserConflict.ConflictEntry entry : column.Entries)
        {
          // TableValue repeats the column's InitialValue on each of its rows, while TraceValue,
          // FileID and TraceNumber come from the entry.
          int row = result.row_increment();
          result.putInt(row, id, conflict.ID);
          result.putInt(row, line, conflict.Line);
          result.putInt(row, point, conflict.Point);
          result.putInt(row, index, conflict.Index);
          result.putString(row, name, column.Name);
          result.putDouble(row, initial, column.InitialValue);
          result.putDouble(row, value, entry.Value);
          result.putInt(row, file, entry.FileID);
          result.putLong(row, trace, entry.IndexInFile);
        }
      }
    }
    return result;
  }
  
  // Writes the conflicts as comma-separated text, laid out as createSimpleTable.
  public void saveConflicts(String path)
  {
    try
    {
      // The table is built afresh on each call, and an export failure goes to the monitor.
      createSimpleTable().exportCSV(path);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
}
