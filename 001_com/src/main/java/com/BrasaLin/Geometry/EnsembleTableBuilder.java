/*
 * Builds one table row per distinct trace key from an ensemble's trace headers, and writes back
 * into each header the key and the parent value that row received. The constructor appends the
 * parent and key columns. populateFromEnsemble then copies the selected header entries into new
 * table columns and walks the traces in order. rowByKey, pairIndex, nextId and rowCount persist
 * across calls, so keys and parent values keep counting from where the previous ensemble left off.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashKey_Integer;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Any exception in the constructor or in populateFromEnsemble is passed to ExceptionMonitor and
 * the method returns normally, possibly with a partly filled table.
 */
public class EnsembleTableBuilder {

  //<editor-fold desc="1 Global Variables">
  public Table_Abstract table;
  /**
   * Next parent value to hand out; starts at 1000 and grows by one per new row, so the first key
   * gets 1000 and the second 1001.
   */
  public int rowCount = 1000;
  public int parentColumn;
  public int keyColumn;
  /**
   * Maps a trace key to the table row created for it, so a repeated key reuses its row instead of
   * adding one.
   */
  protected HashMap_Integers<Integer> rowByKey = new HashMap_Integers<Integer>();
  protected HashKey_Integer probeKey = new HashKey_Integer(1);
  protected HashMap_Integer cache = new HashMap_Integer();
  protected boolean secondaryMode;
  /**
   * Maps a (mid, sid) header pair to the key assigned to it when not in secondary mode.
   */
  protected HashMap_Integers<Integer> pairIndex = new HashMap_Integers<Integer>();
  protected int nextId = 1;
  private static final String[] v;


  /**
   * Parallel arrays, one slot per copied column: table column, header entry index and type; grown
   * in populateFromEnsemble when the dictionary outgrows them.
   */
  protected int[] columnIndexes = new int[60];
  protected int[] sourceIndexes = new int[60];
  protected DataType[] columnTypes = new DataType[60];
  //</editor-fold>

  //<editor-fold desc="1 Local Variables">
  public boolean forceAll = false;

  static {
    // Fills v once at class load; the constructor and populateFromEnsemble use its entries as
    // dictionary and column names.
    String[] decoded = new String[12];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    int dataLength = "".length();
    int chunkLength = 6;
    int position = -1;
    int key = 86;
    boolean lastPart = false;
    // Strings are stored XOR-encoded in length-prefixed chunks spread over two literals
    while (true) {
      position++;
      char[] chars = data.substring(Math.min(position, data.length()), Math.min(position + chunkLength, data.length())).toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int mask;
        switch (i % 7) {
          case 0:
            mask = 49;
            break;
          case 1:
            mask = 40;
            break;
          case 2:
            mask = 77;
            break;
          case 3:
            mask = 94;
            break;
          case 4:
            mask = 88;
            break;
          case 5:
            mask = 82;
            break;
          default:
            mask = 6;
            break;
        }
        chars[i] = (char) (chars[i] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < dataLength) {
        // The character after each chunk holds the next chunk's length; the increment at the loop
        // top then steps past it.
        chunkLength = data.charAt(position);
        continue;
      }
      // After the first literal is used up, the loop restarts on the second with a new key and
      // stops once that one is exhausted too.
      if (lastPart) {
        break;
      }
      data = "";
      dataLength = "".length();
      chunkLength = 11;
      position = -1;
      key = 89;
      lastPart = true;
    }
    v = decoded;
  }
  //</editor-fold>

