package com.BrasaLin.Refraction.FWI;

import com.SoldeBex.Data.History;
import com.SoldeBex.Map.HashMap_Integers;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StreamTokenizer;

// A velocity model (m/s) of a full-waveform inversion, kept in its folder under the project's FWI folder:
// countX by countY map cells of spacingX from originX, originY; countZ levels of spacingZ downward from the depth originZ.
// Model.txt holds "originX originY originZ spacingX spacingZ countX countY countZ" then the velocities, x fastest,
// then y, then downward; Shots.txt and Receivers.txt a line "station delay" per station.
public class FwiModel
{
	public static class Station
	{
		public double delay;

		public Station(double delay) { this.delay = delay; }
	}

	public static final String Folder = "FWI", ModelFile = "Model.txt", ShotFile = "Shots.txt", ReceiverFile = "Receivers.txt", HistoryFile = "History.txt";

	protected String name, folder;
	protected double originX, originY, originZ, spacingX = 1, spacingZ = 1;
	protected int countX, countY, countZ;
	protected float[] velocity = new float[0];
	public HashMap_Integers<Station> shotStations = new HashMap_Integers<Station>();
	public HashMap_Integers<Station> receiverStations = new HashMap_Integers<Station>();
	public double result = 0;
	protected History history;

	public FwiModel(String name) throws Exception
	{
		this.name = name;
		folder = RefractionModel.getInstance().projectPath() + Folder + File.separator + name + File.separator;
		new File(folder).mkdirs();
		history = new History(folder + HistoryFile);
		if (new File(folder + ModelFile).isFile())
			readModel();
		readStations(folder + ShotFile, shotStations);
		readStations(folder + ReceiverFile, receiverStations);
	}

	protected void readModel() throws Exception
	{
		try (BufferedReader in = new BufferedReader(new FileReader(folder + ModelFile)))
		{
			StreamTokenizer t = new StreamTokenizer(in);
			double[] h = new double[8];
			for (int i = 0; i < 8 && t.nextToken() != StreamTokenizer.TT_EOF; i++)
				h[i] = t.nval;
			originX = h[0]; originY = h[1]; originZ = h[2]; spacingX = h[3]; spacingZ = h[4];
			countX = (int) h[5]; countY = (int) h[6]; countZ = (int) h[7];
			velocity = new float[countX * countY * countZ];
			for (int i = 0; i < velocity.length && t.nextToken() != StreamTokenizer.TT_EOF; i++)
				velocity[i] = (float) t.nval;
		}
	}

	protected void saveModel() throws Exception
	{
		try (PrintWriter out = new PrintWriter(folder + ModelFile))
		{
			out.println(originX + " " + originY + " " + originZ + " " + spacingX + " " + spacingZ + " " + countX + " " + countY + " " + countZ);
			for (float v : velocity)
				out.println(v);
		}
	}

	protected static void readStations(String fileName, HashMap_Integers<Station> map) throws Exception
	{
		if (!new File(fileName).isFile())
			return;
		try (BufferedReader in = new BufferedReader(new FileReader(fileName)))
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				String[] p = line.trim().split("[\\s,;]+");
				if (p.length >= 2)
					map.put(new Station(Double.parseDouble(p[1])), Integer.parseInt(p[0]));
			}
		}
	}

	public String folderName() { return name; }
	public History history() { return history; }
	public int countX() { return countX; }
	public int countY() { return countY; }
	public int countZ() { return countZ; }
	public double spacingX() { return spacingX; }
	public double spacingZ() { return spacingZ; }
	public double originZ() { return originZ; }

	protected float at(int ix, int iy, int iz) { return velocity[ix + countX * (iy + countY * iz)]; }

	// time (ms) from the model top down to the depth at a map cell, beyond the bottom at the given velocity
	protected double verticalTime(int ix, int iy, double depth, double below)
	{
		double time = 0;
		for (int iz = 0; iz < countZ && originZ + iz * spacingZ < depth; iz++)
		{
			double thickness = Math.min(spacingZ, depth - (originZ + iz * spacingZ));
			if (at(ix, iy, iz) > 0)
				time += thickness / at(ix, iy, iz);
		}
		double bottom = originZ + countZ * spacingZ;
		if (depth > bottom && below > 0)
			time += (depth - bottom) / below;
		return 1000.0 * time;
	}

	protected interface CellValue
	{
		double at(int ix, int iy);
	}

	protected ExecutionFlags map(CellValue value)
	{
		ExecutionFlags grid = new ExecutionFlags(RefractionModel.getInstance().gridConversion());
		for (int iy = 0; iy < countY; iy++)
			for (int ix = 0; ix < countX; ix++)
			{
				double v = value.at(ix, iy);
				if (!Double.isNaN(v))
					grid.addPoint(originX + (ix + 0.5) * spacingX, originY + (iy + 0.5) * spacingX, (float) v, 1.0f);
			}
		grid.finish();
		return grid;
	}

	// the mean velocity of each map cell
	public ExecutionFlags overview()
	{
		return map((ix, iy) -> {
			double sum = 0;
			for (int iz = 0; iz < countZ; iz++)
				sum += at(ix, iy, iz);
			return countZ > 0 ? sum / countZ : Double.NaN;
		});
	}

	// the velocity of a level
	public ExecutionFlags layerSlice(int level)
	{
		return map((ix, iy) -> level >= 0 && level < countZ ? at(ix, iy, level) : Double.NaN);
	}

	// the vertical time (ms) from the top to the bottom of a level
	public ExecutionFlags crossSlice(int level)
	{
		return map((ix, iy) -> verticalTime(ix, iy, originZ + (level + 1) * spacingZ, 0));
	}

	// the depth where the velocity first reaches the threshold; cells that never do are left out
	public ExecutionFlags thresholdSlice(float threshold)
	{
		return map((ix, iy) -> {
			for (int iz = 0; iz < countZ; iz++)
				if (at(ix, iy, iz) >= threshold)
					return originZ + iz * spacingZ;
			return Double.NaN;
		});
	}

	// sets the levels to the start velocity: all of them, or only the cells without a velocity yet; saves the model
	public void createStartModel(float startVelocity, boolean all) throws Exception
	{
		for (int i = 0; i < velocity.length; i++)
			if (all || !(velocity[i] > 0))
				velocity[i] = startVelocity;
		saveModel();
	}

	// sets result to the vertical time (ms) at a map location down to the depth, kept within [minDepth, maxDepth];
	// below the model the given velocity holds
	public void evaluate(double x, double y, double depth, double velocityBelow, double minDepth, double maxDepth)
	{
		if (countX < 1 || countY < 1)
		{
			result = 0;
			return;
		}
		int ix = Math.max(0, Math.min(countX - 1, (int) Math.floor((x - originX) / spacingX)));
		int iy = Math.max(0, Math.min(countY - 1, (int) Math.floor((y - originY) / spacingX)));
		result = verticalTime(ix, iy, Math.max(minDepth, Math.min(maxDepth, depth)), velocityBelow);
	}
}
