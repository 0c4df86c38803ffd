package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleOps;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Ensemble picker worker.
 */
public class PickerWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{
   protected Ensemble ensemble = null;
   protected float[] pickData = null;

   protected JTabbedPane tabs;
   protected SliderWidget sizeSlider;
   protected JTextField pickNameField;
   protected JButton actionButton;
   protected JCheckBox extraCheckBox;
   protected JCheckBox enableCheckBox;
   protected JTextField widthField;
   protected JCheckBox rangeCheckBox;
   protected JTextField rangeField;
   protected JCheckBox autoCheckBox;
   protected JTextField minField;
   protected JTextField maxField;
   
   public boolean autoScale = false;
   public double minValue = 0.0;
   public double maxValue = 0.0;

   protected String workerName = strings[20];

   private static final String[] strings;

   // decodes the string table
   static
   {
      String[] table = new String[55];
      java.util.Arrays.fill(table, "");
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = '\u0004';
      int pos = -1;
      decode: while (true)
      {
         int seed = 25;
         pos++;
         String chunk = data.substring(Math.min(pos, data.length()), Math.min(pos + chunkLength, data.length()));
         int stage = -1;
         while (true)
         {
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int index = 0;
            while (true)
            {
               if (charCount <= index)
               {
                  String decoded = new String(chars).intern();
                  switch (stage)
                  {
                     case 0:
                        table[count++] = decoded;
                        if ((pos += chunkLength) < dataLength)
                        {
                           chunkLength = data.charAt(pos);
                           break;
                        }
                        strings = table;
                        break decode;
                     default:
                        table[count++] = decoded;
                        if ((pos += chunkLength) < dataLength)
                        {
                           chunkLength = data.charAt(pos);
                           continue decode;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u0003';
                        pos = -1;
                        break;
                  }
                  seed = 48;
                  pos++;
                  chunk = data.substring(Math.min(pos, data.length()), Math.min(pos + chunkLength, data.length()));
                  stage = 0;
                  break;
               }
               int mask;
               switch (index % 7)
               {
                  case 0:
                     mask = 64;
                     break;
                  case 1:
                     mask = 33;
                     break;
                  case 2:
                     mask = 53;
                     break;
                  case 3:
                     mask = 96;
                     break;
                  case 4:
                     mask = 107;
                     break;
                  case 5:
                     mask = 100;
                     break;
                  default:
                     mask = 99;
                     break;
               }
               chars[index] = (char) (chars[index] ^ (seed ^ mask));
               index++;
            }
         }
      }
   }
   
   /**
    * Constructor
    */
   public PickerWorker() 
   {
      try
      {
         editable = true;
         title = strings[44];
         description = strings[8];
         category = strings[29];
         enabled = true;         
      }
      catch(Exception e) 
      {
         ExceptionMonitor.add(e);
      }
   }  

   /**
    * returns worker unique id
    */
   @Override
   public String uniqueID() {return strings[12];}

   //------------------------------------------------------------------
   // interface overrides
   
   /**
    * Callback when parameter was changed from gui
    * updates parameter
    */
   public void handleParameterWidgetChanged(Object widget) {
      try
      {
         saveWidgetValues(true);
      }
      catch(Exception e) 
      {
         ExceptionMonitor.add(e);
      }
   }

   /**
    * Updates the parameters with the current GUI contents
    */
   @Override
   public void getParametersFromWidget() {
      try
      {
         if (tabs == null) return;
         saveWidgetValues(false);
      }
      catch(Exception e) 
      {
         ExceptionMonitor.add(e);
      }
   }
   
   /**
    * true if this worker uses the editorWidget()
    */
   @Override
   public boolean hasEditorWidget() {return true;}
   
   /**
    * creates a gui and registers ourself as a param listener
    */
   @Override
   public JComponent editorWidget() throws Exception 
   {
      int runCode = PeakPickerWorker.getRunCode();
      try
      {
         if (tabs == null) 
         {
            RefractionModel model = RefractionModel.getInstance();
            boolean advanced = model.isAdvanced();
            tabs = new JTabbedPane();
            LinearLayoutWidget vlayout = LinearLayoutWidget.vert(3, null);
            tabs.addTab(strings[0], vlayout);
            String title = strings[52];
            JLabel header = new JLabel(title);
            header.setBorder(BorderFactory.createRaisedBevelBorder());
            vlayout.addComponent(header, 0);  
            double val = params.double_get(strings[9], 20.0);
            sizeSlider = new SliderWidget(this, null, strings[25], 0, val, 0.1, 100.0);
            sizeSlider.setRangeLocked(true);
            Tools_FontChanger.changeSizeOfFont(sizeSlider, -1, null, true);
            vlayout.addComponent(sizeSlider, 0);
            
            String name = strings[6];
            pickNameField = new JTextField(name);
            pickNameField.addActionListener(this);
            pickNameField.setEnabled(false);
            LinearLayoutWidget hlayout = vlayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[22], 0);
            LinearLayoutWidget hl2 = hlayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            hl2.addComponent(new JLabel(strings[4]), 0);
            hl2.addComponent(pickNameField, 10);
            
            String butSt = "";
            if (advanced) {
               butSt = strings[48];
               if (runCode == 0)
                  butSt = strings[16];
            }
            else
            {
               butSt = strings[16];
            }
            
            actionButton = vlayout.createButton(butSt, this, 0);
            
            if (advanced)
            {
               vlayout = LinearLayoutWidget.vert(3, null);
               tabs.addTab(strings[28], vlayout);
               enableCheckBox = new JCheckBox(strings[36]);
               boolean b = params.bool_get(strings[3], false);
               enableCheckBox.setSelected(b);
               enableCheckBox.addActionListener(this);
               
               double dval = params.double_get(strings[15], 200.0);
               widthField = new JTextField(params.double_exists(strings[15]) ? Double.toString(dval) : strings[5]);
               widthField.addActionListener(this);
               hlayout = vlayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[30], 0);
               hlayout.addComponent(new JLabel(strings[33]), 0);
               hlayout.addComponent(widthField, 10);
               hlayout.addComponent(enableCheckBox, 0);
               
               rangeCheckBox = new JCheckBox(strings[41]);
               rangeCheckBox.addActionListener(this);
               b = params.bool_get(strings[50], false);
               rangeCheckBox.setSelected(b);
               rangeField = new JTextField();
               rangeField.addActionListener(this);
               rangeField.setText(strings[53]);
               if (params.double_exists(strings[24]))
               {
                  dval = params.double_get(strings[24], 100.0);
                  rangeField.setText(Double.toString(dval));
               }   
               hlayout = vlayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[2], 0);
               hlayout.addComponent(rangeCheckBox, 0);
               hlayout.addComponent(rangeField, 10);
               rangeField.setEditable(rangeCheckBox.isSelected());
               rangeField.setEnabled(rangeCheckBox.isSelected());

               LinearLayoutWidget hultra = vlayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[31], 0);
               extraCheckBox  = new JCheckBox(strings[43]);
               b = params.bool_get(strings[39],  false);
               extraCheckBox.setSelected(b);
               extraCheckBox.addActionListener(this);
               hultra.addComponent(extraCheckBox, 0);
               hultra.addComponent(new JLabel(strings[11]), 0);
            }
            vlayout = LinearLayoutWidget.vert(3, null);
            tabs.addTab(strings[49], vlayout);
            GridLayoutWidget grid = vlayout.createGridLayoutWidget(0,strings[13],0);
            int row = 0;
            
