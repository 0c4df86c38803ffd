package com.BrasaLin;

import java.awt.event.MouseEvent;

// A mouse event on a chart view, in pixels, with the view's mapping to world units.
public class MouseAction
{
	public EventType type;
	public MouseEvent mouseEvent;
	public int x, y;
	public PlotArea transform;
	public boolean shiftDown, ctrlDown, altDown;

	public MouseAction(EventType type, MouseEvent mouseEvent, PlotArea transform)
	{
		this.type = type;
		this.mouseEvent = mouseEvent;
		this.transform = transform;
		x = mouseEvent.getX();
		y = mouseEvent.getY();
		shiftDown = mouseEvent.isShiftDown();
		ctrlDown = mouseEvent.isControlDown();
		altDown = mouseEvent.isAltDown();
	}
}
