package com.BrasaLin;

import java.awt.event.MouseEvent;

// A mouse event on a chart view, in world units.
public class MouseEventInfo
{
	public EventType action;
	public MouseEvent mouseEvent;
	public double x, y;

	public MouseEventInfo(MouseAction action)
	{
		this.action = action.type;
		mouseEvent = action.mouseEvent;
		x = action.transform.screenToWorldX(action.x);
		y = action.transform.screenToWorldY(action.y);
	}
}
