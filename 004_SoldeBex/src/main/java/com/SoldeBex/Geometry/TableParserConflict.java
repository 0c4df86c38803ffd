/*
 * Records, for one table position identified by line, point, index and row, the distinct values
 * reported for each named column, each tagged with a file ID and its position in that file.
 * addConflict uses getConflictColumn to find or create the column, then appends the value unless
 * one already lies within half a unit, and reports whether it stored anything. Exceptions in
 * either method go to ExceptionMonitor and become a null or false result.
 */
package com.SoldeBex.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.Iterator;

public class TableParserConflict
{
  public int Line;
  public int Point;
  public int Index;
  public int Row;
  public ArrayList<ConflictColumn> Columns = new ArrayList<>();
  public int ID;
  
  public static class ConflictColumn
  {
    public String Name;
    /**
     * Set only when the column is first created and never updated afterwards.
     */
    public double InitialValue;
    public ArrayList<ConflictEntry> Entries = new ArrayList<>();
  }
  
  public static class ConflictEntry
  {
    public int FileID;
    public double Value;
    public long IndexInFile;
  }
  
  /**
   * The search is case-insensitive and returns the first hit, so "Depth" and "DEPTH" share one
   * column, and initialValue is ignored once the column exists.
   */
  public ConflictColumn getConflictColumn(String name, double initialValue)
  {
    try
    {
      Iterator<ConflictColumn> localIterator = this.Columns.iterator();
      while (localIterator.hasNext())
      {
        ConflictColumn localConflictColumn = localIterator.next();
        if (name.equalsIgnoreCase(localConflictColumn.Name)) {
          return localConflictColumn;
        }
      }
      ConflictColumn localConflictColumn = new ConflictColumn();
      localConflictColumn.Name = name;
      localConflictColumn.InitialValue = initialValue;
      this.Columns.add(localConflictColumn);
      return localConflictColumn;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      return null;
    }
  }
  
  public boolean addConflict(String name, double initialValue, double value, int fileId, long indexInFile)
  {
    try
    {
      // If the lookup failed and returned null, the next line throws, and the catch turns that
      // into false.
      ConflictColumn localConflictColumn = getConflictColumn(name, initialValue);
      Iterator<ConflictEntry> localIterator = localConflictColumn.Entries.iterator();
      while (localIterator.hasNext())
      {
        ConflictEntry existing = localIterator.next();
        double d = Math.abs(value - existing.Value);
        // Values closer than half a unit to an existing entry are not a new conflict
        if (d < 0.5D) {
          return false;
        }
      }
      // fileId and indexInFile are kept only for newly stored values. A rejected near-duplicate
      // leaves the earlier entry's source in place.
      ConflictEntry entry = new ConflictEntry();
      entry.Value = value;
      entry.FileID = fileId;
      entry.IndexInFile = indexInFile;
      localConflictColumn.Entries.add(entry);
      return true;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      return false;
    }
  }
}
