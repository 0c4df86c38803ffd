/*
 * Wraps a JDBC Connection behind the DatabaseConnection interface. It builds SQL text from
 * fragments of the static messages table joined with caller values, and runs every change through
 * executeUpdate. Query results are read into in-memory tables through readResultSet and fillTable.
 * The connection field must be assigned before any call. Both insertRows and fillTable store a
 * column map in the shared columnIndexes array. Many methods read JdbcExportHelper.exportFlag or
 * exportCode and, depending on that value, stop early or return a shortened result. Failures are
 * recorded in ExceptionMonitor, then either rethrown or absorbed, depending on the method.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds one connection and its open state. Methods call each other freely (for example setIntField
 * calls hasColumn, then ensureColumn, then executeUpdate), so an exception can be recorded in
 * ExceptionMonitor several times as it climbs out.
 */
public class JdbcDatabase implements DatabaseConnection
{
   protected String name;
   protected String url;
   protected String location;
   protected Connection connection;
   /**
    * Copied onto the connection by executeUpdate before each statement. Because it starts false,
    * executeUpdate commits after each statement itself.
    */
   protected boolean autoCommit;
   protected StringBuilder sqlBuffer;
   /**
    * Set to false only after close succeeds. Nothing here sets it to true.
    */
   protected boolean open;
   protected String lastMessage;
   /**
    * Shared scratch map. insertRows stores source column positions from index 0 upward. fillTable
    * stores table column positions at JDBC indexes from 1 upward. Each call overwrites the map
    * left by the other.
    */
   protected int[] columnIndexes;

   /**
    * Filled once by the static block. The SQL-building methods read fragments from it only by
    * index.
    */
   private static final String [] messages;

   // decodes the message table
   static
   {
      // The two loops together must yield no more than 58 parts, or the next store runs past the
      // array.
      String[] decoded = new String[58];
      int count = 0;

      // Part format: the first part has a fixed length (2 here, 5 in the second loop). Each later
      // part is preceded by one character whose code gives that part's length. pos++ steps over
      // that length character before each substring.
      String data = "";
      int dataLength = "".length();
      int partLength = 2;
      int pos = -1;
      while (true)
      {
         pos++;
         decoded[count++] = decode(data.substring(pos, pos + partLength), 75);
         pos += partLength;
         if(pos >= dataLength)
            break;
         partLength = data.charAt(pos);
      }

      // The second loop continues filling the same array after the first, using a different key,
      // so its parts come after the first loop's parts.
      data = "";
      dataLength = "".length();
      partLength = 5;
      pos = -1;
      while (true)
      {
         pos++;
         decoded[count++] = decode(data.substring(pos, pos + partLength), 89);
         pos += partLength;
         if(pos >= dataLength)
            break;
         partLength = data.charAt(pos);
      }

      messages = decoded;
   }

   /**
    * XORs each character with the key combined with a mask that repeats every 7 positions. XOR
    * undoes itself, so applying the same key to the output gives back the input. The result is
    * interned, so equal parts share one String instance.
    */
   private static String decode(String a_part, int a_key)
   {
      char[] chars = a_part.toCharArray();
      for (int i = 0 ; i < chars.length ; i++)
      {
         int mask;
         switch (i % 7)
         {
            case 0:
               mask = 59;
               break;
            case 1:
               mask = 78;
               break;
            case 2:
               mask = 30;
               break;
            case 3:
               mask = 55;
               break;
            case 4:
               mask = 29;
               break;
            case 5:
               mask = 36;
               break;
            default:
               mask = 47;
               break;
         }
         chars[i] = (char) (chars[i] ^ (a_key ^ mask));
      }
      return new String(chars).intern();
   }

   // ======================================================================================
   public JdbcDatabase()
   {
      autoCommit = false;
      sqlBuffer = new StringBuilder();
      open = false;
      lastMessage = "";
      columnIndexes = new int[300];
   }

   @Override
public  Connection getConnection()
   {
      return connection;
   }

   /**
    * Commits pending work when auto-commit is off, then closes the connection and prints the
    * location and the closed state. A failure at any step is recorded and not thrown, and open
    * keeps its old value.
    */
   @Override
public  void close()
   {
      try
      {
         {
            try
            {
               if (!connection.getAutoCommit())
               { connection.commit(); }
            }
            catch( Exception e )
            {
               // Rethrows the commit failure unchanged. The outer catch then records it, so the
               // connection is not closed when the commit fails.
               throw passThrough(e);
            }
            connection.close();

            PrintStream out = System.out;
            out.println(messages[48] + location);
            out = System.out;
            out.println(messages[9] + connection.isClosed());

            open = false;
         }
      }

      catch (Exception e)
      { ExceptionMonitor.add(e); }
   }

   @Override
public  boolean isOpen()
   { return open; }

   @Override
public  String getName()
   { return name; }

