package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;

/** Writes a text file per channel listing the shot pairs and trace index values of the trace table. */
public class TraceLogWriter extends TraceScanner {
  public int columnIndex = -9999;
  public float columnValue = -9999f;
  public boolean valueSet = false;

  /** Tracks the index of the currently opened output file. */
  protected int openedIndex = -9999;
  /** True once the shot column indices have been looked up. */
  protected boolean headerWritten = false;
  /** Column index of the first shot of a pair. */
  protected int firstColumnIndex;
  /** Column index of the second shot of a pair. */
  protected int secondColumnIndex;
  /** Column value of the first shot of a pair (not written if hasn't changed since previous trace). */
  protected int lastFirstValue = -999;
  /** Column value of the second shot of a pair (not written if hasn't changed since previous trace). */
  protected int lastSecondValue = -999;
  /** Current output writer. */
  protected BufferedWriter writer;
  /** Format String for the shot numbers in a row pair header. */
  protected String pairFormat;
  /** Format String for a trace index value. */
  protected String valueFormat;
  /** Line written for traces without a positive trace index. */
  protected String blankValueLine;
  protected String extraLabel;
  /** Information on the current channel. */
  protected com.BrasaLin.Refraction.RefractionModel.TraceFileInfo traceInfo;

  /** Encoded texts used by this class. */
  private static final String[] texts;
  static {
    String[] as = new String[17];
    java.util.Arrays.fill(as, "");
    int n = 0;
    // First block.
    String s = "";
    int i = s.length();
    int len = 36;
    int k = -1;
    while (true) {
      char ac[];
      int j = (ac = s.substring(Math.min(++k, s.length()), Math.min(k + len, s.length())).toCharArray()).length;
      for (int m = 0; m < j; m++) {
        ac[m] = (char) (ac[m] ^ (81 ^ (m % 7 != 0 ? m % 7 != 1 ? m % 7 != 2 ? m % 7 != 3 ? m % 7 != 4 ? m % 7 != 5 ? 20 : 15 : 25 : 58 : 18 : 22 : 46)));
      }
      as[n++] = new String(ac).intern();
      if ((k += len) >= i) {
        break;
      }
      len = s.charAt(k);
    }
    // Second block.
    s = "";
    i = s.length();
    len = 40;
    k = -1;
    while (true) {
      char ac[];
      int j = (ac = s.substring(Math.min(++k, s.length()), Math.min(k + len, s.length())).toCharArray()).length;
      for (int m = 0; m < j; m++) {
        ac[m] = (char) (ac[m] ^ (118 ^ (m % 7 != 0 ? m % 7 != 1 ? m % 7 != 2 ? m % 7 != 3 ? m % 7 != 4 ? m % 7 != 5 ? 20 : 15 : 25 : 58 : 18 : 22 : 46)));
      }
      as[n++] = new String(ac).intern();
      if ((k += len) >= i) {
        break;
      }
      len = s.charAt(k);
    }
    texts = as;
  }
	
	
  /** Creates a new instance of TraceLogWriter. */
  public TraceLogWriter() throws Exception {
    pairFormat = texts[14];
    // Format para un índice de traza.
    valueFormat = texts[3];
    // Line to be written instead of the valueFormat for blank traces.
    blankValueLine = texts[5];
    traceInfo = null;
  }

  /** Closes the current output file. */
  @Override
  public void finish() throws Exception {
    try {
      if (writer != null){
        writer.close();
      }
    }catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  /** Writes the shot pair and trace index of the current row to the channel's file. */
  @Override
  public void processRow() throws Exception {

    String[] s = TraceScanner.getStrings();
    try {
      if (! headerWritten) {
        headerWritten = true;
        firstColumnIndex = shotTable.column_indexOfColumn(texts[4]);
        secondColumnIndex = shotTable.column_indexOfColumn(texts[8]);
      }
      // Chequeo de trazas válidas.
      if (channelNumber < 0){
        return;
      }
      //If we haven't opened this trace's writer, open it.
      if (openedIndex != channelNumber) {
        try {
          if (writer != null){
            writer.close();
          }
        } catch (Exception e) {
          throw e;
        }
        openWriter();
      }
      // If the writer failed to open, return.
      if (writer == null){
        return;
      }
      // Check for a new pair.
      int first = shotTable.getInt(shotRow, firstColumnIndex);
      int second = shotTable.getInt(shotRow, secondColumnIndex);
      if (first != lastFirstValue || second != lastSecondValue) {
        lastFirstValue = first;
        lastSecondValue = second;
        String line = String.format(pairFormat,
          new Object[]{Integer.valueOf(lastFirstValue), Integer.valueOf(lastSecondValue)});
        writer.write(line);
        writer.newLine();
      }
      if (traceIndex > 0f) {
        writer.write(String.format(valueFormat,new Object[]{Integer.valueOf((int)(traceIndex + 0.5f))}));
        writer.newLine();
        if (s == null) {
          return;
        }
      }
      writer.write(blankValueLine);
      writer.newLine();
    } catch (Exception exception) {
      ExceptionMonitor.add(exception);
      throw exception;
    }
  }

  /** Opens the output file for the current channel and writes its header. */
  protected void openWriter() {
    try {
      // Reset.
      lastFirstValue = -999;
      lastSecondValue = -999;
      writer = null;
      // Get the channel information.
      openedIndex = channelNumber;
      traceInfo = refraction.getTraceFile(openedIndex);
      if (traceInfo == null){
        return;
      }
      // Open the file.
      Date lhora = new Date();
      String fecha = lhora.toString();
      String traceTableName = traceInfo.filePath + texts[16];
      writer = new BufferedWriter(new FileWriter(traceTableName));
      // Write the header.
      writer.write(texts[10]);
      writer.newLine();
      writer.write(texts[2]);
      writer.newLine();
      writer.write((new StringBuilder()).append(texts[12]).append(fecha).toString());
      writer.newLine();
      writer.write("");
      writer.newLine();
      writer.write(texts[15]);
      writer.newLine();
      writer.write(texts[0]);
      writer.newLine();
      writer.write("");
      writer.newLine();
      writer.write("");
      writer.newLine();
      writer.write(texts[11]);
      writer.newLine();
      writer.write(texts[1]);
      writer.newLine();
      writer.write(texts[7]);
      writer.newLine();
      writer.write("");
      writer.newLine();
      writer.write(texts[13]);
      writer.newLine();
      writer.write(texts[9]);
      writer.newLine();
      writer.write("");
      writer.newLine();
      writer.write(texts[6]);
      writer.newLine();
    } catch (Exception exception) {
      ExceptionMonitor.add(exception);
      writer = null;
    }
  }
}
