/*
 * Copies an elevation from each trace header of the inherited ensemble into the shot or receiver
 * table of the shared RefractionModel. Each accepted value is also written through the database
 * connection, and the slowness field is then told that the shots or receivers changed. Both fill
 * methods follow the same path: check for traces and a slowness field, resolve the header index,
 * row map and column, loop over the traces, then notify. The label strings used for titles, header
 * names, column names and database keys come from the static decoder and are resolved by array
 * index.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.Tomography.VNS.SlownessField;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Refraction.DelayTime.ConfigProvider;

public class TraceTableFiller extends ConfigProvider
implements ApplicationFrame
  {
  /**
   * Filled once by the static initializer, with eleven slots; every caption, header, column and
   * table name below is read from it by index.
   */
  private static final String[] labels;

  //-------------------- decodes the packed label strings
  static
    {
    String[] decoded = new String[11];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = ""
            .length();
    // The first chunk length is held as a char; each later length is read from the packed text
    // itself, at the position just after the previous chunk.
    char chunkLength = '\u0015';
    int position = -1;
    chunks: while (true)
      {
      // The first pass XORs with this key; the second pass switches to 37.
      int key = 110;
      position++;
      // Ends decoding once the next chunk would run past the packed text, keeping whatever slots
      // were filled so far.
      if (position + chunkLength > packed.length()) { labels = decoded; break; }
      String chunk = packed.substring(position, position + chunkLength);
      int pass = -1;
      while (true)
        {
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int index = 0;
        while (true)
          {
          if (charCount <= index)
            {
            String value = new String(chars).intern();
            switch (pass)
              {
              case 0:
                decoded[count++] = value;
                if ((position += chunkLength) < packedLength)
                  {
                  chunkLength = packed.charAt(position);
                  break;
                  }
                labels = decoded;
                break chunks;
              default:
                decoded[count++] = value;
                // Advancing by the chunk length lands on the char that holds the next chunk's
                // length; leaving the packed text switches to the second source and a new starting
                // length.
                if ((position += chunkLength) < packedLength)
                  {
                  chunkLength = packed.charAt(position);
                  continue chunks;
                  }
                packed = "";
                packedLength = ""
                        .length();
                chunkLength = '\b';
                position = -1;
                break;
              }
            key = 37;
            position++;
            chunk = packed.substring(position, position + chunkLength);
            pass = 0;
            break;
            }
          int mask;
          switch (index % 7)
            {
            case 0:
              mask = 23;
              break;
            case 1:
              mask = 92;
              break;
            case 2:
              mask = 44;
              break;
            case 3:
              mask = 127;
              break;
            case 4:
              mask = 52;
              break;
            case 5:
              mask = 74;
              break;
            default:
              mask = 39;
              break;
            }
          // Each char is XORed with the pass key combined with a mask that cycles through seven
          // values by position, so index 7 reuses the mask of index 0.
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
          }
        }
      }
    }
  
  //----------------------------------- ApplicationFrame implementation
  
  
  /**
  * Provides the content view title
  */
  @Override
  public String getTitle()
    {
    return labels[2];
    }
  
  
  /**
  * Provides the associated menu item description
  */
  @Override
  public String getSubtitle()
    {
    return labels[3];
    }
  
  
  /**
  * Provides the application help entry key
  */
  @Override
  public String getTooltip()
    {
    return labels[7];
    }
    
  /**
  * Returns the availability state
  */
  @Override
  public boolean isAvailable()
    {
    return true;
    }
    
  //----------------------------------- end ApplicationFrame implementation
  

  //--------------------------------------------------- constructors  
  
  
  
  public TraceTableFiller()
    {
    super(4000);
    }

  
  
  //-------------------------------------------------- internals  
  
  
  
  /**  
  * Fills the shotTable  
  */
  @Override
  public void applyShotStatics()
    {
    // a non-null result stops the fill
    RefractionModel[] contexts = ElevationCorrectionPanel.guardModels();
    //-------------------- catch-all handler
    try
      {
      
      // With no traces there is nothing to copy, and the slowness field is not notified.
      if (ensemble.traceCount() < 1) { return;}
      
      RefractionModel scontext = RefractionModel.getInstance();
      SlownessField slowField = scontext.getSlownessField();
      if (slowField == null) {return;}
        
      
      HashMap_Integers<SlownessField.Entry> items = slowField.shotEntries;

      
      EnsembleHeaderDictionary dictionary = ensemble.dictionary();
      // Resolves the header entry once so that every trace is read at the same index.
      int headerIndex = dictionary.getEntryIndex(labels[6], labels[8]);
      
      HashMap_Integer slowTableIndices = scontext.shotIndexMap();
      
      Table_Abstract slowTable = scontext.shotTable();
      int columnIndex = slowTable.column_indexOfColumn(labels[10]);

      for (int i = 0; i < ensemble.traceCount(); i++)
        {
        EnsembleTrace trace = ensemble.trace(i);
        // Maps the trace key to its row in the shot table; the same key also addresses the
        // database update.
        int recordIndex = slowTableIndices.get(trace.key);
        double elevation = trace.header().getDouble(headerIndex);
        if (contexts != null) {return;}
        // Only values strictly inside (-3000, 3000) are stored; a header of exactly 3000 leaves
        // that row and the database untouched.
        if (elevation > -3000 && elevation < 3000)
          {
          slowTable.putDouble(recordIndex, columnIndex, elevation);
          // The table is written before the database, so an exception here leaves the table row
          // changed while later traces and the notification are skipped.
          getDatabaseConnection().updateDoubleAt(
TraceTableFiller.labels[5], TraceTableFiller.labels[0], trace.key, elevation);
          }
        if (contexts != null) {break;}
        }
      // Reached only after the loop ends normally; the early returns and the catch block skip it.
      slowField.shotsUpdated();  
      } 
      //----------------- catch-all handler
      catch (Exception ex)  {ExceptionMonitor.add(ex);}
    }
    
    
  /**  
  * Fills the receiverTable  
  */
  @Override
  public void applyReceiverStatics()
    {
    // a non-null result stops the fill
    RefractionModel[] contexts = ElevationCorrectionPanel.guardModels();
    //-------------------- catch-all handler
    try
      {
      
      if (ensemble.traceCount() < 1) { return;}
      
      RefractionModel scontext = RefractionModel.getInstance();
      SlownessField slowField = scontext.getSlownessField();
      if (slowField == null) {return;}
        
      
      HashMap_Integers<SlownessField.Entry> items = slowField.receiverEntries;

      
      EnsembleHeaderDictionary dictionary = ensemble.dictionary();
      int headerIndex = dictionary.getEntryIndex(labels[4], labels[1]);
      
      HashMap_Integer slowTableIndices = scontext.receiverIndexMap();
      
      Table_Abstract slowTable = scontext.receiverTable();
      // The receiver table column and the database column both use the same label slot, while the
      // shot fill reads its table column from a different slot.
      int columnIndex = slowTable.column_indexOfColumn(labels[0]);

      for (int i = 0; i < ensemble.traceCount(); i++)
        {
        EnsembleTrace trace = ensemble.trace(i);
        int recordIndex = slowTableIndices.get(trace.key);
        double elevation = trace.header().getDouble(headerIndex);
        if (contexts != null) {return;}
        if (elevation > -3000 && elevation < 3000)
          {
          slowTable.putDouble(recordIndex, columnIndex, elevation);
          getDatabaseConnection().updateDoubleAt(
TraceTableFiller.labels[9], TraceTableFiller.labels[0], trace.key, elevation);
          }
        if (contexts != null) {break;}
        }
      // Receiver counterpart of the shot notification, likewise skipped on any early return or
      // caught exception.
      slowField.receiversUpdated();  
      } 
      //----------------- catch-all handler
      catch (Exception ex)  {ExceptionMonitor.add(ex);}
    }
  }
