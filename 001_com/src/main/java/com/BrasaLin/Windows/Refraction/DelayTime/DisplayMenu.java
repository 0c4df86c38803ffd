/*
 * Adds one radio item to the menu for each delay-time mode, in enum order. The ButtonGroup allows
 * only one item to be checked at a time. The project's current mode is checked when the menu is
 * built, and picking an item sets that mode on the project.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod;
import com.BrasaLin.Refraction.RefractionModel;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

// The delay-time method of the project, one radio item per mode, added to a menu.
public class DisplayMenu
{
	protected ButtonGroup group = new ButtonGroup();

	public DisplayMenu(JMenu parent)
	{
		try
		{
			DelayTimeMethod.DelayTimeMode current = RefractionModel.getInstance().getDelayTimeMode();
			for (DelayTimeMethod.DelayTimeMode mode : DelayTimeMethod.DelayTimeMode.values())
			{
				JRadioButtonMenuItem item = new JRadioButtonMenuItem(mode.Description, mode == current);
				// Each lambda captures its own loop mode.
				item.addActionListener(e -> RefractionModel.getInstance().setDelayTimeMode(mode));
				group.add(item);
				parent.add(item);
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
