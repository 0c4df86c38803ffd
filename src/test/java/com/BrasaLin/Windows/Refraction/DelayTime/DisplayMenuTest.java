/*
 * Fills a menu with delay-time mode items and clicks two of them. Each click must set the shared
 * refraction model's mode: first None, then the mode at index 0.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod.DelayTimeMode;

import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

import org.junit.jupiter.api.Test;

class DisplayMenuTest
{
	// the delay-time menu's method items: one per mode, choosing one sets the project's delay-time mode
	@Test
	void methodItemsSetTheDelayTimeMode()
	{
		JMenu menu = new JMenu();
		new DisplayMenu(menu);
		// Each mode gets one item.
		assertEquals(DelayTimeMode.values().length, menu.getItemCount());
		((JRadioButtonMenuItem) menu.getItem(DelayTimeMode.None.ordinal())).doClick();
		assertEquals(DelayTimeMode.None, RefractionModel.getInstance().getDelayTimeMode());
		((JRadioButtonMenuItem) menu.getItem(0)).doClick();
		assertEquals(DelayTimeMode.values()[0], RefractionModel.getInstance().getDelayTimeMode());
	}
}
