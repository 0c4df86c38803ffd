package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;

/** 
 * The <code>MouseCoordinateTracker</code> is used to track the most recent position of the mouse 
 * in screen coordinates and unit-space.
 */
public class MouseCoordinateTracker extends MouseTracker {


/** The x-axis screen coordinate of the mouse */
public int mouseX;
/** The y-axis screen coordinate of the mouse */
public int mouseY;
/** The x-axis unit-space coordinate of the mouse */
public double worldX;
/** The y-axis unit-space coordinate of the mouse */
public double worldY;

@Override
public void handleAction( MouseAction action ) { 

	try {
		if ( action.type == EventType.MouseMoved ) {
			mouseX = action.x;
			mouseY = action.y;
			worldX = action.transform.screenToWorldX( mouseX );
			worldY = action.transform.screenToWorldY( mouseY );
			broadcast( this, null );
			}
		}
	catch ( Exception e ) { ExceptionMonitor.add( e ); }

	}

@Override
public void reset() {
	}

@Override
public void handleEvent( OtherEvent event ) {
	}

}
