package com.BrasaLin.Action.Tomography.VNS;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.Tomography.VNS.TomographyStaticsData;

public class VnsSegyExporter extends BaseAction {
   public double[] cornerX = new double[3];
   public double[] cornerY;
   public int[] cornerIndices;
   public int[] traceIndices;
   public double maxTime;
   public double minTime;
   public double sampleInterval;
   public String fileName;
   public boolean outputSlowness;
   public boolean outputVelocity;
   public boolean inlineMode;
   public boolean gridMode;
   private static final String[] STRINGS;

   static {
      String[] table = new String[19];
      java.util.Arrays.fill(table, "");
      int count = decodeStrings("", '\t', 120, table, 0);
      decodeStrings("", '\u0004', 6, table, count);
      STRINGS = table;
   }

   // Reads length-prefixed, XOR-masked entries from an encoded block into the table; returns the next free slot.
   private static int decodeStrings(String block, int firstLength, int key, String[] table, int count) {
      int length = firstLength;
      int pos = 0;
      while (true) {
         char[] chars = block.substring(Math.min(pos, block.length()), Math.min(pos + length, block.length())).toCharArray();
         for (int k = 0; k < chars.length; k++) {
            chars[k] = (char) (chars[k] ^ (key ^ mask(k)));
         }
         table[count++] = new String(chars).intern();
         pos += length;
         if (pos >= block.length()) {
            return count;
         }
         length = block.charAt(pos);
         pos++;
      }
   }

   private static int mask(int index) {
      switch (index % 7) {
         case 0:
            return 37;
         case 1:
            return 53;
         case 2:
            return 78;
         case 3:
            return 65;
         case 4:
            return 104;
         case 5:
            return 54;
         default:
            return 26;
      }
   }

   public VnsSegyExporter() {
      this.cornerY = new double[3];
      this.cornerIndices = new int[3];
      this.traceIndices = new int[3];
      this.maxTime = 0.0;
      this.minTime = 0.0;
      this.sampleInterval = 25.0;
      this.fileName = "";
      this.outputSlowness = false;
      this.outputVelocity = false;
      this.inlineMode = false;
      this.gridMode = false;
      this.showProgress = true;
      this.actionName = STRINGS[4];
      this.cancelable = false;
      this.bufferSize = 512;
   }

   @Override
   protected void onParametersLoaded() {
   }

