package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class TraceTableWriter extends BaseAction {

  static private int mode;

  private static final String[] STRINGS;

  static {
    String[] decoded = new String[10];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char partLength = '\u0002';
    setMode(0);
    int offset = -1;
    int key = 38;
    boolean lastBlock = false;

    // Entries are masked; every entry after the first is preceded by its length character.
    while (true) {
      offset++;
      char[] chars = packed.substring(Math.min(offset, packed.length()), Math.min(offset + partLength, packed.length())).toCharArray();
      for (int pos = 0; pos < chars.length; pos++) {
        int mask;
        switch (pos % 7) {
          case 0:
            mask = 50;
            break;
          case 1:
            mask = 55;
            break;
          case 2:
            mask = 66;
            break;
          case 3:
            mask = 33;
            break;
          case 4:
            mask = 22;
            break;
          case 5:
            mask = 97;
            break;
          default:
            mask = 83;
            break;
        }
        chars[pos] = (char) (chars[pos] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();

      offset += partLength;
      if (offset < packedLength) {
        partLength = packed.charAt(offset);
        continue;
      }
      if (lastBlock)
        break;

      packed = "";
      packedLength = "".length();
      partLength = '\u0004';
      offset = -1;
      key = 111;
      lastBlock = true;
    }

    STRINGS = decoded;
  }

  public TraceTableWriter() {

    requiresProject = true;
    actionName = STRINGS[1];
    interactive = false;
    flags = 512;
  }


  @Override
  public boolean execute(IProgressMonitor progress_par) {

    try {

      int modeCondition = getModeFlag();

      String file = parameters.string_get(STRINGS[5], STRINGS[2]);
      RefractionModel modelRef = RefractionModel.getInstance();
      ITraceTable traceTable = modelRef.getTraceData().traceTable();
      String path = Tools_FileSystem.confirmSubDirectoryExists(modelRef.projectPath(), STRINGS[4]);
      String filePath = path + "" + file + STRINGS[8];

      progress_par.setMessage_Level1(STRINGS[6]);

      BufferedWriter bw = new BufferedWriter(new FileWriter(filePath));

      int h;
      header:
      {
        for (h = 0; h < traceTable.column_count(); h++) {

          // A zero mode flag ends the header without a line break.
          if (modeCondition == 0)
            break header;

          try {
            if (h >= 1) {
              bw.write("");
            }
          } catch (Exception e) {
            throw wrap(e);
          }

          String st = traceTable.column_name(h);

          if (traceTable.column_type(h) == DataType.Int)
            st = st + STRINGS[9];

          if (traceTable.column_type(h) == DataType.Float)
            st = st + STRINGS[7];

          if (traceTable.column_type(h) == DataType.Double)
            st = st + STRINGS[0];

          if (traceTable.column_type(h) == DataType.Long)
            st = st + STRINGS[3];

          bw.write(st);
        }

        bw.newLine();
      }

      for (long i = 0; i < traceTable.rowCount(); i++) {

        if (modeCondition == 0)
					return false;

        for (h = 0; h < traceTable.column_count(); h++) {

          try {
            if (h >= 1) {
              bw.write("");
            }
          } catch (Exception e) {
						throw wrap(e);
					}

          String st = traceTable.getString(i, h);
          bw.write(st);
        }

        bw.newLine();

        double percent;
        double d = (double) i;

        if (i % 1000 == 0) {

          percent = 100.0 * d / (traceTable.rowCount() + 1);
          progress_par.setPercentDone(percent);
        }
      }

      bw.close();
      return true;

    } catch (Exception e) {

      ExceptionMonitor.add(e);
      this.errorMessage = e.getMessage();
      hasError = true;
      return false;
    }
  }

  @Override
  protected void onParametersLoaded() {
  }

  public static void setMode(int mode) {
    TraceTableWriter.mode = mode;
  }

  public static int getMode() {
    return mode;
  }

  public static int getModeFlag() {

    if (getMode() == 0)
      return 102;
    else
      return 0;
  }

  private static Exception wrap(Exception e) {
    return e;
  }

}