   @Override
public  void deleteWhere(String a_key, String a_keyColumnName)
   {
      try
      {
         // The key column name and key value are concatenated as given, so they must already be in
         // the form the fragments expect.
         String sql = messages[8] + a_keyColumnName +
               messages[42] + a_key + messages[0] +
               a_keyColumnName + "";
         executeUpdate(sql);
      }

      catch (Exception e)
      { ExceptionMonitor.add(e); }
   }

   @Override
public  void updateRecord(String a_value,
         String a_valueColumnName, String a_keyColumnName, String a_key)
   {
      try
      {
         // Writes a_value into a_valueColumnName on rows matched by the key column and key. Errors
         // are recorded, not thrown.
         String sql = messages[17] + a_valueColumnName +
               messages[28] + a_value + messages[0] +
               a_keyColumnName + messages[10] + a_key + "";
         executeUpdate(sql);
      }

      catch (Exception e)
      { ExceptionMonitor.add(e); }
   }

   @Override
public  void addColumn(String a_tableName, String a_columnName,
         DataType a_colType)
   {
      try
      {
         // The helper builds the column definition text from the name and the DataType.
         String type =
               JdbcExportHelper.appendTypeSuffix(a_columnName, a_colType);

         String sql = messages[51] + a_tableName +
               messages[24] + type + messages[3];
         executeUpdate(sql);
      }

      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   /**
    * Wraps a_sql with the table name into a query, reads at most 100 rows, and returns cell (0,0).
    * The value -999999.0 is returned both when the result has no row or no column and when any
    * error occurs, so callers cannot tell those cases from that value alone.
    */
   @Override
public  double queryDouble(String a_table, String a_sql)
   {
      try
      {
         String sql = messages[40] + a_sql +
            messages[21] + a_table;

         Table_Abstract t = queryTable(messages[33], sql, 100);

         if(t.row_count() < 1 || t.column_count() < 1)
            return -999999.0;

         return t.getDouble(0, 0);
      }

      catch (Exception e)
      { ExceptionMonitor.add(e); }

      return -999999.0;
   }

   // ---------------------------------------------------------------------------------
   // A metadata method: get the table of all columns
   @Override
public  Table_Abstract listColumns() throws Exception
   {
      try
      {
         DatabaseMetaData data = connection.getMetaData();
         // Null catalog, schema and pattern arguments match every column the driver reports.
         ResultSet set = data.getColumns(null, null, null, null);

         Table_Abstract t = readResultSet(messages[1], set);

         // Closed only after a successful read. On failure the set is left to the driver.
         set.close();
         return t;
      }

      catch (Exception e)
      { ExceptionMonitor.add(e); throw e; }
   }

   // A metadata method: get the table of all tables
   @Override
public  Table_Abstract listTables() throws Exception
   {
      try
      {
         DatabaseMetaData data = connection.getMetaData();

         // Unlike getTableNames, this passes no type filter, so the driver decides which kinds of
         // table appear.
         ResultSet set = data.getTables(null, null, null, null);

         Table_Abstract t = readResultSet(messages[43], set);

         set.close();
         return t;
      }

      catch (Exception e)
      { ExceptionMonitor.add(e); throw e; }
   }

   // ======================================================================================
   @Override
public  ParameterTree readParameters(String a_tableName)
   {
      // A nonzero code makes the loop return the still-empty tree at the first row.
      int ex = JdbcExportHelper.exportCode();
      try
      {
         String sql = messages[13] + a_tableName;
         // Reads at most 1000 rows, so any parameters beyond that are not loaded.
         Table_Abstract t = queryTable(a_tableName, sql, 1000);

         ParameterTree tree = new ParameterTree();

         // Get column indexes by name to avoid problems in column order

         int key_column = t.column_indexOfColumn(messages[14]);
         // Looked up by name, so the stored table may hold its columns in any order.
         int value_column = t.column_indexOfColumn(messages[47]);

         for (int i=0;i<t.row_count();i++)
         {
            String key_value = t.getString(i, key_column);
            String value_value = t.getString(i, value_column);

            {
               try
               {
                  if(ex != 0)
                     return tree;

                  tree.string_put(key_value, value_value);
               }
               catch( Exception e )
               {
                  throw passThrough(e);
               }
            }
         }

         // An empty stored table also yields an empty tree. On error a fresh empty tree is
         // returned instead of null.
         return tree;
      }

      catch (Exception e)
      { ExceptionMonitor.add(e); }

      return new ParameterTree();
   }

   // ---------------------------------------------------------------------------------
   @Override
public  void writeParameters(String a_tableName, ParameterTree a_tree)
   {
      int ex = JdbcExportHelper.exportCode();
      try
      {
         // Drops the old table first. If the drop throws, the outer catch records it and nothing
         // is rebuilt.
         dropTable(a_tableName);

         ArrayList <String> keys = a_tree.string_keyList();

         // Builds one Text row per key in memory, then creates the table from that layout and
         // copies the rows in.
         Table_Abstract t = new Table_Memory();
         t.setName(a_tableName);

         int key_column = t.column_append(messages[18], DataType.Text);
         int value_column = t.column_append(messages[31], DataType.Text);

         for (String key: keys)
         {
            int i = t.row_increment();
            {
               try
               {
                  t.putString(i, key_column, key);
                  String value = a_tree.string_get(key);
                  t.putString(i, value_column, value);

                  // A nonzero code returns after the first row is filled, before any table is
                  // created or written.
                  if(ex != 0)
                     return;
               }
               catch( Exception e )
               {
                  throw passThrough(e);
               }
            }
         }

         createTable(t);

         // key_column is passed as the row offset, so insertRows starts at that row number.
         insertRows(t, key_column);
      }

      catch (Exception e)
      { ExceptionMonitor.add(e); }
   }

   // ======================================================================================
   @Override
public  void insertRows
   (
         Table_Abstract a_source,
         int a_rowOffset
   )
         throws Exception
   {
      int ex = JdbcExportHelper.exportFlag();
      try
      {
         long start = System.currentTimeMillis();

         // Install only the columns that already exist
         // in the target database

         Table_Abstract t = queryTable(a_source.name(), messages[55] +
               a_source.name(), 1);

         int tc = 0; try
         {
            // Grows the map to column_count + 10 whenever the current array has no more slots than
            // the source has columns.
            if(columnIndexes.length <= a_source.column_count())
               columnIndexes = new int[10 + a_source.column_count()];
         }
         catch( Exception e )
         {
            throw passThrough(e);
         }

         // number of usable columns; an unset export flag only tests the first column
         int usable = -1;

         // Collects, in source order, the indexes of columns that exist in the target and do not
         // start with the messages[25] prefix. tc counts them.
         for (int i=0;i<a_source.column_count();i++)
         {
            String column_name = a_source.column_name(i);
            try
            {
               boolean exists = t.column_exists(column_name);
               // With the flag unset, only the first source column is tested. usable becomes 0 or
               // 1 and tc stays 0.
               if(ex == 0)
               {
                  usable = exists ? 1 : 0;
                  break;
               }

               if(exists && !column_name.startsWith(messages[25]))
               { columnIndexes[tc++] = i; }
            }
            catch( Exception e )
            {
               throw passThrough(e);
            }
         }

         if(usable < 0)
            usable = tc;

         // Nothing is inserted when no column qualifies.
         if(usable < 1)
            return;

         // Each statement covers rows i through i2 inclusive, that is up to 2001 rows. With 4500
         // rows from offset 0 the chunks are 0–2000, 2001–4001 and 4002–4499.
         final int CHUNK_SIZE = 2000;

         {
            int i = a_rowOffset;

            while (i < a_source.row_count())
            {
               int i2 = i + CHUNK_SIZE;
               // Clips the last chunk to the final row.
               if(i2 >= a_source.row_count())
                  i2 = a_source.row_count() - 1;

               StringBuilder insert = new StringBuilder();

               insert.append(messages[15] +
                     a_source.name() + messages[32]);

               // an unset export flag never advances past the chunk
               if(ex == 0)
                  continue;

               // Builds the column list from the mapped columns. A separator fragment goes before
               // each column after the first.
               for (int cIndex=0;cIndex<tc;cIndex++)
               { {
                  try
                  {
                     int c = columnIndexes[cIndex];
                     if(cIndex >= 1)
                        insert.append(messages[54]);
                     insert.append(a_source.column_name(c));
                  }
                  catch( Exception e )
                  {
                     throw passThrough(e);
                  } }}

               insert.append(messages[50] + messages[11]);

               // Appends one value tuple per row, with separator fragments between tuples and
               // between values.
               for (int j = i;j <= i2 ; j++)
               {
                  {
                     try
                     {
                        if(j >= i + 1)
                           insert.append(messages[10]);

                        insert.append(messages[52]);

                        for (int cIndex=0;cIndex<tc;cIndex++)
                        { {
                           int c = columnIndexes[cIndex];
                           try
                           {
                              if(cIndex >= 1)
                                 insert.append(messages[10]);
                              // Text columns get extra text appended on both sides of the value.
                              // Other types are appended as their plain string.
                              if(a_source.column_type(c) == DataType.Text)
                                 insert.append("");
                           }
                           catch( Exception e )
                           {
                              throw passThrough(e);
                           }

                           String text = a_source.getString(j, c, 6);
                           if(text != null)
                              text = text.replace("", "");

                           try
                           {
                              insert.append(text);

                              if(a_source.column_type(c) == DataType.Text)
                                 insert.append("");
                           }
                           catch( Exception e )
                           {
                              throw passThrough(e);
                           }
                        }}

                        insert.append(messages[30]);
                     }
                     catch( Exception e )
                     {
                        throw passThrough(e);
                     }
                  }
               }

               // One statement per chunk, so a failing chunk rethrows and the later chunks are not
               // sent.
               executeUpdate(insert.toString());

               insert = null;
               // Drops the builder and requests collection before the next chunk, so only one
               // large statement is held at a time.
               System.gc();

               i = i2 + 1;
            }
         }

         long finish = System.currentTimeMillis();
         // Prints the elapsed milliseconds for the whole insert.
         System.out.println(messages[57] + Long.toString(finish - start));
      }

      catch (Exception e)
      { ExceptionMonitor.add(e); throw e; }
   }

   // ======================================================================================
   // This method ensures that the given column exists
   // in the table and adds it if necessary
   @Override
public  void ensureColumn(String a_table, String a_columnName,
         DataType a_dataType)
   {
      int s = JdbcExportHelper.exportFlag();
      try
      {
         int jType = 0;
         boolean lookupType = true;
         // Names come from getColumnNames and are compared without regard to case.
         ArrayList <String> columns = getColumnNames(a_table);

         for(String column : columns)
         {
            boolean match;
            try
            {
               match = column.equalsIgnoreCase(a_columnName);
            }
            catch( Exception e )
            {
               throw passThrough(e);
            }

            // With the flag unset, only the first column is compared. jType becomes 0 or 1 from
            // that match and the type lookup is skipped.
            if(s == 0)
            {
               jType = match ? 1 : 0;
               lookupType = false;
               break;
            }

            // Returns without any change when the column already exists.
            if(match)
               return;
         }

         if(lookupType)
            jType = JdbcExportHelper.toSqlType(a_dataType);

         String typeAppend = JdbcExportHelper.sqlTypeName(jType);

         String sql = messages[5] +
               a_table + messages[45] +
               a_columnName + typeAppend;

         executeUpdate(sql);

         // Listeners are told only after the statement succeeds. Failures are recorded and not
         // thrown, so callers cannot tell from the return whether the column was added.
         Messenger.broadcast(Messenger.Message.ColumnsModified, null, null);
      }

      catch (Exception e)
      { ExceptionMonitor.add(e); }
   }

   // ======================================================================================
   @Override
public  void createTable(Table_Abstract a_table) throws Exception
   {
      int s = JdbcExportHelper.exportFlag();
      try
      {
         long start = System.currentTimeMillis();

         // A table with an empty name is skipped without error.
         String tableName = a_table.name(); if(tableName.length() < 1)
            return;

         // An existing table is left as it is, even if its columns differ from a_table.
         if(hasTable(tableName))
            return;

         StringBuilder sql = new StringBuilder();

         sql.append(messages[19] + tableName + messages[2]);

         int column_count = 0;

         // The column named after the table plus the messages[12] suffix is written first, with
         // its own definition fragment, and is skipped in the main loop so it appears once.
         String exclude = tableName + messages[12];

         // an unset export flag abandons the statement
         boolean complete = true;

         {
            try
            {
               if(a_table.column_exists(exclude))
               {
                  sql.append(exclude + messages[46]);
                  column_count++;
               }
            }
            catch( Exception e )
            {
               throw passThrough(e);
            }

            for (int i=0;i<a_table.column_count();i++)
            { {
               String columnName = a_table.column_name(i);

               DataType type = a_table.column_type(i);
               try
               {
                  // don't duplicate the row-id column

                  boolean isExcluded = columnName.equalsIgnoreCase(exclude);
                  if(s == 0)
                  {
                     complete = false;
                     break;
                  }

                  // Columns whose names start with the messages[16] prefix are also left out. A
                  // separator fragment goes before every column after the first written one.
                  if(!(isExcluded ||
                        columnName.startsWith(messages[16])))
                  {
                     if(column_count >= 1)
                     {
                        sql.append(messages[10]);
                     }

                     int jType = JdbcExportHelper.toSqlType(type);
                     sql.append(columnName + JdbcExportHelper.sqlTypeName(jType));
                     column_count++;
                  }
               }
               catch( Exception e )
               {
                  throw passThrough(e);
               } }}
         }

         // When the flag stops the loop, no statement is run, but the timing line still prints.
         if(complete)
         {
            sql.append("");

            executeUpdate(sql.toString());
         }

         long finish = System.currentTimeMillis();
         System.out.println(messages[36] + Long.toString(finish - start));
      }

      catch (Exception e)
      { ExceptionMonitor.add(e); throw e; }
   }

   // ---------------------------------------------------------------------------------
   @Override
public  void dropTable(String a_tableName) throws Exception
   {
      try
      {
         // Failures are recorded and rethrown, so writeParameters stops if this throws.
         executeUpdate(messages[4] + a_tableName);
      }

      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         throw e;
      }
   }

