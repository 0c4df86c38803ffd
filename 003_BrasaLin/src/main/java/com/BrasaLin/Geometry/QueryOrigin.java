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

//---------------------------------------------------------------------------
//                      BEGIN CLASS QueryOrigin
//---------------------------------------------------------------------------

public class QueryOrigin {
  public Table_Abstract table;

  public int rowCount = 1000;

  public int ensembleColumn;

  public int traceKeyColumn;

    /**
     * With this mapping, we need to convert a cmp line/station and an
     * rp line/station to a table row.
     * A cmp may have multiple traces.  For a cmp, we need to find
     * all its source/recvr pairs.
     * For each source/recvr pair append a row.
     */

  protected HashMap_Integers<Integer> rowByTraceKey = new HashMap_Integers<>();

  protected HashKey_Integer hashKey = new HashKey_Integer(1);

  protected HashMap_Integer integerMap = new HashMap_Integer();

  protected boolean useHeaderKeys;

  protected HashMap_Integers<Integer> pairToTraceKey = new HashMap_Integers<>();
  protected int nextTraceKey = 1;

  protected int targetColumns[] = new int[60];

  protected int sourceIndices[] = new int[60];

  protected DataType dataTypes[] = new DataType[60];

  public boolean includeAllTraces = false;

  static private final String s[];

  // Decodes the string table from its encoded chunks.
  static {
    String[] decoded = new String[12];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = '\u0006';
    int position = -1;
    int keyBase = 39;
    boolean secondPart = false;
    while (true) {
      position++;
      if (position + chunkLength > encoded.length()) break;
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 6;
            break;
          case 1:
            mask = 73;
            break;
          case 2:
            mask = 49;
            break;
          case 3:
            mask = 72;
            break;
          case 4:
            mask = 6;
            break;
          case 5:
            mask = 120;
            break;
          default:
            mask = 18;
            break;
        }
        chars[index] = (char) (chars[index] ^ (keyBase ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      if ((position += chunkLength) < encodedLength) {
        chunkLength = encoded.charAt(position);
        continue;
      }
      if (secondPart) {
        break;
      }
      encoded = "";
      encodedLength = "".length();
      chunkLength = '\u0005';
      position = -1;
      keyBase = 31;
      secondPart = true;
    }
    s = decoded;
  }

  /**
   * Constructor
   *
   * @param table                     table to use
   * @param useEnsembleHeaderEntryKeys
   *                                  true to use ensemble header keys,
   *                                  false to calculate a unique key on the
   *                                  fly
   */

  public QueryOrigin(Table_Abstract table, boolean useEnsembleHeaderEntryKeys) {
    try {
      this.useHeaderKeys = useEnsembleHeaderEntryKeys;

      this.table = table;

      this.ensembleColumn = this.table.column_append(s[5], DataType.Int);
      this.traceKeyColumn = this.table.column_append(s[4], DataType.Int);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

    /**
     * Appends a table row for each trace key of the ensemble not seen yet.
     *
     * @param ensemble ensemble
     */

  public void appendEnsemble(Ensemble ensemble) {
    try {

    final EnsembleHeaderDictionary dictionary = ensemble.dictionary();

    int sourceTraceKeyIx = -9999;
    int recvrTraceKeyIx = -9999;
    if (useHeaderKeys) {
      if (!dictionary.containsEntry(s[6], s[4])) {
        return;
      }
    } else {
      // Source and receiver indices.
      sourceTraceKeyIx = dictionary.getEntryIndex(s[4], s[7]);
      recvrTraceKeyIx = dictionary.getEntryIndex(s[4], s[9]);
    }

    int sourceStationIx = dictionary.getEntryIndex(s[3], s[0]); 
    int recvrStationIx = dictionary.getEntryIndex(s[10], s[8]); 

    int rpSequenceIx = -9999;
    if (ensemble.dictionary().containsEntry(s[10], s[11])) {
        rpSequenceIx = ensemble.dictionary().getEntryIndex(s[10], s[2]);
    } 

    // Source trace key index.
    int sourceTraceKeyIx2 = dictionary.addEntry(s[4], s[4], DataType.Int);

    int cmpTraceKeyIndex = dictionary.addEntry(s[4],s[1], DataType.Int);

    int rpKeyIndex = dictionary.addEntry(s[10],s[5], DataType.Int);


    // Cmp (rp) entries.

    if (targetColumns.length < dictionary.size()) {
        targetColumns = new int[dictionary.size() + 10];
         sourceIndices = new int[dictionary.size() + 10];
         dataTypes = new DataType[dictionary.size() + 10];
    } 

    int headerCount = 0;
    for (int entryIndex = 0;
         entryIndex < dictionary.size();
         entryIndex++) {
      EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(entryIndex);

      boolean shouldAdd = entry.Table.equalsIgnoreCase(s[4]);

      if (shouldAdd) {
            sourceIndices[headerCount] = entry.Index;
         dataTypes[headerCount] = entry.PreferredType;

         targetColumns[headerCount] = table.column_append(entry.Column, entry.PreferredType);

         headerCount++;
      }
    }

    // This is where we cycle through the traces inside the ensemble. IMPORTANT.

   for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++) {
      Column_Abstract header = ensemble.trace(traceIndex).header();

      int pairKey = -9999;
      if (useHeaderKeys) {
        pairKey = header.getInt(sourceTraceKeyIx2);
      } else {
        int source = header.getInt(sourceTraceKeyIx);
        int recvr = header.getInt(recvrTraceKeyIx);

        if (pairToTraceKey.containsKey(source, recvr)) {
          pairKey = pairToTraceKey.get(source, recvr);
        } else {
          pairKey = nextTraceKey;

          pairToTraceKey.put(new Integer(pairKey), source, recvr);

          nextTraceKey++;
        }

        header.putInt(sourceTraceKeyIx2, pairKey);
      }

      int rpSequence = 1;
      if (rpSequenceIx >= 0) {
        rpSequence = header.getInt(rpSequenceIx);
      }

      int cmpTraceKey = -9999;
      if (includeAllTraces || (rpSequence == 1) ) {
        if (!this.rowByTraceKey.containsKey(pairKey)) {
           cmpTraceKey = pairKey;

           int cmpRow = table.row_increment();

        // For each source/recvr pair we add all of the cmp traces...

           for (int i = 0; i < headerCount; i++) {
            if (dataTypes[i] == DataType.Int ||
                  dataTypes[i] == DataType.Short) {
                 int value = header.getInt(sourceIndices[i]);

                 table.putInt(cmpRow, targetColumns[i], value);
            } else {
                 double value = header.getDouble(sourceIndices[i]);
                 table.putDouble(cmpRow, targetColumns[i], value);
            }
           }

           table.putInt(cmpRow, ensembleColumn, cmpTraceKey);
           table.putInt(cmpRow, traceKeyColumn, pairKey);

           this.rowByTraceKey.put(new Integer(cmpRow), pairKey);

          rowCount++;
        } else {
            int row = this.rowByTraceKey.get(pairKey);
            cmpTraceKey = table.getInt(row, ensembleColumn);

            header.putInt(rpKeyIndex, cmpTraceKey);
        }

      }
      header.putInt(rpKeyIndex, cmpTraceKey);

      header.putInt(cmpTraceKeyIndex, cmpTraceKey);
    }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

}
//---------------------------------------------------------------------------
//                      END CLASS QueryOrigin
//---------------------------------------------------------------------------
