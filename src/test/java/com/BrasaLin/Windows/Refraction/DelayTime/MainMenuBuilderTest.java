package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Shared.SharedApplicationData;

import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

class MainMenuBuilderTest
{
	// the delay-time menu joins the menu bar; its lock item toggles the shared delay-time lock
	@Test
	void lockItemTogglesTheDelayTimeLock()
	{
		JMenuBar bar = new JMenuBar();
		MainMenuBuilder builder = new MainMenuBuilder(bar);
		assertSame(builder.menu, bar.getMenu(0));
		boolean before = SharedApplicationData.delayTimeEnabled;
		builder.lockCheckBox.doClick();
		assertEquals(!before, SharedApplicationData.delayTimeEnabled);
		assertEquals(!before, builder.lockCheckBox.getState());
	}
}
