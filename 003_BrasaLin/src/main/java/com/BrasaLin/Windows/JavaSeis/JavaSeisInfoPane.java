/*
 * Shows the metadata of a JavaSeis dataset picked through a file chooser, inside a tabbed Swing
 * pane that also serves as an application frame. When the chooser reports a path, refreshFileInfo
 * opens the dataset with Seisio and fills the grid, axis-definition and trace-property tables and
 * the three axis combo boxes. refreshRawHeaders then uses JavaSeisWrapper to load trace headers
 * for the entries picked in those combos. Later combo changes reload only the headers, unless
 * suppressEvents is set. All visible text comes from the static labels array, which the static
 * initializer fills before any instance exists.
 */
package com.BrasaLin.Windows.JavaSeis;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Seismic.JavaSeis.JavaSeisWrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.javaseis.grid.GridDefinition;
import org.javaseis.io.Seisio;
import org.javaseis.properties.AxisDefinition;
import org.javaseis.properties.DataDefinition;
import org.javaseis.properties.PropertyDescription;
import org.javaseis.properties.TraceProperties;

public class JavaSeisInfoPane extends JTabbedPane
      implements ItemListener, GenericObjectListener.Listener, ApplicationFrame

{
   /**
    * Created in createMainPanel; its current path is read by both refresh methods and decides
    * whether anything is shown.
    */
   protected FileChooserWidget fileSelector;

   /**
    * The four tables live for the life of the pane; refreshes swap in new models instead of
    * replacing the tables.
    */
   protected JTable propertyTable = new JTable();
   protected JTable gridTable = new JTable();
   protected JTable axisTable = new JTable();
   protected JTable rawHeaderTable = new JTable();

   /**
    * Each label shows the name of its axis once a dataset with enough dimensions is loaded,
    * otherwise a placeholder label, and the matching combo is disabled.
    */
   protected JLabel axis5Label;
   protected JLabel axis4Label;
   protected JLabel axis3Label;

   /**
    * The combos map to zero-based axes 4, 3 and 2, one item per sample, and their selected indices
    * are what refreshRawHeaders passes to the wrapper.
    */
   protected JComboBox<String> axis5Combo;
   protected JComboBox<String> axis4Combo;
   protected JComboBox<String> axis3Combo;

   /**
    * One wrapper is reused; refreshRawHeaders resets its path on every call.
    */
   protected JavaSeisWrapper seisWrapper;
   
   /**
    * While true, itemStateChanged ignores combo events. It is set during construction and again
    * before the combos are emptied, and cleared once all three are refilled.
    */
   protected boolean suppressEvents;

   
   /**
    * The getTitle, getSubtitle and getTooltip methods all answer the ApplicationFrame queries with
    * fixed entries of labels.
    */
   @Override public String getTitle()
   {
      return(labels[32]);
   }
   
   
   @Override public String getSubtitle()
   {
      return(labels[0]);
   }
   
   
   @Override public String getTooltip()
   {
      return(labels[4]);
   }
   
   
   /**
    * No check is made: the frame is offered unconditionally.
    */
   @Override public boolean isAvailable()
   {
      return(true);
   }
   
   
   //-------------------------------------------------------------------
   // Constructor
   //-------------------------------------------------------------------
   public JavaSeisInfoPane()
   {
      axis5Label = new JLabel(labels[19], JLabel.RIGHT);
      axis4Label = new JLabel(labels[11], JLabel.RIGHT);
      axis3Label = new JLabel(labels[11], JLabel.RIGHT);

      axis5Combo = new JComboBox<String>();
      axis4Combo = new JComboBox<String>();
      axis3Combo = new JComboBox<String>();

      seisWrapper = new JavaSeisWrapper();

      //----------------
      suppressEvents = true;
      //----------------

      try
      {
         // suppressEvents is already true here, so the combo listeners attached inside
         // createHeaderPanel cannot trigger a header load before refreshFileInfo has filled the
         // combos.
         addTab(labels[1], createMainPanel() );
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   //-------------------------------------------------------------------
   // Create Main Panel
   //-------------------------------------------------------------------
   protected JComponent createMainPanel()
   {
      // Builds a horizontal split: the chooser above nested tabs with the grid/axis tables and the
      // property table on the left, the header panel on the right. On failure it returns null
      // after reporting.
      try
      {
         JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

         LinearLayoutWidget leftPanel = LinearLayoutWidget.vert(0,null);
         splitPane.setLeftComponent(leftPanel);
         
         // The pane passes itself as listener; handleGenericObjectListener reacts only when the
         // message source is this widget.
         fileSelector = new FileChooserWidget(true,false,0,
               labels[10],this);
         leftPanel.addComponent(fileSelector,0);

         JTabbedPane middleTabs = new JTabbedPane();
         leftPanel.addComponent(middleTabs,10);
         {
            middleTabs.addTab(labels[26],createTablePanel());
            middleTabs.addTab(labels[40],new JScrollPane(propertyTable));
         }

         splitPane.setRightComponent(createHeaderPanel());

         return(splitPane);
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
        return(null);
      }
   }

   //-------------------------------------------------------------------
   // Create Header Tables Panel
   //-------------------------------------------------------------------
   protected JComponent createHeaderPanel()
   {
      try
      {
         // Puts one row of three boxes, each holding an axis label and its combo, above the
         // scrolling raw-header table.
         LinearLayoutWidget panel = LinearLayoutWidget.vert(5,null);

         LinearLayoutWidget hbox = panel.createHorizontal(3,null,0);
         LinearLayoutWidget box;

         box = hbox.createHorizontal(3,labels[31],10);
         box.addComponent(axis5Label,0);
         box.addComponent(axis5Combo,4);
         
         box = hbox.createHorizontal(3,labels[2],10);
         box.addComponent(axis4Label,0);
         box.addComponent(axis4Combo,4);
         
         box = hbox.createHorizontal(3,labels[15],10);
         box.addComponent(axis3Label,0);
         box.addComponent(axis3Combo,4);

         // Listeners are attached after the combos are placed; events they deliver are filtered by
         // suppressEvents.
         axis5Combo.addItemListener(this);
         axis4Combo.addItemListener(this);
         axis3Combo.addItemListener(this);

         panel.addComponent(new JScrollPane(rawHeaderTable),10);

         return(panel);
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
        return(null);
      }
   }

   //-------------------------------------------------------------------
   // Create Grid and Axis Tables Panel
   //-------------------------------------------------------------------
   protected JComponent createTablePanel()
   {
      try
      {
         // Stacks the grid table above the axis table, each in its own scroll pane.
         LinearLayoutWidget panel = LinearLayoutWidget.vert( 5,null);

         panel.addComponent( new JScrollPane(gridTable),10);       
         panel.addComponent( new JScrollPane(axisTable),10);

         return(panel);
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
        return(null);
      }
   }

   //-------------------------------------------------------------------
   // Refresh File Info
   //-------------------------------------------------------------------
   protected void refreshFileInfo()
   {
      // Loop guard; zero unless the mode is 0
      int guard = getDefaultCode();
      try
      {
         clearTables();

         // A path that Seisio does not recognise as JavaSeis ends the refresh right after the grid
         // table is cleared.
         if(Seisio.isJavaSeis(fileSelector.getPath()) == false)
         {
            return;
         }

         // Opened with an empty mode string; the grid, data and trace-property definitions are
         // read from it, and it is closed after the last table is built.
         Seisio seisio = new Seisio(fileSelector.getPath());
         seisio.open("");

         GridDefinition gridDef = seisio.getGridDefinition();
         DataDefinition dataDef = seisio.getDataDefinition();

         // The dimension count sets the grid-table rows, the axis-table columns and which axis
         // combos are enabled.
         long ndim = gridDef.getNumDimensions();

         int row;

         //--------------
         // grid table
         //--------------
         {
            Table_Abstract t = new Table_Memory();

            int c1,c2;


            c1 = t.column_append(labels[23],DataType.Text);
            c2 = t.column_append(labels[36],DataType.Text);

            // The volumes-per-hypercube row appears only for four or more axes, so a 3D dataset
            // gets seven rows and a 4D one eight.
            if(ndim >= 4)
            {
               row = t.row_increment();
               t.putString(row,c1,labels[21]);
               t.putString(row,c2,Long.toString(gridDef.getNumVolumesPerHypercube()));
            }
            row = t.row_increment();
            t.putString(row,c1,labels[12]);
            t.putString(row,c2,Long.toString(gridDef.getNumFramesPerVolume()));

            row = t.row_increment();
            t.putString(row,c1,labels[27]);
            t.putString(row,c2,Long.toString(gridDef.getNumTracesPerFrame()));

            row = t.row_increment();
            t.putString(row,c1,labels[37]);
            t.putString(row,c2,Long.toString(gridDef.getNumSamplesPerTrace()));

            row = t.row_increment();
            t.putString(row,c1,labels[5]);
            t.putString(row,c2,Long.toString(gridDef.getNumDimensions()));


            row = t.row_increment();
            t.putString(row,c1,labels[20]);
            t.putString(row,c2,dataDef.getByteOrderString());

            row = t.row_increment();
            t.putString(row,c1,labels[9]);
            t.putString(row,c2,dataDef.getDataTypeString());

            row = t.row_increment();
            t.putString(row,c1,labels[30]);
            t.putString(row,c2,dataDef.getTraceFormatString());
            
            gridTable.setModel(new TableModelAdapter(t));
         }
             
         //--------------
         // axis definition table
         //--------------
         {
            Table_Abstract t = new Table_Memory();

            int c1;

            c1 = t.column_append(labels[3],DataType.Text);

            // cols holds the column index that column_append returned for each axis, so later
            // loops write axis i into cols[i].
            int[] cols = new int[(int)ndim];
            // Each loop below fills the current row across the axis columns, and on reaching i ==
            // ndim appends the next row and writes its name. The name of each row is thus written
            // when the previous loop finishes. For ndim = 3 this first loop adds three axis
            // columns and then row 0 for the domain strings. With guard nonzero every loop leaves
            // after index 0, before its i >= ndim branch.
            for(int i=0;;i++)
            {
               if(i >= (int)ndim)
               {
                  row = t.row_increment();
                  t.putString(row,c1,labels[34]);
                  break;
               }
               cols[i] = t.column_append(labels[28] + Integer.toString(i),DataType.Text);
               if(guard != 0)
               {
                   break;
               }
            }

            for(int i=0;;i++)
            {
               if(i >= (int)ndim)
               {
                  row = t.row_increment();
                  t.putString(row,c1,labels[39]);
                  break;
               }
               // row is the row appended at the end of the previous loop, so domains go into the
               // row named with labels[34].
               t.putString(row,cols[i],gridDef.getAxisDomainString(i));
               if(guard != 0)
               {
                   break;
               }
            }

            for(int i=0;;i++)
            {
               if(i >= (int)ndim)
               {
                  row = t.row_increment();
                  t.putString(row,c1,labels[6]);
                  break;
               }
               // Axis labels go into the row named with labels[39] and units into the one named
               // with labels[6], each appended by the loop before.
               t.putString(row,cols[i],gridDef.getAxisLabelString(i));
               if(guard != 0)
               {
                   break;
               }
            }

            for(int i=0;;i++)
            {
               if(i >= (int)ndim)
               {
                  row = t.row_increment();
                  t.putString(row,c1,labels[8]);
                  break;
               }
               t.putString(row,cols[i],gridDef.getAxisUnitsString(i));
               if(guard != 0)
               {
                   break;
               }
            }

            for(int i=0;;i++)
            {
               if(i >= (int)ndim)
               {
                  row = t.row_increment();
                  t.putString(row,c1,labels[29]);
                  break;
               }
               // Lengths, logical deltas, logical origins, physical deltas and physical origins
               // follow the same pattern, each in the row the preceding loop appended.
               t.putString(row,cols[i],Long.toString(gridDef.getAxisLength(i)));
               if(guard != 0)
               {
                   break;
               }
            }

            for(int i=0;;i++)
            {
               if(i >= (int)ndim)
               {
                  row = t.row_increment();
                  t.putString(row,c1,labels[25]);
                  break;
               }
               t.putString(row,cols[i],Long.toString(gridDef.getAxisLogicalDelta(i)));
               if(guard != 0)
               {
                   break;
               }
            }

            for(int i=0;;i++)
            {
               if(i >= (int)ndim)
               {
                  row = t.row_increment();
                  t.putString(row,c1,labels[38]);
                  break;
               }
               t.putString(row,cols[i],Long.toString(gridDef.getAxisLogicalOrigin(i)));
               if(guard != 0)
               {
                   break;
               }
            }


            for(int i=0;;i++)
            {
               if(i >= (int)ndim)
               {
                  row = t.row_increment();
                  t.putString(row,c1,labels[24]);
                  break;
               }
               t.putString(row,cols[i],Double.toString(gridDef.getAxisPhysicalDelta(i)));
               if(guard != 0)
               {
                   break;
               }
            }

            for(int i=0;;i++)
            {
               if(i >= (int)ndim)
               {
                  // The last loop's exit installs the model, then raises suppressEvents before
                  // removeAllItems so that emptying the combos does not reload headers.
                  axisTable.setModel(new TableModelAdapter(t));

                  //---------------
                  // Axis Combos
                  //---------------
                  //----------------
                  suppressEvents = true;
                  //----------------

                  axis5Combo.removeAllItems();
                  axis4Combo.removeAllItems();
                  axis3Combo.removeAllItems();
                  break;
               }
               t.putString(row,cols[i],Double.toString(gridDef.getAxisPhysicalOrigin(i)));
               if(guard != 0)
               {
                   break;
               }
            }
         }


         // For fewer than five axes the hypercube combo is disabled and shows a placeholder label.
         if(ndim < 5)
         {
            axis5Label.setText(labels[35]);
            axis5Combo.setEnabled(false);
         }
         if(ndim >= 5 || guard != 0)
         {
            // Axis index 4 is the fifth axis; each of its samples becomes one combo item.
            AxisDefinition axisDef = gridDef.getAxis(4);
            for(long i = 0;;i++)
            {
               if(i >= axisDef.getLength())
               {
                  // After all items are added the first entry is selected and the label takes the
                  // axis name from the grid definition.
                  axis5Combo.setSelectedIndex(0);
                  axis5Label.setText(gridDef.getAxisLabelString(4));
                  break;
               }
               // Both values step linearly from the origin: logical origin 1 with delta 2 gives 7
               // at i = 3, and physical origin 0.0 with delta 12.5 gives 37.5.
               long logVal = axisDef.getLogicalOrigin() + i*axisDef.getLogicalDelta();
               double physVal = axisDef.getPhysicalOrigin() + i*axisDef.getPhysicalDelta();
               // labels[16] is used as a format pattern taking an int and a float; the long
               // logical value is narrowed with a cast.
               String text = String.format(labels[16], (int)logVal, (float)physVal);
               axis5Combo.addItem(text);
               if(guard != 0)
               {
                   break;
               }
            }
            axis5Combo.setEnabled(true);
         }

         // The same scheme repeats for axis 3, and then axis 2, both formatted with labels[13].
         // Each combo is disabled when the dataset has too few axes.
         if(ndim < 4)
         {
            axis4Label.setText(labels[7]);
            axis4Combo.setEnabled(false);
         }
         if(ndim >= 4 || guard != 0)
         {
            AxisDefinition axisDef = gridDef.getAxis(3);
            for(long i = 0;;i++)
            {
               if(i >= axisDef.getLength())
               {
                  axis4Combo.setSelectedIndex(0);
                  axis4Label.setText(gridDef.getAxisLabelString(3));
                  break;
               }
               long logVal = axisDef.getLogicalOrigin() + i*axisDef.getLogicalDelta();
               double physVal = axisDef.getPhysicalOrigin() + i*axisDef.getPhysicalDelta();
               String text = String.format(labels[13], (int)logVal, (float)physVal);
               axis4Combo.addItem(text);
               if(guard != 0)
               {
                   break;
               }
            }
            axis4Combo.setEnabled(true);
         }

         if(ndim < 3)
         {
            axis3Label.setText(labels[7]);
            axis3Combo.setEnabled(false);
         }
         if(ndim >= 3 || guard != 0)
         {
            AxisDefinition axisDef = gridDef.getAxis(2);
            for(long i = 0;;i++)
            {
               if(i >= axisDef.getLength())
               {
                  axis3Combo.setSelectedIndex(0);
                  axis3Label.setText(gridDef.getAxisLabelString(2));
                  break;
               }
               long logVal = axisDef.getLogicalOrigin() + i*axisDef.getLogicalDelta();
               double physVal = axisDef.getPhysicalOrigin() + i*axisDef.getPhysicalDelta();
               String text = String.format(labels[13], (int)logVal, (float)physVal);
               axis3Combo.addItem(text);
               if(guard != 0)
               {
                   break;
               }
            }
            axis3Combo.setEnabled(true);
         }

         //----------------
         suppressEvents = false;
         //----------------
         
         
         //---------------
         // Trace properties table
         //---------------
         {
            // By this point suppressEvents is false again, after every combo has its selection.
            // One row is then added per PropertyDescription, holding its count, description,
            // format string, label and offset.
            TraceProperties traceProps = seisio.getTraceProperties();
            PropertyDescription[] props = traceProps.getTraceProperties();

            Table_Abstract t = new Table_Memory();
            int c1,c2,c3,c4,c5;

            c1 = t.column_append(labels[33],DataType.Text);
            c2 = t.column_append(labels[18],DataType.Text);
            c3 = t.column_append(labels[17],DataType.Text);
            c4 = t.column_append(labels[22],DataType.Text);
            c5 = t.column_append(labels[14],DataType.Text);

            for(int i=0;i<props.length;i++)
            {
               row = t.row_increment();
               t.putInt(row,c1,props[i].getCount());
               t.putString(row,c2,props[i].getDescription());
               t.putString(row,c3,props[i].getFormatString());
               t.putString(row,c4,props[i].getLabel());
               t.putInt(row,c5,props[i].getOffset());
               if(guard != 0)
               {
                   return;
               }
            }
            propertyTable.setModel(new TableModelAdapter(t));
         }

         // Closed only after all three tables and the combos are set from the open dataset.
         seisio.close();
         return;
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }


   //-------------------------------------------------------------------
   // Refresh Raw Headers
   //-------------------------------------------------------------------
   protected void refreshRawHeaders()
   {
      try
      {
         // The model is reset first so headers from an earlier dataset vanish even when the new
         // path is rejected.
         rawHeaderTable.setModel(new DefaultTableModel());

         seisWrapper.setJavaSeisPath(fileSelector.getPath());

         if( ! seisWrapper.valid())
         {
            return;
         }

         // Headers are loaded only for five-dimensional datasets, using the selections of the
         // axis5, axis4 and axis3 combos in that order. Other datasets leave the table empty.
         if( seisWrapper.numDimensions() == 5)
         {
            int v5 = axis5Combo.getSelectedIndex();
            int v4 = axis4Combo.getSelectedIndex();
            int v3 = axis3Combo.getSelectedIndex();

            seisWrapper.load_Cube_Volume_Frame(v5,v4,v3);
            rawHeaderTable.setModel(new TableModelAdapter(seisWrapper.rawHeaderTable()));
         }
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   @Override
   public void itemStateChanged(ItemEvent e)
   {
      try
      {
         // JComboBox fires a deselect and a select event for one change, so an enabled change can
         // run refreshRawHeaders twice.
         if (suppressEvents)
         {
            return;
         }
         refreshRawHeaders();
      }
      catch(Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }



   /**
    * Called at the start of refreshFileInfo; only the grid table's model is reset here.
    */
   protected void clearTables()
   {
      try
      {
         gridTable.setModel(new DefaultTableModel());
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   @Override
   public void handleGenericObjectListener(Object msgSrc,Object data)
   {
      try
      {
         // File info must come first: it refills the combos and sets their selections, which
         // refreshRawHeaders then reads.
         if(msgSrc == fileSelector)
         {
            refreshFileInfo();
            refreshRawHeaders();
         }
         return;
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }



   /**
    * Read only through getDefaultCode; the static initializer sets it before any instance exists.
    */
   private static int mode;
   /**
    * Indexed by fixed positions throughout the class; it holds 41 entries.
    */
   private static final String[] labels;
   // Decodes the label strings
   static {
      // Every slot starts as the fill value, so indices the decoder never reaches still hold a
      // String rather than null.
      String[] decoded = new String[41];
      java.util.Arrays.fill(decoded, "");
      int count = 0;
      String data = "";
      int dataLength = "".length();
      // Runs during class initialization, so mode is nonzero until some caller uses setMode, and
      // getDefaultCode gives 0 meanwhile.
      setMode(62);
      char chunkLength = '\b';
      int pos = -1;
      // data is read as length-prefixed chunks: the character at pos gives the next chunk's
      // length, and pos then advances past the chunk. The first chunk uses chunkLength as
      // initialised, key 98 on the first pass and 20 afterwards.
      decode:
      while(true)
      {
         int key = 98;
         pos++;
         if (pos + chunkLength > data.length()) break;
         String chunk = data.substring(pos,pos+chunkLength);
         int pass = -1;
         while(true)
         {
            char[] chars = chunk.toCharArray();
            for(int idx=0;idx<chars.length;idx++)
            {
               int mask;
               switch(idx % 7)
               {
                  case 0:
                     mask = 110;
                     break;
                  case 1:
                     mask = 17;
                     break;
                  case 2:
                     mask = 63;
                     break;
                  case 3:
                     mask = 45;
                     break;
                  case 4:
                     mask = 65;
                     break;
                  case 5:
                     mask = 69;
                     break;
                  default:
                     mask = 81;
                     break;
               }
               // Each character is XORed with the key combined with a mask picked by its position
               // modulo 7, so the pattern repeats every seven characters.
               chars[idx] = (char)(chars[idx] ^ (key ^ mask));
            }
            // Decoded strings are interned and stored in order through count.
            String value = new String(chars).intern();
            switch(pass)
            {
               case 0:
                  decoded[count++] = value;
                  if((pos += chunkLength) < dataLength)
                  {
                     chunkLength = data.charAt(pos);
                     break;
                  }
                  break decode;
               default:
                  decoded[count++] = value;
                  if((pos += chunkLength) < dataLength)
                  {
                     chunkLength = data.charAt(pos);
                     continue decode;
                  }
                  data = "";
                  dataLength = "".length();
                  chunkLength = '\t';
                  pos = -1;
                  break;
            }
            key = 20;
            pos++;
            chunk = data.substring(pos,pos+chunkLength);
            pass = 0;
         }
      }
      // Assigned once, after the loop ends.
      labels = decoded;
   }

   public static void setMode(int m) { mode = m; }
   public static int getMode() { return mode; }
   /**
    * Gives 46 when mode is 0 and 0 otherwise. For example, after setMode(0) refreshFileInfo gets
    * guard 46 and stops each axis loop after its first index.
    */
   public static int getDefaultCode() { return getMode() == 0 ? 46 : 0; }
}
