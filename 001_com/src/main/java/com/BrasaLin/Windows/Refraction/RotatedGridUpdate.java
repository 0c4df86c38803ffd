package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.BrasaLin.Math.RotatedGrid;

// Turns a rotated velocity grid and the bin grid with it about a pivot point to the angle (degrees).
public class RotatedGridUpdate
{
	public RotatedGridUpdate(Grid3D_Conversion grid, RotatedGrid model, double angle, double pivotX, double pivotY)
	{
		double turn = Math.toRadians(angle) - model.getAngle();
		double dx = model.getOriginX() - pivotX, dy = model.getOriginY() - pivotY;
		double c = Math.cos(turn), s = Math.sin(turn);
		model.setOrigin(pivotX + c * dx - s * dy, pivotY + s * dx + c * dy);
		model.setAngle(Math.toRadians(angle));
		model.resetBounds();
		new GridRotation(grid, angle, pivotX, pivotY);
	}
}