  //<editor-fold desc="2 Constructors">
  public EnsembleTableBuilder(Table_Abstract table, boolean secondaryMode) {
    try {
      this.secondaryMode = secondaryMode;
      this.table = table;
      parentColumn = this.table.column_append(v[11], DataType.Int);
      keyColumn = table.column_append(v[4], DataType.Int);
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  //</editor-fold>

  //<editor-fold desc="3 Methods">
  public void populateFromEnsemble(Ensemble ensemble) {
    try {
      EnsembleHeaderDictionary traceMap = ensemble.dictionary();
      int idMapId = -9999;
      int sourceId = -9999;
      // In secondary mode a missing entry ends the call with nothing added; otherwise the two
      // header indices that form the pair key are looked up.
      if (secondaryMode) {
        if (!traceMap.containsEntry(v[2], v[4])) {
          return;
        }
      }
      else {
        idMapId = traceMap.getEntryIndex(v[4], v[0]);
        sourceId  = traceMap.getEntryIndex(v[4], v[1]);
      }
      traceMap.getEntryIndex(v[5], v[8]);
      traceMap.getEntryIndex(v[9], v[10]);
      int groupId = -9999;
      // groupId stays -9999 when the entry is absent, which later makes every trace count as
      // grouped.
      if (ensemble.dictionary().containsEntry(v[9], v[6])) {
        groupId = ensemble.dictionary().getEntryIndex(v[9], v[3]);
      }
      // The three Int entries are added before the size check below, so the grown arrays also
      // cover them.
      int indexId = traceMap.addEntry(v[4], v[4], DataType.Int);
      int exportedId = traceMap.addEntry(v[4], v[7], DataType.Int);
      int parentId = traceMap.addEntry(v[9], v[11], DataType.Int);
      if (columnIndexes.length < traceMap.size()) {
        // Ten spare slots beyond the current dictionary size.
        columnIndexes = new int[traceMap.size() + 10];
        sourceIndexes = new int[traceMap.size() + 10];
        columnTypes = new DataType[traceMap.size() + 10];
      }
      int columnCount = 0;
      for (int i = 0; i < traceMap.size(); i++) {
        EnsembleHeaderDictionary.Entry entry = traceMap.getEntry(i);
        // Only entries whose Table matches v[4] (ignoring case) get a table column; the three
        // arrays stay aligned by columnCount.
        if (entry.Table.equalsIgnoreCase(v[4])) {
          sourceIndexes[columnCount] = entry.Index;
          columnTypes[columnCount] = entry.PreferredType;
          columnIndexes[columnCount] = table.column_append(entry.Column, entry.PreferredType);
          columnCount++;
        }
      }

      for (int j = 0; j < ensemble.traceCount(); j++) {
        Column_Abstract values = ensemble.trace(j).header();
        int manualId = -9999;
        if (secondaryMode) {
          manualId = values.getInt(indexId);
        }
        else {
          int mid = values.getInt(idMapId);
          int sid = values.getInt(sourceId);
          // Pairs get sequential keys in first-seen order: the first distinct pair gets 1, the
          // next distinct one 2, and a repeated pair gets its earlier key back.
          if (pairIndex.containsKey(mid, sid)) {
            manualId = pairIndex.get(mid, sid);
          }
          else {
            manualId = nextId;
            pairIndex.put(new Integer(manualId), mid, sid);
            nextId++;
          }
          // Writes the assigned key back into the header so later readers see it at indexId.
          values.putInt(indexId, manualId);
        }
        /*
        A key row is exported only when forced or when the group flag is 1.  A key that was
        exported before reuses the parent stored in its row; otherwise the parent stays -9999.
         */
        int groupFlag = 1;
        if (groupId >= 0) {
          groupFlag = values.getInt(groupId);
        }
        int parentId1 = -9999;
        // Traces that are not exported keep parentId1 at -9999, which is what gets written below.
        if (forceAll || groupFlag == 1) {
          if (!rowByKey.containsKey(manualId)) {
            // A new key takes the current rowCount as its parent value, and it is stored in the
            // row's parent column.
            parentId1 = rowCount;
            int newRow = table.row_increment();
            for (int i = 0; i < columnCount; i++) {
              // Int and Short entries are copied as ints; every other type goes through getDouble.
              if (columnTypes[i] == DataType.Int || columnTypes[i] == DataType.Short) {
                int field = values.getInt(sourceIndexes[i]);
                table.putInt(newRow, columnIndexes[i], field);
              }
              else {
                double fieldD = values.getDouble(sourceIndexes[i]);
                table.putDouble(newRow, columnIndexes[i], fieldD);
              }
            }
            table.putInt(newRow, parentColumn, parentId1);
            table.putInt(newRow, keyColumn, manualId);

            rowByKey.put(new Integer(newRow), manualId);
            rowCount++;
          }
          else {
            // A key seen before takes the parent value from its existing row, so all its traces
            // share one parent.
            parentId1 = table.getInt(rowByKey.get(manualId), parentColumn);
            values.putInt(parentId, parentId1);
          }
        }
        // Every trace, exported or not, gets the parent value in both the parentId and exportedId
        // entries.
        values.putInt(parentId, parentId1);
        values.putInt(exportedId, parentId1);
      }

    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  //</editor-fold>
}
