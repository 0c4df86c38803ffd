package com.BrasaLin;

import java.awt.Graphics;

// The stack of the gather (LinePanel's values) as a filled area.
public class AreaPanel extends LinePanel
{
	@Override
	protected void plot(Graphics g, int[] x, int[] y)
	{
		int[] px = new int[x.length + 2], py = new int[y.length + 2];
		System.arraycopy(x, 0, px, 0, x.length);
		System.arraycopy(y, 0, py, 0, y.length);
		px[x.length] = x[x.length - 1];
		px[x.length + 1] = x[0];
		py[y.length] = py[y.length + 1] = getHeight() / 2;
		g.fillPolygon(px, py, px.length);
	}
}
