package com.BrasaLin.Refraction.Uphole;

// one uphole pick: the depth of the geophone and the first-break time (ms)
public class RefractionPick
{
	public double depth, time;

	public RefractionPick(double depth, double time)
	{
		this.depth = depth;
		this.time = time;
	}
}
