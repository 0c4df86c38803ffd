package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;

import javax.swing.JLabel;

public class EnsembleGroupTable {

  protected Ensemble ensemble;
  protected EnsembleGroupManager groupManager = new EnsembleGroupManager();
  protected int groupIndex;
  protected boolean hasGroups = false;

  protected Table_Abstract groupTable;
  protected int groupColumn;
  protected int minColumn;
  protected int maxColumn;
  
  protected Table_Abstract traceTable;
  protected int firstHeaderColumn;
  protected int secondHeaderColumn;
  protected int thirdHeaderColumn;
  protected int fourthHeaderColumn;
  protected int fifthHeaderColumn;
  protected int firstLongColumn;
  protected int secondLongColumn;
  protected int traceCount = 0;
  protected int[] sortKeys = new int[1000];
  protected int[] sortKeysSecondary = new int[1000];

  private static final String[] strings;
  // Decodes the string table from two blocks of length-prefixed parts.
  static
  {
    String[] decoded = new String[25];
    java.util.Arrays.fill(decoded, "");
    int stringIndex = 0;
    String data = "";
    int key = 94;
    int partLength = '\u0007';
    int position = 0;
    boolean secondBlock = false;
    while (true)
    {
      char[] chars = (position + partLength <= data.length() ? data.substring(position, position + partLength) : "").toCharArray();
      for (int idx = 0; idx < chars.length; idx++)
      {
        int mask;
        switch (idx % 7)
        {
          case 0:
            mask = 54;
            break;
          case 1:
            mask = 87;
            break;
          case 2:
            mask = 94;
            break;
          case 3:
            mask = 67;
            break;
          case 4:
            mask = 63;
            break;
          case 5:
            mask = 39;
            break;
          default:
            mask = 55;
            break;
        }
        chars[idx] = (char) (chars[idx] ^ (key ^ mask));
      }
      decoded[stringIndex++] = new String(chars).intern();
      position += partLength;
      if (position < data.length())
      {
        partLength = data.charAt(position);
        position++;
        continue;
      }
      if (secondBlock)
        break;
      secondBlock = true;
      data = "";
      key = 64;
      partLength = '\b';
      position = 0;
    }
    strings = decoded;
  }
  
