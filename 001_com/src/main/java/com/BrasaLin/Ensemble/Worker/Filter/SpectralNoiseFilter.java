package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_2D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.QC.FrequencySpikeWorker;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SpectralNoiseFilter extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener {

   //////////////////////////////////////////////////////////
   // Internal Types

   protected class TraceWindow {
      protected TraceWindow() {
         valid        = false;
         timeScale    = 1.0f;
         gainScale    = 1.0f;
         interpolator = new CubicTraceInterpolator();
      }

      public boolean valid;

      public float   sampleInterval;
      public float   firstSampleCoord;
      public float   noiseLevel;
      public float   amplitudeScale;
      public float   timeScale;
      public float   gainScale;

      public CubicTraceInterpolator interpolator;
      public float[]                spectrum;

   }

   //////////////////////////////////////////////////////////
   // Class Data

   FrequencySpikeWorker              qualityControl    = new FrequencySpikeWorker();

   protected FFT_2D_Wrapper          fftWrapper        = new FFT_2D_Wrapper();

   protected ArrayRenormalization    renormalizer      = new ArrayRenormalization();

   protected ArrayList<TraceWindow>  traceWindows      = new ArrayList<TraceWindow>();

   protected Ensemble                inputEnsemble     = null;

   protected float[]                 resampled         = null;

   //////////////////////////////////////////////////////////
   // Editor Widget

   protected LinearLayoutWidget   editorLayout;

   protected SliderWidget         secondaryPercentSlider;

   protected SliderWidget         primaryPercentSlider;

   protected JTextField           noiseWindowField;

   protected JTextField           noiseThresholdField;

   protected JTextField           startTimeField;

   protected JTextField           windowLengthField;

   //////////////////////////////////////////////////////////
   // Working Variables

   protected float[]             traceBuffer       = new float[20];

   protected int                 validTraceCount   = 0;

   double                        secondaryPercent  = 0.2;

   double                        primaryPercent    = 0.2;

   double                        startTime         = 0.2;

   double                        windowLength      = 0.2;

   int                           windowSampleCount = 100;

   double                        noiseWindow       = 0.2;

   double                        noiseThreshold    = 0.2;

   //////////////////////////////////////////////////////////
   // Encoded Strings

   private static final String[] STRINGS;

   static {
      String[] decoded = new String[33];
      java.util.Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '0';
      int position = -1;
      outer: while (true) {
         int key = 75;
         position++;
         String chunk = packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length()));
         int stage = -1;
         while (true) {
            int currentStage = stage;
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int index = 0;
            while (true) {
               if (charCount <= index) {
                  String value = new String(chars).intern();
                  switch (currentStage) {
                     case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < packedLength) {
                           chunkLength = packed.charAt(position);
                           break;
                        }
                        STRINGS = decoded;
                        break outer;
                     default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < packedLength) {
                           chunkLength = packed.charAt(position);
                           continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u000e';
                        position = -1;
                        break;
                  }
                  key = 120;
                  position++;
                  chunk = packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length()));
                  stage = 0;
                  break;
               }
               int mask;
               switch (index % 7) {
                  case 0:
                     mask = 25;
                     break;
                  case 1:
                     mask = 75;
                     break;
                  case 2:
                     mask = 91;
                     break;
                  case 3:
                     mask = 58;
                     break;
                  case 4:
                     mask = 119;
                     break;
                  case 5:
                     mask = 103;
                     break;
                  default:
                     mask = 66;
                     break;
               }
               chars[index] = (char) (chars[index] ^ (key ^ mask));
               index++;
            }
         }
      }
   }

   //////////////////////////////////////////////////////////
   // Constructor and Destructor

   public SpectralNoiseFilter() {
      try {
         configurable = true;
         String[] strings = STRINGS;
         title = strings[16];
         category = strings[1];
         description = strings[27];
         registered = true;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   //////////////////////////////////////////////////////////
   // Worker Support

   @Override
   public String uniqueID() {
      return STRINGS[4];
   }

   public void handleParameterWidgetChanged(Object changeSource) {
      try {
         applyParameters(true);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   @Override
   public void getParametersFromWidget() {
      try {

         if (this.editorLayout == null) {
            return;
         }

         applyParameters(false);

      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   @Override
   public boolean hasEditorWidget() {
      return true;
   }

   @Override
   public JComponent editorWidget() throws Exception {
      try {
         if (this.editorLayout == null) {

            this.editorLayout = LinearLayoutWidget.vert(0, null);

            // Make sure the refraction model is initialized.

            {
               RefractionModel model = RefractionModel.getInstance();
               model.initialize();
            }

            // Title Window

            {
               String      title = STRINGS[5];

               JLabel      label = new JLabel(title);

               label.setForeground(Color.blue);
               label.setBorder(BorderFactory.createRaisedBevelBorder());

               this.editorLayout.addComponent(label, 0);
            }

            // Secondary Filter Percent

            {
               int value = (int) parameters.double_get(STRINGS[31], 20.0);

               this.secondaryPercentSlider = new SliderWidget(this,
                     null,
                     STRINGS[11],
                     0,
                     value,
                     1.0,
                     99.0);

               this.secondaryPercentSlider.setRangeLocked(true);

               Tools_FontChanger.changeSizeOfFont(this.secondaryPercentSlider, 0, null, true);

               this.editorLayout.addComponent(this.secondaryPercentSlider, 0);
            }

            // Primary Filter

            {
               int value = (int) parameters.double_get(STRINGS[17], 20.0);

               this.primaryPercentSlider = new SliderWidget(this,
                     null,
                     STRINGS[0],
                     0,
                     value,
                     1.0,
                     99.0);

               this.primaryPercentSlider.setRangeLocked(true);

               Tools_FontChanger.changeSizeOfFont(this.primaryPercentSlider, 0, null, true);

               this.editorLayout.addComponent(this.primaryPercentSlider, 0);
            }

            // Parameters

            {
               double           value;
               GridLayoutWidget panel = this.editorLayout.createGridLayoutWidget(3, 0);
               int              col   = 0;

               // Start Time

               value = parameters.double_get_range(STRINGS[26], -300.0, -2000.0, 0.0);

               this.startTimeField = new JTextField(Double.toString(value));
               this.startTimeField.addActionListener(this);

               panel.addComponent(new JLabel(STRINGS[2]), col, 0);
               panel.addComponent(this.startTimeField, col++, 1, 0.0, 10.0, 1, 1);

               // Window Length

                  value = parameters.double_get_range(STRINGS[6], 500.0, 200.0, 2000.0);

                  this.windowLengthField = new JTextField(Double.toString(value));
                  this.windowLengthField.addActionListener(this);

                  panel.addComponent(new JLabel(STRINGS[3]), col, 0);
                  panel.addComponent(this.windowLengthField, col++, 1, 0.0, 10.0, 1, 1);

               // Noise Window

               value = parameters.double_get_range(STRINGS[7], 200.0, 50.0, 2000.0);

               this.noiseWindowField = new JTextField(Double.toString(value));
               this.noiseWindowField.addActionListener(this);

               panel.addComponent(new JLabel(STRINGS[13]), col, 0);
               panel.addComponent(this.noiseWindowField, col++, 1, 0.0, 10.0, 1, 1);

               // Noise Threshold

               value = parameters.double_get_range(STRINGS[23], 0.7, 0.01, 0.99);

               this.noiseThresholdField = new JTextField(Double.toString(value));
               this.noiseThresholdField.addActionListener(this);

               panel.addComponent(new JLabel(STRINGS[30]), col, 0);
               panel.addComponent(this.noiseThresholdField, col++, 1, 0.0, 10.0, 1, 1);
            }

            this.editorLayout.addStretch(10);
         }

         return this.editorLayout;

      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         throw ex;
      }
   }

   protected void applyParameters(boolean signalChanges) {
      try {

         // Primary filter percentage

         parameters.double_put(STRINGS[14], this.primaryPercentSlider.getDoubleValue());

         // Secondary filter percentage

         parameters.double_put(STRINGS[8], this.secondaryPercentSlider.getDoubleValue());

         // Start Time

         {
            double value = Tools_Widget.extractDouble(this.startTimeField, -300.0, -2000.0, 0.0);

            parameters.double_put(STRINGS[24], value);
         }

         // Window Length

         {
            double value = Tools_Widget.extractDouble(this.windowLengthField, 500.0, 200.0, 2000.0);

            parameters.double_put(STRINGS[32], value);
         }

         // Noise Window

         {
            double value = Tools_Widget.extractDouble(this.noiseWindowField, 200.0, 50.0, 2000.0);

            parameters.double_put(STRINGS[10], value);
         }

         // Noise Threshold

         {
            double value = Tools_Widget.extractDouble(this.noiseThresholdField, 0.2, 0.01, 0.99);

            try {
               parameters.double_put(STRINGS[21], value);

               if (signalChanges) {
                  this.broadcast(this, STRINGS[29]);
               }
            } catch (Exception ex) {
               throw wrapError(ex);
            }
         }

      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   @Override
   public String getColumnName() {
      try {
         String prompt = parameters.string_get(STRINGS[9], "");
         return STRINGS[28] + prompt;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
      return "";
   }

   @Override
   public void itemStateChanged(ItemEvent event) {
      try {
         this.applyParameters(true);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      try {
         this.applyParameters(true);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   //////////////////////////////////////////////////////////
   // Work Methods

   protected void filterTraces(Ensemble ensemble) {
      try {
         for (int index = 0; index < ensemble.traceCount(); index++) {
            EnsembleTrace    trace   = ensemble.trace(index);
            TraceWindow      window  = this.traceWindows.get(index);

            FloatArrayWrapper samples = trace.data();

            if (this.resampled == null) {
               this.resampled = new float[samples.length()];
            } else if (this.resampled.length != samples.length()) {
               this.resampled = new float[samples.length()];
            }

            samples.copyToArray(this.resampled);

            // Now, for each sample, we want to map its
            // old values - in the old coordinate system - to
            // the window

            window.interpolator.prepareInput(window.spectrum, (float) this.startTime, 4.0f);

            for (int sx = 0; sx < samples.length(); sx++) {
               float sampleCoord = window.firstSampleCoord + sx * window.sampleInterval;

               if (sampleCoord >= this.startTime && sampleCoord <= this.startTime + (this.windowSampleCount - 1) * 4.0f)
                  this.resampled[sx] = window.interpolator.interpolate(sampleCoord);
            }

            // Put these into the trace

            samples.insertArray(this.resampled, this.resampled.length);
         }

      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   /**
    * Here, we downsample each of the traces within an ensemble
    * and we then calculate the noise level within the window
    * for each.
    */

   protected void computeNoiseLevels(Ensemble ensemble) {
      try {

         while (this.traceWindows.size() < ensemble.traceCount()) {
            this.traceWindows.add(new TraceWindow());
         }

         // Compute the noise sample count

         int noiseWindowSamples = (int) (0.5 + (this.noiseWindow / 4.0));

         this.validTraceCount = 0;

         for (int index = 0; index < ensemble.traceCount(); index++) {
            EnsembleTrace    trace  = ensemble.trace(index);
            TraceWindow      window = this.traceWindows.get(index);

            FloatArrayWrapper data = trace.data();

            // Default Values

            window.valid = false;
            window.sampleInterval = data.getSampleInterval();
            window.firstSampleCoord = data.getFirstSampleCoord_WithShifts();
            window.noiseLevel = 1.0f;
            window.amplitudeScale = 1.0f;
            window.timeScale = 1.0f;
            window.gainScale = 1.0f;

            if (window.spectrum == null) {
               window.spectrum = new float[this.windowSampleCount];
            } else if (window.spectrum.length != this.windowSampleCount) {
               window.spectrum = new float[this.windowSampleCount];
            }

            if (data.length() > 10) {

               // Check the trace quality

               if (trace.traceOkay()) {
                  this.validTraceCount++;
                  window.valid = true;
               } else {
                  continue;
               }
            } else {

               // Skip it

               continue;
            }

            // Copy to a regular array for the interpolator.

            if (this.traceBuffer.length != data.length()) {
               this.traceBuffer = new float[data.length()];
            }

            data.copyToArray(this.traceBuffer);

            window.interpolator.prepareInput(this.traceBuffer, window.firstSampleCoord, window.sampleInterval);

            for (int sx = 0; sx < this.windowSampleCount; sx++) {
               float sampleCoord = (float) (this.startTime + (sx * 4.0f));

               window.spectrum[sx] = window.interpolator.interpolate(sampleCoord);
            }

            window.noiseLevel = this.renormalizer.computeNoiseLevel(window.spectrum, noiseWindowSamples);

            if (window.noiseLevel > this.noiseThreshold) {
               for (int sx = 0; sx < this.windowSampleCount; sx++) {
                  window.spectrum[sx] = 0.0f;
               }
            }
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   protected void work(Ensemble ensemble) throws Exception {
      try {
         // Here, we want to break the ensembles up into groups and
         // to work upon each group independently.

         this.inputEnsemble = ensemble;

         this.secondaryPercent = 0.01 * parameters.double_get(STRINGS[8], 20.0);
         this.primaryPercent = 0.01 * parameters.double_get(STRINGS[14], 35.0);
         this.startTime = parameters.double_get_range(STRINGS[24], -300.0, -2000.0, 0.0);
         this.windowLength = parameters.double_get_range(STRINGS[32], 500.0, 200.0, 2000.0);
         this.windowSampleCount = (int) (0.5 + (windowLength / 4.0));
         this.noiseWindow = parameters.double_get_range(STRINGS[10], 200.0, 50.0, 2000.0);
         this.noiseThreshold = parameters.double_get_range(STRINGS[21], 0.2, 0.01, 0.99);

         EnsembleGroupManager grouper = new EnsembleGroupManager();

         grouper.setParentEnsemble(this.inputEnsemble);

         grouper.prepareGroupsBasedOnInteger(STRINGS[15], STRINGS[18]);

         // Process each of those groups

         for (int groupIndex = 0; groupIndex < grouper.groups.size(); groupIndex++) {
            Ensemble ensemblePtr = ((EnsembleGroupManager.GroupInfo) grouper.groups.get(groupIndex)).ensemble;

            try {
               // Sort the traces within the group

               ensemblePtr.sortInt(0,
                     STRINGS[20],
                     STRINGS[25],
                     STRINGS[20],
                     STRINGS[22]);

               // If less than five traces, NOP this group

               if (ensemblePtr.traceCount() < 5) {
                  continue;
               }

               // Now, compute the noise levels for each of the traces.

               computeNoiseLevels(ensemblePtr);

               FFT_2D_Wrapper wrapper = new FFT_2D_Wrapper();

               // Okay, we need to perform a 2D filtering across this.
               // We only process the group when every trace is valid

               if (this.validTraceCount == ensemblePtr.traceCount()) {
                  wrapper.setExternalDimensions(this.windowSampleCount, this.validTraceCount);

                  // Put the traces in there...

                  for (int index = 0; index < this.validTraceCount; index++) {
                     wrapper.insertColumn_Float(index, this.traceWindows.get(index).spectrum);
                  }

                  // Hit a forward FFT

                  wrapper.forward();

                  // Then, kill off the energy we don't like

                  wrapper.filter(this.primaryPercent, this.secondaryPercent);

                  // Then do the inverse FFT

                  wrapper.inverse();

                  // Pull back in...

                  for (int index = 0; index < this.validTraceCount; index++) {
                     wrapper.getColumn_Float(index, this.traceWindows.get(index).spectrum);
                  }

                  filterTraces(ensemblePtr);
               }
            } catch (Exception ex) {
               throw wrapError(ex);
            }
         }

      } catch (Exception ex) {
         ExceptionMonitor.add(ex);

         workSucceeded = false;
         errorMessage = ex.getMessage();
      }
   }

   //////////////////////////////////////////////////////////
   // Public Methods

   public int outputCount() {
      return 1;
   }

   public boolean outputValid(int where) throws Exception {
      try {
         if (where != 0) {
            return false;
         }

         return this.inputEnsemble != null;
      } catch (Exception ex) {
         throw wrapError(ex);
      }
   }

   public String outputName(int where) throws Exception {
      try {
         if (where == 0) {
            return STRINGS[12];
         }
      } catch (Exception ex) {
         throw wrapError(ex);
      }

      return STRINGS[19];
   }

   @Override
   public Ensemble output(int where) throws Exception {
      try {

         if (where == 0) {
            return this.inputEnsemble;
         }

         return null;

      } catch (Exception ex) {
         throw wrapError(ex);
      }
   }

   public void reloadEditorWidgetFromParams() {

   }

   private static Exception wrapError(Exception ex) {
      return ex;
   }

}
