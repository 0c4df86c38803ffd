package com.BrasaLin.Refraction.Tomography;

// The first-arrival time (ms) between a shot and a receiver through a tomography model: the earliest of the
// straight ray and the paths going down at the shot to a model level, along it and up at the receiver.
// Set up by TomographyModel.setupRay with the map locations, it computes once both elevations are set.
public class TomographyRay
{
	public float travelTime = 0;
	protected TomographyModel model;
	protected double shotX, shotY, receiverX, receiverY, shotZ;

	void setup(TomographyModel model, double shotX, double shotY, double receiverX, double receiverY)
	{
		this.model = model;
		this.shotX = shotX;
		this.shotY = shotY;
		this.receiverX = receiverX;
		this.receiverY = receiverY;
	}

	public void setSourceElevation(float z) { shotZ = z; }

	// the shift (ms) is added to the time
	public void setReceiverElevation(float z, float shift)
	{
		double best = model.straightTime(shotX, shotY, shotZ, receiverX, receiverY, z);
		for (int level = 0; level < model.countZ; level++)
		{
			double depth = model.originZ - (level + 0.5) * model.spacing;
			if (depth > Math.min(shotZ, z))
				continue;
			double t = model.straightTime(shotX, shotY, shotZ, shotX, shotY, depth)
				+ model.straightTime(shotX, shotY, depth, receiverX, receiverY, depth)
				+ model.straightTime(receiverX, receiverY, depth, receiverX, receiverY, z);
			best = Math.min(best, t);
		}
		travelTime = (float) best + shift;
	}
}
