package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Refraction.Database.TraceTableColumnDialog;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class TraceFileWriter extends TraceScanner {
  
  private static final String[] literals;
  protected String basePath;
  public int traceIndex2 = -9999;
  public float nullValue = -9999.0F;
  public boolean dirty = false;
  protected boolean columnsResolved = false;
  protected ArrayList<TraceTableColumnDialog.ColumnSpec> columns;
  protected RefractionModel.TraceFileInfo fileEntry;
  public TraceFileWriter(String basePath, ArrayList<TraceTableColumnDialog.ColumnSpec> columns) throws Exception {
      String[] strings = getStrings();
      this.columns = columns;
      this.basePath = basePath;
      try {
        for(TraceTableColumnDialog.ColumnSpec column : columns) {
          column.isKey  = column.columnName.equalsIgnoreCase(literals[4]);
          column.isHidden = column.columnName.equalsIgnoreCase(literals[2]);
          column.isNumeric = column.columnName.equalsIgnoreCase(literals[3]);
          column.secondaryDataType = DataType.Int;
          column.isSorted = column.columnAlias.equalsIgnoreCase(literals[9]);
          if (strings != null) {
            return;
          }
          column.isRequired = column.columnAlias.equalsIgnoreCase(literals[5]) ||
                              column.columnAlias.equalsIgnoreCase(literals[14]);
          if(column.isHidden) {
          }
        }
      }
      catch (Exception ex) {
        ExceptionMonitor.add(ex);
        throw ex;
      }
    }


  @Override
  public void finish() throws Exception {
  }

  protected void resolveColumns() {
    String[] strings = getStrings();
    try {
        columnsResolved = true;

        for (TraceTableColumnDialog.ColumnSpec column : columns) {
          column. isActive = false;
          column. isKey = column.columnName.equalsIgnoreCase(literals[1]);
          column. isHidden = column.columnName.equalsIgnoreCase(literals[6]);
          column. isNumeric = column.columnName.equalsIgnoreCase(literals[7]);
          column. secondaryDataType = DataType.Int;
          column. isSorted = column.columnAlias.equalsIgnoreCase(literals[8]);
          if (strings != null) {
            return;
          }
          column. isRequired = column.columnAlias.equalsIgnoreCase(literals[10]) ||
                               column.columnAlias.equalsIgnoreCase(literals[11]);

          if (column.isHidden) {
            if (receiverTable.column_exists(column.columnAlias)) {
              column. isActive          = true;
              column.precision         = receiverTable.column_indexOfColumn(column.
                columnAlias);
              column.secondaryDataType = receiverTable.column_type(
                column.precision);
            }
          }
          if (column. isKey) {
            if (shotTable.column_exists(column.columnAlias)) {
              column. isActive          = true;
              column.precision         = shotTable.column_indexOfColumn(column.
                columnAlias);
              column.secondaryDataType = shotTable.column_type(column.precision);
            }
          }
          if (column. isNumeric) {
            if (traceTable.column_exists(column.columnAlias)) {
              column. isActive          = true;
              column.precision         = traceTable.column_indexOfColumn(column.
                columnAlias);
              column.secondaryDataType = traceTable.column_type(column.precision);
            }
          }
        }
      }
      catch (Exception ex) {
        ExceptionMonitor.add(ex);
      }
    }

  protected String tempPath;

  protected int segyIndex = -9999;

  protected Segy segy = null;

  protected int sampleCount, traceOffset, traceInBuffer, tracesPerBuffer = 2000, tracesToRead = 0, bufferOffset;

  protected ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;

  protected ByteBuffer buffer;

  protected double scaleX = 1, scaleY = 1;
  
  protected void readScaleFactors() {
    try {
      scaleY = 1;scaleX=1;
      int index = bufferOffset + 68;
      int index2 = bufferOffset + 68 + 2;
      int rawX = buffer.getShort(
        index);
      if (rawX > 1)
        scaleX = rawX;

      if (rawX < -1)
        scaleX = -1.0 / rawX;

      int rawY = buffer.getShort(index2);
      if (rawY > 1)
        scaleY = rawY;

      if (rawY < -1)
        scaleY = -1.0 / rawY;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void processRow() throws Exception {
    String[]strings=getStrings();

    try {
      if (!columnsResolved) {
        resolveColumns();
      }
      if (channelNumber < 0) {
        return;
      }
      if (segyIndex != channelNumber) {
          openTraceFile();
        }
        if (segy == null) {
            System.out.println(literals[13]);
            return;
          }
          if ((int) traceIndex != traceOffset) {
            System.out.println(literals[15]);
            segy = null;
          }

          bufferOffset = traceInBuffer * sampleCount;
        readScaleFactors();
        int i=0;
        int filled = 0;
        boolean interrupted = false;
        for (TraceTableColumnDialog.ColumnSpec column : columns) {
          // an interrupted pass compares the column's active flag with the buffer fill
          if (strings != null) {
            filled = column.isActive ? 1 : 0;
            interrupted = true;
            break;
          }
          if (!column.isActive)
            continue;
          int scratch = 0;
          double scratchAsDouble = 0;
          if (column.isKey) {
            if (column.secondaryDataType == DataType.Int) {
              scratch  = shotTable.getInt(
                shotRow, column.precision);
              scratchAsDouble = scratch;
            }
            else {
              scratchAsDouble  = shotTable.
                getDouble(shotRow,
                          column.precision);
              scratch = (int) (scratchAsDouble+.1);
            }
          }
          if (column.isNumeric) {
            if (column.secondaryDataType == DataType.Int) {
              scratch = traceTable.getInt
                (rowIndex, column.precision);
              scratchAsDouble = scratch;
            }
            else {
              scratchAsDouble =
                traceTable.getFloat(
                rowIndex, column.precision);
              scratch = (int) (scratchAsDouble+.1);
            }
          }
          if (column.isHidden) {
            if (column.secondaryDataType == DataType.Int) {
              scratch = receiverTable.
                getInt(receiverRow,
                       column.precision);
              scratchAsDouble = scratch;
            }
            else {
              scratchAsDouble  = receiverTable.
                getDouble(receiverRow,
                          column.precision);
              scratch = (int) (scratchAsDouble+.1);
            }
          }
          if (column.isSorted) {
            scratchAsDouble *= scaleX;
            scratch = (int) (scratchAsDouble+.5);
          }

          if (column.isRequired) {
            scratchAsDouble *= scaleY;
            scratch = (int) (scratchAsDouble+.5);
          }
          i = traceInBuffer * sampleCount +
            column.width - 1;


          if (column.dataType == DataType.Short) {
            buffer.putShort(i, (short) scratch);
            continue;
          }
          if (column.dataType == DataType.Int) {
            buffer.putInt(i, (int) scratch);
            continue;
          }
          if (column.dataType == DataType.Float) {
            buffer.putFloat(
              i, (float) scratchAsDouble);
          }
        }
        if (!interrupted) {
          traceInBuffer++;
          traceOffset++;
          filled = traceInBuffer;
        }
        if (filled >= tracesToRead) {
          RandomAccessFile raf = new RandomAccessFile(tempPath,
            literals[0]);
          raf.write(buffer.array(), 0, tracesToRead * sampleCount);
          raf.close();

        traceInBuffer = 0;
        if (traceOffset >= segy.traceCount()) {
          segy = null;
        }
        else {
            long offset = 3600L +
              ( (long) traceOffset * sampleCount);
            RandomAccessFile inFile = new RandomAccessFile(fileEntry.filePath,
              "");
            inFile.seek(offset);
            tracesToRead = tracesPerBuffer;
            i = traceOffset + tracesToRead - 1;
            if (i >= (int) segy.traceCount()) {
              i = (int) segy.traceCount() - 1;
              tracesToRead = i - traceOffset + 1;
            }
            inFile.read(buffer.array(), 0, tracesToRead * sampleCount);
            inFile.close();
        }
      }
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  protected void openTraceFile() {
    try {
      segy = null;
      segyIndex = channelNumber;
      fileEntry = refraction.getTraceFile(
        segyIndex);
      if (fileEntry != null) {
        if (fileEntry.data instanceof Segy) {
          segy = (Segy) fileEntry.data;
        }
      }
      if (segy == null)
        return;
      byteOrder = segy.binaryHeader().byteOrder;
      sampleCount = segy.
        binaryHeader().bytesPerTrace;
      int bufferSize = sampleCount * tracesPerBuffer;

      buffer = ByteBuffer_Shared.buffer(0, bufferSize);
      buffer.order(byteOrder);
      RandomAccessFile inFile = new RandomAccessFile(fileEntry.filePath,
        "");
      inFile.read(buffer.array(), 0, 3600);
      tempPath = basePath + "" +
        fileEntry.fileName;
      RandomAccessFile outFile = new RandomAccessFile(tempPath,
        literals[12]);
      outFile.write(buffer.array(), 0, 3600);
      outFile.close();
      int i = 0;
      traceInBuffer = 0;
      traceOffset = 0;
      tracesToRead = tracesPerBuffer;
      i = traceOffset + tracesToRead - 1;
      if (i >= (int) segy.traceCount()) {
        i = (int) segy.traceCount() - 1;
        tracesToRead = i - traceOffset + 1;
      }
      inFile.read(buffer.array(), 0, tracesToRead * sampleCount);
      inFile.close();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      segy = null;
    }
  }

  // decodes the packed string table: each segment is prefixed by its length
  static
  {
    String[] decoded = new String[16];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char segmentLength = '\u0002';
    int position = -1;
    int mask = 95;
    boolean secondPart = false;
    while (true) {
      position++;
      char[] chars = packed.substring(Math.min(position, packed.length()), Math.min(position + segmentLength, packed.length())).toCharArray();
      for (int pos = 0; pos < chars.length; pos++) {
        int key;
        switch (pos % 7) {
          case 0:
            key = 81;
            break;
          case 1:
            key = 125;
            break;
          case 2:
            key = 93;
            break;
          case 3:
            key = 81;
            break;
          case 4:
            key = 28;
            break;
          case 5:
            key = 57;
            break;
          default:
            key = 69;
            break;
        }
        chars[pos] = (char) (chars[pos] ^ (mask ^ key));
      }
      decoded[count++] = new String(chars).intern();
      position += segmentLength;
      if (position < packedLength) {
        segmentLength = packed.charAt(position);
        continue;
      }
      if (secondPart) {
        break;
      }
      secondPart = true;
      packed = "";
      packedLength = packed.length();
      segmentLength = '\b';
      position = -1;
      mask = 43;
    }
    literals = decoded;
  }
}
