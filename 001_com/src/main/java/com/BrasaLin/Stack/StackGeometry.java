package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Seismic.SeismicLine;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

// the surface of a stack line: a time per station (one integer a line in its file) and the offsets the stations are stacked over
public class StackGeometry
{
	protected final String path;
	protected final StackGeometryItem[] items;
	protected float[] offsets = new float[0];
	protected float[][] traces = new float[0][];

	public StackGeometry(String path, int count, SeismicLine line)
	{
		this.path = path;
		items = new StackGeometryItem[count];
		List<String> times = null;
		try
		{
			if (new File(path).isFile())
				times = Files.readAllLines(new File(path).toPath());
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		for (int i = 0; i < count; i++)
		{
			items[i] = new StackGeometryItem();
			items[i].traceCount = line.getEntry(i).traceCount;
			if (times != null && i < times.size() && !times.get(i).trim().isEmpty())
				items[i].time = Integer.parseInt(times.get(i).trim());
		}
	}

	public int getPointCount()
	{
		return items.length;
	}

	public int getItemCount()
	{
		return items.length;
	}

	public StackGeometryItem getItem(int index)
	{
		return items[index];
	}

	public int getValidCount()
	{
		int valid = 0;
		for (StackGeometryItem item : items)
			if (item.traceCount > 0)
				valid++;
		return valid;
	}

	// count offsets evenly spread over [minimum, maximum]
	public void setRange(double minimum, double maximum, int count)
	{
		offsets = new float[Math.max(0, count)];
		for (int i = 0; i < offsets.length; i++)
			offsets[i] = (float) (count < 2 ? minimum : minimum + i * (maximum - minimum) / (count - 1));
	}

	public float[] getTraceOffsets(int station)
	{
		return offsets;
	}

	// a trace per station on the time axis (start, step, count), one at the station's surface time and zero elsewhere
	public void resample(float start, float step, int count)
	{
		traces = new float[items.length][count];
		for (int i = 0; i < items.length; i++)
		{
			int sample = Math.round((items[i].time - start) / step);
			if (sample >= 0 && sample < count && items[i].traceCount > 0)
				traces[i][sample] = 1.0f;
		}
	}

	public float[] getTrace(int station)
	{
		return traces[station];
	}
}
