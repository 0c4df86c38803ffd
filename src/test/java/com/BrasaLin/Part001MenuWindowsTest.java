package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Windows.ConvertedWave.ConvertedWaveMenu;
import com.BrasaLin.Windows.GLI.GliMenu;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeMenu;
import com.BrasaLin.Windows.Refraction.DelayTime.StaticDelayAdjuster;
import com.BrasaLin.Windows.Refraction.GLI.Guard;
import com.BrasaLin.Windows.Refraction.HybridGliDt.HybridGliMenu;
import com.BrasaLin.Windows.Refraction.HybridGliDt.HybridGliSplitPane;
import com.BrasaLin.Windows.Refraction.Picking.PickingMenu;
import com.BrasaLin.Windows.Segy.SegyDialog;
import com.BrasaLin.Windows.Shear.ShearPanel;
import com.BrasaLin.Windows.Stack.ApplicationMenu;
import com.BrasaLin.Windows.Stack.StackPanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

// Jobs G4, H1, H2, K1, L1 and L4 of part 001: menu items of the main window open their windows.
class Part001MenuWindowsTest extends Part002Fixture
{
	@Test
	void stackPropertiesOpenTheStackViewer() throws Exception
	{
		click(item(ApplicationMenu.class, "propertiesItem"));
		assertInstanceOf(StackPanel.class, shown());
	}

	@Test
	void convertedWaveMenuOpensTheShearRotationPanel() throws Exception
	{
		click(item(ConvertedWaveMenu.class, "helpItem"));
		assertInstanceOf(ShearPanel.class, shown());
	}

	@Test
	void pickingMenuOpensTheSegyViewer() throws Exception
	{
		List<Object> opened = new ArrayList<Object>();
		click(item(PickingMenu.class, "segyItem"), dialog -> { opened.add(dialog); dialog.setVisible(false); });
		assertInstanceOf(SegyDialog.class, opened.get(0));
	}

	@Test
	void delayTimeLogOpensTheStaticsAdjuster() throws Exception
	{
		click(item(DelayTimeMenu.class, "logItem"));
		assertInstanceOf(StaticDelayAdjuster.class, shown());
	}

	@Test
	void gliMenuOpensTheGliWindow() throws Exception
	{
		click(item(GliMenu.class, "menuItem"));
		assertInstanceOf(Guard.class, shown());
	}

	@Test
	void hybridMenuOpensTheHybridProjects() throws Exception
	{
		click(item(HybridGliMenu.class, "openItem"));
		assertInstanceOf(HybridGliSplitPane.class, shown());
	}
}
