/*
 * Sets one visibility on any number of components, skipping null entries so optional parts can be
 * passed.
 */
package com.BrasaLin;

import java.awt.Component;

// Shows or hides components together.
public class PanelHelper
{
	public void setVisible(boolean visible, Component... components)
	{
		for (Component component : components)
			if (component != null)
				component.setVisible(visible);
	}
}
