/*
 * Routes each mouse click to the static ChartPanel2.handleMouseClick, passing the panel this
 * listener was built for.
 */
package com.BrasaLin;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ClickForwarder extends MouseAdapter
{
    final ChartPanel2   owner;
    
    ClickForwarder(ChartPanel2 owner)
    {
        this.owner=owner;
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        ChartPanel2.handleMouseClick(owner, e);
    }
}
