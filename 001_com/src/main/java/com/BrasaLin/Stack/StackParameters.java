/*
 * Holds a stack's settings as plain fields with defaults. The path constructor overrides only the
 * time axis and the offset range from a properties file, and every other value changes only
 * through its setter. Derived values, such as a scanned velocity or the sample count, are worked
 * out on each call from the current fields, so they follow any later setter.
 */
package com.BrasaLin.Stack;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

// The ranges and counts of a stack (time axis, offsets, scanned velocities or depths, traces);
// read from a properties file when made with a path.
public class StackParameters
{
	public boolean autoRange = true;
	public boolean clip = false;
	public boolean invert = false;
	public boolean useDefaults = true;

	/**
	 * Defaults in ms for the time axis; the path constructor falls back to these same values for
	 * keys the file lacks.
	 */
	protected double start = 0, end = 1000, step = 4;
	protected double minOffset = 0, maxOffset = 1000;
	protected double minVelocity = 500, maxVelocity = 5000;
	protected int velocityCount = 46;
	protected double scanMin = 0, scanMax = 100;
	protected int scanCount = 11;
	protected double minDistance = 0, maxDistance = 0;
	protected int traceCount = 0;
	protected double traceSpacing = 1, spacing = 1;
	protected double gateWidth = 20, minWindow = 0, maxWindow = 0, bandwidth = 0;
	protected String path = null;

	public StackParameters()
	{
	}

	/**
	 * A parse failure is reported and stops the reading there, so fields read before it keep the
	 * file's values and the rest keep their defaults; a missing file leaves all defaults.
	 */
	public StackParameters(String path)
	{
		this.path = path;
		if (exists())
		{
			try (InputStream in = new FileInputStream(path))
			{
				Properties p = new Properties();
				p.load(in);
				start = Double.parseDouble(p.getProperty("start", "0"));
				end = Double.parseDouble(p.getProperty("end", "1000"));
				step = Double.parseDouble(p.getProperty("step", "4"));
				minOffset = Double.parseDouble(p.getProperty("minOffset", "0"));
				maxOffset = Double.parseDouble(p.getProperty("maxOffset", "1000"));
			}
			catch (Exception e)
			{
				com.SoldeBex.Shared.ExceptionMonitor.add(e);
			}
		}
	}

	public boolean exists()
	{
		return path != null && new java.io.File(path).isFile();
	}

	public boolean isValid()
	{
		// An end equal to start counts as invalid, although getSampleCount would give 1 for it.
		return step > 0 && end > start && maxOffset >= minOffset;
	}

	public double getStart() { return start; }
	public double getEnd() { return end; }
	public double getStep() { return step; }
	public double getMinOffset() { return minOffset; }
	public double getMaxOffset() { return maxOffset; }
	public double getMinVelocity() { return minVelocity; }
	public double getMaxVelocity() { return maxVelocity; }
	public int getVelocityCount() { return velocityCount; }
	public double getTraceSpacing() { return traceSpacing; }
	public double getGateWidth() { return gateWidth; }

	// the velocity of scan index, the count evenly spread over [minVelocity, maxVelocity]
	public double getVelocity(int index)
	{
		// With the defaults 500 to 5000 over 46 velocities the spacing is 4500 / 45 = 100, so
		// index 3 gives 800; the index is not checked against the count.
		return velocityCount < 2 ? minVelocity : minVelocity + index * (maxVelocity - minVelocity) / (velocityCount - 1);
	}

	// samples from start to end inclusive
	public int getSampleCount()
	{
		// With the defaults 0 to 1000 by 4 this gives 1 + 250 = 251; the rounding absorbs an end
		// that is off the step grid.
		return step > 0 ? 1 + (int) Math.round((end - start) / step) : 0;
	}


	/**
	 * Unlike setTimeRange, this also turns autoRange off, so the range counts as set by hand.
	 */
	public void setRange(double start, double end) { this.start = start; this.end = end; autoRange = false; }
	public void setTimeRange(double start, double end) { this.start = start; this.end = end; }
	public void setStep(double step) { this.step = step; }
	public void setOffsetRange(double min, double max) { minOffset = min; maxOffset = max; }
	public void setVelocityRange(double min, double max) { minVelocity = min; maxVelocity = max; }
	public void setVelocityCount(int count) { velocityCount = count; }
	public void setScanRange(double min, double max) { scanMin = min; scanMax = max; }
	public void setScanCount(int count) { scanCount = count; }
	public void setDistanceRange(double min, double max) { minDistance = min; maxDistance = max; }
	public void setTraceCount(int count) { traceCount = count; }
	public void setTraceSpacing(double spacing) { traceSpacing = spacing; }
	public void setSpacing(double spacing) { this.spacing = spacing; }
	public void setGateWidth(double width) { gateWidth = width; }
	public void setWindow(double min, double max) { minWindow = min; maxWindow = max; }
	public void setBandwidth(double bandwidth) { this.bandwidth = bandwidth; }
}
