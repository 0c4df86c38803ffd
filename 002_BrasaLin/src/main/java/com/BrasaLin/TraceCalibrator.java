/*
 * Calibrates two deflection matrices from a trace table over several passes. Each pass scans every
 * row and keeps only rows with zero flags, a bin in 1..maxBin and a deflection in [1, 6000). For
 * each kept row it compares a corrected deflection with both matrices' predictions, and the
 * residual sets a squared outlier weight. Rows with a large enough residual add weighted sums to
 * both matrices, which are then averaged and smoothed bin by bin. Each pass's mean misfit sets the
 * weighting scale for the next pass, and at the end both matrices are flagged and the mean misfit
 * is written to history.
 */
package com.BrasaLin;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Refraction.RefractionModel;

public class TraceCalibrator extends AbstractWorkerTask
   {
   public int    binCount      = 1;
   public double targetBinSize = 1000;
   public boolean adaptive     = true;
   public float offset;
   public boolean limitRange;
   public double initialCap;
   
   public TraceCalibrator() {
      offset       = 30;
      limitRange   = false;
      initialCap   = 200;
      
      requiresInput  = true;
      taskName       = strings[9];
      writesOutput   = true;
      batchSize      = 512;
      enabled        = true && false;
		finished       = true;
      }

   @Override
   public boolean execute(IProgressMonitor monitor) { try {
      RefractionModel h = RefractionModel.current();

      TraceTable_Huge      traceTable      = configuration.traceTable;      // input trace table
      
   // A missing parameter gives 1, and the value is clamped, so 0 becomes 1 and 25 becomes 10.
   final int numPasses = Math.min(Math.max(parameters.int_get (strings[3], 1), 1), 10);
   
      boolean useOffsetBend = parameters.bool_get (strings[4], false);
      boolean zeroDepAngle  = parameters.bool_get (strings[8], false);
      parameters.bool_get (strings[2], false);      
      
      // Adding 0.1 keeps the divisor positive. A crossline bin size of 25 gives 1000/25.1, or 39;
      // a size of zero gives 10000, which is capped at 300. This count is the smoothing width only
      // when adaptive is off.
      binCount  = (int) (targetBinSize / (0.1 + configuration.cdpGrid.crosslineBinSize()));
      binCount  = Math.max( binCount, 1);
      binCount  = Math.min( binCount, 300);
      
      final float alphaStart = 2.0f * 10;
      final float alphaStop  = 0.5f * 10;
      float alpha = alphaStart - (alphaStart - alphaStop) / (1 - numPasses);
   
      // Progress counts rows across all passes: 3 passes of 1000 rows give 3000 steps, so row 500
      // of pass 2 shows about 50%.
      double SIProgress = 1.0 * numPasses * traceTable.rowCount();       // total progress steps
      double SIProgressVal = 0;
   
   // clear the work volumes
      configuration.deflMatrix2.resetWork(false); configuration.deflMatrix.resetWork(false);
      
      // Scale for the outlier weight; it starts at 100 and is recomputed from the mean misfit
      // after each pass.
      float misfitLevel = 100;
      float meanMisfit = 0;
      
      float lastDefl;
   
   for (int n=1; n<=numPasses; n++) {
      // The input volume is fetched again on every pass and bound to the first matrix, and the
      // auxiliary volume is bound to both.
      CdpVolume volume = ProjectSession.get().inputVolume();     // input CDP volume
    
      configuration.deflMatrix.setInputVolume(volume);
      configuration.deflMatrix.setAuxiliaryVolume(ProjectSession.get().auxiliaryVolume());
      configuration.deflMatrix2.setAuxiliaryVolume(ProjectSession.get().auxiliaryVolume());
   
      monitor.setMessage_Level1( String.format (strings[1], n, numPasses) );

   // misfit statistics
      double reflDepth = 1e-10;
      double reflX     = 0;
      
   // zero the work volumes
      configuration.deflMatrix2.resetWork(false); configuration.deflMatrix.resetWork(false);
      
      // When set, every pass restarts from initialCap and discards the scale carried over from the
      // previous pass.
      if (limitRange)
         misfitLevel = (float) this.initialCap; 
   
// accumulate per-trace contributions
   long rowIndex = 0;
   
   while (rowIndex < traceTable.rowCount()) {      
   // update progress
      SIProgressVal ++;
      
   float traceOffset = traceTable.getFloat(rowIndex, configuration.offsetColumn);
   float rawStressShift = traceTable.getFloat(rowIndex, configuration.stressShiftColumn);
   float defl6000 = traceTable.getFloat(rowIndex, configuration.deflectionColumn);
   int binIndex = traceTable.getInt(rowIndex, configuration.binColumn);
   int flags = traceTable.getInt(rowIndex, configuration.flagsColumn);
   
   if (flags == 0 && binIndex >= 1 && binIndex <= configuration.maxBin && defl6000 < 6000 && defl6000 >= 1) {
      int d1 = traceTable.getInt(rowIndex, configuration.deflMatrixIndexColumn);                  // deflMat index
      int d2 = traceTable.getInt(rowIndex, configuration.deflMatrix2IndexColumn);                  // deflMat2 index
            
   // normalize reported deflection to match the mean of both matrices
      float defl6000n = 1000.0f*traceOffset/(0.5f*(configuration.deflMatrix.deflection(binIndex, d1) + configuration.deflMatrix2.deflection(binIndex, d2)) );
   
      lastDefl = Math.max( configuration.deflMatrix.traceDeflection(binIndex, d1, rawStressShift, useOffsetBend, zeroDepAngle), 0);     // deflection from matrix for this trace
      float lastDefl2 = Math.max( configuration.deflMatrix2.traceDeflection(binIndex, d2, rawStressShift, useOffsetBend, zeroDepAngle), 0);       // deflection from matrix2 for this trace
   
      float defl6000u = 0
         + defl6000
         + configuration.deflMatrix.baseCorrection[d1][binIndex]
         + configuration.deflMatrix.stressCorrection[d1][binIndex]
         + configuration.deflMatrix2.stressCorrection[d2][binIndex]
         ;         // guessed unstressed deflection
   
      float misfit = Math.abs(defl6000u-lastDefl2-lastDefl-defl6000n);
      // With misfitLevel 100, a misfit of 0 gives weight 1 and a misfit of 100 gives 0.5, which
      // squares to 0.25, so large residuals lose weight quickly.
      float outlierWeight = misfitLevel/(misfitLevel+misfit);
      outlierWeight *= outlierWeight;     // squared weight
      
      float rawRefl = defl6000u - lastDefl - lastDefl2;
   
   // build reflectivity contributions for this trace 
      if (rawRefl > 20.0f) {

         // Only rows whose residual exceeds 20 reach this point. The stored value is a thousandth
         // of the normalized deflection minus that residual, so 60 and 50 give 0.01.
         float effectRefl = 0.001f * (defl6000n-rawRefl);     
         rawRefl = effectRefl;
         
         // The same contribution goes into both matrices, each at its own index. It adds weighted
         // sums of reflectivity, offset times reflectivity, squared offset, offset and weight,
         // plus the unweighted misfit and a row count.
         configuration.deflMatrix.weightedReflSum[d1][binIndex] += outlierWeight * rawRefl; 
         configuration.deflMatrix.weightedOffsetReflSum[d1][binIndex] += outlierWeight * traceOffset * rawRefl; 
         configuration.deflMatrix.weightedOffsetSqSum[d1][binIndex] += outlierWeight * traceOffset * traceOffset;
         configuration.deflMatrix.weightedOffsetSum[d1][binIndex] += outlierWeight * traceOffset; 
         configuration.deflMatrix.weightSum[d1][binIndex] += outlierWeight;
         configuration.deflMatrix.misfitSum[d1][binIndex] += misfit; 
         configuration.deflMatrix.traceCount[d1][binIndex] += 1.0f; 
   
         configuration.deflMatrix2.weightedReflSum[d2][binIndex] += outlierWeight * rawRefl; 
         configuration.deflMatrix2.weightedOffsetReflSum[d2][binIndex] += outlierWeight * traceOffset * rawRefl; 
         configuration.deflMatrix2.weightedOffsetSqSum[d2][binIndex] += outlierWeight * traceOffset * traceOffset;
         configuration.deflMatrix2.weightedOffsetSum[d2][binIndex] += outlierWeight * traceOffset; 
         configuration.deflMatrix2.weightSum[d2][binIndex] += outlierWeight;
         configuration.deflMatrix2.misfitSum[d2][binIndex] += misfit; 
         configuration.deflMatrix2.traceCount[d2][binIndex] += 1.0f; 
         }
         
      // These run for every accepted row, including rows under the threshold of 20, so the mean
      // misfit covers all accepted rows.
      reflDepth += 1.0;
      reflX += misfit;
      }

      // Reports progress every 50000 rows, starting with row 0.
      if ((rowIndex % 50000) == 0) {
         monitor.setMessage_Level2( String.format (strings[7], rowIndex, traceTable.rowCount(), (float)(reflX / reflDepth) ) );
         monitor.setPercentDone(100.0 * SIProgressVal / SIProgress);     
         }

      rowIndex ++;
      }
   
   // average the accumulations
      configuration.deflMatrix.averageSums(); 
      configuration.deflMatrix2.averageSums(); 
      
   // smooth each bin
   for (int i=1; i<=configuration.maxBin; i++) {
      // The shared grid is reset before each bin is loaded, so smoothing state does not carry over
      // from the previous bin.
      DrawableItem displayCDP = configuration.cdpGrid;      // for binning

      displayCDP.resetBins(); displayCDP.resetSmoothing();   // reset for crossline (in-order) smoothing
      configuration.deflMatrix.loadBin(displayCDP, i);
      configuration.deflMatrix2.loadBin(displayCDP, i);

   // estimate the crossline bin count
      int rowCount = binCount;
      if (adaptive) { 
         // The width is 2 plus twice the whole number of inline bins that fit in the bin spacing,
         // kept within 4..40. A spacing of 100 with inline size 12.5 gives 18; a spacing of 5
         // gives 2, which is raised to 4.
         int crosslineSpacing = 2 + 2*(int)(configuration.binSpacing[i] / displayCDP.inlineBinSize());
         rowCount = Math.min( 40, Math.max( 4, crosslineSpacing));
         displayCDP.setSmoothingMode(2);
         }
      else displayCDP.setSmoothingMode(1);
   
   // determine crossline track vector offset
      float inlineOffset = offset;      
   
      displayCDP.setTrackOffset(inlineOffset);      

      System.out.println (strings[5] + Integer.toString(rowCount));
      displayCDP.setSmoothingWidth (rowCount);

      configuration.deflMatrix.smoothBin(displayCDP, i); 
      configuration.deflMatrix2.smoothBin(displayCDP, i); 
      }
   
   // Sets the next scale to three times this pass's mean misfit, held within 10..150: a mean of 20
   // gives 60, and a mean of 80 gives 150.
   meanMisfit = (float) (reflX / reflDepth);
      
   // limit misfitLevel to reasonable range
      misfitLevel = Math.min(Math.max( 3.0f*meanMisfit, 10.0f), 150.0f);
   
   // close IO access
      configuration.deflMatrix.close(); configuration.deflMatrix2.close();   
      }
   
   // mark both matrices as finished
      configuration.deflMatrix.valid = true; configuration.deflMatrix2.valid = true;
      configuration.deflMatrix.ready = true; configuration.deflMatrix2.ready = true;
      configuration.deflMatrix.complete = true; configuration.deflMatrix2.complete = true;

      // Runs only after all passes; the history gets a timestamped entry and the mean misfit from
      // the last pass.
      History history = h.getHistory();
      history.addWithTime (strings[6]);
      history.add (String.format (strings[0], meanMisfit));
      history.save();
      }
      
      catch (Exception e) { ExceptionMonitor.add(e); failureReason = e.getMessage(); failed = true; return false; }
      // Reached only if no exception was thrown. Any exception is reported, its message is kept as
      // failureReason, failed is set and false is returned.
      return true;
      }
   
    private final static String[] strings = new String[] {
      /* 0*/decode(""),
      /* 1*/decode(""),
      /* 2*/decode(""),
      /* 3*/decode(""),
      /* 4*/decode(""),
      /* 5*/decode(""),
      /* 6*/decode(""),
      /* 7*/decode(""),
      /* 8*/decode(""),
      /* 9*/decode(""),
      };

   // strings are kept XOR-masked with a repeating five-step mask
   private static String decode(String masked) {
      // Each character is XORed with a mask chosen by its position modulo 5, so index 6 uses 7;
      // the result is interned.
      char[] chars = masked.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int mask;
         switch (i % 5) {
            case 0:  mask = 85;  break;
            case 1:  mask = 7;   break;
            case 2:  mask = 121; break;
            case 3:  mask = 112; break;
            default: mask = 34;  break;
            }
         chars[i] = (char) (chars[i] ^ mask);
         }
      return new String(chars).intern();
      }
    
   }
