package com.BrasaLin;

import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

// Closes panels of the main window: action 1 closes the selected panel, action 2 all panels;
// side 0 means either group, 1 the left group and 2 the right group.
public class SubMenuHandler
{
	protected static SubMenuHandler instance;

	public static SubMenuHandler getInstance()
	{
		if (instance == null)
			instance = new SubMenuHandler();
		return instance;
	}

	public void handle(int action, int side)
	{
		IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
		if (action == 1)
		{
			if (side == 1) manager.closeLeftSelectedComponent();
			else if (side == 2) manager.closeRightSelectedComponent();
			else manager.closeSelectedComponent();
		}
		else if (action == 2)
		{
			if (side == 1) manager.closeAllLeftComponents();
			else if (side == 2) manager.closeAllRightComponents();
			else manager.closeAllComponents();
		}
	}
}