   @Override
   public boolean execute(IProgressMonitor monitor) {
      try {
         if (this.inlineMode) {
            return this.exportInlines(monitor);
         }

         if (this.gridMode) {
            return this.exportGrid(monitor);
         }

         RefractionModel model = RefractionModel.getInstance();
         TomographyStaticsData sData = model.getTomographyData();
         int numSamples = (int)(1.5 + (this.maxTime - this.minTime) / this.sampleInterval);
         Segy_Exporter exporter = new Segy_Exporter();
         exporter.setUnits(model.units_feet());
         exporter.fileName = this.fileName;
         exporter.sampleInterval = (float)this.sampleInterval;
         exporter.numSamples = numSamples;
         exporter.amplitudeScale = 1.0F;
         float[] output = new float[numSamples];
         exporter.dictionary = new Segy_Dictionary();
         exporter.dictionary.addEntry(STRINGS[12], STRINGS[8], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
         exporter.dictionary.addEntry(STRINGS[12], STRINGS[9], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
         exporter.dictionary.addEntry(STRINGS[12], STRINGS[17], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
         exporter.dictionary.addEntry(STRINGS[12], STRINGS[6], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
         exporter.dictionary.addEntry(STRINGS[12], STRINGS[0], DataType.Int, DataType.Int, 228, Segy_Dictionary.Modification.None, 1);
         exporter.dictionary.addEntry(STRINGS[12], STRINGS[10], DataType.Short, DataType.Short, 116, Segy_Dictionary.Modification.None, 1);
         exporter.dictionary.addEntry(STRINGS[12], STRINGS[11], DataType.Short, DataType.Short, 114, Segy_Dictionary.Modification.None, 1);
         exporter.prepareFile();
         float[][][] allVel = sData.getVelocities();
         float[][][] allSlo = sData.getSlownesses();
         float[][] allTrace = sData.getElevations();
         float[] depths = sData.getDepths();
         int numDepth = depths.length;
         float[] arrivalTimes = new float[numDepth];
         model.getGrid();

         for(int iInline = 0; iInline < sData.getNumInline(); ++iInline) {
            this.percentDone = 100.0 * iInline / sData.getNumInline();
            monitor.setPercentDone(this.percentDone);
            Ensemble traces = new Ensemble();
            int inlineSlot = traces.dictionary().addEntry(STRINGS[12], STRINGS[8], DataType.Int);
            int crosslineSlot = traces.dictionary().addEntry(STRINGS[12], STRINGS[9], DataType.Int);
            int xSlot = traces.dictionary().addEntry(STRINGS[12], STRINGS[17], DataType.Int);
            int ySlot = traces.dictionary().addEntry(STRINGS[12], STRINGS[6], DataType.Int);
            int valueSlot = traces.dictionary().addEntry(STRINGS[12], STRINGS[0], DataType.Float);
            int sampleIntervalSlot = traces.dictionary().addEntry(STRINGS[12], STRINGS[10], DataType.Short);
            int numSampleSlot = traces.dictionary().addEntry(STRINGS[12], STRINGS[11], DataType.Short);

            for(int iCrossline = 0; iCrossline < sData.getNumCrossline(); ++iCrossline) {
               EnsembleTrace trace = traces.addTrace();
               sData.loadCell(iInline, iCrossline);
               float elev = allTrace[iInline][iCrossline];

               for(int depth = 0; depth < numDepth; ++depth) {
                  arrivalTimes[depth] = elev - depths[depth];
               }

               trace.header().putInt(inlineSlot, iInline + 1000);
               trace.header().putInt(crosslineSlot, iCrossline + 1000);
               trace.header().putDouble(xSlot, sData.locationX);
               trace.header().putDouble(ySlot, sData.locationY);
               trace.header().putDouble(valueSlot, (double)elev);
               trace.header().putInt(sampleIntervalSlot, (int)this.sampleInterval);
               trace.header().putInt(numSampleSlot, numSamples);
               float[] values;
               int depthSample;
               if (this.outputVelocity) {
                  values = allSlo[iInline][iCrossline];

                  for(depthSample = 0; depthSample < numSamples; ++depthSample) {
                     double tZeroRelative = this.maxTime - (double)depthSample * this.sampleInterval;
                     output[depthSample] = this.interpolate(arrivalTimes, values, (float)tZeroRelative);
                  }

                  FloatArrayWrapper trData = trace.data();
                  trData.setSampleInterval((float)this.sampleInterval);
                  trData.insertArray(output, numSamples);
               }

               if (this.outputSlowness) {
                  values = allVel[iInline][iCrossline];

                  for(depthSample = 0; depthSample < numSamples; ++depthSample) {
                     double tZeroRelative = this.maxTime - (double)depthSample * this.sampleInterval;
                     output[depthSample] = 1000.0F / this.interpolate(arrivalTimes, values, (float)tZeroRelative);
                  }

                  FloatArrayWrapper trData = trace.data();
                  trData.setSampleInterval((float)this.sampleInterval);
                  trData.insertArray(output, numSamples);
               }
            }

            exporter.appendEnsemble(traces, false);
         }

         return true;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         return false;
      }
   }

   public boolean exportInlines(IProgressMonitor monitor) {
      try {
         RefractionModel model = RefractionModel.getInstance();
         ExecutionFlags flags = model.getGrid();
         int inlineDecimation = 1;
         int crosslineDecimation = 1;
         int firstInline = flags.inlineMin();
         int firstCrossline = flags.crosslineMin();
         int numCrossline = flags.numCrossline();
         TomographyStaticsData sData = model.getTomographyData();
         int numSamples = (int)(1.5 + (this.maxTime - this.minTime) / this.sampleInterval);
         Segy_Exporter exporter = new Segy_Exporter();
         exporter.setUnits(model.units_feet());
         exporter.fileName = this.fileName;
         exporter.sampleInterval = (float)this.sampleInterval;
         exporter.numSamples = numSamples;
         exporter.amplitudeScale = 1.0F;
         float[] output = new float[numSamples];
         exporter.dictionary = new Segy_Dictionary();
         exporter.dictionary.addEntry(STRINGS[12], STRINGS[8], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
         exporter.dictionary.addEntry(STRINGS[12], STRINGS[9], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
         exporter.dictionary.addEntry(STRINGS[12], STRINGS[13], DataType.Int, DataType.Int, 20, Segy_Dictionary.Modification.None, 1);
         exporter.dictionary.addEntry(STRINGS[12], STRINGS[17], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
         exporter.dictionary.addEntry(STRINGS[12], STRINGS[6], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
         exporter.dictionary.addEntry(STRINGS[12], STRINGS[0], DataType.Int, DataType.Int, 228, Segy_Dictionary.Modification.None, 1);
         exporter.dictionary.addEntry(STRINGS[12], STRINGS[10], DataType.Short, DataType.Short, 116, Segy_Dictionary.Modification.None, 1);
         exporter.dictionary.addEntry(STRINGS[12], STRINGS[11], DataType.Short, DataType.Short, 114, Segy_Dictionary.Modification.None, 1);
         exporter.prepareFile();
         float[] depths = sData.getDepths();
         int numDepth = depths.length;
         float[] worldValues = new float[numDepth];

         for(int iInline = flags.inlineMin(); iInline <= flags.inlineMax(); ++iInline) {
            this.percentDone = 100.0 * (double)(iInline - flags.inlineMin()) / (double)flags.numInline();
            monitor.setPercentDone(this.percentDone);
            Ensemble traces = new Ensemble();
            int inlineSlot = traces.dictionary().addEntry(STRINGS[12], STRINGS[8], DataType.Int);
            int crosslineSlot = traces.dictionary().addEntry(STRINGS[12], STRINGS[9], DataType.Int);
            int lineSlot = traces.dictionary().addEntry(STRINGS[12], STRINGS[13], DataType.Int);
            int xSlot = traces.dictionary().addEntry(STRINGS[12], STRINGS[17], DataType.Int);
            int ySlot = traces.dictionary().addEntry(STRINGS[12], STRINGS[6], DataType.Int);
            int valueSlot = traces.dictionary().addEntry(STRINGS[12], STRINGS[0], DataType.Float);
            int sampleIntervalSlot = traces.dictionary().addEntry(STRINGS[12], STRINGS[10], DataType.Short);
            int numSampleSlot = traces.dictionary().addEntry(STRINGS[12], STRINGS[11], DataType.Short);

            for(int iCrossline = flags.crosslineMin(); iCrossline <= flags.crosslineMax(); ++iCrossline) {
               EnsembleTrace trace = traces.addTrace();
               int traceNum = 1 + numCrossline * ((iInline - firstInline) / inlineDecimation) + (iCrossline - firstCrossline) / crosslineDecimation;
               double xValue = flags.getWorldX(iInline, iCrossline);
               double yValue = flags.getWorldY(iInline, iCrossline);
               sData.loadLocation(xValue, yValue, true, true, true, true);
               worldValues = sData.nodeElevations;
               trace.header().putDouble(xSlot, sData.locationX);
               trace.header().putDouble(ySlot, sData.locationY);
               trace.header().putInt(inlineSlot, iInline);
               trace.header().putInt(crosslineSlot, iCrossline);
               trace.header().putInt(lineSlot, traceNum);
               trace.header().putDouble(valueSlot, (double)worldValues[0]);
               trace.header().putInt(sampleIntervalSlot, (int)this.sampleInterval);
               trace.header().putInt(numSampleSlot, numSamples);
               float[] ans;
               int iSample;
               double time;
               if (this.outputVelocity) {
                  ans = sData.nodeSlownesses;

                  for(iSample = 0; iSample < numSamples; ++iSample) {
                     time = this.maxTime - (double)iSample * this.sampleInterval;
                     output[iSample] = this.interpolate(worldValues, ans, (float)time);
                  }

                  FloatArrayWrapper trData = trace.data();
                  trData.setSampleInterval((float)this.sampleInterval);
                  trData.insertArray(output, numSamples);
               }

               if (this.outputSlowness) {
                  ans = sData.nodeVelocities;

                  for(iSample = 0; iSample < numSamples; ++iSample) {
                     time = this.maxTime - (double)iSample * this.sampleInterval;
                     output[iSample] = 1000.0F / this.interpolate(worldValues, ans, (float)time);
                  }

                  FloatArrayWrapper trData = trace.data();
                  trData.setSampleInterval((float)this.sampleInterval);
                  trData.insertArray(output, numSamples);
               }
            }

            exporter.appendEnsemble(traces, false);
         }

         return true;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         return false;
      }
   }

   public boolean exportGrid(IProgressMonitor monitor) {
      try {
         RefractionModel model = RefractionModel.getInstance();
         int numInlineUpdate = this.traceIndices[1] - this.traceIndices[0];
         if (numInlineUpdate <= 1) {
            return false;
         }

         double dInlineX = (this.cornerX[1] - this.cornerX[0]) / (double)numInlineUpdate;
         double dInlineY = (this.cornerY[1] - this.cornerY[0]) / (double)numInlineUpdate;
         int numCrossline = this.cornerIndices[2] - this.cornerIndices[0];
         if (numCrossline <= 1) {
            return false;
         }

         double dCrosslineX = (this.cornerX[2] - this.cornerX[0]) / (double)numCrossline;
         double dCrosslineY = (this.cornerY[2] - this.cornerY[0]) / (double)numCrossline;
         TomographyStaticsData sData = model.getTomographyData();
         int numSamples = (int)(1.5 + (this.maxTime - this.minTime) / this.sampleInterval);
         Segy_Exporter exporter = new Segy_Exporter();
         exporter.setUnits(model.units_feet());
         exporter.fileName = this.fileName;
         exporter.sampleInterval = (float)this.sampleInterval;
         exporter.numSamples = numSamples;
         exporter.amplitudeScale = 1.0F;
         float[] output = new float[numSamples];
         exporter.dictionary = new Segy_Dictionary();
         exporter.dictionary.addEntry(STRINGS[2], STRINGS[16], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
         exporter.dictionary.addEntry(STRINGS[12], STRINGS[14], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
         exporter.dictionary.addEntry(STRINGS[12], STRINGS[1], DataType.Int, DataType.Int, 20, Segy_Dictionary.Modification.None, 1);
         exporter.dictionary.addEntry(STRINGS[12], STRINGS[7], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
         exporter.dictionary.addEntry(STRINGS[12], STRINGS[15], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
         exporter.dictionary.addEntry(STRINGS[12], STRINGS[5], DataType.Int, DataType.Int, 228, Segy_Dictionary.Modification.None, 1);
         exporter.dictionary.addEntry(STRINGS[12], STRINGS[3], DataType.Short, DataType.Short, 116, Segy_Dictionary.Modification.None, 1);
         exporter.dictionary.addEntry(STRINGS[12], STRINGS[18], DataType.Short, DataType.Short, 114, Segy_Dictionary.Modification.None, 1);
         exporter.prepareFile();
         float[] depths = sData.getDepths();
         int numDepth = depths.length;
         float[] worldValues = new float[numDepth];

         for(int iInline = this.cornerIndices[0]; iInline <= this.cornerIndices[2]; ++iInline) {
            double baseX = this.cornerX[0] + (double)(iInline - this.cornerIndices[0]) * dCrosslineX;
            double baseY = this.cornerY[0] + (double)(iInline - this.cornerIndices[0]) * dCrosslineY;
            this.percentDone = 100.0 * (double)(iInline - this.cornerIndices[0]) / (double)numCrossline;
            monitor.setPercentDone(this.percentDone);
            Ensemble traces = new Ensemble();
            int inlineSlot = traces.dictionary().addEntry(STRINGS[12], STRINGS[8], DataType.Int);
            int crosslineSlot = traces.dictionary().addEntry(STRINGS[12], STRINGS[9], DataType.Int);
            int lineSlot = traces.dictionary().addEntry(STRINGS[12], STRINGS[13], DataType.Int);
            int xSlot = traces.dictionary().addEntry(STRINGS[12], STRINGS[17], DataType.Int);
            int ySlot = traces.dictionary().addEntry(STRINGS[12], STRINGS[6], DataType.Int);
            int valueSlot = traces.dictionary().addEntry(STRINGS[12], STRINGS[0], DataType.Float);
            int sampleIntervalSlot = traces.dictionary().addEntry(STRINGS[12], STRINGS[10], DataType.Short);
            int numSampleSlot = traces.dictionary().addEntry(STRINGS[12], STRINGS[11], DataType.Short);

            // Traces run from corner 0 to corner 1 inclusive, numInlineUpdate + 1 per line.
            for(int iCrossline = this.traceIndices[0]; iCrossline <= this.traceIndices[1]; ++iCrossline) {
               EnsembleTrace trace = traces.addTrace();
               int traceNum = 1 + (iInline - this.cornerIndices[0]) * (numInlineUpdate + 1) + (iCrossline - this.traceIndices[0]);
               double xValue = baseX + (double)(iCrossline - this.traceIndices[0]) * dInlineX;
               double yValue = baseY + (double)(iCrossline - this.traceIndices[0]) * dInlineY;
               sData.loadLocation(xValue, yValue, true, true, true, true);
               worldValues = sData.nodeElevations;
               trace.header().putDouble(xSlot, sData.locationX);
               trace.header().putDouble(ySlot, sData.locationY);
               trace.header().putInt(inlineSlot, iInline);
               trace.header().putInt(crosslineSlot, iCrossline);
               trace.header().putInt(lineSlot, traceNum);
               trace.header().putDouble(valueSlot, (double)worldValues[0]);
               trace.header().putInt(sampleIntervalSlot, (int)this.sampleInterval);
               trace.header().putInt(numSampleSlot, numSamples);
               float[] ans;
               int iSample;
               double time;
               if (this.outputVelocity) {
                  ans = sData.nodeSlownesses;

                  for(iSample = 0; iSample < numSamples; ++iSample) {
                     time = this.maxTime - (double)iSample * this.sampleInterval;
                     output[iSample] = this.interpolate(worldValues, ans, (float)time);
                  }

                  FloatArrayWrapper trData = trace.data();
                  trData.setSampleInterval((float)this.sampleInterval);
                  trData.insertArray(output, numSamples);
               }

               if (this.outputSlowness) {
                  ans = sData.nodeVelocities;

                  for(iSample = 0; iSample < numSamples; ++iSample) {
                     time = this.maxTime - (double)iSample * this.sampleInterval;
                     output[iSample] = 1000.0F / this.interpolate(worldValues, ans, (float)time);
                  }

                  FloatArrayWrapper trData = trace.data();
                  trData.setSampleInterval((float)this.sampleInterval);
                  trData.insertArray(output, numSamples);
               }
            }

            exporter.appendEnsemble(traces, false);
         }

         return true;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         return false;
      }
   }

   // Linear interpolation along a descending axis; values outside the axis are clamped to the end points.
   protected float interpolate(float[] times, float[] vel, float tZeroRelative) {
      try {
         int numDepth = times.length;
         if (tZeroRelative >= times[0]) {
            return vel[0];
         } else if (tZeroRelative <= times[numDepth - 1]) {
            return vel[numDepth - 1];
         } else {
            for(int i = 0; i < numDepth - 1; ++i) {
               if (tZeroRelative <= times[i] && tZeroRelative >= times[i + 1]) {
                  float w = (times[i] - tZeroRelative) / (times[i] - times[i + 1]);
                  return (1.0F - w) * vel[i] + w * vel[i + 1];
               }
            }

            return vel[numDepth - 1];
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         return vel[0];
      }
   }

   protected double interpolate(double[] times, double[] vel, float tZeroRelative) {
      try {
         int numDepth = times.length;
         if (tZeroRelative >= times[0]) {
            return vel[0];
         } else if (tZeroRelative <= times[numDepth - 1]) {
            return vel[numDepth - 1];
         } else {
            for(int i = 0; i < numDepth - 1; ++i) {
               if (tZeroRelative <= times[i] && tZeroRelative >= times[i + 1]) {
                  double w = (times[i] - (double)tZeroRelative) / (times[i] - times[i + 1]);
                  return (float)((1.0 - w) * vel[i] + w * vel[i + 1]);
               }
            }

            return vel[numDepth - 1];
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         return vel[0];
      }
   }

   protected double interpolate(float[] times, double[] vel, float tZeroRelative) {
      try {
         int numDepth = times.length;
         if (tZeroRelative >= times[0]) {
            return vel[0];
         } else if (tZeroRelative <= times[numDepth - 1]) {
            return vel[numDepth - 1];
         } else {
            for(int i = 0; i < numDepth - 1; ++i) {
               if (tZeroRelative <= times[i] && tZeroRelative >= times[i + 1]) {
                  float w = (times[i] - tZeroRelative) / (times[i] - times[i + 1]);
                  return (float)((1.0F - w) * vel[i] + w * vel[i + 1]);
               }
            }

            return vel[numDepth - 1];
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         return vel[0];
      }
   }
}
