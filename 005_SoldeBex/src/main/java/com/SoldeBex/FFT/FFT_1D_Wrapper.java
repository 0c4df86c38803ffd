package com.SoldeBex.FFT;

import java.util.Arrays;

// FFTs of real traces (zero-padded to a power of two), used for frequency-spike detection and phase rotation.
public class FFT_1D_Wrapper
{
	protected int window;
	protected double[] re = new double[0];
	protected double[] im = new double[0];

	// window: frequency bins on each side that make the local level a bin is compared with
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

	// Ratio of each bin's amplitude to the median amplitude of the bins around it (the bin itself left out).
	protected double[] spikeRatios()
	{
		int half = re.length / 2;
		double[] amplitude = new double[half + 1];
		for (int k = 0; k <= half; k++)
			amplitude[k] = Math.hypot(re[k], im[k]);
		double[] ratio = new double[half + 1];
		double[] around = new double[2 * window];
		for (int k = 1; k <= half; k++)
		{
			int count = 0;
			for (int j = Math.max(1, k - window); j <= Math.min(half, k + window); j++)
				if (j != k)
					around[count++] = amplitude[j];
			Arrays.sort(around, 0, count);
			double level = count > 0 ? around[count / 2] : 0;
			ratio[k] = level > 0 ? amplitude[k] / level : 0;
		}
		return ratio;
	}

	// The height of the strongest spike of the trace's spectrum over its surroundings.
	public float computeFrequencySpike(float[] values)
	{
		forward(values);
		double highest = 0;
		for (double ratio : spikeRatios())
			highest = Math.max(highest, ratio);
		return (float) highest;
	}

	// Brings every frequency whose spike height passes the threshold down to the level around it, keeping its phase;
	// repeated while the leakage beside a removed spike still passes it.
	public void removeFrequencySpikes(float[] values, float threshold)
	{
		forward(values);
		int n = re.length;
		boolean removed = true;
		for (int pass = 0; removed && pass < window; pass++)
		{
			removed = false;
			double[] ratio = spikeRatios();
			for (int k = 1; k < ratio.length; k++)
				if (ratio[k] > threshold)
				{
					removed = true;
					double factor = 1.0 / ratio[k];
					re[k] *= factor;
					im[k] *= factor;
					if (k != n - k)
					{
						re[n - k] *= factor;
						im[n - k] *= factor;
					}
				}
		}
		inverse(values);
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
