package com.BrasaLin;

import java.awt.Graphics;

// Draws the content of the cells of a grid panel.
public interface GridOwner
{
	void paintCell(GridCell cell, Graphics g);
}
