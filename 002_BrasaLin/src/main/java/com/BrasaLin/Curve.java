package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

// A vertical velocity profile (uphole): velocities at depths below the surface, read from the project file of its
// name (lines "depth velocity"); regularly sampled after resample().
public class Curve
{
	public final String name;
	protected double[] depths = new double[0], velocities = new double[0];
	protected double interval = 0.0;

	public Curve(String name)
	{
		this.name = name;
		File file = new File(RefractionModel.getInstance().projectPath(), name);
		if (!file.isFile())
			return;
		ArrayList<double[]> points = new ArrayList<double[]>();
		try (BufferedReader reader = new BufferedReader(new FileReader(file)))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				String[] tokens = line.trim().split("\\s+");
				if (tokens.length >= 2)
					try { points.add(new double[] { Double.parseDouble(tokens[0]), Double.parseDouble(tokens[1]) }); }
					catch (NumberFormatException e) { } // skips header, comment and other non-numeric lines
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		set(points);
	}

	public void set(ArrayList<double[]> points)
	{
		points.sort((a, b) -> Double.compare(a[0], b[0]));
		depths = new double[points.size()];
		velocities = new double[points.size()];
		for (int i = 0; i < depths.length; i++)
		{
			depths[i] = points.get(i)[0];
			velocities[i] = points.get(i)[1];
		}
		interval = 0.0;
	}

	public double getMaxDepth() { return depths.length == 0 ? 0.0 : depths[depths.length - 1]; }
	public double getSampleInterval() { return interval; }

	// the velocity at the depth, linear between samples and constant beyond them
	public double velocityAt(double depth)
	{
		if (depths.length == 0)
			return 0.0;
		if (depth <= depths[0])
			return velocities[0];
		for (int i = 1; i < depths.length; i++)
			if (depth <= depths[i])
				return velocities[i - 1] + (velocities[i] - velocities[i - 1]) * (depth - depths[i - 1]) / Math.max(depths[i] - depths[i - 1], 1.0e-9);
		return velocities[velocities.length - 1];
	}

	// samples the profile every interval down to maxDepth
	public void resample(double step, double maxDepth)
	{
		int n = 1 + (int)(maxDepth / step);
		double[] d = new double[n], v = new double[n];
		for (int i = 0; i < n; i++)
		{
			d[i] = i * step;
			v[i] = velocityAt(d[i]);
		}
		depths = d;
		velocities = v;
		interval = step;
	}

	// the sample depths (below the lower of both ends, down to depthLimit) and their velocities
	public void evaluate(double sourceElevation, double receiverElevation, double depthLimit, float[] sampleDepths, float[] sampleVelocities)
	{
		double top = Math.max(0.0, Math.abs(sourceElevation - receiverElevation));
		for (int i = 0; i < Math.min(sampleDepths.length, sampleVelocities.length); i++)
		{
			double depth = Math.min(top + i * Math.max(interval, 1.0e-3), depthLimit);
			sampleDepths[i] = (float)depth;
			sampleVelocities[i] = (float)velocityAt(depth);
		}
	}
}
