package com.BrasaLin.WaveEquation;

// Time stepping of the acoustic wave equation on a VolumeGrid: the wavefield (WAVEFIELD property) moves with the
// velocity 1000 / slowness (SLOWNESS property, ms per distance unit) from a source whose signal is a Ricker wavelet;
// times in ms. The cells within the boundary margin are damped so that waves leave the grid without echo.
public class SmoothingSolver
{
	protected float[][][] previous;
	protected float[][][] damping;
	protected int sourceX, sourceY, sourceZ;
	protected double stepSize = 0.25, time = 0.0, frequency = 25.0;

	public void initialize(VolumeGrid model, double x, double y, double z, double stepSize)
	{
		this.stepSize = stepSize;
		time = 0.0;
		model.locate(x, y, z, true);
		sourceX = model.cellX();
		sourceY = model.cellY();
		sourceZ = model.cellZ();
		float[][][] field = model.getPropertyVolume(VolumeGrid.WAVEFIELD);
		previous = new float[field.length][field[0].length][field[0][0].length];
		for (float[][] plane : field)
			for (float[] line : plane)
				java.util.Arrays.fill(line, 0.0F);
		damping = null;
	}

	// per step, a cell d cells inside the margin keeps exp(-(strength * (margin - d) / margin)^2) of its wavefield
	public void setBoundary(VolumeGrid model, int margin, double strength)
	{
		damping = new float[model.sizeX()][model.sizeY()][model.sizeZ()];
		for (int i = 0; i < model.sizeX(); i++)
			for (int j = 0; j < model.sizeY(); j++)
				for (int k = 0; k < model.sizeZ(); k++)
				{
					int d = Math.min(Math.min(Math.min(i, model.sizeX() - 1 - i), Math.min(j, model.sizeY() - 1 - j)), model.sizeZ() - 1 - k);
					double f = d >= margin ? 0.0 : strength * (margin - d) / Math.max(1, margin);
					damping[i][j][k] = (float) Math.exp(-f * f);
				}
	}

	// advances the wavefield by dt ms in steps of the step size
	public void step(VolumeGrid model, double dt)
	{
		for (double done = 0; done < dt - 1e-9; done += stepSize)
			advance(model);
	}

	protected double wavelet(double t)
	{
		double a = Math.PI * frequency * (t / 1000.0 - 1.0 / frequency);
		return (1 - 2 * a * a) * Math.exp(-a * a);
	}

	protected double laplacian(float[][][] p, int i, int j, int k)
	{
		return p[i + 1][j][k] + p[i - 1][j][k] + p[i][j + 1][k] + p[i][j - 1][k] + p[i][j][k + 1] + p[i][j][k - 1] - 6 * p[i][j][k];
	}

	protected int reach() { return 1; }

	protected void advance(VolumeGrid model)
	{
		float[][][] p = model.getPropertyVolume(VolumeGrid.WAVEFIELD), s = model.getPropertyVolume(VolumeGrid.SLOWNESS);
		double dt = stepSize / 1000.0, h = model.getSpacing();
		int r = reach();
		float[][][] next = new float[p.length][p[0].length][p[0][0].length];
		for (int i = r; i < p.length - r; i++)
			for (int j = r; j < p[i].length - r; j++)
				for (int k = r; k < p[i][j].length - r; k++)
				{
					double v = s[i][j][k] > 0 ? 1000.0 / s[i][j][k] : 0.0;
					double c = v * dt / h;
					next[i][j][k] = (float) (2 * p[i][j][k] - previous[i][j][k] + c * c * laplacian(p, i, j, k));
				}
		next[sourceX][sourceY][sourceZ] += (float) wavelet(time);
		if (damping != null)
			for (int i = 0; i < p.length; i++)
				for (int j = 0; j < p[i].length; j++)
					for (int k = 0; k < p[i][j].length; k++)
					{
						next[i][j][k] *= damping[i][j][k];
						p[i][j][k] *= damping[i][j][k];
					}
		for (int i = 0; i < p.length; i++)
			for (int j = 0; j < p[i].length; j++)
			{
				previous[i][j] = p[i][j];
				p[i][j] = next[i][j];
			}
		time += stepSize;
	}
}
