/*
 * Computes two velocity bounds for each row of the refraction model's receiver and shot tables and
 * stores them as new Double columns. updateTables passes each table to appendAnisotropyColumns,
 * which looks up four existing columns, appends the two result columns, fills them row by row and
 * then saves both to the model's database. Exceptions are reported to ExceptionMonitor, not
 * thrown.
 */
package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionModel;

public class AnisotropyTableProcessor
{
  //  column names, stored XOR-masked and decoded when the class loads.
  
  private static final String[] strings = { decode(""), decode("") };
  
  /**
   * XORs each character with one of five masks picked by its index modulo 5, so the pattern
   * repeats every five characters, and interns the result.
   */
  private static String decode(String text)
  {
    char[] chars = text.toCharArray();
    
    for (int i=0; i<chars.length; i++)
    {
      int mask;
      
      switch (i % 5)
      {
        case 0:  mask = 101; break;
        case 1:  mask = 20;  break;
        case 2:  mask = 87;  break;
        case 3:  mask = 95;  break;
        default: mask = 105; break;
      }
      
      chars[i] = (char) (chars[i] ^ mask);
    }
    
    return new String(chars).intern();
  }
  
  public static void updateTables()
  {
    try
    {
      // Both calls share one try block, so an exception on the receiver table also skips the shot
      // table.
      appendAnisotropyColumns(RefractionModel.getInstance().receiverTable());
      
      appendAnisotropyColumns(RefractionModel.getInstance().shotTable());
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }
  
  public static void appendAnisotropyColumns(Table_Abstract table)
  {
    int mode = RuntimeFlags.mode;
    
    try
    {
      int cAMP = table.column_indexOfColumn(Pecos.getColNameDtAnisMag(1));
      int cVX = table.column_indexOfColumn(Pecos.getColNameVel(0));
      int cV1 = table.column_indexOfColumn(Pecos.getColNameVel(1));
      int cDT = table.column_indexOfColumn(Pecos.getColNameDT(1));
      int cMax = table.column_append(strings[1], DataType.Double);
      int cMin = table.column_append(strings[0], DataType.Double);

      for (int i=0; i<table.row_count(); i++)
      {
        double vel1 = table.getDouble(i, cV1);
        double vea1 = vel1 * 0.99D;
        double vee1 = vel1 * 0.1D;
        // velX is clamped to between 10% and 99% of vel1, so for a positive vel1 the value vel1² −
        // velX² used below is positive and its square root is real and non-zero.
        double velX = Math.max(vee1, table.getDouble(i, cVX));
        
        velX = Math.min(vea1, velX);
        
        double dt  = table.getDouble(i, cDT);
        double amp = table.getDouble(i, cAMP);
        dt  = Math.max(1, dt);
        double qx = 0.001D * dt;
        double qa = Math.max(0.001D, 0.001D * (dt + amp));
        // qa and qb are floored at 0.001, so a large amp cannot make them zero or negative.
        double qb = Math.max(0.001D, 0.001D * (dt - amp));
        
        // Example: vel1 2000, velX 1000, dt 10 and amp 2 give qx 0.01, qa 0.012, qb 0.008, ja
        // about 11.55, va about 867 and vb about 1170, so vMax is about 1170 and vMin about 867.
        double ja = qx * (vel1 * velX) / Math.sqrt(vel1 * vel1 - velX * velX);
        double va = ja * vel1 / Math.sqrt(ja * ja + qa * qa * vel1 * vel1);
        double vb = ja * vel1 / Math.sqrt(ja * ja + qb * qb * vel1 * vel1);
        
        double vMax = Math.max(va, vb);
        double vMin = Math.min(va, vb);
        
        table.putDouble(i, cMax, vMax);
        table.putDouble(i, cMin, vMin);
        // When RuntimeFlags.mode is non-zero, only the first row is filled and neither column is
        // saved.
        if (mode != 0) return;
      }
      
      RefractionModel.getInstance().getDatabase().saveColumn(table, strings[1]);
      RefractionModel.getInstance().getDatabase().saveColumn(table, strings[0]);
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }
}
