package com.BrasaLin;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;

// Shows the border of a tab's close button while the mouse is over it.
public class TabMouseListener extends MouseAdapter
{
	@Override
	public void mouseEntered(MouseEvent e)
	{
		if (e.getComponent() instanceof AbstractButton)
			((AbstractButton)e.getComponent()).setBorderPainted(true);
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
		if (e.getComponent() instanceof AbstractButton)
			((AbstractButton)e.getComponent()).setBorderPainted(false);
	}
}
