package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Math.Grid3D_Conversion;

// Turns a bin grid about a pivot point: its in-line direction is set to the angle (degrees) and its origin is
// turned with it, so the pivot stays where it was.
public class GridRotation
{
	public GridRotation(Grid3D_Conversion grid, double angle, double pivotX, double pivotY)
	{
		double turn = Math.toRadians(angle) - grid.inlineAngle();
		double dx = grid.originX() - pivotX, dy = grid.originY() - pivotY;
		double c = Math.cos(turn), s = Math.sin(turn);
		grid.setOrigin(pivotX + c * dx - s * dy, pivotY + s * dx + c * dy);
		grid.setInlineAngle(Math.toRadians(angle));
	}
}
