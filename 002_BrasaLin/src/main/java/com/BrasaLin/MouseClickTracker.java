/*
 * Filters mouse actions down to one button and, on a match, copies into its public fields the
 * action's screen position, the world position from the action's transform, and the shift, ctrl
 * and alt states, then broadcasts itself so listeners can read those fields. A nonzero shared
 * trigger mode accepts any event type for the button, while zero accepts only presses.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;

public class MouseClickTracker extends MouseTracker
{
    public MouseClickTracker(int buttonNumber) {
        button = buttonNumber;
    }

    // Listener Event Handlers
    @Override
    public void handleAction(MouseAction a)
    {
        try {
            // triggerMode is static on MouseTracker, so changing it switches the filtering for
            // every tracker at once.
            if(MouseTracker.triggerMode != 0)  // Accept any event type
            {
                if(a.mouseEvent.getButton() != button)
                    return;
            }
            else  // Only allow pressed
            {
                if(a.type != EventType.MousePressed)
                    return;
                if(a.mouseEvent.getButton() != button)
                    return;
            }

            mouseX = a.x;
            mouseY = a.y;
            worldX = a.transform.screenToWorldX(mouseX);
            worldY = a.transform.screenToWorldY(mouseY);
            shiftDown = a.shiftDown;
            ctrlDown = a.ctrlDown;
            altDown = a.altDown;
            this.broadcast(this, null);
        }
        catch(java.lang.Exception ex) { ExceptionMonitor.add(ex); }
    }
    @Override
    public void handleEvent(OtherEvent e) { }

    @Override
    public void reset() { }

    public int button = 1;
    public int mouseX;
    public int mouseY;
    public double worldX;
    public double worldY;
    public boolean shiftDown;
    public boolean ctrlDown;
    public boolean altDown;
}