   // ======================================================================================
   @Override
public  void setIntField
   (
         String a_table, String a_fieldName, int a_value
   )
         throws Exception
   {
      try
      {
         // Writes only when the column is missing. When the column already exists, the method
         // returns and the stored value stays unchanged.
         if(hasColumn(a_table, a_fieldName))
            return;
         ensureColumn(a_table, a_fieldName, DataType.Int);

         // The fragment is a format template filled with table, field and value in that order.
         String sql = String.format
               (messages[37], a_table, a_fieldName, a_value);
         executeUpdate(sql);
      }

      catch (Exception e)
      { ExceptionMonitor.add(e); throw e; }
   }

   // ---------------------------------------------------------------------------------
   @Override
public  void setDoubleField
   (
         String a_table, String a_fieldName, double a_value
   )
         throws Exception
   {
      try
      {
         if(hasColumn(a_table, a_fieldName))
            return;
         ensureColumn(a_table, a_fieldName, DataType.Double);

         // Double.toString switches to exponent form outside roughly 1e-3 to 1e7, so 12345678.0
         // becomes "1.2345678E7".
         String value = Double.toString(a_value);
         value = value.replace("", "");
         String sql = String.format
               (messages[38], a_table, a_fieldName, value);
         executeUpdate(sql);
      }

      catch (Exception e)
      { ExceptionMonitor.add(e); throw e; }
   }

