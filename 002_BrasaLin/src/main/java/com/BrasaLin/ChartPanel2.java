package com.BrasaLin;

import java.awt.event.MouseEvent;

// A chart panel of one view whose zoom a double click resets.
public class ChartPanel2 extends ChartPanel
{
	public ChartPanel2()
	{
		super(1);
		getView(0).addMouseListener(new ClickForwarder(this));
	}

	public static void handleMouseClick(ChartPanel2 owner, MouseEvent event)
	{
		if (event.getClickCount() >= 2)
			for (int i = 0; i < owner.viewCount; i++)
				owner.getView(i).resetZoom();
	}
}
