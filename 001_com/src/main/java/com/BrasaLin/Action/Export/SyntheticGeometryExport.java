/*
 * Builds synthetic shot and receiver geometry from a parameter tree and exports it as three binary
 * files whose paths are derived from outputPath. execute first removes any earlier outputs and the
 * outputPath entry itself. It then has a SyntheticCreator build the geometry and a velocity model,
 * recreates outputPath as a directory, and writes the shot table, the receiver table and the pick
 * data in that order. writeTableBinary stores one fixed-size record per table row, and whether it
 * writes anything depends on TraceTableWriter's static mode flag. writePicks relies on the creator
 * field that execute assigns first.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class SyntheticGeometryExport extends BaseAction {


  /**
   * Base path for the export; each output file path is this string with a suffix appended, and the
   * same path is recreated as a directory.
   */
  public String outputPath;
  /**
   * Passed to the creator for both geometry creation and the velocity model, so it must be set
   * before execute runs.
   */
  public ParameterTree parameters;

  /**
   * Assigned anew on each execute run and read later by writePicks, so writePicks only works after
   * execute has set it.
   */
  protected SyntheticCreator creator;

  /**
   * Message and column-name table filled once by the static initializer and indexed by position
   * throughout the class.
   */
  private static final String[] STRINGS;

  static {
    String[] decoded = new String[29];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char partLength = '\n';
    int offset = -1;
    int key = 117;
    boolean lastBlock = false;

    // Entries are masked; every entry after the first is preceded by its length character.
    while (true) {
      offset++;
      char[] chars = packed.substring(Math.min(offset, packed.length()), Math.min(offset + partLength, packed.length())).toCharArray();
      for (int pos = 0; pos < chars.length; pos++) {
        int mask;
        switch (pos % 7) {
          case 0:
            mask = 38;
            break;
          case 1:
            mask = 31;
            break;
          case 2:
            mask = 8;
            break;
          case 3:
            mask = 84;
            break;
          case 4:
            mask = 117;
            break;
          case 5:
            mask = 81;
            break;
          default:
            mask = 18;
            break;
        }
        // Each character is XORed with the block key combined with a mask that cycles every seven
        // positions, so position 8 uses the same mask as position 1.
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
      partLength = '\u0013';
      offset = -1;
      key = 102;
      lastBlock = true;
    }

    STRINGS = decoded;
  }

  /**
   * The action runs without an open project and without user interaction.
   */
  public SyntheticGeometryExport() {

    requiresProject = false;
    actionName = STRINGS[8];
    interactive = false;
    flags = 512;
  }


  /**
   * Returns true only after all three files are written; any exception is reported to
   * ExceptionMonitor and turns into false rather than propagating.
   */
  @Override
  public boolean execute(IProgressMonitor progress_par) {

    try {

      String tracePar = outputPath + STRINGS[15];
      String picksPar = outputPath + STRINGS[3];
      String metaPar = outputPath + STRINGS[1];

      // Stale outputs are removed first so that a failed run cannot leave a mix of old and new
      // files; a failed delete aborts the export.
      File metaFil = new File(metaPar);

      if (metaFil.exists()) {
        boolean deleted = metaFil.delete();
          if (!deleted) {
						  String error = STRINGS[27] + metaPar;
						throw new Exception(error);
					}
      }

      File traceFil = new File(tracePar);

      if (traceFil.exists()) {
        boolean deleted = traceFil.delete();
          if (!deleted) {
						  String error = STRINGS[9] + tracePar;
						throw new Exception(error);
					}
      }

      File pickFil = new File(picksPar);

      if (pickFil.exists()) {
        boolean deleted = pickFil.delete();

        if (!deleted) {
          String error = STRINGS[9] + picksPar;
          throw new Exception(error);
        }
      }

      // outputPath itself is deleted here and recreated by mkdir further down, which fails the run
      // if the directory cannot be made.
      File folFil = new File(outputPath);

      if (folFil.exists()) {

        boolean deleted = folFil.delete();

        if (!deleted) {
          String error = STRINGS[9] + outputPath;
          throw new Exception(error);
        }

      }

      // Geometry must be created before the velocity model is set and before the shot and receiver
      // tables are read.
      creator = new SyntheticCreator();
      creator.createGeometry(parameters);
      creator.setVelocityModel(parameters);

      Table_Abstract shotTable = creator.getShotTable();
      Table_Abstract receiverTable = creator.getReceiverTable();

      int numShots = shotTable.row_count();
      int numStations = receiverTable.row_count();

      try {
        System.out.println(STRINGS[23] + Integer.toString(numShots));
        System.out.println(STRINGS[7] + Integer
                .toString(numStations));
      } catch (Exception e) {
				throw wrap(e);
			}

      boolean made = folFil.mkdir();

      try {
        if (!made) {

          String mes = STRINGS[11] + outputPath;
          throw new Exception(mes);
        }
      } catch (Exception e) {
				throw wrap(e);
			}

      System.out.println(STRINGS[25]);

      // Shot table goes to the trace-path file and receiver table to the picks-path file, both
      // through the same record layout.
      writeTableBinary(shotTable, traceFil);

      System.out.println(STRINGS[13]);
      writeTableBinary(receiverTable, pickFil);

      System.out.println(STRINGS[17]);
      writePicks(metaFil);
      System.out.println(STRINGS[19]);
      return true;

    } catch (Exception e) {

      ExceptionMonitor.add(e);
      return false;
		}
  }

  /**
   * Writes every row into one buffer and performs a single channel write at the end. Rethrows any
   * failure to execute.
   */
  private void writeTableBinary(Table_Abstract table, File file) throws Exception {

    // getModeFlag returns 102 while TraceTableWriter's mode is 0 and 0 otherwise, so calling
    // setMode with a non-zero value suppresses all table output.
    int modeCondition = TraceTableWriter.getModeFlag();

    try {
      // Opening the stream already creates or truncates the file, so the exists check that follows
      // normally finds it present.
      FileOutputStream fout = new FileOutputStream(file);

      try {
        if (!file.exists()) {
          try {
            boolean created = file.createNewFile();
            if (!created) {
              String mes = file.getAbsolutePath();
              throw new Exception(STRINGS[5] + mes);
            }
          } catch (Exception e) {
						throw wrap(e);
					}
        }
      } catch (Exception e) {
				throw wrap(e);
			}

      FileChannel fc = fout.getChannel();

      final int MAGIC_NUMBER = 1341;
      // Holds the number of rows, one record each.
      int numColumns = table.row_count();

      // Each record is six 4-byte ints (a 90909 marker plus five columns) and six 8-byte doubles
      // (x, y, z and three velocity components): 24 + 48 = 72 bytes. For example, 100 rows give a
      // 7200-byte buffer.
      int recordSize = 6 * 4 + 6 * 8;
      int outBufferSize = numColumns * recordSize;

      ByteBuffer byteBuffer = ByteBuffer.allocate(outBufferSize);
      // All ints and doubles are stored little-endian.
      byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

      String tableName = table.name();

      int columnShotIndex = table.column_indexOfColumn(tableName + STRINGS[2]);
      int columnMeasureIndex = table.column_indexOfColumn(STRINGS[14]);

      int columnSourceIndex = table.column_indexOfColumn(STRINGS[12]);
      int columnGroupIndex = table.column_indexOfColumn(STRINGS[21]);

      int columnFFIDIndex = table.column_indexOfColumn(STRINGS[0]);

      int columnXIndex = table.column_indexOfColumn(STRINGS[4]);
      int columnYIndex = table.column_indexOfColumn(STRINGS[10]);
      int columnZIndex = table.column_indexOfColumn(STRINGS[20]);

      // A negative index means no column, and the loop then writes 0.0 so every record keeps its
      // full 72 bytes.
      int columnVx = -999; // Will check existence.
      if (table.column_exists(STRINGS[6]))
        columnVx = table.column_indexOfColumn(STRINGS[26]);

      int columnVy = -999; // Will check existence.
      if (table.column_exists(STRINGS[28]))
        columnVy = table.column_indexOfColumn(STRINGS[18]);

      int columnVz = -999; // Will check existence.
      if (table.column_exists(STRINGS[22]))
        columnVz = table.column_indexOfColumn(STRINGS[24]);

      writeRows:
      {
        for (int iTrace = 0; iTrace < numColumns; iTrace++) {
          try {

            // Fixed marker opening each record, useful for checking alignment when reading.
            byteBuffer.putInt(90909);

            byteBuffer.putInt(table.getInt(iTrace, columnShotIndex));
            byteBuffer.putInt(table.getInt(iTrace, columnSourceIndex));
            byteBuffer.putInt(table.getInt(iTrace, columnGroupIndex));
            byteBuffer.putInt(table.getInt(iTrace, columnFFIDIndex));
            byteBuffer.putInt(table.getInt(iTrace, columnMeasureIndex));

            byteBuffer.putDouble(table.getDouble(iTrace, columnXIndex));
            byteBuffer.putDouble(table.getDouble(iTrace, columnYIndex));
            byteBuffer.putDouble(table.getDouble(iTrace, columnZIndex));

            // A zero mode flag stops here without writing the buffer.
            if (modeCondition == 0)
              break writeRows;

            try {
              if (columnVx >= 0)
                byteBuffer.putDouble(table.getDouble(iTrace, columnVx));
              else {
                byteBuffer.putDouble(0.0);
              }
            } catch (Exception e) {
              throw wrap(e);
            }

            try {
              if (columnVy >= 0)
                byteBuffer.putDouble(table.getDouble(iTrace, columnVy));
              else {
                byteBuffer.putDouble(0.0);
              }
            } catch (Exception e) {
              throw wrap(e);
            }

            try {
              if (columnVz >= 0)
                byteBuffer.putDouble(table.getDouble(iTrace, columnVz));
              else {
                byteBuffer.putDouble(0.0);
              }
            } catch (Exception e) {
              throw wrap(e);
            }

          } catch (Exception e) {
					  throw wrap(e);
				  }
        }

        // flip limits the write to the bytes actually filled.
        byteBuffer.flip();
        fc.write(byteBuffer);
      }

      // The channel is closed before the stream that owns it.
      fc.close();
      fout.flush();
      fout.close();

    } catch (Exception e) {
			throw e;
		}
  }

  /**
   * Writes the pick data through the creator, which receives the buffer and the channel and does
   * the writing itself.
   */
  private void writePicks(File file_par) throws Exception {

    try {
      FileOutputStream fout = new FileOutputStream(file_par);

      try {
        if (!file_par.exists()) {
          try {
            boolean created = file_par.createNewFile();
            if (!created) {
              String mes = file_par.getAbsolutePath();
              throw new Exception(STRINGS[16] + mes);
            }
          } catch (Exception e) {
						throw wrap(e);
					}
        }
      } catch (Exception e) {
				throw wrap(e);
			}

      FileChannel fc = fout.getChannel();

      // Buffer of 12 bytes, room for three 4-byte values.
      int nmax = 3 * (1 * 4);

      ByteBuffer byteBuffer = ByteBuffer.allocate(nmax);
      byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

      creator.createBinaryPicks(byteBuffer, fc);

      fc.close();
      fout.flush();
      fout.close();

    } catch (Exception e) {
			throw e;
		}
  }

	/**
	 * Returns the same exception unchanged, so each rethrow keeps the original type and stack
	 * trace.
	 */
	private static Exception wrap(Exception e) {
		return e;
	}
}
