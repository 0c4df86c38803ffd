/*
 * Applies moveout correction to the traces of an ensemble, stacks the corrected traces, and fills
 * a pool of spline interpolators from trace data. correctMoveout and correctMoveoutGrid read each
 * trace through a SplineInterpolator at time sqrt(t0² + (1000·x/v)²), mute samples whose stretch
 * is over a limit, and write the first and last usable t0 into two header entries. They then
 * overwrite the trace data in place. stackTracesInWindow runs correctMoveout first, then sums only
 * samples strictly between those two header values and divides by a smoothed fold. All methods
 * share the spline pool and sampleBuffer, and the class holds no locks, so one instance must not
 * be used by two threads at once.
 */
package com.BrasaLin;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class EnsembleMoveoutProcessor {

    /**
     * pool of reusable splines
     */
    protected ArrayList<SplineInterpolator> splines = new ArrayList<SplineInterpolator>();
    /**
     * Number of pool entries filled by the last buildSplines call; the moveout methods use pool
     * entry 0 and leave this count unchanged.
     */
    protected int splineCount = 0;
    /**
     * Scratch copy of one trace's samples, shared by every method; it is reallocated only when a
     * trace's length differs, so the first trace of any length other than 10 replaces it.
     */
    protected float[] sampleBuffer = new float[10];


    public EnsembleMoveoutProcessor() {
    }

    /**
     * returns the number of splines built
     */
    public int getSplineCount() {
		return splineCount;
	}

    /**
     * Performs standard stack, using spline interpolator
     *
     * @param ensemble                     Ensemble with data in data column
     * @param velocityAxisPoints           Velocity axis points
     * @param velocityAxisStart            Velocity Axis Start
     * @param velocityAxisStep             Velocity Axis Step
     * @param desiredMaximumStretchPercent Desired Maximum Stretch Percent
     * @param desiredMinimumOffset         Desired Minimum Offset
     * @param desiredMaximumOffset         Desired Maximum Offset
     */
    public float[] stackTracesInWindow(Ensemble ensemble,
                                       float[] velocityAxisPoints,
                                       float velocityAxisStart,
                                       float velocityAxisStep,
                                       double desiredMaximumStretchPercent,
                                       double desiredMinimumOffset,
                                       double desiredMaximumOffset) {
		try {
			// The ensemble's trace data is replaced here, before stacking, so the caller's
			// ensemble leaves this method already corrected; the header entries read below are the
			// ones this call writes.
			this.correctMoveout(ensemble, velocityAxisPoints, velocityAxisStart, velocityAxisStep,desiredMaximumStretchPercent);

			//create output arrays
			float[] stack = new float[velocityAxisPoints.length];
			float[] fold = new float[velocityAxisPoints.length];
			// Reused twice: first as the copy of each corrected trace, later as the smoothed fold
			// used for division.
			float[] traceTempData = new float[velocityAxisPoints.length];

			//set defaults
			for (int velocityIndex = 0; velocityIndex < velocityAxisPoints.length; velocityIndex++) {
				stack[velocityIndex] = 0;
				// Fold starts at a tiny nonzero value so a bin that no trace reaches divides 0 by
				// 1e-40 and yields 0 instead of NaN.
				fold[velocityIndex] = 1e-40f;
			}

			// An empty ensemble returns the all-zero stack.
			if (ensemble.traceCount() < 1) return stack;
			int i, j;

			EnsembleHeaderDictionary dict = ensemble.dictionary();
			int xIndex = dict.getEntryIndex(headerKeys[4], headerKeys[2]);

			int outTmoMin = dict.getEntryIndex(headerKeys[4], headerKeys[0]);
			int outTmoMax = dict.getEntryIndex(headerKeys[4], headerKeys[1]);

			float outTmin, outTmax,  x;
			double tmp;
			for (i = 0; i < ensemble.traceCount(); i++) {
				EnsembleTrace trace = ensemble.trace(i);
				Column_Abstract header = trace.header();

				//Offset min max choice
				tmp = header.getFloat(xIndex);
				// The negated test also skips a trace whose value is NaN, because both comparisons
				// are false for NaN.
				if (!(tmp >= desiredMinimumOffset && tmp <= desiredMaximumOffset)) continue;

				outTmin = header.getFloat(outTmoMin);
				outTmax = header.getFloat(outTmoMax);

				trace.data().copyToArray(traceTempData);

				x = velocityAxisStart;

				for (j = 0; j < velocityAxisPoints.length; j++) {
					// Strict bounds: a trace whose near value is still the -9999 sentinel
					// contributes from the first bin onward, up to its far value.
					if (x > outTmin && x < outTmax) {
						stack[j] = stack[j] + traceTempData[j];
						fold[j]++;
					}
					x += velocityAxisStep;
				}
				
			}

			//fill fold from neighbouring samples
			for (i = 0; i < velocityAxisPoints.length; i++) {
				traceTempData[i] = 0;
				// Window of eleven bins, clipped at both ends; for i = 0 only bins 0 to 5 are
				// read.
				for (j = (i - 5); j <= (i + 5); j++) {
					if (j < 0) continue;
					if (j < fold.length) {
						traceTempData[i] = Math.max(traceTempData[i], fold[j]);
					}
				}
			}

			//scale stack by fold
			for (i = 0; i < velocityAxisPoints.length; i++) {
				// Each bin is divided by the largest fold in its window. If bin 10 has fold 2 but
				// bin 14 has fold 4, bin 10's sum is divided by about 4, not 2.
				stack[i] = stack[i] / traceTempData[i];
			}
			return stack;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			// Failures are logged and null is returned, so callers must check for null.
			return null;
		}
	}

    /**
     * Resamples every trace onto the regular axis t0 = start + j·step, using one velocity per axis
     * point, and rewrites the trace data and its sampling.
     */
    public void correctMoveout(Ensemble ensemble,
                               float[] velocityAxisPoints,
                               float velocityAxisStart,
                               float velocityAxisStep,
                               double desiredMaximumStretchPercent) {
		try {
			if (ensemble.traceCount() < 1) return;
			int i, j;

			EnsembleHeaderDictionary dict = ensemble.dictionary();
			int xIndex = dict.getEntryIndex(headerKeys[4], headerKeys[2]);
			// Indices of the two header entries that receive, per trace, the first unmuted t0 and
			// the first t0 whose moveout time reaches the end of the input trace.
			int outTmin = dict.addEntry(headerKeys[4], headerKeys[0], DataType.Double);
			int outTmax = dict.addEntry(headerKeys[4], headerKeys[1], DataType.Double);

			SplineInterpolator spline = getSpline(0);
			// Stretch limits below 1 percent are raised to 1; for example, 10 becomes the fraction
			// 0.1.
			desiredMaximumStretchPercent = Math.max(desiredMaximumStretchPercent, 1.0) * 0.01;
			// With s = 0.1, tmp2 = sqrt(1.21 − 1) ≈ 0.458. A sample is kept when 1000·x/v <
			// tmp2·t0, which is the same as t/t0 < 1 + s.
			double tmp2 = (1 + desiredMaximumStretchPercent) * (1 + desiredMaximumStretchPercent) - 1;
			tmp2 = Math.sqrt(tmp2);

			float[] tmpTrace = new float[velocityAxisPoints.length];

			double tmp;
			FloatArrayWrapper traceData;
			for (i = 0; i < ensemble.traceCount(); i++) {
				EnsembleTrace trace = ensemble.trace(i);
				Column_Abstract header = trace.header();

				tmp = header.getDouble(xIndex);

				traceData = trace.data();
				if (sampleBuffer.length!=traceData.length()){  
					sampleBuffer = new float[traceData.length()];
				}
				traceData.copyToArray(sampleBuffer);
				spline.setSamples(sampleBuffer, traceData.getFirstSampleCoord_WithShifts(), traceData.getSampleInterval());
				spline.setOffset(tmp);

				boolean tmoMin_Set = false;
				boolean tmoMax_Set = false;
				float endCoord = velocityAxisStart + (velocityAxisPoints.length - 1) * velocityAxisStep;
				// The -9999 sentinel stays when no axis point passes the stretch test.
				float nearTraceCoord = -9999.0f;
				// Defaults to the last axis time when the moveout time never reaches the spline's
				// maxCoord.
				float farTraceCoord = endCoord;


				for (j = 0; j < velocityAxisPoints.length; j++) {
					float t0 = velocityAxisStart + j * velocityAxisStep;
					float v = velocityAxisPoints[j];

					//samples beyond the allowed stretch are muted
					if (t0 > (1000.0f * tmp / (v * tmp2))) {
						if (tmoMin_Set == false) {
							nearTraceCoord = t0;
							tmoMin_Set = true;
						}

						//moveout time
						float dt = 1000.0f * (float) tmp / v;
						float t = (float) Math.sqrt(t0 * t0 + dt * dt);
						// Records the first t0 whose moveout time falls at or past the last input
						// coordinate; later samples are still taken from valueAt.
						if (t >= spline.maxCoord && tmoMax_Set == false) {
							tmoMax_Set = true;
							farTraceCoord = t0;
						}
						tmpTrace[j] = spline.valueAt(t);
					} else {
						tmpTrace[j] = 0.0f;
					}

				}

				header.putFloat(outTmin, nearTraceCoord);
				header.putFloat(outTmax, farTraceCoord);

				// The trace becomes sampled at the axis step, with its first coordinate set to 0
				// rather than to velocityAxisStart.
				traceData.setFirstSampleCoord(0.0f);
				traceData.setSampleInterval(velocityAxisStep);
				traceData.insertArray(tmpTrace, tmpTrace.length);

			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			// The exception is logged and swallowed; traces already rewritten before the failure
			// stay rewritten.
			return;
		}
	}

    /**
     * Correct Moveout using grid
     *
     * @param ensemble                     Ensemble with data in data column
     * @param velocityAxisPoints           Velocity grid
     * @param velocityAxisStart            Velocity Axis Start
     * @param desiredMaximumStretchPercent Desired Maximum Stretch Percent
     */
    public void correctMoveoutGrid(Ensemble ensemble,
                                   ControlFlags2 velocityAxisPoints,
                                   float velocityAxisStart,
                                   double desiredMaximumStretchPercent) {
		try {
			if (ensemble.traceCount() < 1) return;
			int i, j;

			// The first trace's length and sample interval define the output axis for every trace,
			// so tmpTrace has numberOfSamples entries.
			int  numberOfSamples= ensemble.trace(0).data().length();


			float velocityAxisStep = ensemble.trace(0).data().getSampleInterval();
			
			// The grid must be sampled on that axis before getVelocities is called for each trace.
			velocityAxisPoints.setSampling(0, velocityAxisStep, numberOfSamples);

			EnsembleHeaderDictionary dict = ensemble.dictionary();
			int tminIndex = dict.getEntryIndex(headerKeys[4], headerKeys[3]);
			int tmaxIndex = dict.getEntryIndex(headerKeys[4], headerKeys[3]);
			int xIndex = dict.getEntryIndex(headerKeys[4], headerKeys[2]);
			int outTmin = dict.addEntry(headerKeys[4], headerKeys[0], DataType.Double);
			int outTmax = dict.addEntry(headerKeys[4], headerKeys[1], DataType.Double);

			SplineInterpolator spline = getSpline(0);
			desiredMaximumStretchPercent = Math.max(desiredMaximumStretchPercent, 1.0) * 0.01;
			double tmp2 = (1 + desiredMaximumStretchPercent) * (1 + desiredMaximumStretchPercent) - 1;
			tmp2 = Math.sqrt(tmp2);

			float[] velocityAxis;
			float[] tmpTrace = new float[numberOfSamples];

			double tmp;
			FloatArrayWrapper traceData;
			for (i = 0; i < ensemble.traceCount(); i++) {
				EnsembleTrace trace = ensemble.trace(i);
				Column_Abstract header = trace.header();

				tmp = header.getDouble(xIndex);
				// The per-trace velocity array comes from the grid using two header values; its
				// length sets how many output samples are computed, and it must not exceed
				// numberOfSamples.
				velocityAxis = velocityAxisPoints.getVelocities(header.getDouble(tminIndex), header.getDouble(tmaxIndex));

				traceData = trace.data();
				if (sampleBuffer.length!=traceData.length()){  
					sampleBuffer = new float[traceData.length()];
				}
				traceData.copyToArray(sampleBuffer);
				spline.setSamples(sampleBuffer, traceData.getFirstSampleCoord_WithShifts(), traceData.getSampleInterval());
				spline.setOffset(tmp);

				boolean tmoMin_Set = false;
				boolean tmoMax_Set = false;
				// Unlike correctMoveout, the step here is the first trace's sample interval, while
				// velocityAxisStart still offsets t0.
				float endCoord = velocityAxisStart + (velocityAxis.length - 1) * velocityAxisStep;
				float nearTraceCoord = -9999.0f;
				float farTraceCoord = endCoord;


				for (j = 0; j < velocityAxis.length; j++) {
					float t0 = velocityAxisStart + j * velocityAxisStep;
					float v = velocityAxis[j];

					//samples beyond the allowed stretch are muted
					if (t0 > (1000.0f * tmp / (v * tmp2))) {
						if (tmoMin_Set == false) {
							nearTraceCoord = t0;
							tmoMin_Set = true;
						}

						//moveout time
						float dt = 1000.0f * (float) tmp / v;
						float t = (float) Math.sqrt(t0 * t0 + dt * dt);
						if (t >= spline.maxCoord && tmoMax_Set == false) {
							tmoMax_Set = true;
							farTraceCoord = t0;
						}
						tmpTrace[j] = spline.valueAt(t);
					} else {
						tmpTrace[j] = 0.0f;
					}

				}

				header.putFloat(outTmin, nearTraceCoord);
				header.putFloat(outTmax, farTraceCoord);

				traceData.setFirstSampleCoord(0.0f);
				traceData.setSampleInterval(velocityAxisStep);
				traceData.insertArray(tmpTrace, tmpTrace.length);

			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return;
		}
	}

    /**
     * Builds the splines for each trace in the ensemble
     *
     * @param ensemble        Ensemble with data in data column
     * @param lastIndexIsZero when true, the trace selection flags are not checked
     */
    public int buildSplines(Ensemble ensemble, boolean lastIndexIsZero) throws Exception {
		try {
			EnsembleHeaderDictionary dict = ensemble.dictionary();

			// The -999 defaults keep all three flag checks off when lastIndexIsZero is true.
			int midX = -999;
			int offX = -999;
			int evenOff = -999;

			int xIndex = dict.getEntryIndex_ReturnInvalid(headerKeys[4], headerKeys[2]);
			if (!lastIndexIsZero) {
				midX = dict.getEntryIndex_ReturnInvalid(headerKeys[6], headerKeys[5]);
				offX = dict.getEntryIndex_ReturnInvalid(headerKeys[7], headerKeys[5]);
				evenOff = dict.getEntryIndex_ReturnInvalid(headerKeys[4], headerKeys[5]);

			}
			// The pool is refilled from index 0, so splines from an earlier call are overwritten
			// in order, not appended to.
			splineCount = 0;

			for (int i = 0; i < ensemble.traceCount(); i++) {
				EnsembleTrace trace = ensemble.trace(i);
				Column_Abstract header = trace.header();

				// traces with any of the flags set are skipped
				boolean accept = true;
				// Any index below zero, whether the default or a result from
				// getEntryIndex_ReturnInvalid, disables that check.
				if (midX >= 0) {
					accept = accept && !header.getBool(midX);
				}
				if (offX >= 0) {
					accept = accept && !header.getBool(offX);
				}
				if (evenOff >= 0) {
					accept = accept && !header.getBool(evenOff);
				}

				// Traces without data are skipped even when no flag is set.
				accept = accept && trace.hasData();

				if (!accept) continue;

				FloatArrayWrapper traceData = trace.data();
				if (sampleBuffer.length!=traceData.length()){  
					sampleBuffer = new float[traceData.length()];
				}
				traceData.copyToArray(sampleBuffer);

				// The pool grows only when more traces are accepted than on any earlier call.
				SplineInterpolator outputSpline = getSpline(splineCount);
				outputSpline.setSamples(sampleBuffer, traceData.getFirstSampleCoord_WithShifts(), traceData.getSampleInterval());
				outputSpline.setOffset(header.getDouble(xIndex));
				splineCount++;
			}
			return splineCount;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			// Unlike the moveout methods, this method rethrows after logging, so callers see the
			// failure.
			throw e;
		}
	}

    /**
     * clears the arrayList of the splines
     */
    public void clearSplines() {
		try {
			// Later getSpline calls rebuild pool entries as new instances.
			splines.clear();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

    /**
     * Used to fetch reusable resources from pool
     *
     * @param index Index
     */
    public SplineInterpolator getSpline(int index) throws Exception {
		try {

			// Grows the pool lazily; asking for index 3 on an empty pool creates four splines and
			// returns the last one.
			while (splines.size() <= index) {
				splines.add(new SplineInterpolator());
			}
			return splines.get(index);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

    /**
     * Header keys
     */
    private static final String[] headerKeys = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };

    /**
     * XORs each character with one of five keys picked by position modulo 5, then interns the
     * result; applying it twice gives back the input.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
