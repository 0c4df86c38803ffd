package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticTraceWorker extends EnsembleWorker_Base
{
   private static final String[] STRINGS;

   // decodes the packed string table
   static
   {
      String[] decoded = new String[58];
      java.util.Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\b';
      int position = -1;
      outer:
      while (true)
      {
         int seed = 59;
         position++;
         String chunk = packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length()));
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
                  String value = new String(chars).intern();
                  switch (stage)
                  {
                     case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < packedLength)
                        {
                           chunkLength = packed.charAt(position);
                           break;
                        }
                        STRINGS = decoded;
                        break outer;
                     default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < packedLength)
                        {
                           chunkLength = packed.charAt(position);
                           continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u0004';
                        position = -1;
                        break;
                  }
                  seed = 13;
                  position++;
                  chunk = packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length()));
                  stage = 0;
                  break;
               }
               int key;
               switch (index % 7)
               {
                  case 0:
                     key = 83;
                     break;
                  case 1:
                     key = 77;
                     break;
                  case 2:
                     key = 57;
                     break;
                  case 3:
                     key = 2;
                     break;
                  case 4:
                     key = 118;
                     break;
                  case 5:
                     key = 63;
                     break;
                  default:
                     key = 54;
                     break;
               }
               chars[index] = (char) (chars[index] ^ (seed ^ key));
               index++;
            }
         }
      }
   }

   public SyntheticTraceWorker()
   {
      try
      {
         workerName = STRINGS[45];
         workerGroup = STRINGS[9];
         workerDescription = STRINGS[18];
         requiresInput = false;
         allowsMultipleInputs = false;
         isSource = true;
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   @Override
   public String uniqueID()
   {
      return STRINGS[25];
   }

   public double rampInterpolate(double offset, double startVelocity, double endVelocity, double slowerRefOffset)
   {
      try
      {
         double RampTime = 1000.0;
         double t0 = 5000.0;                // offset at which velocity starts to change
         double t1 = 6000.0;                // offset at which velocity is fully changed
         double t2 = 6000.0 + slowerRefOffset;  // offset at which velocity starts to change to the other end
         double t3 = 6000.0 + slowerRefOffset + RampTime; // offset at which velocity is fully changed to the other end

         if (offset >= t0 && offset <= t1)
         {
            return startVelocity + (endVelocity - startVelocity) * (offset - t0) / (t1 - t0);
         }
         else if (offset >= t2 && offset <= t3)
         {
            return endVelocity + (startVelocity - endVelocity) * (offset - t2) / (t3 - t2);
         }
         else if (offset >= t1 && offset <= t2)
         {
            return endVelocity;
         }
         else
         {
            return startVelocity;
         }
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
         return 1000.0;
      }
   }

   public double computeRate(double fast, double rho)
   {
      double B = 1000.0;
      return B*rho/fast;
   }

   @Override
   public boolean prepareSource()
   {
      try
      {
         getParametersFromWidget();

         primaryPoints.clear();
         secondaryPoints.clear();
         ensembleIndex = 0;

         double maxOffset = parameters.double_get(STRINGS[40], 20000);
         double rho = parameters.double_get(STRINGS[32], 50);
         double slowFormationVelocity = parameters.double_get(STRINGS[19], 1300);
         double fastFormationVelocity = parameters.double_get(STRINGS[1], 1000);
         double slowerRefOffset = parameters.double_get(STRINGS[47], 8000);

         // keep the source velocity at least 200 above the slow formation velocity
         double VELOCITY = parameters.double_get(STRINGS[42], 2000);
         VELOCITY = Math.max(VELOCITY, slowFormationVelocity + 200);
         parameters.double_put(STRINGS[42], VELOCITY);

         // make a primary point every 50 units of offset, numbered from 1000,
         // with its velocity, period and damping
         {
            int indexID = 1000;
            for (double offset = 0.0; offset <= maxOffset; offset += 50.0, ++indexID)
            {
               GridPoint gp = new GridPoint();
               gp.index = indexID;
               gp.offset = offset;
               gp.velocity = rampInterpolate(offset, fastFormationVelocity, slowFormationVelocity, slowerRefOffset);
               gp.period = computeRate(gp.velocity, rho);

               // compute damping
               // 1/Td = βsqrt(V^2 - vdev^2)/V*vdev
               gp.damping = rho * Math.sqrt(VELOCITY * VELOCITY - gp.velocity * gp.velocity) / (VELOCITY * gp.velocity);

               primaryPoints.add(gp);
            }
         }

         // create a second set of grids offset in depth from the primary grids
         {
            int indexID = 1000;
            for (double offset = 25.0; offset <= maxOffset; offset += 50.0, ++indexID)
            {
               GridPoint gp = new GridPoint();
               gp.index = indexID;
               gp.offset = offset;
               gp.velocity = rampInterpolate(offset, fastFormationVelocity, slowFormationVelocity, slowerRefOffset);
               gp.period = computeRate(gp.velocity, rho);

               // compute damping
               // 1/Td = βsqrt(V^2 - vdev^2)/V*vdev
               gp.damping = rho * Math.sqrt(VELOCITY * VELOCITY - gp.velocity * gp.velocity) / (VELOCITY * gp.velocity);

               secondaryPoints.add(gp);
            }
         }

         return true;
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
         return true;
      }
   }

   @Override
   public boolean hasMoreEnsembles()
   {
      try
      {
         if (ensembleIndex >= secondaryPoints.size())
         {
            return false;
         }

         if (ensembleIndex == secondaryPoints.size() / 2)
         {
            System.out.println(STRINGS[23]);
         }

         double Rmax1 = parameters.double_get(STRINGS[8], 3000);
         double maxCurvatureDepth = parameters.double_get(STRINGS[24], 3000);

         GridPoint current = this.secondaryPoints.get(ensembleIndex);

         // establish the fields for the output trace
         traceEnsemble.clearTraces(false);
         final int traceNumberKey = traceEnsemble.dictionary().addEntry(STRINGS[55], STRINGS[14], DataType.Int), ensembleKey = traceEnsemble.dictionary().addEntry(STRINGS[21], STRINGS[52], DataType.Int), offsetKey = traceEnsemble.dictionary().addEntry(STRINGS[56], STRINGS[50], DataType.Double), xOffsetKey = traceEnsemble.dictionary().addEntry(STRINGS[56], STRINGS[34], DataType.Double), yOffsetKey = traceEnsemble.dictionary().addEntry(STRINGS[56], STRINGS[43], DataType.Double), pointKey = traceEnsemble.dictionary().addEntry(STRINGS[0], STRINGS[13], DataType.Int), depthKey = traceEnsemble.dictionary().addEntry(STRINGS[10], STRINGS[26], DataType.Double), velocityKey = traceEnsemble.dictionary().addEntry(STRINGS[10], STRINGS[11], DataType.Double), periodKey = traceEnsemble.dictionary().addEntry(STRINGS[10], STRINGS[6], DataType.Double);

         double[] m_velocity2 = new double[amplitudeFields.length];
         double[] m_rmax2 = new double[amplitudeFields.length];
         for (int i = 0; i < amplitudeFields.length; ++i)
         {
            m_rmax2[i] = parameters.double_get(STRINGS[24] + Integer.toString(i), 500 + 200 * i);
            m_velocity2[i] = parameters.double_get(STRINGS[15] + Integer.toString(i), 2000 + 200 * i);
         }

         float sampleInterval = 4.0f;
         float data[] = new float[(int) (maxCurvatureDepth / sampleInterval)];

         double Vmax = parameters.double_get(STRINGS[42], 2000);

         for (Iterator<GridPoint> p = primaryPoints.iterator(); p.hasNext(); )
         {
            GridPoint source = p.next();

            double r = Math.abs(source.offset - current.offset);
            if (r > Rmax1)
            {
               continue;
            }

            EnsembleTrace trace = traceEnsemble.addTrace();
            trace.header().putInt(traceNumberKey, 1);
            trace.header().putInt(ensembleKey, current.index);
            trace.header().putDouble(offsetKey, current.offset);
            trace.header().putDouble(xOffsetKey, 0.0);
            trace.header().putDouble(yOffsetKey, 1000.0);
            trace.header().putInt(pointKey, source.index);
            trace.header().putDouble(depthKey, source.offset);
            trace.header().putDouble(velocityKey, 0.0);
            trace.header().putDouble(periodKey, 1000.0);


            for (int i = 0; i < data.length; ++i)
            {
               data[i] = (float) (0.0);
            }

            for (int v = 0; v < amplitudeFields.length; ++v)
            {
               double rmax2 = 0.001f * m_rmax2[v];
               double velocity2 = m_velocity2[v];

               double delta = 0.001;

               double T1 = Math.sqrt(rmax2 * rmax2 + (r / velocity2) * (r / velocity2));
               double T2 = 0.001 * (current.period + source.period);
               double T = T1 + T2;

               for (int i = 0; i < data.length; ++i)
               {
                  float tcut = (float) (Math.abs(T - 1.0 * i * delta * sampleInterval));
                  float s = (float) (Math.cos(tcut / 0.007f) * Math.exp(-(tcut) / 0.012f));
                  data[i] = data[i] + (3.0f * s + 0.5f * (0.5f - (float) (Math.random())));
               }
            }

            // do high velocity part
            {
               double T1 = current.damping + source.damping + r / Vmax;
               double V = 0.5 * (source.velocity + current.velocity);
               double T2 = r / V;

               double T = Math.min(T1, T2);

               for (int i = 0; i < data.length; ++i)
               {
                  float tcut = (float) (Math.abs(T - 1.0 * i * 0.001 * sampleInterval));
                  float s = (float) (Math.cos(tcut / 0.007f) * Math.exp(-(tcut) / 0.012f));
                  data[i] = data[i] + 3.0f * s;
               }
            }

            trace.data().insertArray(data, data.length);
            trace.data().setSampleInterval(sampleInterval);
            trace.data().setFirstSampleCoord(0.0f);
         }

         ensembleIndex++;
         return true;
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
         return false;
      }
   }

   @Override
   public double percentDone()
   {
      return 100.0 * ensembleIndex / (0.01 + secondaryPoints.size());
   }

   @Override
   public Ensemble nextEnsemble()
   {
      return traceEnsemble;
   }

   @Override
   public void getParametersFromWidget()
   {
      try
      {
         if (layoutWidget == null)
         {
            return;
         }

         for (int i = 0; i < amplitudeFields.length; ++i)
         {
            parameters.double_put(STRINGS[2] + Integer.toString(i), Tools_Widget.extractDouble(amplitudeFields[i], 500, 100, 3000));
            parameters.double_put(STRINGS[41] + Integer.toString(i), Tools_Widget.extractDouble(rangeFields[i], 2000, 500, 100000));
         }

         parameters.double_put(STRINGS[3], Tools_Widget.extractDouble(stepField, 50, 10, 200));
         parameters.double_put(STRINGS[30], Tools_Widget.extractDouble(velocityField, 1000, 800, 3000));
         parameters.double_put(STRINGS[46], Tools_Widget.extractDouble(referenceField, 1500, 1000, 4000));
         parameters.double_put(STRINGS[29], Tools_Widget.extractDouble(stiffnessField, 8000, 2000, 20000));

         parameters.double_put(STRINGS[12], Tools_Widget.extractDouble(frequencyLimitField, 2000, 4000, 5000));

         parameters.double_put(STRINGS[36], Tools_Widget.extractDouble(spacingField, 40000, 10000, 100000));
         parameters.double_put(STRINGS[51], Tools_Widget.extractDouble(delayField, 3000, 500, 6000));
         parameters.double_put(STRINGS[24], Tools_Widget.extractDouble(maxDelayField, 3000, 1000, 10000));
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   @Override
   public boolean hasEditorWidget()
   {
      return true;
   }

   @Override
   public JComponent editorWidget() throws Exception
   {
      try
      {
         if (layoutWidget == null)
         {

            layoutWidget = LinearLayoutWidget.vert(3, null);

            GridLayoutWidget gridControl2;

            stepField = new JTextField(STRINGS[4]);
            velocityField = new JTextField(STRINGS[35]);
            referenceField = new JTextField(STRINGS[16]);
            stiffnessField = new JTextField(STRINGS[49]);
            frequencyLimitField = new JTextField(STRINGS[53]);

            spacingField = new JTextField(STRINGS[37]);
            delayField = new JTextField(STRINGS[31]);
            maxDelayField = new JTextField(STRINGS[17]);

            amplitudeFields = new JTextField[5];
            rangeFields = new JTextField[5];

            {
               gridControl2 = layoutWidget.createGridLayoutWidget(3, STRINGS[7], 0);
               int row = 0;
               gridControl2.addSimple(row++, new JLabel(STRINGS[44]), spacingField);
               gridControl2.addSimple(row++, new JLabel(STRINGS[54]), stepField);
               gridControl2.addSimple(row++, new JLabel(STRINGS[38]), velocityField);
               gridControl2.addSimple(row++, new JLabel(STRINGS[48]), referenceField);
               gridControl2.addSimple(row++, new JLabel(STRINGS[20]), stiffnessField);
               gridControl2.addSimple(row++, new JLabel(STRINGS[22]), frequencyLimitField);
               gridControl2.addSimple(row++, new JLabel(STRINGS[28]), delayField);
               gridControl2.addSimple(row++, new JLabel(STRINGS[57]), maxDelayField);
            }


            {
               gridControl2 = layoutWidget.createGridLayoutWidget(3, STRINGS[33], 0);
               for (int i = 0; i < amplitudeFields.length; ++i)
               {
                  amplitudeFields[i] = new JTextField(Integer.toString(500 + 500 * i));
                  rangeFields[i] = new JTextField(Integer.toString(2000 + 200 * i));
                  gridControl2.addSimple(i, new JLabel(STRINGS[39]), amplitudeFields[i], rangeFields[i]);
               }
            }

            layoutWidget.addStretch(10);
            {
               getParametersFromWidget();
            }


         }

         return layoutWidget;
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
         throw ex;
      }
   }

   protected void work(Ensemble ensemble) throws Exception
   {
      try
      {
         outputEnsemble = ensemble; // nothing to be done
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
         success = false;
         errorMessage = ex.getMessage();
      }
   }

   public int outputCount()
   {
      return 1;
   }

   public boolean outputValid(int finger) throws Exception
   {
      try
      {
         switch (finger)
         {
            case 0:
               return outputEnsemble != null;
         }
         return false;
      }
      catch (Exception ex)
      {
         throw ex;
      }
   }

   public String outputName(int finger) throws Exception
   {
      try
      {
         switch (finger)
         {
            case 0:
               return STRINGS[5];
         }
      }
      catch (Exception esx)
      {
         throw esx;
      }

      return STRINGS[27];
   }

   @Override
   public Ensemble output(int finger) throws Exception
   {
      try
      {
         switch (finger)
         {
            case 0:
               return outputEnsemble;
         }
         return null;
      }
      catch (Exception ex)
      {
         throw ex;
      }
   }

   public void reloadEditorWidgetFromParams()
   {
   }

   protected class GridPoint
   {
      public int index;
      public double offset;
      public double velocity;
      public double period;
      public double damping;
   }

   protected Ensemble outputEnsemble = null;

   protected ArrayList<GridPoint> primaryPoints = new ArrayList<GridPoint>();
   protected ArrayList<GridPoint> secondaryPoints = new ArrayList<GridPoint>();
   protected int ensembleIndex = 0;

   protected Ensemble traceEnsemble = new Ensemble();
   protected LinearLayoutWidget layoutWidget = null;
   protected JTextField spacingField;
   protected JTextField stepField;
   protected JTextField velocityField;
   protected JTextField referenceField;
   protected JTextField stiffnessField;
   protected JTextField frequencyLimitField;
   protected JTextField delayField;
   protected JTextField maxDelayField;

   protected JTextField amplitudeFields[] = new JTextField[5];
   protected JTextField rangeFields[];
}