            autoCheckBox = new JCheckBox(strings[40]);
            autoCheckBox.setSelected(params.bool_get(strings[17], false));
            grid.addComponent(autoCheckBox, row++, 1, 1.0, 10.0);

            String minStr = params.string_get(strings[35], "");
            String maxStr = params.string_get(strings[32], strings[51]);
            minField = new JTextField(minStr);
            maxField = new JTextField(maxStr);
            grid.addSimple(row++, new JLabel(strings[37]), minField);
            grid.addSimple(row++, new JLabel(strings[46]), maxField);

            vlayout.addStretch(10);
            Tools_FontChanger.changeSizeOfFont(tabs, -2, null, true);
         }
         return tabs;
      }
      catch(Exception e) 
      {
         ExceptionMonitor.add(e);
         throw e;
      }
   }
   
   /**
    * Sets a flag parameter to true
    */
   public void requestRefresh() {
      try
      {
         params.bool_put(strings[45], true);
      }
      catch(Exception e) 
      {
         ExceptionMonitor.add(e);
      }
   }


   /**
    * Saves GUI values to the parameters and optionally broadcasts the change
    */
   protected void saveWidgetValues(boolean bNotify) 
   {
      try
      {         
         if (tabs == null) {return;}
         try
         {
            params.double_put(strings[1], sizeSlider.getDoubleValue());
            if (extraCheckBox != null)
               params.bool_put(strings[27], extraCheckBox.isSelected());
         }
         catch(Exception ex) {throw asException(ex);}

         try 
         {
            if (enableCheckBox != null)
               params.bool_put(strings[54], enableCheckBox.isSelected());
         }
         catch(Exception ex) { throw asException(ex);}
            
         try 
         {
           if (widthField != null) {
              double dval = Tools_Widget.extractDouble(widthField, 200.0, 1.0, 1000.0);
              params.double_put(strings[10], dval);
           }
         }
         catch(Exception ex) { throw asException(ex); }

         try 
         {
           if (rangeCheckBox != null)
           {
              params.bool_put(strings[47], rangeCheckBox.isSelected());
              double dval = Tools_Widget.extractDouble(rangeField, 100.0, 0.0, 200000.0);
              params.double_put(strings[19], dval);
              rangeField.setEditable(rangeCheckBox.isSelected());
              rangeField.setEnabled(rangeCheckBox.isSelected());
           }
         }
         catch(Exception ex) { throw asException(ex); }
         
         try  // Scale Tab stuff handled here
         {
            params.bool_put(strings[38], autoCheckBox.isSelected());
            double dval = Tools_Widget.extractDouble(minField, 0.0, 0.0, 1000000.0);
            params.double_put(strings[26], dval);
               
            dval = Tools_Widget.extractDouble(maxField, 0.0, 0.0, 1000000.0);
            params.double_put(strings[42], dval);

            autoScale = params.bool_get(strings[17],  false); 
            minValue = params.double_get(strings[35], 0.0);
            maxValue = params.double_get(strings[32], 1000000.0);
            if (bNotify)
               broadcast(this, strings[21]);
         }
         catch(Exception ex) {throw asException(ex); }
         
      }
      catch(Exception e) 
      {
         ExceptionMonitor.add(e);
      }
   }   

   /**
    * Gets name of column to create
    */
   @Override
   public String getColumnName() 
   {
      try
      {
         String st = strings[7];
         return st;            
      }
      catch(Exception e) 
      {
         ExceptionMonitor.add(e);
      }
      return "";
   }

   
   /**
    * Callback when checkbox is changed
    * Saves widget values
    */
   @Override
   public void itemStateChanged(ItemEvent e) 
   {
      try
      {
         saveWidgetValues(true);
      }
      catch(Exception e2) 
      {
         ExceptionMonitor.add(e2);
      }
   }
   
  /**
    * callback when action is performed
    */
   @Override
   public void actionPerformed(ActionEvent e) 
   {
      try
      {
         if (actionButton == e.getSource())
             broadcast(this, strings[34]);
         else
         saveWidgetValues(true);
      }
      catch(Exception e2) 
      {
         ExceptionMonitor.add(e2);
      }

   }

   protected void work(Ensemble ens) throws Exception {
      try
      {
         RefractionModel model = RefractionModel.getInstance();
         boolean advanced = model.isAdvanced();
         
         ensemble = ens;
         boolean b1 = params.bool_get(strings[39], false);
         double silder = params.double_get(strings[9], 20.0);
         silder = Math.max(silder, 0.1);
         silder = Math.min(silder, 100.0);
         String name = strings[6];
         b1 = params.bool_get(strings[18], false);
         b1 = params.bool_get(strings[3], false);
         
         double value = params.double_get(strings[15], 200.0);
         // scale the slider value down by 100
         silder = 0.01f * silder;
         try
         {
            EnsembleOps.addPeaks(ens, name, (float)silder, b1, 0.0F, (float)value);
               
            if (b1)
               EnsembleOps.addPeak(ens, name, (float)value);
         }
         catch(Exception ex) { throw asException(ex); }
         b1 = params.bool_get(strings[50], false);
         if (b1)
         {
            value = params.double_get(strings[24], 100.0);
            EnsembleOps.addPeakRange(ens, name, 0.0F, (float)value);
         }
         
         try
         {
            ens.pickPlotData().addRequiredPick(name);
            if (!advanced) // set up style
             ens.pickPlotData().add(name,  Color.red, 9, Java2D_PointSymbol.FilledOval);
         }
         catch(Exception ex) { throw asException(ex); }

         completed = true;
         pickName = name;
      }
      catch(Exception e) 
      {
         ExceptionMonitor.add(e);
         valid = false;
         errorText = e.getMessage();
      }
   }  
   
   public int outputCount() {return 1;}
   
   public boolean outputValid(int index) throws Exception {
      try
      { 
         if (index != 0)
            return false;
         return (ensemble == null) ? false : true;   
      } 
      catch(Exception e) { throw asException(e);}
   }

   public String outputName(int index) throws Exception 
   {
      try
      {
         if (index == 0)            
            return strings[23];
         return strings[14];
      }
      catch(Exception e) { throw asException(e); }
   }

   @Override
   public Ensemble output(int index) throws Exception 
   {
      try
      {
         if (index == 0)
            return ensemble;
         return null;   
      }
      catch(Exception e) { throw asException(e); }
   }

   public void reloadEditorWidgetFromParams() {}

   private static Exception asException(Exception e) {
      return e;
   }
   
}
