/*
 * Adds a Float column to the current trace table and fills it with values read from a text file.
 * Every row is first set to -9999, so traces the file does not mention keep that marker. Lines
 * with three fields select a shot ensemble through the shot table and reset a per-ensemble trace
 * counter. Value lines advance the counter and store their value into the matching trace row.
 * execute sets the shot-table columns and the value column, findEnsemble sets the ensemble and its
 * header indices, and storeTraceValue reads all of them. This means execute must prepare that
 * state before any file line is processed.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

public class TraceFloatImporter extends BaseAction {
  // text table, stored as two packed segments of length-prefixed chunks xored with a per-segment key
  private static final String[] TEXT;

  static {
    String[] values = new String[11];
    java.util.Arrays.fill(values, "");
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = 25;
    int key = 102;
    boolean lastSegment = false;
    int position = -1;
    while (true) {
      position++;
      if (position + chunkLength > packed.length()) break;
      values[count++] = decode(packed.substring(position, position + chunkLength), key);
      position += chunkLength;
      if (position < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }
      if (lastSegment) {
        break;
      }
      packed = "";
      packedLength = packed.length();
      chunkLength = 22;
      key = 40;
      lastSegment = true;
      position = -1;
    }
    TEXT = values;
  }

  private static String decode(String chunk, int key) {
    char[] chars = chunk.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 59;
          break;
        case 1:
          mask = 70;
          break;
        case 2:
          mask = 53;
          break;
        case 3:
          mask = 115;
          break;
        case 4:
          mask = 40;
          break;
        case 5:
          mask = 69;
          break;
        default:
          mask = 79;
          break;
      }
      chars[i] = (char) (chars[i] ^ (key ^ mask));
    }
    return new String(chars).intern();
  }

  public String columnName = TEXT[7];
  protected Ensemble ensemble;
  protected int ensembleColumn;
  public String filePath = "";
  protected int firstKeyColumn;
  protected int headerKeyIndex;
  protected int headerValueIndex;
  /**
   * offset is added to every stored value.
   */
  public double offset = 0;
  protected int secondKeyColumn;
  protected Table_Abstract shotTable;
  protected ITraceTable traceTable;
  protected int valueColumn;

  public TraceFloatImporter() {
    {
      paused = true;
      actionName = TEXT[0];
      finished = false;
    }
    bufferSize = 512;
  }

  /**
   * Scans the shot table linearly, and the first row whose line and shot both match loads that
   * ensemble and its two header indices. With no match, ensemble stays null and every value up to
   * the next selecting line is dropped. Exceptions are recorded and then rethrown to execute.
   */
  protected void findEnsemble(int shot, int line) throws Exception {
    try {
      ensemble = null;

      RefractionModel context = RefractionModel.getInstance();
      for (int i = 0; i < shotTable.row_count(); i++) {
        int rowLine = shotTable.getInt(i, firstKeyColumn);
        int rowShot = shotTable.getInt(i, secondKeyColumn);
        if (rowLine == line && rowShot == shot) {
          int ensembleValue = shotTable.getInt(i, ensembleColumn);
          ensemble = new Ensemble();
          context.ensemble_Shot(ensemble, ensembleValue, false);

          headerKeyIndex = ensemble.dictionary().getEntryIndex(TEXT[10], TEXT[8]);

          headerValueIndex = ensemble.dictionary().getEntryIndex(TEXT[6], TEXT[4]);

          return;
        }
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  @Override
  public boolean execute(IProgressMonitor progressMonitor) {
    try {
      //  check that file exists
      if (!Tools_FileSystem.exists_file(filePath)) {
        return false;
      }

      RefractionModel context = RefractionModel.getInstance();

      shotTable = context.shotTable();
      // Column indices are looked up by name once and reused by findEnsemble for every selecting
      // line.
      firstKeyColumn = shotTable.column_indexOfColumn(TEXT[3]);
      secondKeyColumn = shotTable.column_indexOfColumn(TEXT[1]);
      ensembleColumn = shotTable.column_indexOfColumn(TEXT[5]);

      traceTable = context.getTraceData().traceTable();
      valueColumn = traceTable.column_append(columnName, DataType.Float);

      progressMonitor.setMessage_Level1(TEXT[9]);
      // Every row is preset to -9999. For example, with 50000 rows, progress shows 20% at row
      // 10000. The bar is reset to 0 afterwards.
      for (long i = 0; i < traceTable.rowCount(); i++) {
        traceTable.putFloat(i, valueColumn, -9999);
        if (i % 10000 == 0) {
          progressMonitor.setPercentDone(100.0 * i / traceTable.rowCount());
        }
      }
      progressMonitor.setPercentDone(0);

      progressMonitor.setMessage_Level1(TEXT[2]);
      //  load the file
      BufferedReader br = new BufferedReader(new FileReader(filePath));
      String line = br.readLine();
      // traceNumber counts value lines within the current ensemble, starting at 1.
      int traceNumber = 1;
      int prevLine = -9999;
      int prevShot = -9999;
      while (line != null && !initialized) {
        if (!line.startsWith("")) {
          ArrayList<String> tokens = Tools_Strings.tokenizer(line);
          if (tokens.size() >= 1) {
            if (tokens.get(0).equalsIgnoreCase("")) {
              if (tokens.size() == 2) {
                float value = Float.parseFloat(tokens.get(1));
                storeTraceValue(traceNumber, value);
              }

              // The counter advances even when the line carries no value, so later values keep
              // their positions.
              traceNumber++;
            }
            // This test runs after the value test, so a line that passes both is counted first and
            // then resets the counter to 1.
            if (tokens.size() == 3 && tokens.get(0).equalsIgnoreCase("")) {
              traceNumber = 1;
              int shot = Integer.parseInt(tokens.get(1));
              int ln = Integer.parseInt(tokens.get(2));

              findEnsemble(shot, ln);
            }
          }
        }

        line = br.readLine();
      }

      br.close();

      // Saves the section holding the newly written values.
      traceTable.saveCurrentSection();

      return true;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      this.failureReason = ex.getMessage();
      failed = true;
    }
    return false;
  }

  @Override
  protected void onParametersLoaded() {
  }

  /**
   * Finds the first trace in the current ensemble whose key header equals traceIndex. Its value
   * header gives the trace table row that receives the value. For example, with offset 0.5, a
   * value of 12.0 is stored as 12.5. If no trace matches, nothing is written.
   */
  protected void storeTraceValue(int traceIndex, float value) throws Exception {
    try {
      if (ensemble == null) {
        return;
      }

      value += (float) offset;

      for (int i = 0; i < ensemble.traceCount(); i++) {
        int rowIndex = ensemble.trace(i).header().getInt(headerKeyIndex);

        if (rowIndex != traceIndex) {
          continue;
        }

        // The header holds an int that is widened to the long row index the trace table uses.
        long index = ensemble.trace(i).header().getInt(headerValueIndex);
        traceTable.putFloat(index, valueColumn, value);

        break;
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }
}
