/*
 * Links rows of a primary table to rows of a detail table through a composite integer key, then
 * tests whether a value falls inside one of a group's detail ranges. The constructor reads the
 * settings file from a folder under the geometry project path. initialize (or load) takes three
 * tables from the inherited tables map, checks the detail range columns, then calls buildIndexes
 * to fill rowIndexByKey and rowGroups. filterRecord then reads rowGroups and counts misses in
 * rejectedCount, which initialize resets, so initialize must run before any filterRecord call.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.BrasaLin.Windows.ASCII.AsciiHeaderFormat;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class GeometryIndex extends SettingsStore
{
  /**
   * Set in the static block from fixed entries of the decoded table.
   */
  public static String sourceTableName;
  public static String sourceColumnName;
  public static String targetColumnName;
  /**
   * Copies of the inherited section, default and extension names, taken once when the class is
   * initialized.
   */
  public static String PRIMARY_TABLE_NAME = sectionName, SECONDARY_TABLE_NAME = defaultName, TERTIARY_TABLE_NAME = extensionName;
  public static String firstKey = sectionName, secondKey = defaultName, extensionKey = extensionName;
  public static String primaryColumnName = sectionName, secondaryColumnName = defaultName, tertiaryColumnName = extensionName;

  /**
   * Group key to RowGroup; buildIndexes clears and refills it, and filterRecord only reads it.
   */
  protected HashMap_Integers<RowGroup> rowGroups = new HashMap_Integers<RowGroup>();
  /**
   * Maps the composite key (part B, main key, part A) to a primary row number; buildIndexes uses
   * it to reject duplicate primary keys and to match detail rows.
   */
  protected HashMap_Integers<Integer> rowIndexByKey = new HashMap_Integers<Integer>();
  /**
   * Null until initialize fetches the tables, so the column checks and index build must not run
   * before it.
   */
  protected Table_Abstract primaryTable = null;
  protected Table_Abstract secondaryTable = null;
  protected Table_Abstract detailTable = null;
  /**
   * Keeps the last failure message; no shown method clears it on success.
   */
  public String lastError = "";
  /**
   * Set by buildIndexes when the primary table has the matching optional key column.
   */
  protected boolean hasOptionalColumnB = false;
  protected boolean hasOptionalColumnA = false;
  protected boolean optionalFlagY = false;
  protected boolean optionalFlagZ = false;
  /**
   * Column indexes cached by buildIndexes; an optional pair left at -1 means that key part reads
   * as -9999.
   */
  protected int primaryKeyColumn;
  protected int secondaryColumnB;
  protected int secondaryColumnA;
  protected int detailKeyColumn;
  protected int detailColumnB;
  protected int detailColumnA;
  /**
   * Column indexes of a detail row's range start, range end and extra value, cached by
   * checkDetailColumns.
   */
  protected int detailStartColumn;
  protected int detailEndColumn;
  protected int detailExtraColumn;
  /**
   * Counts values that filterRecord could not place in any range.
   */
  protected int rejectedCount = 0;

  private static final String[] decodedStrings;

  // Decodes the string table used by this class.
  static
  {
    String[] sTemp1 = new String[31];
    java.util.Arrays.fill(sTemp1, "");
    int count = 0;
    String s = "";
    int len1 = s.length();
    char c1 = '\016';
    int key = 13;
    boolean secondPart = false;
    int i1 = -1;
    while (true)
    {
      i1++;
      char[] chars = s.substring(Math.min(i1, s.length()), Math.min(i1 + c1, s.length())).toCharArray();
      for (int k = 0; k < chars.length; k++)
      {
        int n;
        switch (k % 7)
        {
          case 0: n = 45; break;
          case 1: n = 77; break;
          case 2: n = 16; break;
          case 3: n = 49; break;
          case 4: n = 30; break;
          case 5: n = 75; break;
          default: n = 10; break;
        }
        // The mask is the block key combined with a value picked by the character's position
        // modulo 7, so it repeats every seven characters.
        chars[k] = (char) (chars[k] ^ (key ^ n));
      }
      sTemp1[count++] = new String(chars).intern();

      // Moves past the piece just read; the character found there gives the length of the next
      // piece.
      i1 += c1;
      if (i1 < len1)
      {
        c1 = s.charAt(i1);
        continue;
      }

      if (secondPart)
        break;

      // continue with the second encoded block
      secondPart = true;
      s = "";
      len1 = s.length();
      c1 = '\017';
      key = 98;
      i1 = -1;
    }

    decodedStrings = sTemp1;

    sourceTableName = decodedStrings[9];
    sourceColumnName = decodedStrings[17];
    targetColumnName = decodedStrings[20];
  }

  /**
   * Exceptions are recorded in ExceptionMonitor rather than thrown, so a failed read just leaves
   * loaded unset.
   */
  public GeometryIndex(String n) throws Exception
  {
    try
    {
      this.directory = n;
      String sProjPath = SharedApplicationData.geometryProjectPath();
      this.basePath = Tools_FileSystem.confirmSubDirectoryExists(sProjPath,this.directory);
      this.fileName = this.basePath + decodedStrings[7];
      this.parameters.read(this.fileName);
      this.loaded = true;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Detail row numbers that share one group key; rowIndex holds the primary row matched by the
   * most recent detail row, overwritten on each match.
   */
  public class RowGroup
  {
    public int groupKey;
    public ArrayList<Integer> rowIndexes = new ArrayList<Integer>();
    public int rowIndex = 0;

    public RowGroup(int k)
    {
      this.groupKey = k;
    }
  }

  /**
   * Stops at the first missing column, setting lastError and returning false; only when all three
   * exist are the range column indexes cached.
   */
  protected boolean checkDetailColumns()
  {
    try
    {
      if (!detailTable.column_exists(decodedStrings[27]))
      {
        this.lastError = decodedStrings[6];
        return false;
      }

      if (!detailTable.column_exists(decodedStrings[19]))
      {
        this.lastError = decodedStrings[24];
        return false;
      }

      if (!detailTable.column_exists(decodedStrings[23]))
      {
        this.lastError = decodedStrings[12];
        return false;
      }
      else
      {
        this.detailStartColumn = detailTable.column_indexOfColumn(decodedStrings[15]);
        this.detailEndColumn = detailTable.column_indexOfColumn(decodedStrings[26]);
        this.detailExtraColumn = detailTable.column_indexOfColumn(decodedStrings[8]);
      }

      return true;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      return false;
    }
  }

  /**
   * Returns false with lastError set when a required column is missing or a primary key repeats;
   * state built before the failure is left in place.
   */
  protected boolean buildIndexes()
  {
    int sc = SettingsStore.getStateCode();
    try
    {
      this.rowGroups.clear();
      this.rowIndexByKey.clear();

      // optional key columns stay negative unless found below
      this.secondaryColumnA = -1;
      this.detailColumnA = -1;
      this.secondaryColumnB = -1;
      this.detailColumnB = -1;

      if (!this.primaryTable.column_exists(decodedStrings[16]))
      {
        this.lastError = decodedStrings[18];
        return false;
      }

      if (!this.detailTable.column_exists(decodedStrings[4]))
      {
        this.lastError = decodedStrings[22];
        return false;
      }
      else
      {
        this.primaryKeyColumn = this.primaryTable.column_indexOfColumn(decodedStrings[1]);
        this.detailKeyColumn = this.detailTable.column_indexOfColumn(decodedStrings[29]);

        // An optional key part present in the primary table must also exist in the detail table,
        // or the build fails.
        this.hasOptionalColumnA = this.primaryTable.column_exists(decodedStrings[10]);
        if (this.hasOptionalColumnA)
        {
          if (!this.detailTable.column_exists(decodedStrings[0]))
          {
            this.lastError = decodedStrings[28];
            return false;
          }
          else
          {
            this.secondaryColumnA = this.primaryTable.column_indexOfColumn(decodedStrings[2]);
            this.detailColumnA = this.detailTable.column_indexOfColumn(decodedStrings[21]);
          }
        }

        this.hasOptionalColumnB = this.primaryTable.column_exists(decodedStrings[3]);
        if (this.hasOptionalColumnB)
        {
          if (!this.detailTable.column_exists(decodedStrings[14]))
          {
            this.lastError = decodedStrings[5];
            return false;
          }
          else
          {
            this.secondaryColumnB = this.primaryTable.column_indexOfColumn(decodedStrings[13]);
            this.detailColumnB = this.detailTable.column_indexOfColumn(decodedStrings[11]);
          }
        }
      }

      // For example, primary row 4 with main key 10, part A 3 and no part B is stored under
      // (-9999, 10, 3) to 4; a detail row in group 7 with the same values is added to group 7's
      // list and sets its rowIndex to 4.
      int groupKeyColumn = -9999;
      int firstDetailRow = 0;
      boolean stopped = false;
      for (int i = 0; i < this.primaryTable.row_count(); i++)
      {
        int k1 = this.primaryTable.getInt(i,this.primaryKeyColumn);

        if (sc == 0)
        {
          firstDetailRow = this.secondaryColumnA;
          stopped = true;
          break;
        }

        int k2;
        if (this.secondaryColumnA >= 0)
          k2 = this.primaryTable.getInt(i,this.secondaryColumnA);
        else
          k2 = -9999;

        int k3;
        if (this.secondaryColumnB >= 0)
          k3 = this.primaryTable.getInt(i,this.secondaryColumnB);
        else
          k3 = -9999;

        // Two primary rows with the same composite key fail the whole build.
        if (this.rowIndexByKey.containsKey(k3,k1,k2))
        {
          this.lastError = decodedStrings[25];
          return false;
        }

        this.rowIndexByKey.put(new Integer(i),k3,k1,k2);
      }

      if (!stopped)
        groupKeyColumn = this.detailTable.column_indexOfColumn(decodedStrings[30]);

      for (int i = firstDetailRow; i < this.detailTable.row_count(); i++)
      {
        int groupKey = this.detailTable.getInt(i,groupKeyColumn);
        boolean known = this.rowGroups.containsKey(groupKey);
        if (sc == 0)
          return known;
        // A group is created even when none of its detail rows match a primary row, so
        // filterRecord then finds it with an empty list and counts a rejection.
        if (!known)
          this.rowGroups.put(new RowGroup(groupKey),groupKey);

        int k1 = this.detailTable.getInt(i,this.detailKeyColumn);

        int k2;
        if (this.detailColumnA >= 0)
          k2 = this.detailTable.getInt(i,this.detailColumnA);
        else
          k2 = -9999;

        int k3;
        if (this.detailColumnB >= 0)
          k3 = this.detailTable.getInt(i,this.detailColumnB);
        else
          k3 = -9999;

        // Detail rows with no matching primary row are left out of every group.
        if (!this.rowIndexByKey.containsKey(k3,k1,k2))
          continue;

        RowGroup rg = this.rowGroups.get(groupKey);
        rg.rowIndexes.add(Integer.valueOf(i));
        rg.rowIndex = this.rowIndexByKey.get(k3,k1,k2);
      }

      return true;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      return false;
    }
  }

  /**
   * A group key with no group counts as one rejection; exceptions are recorded and leave the count
   * unchanged.
   */
  public void filterRecord(int grpKey, int milValue, ByteBuffer buffer, int rBaseOffset)
  {
    int sc = SettingsStore.getCurrentState();
    try
    {
      if (!this.rowGroups.containsKey(grpKey))
      {
        this.rejectedCount += 1;
        return;
      }

      RowGroup rg = this.rowGroups.get(grpKey);

      for (Integer rndx : rg.rowIndexes)
      {
        int sVal = this.detailTable.getInt(rndx.intValue(),this.detailStartColumn);
        int eVal = this.detailTable.getInt(rndx.intValue(),this.detailEndColumn);
        this.detailTable.getInt(rndx.intValue(),this.detailExtraColumn);

        if (sc != 0)
          return;

        // accepted when the value lies inside one of the group's ranges
        if ((milValue >= sVal) && (milValue <= eVal))
          return;
      }

      // Reached only when no range of the group held the value, e.g. ranges 100 to 200 and 300 to
      // 400 with value 250; both ends are inclusive, so 200 would be accepted.
      this.rejectedCount += 1;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Resets the rejection count, fetches the tables under the inherited names, then runs the column
   * check before the index build, stopping at the first failure.
   */
  public boolean initialize()
  {
    try
    {
      this.rejectedCount = 0;
      this.primaryTable = this.tables.get(sectionName);
      this.secondaryTable = this.tables.get(defaultName);
      this.detailTable = this.tables.get(extensionName);
      if (!checkDetailColumns())
        return false;
      if (!buildIndexes())
        return false;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      return false;
    }

    return true;
  }

  public ParameterTree getSettings() { return parameters; }
  public void saveSettings() { save(); }
  public AsciiHeaderFormat getHeaderFormat(String name) { return getAsciiFile(name); }
  // the layout of a table's text file, pointed at that file (set by setColumnName); the layout itself is kept in the geometry folder
  public AsciiHeaderFormat getTable(String name) { AsciiHeaderFormat f = getAsciiFile(name); f.setFilePath(getValue(name)); return f; }
  /**
   * Stores the file path under the name; getTable reads it back with getValue.
   */
  public void setColumnName(String name, String path) { setValue(name, path); }

  // Rebuilds the index from the loaded tables.
  public boolean load() { return initialize(); }
}