   // ---------------------------------------------------------------------------------
   @Override
public  void setBoolField
   (
         String a_table, String a_fieldName, boolean a_value
   )
         throws Exception
   {
      int ex = JdbcExportHelper.exportFlag();
      try
      {
         if(hasColumn(a_table, a_fieldName))
            return;
         ensureColumn(a_table, a_fieldName, DataType.Bool);

         String sql = "";
         // A true value uses the messages[44] template, except that an unset flag uses the false
         // template messages[20] instead.
         if(a_value)
         {
            sql = String.format(messages[44], a_table, a_fieldName);
            if(ex == 0)
               sql = String.format(messages[20], a_table, a_fieldName);
         }

         else
         { sql = String.format(messages[20], a_table, a_fieldName); }

         executeUpdate(sql);
      }

      catch (Exception e)
      { ExceptionMonitor.add(e); throw e; }
   }

   // ---------------------------------------------------------------------------------
   @Override
public  void addColumnIfMissing
   (
         String a_tableName, String a_columnName,
         DataType a_columnType
   ) throws Exception
   {
      try
      {
         // ensureColumn repeats the existence check, so this first check only avoids the extra
         // work when the column is already present.
         if(hasColumn(a_tableName, a_columnName))
            return;
         ensureColumn(a_tableName, a_columnName, a_columnType);
      }

      catch (Exception e)
      { ExceptionMonitor.add(e); throw e; }
   }

