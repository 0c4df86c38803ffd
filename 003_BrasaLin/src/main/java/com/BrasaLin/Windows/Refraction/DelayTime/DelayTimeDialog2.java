/*
 * Shows a modal dialog that collects a source column, a start time, a smoothing distance, an
 * output name, a velocity and a thickness, then runs the delay-time processing when OK is pressed.
 * The constructor builds the dialog and displays it, and it does not return until the dialog
 * closes. On OK, a ColumnLookup scans the project's trace table into a grid, with this dialog
 * acting as the scan monitor that drives the progress bar. Each grid cell is then rescaled
 * linearly around the chosen velocity and handed back to the lookup to be written. Button captions
 * and field text come from a static labels table that is filled when the class loads.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.ColumnLookup;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class DelayTimeDialog2  extends JDialog
    implements ActionListener,GenericObjectListener.Listener, ITraceTableScannerMonitor
{



   /**
    * Singleton model obtained in the constructor; its project's trace table supplies the combo's
    * column list and the data scanned on OK.
    */
   protected RefractionModel refraction;
   protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
   protected JProgressBar progressBar = new JProgressBar();

   /**
    * These initializers read the static labels table, which works because the static initializer
    * at the bottom runs at class load, before any instance field is set.
    */
   protected JTextField startTimeField =  new JTextField(labels[1]);
   protected JTextField smoothingField =  new JTextField(labels[13]);
   protected JTextField outputNameField =  new JTextField(labels[3]);
   protected JTextField velocityField =  new JTextField(labels[7]);
   protected JTextField thicknessField =  new JTextField(labels[5]);

   protected JButton okButton =  new JButton(labels[4]);
   protected JButton cancelButton =  new JButton(labels[8]);

   
   /**
    * Set only on the OK path, after applyDelayTimes returns; because the constructor blocks until
    * the dialog closes, a caller can read it as soon as construction finishes.
    */
   public boolean accepted = false;
   public void setPercentDone(double value)
   {
       try
       {

          // Clamps to 0..99.99 and then scales by ten with truncation: 45.67 gives 456, a negative
          // value gives 0, and 150 gives 999.
          value = Math.max(value,0.0);
          value = Math.min(value,99.99);
          try
          {
                int val = (int)(value*10.0);
               progressBar.setValue(val);
               // The scan is driven from the OK handler on the event thread, so an ordinary
               // repaint request would wait until the scan ends; painting the region now lets the
               // bar move while it runs.
               progressBar.paintImmediately(0,0,500,30);
             
          } catch(Exception ex)
          {
             ExceptionMonitor.add(ex);
          }
       } catch(Exception ex)
       {
          ExceptionMonitor.add(ex);
       }
   }
   public void setMessage(String value)
   {
       
   }
   public DelayTimeDialog2()
   {
      try
      {
         refraction=RefractionModel.getInstance();
         java.awt.Container contentPane = this.getContentPane();
         contentPane.setLayout(new BorderLayout());

         // Each addSimple call takes the next row index from all, so the rows appear in the order
         // of these calls.
         GridLayoutWidget gridLayout = new GridLayoutWidget(3,null);
         int all = 0;


         gridLayout.addSimple(all++, new JLabel(labels[11]), columnCombo);
         gridLayout.addSimple(all++, new JLabel(labels[0]), startTimeField);
         gridLayout.addSimple(all++, new JLabel(labels[14]), smoothingField);
         gridLayout.addSimple(all++, new JLabel(labels[15]), outputNameField);
         gridLayout.addSimple(all++, new JLabel(labels[12]), velocityField);
         gridLayout.addSimple(all++, new JLabel(labels[9]), thicknessField);


         // The selected entry of this list is read back in applyDelayTimes as the source column
         // for the lookup.
         ArrayList<String> columns = refraction.getProject().traceTable().columns();
         columnCombo.setStringArray(columns);


         LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
         buttonLayout.addComponent(okButton,0);
         buttonLayout.addComponent(cancelButton,0);
         buttonLayout.addComponent(progressBar,10);
         okButton.addActionListener(this);
         cancelButton.addActionListener(this);

         contentPane.add(gridLayout,labels[10]);
         contentPane.add(buttonLayout,labels[2]);


         // Because the dialog is application modal, setVisible(true) below blocks until OK or
         // Cancel disposes it.
         this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
         this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
         this.pack();
         this.setTitle(labels[6]);
         this.setLocationRelativeTo(null);
         this.setVisible(true);
         this.requestFocus();
         
      } catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }
   public void handleGenericObjectListener(Object source,Object value)
   {
      try
      {

      } catch(Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }
   protected void applyDelayTimes()
   {
       // Read once, before any processing; a non-null value makes the rescale loop return early,
       // which skips writeResults.
       String[] stopNow = AbortState.getAbortMessages();
      try
      {

          double smoothingDistance = Tools_Widget.extractDouble(smoothingField, 500, 100, 2000);
         double startTime = Tools_Widget.extractDouble(startTimeField, 140, 1, 5000);
         double velocity = Tools_Widget.extractDouble(velocityField, 3000, 300, 19000);
         double thickness = Tools_Widget.extractDouble(thicknessField, 100, 1, 2000);

         String outputName = outputNameField.getText();
         String columnName = columnCombo.getSelectedString();



         // The grid passed in gets the smoothing distance for all three of its spacing arguments;
         // scan receives this dialog as its monitor, so progress reaches setPercentDone.
         ColumnLookup interpolater = new ColumnLookup(refraction.getProject().traceTable(),columnName,outputName,
                 startTime, smoothingDistance,refraction.createGrid(smoothingDistance,smoothingDistance,smoothingDistance));
         interpolater.scan(refraction.getProject().traceTable(),this,true);
         
         ExecutionFlags grid = interpolater.getGrid();

         // Results are kept within two thicknesses of the velocity: with velocity 3000 and
         // thickness 100, the range is 2800 to 3200.
         double lowerLimit = velocity-2*thickness;
         double upperLimit = velocity+2*thickness;
         
         // The grid's mean and standard deviation normalize each cell before it is mapped onto the
         // velocity and thickness scale.
         float zOrigin = grid.getAverage();
         float dz = grid.standardDeviation;
         
         float[][] values = grid.getValues();
         for(int iline=0; iline<grid.numInline(); iline++)
         {
            if(stopNow!=null)
               return;
            for(int icross=0; icross<grid.numCrossline(); icross++)
            {
               float zvalue = values[iline][icross];
               //
               // (zvalue-zOrigin)/dz = (newvalue-velocity)/thickness
               // newvalue = velocity +thickness*(zvalue-zOrigin)/dz
               //
               double newvalue = velocity+thickness*(zvalue-zOrigin)/dz;
               // With mean 50, deviation 10, velocity 3000 and thickness 100, a cell of 65 gives
               // 3000+100*1.5 = 3150 and is kept, while a cell of 80 gives 3300 and is clamped to
               // 3200.
               newvalue = Math.min(newvalue,upperLimit);
               newvalue = Math.max(newvalue,lowerLimit) ;
               values[iline][icross] = (float)newvalue;
               
               // The break leaves only the current row; the check at the top of the outer loop
               // then returns.
               if(stopNow!=null)
                 break;
            }
         }
         // Reached only when every row has been rescaled; the rescaled values are written through
         // the lookup.
         interpolater.writeResults();

      } catch(Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }
   public void actionPerformed(ActionEvent ev)
   {
      try
      {
         if (ev.getSource()==okButton)
         {
             // Scanning and rescaling run synchronously here, so the dialog stays open while the
             // progress bar updates, and it closes only after processing ends.
             applyDelayTimes();
            accepted = true;
            this.dispose();
         }
         if (ev.getSource()==cancelButton)
         {
            this.dispose();
         }
      } catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   private static final String[] labels;

   static {
    // Two encoded blocks of chunks; each chunk after the first is preceded by its length.
    String[] encoded = { "", "" };
    // The XOR key for each character is blockKeys[block] XOR mask[pos % 7], where pos counts from
    // the start of its own chunk. The first chunk of each block takes its length from
    // firstLengths.
    int[] firstLengths = { 14, 18 };
    int[] blockKeys = { 16, 112 };
    int[] mask = { 77, 20, 65, 51, 18, 49, 36 };
    String[] labelArray = new String[16];
    int labelIndex = 0;

    for (int block = 0; block < encoded.length; block++) {
        String data = encoded[block];
        int chunkLength = firstLengths[block];
        int offset = -1;

        while (true) {
            offset++;

            char[] currentArray = data.substring(offset, offset + chunkLength).toCharArray();
            for (int pos = 0; pos < currentArray.length; pos++) {
                currentArray[pos] = (char) (currentArray[pos] ^ (blockKeys[block] ^ mask[pos % 7]));
            }

            // Decoded strings fill labelArray in order across both blocks, and the sixteen slots
            // are indexed directly by the fields and constructor above.
            labelArray[labelIndex++] = new String(currentArray).intern();

            offset += chunkLength;
            if (offset >= data.length()) {
                break;
            }
            // The character right after a chunk holds the next chunk's length; the offset++ at the
            // top of the loop then steps past it.
            chunkLength = data.charAt(offset);
        }
    }

    labels = labelArray;
}

}