  public EnsembleGroupTable(Ensemble ensembleArg)
  {
    try
    {
      ensemble = ensembleArg;
  
      traceTable = new Table_Memory();
      traceTable.setName(strings[14]);
      firstHeaderColumn  = traceTable.column_append(strings[17], DataType.Int);
      secondHeaderColumn = traceTable.column_append(strings[24], DataType.Int);
      thirdHeaderColumn = traceTable.column_append(strings[0], DataType.Int);
      fourthHeaderColumn = traceTable.column_append(strings[12], DataType.Int);
      fifthHeaderColumn = traceTable.column_append(strings[20], DataType.Int);
      firstLongColumn = traceTable.column_append(strings[6], DataType.Long);
      secondLongColumn = traceTable.column_append(strings[18], DataType.Long);
      
      groupTable = new Table_Memory();
      groupTable.setName(strings[4]);
      groupColumn = groupTable.column_append(strings[7], DataType.Int);
      minColumn = groupTable.column_append(strings[10], DataType.Int);
      maxColumn = groupTable.column_append(strings[3], DataType.Int);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  public Table_Abstract getTraceTable()
  {
    return traceTable;
  }
  public Table_Abstract getGroupTable()
  {
    return groupTable;
  }
  public int getGroupIndex()
  {
    return groupIndex;
  }
  public void setGroupIndex(int indexArg)
  {
    groupIndex = indexArg;
    fillTraceTable();
  }
  public boolean hasGroupsLoaded()
  {
    return hasGroups;
  }
  public void updateLabel(JLabel label)
  {
    try
    {
      if (!hasGroups)
      {
        label.setText(strings[16]);
        label.setForeground(Color.red);
        return;
      }
      clampGroupIndex();
      EnsembleGroupManager.GroupInfo groupInfo = (EnsembleGroupManager.GroupInfo) groupManager.groups.get(groupIndex);
      label.setForeground(Color.blue);
      label.setText(String.format(strings[21], Integer.valueOf(groupInfo.groupId)));
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  protected void clampGroupIndex()
  {
    try
    {
      if (!hasGroups)
        return;

      groupIndex = Math.max(groupIndex, 0);
      groupIndex = Math.min(groupIndex, groupManager.groups.size() - 1);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  public void load()
  {
    try
    {
      groupIndex = 0;
      groupManager.setParentEnsemble(ensemble);
      groupManager.prepareGroupsBasedOnInteger(strings[5], strings[7]);
      hasGroups = groupManager.groups.size() > 0;
      if (!hasGroups)
        return;
      fillGroupTable();
      fillTraceTable();
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  public void fillGroupTable()
  {
    boolean stopFill = FillFlags.stopGroupFill();
    try
    {
      groupTable.row_clear(false);
      if (!hasGroups)
        return;
      for (int i=0;i<groupManager.groups.size();i++)
      {
        EnsembleGroupManager.GroupInfo groupInfo = (EnsembleGroupManager.GroupInfo) groupManager.groups.get(i);
        int groupId = groupInfo.groupId;
        Ensemble ensemble = groupInfo.ensemble;
        EnsembleHeaderDictionary dictionary = ensemble.dictionary();
        int headerIndex = dictionary.getEntryIndex(strings[5], strings[17]);
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        if (stopFill)
          return;
        for (int j=0;j<ensemble.traceCount();j++)
        {
          Ensemble ensembleA = ensemble;
          EnsembleTrace ensembleTrace = ensembleA.trace(j);
          Column_Abstract columnAbstract = ensembleTrace.header();
          int headerValue = columnAbstract.getInt(headerIndex);
          min = Math.min(min, headerValue);
          max = Math.max(max, headerValue);
          if (!stopFill && !stopFill)
            continue;
          if (stopFill)
            return;
          break;
        }
        int row = groupTable.row_increment();
        groupTable.putInt(row, groupColumn, groupId);
        groupTable.putInt(row, minColumn, min);
        groupTable.putInt(row, maxColumn, max);
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  public void fillTraceTable()
  {
    boolean continueFill = FillFlags.continueTraceFill();
    try
    {
      traceTable.row_clear(false);

      if (!hasGroups)
        return;
      clampGroupIndex();
      
      EnsembleGroupManager.GroupInfo groupInfo = (EnsembleGroupManager.GroupInfo) groupManager.groups.get(groupIndex);
      Ensemble ensemble = groupInfo.ensemble;
      try
      {

        ensemble.sortInt(0
        , strings[15]
        , strings[19]
        , strings[5]
        , strings[8]);
        traceCount = ensemble.traceCount();
        if (traceCount > sortKeys.length)
        {
          sortKeys = new int[traceCount + 200];
          sortKeysSecondary = new int[traceCount + 200];
        }
      }
      catch(Exception e)
      {
        throw e;
      }
      int firstDictEntry = ensemble.dictionary().getEntryIndex(strings[5], strings[17]);
      int secondDictEntry = ensemble.dictionary().getEntryIndex(strings[5], strings[24]);
      int thirdDictEntry = ensemble.dictionary().getEntryIndex(strings[5], strings[11]);
      int fourthDictEntry = ensemble.dictionary().getEntryIndex(strings[5], strings[23]);
      int fifthDictEntry = ensemble.dictionary().getEntryIndex(strings[9], strings[1]);
      int firstLongDictEntry = ensemble.dictionary().getEntryIndex(strings[2], strings[13]);
      int secondLongDictEntry = ensemble.dictionary().getEntryIndex(strings[2], strings[22]);
      for (int i=0;i<traceCount;i++)
      {
        int row = traceTable.row_increment();
        Ensemble ensembleA = ensemble;
        EnsembleTrace ensembleTrace = ensembleA.trace(i);
        Column_Abstract columnAbstract = ensembleTrace.header();

        int key1 = columnAbstract.getInt(firstDictEntry);
        int key2 = columnAbstract.getInt(secondDictEntry);
        try
        {
          sortKeys[i] = key1;
          sortKeysSecondary[i] = key2;
          traceTable.putInt(row, firstHeaderColumn, columnAbstract.getInt(firstDictEntry));
          traceTable.putInt(row, secondHeaderColumn, columnAbstract.getInt(secondDictEntry));
          traceTable.putInt(row, thirdHeaderColumn, columnAbstract.getInt(thirdDictEntry));
          traceTable.putInt(row, fourthHeaderColumn, columnAbstract.getInt(fourthDictEntry));
          traceTable.putInt(row, fifthHeaderColumn, columnAbstract.getInt(fifthDictEntry));
          traceTable.putLong(row, firstLongColumn, columnAbstract.getLong(firstLongDictEntry));
          traceTable.putLong(row, secondLongColumn, columnAbstract.getLong(secondLongDictEntry));

          // Goes on past the current trace only while the flag is set.
          if (continueFill && continueFill)
            continue;
          return;
        }
        catch(Exception e)
        {
          throw e;
        }
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
}