   // ======================================================================================
   @Override
public  boolean hasColumn(String a_table, String a_column)
         throws Exception
   {
      int ex = JdbcExportHelper.exportCode();
      try
      {
         ArrayList <String> columns =
               getColumnNames(a_table);

         // With a nonzero code, the answer is decided by the first column name alone. An empty
         // name list always gives false.
         for(String tc : columns)
         {
            {
               try
               {
                  boolean test = tc.equalsIgnoreCase(a_column);
                  if(ex != 0)
                     return test;

                  if(test)
                  {
                     return true;
                  }
               }
               catch( Exception e )
               {
                  throw passThrough(e);
               }

               if(ex != 0)
                  break;
            }
         }

         return false;
      }

      catch (Exception e)
      { ExceptionMonitor.add(e); throw e; }
   }

   // ---------------------------------------------------------------------------------
   @Override
public  void dropColumn(String a_table, String a_column)
         throws Exception
   {
      try
      {
         // Returns quietly when the column is missing. Otherwise it prints the statement before
         // running it.
         if(!hasColumn(a_table, a_column))
            return;

         String sql = String.format(messages[49], a_table, a_column);

         System.out.println(sql);
         executeUpdate(sql);
      }

      catch (Exception e)
      { ExceptionMonitor.add(e); throw e; }
   }

   // ---------------------------------------------------------------------------------
   @Override
public  boolean hasTable(String a_tableName) throws Exception
   {
      int ex = JdbcExportHelper.exportCode();
      try
      {
         ArrayList <String> tables = getTableNames();
         // Same pattern as hasColumn. A nonzero code compares only the first table name, and no
         // tables gives false.
         for(String tc : tables)
         {
            {
               try
               {
                  boolean test = tc.equalsIgnoreCase(a_tableName);
                  if(ex != 0)
                     return test;

                  if(test)
                  {
                     return true;
                  }
               }
               catch( Exception e )
               {
                  throw passThrough(e);
               }

               if(ex != 0)
                  break;
            }
         }

         return false;
      }

      catch (Exception e)
      { ExceptionMonitor.add(e); throw e; }
   }

   // ---------------------------------------------------------------------------------
   @Override
public  ArrayList <String> getTableNames()
         throws Exception
   {
      int s = JdbcExportHelper.exportCode();
      ArrayList <String> result;

      try
      {
         result = new ArrayList <String>();

         DatabaseMetaData metaData = connection.getMetaData();
         // Restricts the metadata query to the single table type from messages[56]. Names are then
         // read from the column named messages[26].
         ResultSet rs = metaData.getTables(null, null, null,
               new String [] {messages[56]});

         Table_Abstract t = readResultSet(messages[1], rs);

         int c = t.column_indexOfColumn(messages[26]);
         for (int j=0;j<t.row_count();j++)
         {
            String value = t.getString(j, c);
            {
               try
               {
                  result.add(value);
               }
               catch( Exception e )
               {
                  throw passThrough(e);
               }

               // A nonzero code keeps only the first name.
               if(s != 0)
                  break;
            }
         }

         rs.close();
      }

      catch (Exception e)
      { ExceptionMonitor.add(e); throw e; }

      // Each successful call while RefractionModel.current() is non-null stores the code plus one.
      // Later calls that read exportCode then take their nonzero path.
      if(RefractionModel.current() != null)
      {
         s++;
         JdbcExportHelper.setExportCode(s);
      }

      return result;
   }

