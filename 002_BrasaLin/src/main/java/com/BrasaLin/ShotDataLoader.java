/*
 * Adds a double-valued column to the receiver table and the shot table of the RefractionModel
 * singleton, and fills it from fixed-width text files. loadAll runs loadColumn once for each
 * table. loadColumn maps each row's integer key to its row index, presets every cell of the new
 * column, then writes each file value into the row whose key matches. Errors are passed to
 * ExceptionMonitor rather than thrown to the caller.
 */
package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedReader;
import java.io.FileReader;
import com.BrasaLin.Refraction.RefractionModel;

public class ShotDataLoader
 {
  /**
   * loadColumn catches its own exceptions, so this outer try only sees failures from getInstance
   * or the two table accessors.
   */
  public static void loadAll()
   {
     try
      {
        RefractionModel app = RefractionModel.getInstance();
        loadColumn(strings[0],app.receiverTable());
        loadColumn(strings[1],app.shotTable());
      }
       catch (Exception exc)
      {
        ExceptionMonitor.add(exc);
      }
   }
  
  /**
   * The key column is looked up before the new column is appended, so the table must already have
   * it.
   */
  public static void loadColumn(String fileName, Table_Abstract table)
   {
     try
      {
        RefractionModel app = RefractionModel.getInstance();
        HashMap_Integer keys = new HashMap_Integer();
        int key_index = table.column_indexOfColumn(strings[2]);
        for(int i=0;i<table.row_count();i++)
         {
           int key = table.getInt(i,key_index);
           // A repeated key prints a message, and put is still called with the later row index.
           if(keys.containsKey(key))
             System.out.println(strings[4]+key);
           keys.put(key,i);
         }
        int col_index = table.column_append(strings[3],DataType.Double);
        // every row starts with the missing-value marker until the file supplies a value
        for(int i=0;i<table.row_count();i++)
          table.putDouble(i,col_index,-9999.0);
        BufferedReader buff = new BufferedReader(new FileReader(fileName));
        String line = buff.readLine();
        while (line!=null)
         {
           if (line.startsWith(""))
            {
              // Fields come from fixed positions: the key from characters 12 to 19 and the value
              // from 25 to 34, since the substring end is exclusive. A line shorter than 35
              // characters throws, and the catch below then ends the whole load.
              String str_key = line.substring(12,20);
              String str_value = line.substring(25,35);
              int key = Integer.parseInt(str_key);
              double value = Double.parseDouble(str_value);
              // File keys with no matching row are ignored, and rows that get no file line keep
              // -9999.0.
              if (keys.containsKey(key))
                table.putDouble(keys.get(key),col_index,value);
            }
           line = buff.readLine();
         }
        // Listeners are notified only after the whole file has been read without an exception.
        new ColumnMonitor().columnAdded(table,strings[3]);
      }
       catch (Exception exc)
      {
        ExceptionMonitor.add(exc);
      }
   }

  private static final String[] strings;
  /**
   * Builds the five constants by XOR-ing each character with a five-value repeating key, then the
   * switch on n stores the results in slots 0 to 4 in order. Once n reaches 3, n stops advancing
   * and only m counts up to end the loop.
   */
  static
   {
     String[] s = new String[5];
     int n = -1;
     int m = 0;
     int k = 0;
     String v = "";
     while (m<5)
      {
        char[] c = v.toCharArray();
        for (int x=0;x<c.length;x++)
         {
           int z;
           switch (x%5)
            {
              case 0: z = 47;
              break;
              case 1: z = 117;
              break;
              case 2: z = 76;
              break;
              case 3: z = 123;
              break;
              default: z = 122;
              break;
            }
           c[x] ^= z;
         }
        v = new String(c).intern();
        switch(n)
         {
           case 0: s[k] = v; k = 2; v = ""; ++n; continue;
           case 1: s[k] = v; k = 3; v = ""; ++n; continue;
           case 2: s[k] = v; k = 4; v = ""; ++n; continue;
           default: s[k] = v; k = 1; v = ""; ++n; continue;
           case 3: s[k] = v; ++m; break;
         }
      }
     strings = s;
   }
 }
