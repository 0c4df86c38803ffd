package com.BrasaLin.Refraction.HybridGLI;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.DelayTime.DelayTimeFile;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.File;
import java.util.ArrayList;

// a hybrid GLI / delay-time project: a sub-folder of the refraction project's folder holding one delay grid (ms) per layer and a delay-time
// file; run() shifts traces by the delays of the layers at their shot and receiver locations
public class HybridGLIRunner extends GenericObjectListener
{
	public static final String DelayTimeFileName = "DelayTimes.txt", ShiftColumn = "HybridShift";

	protected String selected = "";
	protected double elevation = -9999;
	protected DelayTimeFile delayTimeFile = new DelayTimeFile();
	protected final ArrayList<ExecutionFlags> grids = new ArrayList<ExecutionFlags>();

	public String projectFolder()
	{
		return RefractionModel.getInstance().projectPath() + selected + File.separator;
	}

	public String getSelectedProject()
	{
		return selected;
	}

	// chooses a hybrid project and loads its delay-time file and layer grids; the elevation is the datum (-9999: none)
	public void selectProject(String name, double elevation)
	{
		selected = name == null ? "" : name;
		this.elevation = elevation;
		delayTimeFile = new DelayTimeFile();
		grids.clear();
		try
		{
			if (new File(projectFolder() + DelayTimeFileName).isFile())
				delayTimeFile.load(projectFolder() + DelayTimeFileName);
			for (String layer : getLayerNames())
				grids.add(loadLayer(layer));
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		broadcast(this, selected);
	}

	public DelayTimeFile getDelayTimeFile()
	{
		return delayTimeFile;
	}

	// the grid files of the selected project (none while no project is selected)
	public ArrayList<String> getLayerNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		File[] files = selected.isEmpty() ? null : new File(projectFolder()).listFiles();
		if (files != null)
			for (File file : files)
				if (file.isFile() && !file.getName().equals(DelayTimeFileName))
					names.add(file.getName());
		java.util.Collections.sort(names);
		return names;
	}

	public ExecutionFlags loadLayer(String name)
	{
		try
		{
			return new ExecutionFlags(projectFolder() + name);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	// shift (ms) of each trace: the layer delays at the shot (shots) plus at the receiver (receivers); kept in a header
	// column (header) and applied to the samples (traces)
	public void run(Ensemble ensemble, boolean shots, boolean header, boolean traces, boolean receivers)
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		int sx = dictionary.getEntryIndex_ReturnInvalid(Tools_Ensemble.ShotTable, Tools_Ensemble.XColumn), sy = dictionary.getEntryIndex_ReturnInvalid(Tools_Ensemble.ShotTable, Tools_Ensemble.YColumn);
		int rx = dictionary.getEntryIndex_ReturnInvalid(Tools_Ensemble.ReceiverTable, Tools_Ensemble.XColumn), ry = dictionary.getEntryIndex_ReturnInvalid(Tools_Ensemble.ReceiverTable, Tools_Ensemble.YColumn);
		int column = header ? dictionary.addEntry(Tools_Ensemble.TraceTable, ShiftColumn, DataType.Float) : -1;
		if (sx < 0 || sy < 0 || rx < 0 || ry < 0)
			return;
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			double shift = 0;
			for (ExecutionFlags grid : grids)
			{
				if (grid == null)
					continue;
				if (shots)
					shift += grid.valueAt(ensemble.trace(t).header().getDouble(sx), ensemble.trace(t).header().getDouble(sy));
				if (receivers)
					shift += grid.valueAt(ensemble.trace(t).header().getDouble(rx), ensemble.trace(t).header().getDouble(ry));
			}
			if (column >= 0)
				ensemble.trace(t).header().putDouble(column, shift);
			if (traces)
				ensemble.trace(t).data().addShiftToFirstSampleCoord((float) -shift);
		}
	}
}
