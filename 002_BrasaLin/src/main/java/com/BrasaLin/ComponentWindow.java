package com.BrasaLin;

import javax.swing.JDesktopPane;

// The basemap and the velocity panel as internal windows on one desktop; flag switches the window menu to its alternate items.
public class ComponentWindow extends JDesktopPane
{
	public static boolean flag = false;

	public ComponentWindow()
	{
		ComponentInternalFrame basemap = new ComponentInternalFrame(new ParentWidget(), "");
		ComponentInternalFrame velocity = new ComponentInternalFrame(new VelocityComponent(), "");
		velocity.setLocation(40, 40);
		add(basemap);
		add(velocity);
		basemap.setVisible(true);
		velocity.setVisible(true);
	}
}
