/*
 * Computes a modelled first-arrival time for each trace row and stores it as a float in a
 * trace-table column found by name. The column index and a two-layer delay-time solver are set up
 * on the first processRow call and reused for later rows. offsets[0..2] supply the solver's
 * velocities, and times[1] and times[2] supply its thickness. For each row the shot-side and
 * receiver-side thicknesses are set in turn, and the smallest of one direct and two refracted
 * times is written.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalc;
import com.BrasaLin.Refraction.RefractionModel;

public class TraceTableReader extends TraceScanner {
  private static final String columnName;
  public double[] offsets = new double[10];
  public double[] times = new double[10];
  public double[] corrections = new double[10];
  protected DelayTimeCalc solver;
  protected int columnIndex = -9999;
  public boolean solved = false;
  
  @Override
  public void finish() throws Exception {
  }


  @Override
  public void processRow() throws Exception {
    String[] strings = getStrings();

    try {
      // columnIndex starts at -9999, so the name lookup runs only once and later rows reuse the
      // index.
      if (columnIndex < 0) {
        columnIndex =
          traceTable.column_indexOfColumn(columnName);
      }
      // The solver is built only once, so changes to offsets or times after the first row do not
      // reach velocity or thickness[1].
      if (solver == null) {
        solver = new DelayTimeCalc();
        solver.layerCount = 2;
        solver.thickness[1] = times[1] - times[2];
        solver.velocity[0] = offsets[0];
        solver.velocity[1] = offsets[1];
        solver.velocity[2] = offsets[2];
        corrections[1] = solver.delayTime(1);
        corrections[2] = solver.delayTime(2);
      }
      // The shot-side thickness is set first and then overwritten with the receiver side, so a and
      // b must be read before the second assignment.
      double offset = shotAux - shotZ;
      solver.thickness[0] = offset - times[1];
      double a = solver.delayTime(1);
      double b = solver.delayTime(2);
      solver.thickness[0] = receiverZ - times[1];
      double c = solver.delayTime(1);
      double d = solver.delayTime(2);
      float time = 0;
      // this.offset is the inherited field, not the local offset above. With this.offset 300 and
      // offsets[0] 1500, t is 200; u and v add shot and receiver delays to their own terms.
      double t = 1000.0 * this.offset / offsets[0];
      double u = 1000.0 * this.offset / offsets[1] + a + c;
      double v = 1000.0 * this.offset / offsets[2] + b + d;
      time = (float)Math.min(t, Math.min(u, v));
      traceTable.putFloat(rowIndex, columnIndex, time);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
    if (strings != null) {
      RefractionModel.release(new RefractionModel[1]);
    }
  }

  // decodes the column name
  static {
    char[] chars = "".toCharArray();
    for (int pos = 0; pos < chars.length; pos++) {
      int key;
      switch (pos % 7) {
        case 0:
          key = 101;
          break;
        case 1:
          key = 2;
          break;
        case 2:
          key = 46;
          break;
        case 3:
          key = 17;
          break;
        case 4:
          key = 107;
          break;
        case 5:
          key = 91;
          break;
        default:
          key = 42;
          break;
      }
      chars[pos] = (char) (chars[pos] ^ (86 ^ key));
    }
    columnName = new String(chars).intern();
  }
}
