package com.SoldeBex.Data.Seismic;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.io.File;
import java.util.HashMap;

// CMP gathers at sparse locations: traces whose midpoint falls within a bin around the nodes of a coarse grid
public class SparseCmpGatherManager
{
	// offset limits of the traces taken
	public double minOffset = 0.0, maxOffset = Double.MAX_VALUE;
	public double rangeMin = 0.0, rangeMax = Double.MAX_VALUE;
	// location of the gather picked last by selectNearestCMP
	public double cmpX, cmpY, selectedX, selectedY;

	// header entries (table, column) of the shot and receiver coordinates
	protected static final String[][] CoordinateKeys = { { Tools_Ensemble.ShotTable, Tools_Ensemble.XColumn }, { Tools_Ensemble.ShotTable, Tools_Ensemble.YColumn },
		{ Tools_Ensemble.ReceiverTable, Tools_Ensemble.XColumn }, { Tools_Ensemble.ReceiverTable, Tools_Ensemble.YColumn } };
	protected static final String FilePrefix = "cmp_", FileExtension = ".gather";
	protected static final int FlushTraceCount = 100000;

	protected final String directory;
	protected double spacing = 1.0;		// distance between gather locations
	protected double width = 1.0;		// size of the bin around a location
	protected final HashMap<Long, CmpGather> gathers = new HashMap<Long, CmpGather>();
	protected int bufferedTraces;
	protected float[] samples = new float[0];

	// opens the gathers written to the directory before
	public SparseCmpGatherManager(String directory)
	{
		this.directory = directory;
		File[] files = new File(directory).listFiles((dir, file) -> file.startsWith(FilePrefix) && file.endsWith(FileExtension));
		if (files == null) return;
		for (File file : files)
		{
			CmpGather gather = new CmpGather(this, file.getPath(), false);
			if (gather.Valid) gathers.put(key(gather.IndexX, gather.IndexY), gather);
		}
	}

	protected static long key(int indexX, int indexY)
	{
		return ((long) indexX << 32) | (indexY & 0xffffffffL);
	}

	public String getFileName(int indexX, int indexY)
	{
		return new File(directory, FilePrefix + indexX + "_" + indexY + FileExtension).getPath();
	}

	public java.util.Collection<CmpGather> getGathers() { return gathers.values(); }

	public int size()
	{
		return gathers.size();
	}

	public boolean valid()
	{
		return size() > 0;
	}

	// starts a new set of gathers, spacing apart, each taking the traces within a bin of the given width
	public void prepare(double spacing, double width)
	{
		for (CmpGather gather : gathers.values())
		{
			new File(getFileName(gather.IndexX, gather.IndexY)).delete();
		}
		gathers.clear();
		bufferedTraces = 0;
		this.spacing = spacing;
		this.width = width;
	}

	public void append(Ensemble ensemble) throws Exception
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		int[] coordinates = new int[CoordinateKeys.length];
		for (int k = 0; k < coordinates.length; k++) coordinates[k] = dictionary.getEntryIndex(CoordinateKeys[k][0], CoordinateKeys[k][1]);
		int shotKey = dictionary.getEntryIndex(Tools_Ensemble.ShotTable, Tools_Ensemble.KeyColumn);
		int receiverKey = dictionary.getEntryIndex(Tools_Ensemble.ReceiverTable, Tools_Ensemble.KeyColumn);
		int indexKey = dictionary.getEntryIndex(Tools_Ensemble.TraceTable, ITraceTable.IndexColumn);
		double low = Math.max(minOffset, rangeMin), high = Math.min(maxOffset, rangeMax);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			double sx = trace.header().getDouble(coordinates[0]), sy = trace.header().getDouble(coordinates[1]);
			double rx = trace.header().getDouble(coordinates[2]), ry = trace.header().getDouble(coordinates[3]);
			double offset = Math.hypot(rx - sx, ry - sy);
			if (offset < low || offset > high) continue;
			double mx = 0.5 * (sx + rx), my = 0.5 * (sy + ry);
			int indexX = (int) Math.round(mx / spacing), indexY = (int) Math.round(my / spacing);
			if (Math.abs(mx - indexX * spacing) > 0.5 * width || Math.abs(my - indexY * spacing) > 0.5 * width) continue;
			CmpGather gather = gathers.get(key(indexX, indexY));
			if (gather == null)
			{
				gather = new CmpGather(this);
				gather.IndexX = indexX;
				gather.IndexY = indexY;
				gather.X = indexX * spacing;
				gather.Y = indexY * spacing;
				gathers.put(key(indexX, indexY), gather);
			}
			FloatArrayWrapper data = trace.data();
			if (samples.length < data.length()) samples = new float[data.length()];
			data.copyToArray(samples);
			gather.Traces.add(new CompressedTrace(trace.header().getInt(shotKey), trace.header().getInt(receiverKey), trace.header().getLong(indexKey),
				(float) data.getFirstSampleCoord_WithShifts(), (float) data.getSampleInterval(), samples, data.length()));
			if (++bufferedTraces >= FlushTraceCount) flush(false);
		}
	}

	// writes the traces held in memory to the gather files; finished gathers get their final header
	public void flush(boolean finish)
	{
		for (CmpGather gather : gathers.values())
		{
			gather.flush();
			if (finish) gather.finishAppending();
		}
		bufferedTraces = 0;
	}

	public void finishAppending()
	{
		flush(true);
	}

	// fills the ensemble with the traces of the gather nearest to the location
	public void selectNearestCMP(double x, double y, Ensemble ensemble) throws Exception
	{
		CmpGather nearest = null;
		double best = Double.MAX_VALUE;
		for (CmpGather gather : gathers.values())
		{
			double distance = Math.hypot(gather.X - x, gather.Y - y);
			if (distance < best)
			{
				best = distance;
				nearest = gather;
			}
		}
		ensemble.clearTraces(false);
		if (nearest == null) return;
		cmpX = selectedX = nearest.X;
		cmpY = selectedY = nearest.Y;
		new CmpGather(this, getFileName(nearest.IndexX, nearest.IndexY), true).extractEnsemble(ensemble);
	}
}
