package com.BrasaLin.Refraction.Tomography;

// A vertical section through a tomography model along a map line: values[column][row], columns along the line
// spaced by spacing, rows downward from the model top; with the value range it is shown in.
public class TomographySection
{
	public double startX, startY, endX, endY, top, spacing;
	public float[][] values = new float[0][0];
	public float minimum = 0, maximum = 1;

	public void setMinimum(float minimum) { this.minimum = minimum; }

	// the shown range ends at the value, or minimum + span when that is further
	public void setMaximum(float maximum, float span) { this.maximum = Math.max(maximum, minimum + span); }
}
