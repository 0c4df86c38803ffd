package com.BrasaLin;

import com.SoldeBex.Shared.GenericObjectListener;

// A mouse tool of a chart view: hears its mouse events (in pixels and in world units) and its paint events,
// and tells its listeners what happened by broadcasting itself.
public abstract class MouseTracker extends GenericObjectListener
{
	// set: a tracker hears every kind of mouse event, not only presses
	public static int triggerMode = 0;
	public boolean dragStarted = false;

	public void handleAction(MouseAction action) { }
	public void handleMouseEvent(MouseEventInfo event) { }
	public void handleEvent(OtherEvent event) { }
	public abstract void reset();
}