   // ---------------------------------------------------------------------------------
   @Override
public  ArrayList <String> getCommonColumns
   (
         String a_tableA, String a_tableB
   )
         throws Exception
   {
      int ex = JdbcExportHelper.exportCode();
      try
      {
         ArrayList <String> columnsA =
               getColumnNames(a_tableA);

         ArrayList <String> columnsB =
               getColumnNames(a_tableB);

         ArrayList <String> result = new ArrayList <String>();

         for(String ca : columnsA)
         {
            boolean commonInBoth = false;
            // With a nonzero code, the second table's full list is returned as soon as the first
            // table has any column. An empty first list still gives an empty result.
            if(ex != 0)
               return columnsB;

            for(String cb : columnsB)
            {
               {
                  try
                  {
                     // Each name in A is compared with every name in B without regard to case. A
                     // match keeps A's spelling.
                     commonInBoth = commonInBoth ||
                           ca.equalsIgnoreCase(cb);
                  }
                  catch( Exception e )
                  {
                     throw passThrough(e);
                  }
               }
            }

            {
               try
               {
                  if(commonInBoth)
                  {
                     result.add(ca);
                  }
               }
               catch( Exception e )
               {
                  throw passThrough(e);
               }
            }
         }

         // The result is sorted, so its order does not follow either table's column order.
         Collections.sort(result);

         return result;
      }

      catch (Exception e)
      { ExceptionMonitor.add(e); throw e; }
   }

   // ---------------------------------------------------------------------------------
   @Override
public  ArrayList <String> getColumnNames(String a_table)
         throws Exception
   {
      int s = JdbcExportHelper.exportFlag();
      try {
      Statement stmt = connection.createStatement();
      // Only the metadata is needed, so at most 10 rows are fetched whatever the table size.
      final int MAX_ROWS = 10;

      // force this to protect memory

      stmt.setMaxRows(MAX_ROWS);

      String sql = messages[55] + a_table;
      ResultSet rs = stmt.executeQuery(sql);

      ResultSetMetaData meta_data = rs.getMetaData();
      ArrayList <String> names = new ArrayList <String>();

      // JDBC column indexes start at 1 and run up to and including the count.
      for (int i = 1 ; i <= meta_data.getColumnCount() ; i++)
      {
         String c = meta_data.getColumnName(i);

         {
            try
            {
               names.add(c);
            }
            catch( Exception e )
            {
               throw passThrough(e);
            }

            // With the flag unset, the first name is returned alone, before the sort and before
            // the set is closed.
            if(s == 0)
               return names;
         }
      }

      rs.close();

      // Sorted, so callers get alphabetical order, not table order.
      Collections.sort(names);
      return names;
      }

      catch (Exception e)
      { ExceptionMonitor.add(e); throw e; }
   }

   // ---------------------------------------------------------------------------------
   @Override
public  Table_Abstract queryTable
   (
         String a_tableName, String a_sql,
         int a_maxRows
   )
         throws Exception
   {
      try
      {
         Statement stmt = connection.createStatement();
         {
            try
            {
               // A limit of zero or less leaves the statement unlimited.
               if(a_maxRows > 0)
                  stmt.setMaxRows(a_maxRows);
            }
            catch( Exception e )
            {
               throw passThrough(e);
            }
         }

         ResultSet rs = stmt.executeQuery(a_sql);
         // a_tableName only names the in-memory result. It does not have to match the queried
         // table.
         Table_Abstract t = readResultSet(a_tableName, rs);

         rs.close();
         return t;
      }

      catch (Exception e)
      { ExceptionMonitor.add(e); throw e; }
   }

   // ---------------------------------------------------------------------------------
   @Override
public  Table_Abstract readResultSet
   (
         String a_tableName, ResultSet a_rs
   )
         throws Exception
   {
      try
      {
         Table_Abstract table = new Table_Memory();
         // fillTable absorbs its own errors, so this can return a partly filled table rather than
         // throw.
         fillTable(table, a_tableName, a_rs);
         return table;
      }

      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         throw e;
      }
   }

   // ======================================================================================
   @Override
