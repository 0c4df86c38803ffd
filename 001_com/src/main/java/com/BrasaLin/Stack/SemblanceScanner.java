package com.BrasaLin.Stack;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.FFT.FFT_1D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;


public class SemblanceScanner 
{
	protected boolean ready = false;
	public float[][] shifts;
	public float[][] coherence;
	protected float[] lagScores;
	protected Ensemble ensemble;
	protected int traceRadius;
	protected float windowLength;
	protected float searchRange;
	protected int lagRange;
	protected int windowSamples;
	protected int halfWindow;
	protected int sampleCount;
	protected int traceCount;
	protected int padding;
	protected int paddedLength;
	protected float sampleInterval;
	protected float firstCoord;
	protected ArrayList<PhaseTrace> phaseTraces;
	protected ArrayList<AmplitudeTrace> amplitudeTraces;
	protected int minTrace;
	protected int maxTrace;
	protected float taper = 0;
	
	// format of the diagnostic row printed by pickRow, unpacked at class load
	private static final String ROW_FORMAT;
	
	static
	{
		char[] chars = "".toCharArray();
		int key = 81;
		for(int i = 0; i < chars.length; i++)
		{
			int mask;
			switch(i % 7)
			{
				case 0:
					mask = 50;
					break;
				case 1:
					mask = 39;
					break;
				case 2:
					mask = 73;
					break;
				case 3:
					mask = 14;
					break;
				case 4:
					mask = 7;
					break;
				case 5:
					mask = 29;
					break;
				default:
					mask = 96;
					break;
			}
			chars[i] = (char)(chars[i] ^ (key ^ mask));
		}
		ROW_FORMAT = new String(chars).intern();
	}
	
	public SemblanceScanner()
	{
		phaseTraces = new ArrayList<PhaseTrace>();
		amplitudeTraces = new ArrayList<AmplitudeTrace>();
	}
	
	public boolean getReady(){ return ready; }
	
