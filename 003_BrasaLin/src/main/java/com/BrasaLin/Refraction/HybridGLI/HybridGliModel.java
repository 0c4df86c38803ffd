package com.BrasaLin.Refraction.HybridGLI;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

// A hybrid GLI / delay-time project: a folder in the open project's HybridGliDt folder holding the layer grids of
// its model (<layer>.grid, times in ms) and the delay times of its shots and receivers (DelayTimes.txt, lines
// "S|R key delay"). Traces are shifted by the delays of their shot and receiver and by the model's times under them.
public class HybridGliModel
{
	public static final String Folder = "HybridGliDt", DelayFile = "DelayTimes.txt", GridExtension = ".grid";

	// delay times (ms) of the shots and receivers by key
	public static class DelayTimes
	{
		public HashMap<Integer, Double> shots = new HashMap<Integer, Double>(), receivers = new HashMap<Integer, Double>();

		public int size() { return shots.size() + receivers.size(); }

		public double shotDelay(int key) { return shots.containsKey(key) ? shots.get(key) : 0.0; }
		public double receiverDelay(int key) { return receivers.containsKey(key) ? receivers.get(key) : 0.0; }

		// a trace header column of the sum of each trace's shot and receiver delays
		public void addHeader(Ensemble ensemble, String name)
		{
			EnsembleHeaderDictionary d = ensemble.dictionary();
			int shot = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.ShotTable, Tools_Ensemble.KeyColumn);
			int receiver = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.ReceiverTable, Tools_Ensemble.KeyColumn);
			int index = d.addEntry(Tools_Ensemble.TraceTable, name, DataType.Float);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				Column_Abstract h = ensemble.trace(t).header();
				h.putDouble(index, (shot < 0 ? 0 : shotDelay(h.getInt(shot))) + (receiver < 0 ? 0 : receiverDelay(h.getInt(receiver))));
			}
		}
	}

	protected String projectName = "";
	protected double datum = 0.0;
	protected DelayTimes delayTimes = new DelayTimes();
	protected HashMap<String, ExecutionFlags> grids = new HashMap<String, ExecutionFlags>();

	public String getProjectName() { return projectName; }
	public DelayTimes getDelayTimes() { return delayTimes; }

	protected String folder()
	{
		return RefractionModel.getInstance().projectPath() + Folder + File.separator + projectName + File.separator;
	}

	// opens a project of the open refraction project; a datum of -9999 keeps the one it had
	public void setProject(String name, double datumZ)
	{
		projectName = name == null ? "" : name;
		if (datumZ != -9999.0)
			datum = datumZ;
		grids.clear();
		delayTimes = new DelayTimes();
		File delays = new File(folder() + DelayFile);
		if (!delays.isFile())
			return;
		try (BufferedReader in = new BufferedReader(new FileReader(delays)))
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				String[] parts = line.trim().split("\\s+");
				if (parts.length < 3)
					continue;
				(parts[0].equalsIgnoreCase("S") ? delayTimes.shots : delayTimes.receivers).put(Integer.parseInt(parts[1]), Double.parseDouble(parts[2]));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public String[] getLayerNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		File[] files = new File(folder()).listFiles((dir, file) -> file.endsWith(GridExtension));
		if (files != null)
			for (File f : files)
				names.add(f.getName().substring(0, f.getName().length() - GridExtension.length()));
		java.util.Collections.sort(names);
		return names.toArray(new String[0]);
	}

	public ExecutionFlags getLayerGrid(String name)
	{
		if (name == null || !new File(folder() + name + GridExtension).isFile())
			return null;
		if (!grids.containsKey(name))
			grids.put(name, new ExecutionFlags(folder() + name + GridExtension));
		return grids.get(name);
	}

	// the model's time (ms) under a location: the sum of the layer grids there
	protected double modelTime(double x, double y)
	{
		double time = 0.0;
		for (String name : getLayerNames())
		{
			float v = getLayerGrid(name).valueAt(x, y);
			if (!Float.isNaN(v))
				time += v;
		}
		return time;
	}

	// shifts each trace earlier by the delays of its shot (shotFile) and receiver (receiverFile) and by the model's
	// times under its shot (shotModel) and receiver (receiverModel)
	public void applyTimeShifts(Ensemble ensemble, boolean shotFile, boolean receiverFile, boolean shotModel, boolean receiverModel)
	{
		EnsembleHeaderDictionary d = ensemble.dictionary();
		int shot = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.ShotTable, Tools_Ensemble.KeyColumn);
		int receiver = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.ReceiverTable, Tools_Ensemble.KeyColumn);
		int sx = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.ShotTable, Tools_Ensemble.XColumn), sy = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.ShotTable, Tools_Ensemble.YColumn);
		int rx = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.ReceiverTable, Tools_Ensemble.XColumn), ry = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.ReceiverTable, Tools_Ensemble.YColumn);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			Column_Abstract h = ensemble.trace(t).header();
			double shift = 0.0;
			if (shotFile && shot >= 0)
				shift += delayTimes.shotDelay(h.getInt(shot));
			if (receiverFile && receiver >= 0)
				shift += delayTimes.receiverDelay(h.getInt(receiver));
			if (shotModel && sx >= 0 && sy >= 0)
				shift += modelTime(h.getDouble(sx), h.getDouble(sy));
			if (receiverModel && rx >= 0 && ry >= 0)
				shift += modelTime(h.getDouble(rx), h.getDouble(ry));
			ensemble.trace(t).data().addShiftToFirstSampleCoord((float) -shift);
		}
	}
}