public  void saveColumn
   (
         Table_Abstract a_table, String a_saveColumnName
   )
         throws Exception
   {
      int s = JdbcExportHelper.exportCode();
      try
      {
         String tableName = a_table.name();
         // Rows are matched on the column named after the table plus the messages[6] suffix. Its
         // int value is used as each row's key.
         String key_column = tableName + messages[6];
         int saveColumnIndex =
            a_table.column_indexOfColumn(a_saveColumnName);

         int keyColumnIndex = a_table.column_indexOfColumn(key_column);

         DataType cType =
               a_table.column_type(saveColumnIndex);

         // create the column if necessary
         {
            try
            {
               // Adds the target column with the source column's type when the database does not
               // have it yet.
               if(!hasColumn(a_table.name(), a_saveColumnName))
               {
                  ensureColumn(a_table.name(), a_saveColumnName, cType);
               }
            }
            catch( Exception e )
            {
               throw passThrough(e);
            }
         }

         boolean isBool = false; {
            try
            {
               if((cType == DataType.Bool))
                  isBool = true;
            }
            catch( Exception e )
            {
               throw passThrough(e);
            }
         }

                  boolean isInt = false; {
                     try
                     {
                        // Int and Short share the integer template, and Float and Double share the
                        // double template. Other types, such as Text or Long, produce no
                        // statement, so their rows are skipped.
                        if(((cType == DataType.Int) ||
                              (cType == DataType.Short)
                              ))
                           isInt = true;
                     }
                     catch( Exception e )
                     {
                        throw passThrough(e);
                     }
                  }

                  boolean isDouble = false; {
                     try
                     {
                        if(
                        ((cType == DataType.Float) ||
                              (cType == DataType.Double)))
                           isDouble = true;
                     }
                     catch( Exception e )
                     {
                        throw passThrough(e);
                     }
                  }

                  // messages[7] is filled with table and column. Each suffix that follows is
                  // itself a template filled per row with the key column and key.
                  String updatePrefix = String.format(messages[7], tableName, a_saveColumnName);

                  String boolUpdate = updatePrefix + messages[35];

                  String intUpdate = updatePrefix + messages[34];

                  String intIdUpdate = updatePrefix + messages[39];

                     String doubleUpdate = updatePrefix + messages[53];

                     String doubleUpdate2 = updatePrefix + messages[41];

                     int errors = 0;
                     // All row updates go through one statement in a single transaction that is
                     // committed once after the loop. Auto-commit is left off afterwards.
                     connection.setAutoCommit(false);
                     Statement statement = connection.createStatement();

                     for (int i = 0 ; i < a_table.row_count() ; i++)
                     {
                        {
                           {
                              String sql = null;

                              // A nonzero code returns before the first row, without committing.
                              if(s != 0)
                                 return;

                              if(isBool)
                              {
                                 boolean value =
                                       a_table.getBool(i, saveColumnIndex);

                                 int v = a_table.getInt(i,
                                       keyColumnIndex);

                                 // True values use the boolUpdate template and false values the
                                 // intUpdate template, both keyed by the row's key.
                                 if(value)
                                 { sql = String.format(boolUpdate, key_column, v); }

                                 else
                                 { sql = String.format(intUpdate, key_column, v); }
                              }

                              if(isInt)
                              {
                                 int value =
                                       a_table.getInt(i, saveColumnIndex);

                                 int v = a_table.getInt(i,
                                       keyColumnIndex);

                                 sql = String.format
                                       (intIdUpdate, value, key_column, v);
                              }

                              if(isDouble)
                              {
                                 double value = a_table.getDouble(i,
                                       saveColumnIndex);

                                 // NaN and infinite values are counted as errors and not written.
                                 if(Double.isInfinite(value) || Double.isNaN(value))
                                 { errors++; }

                                 // values that are too large are skipped silently
                                 else if(Math.abs(value) < 1000000000000.0)
                                 {
                                    int v = a_table.getInt(i,
                                          keyColumnIndex);

                                    String value2 =
                                          Double.toString(value);
                                    value2 = value2.replace("", "");
                                    sql = String.format(doubleUpdate2, value2,
                                          key_column, v);

                                    if(s != 0)
                                    {
                                       RefractionModel.register(new RefractionModel[4]);
                                       errors++;
                                    }
                                 }
                              }

                              // A failing row is counted and printed, and the loop goes on, so the
                              // other rows still commit.
                              if(sql != null)
                              {
                                 try
                                 {
                                    statement.executeUpdate(sql);
                                 }
                                 catch (Exception e)
                                 {
                                    errors++;
                                    e.printStackTrace();
                                 }
                              }
                           }

                           if(s != 0)
                              break;
                        }
                     }

                     connection.commit();
      }

      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         throw e;
      }
   }

   // ======================================================================================
   // warning -- assumes the connection is still open
   @Override
