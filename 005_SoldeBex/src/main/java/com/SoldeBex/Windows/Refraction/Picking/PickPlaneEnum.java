/*
 * Planes picks can be made in; each constant's Description is its name.
 */
package com.SoldeBex.Windows.Refraction.Picking;

public enum PickPlaneEnum
{
	Shot,
	Receiver,
	Bin,
	Sparse,
	Offset;

	public final String Description;

	PickPlaneEnum()
	{
		Description = name();
	}
}
