package com.SoldeBex.FFT;

import java.util.Arrays;

// FFTs of real traces (zero-padded to a power of two), used for frequency-spike detection and phase rotation.
public class FFT_1D_Wrapper
{
	protected int window;
	protected double[] re = new double[0];
	protected double[] im = new double[0];

	// window: the length (samples) of the windows whose spectra spike detection compares
	public FFT_1D_Wrapper(int window)
	{
		this.window = Math.max(1, window);
	}

	public static int paddedLength(int length)
	{
		int n = 1;
		while (n < length)
			n <<= 1;
		return n;
	}

	// In-place radix-2 complex FFT; the inverse is scaled by 1/n.
	public static void transform(double[] re, double[] im, boolean inverse)
	{
		int n = re.length;
		for (int i = 1, j = 0; i < n; i++)
		{
			int bit = n >> 1;
			for (; (j & bit) != 0; bit >>= 1)
				j ^= bit;
			j ^= bit;
			if (i < j)
			{
				double t = re[i]; re[i] = re[j]; re[j] = t;
				t = im[i]; im[i] = im[j]; im[j] = t;
			}
		}
		for (int length = 2; length <= n; length <<= 1)
		{
			double angle = (inverse ? 2 : -2) * Math.PI / length;
			double wr = Math.cos(angle), wi = Math.sin(angle);
			for (int start = 0; start < n; start += length)
			{
				double cr = 1, ci = 0;
				for (int k = 0; k < length / 2; k++)
				{
					int a = start + k, b = a + length / 2;
					double tr = re[b] * cr - im[b] * ci, ti = re[b] * ci + im[b] * cr;
					re[b] = re[a] - tr; im[b] = im[a] - ti;
					re[a] += tr; im[a] += ti;
					double next = cr * wr - ci * wi;
					ci = cr * wi + ci * wr;
					cr = next;
				}
			}
		}
		if (inverse)
			for (int i = 0; i < n; i++)
			{
				re[i] /= n;
				im[i] /= n;
			}
	}

	protected void forward(float[] values)
	{
		int n = paddedLength(values.length);
		if (re.length != n)
		{
			re = new double[n];
			im = new double[n];
		}
		Arrays.fill(re, 0);
		Arrays.fill(im, 0);
		for (int i = 0; i < values.length; i++)
			re[i] = values[i];
		transform(re, im, false);
	}

	protected void inverse(float[] values)
	{
		transform(re, im, true);
		for (int i = 0; i < values.length; i++)
			values[i] = (float) re[i];
	}

	// The spectra of the trace's windows of 'window' samples, each zero-padded to a power of two, and for each
	// frequency the median amplitude over the windows (the level a steady signal keeps in every window).
	protected double[][] windowRe, windowIm;
	protected double[] level;

	protected void windowSpectra(float[] values)
	{
		int windows = (values.length + window - 1) / window, n = paddedLength(window);
		windowRe = new double[windows][n];
		windowIm = new double[windows][n];
		level = new double[n / 2 + 1];
		double[] amplitudes = new double[windows];
		for (int w = 0; w < windows; w++)
		{
			for (int i = w * window; i < Math.min(values.length, (w + 1) * window); i++)
				windowRe[w][i - w * window] = values[i];
			transform(windowRe[w], windowIm[w], false);
		}
		for (int k = 0; k < level.length; k++)
		{
			for (int w = 0; w < windows; w++)
				amplitudes[w] = Math.hypot(windowRe[w][k], windowIm[w][k]);
			Arrays.sort(amplitudes);
			level[k] = amplitudes[windows / 2];
		}
	}

	// The height of the strongest spike of the trace: the largest power of a window at a frequency over the power of
	// that frequency's level.
	public float computeFrequencySpike(float[] values)
	{
		windowSpectra(values);
		double highest = 0;
		for (int w = 0; w < windowRe.length; w++)
			for (int k = 0; k < level.length; k++)
				if (level[k] > 0)
					highest = Math.max(highest, Math.pow(Math.hypot(windowRe[w][k], windowIm[w][k]) / level[k], 2));
		return (float) highest;
	}

	// Brings every frequency of a window whose power passes threshold times the power of the frequency's level down to
	// that level, keeping its phase: a spike or burst is taken out, a steady signal is kept.
	public void removeFrequencySpikes(float[] values, float threshold)
	{
		windowSpectra(values);
		for (int w = 0; w < windowRe.length; w++)
		{
			int n = windowRe[w].length;
			for (int k = 0; k < level.length; k++)
			{
				double amplitude = Math.hypot(windowRe[w][k], windowIm[w][k]);
				if (amplitude * amplitude <= threshold * level[k] * level[k])
					continue;
				double factor = level[k] / amplitude;
				windowRe[w][k] *= factor;
				windowIm[w][k] *= factor;
				if (k > 0 && k < n - k)
				{
					windowRe[w][n - k] *= factor;
					windowIm[w][n - k] *= factor;
				}
			}
			transform(windowRe[w], windowIm[w], true);
			for (int i = w * window; i < Math.min(values.length, (w + 1) * window); i++)
				values[i] = (float) windowRe[w][i - w * window];
		}
	}

	// Rotates the phase of every frequency by the angle (radians); half pi gives the quadrature trace.
	public void rotatePhase(float angle, float[] values)
	{
		forward(values);
		int n = re.length;
		double c = Math.cos(angle), s = Math.sin(angle);
		for (int k = 1; k < n / 2; k++)
		{
			double r = re[k], i = im[k];
			re[k] = r * c + i * s;
			im[k] = i * c - r * s;
			re[n - k] = re[k];
			im[n - k] = -im[k];
		}
		re[0] *= c;
		if (n > 1)
			re[n / 2] *= c;
		inverse(values);
	}
}
