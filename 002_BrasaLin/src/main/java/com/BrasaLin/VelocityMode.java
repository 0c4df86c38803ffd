package com.BrasaLin;

// What the velocity panel computes from the model: velocities or travel times.
public enum VelocityMode
{
	Velocity, Time
}
