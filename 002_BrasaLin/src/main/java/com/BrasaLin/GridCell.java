package com.BrasaLin;

import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JPanel;

// A cell of a grid: of a grid panel (its owner draws it), or of a grid interpolator (the traces it holds,
// each at its position).
public class GridCell extends JPanel
{
	public final GridOwner owner;
	public final int index;
	public final double x, y;
	public boolean inUse = false;
	public final ArrayList<Sample> samples = new ArrayList<Sample>();

	public GridCell(GridOwner owner, int index)
	{
		this.owner = owner;
		this.index = index;
		x = y = 0.0;
	}

	// a cell of the interpolator, with its corner at (x, y)
	public GridCell(GridInterpolator interpolator, double x, double y)
	{
		owner = null;
		index = -1;
		this.x = x;
		this.y = y;
	}

	public void add(float[] trace, double traceX, double traceY)
	{
		samples.add(new Sample(trace, traceX, traceY));
	}

	public void refresh()
	{
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (owner != null && inUse)
			owner.paintCell(this, g);
	}
}
