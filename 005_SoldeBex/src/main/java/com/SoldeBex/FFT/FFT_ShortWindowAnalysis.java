/*
 * Calls must run in this order: insertTraceData, computeResampledTrace, computeAllData, then
 * fftAmp, because each step reads the arrays the previous one left in the fields. The trace is
 * resampled to RESAMPLED_INTERVAL, and windows are cut every hop samples and transformed with
 * FFT_1D_Wrapper.transform. fftAmp then maps each original sample to its nearest window.
 */
package com.SoldeBex.FFT;

import com.SoldeBex.Seismic.Segy.Segy;

// Short-window amplitude spectra along a trace: one spectrum for each input sample, from the window centred nearest it.
public class FFT_ShortWindowAnalysis
{
	public static final float RESAMPLED_INTERVAL = 1f;

	protected float[] samples = new float[0];
	protected float sampleInterval = 1f;
	protected float[] resampled = new float[0];
	protected float[][] spectra = new float[0][];
	protected int hop = 1;
	protected float frequencyIncrement;

	public void insertTraceData(float[] samples, float firstSampleCoord, float sampleInterval)
	{
		this.samples = samples.clone();
		// A non-positive interval falls back to RESAMPLED_INTERVAL, so the resampling ratio stays
		// positive.
		this.sampleInterval = sampleInterval > 0 ? sampleInterval : RESAMPLED_INTERVAL;
	}

	// Resamples the trace to RESAMPLED_INTERVAL (milliseconds), the interval the windows are cut at.
	public void computeResampledTrace()
	{
		// The count keeps the same time span: 501 samples at 2 gives 500*2/1+1 = 1001 resampled
		// samples. An empty trace still gives one.
		int count = Math.max(1, (int) ((samples.length - 1) * sampleInterval / RESAMPLED_INTERVAL) + 1);
		resampled = new float[count];
		Segy.resample(samples, samples.length, sampleInterval, resampled, RESAMPLED_INTERVAL);
	}

	// Computes a spectrum for windows of windowLength ms whose centres are hopLength ms apart, Hann-tapered when asked.
	public void computeAllData(float windowLength, float hopLength, boolean taper)
	{
		// Windows are at least 2 samples wide. For example, 50 gives width 50 and n 64, so
		// frequencyIncrement is 1000/64 = 15.625.
		int width = Math.max(2, Math.round(windowLength / RESAMPLED_INTERVAL));
		int n = FFT_1D_Wrapper.paddedLength(width);
		hop = Math.max(1, Math.round(hopLength / RESAMPLED_INTERVAL));
		frequencyIncrement = 1000f / (n * RESAMPLED_INTERVAL);
		double[] weights = new double[width];
		double weightSum = 0;
		for (int i = 0; i < width; i++)
		{
			// The Hann weights are taken at sample mid-points, so neither end weight is exactly
			// zero.
			weights[i] = taper ? 0.5 - 0.5 * Math.cos(2 * Math.PI * (i + 0.5) / width) : 1;
			weightSum += weights[i];
		}
		// There is one window per hop: 1001 resampled samples with hop 4 give 1000/4+1 = 251
		// spectra.
		spectra = new float[(resampled.length - 1) / hop + 1][];
		double[] re = new double[n], im = new double[n];
		for (int w = 0; w < spectra.length; w++)
		{
			java.util.Arrays.fill(re, 0);
			java.util.Arrays.fill(im, 0);
			// Window w is centred on resampled sample w*hop; positions before the start or past
			// the end stay zero.
			int start = w * hop - width / 2;
			for (int i = 0; i < width; i++)
				if (start + i >= 0 && start + i < resampled.length)
					re[i] = resampled[start + i] * weights[i];
			FFT_1D_Wrapper.transform(re, im, false);
			spectra[w] = new float[n / 2 + 1];
			for (int k = 0; k <= n / 2; k++)
				spectra[w][k] = (float) (2 * Math.hypot(re[k], im[k]) / weightSum);
		}
	}

	public float[][] fftAmp()
	{
		float[][] amplitudes = new float[samples.length][];
		for (int i = 0; i < samples.length; i++)
		{
			// The sample's time, converted to resampled samples and divided by hop, is rounded to
			// the nearest window; the next line clamps it to the last window.
			int window = Math.round(i * sampleInterval / RESAMPLED_INTERVAL / hop);
			// Rows are shared with spectra, not copied, so samples mapped to one window share one
			// array.
			amplitudes[i] = spectra[Math.min(spectra.length - 1, window)];
		}
		return amplitudes;
	}

	public float frequencyIncrement()
	{
		return frequencyIncrement;
	}
}