public  void fillTable
   (
         Table_Abstract a_tableToFill,
         String a_tableName, ResultSet a_rs
   )
   {
      int s = JdbcExportHelper.exportFlag();

      try
      {
         a_tableToFill.setName(a_tableName);
         // Clears rows but keeps the table object, so callers may pass in a table that already has
         // data.
         a_tableToFill.row_clear(false);

         ResultSetMetaData meta_data = a_rs.getMetaData();

         // Existing columns are parked, then columns are appended in result set order. The parked
         // ones are deleted only when every column was mapped.
         a_tableToFill.moveColumnsToUnusedStorage();

         // an unset export flag stops after the first column
         boolean complete = true;

         for (int i=1;i<=meta_data.getColumnCount();i++)
         {
            String columnName = meta_data.getColumnName(i);
            int jType = meta_data.getColumnType(i);
            // The helper maps the JDBC type code to a DataType.
            DataType cType = JdbcExportHelper.toDataType(jType);

            int mIndex = a_tableToFill.column_append(columnName, cType);

            {
               try
               {
                  // Stores the table column for JDBC index i. The row loop below reads these slots
                  // by the same 1-based index.
                  columnIndexes[i] = mIndex;
               }
               catch( Exception e )
               {
                  throw passThrough(e);
               }

               if(s == 0)
               {
                  complete = false;
                  break;
               }
            }
         }

         if(complete)
            a_tableToFill.deleteColumnsInUnusedStorage();

         int newRow;
         while (a_rs.next())
         {
            newRow = a_tableToFill.row_increment();
            // With the flag unset, one empty row is added and the method returns.
            if(s == 0)
               return;

            {

               for (int i2 = 1 ; i2 <= meta_data.getColumnCount() ; i2++)
               {
                  {
                     {
                        int mIndex = columnIndexes[i2];
                        DataType type =
                              a_tableToFill.column_type(mIndex);

                        try
                        {
                           // Copies each cell with the getter matching the table's column type.
                           // Any type not listed is read and stored as an int.
                           if(type == DataType.Double)
                           { a_tableToFill.putDouble(newRow, mIndex, a_rs.getDouble(i2)); }

                           else if(type == DataType.Int)
                           { a_tableToFill.putInt(newRow, mIndex, a_rs.getInt(i2)); }

                           else if(type == DataType.Float)
                           { a_tableToFill.putFloat(newRow, mIndex, a_rs.getFloat(i2)); }

                           else if(type == DataType.Bool)
                           { a_tableToFill.putBool(newRow, mIndex, a_rs.getBoolean(i2)); }

                           else if(type == DataType.Text)
                           { a_tableToFill.putString(newRow, mIndex, a_rs.getString(i2)); }

                           else if(type == DataType.Long)
                           { a_tableToFill.putLong(newRow, mIndex, a_rs.getLong(i2)); }

                           else
                           { a_tableToFill.putInt(newRow, mIndex, a_rs.getInt(i2)); }
                        }
                        catch( Exception e )
                        {
                           throw passThrough(e);
                        }
                     }
                  }
               }
            }
         }
      }

      catch (Exception ex)
      { ExceptionMonitor.add(ex); }

   }

   // ======================================================================================
   @Override
public  void setDoubleWhere
   (
         String a_table, String a_targetColumn,
         int a_key, double a_value
   )
         throws Exception
   {
      try
      {
         {
            try
            {
               // NaN or infinite values print a notice and return without updating and without
               // throwing.
               if(Double.isInfinite(a_value) ||
                     Double.isNaN(a_value))
               {
                  System.out.println(messages[29]);
                  return;
               }
            }
            catch( Exception e )
            {
               throw passThrough(e);
            }
         }

         String s = Double.toString(a_value);
         s = s.replace("", "");

         // The template takes the table, target column, value text, the table again and the key,
         // in that order.
         String sql = String.format
               (messages[27],
                     a_table, a_targetColumn,
                     s, a_table, a_key);

         executeUpdate(sql);
      }

      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
         throw ex;
      }
   }

   // ---------------------------------------------------------------------------------
   @Override
public  void setIntWhere
   (
         String a_table, String a_targetColumn,
         int a_key, int a_value
   )
         throws Exception
   {
      try
      {
         // Same template order as setDoubleWhere, but the value is an int.
         String sql = String.format
               (messages[23],
                     a_table, a_targetColumn,
                     a_value, a_table, a_key);

         executeUpdate(sql);
      }

      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
         throw ex;
      }
   }

   // ======================================================================================
   @Override
public  int executeUpdate(String a_queryOrUpdateString)
         throws Exception
   {
      {
         try
         {
            // Each call opens its own statement, and it is closed only on success.
            Statement s = connection.createStatement();
            boolean auto_commit = autoCommit;
            // Applies the autoCommit field to the connection. When it is false, the commit below
            // makes each statement permanent at once.
            connection.setAutoCommit(auto_commit);

            // Returns the driver's update count, for example the number of rows the statement
            // changed.
            int rv = s.executeUpdate(a_queryOrUpdateString);

            {
               try
               {
                  if(!auto_commit)
                     connection.commit();
               }
               catch( Exception e )
               {
                  throw passThrough(e);
               }
            }

            s.close();
            return rv;
         }
         catch (Exception e)
         {
            // Prints the failing statement text before recording and rethrowing, so callers also
            // see the error.
            System.out.println(messages[22] + a_queryOrUpdateString);
            ExceptionMonitor.add(e);
            throw e;
         }
      }

   }

   /**
    * Returns the same exception object, so throw passThrough(e) rethrows e unchanged to the
    * enclosing catch.
    */
   private static Exception passThrough(Exception e)
   {
      return e;
   }
}
