package com.BrasaLin;

// Moves a trace onto a reduced-time axis (time - offset / velocity, ms) sampled in bins from a start,
// smoothing the amplitudes over smoothing bins; output() holds the binned trace.
public class TraceFilter
{
	protected float[] bins = new float[0];
	protected float start, binSize = 1f;

	public void prepare(int count, float start, float binSize)
	{
		bins = new float[Math.max(count, 0)];
		this.start = start;
		this.binSize = binSize;
	}

	public void apply(float velocity, float[] samples, float firstCoord, float interval, float offset, float smoothing)
	{
		java.util.Arrays.fill(bins, 0f);
		float[] counts = new float[bins.length];
		float shift = velocity > 0f ? 1000f * Math.abs(offset) / velocity : 0f;
		int half = Math.max(0, (int)smoothing / 2);
		for (int s = 0; s < samples.length; s++)
		{
			int bin = Math.round((firstCoord + s * interval - shift - start) / binSize);
			for (int b = bin - half; b <= bin + half; b++)
				if (b >= 0 && b < bins.length)
				{
					bins[b] += samples[s];
					counts[b]++;
				}
		}
		for (int b = 0; b < bins.length; b++)
			if (counts[b] > 0f)
				bins[b] /= counts[b];
	}

	public float[] output() { return bins; }
}