	/* **************************************************************
	 * 	runDemo
	 * 
	 * 		Build an ensemble of phase shifted sine traces and scan it
	 * 
	 * **************************************************************
	 */
	public static void runDemo()
	{
		boolean guard = ExecutionGuard.proceed();
		try
		{
			Ensemble ensemble = new Ensemble();
			
			float[] data = new float[200];
			double omega = 0.6283185307179586;	// 2 pi over a 10 sample period
			float sampleInterval = 4.0f;
			
			for(int i = 0; i < 10; i++)
			{
				EnsembleTrace et = ensemble.addTrace();
				double tShift = 1.66 * i;
				if(!guard)
					return;
				for(int j = 0; j < data.length; j++)
				{
					data[j] = (float)Math.sin(omega * (j - tShift));
					if(!guard)
						break;
				}
				et.data().insertArray(data, data.length);
				et.data().setSampleInterval(sampleInterval);
				if(!guard)
					break;
			}
			
			SemblanceScanner ss = new SemblanceScanner();
			ss.scan(ensemble, 2, 10.0f * sampleInterval, 3.0f * sampleInterval);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/* **************************************************************
	 * 	applyTaper
	 * 
	 * 		Replace the samples of each trace by its computed shifts
	 * 
	 * **************************************************************
	 */
	public void applyTaper(double percent)
	{
		boolean guard = ExecutionGuard.proceed();
		try
		{
			float fraction = 0.01f * (float)percent;
			fraction = Math.max(0, fraction);
			fraction = Math.min(1, fraction);
			float[] data = new float[sampleCount];
			
			for(int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace et = ensemble.trace(i);
				
				et.data().copyToArray(data);
				if(!guard)
					return;
				for(int j = 0; j < sampleCount; j++)
				{
					data[j] = shifts[i][j];
					
					if(!guard)
						break;
				}
				et.data().insertArray(data, sampleCount);
				if(!guard)
					return;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/* **************************************************************
	 * 	scan
	 * 
	 * 		Scan all valid positions in the passed ensemble
	 * 
	 * **************************************************************
	 */
	public void scan(Ensemble ens, int radius, float windowLength, float searchRange)
	{
		boolean halt = ExecutionGuard.halted();
		try
		{
			ready = false;
			ensemble = ens;
			this.traceRadius = radius;
			this.windowLength = windowLength;
			this.searchRange = searchRange;
			traceRadius = Math.max(1, radius);		// at least one trace on each side of center
			traceRadius = Math.min(10, traceRadius);	// at most this number of traces on left and right side
			if(!initialize())
				return;
			
			float[] valuesReal = new float[sampleCount];	// the real portion of the input traces
			float[] valuesImag = new float[sampleCount];	// the same traces rotated by 90 degrees of phase
			FFT_1D_Wrapper fft = new FFT_1D_Wrapper(sampleCount);
			
			for(int tr = 0; tr < ensemble.traceCount(); tr++)
			{
				maxTrace = 0;
				minTrace = 100000;
				if(halt)
					return;
				
				// gather the real and phase rotated values for each trace 
				//	in the vicinity of this one
				//
				for(int i = -traceRadius; i <= traceRadius; i++)
				{
					int pti = i + traceRadius;
					int tri = tr + i;
					
					// clear this phase trace
					//
					PhaseTrace pTrace = phaseTraces.get(pti);
					
					for(int j = 0; j < pTrace.real.length; j++)
					{
						pTrace.real[j] = 0;
						pTrace.imag[j] = 0;
						if(halt)
							break;
					}
					pTrace.valid = false;
					
					// are we within the valid trace range?
					//
					if((tri < 0) || (tri >= traceCount))
						continue;
					EnsembleTrace et = ensemble.trace(tri);
					et.data().copyToArray(valuesReal);
					
					// copy the real values into the one phase trace and imaginary into another
					//
					System.arraycopy(valuesReal, 0, valuesImag, 0, valuesReal.length);
					fft.rotatePhase((float)(0.5 * Math.PI), valuesImag);
					for(int j = 0; j < sampleCount; j++)
					{
						pTrace.real[padding + j] = valuesReal[j];
						pTrace.imag[padding + j] = valuesImag[j];
						if(halt)
							break;
					}
					pTrace.valid = true;
					
					// keep track of the min and max phase traces that are valid
					//
					maxTrace = Math.max(maxTrace, pti);
					minTrace = Math.min(minTrace, pti);
					if(halt)
						break;
				}
				
				// scan all possible positions on this trace
				//
				pickRow(tr);
				if(halt)
					return;
			}
			ready = true;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/* **************************************************************
	 * 	setTaper
	 * 
	 * 		The weight of the traces in a stack falls by this percent
	 * 	from the centre trace to one beyond the outermost
	 * 
	 * **************************************************************
	 */
	public void setTaper(double percent)
	{
		taper = Math.max(0, Math.min(1, 0.01f * (float)percent));
	}
	
	/* **************************************************************
	 * 	stack
	 * 
	 * 		Replace each trace by the stack of it and its neighbours
	 * 	within the radius, each taken along the shift the scan finds
	 * 
	 * **************************************************************
	 */
	public void stack(Ensemble ens, int radius, float windowLength, float searchRange)
	{
		try
		{
			scan(ens, radius, windowLength, searchRange);
			if(!ready)
				return;
			float[][] stacked = new float[traceCount][sampleCount];
			for(int tr = 0; tr < traceCount; tr++)
			{
				for(int samp = 0; samp < sampleCount; samp++)
				{
					double sum = 0, weights = 0;
					for(int i = -traceRadius; i <= traceRadius; i++)
					{
						float spot = samp + shifts[tr][samp] * i;
						int pos = (int)Math.floor(spot);
						if((tr + i < 0) || (tr + i >= traceCount) || (pos < 0) || (pos >= sampleCount))
							continue;
						FloatArrayWrapper data = ensemble.trace(tr + i).data();
						double weight = 1 - taper * Math.abs(i) / (traceRadius + 1);
						sum += weight * ((1 - (spot - pos)) * data.getSample(pos) + (spot - pos) * data.getSample(Math.min(pos + 1, sampleCount - 1)));
						weights += weight;
					}
					stacked[tr][samp] = (float)(sum / weights);
				}
			}
			for(int tr = 0; tr < traceCount; tr++)
				ensemble.trace(tr).data().insertArray(stacked[tr], sampleCount);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/* **************************************************************
	 * 	pickRow
	 * 
	 * 		Scan all time samples on this trace
	 * 
	 * **************************************************************
	 */
	protected void pickRow(int traceIndex)
	{
		boolean guard = ExecutionGuard.proceed();
		try
		{
			PhaseTrace center = phaseTraces.get(traceRadius);
			
			for(int samp = 0; samp < sampleCount; samp++)
			{
				shifts[traceIndex][samp] = 0;
				coherence[traceIndex][samp] = center.real[samp + padding];
				
				// accumulate values for each lag
				//
				int count = 0;
				if(!guard)
					return;
				for(int lag = -traceRadius; lag <= traceRadius; lag++)
				{
					int ix = lag + traceRadius;
					AmplitudeTrace ampTrace = amplitudeTraces.get(ix);
					PhaseTrace phaseTrace = phaseTraces.get(ix);
					ampTrace.ready = false;
					if(!guard)
						break;
					if(phaseTrace.valid)
						correlateTraces(center, phaseTrace, samp, ampTrace);
					if(ampTrace.ready)
						count++;
				}
	
				// find the lag (shift) with the largest amplitude
				//
				if(count >= 2)
				{
					float bestMag = 0;
					int bestLag = 0;
					for(int lag = -lagRange; lag <= lagRange; lag++)
					{
						float amp = lagEnergy(lag);
						if(amp > bestMag)
						{
							bestMag = amp;
							bestLag = lag;
						}
						lagScores[lag + lagRange] = amp;
						if(!guard)
							break;
					}
					shifts[traceIndex][samp] = bestLag;
					
					// adjust using quadratic fit
					//
					if((bestLag > -lagRange) && (bestLag < lagRange))
					{
						double leftMag = lagScores[bestLag - 1 + lagRange];
						double centerMag = lagScores[bestLag + lagRange];
						double rightMag = lagScores[bestLag + 1 + lagRange];
						double a = 0.5 * (rightMag + leftMag) - centerMag;
						double b = 0.5f * (rightMag - leftMag);
						float dx = (float)bestLag - (float)(b / (2.0 * a));
						shifts[traceIndex][samp] = dx;
					}
				}
				
				// adjust shift to a trace distance
				//
				shifts[traceIndex][samp] /= (float)traceRadius;
				
				// do an n-fold stack at this shift
				//
				double stack = 0;
				double absStack = 1e-20;
				count = 0;
				for(int i = -traceRadius; i <= traceRadius; i++)
				{
					int ix = i + traceRadius;
					PhaseTrace nbrTrace = phaseTraces.get(ix);
	
					if(!guard)
						break;
					if(!nbrTrace.valid)
						continue;
					
					float sampSpot = (float)(samp + padding + shifts[traceIndex][samp] * i);
					int sampPos = (int)sampSpot;
					float dx = sampSpot - sampPos;
					
					if((sampPos > 0) && (sampPos < (nbrTrace.real.length - 1)))
					{
						stack += (1 - dx) * nbrTrace.real[sampPos];
						stack += (dx) * nbrTrace.real[sampPos + 1];
						absStack += 1;
					}
					else
						count++;
					if(!guard)
						break;
				}
				coherence[traceIndex][samp] = (float)(stack / absStack);
				
				if(traceIndex == 5)
				{
					String label = String.format(ROW_FORMAT, 
												 samp, center.real[samp + padding], 
												 shifts[traceIndex][samp], coherence[traceIndex][samp]);
					System.out.println(label);
				}
				if(!guard)
					return;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/* **************************************************************
	 * 	lagEnergy
	 * 
	 * **************************************************************
	 */
	protected float lagEnergy(int lag)
	{
		boolean guard = ExecutionGuard.proceed();
		try
		{
			float sum = 0;
			for(int i = -traceRadius; i <= traceRadius; i++)
			{
				int ix = i + traceRadius;
				AmplitudeTrace ampTrace = amplitudeTraces.get(ix);
				if(!ampTrace.ready)
				{
					if(!guard)
						break;
					else
						continue;
				}
				float lagFactor = (float) lag * i / traceRadius;
				float pos = lagFactor + lagRange;
				int intPart = (int)pos;
				float fracPart = pos - intPart;
				if(intPart >= 0)
					sum += (1 - fracPart) * ampTrace.amplitudes[intPart];
				if(intPart + 1 < ampTrace.amplitudes.length)
					sum += (fracPart) * ampTrace.amplitudes[intPart + 1];
				if(!guard)
					break;
			}
			return sum;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return 0;
	}
	
	/* **************************************************************
	 * 	accumulateWindow
	 * 
	 * 		Walk the time window around this time sample for every lag;
	 * 	the sums are only set up.
	 * 
	 * **************************************************************
	 */
	protected void accumulateWindow(PhaseTrace center, int timeSample, 
									AmplitudeTrace ampTrace)
	{
		boolean halt = ExecutionGuard.halted();
		try
		{
			for(int lag = -lagRange; lag <= lagRange && !halt; lag++)
			{
				for(int nbr = traceRadius; nbr <= traceRadius; nbr++)
				{
					if(halt)
						break;
				}
				
				double nbrSum = 0, nbrAmp = 0, nbrEnergy = 0;
				double centerEnergy = 0;
				
				for(int dt = -halfWindow; dt <= halfWindow; dt++)
				{
					int cIndex = padding + timeSample + dt;
					int nIndex = cIndex + lag;
	
					if(halt)
						break;
				}
				if(halt)
					return;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/* **************************************************************
	 * 	correlateTraces
	 * 
	 * 		Normalized correlation of the center trace with this
	 * 	neighbor trace over the window, for each lag
	 * 
	 * **************************************************************
	 */
	protected void correlateTraces(PhaseTrace center, PhaseTrace nbr, 
								   int timeSample, AmplitudeTrace ampTrace)
	{
		try
		{
			double xx = 0, yy = 0, xy = 0, amp = 0;
			for(int dt = -halfWindow; dt <= halfWindow; dt++)
			{
				int c = padding + timeSample + dt;
				xx += center.real[c] * center.real[c] + center.imag[c] * center.imag[c];
			}
			for(int lag = -lagRange; lag <= lagRange; lag++)
			{
				yy = xy = 0;
				for(int dt = -halfWindow; dt <= halfWindow; dt++)
				{
					int c = padding + timeSample + dt, n = c + lag;
					yy += nbr.real[n] * nbr.real[n] + nbr.imag[n] * nbr.imag[n];
					xy += center.real[c] * nbr.real[n] + center.imag[c] * nbr.imag[n];
				}
				amp = (xx * yy > 0) ? xy / Math.sqrt(xx * yy) : 0;
				ampTrace.amplitudes[lag + lagRange] = (float)amp;
			}
			ampTrace.ready = xx > 0;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/* **************************************************************
	 * 	initialize
	 * 
	 * **************************************************************
	 */
	protected boolean initialize()
	{
		boolean guard = ExecutionGuard.proceed();
		try
		{
			ready = false;
			
			// we need more than 2 traces to do this
			//
			if(ensemble.traceCount() < 3)
				return false;
			
			// retrieve some basic constants from the ensemble
			//
			EnsembleTrace et = ensemble.trace(0);
			FloatArrayWrapper data = et.data();
	
			traceCount = ensemble.traceCount();
			sampleCount = data.length();
			sampleInterval = data.getSampleInterval();
			firstCoord = data.getFirstSampleCoord_WithShifts();
	
			// how many lags are we going to consider
			//
			lagRange = (int)(0.5f + searchRange / sampleInterval);
			lagRange *= traceRadius;
			lagRange = Math.max(lagRange, 2);		// have at least 2
			lagRange = Math.min(lagRange, 1000);	// at most 1000
			lagScores = new float[1 + 2 * lagRange];
	
			// how wide our window?
			//
			windowSamples = (int)(0.5f + windowLength / sampleInterval);
			windowSamples = Math.max(windowSamples, 12);
			windowSamples = Math.min(windowSamples, 200);
			halfWindow = windowSamples / 2;
			windowSamples = 1 + 2 * halfWindow;  // snap to an odd-sample window
			
			// how much extra room around the center of the traces for the padding
			//
			padding = 50 + 2 * windowSamples + lagRange;
			paddedLength = sampleCount + 2 * padding;
			
			// allocate arrays to hold stacked values and best shifts
			//
			coherence = new float[traceCount][sampleCount];
			shifts = new float[traceCount][sampleCount];
			
			// allocate the traces requisite for working time windows and lags
			//
			phaseTraces.clear();
			for(int i = -traceRadius; i <= traceRadius; i++)
			{
				PhaseTrace pt = new PhaseTrace();
				pt.real = new float[paddedLength];
				pt.imag = new float[paddedLength];
				phaseTraces.add(pt);
				if(!guard)
					break;
			}
			
			amplitudeTraces.clear();
			for(int i = -traceRadius; i <= traceRadius; i++)
			{
				AmplitudeTrace at = new AmplitudeTrace();
				at.amplitudes = new float[1 + 2 * lagRange];
				amplitudeTraces.add(at);
				if(!guard)
					break;
			}
			
			return true;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return false;
	}

	protected class PhaseTrace
	{
		public float[] real;
		public float[] imag;
		public boolean valid;
	}
	protected class AmplitudeTrace
	{
		public float[] amplitudes;  // len 2 * lagRange + 1, to hold an amp for each lag
		public boolean ready;
	}
}
