/*
 * Loads a geometry project. The constructor finds the project's directory under the shared project
 * path and reads its settings file, and then loadShapes and loadSamples turn table rows into the
 * Shape and Sample objects held in the public list and map fields. Every column is looked up by
 * name through columnNames, which the static initializer fills once when the class loads, so both
 * loaders depend on it. loadShapes groups consecutive rows into shapes and keeps only segments
 * that pass Shape.addSegment. loadSamples indexes samples by key, rebuilds selected in ascending
 * key order and records minKey and maxKey.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.util.ArrayList;

//=====================================================================================================================
public class GeometryProject extends SettingsStore
{
   /**
    * Filled by loadShapes in the order of each shape's starting row, and cleared at the start of
    * every load.
    */
   public ArrayList<Shape> shapes = new ArrayList<>();
   public HashMap_Integers<Sample> samplesById = new HashMap_Integers<>();
   /**
    * Rebuilt by loadSamples with the samples from samplesById in ascending key order.
    */
   public ArrayList<Sample> selected = new ArrayList<>();
   /**
    * Smallest key from the last loadSamples call; it stays Integer.MAX_VALUE when that table had
    * no rows.
    */
   public int minKey;
   //--------------------------------------------------------------------------------------------------------------------
   public GeometryProject(String projectName) throws Exception {
      // Any failure is handed to ExceptionMonitor instead of propagating, so loaded is set here
      // only after the settings read returns without throwing.
      try {
         directory = projectName;
         String path = SharedApplicationData.geometryProjectPath();
         basePath = Tools_FileSystem.confirmSubDirectoryExists(path, directory);
         fileName = basePath + columnNames[17];
         parameters.read(fileName);
         loaded = true;
      }
      catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   }
   /**
    * Largest key from the last loadSamples call; it stays Integer.MIN_VALUE after an empty table.
    */
   public int maxKey;
   
   
   // A row with a type of 1 or more starts a new shape; rows below 1 add their segments to the current shape.
   public boolean loadShapes(Table_Abstract table)
   {
      try {
         // If a row throws partway through, the shapes added before it stay in the list and the
         // method returns false.
         shapes.clear();
         int groupColumn = table.column_indexOfColumn(columnNames[14]);
         int typeColumn = table.column_indexOfColumn(columnNames[2]);
         int measure1Column = table.column_indexOfColumn(columnNames[6]);
         int measure2Column = table.column_indexOfColumn(columnNames[9]);
         int measure3Column = table.column_indexOfColumn(columnNames[16]);
         int startIndex1Column = table.column_indexOfColumn(columnNames[1]);
         int endIndex1Column = table.column_indexOfColumn(columnNames[3]);
         int startIndex2Column = table.column_indexOfColumn(columnNames[15]);
         int endIndex2Column = table.column_indexOfColumn(columnNames[10]);
         int startValue1Column = table.column_indexOfColumn(columnNames[12]);
         int endValue1Column = table.column_indexOfColumn(columnNames[13]);
         int startValue2Column = table.column_indexOfColumn(columnNames[18]);
         int endValue2Column = table.column_indexOfColumn(columnNames[7]);
         // This placeholder has type -9999, so continuation rows that come before the first
         // starting row fail the shape.type > 0 test and are dropped.
         Shape shape = new Shape();
         for (int row = 0; row < table.row_count(); row++) {
            int type = table.getInt(row, typeColumn);
            int startValue1 = table.getInt(row, startValue1Column);
            int endValue1 = table.getInt(row, endValue1Column);
            int startValue2 = table.getInt(row, startValue2Column);
            int endValue2 = table.getInt(row, endValue2Column);
            int startIndex1 = table.getInt(row, startIndex1Column);
            int endIndex1 = table.getInt(row, endIndex1Column);
            int startIndex2 = table.getInt(row, startIndex2Column);
            int endIndex2 = table.getInt(row, endIndex2Column);
            // Example: rows with types 2, 0, 0, 3 give two shapes, the first with segments from
            // three rows and the second from one.
            if (type >= 1) {
               shape = new Shape();
               shape.type = type;
               shape.addSegment(startIndex1, endIndex1, startValue1, endValue1);
               shape.addSegment(startIndex2, endIndex2, startValue2, endValue2);
               shape.reading3 = sanitize(table.getDouble(row, measure3Column),0);
               shape.reading1 = sanitize(table.getDouble(row, measure1Column),0);
               shape.reading2 = sanitize(table.getDouble(row,measure2Column),0);
               shape.group = table.getInt(row, groupColumn);
               // The shape is added before its continuation rows are read, and later rows change
               // this same object through shape.
               shapes.add(shape);
            }
            else if (shape.type > 0) {
               shape.addSegment(startIndex1, endIndex1, startValue1, endValue1);
               shape.addSegment(startIndex2, endIndex2, startValue2, endValue2);
            }
         }
         // Also returns true for a table with no rows, which leaves shapes empty.
         return true;
      }
      catch (Exception e) {
         ExceptionMonitor.add(e);
         return false;
      }
   }
   //---------------------------------------------------------------------------------------------------------------------
   protected double sanitize(double reading, double invalid) {
      // Any comparison with NaN is false, so NaN and infinities also become invalid; for example
      // 12.5 is kept and -150000 becomes invalid.
      return (Math.abs(reading) < 99999) ? reading : invalid;
   }
   public boolean loadSamples(Table_Abstract table)
   {
      try {
         selected.clear();
         samplesById.clear();
         // These sentinels let the first row set both bounds. With no rows they stay crossed, so
         // the selection loop below runs zero times.
         minKey = Integer.MAX_VALUE;
         maxKey = Integer.MIN_VALUE;
         int keyColumn = table.column_indexOfColumn(columnNames[4]);
         int measure1Column = table.column_indexOfColumn(columnNames[8]);
         int measure2Column = table.column_indexOfColumn(columnNames[11]);
         int measure3Column = table.column_indexOfColumn(columnNames[19]);
         int measure4Column = table.column_indexOfColumn(columnNames[0]);
         int measure5Column = table.column_indexOfColumn(columnNames[5]);
         for (int row = 0; row < table.row_count(); row++) {
            Sample sample = new Sample();
            sample.index = row;
            sample.key = table.getInt(row, keyColumn);
            sample.measure1 = table.getDouble(row, measure1Column);
            sample.measure2 = table.getDouble(row, measure2Column);
            sample.measure3 = table.getDouble(row, measure3Column);
            sample.measure4 = table.getDouble(row, measure4Column);
            sample.measure5 = table.getDouble(row, measure5Column);
            // The sample is passed first and its key second.
            samplesById.put(sample, sample.key);
            minKey = Math.min(minKey, sample.key);
            maxKey = Math.max(maxKey,sample.key);
         }
         // The loop visits every integer in the key range, so its cost follows the spread of the
         // keys, not the number of samples; keys 3, 9, 5 visit 3 through 9 and add the samples in
         // the order 3, 5, 9.
         for (int key = minKey; key <= maxKey; key++) {
            if (samplesById.containsKey(key))
               selected.add(samplesById.get(key));
         }
         return true;
      }
      catch (Exception e) {
         ExceptionMonitor.add(e);
         return false;
      }
   }
   //--------------------------------------------------------------------------------------------------------------------
   public void clearData()
   {
      try {
         // minKey and maxKey keep their values from the last load.
         selected.clear();
         samplesById.clear();
         shapes.clear();
      }
      catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   }
   //=====================================================================================================================
   public class Sample 
   {

      /**
       * These defaults stay until loadSamples assigns the row position and the key column value.
       */
      public int index = -9999;
      public int key = -9999;
      public double measure1 = 0.0;
      public double measure2 = 0.0;
      public double measure3 = 0.0;
      public double measure4 = 0.0;
      public double measure5 = 0.0;

   } // end of class Sample
   //=====================================================================================================================
   public class Segment
   {

      public Segment(int startIndex, int endIndex, int startValue, int endValue)
      {
         this.startIndex = startIndex;
         this.endIndex = endIndex;
         this.startValue = startValue;
         this.endValue = endValue;
         // True only when the indices strictly increase and both spans match: (2,5,10,13) has
         // spans 3 and 3, so it is true, while (2,5,10,12) and (4,4,7,7) give false.
         diagonal = startIndex < endIndex && endIndex - startIndex == endValue - startValue;
      }
      public boolean diagonal = false;
      public int startIndex;
      public int endIndex;
      public int startValue;
      public int endValue;

   } // end of class Segment
   //=====================================================================================================================
   public class Shape
   {
      /**
       * loadShapes sets type, group and the three readings; index and the offsets keep these
       * defaults there.
       */
      public int index = -9999;
      public int group = -9999;
      public int type = -9999;
      public double reading1 = 0.0;
      public double reading2 = 0.0;
      public double reading3 = 0.0;
      public double offset1 = 0.0;
      public double offset2 = 0.0;
      public double offset3 = 0.0;
      public ArrayList<Segment> segments = new ArrayList<>();
      //--------------------------------------------------------------------------------------------------------------------
      // Only non-negative, diagonal segments are kept.
      public boolean addSegment(int startIndex, int endIndex, int startValue, int endValue)
      {
         // A negative value in any argument rejects the segment before one is built.
         if (startIndex < 0 || endIndex < 0 || startValue < 0 || endValue < 0)
            return false;
         Segment segment = new Segment(startIndex, endIndex, startValue, endValue);
         // loadShapes ignores this return value, so rejected segments are silently left out of the
         // shape.
         if (segment.diagonal) {
            segments.add(segment);
            return true;
         }
         return false;
      }

   } // end of class Shape
   /**
    * Indexed by position by the constructor and both loaders; assigned once by the static block
    * below.
    */
   private static final String[] columnNames;

   // Decodes the obfuscated string table: two blocks of length-prefixed chunks, each XOR-ed with its own key.
   static {
      // Twenty slots that all start as empty strings until a chunk fills them.
      String[] names = new String[20];
      java.util.Arrays.fill(names, "");
      int count = 0;
      String data = "";
      int dataLength = "".length();
      int chunkLength = 8;
      int offset = -1;
      int key = 21;
      boolean secondBlock = false;
      while (true) {
         offset++;
         // The substring bounds are clamped to the data length, so a chunk that runs past the end
         // comes out shorter instead of throwing.
         char[] chars = data.substring(Math.min(offset, data.length()), Math.min(offset + chunkLength, data.length())).toCharArray();
         for (int index = 0; index < chars.length; index++) {
            int mask;
            // Each character is XOR-ed with the block key XOR-ed with a mask chosen by the
            // character's position in the chunk modulo 7.
            switch (index % 7) {
               case 0: mask = 50; break;
               case 1: mask = 1; break;
               case 2: mask = 88; break;
               case 3: mask = 12; break;
               case 4: mask = 99; break;
               case 5: mask = 33; break;
               default: mask = 55; break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
         }
         names[count++] = new String(chars).intern();
         // The character right after a chunk gives the next chunk's length. When the data runs
         // out, the first block switches to the second block's data, key and starting length of 4,
         // and the end of the second block leaves the loop.
         if ((offset += chunkLength) < dataLength) {
            chunkLength = data.charAt(offset);
            continue;
         }
         if (secondBlock)
            break;
         data = "";
         dataLength = "".length();
         chunkLength = 4;
         offset = -1;
         key = 102;
         secondBlock = true;
      }
      columnNames = names;
   }

}
