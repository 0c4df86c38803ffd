/*
 * Shapes a point can be drawn with: filled, hollow or crossed marks.
 */
package com.SoldeBex.Windows.Java2D;

public enum Java2D_PointSymbol
{
	FilledOval,
	FilledSquare,
	HollowSquare,
	Plus,
	X
}
