package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

// the surface of a stack line: a time per station (one integer a line in its file) and the offsets the stations are stacked over
public class StackGeometry implements Drawable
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

	// drawn over the stack grid: the surface time of each station holding traces, joined station to station
	public boolean needsRedraw(int mode) { return true; }
	public int getDrawOrder(int mode) { return 2; }
	public void drawOverlay(DrawContext context) { }

	public void draw(DrawContext context, int mode)
	{
		ChartStyles styles = context.styles;
		double sx = styles.getScaleX(), tx = styles.getOffsetX(), sy = styles.getScaleY(), ty = styles.getOffsetY();
		context.graphics.setColor(Color.RED);
		int last = -1;
		for (int i = 0; i < items.length; i++)
		{
			if (items[i].traceCount < 1)
				continue;
			if (last >= 0)
				context.graphics.drawLine((int) (sx * last + tx), (int) (sy * items[last].time + ty), (int) (sx * i + tx), (int) (sy * items[i].time + ty));
			last = i;
		}
	}

	public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode)
	{
		for (int i = 0; i < items.length; i++)
			if (items[i].traceCount > 0)
			{
				rangeX.expandRange(i);
				rangeY.expandRange(items[i].time);
			}
	}

	public void expandValueRange(Range_Double range, int mode) { }
}
