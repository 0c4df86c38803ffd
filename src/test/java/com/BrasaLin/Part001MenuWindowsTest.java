package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.ConvertedWave.ConvertedWaveMenu;
import com.BrasaLin.Windows.GLI.GliMenu;
import com.BrasaLin.Windows.Menus.SegyMenu;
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
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

// Menu items of the main window open their windows (part 001).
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

	@Test
	void segyWizardBuildsItsPagesAndStopsAtItsDialogsHiddenLayoutName() throws Exception
	{
		// the header and data pages read their first-trace spinners
		List<Throwable> reported = reported(item(SegyMenu.class, "segyWizardItem"));
		assertFalse(reported.stream().anyMatch(e -> e instanceof ClassCastException));
		assertTrue(reported.stream().anyMatch(Part001MenuWindowsTest::wizardStop));
	}

	// the delay-time wizard's pages read the settings of the model it hands them
	@Test
	void delayTimeWizardBuildsItsPagesAndStopsAtItsDialogsHiddenLayoutName() throws Exception
	{
		List<Throwable> reported = reported(item(DelayTimeMenu.class, "wizardItem"));
		assertFalse(reported.stream().anyMatch(e -> e instanceof NullPointerException));
		assertTrue(reported.stream().anyMatch(Part001MenuWindowsTest::wizardStop));
	}

	// the exceptions reported while the item's click ran; the wizard begins as in a fresh program (the first wizard
	// built with a project open sets WizardDialog's keys, and each later one stops after its first page)
	List<Throwable> reported(AbstractButton item) throws Exception
	{
		WizardDialog.setKeys(null);
		int before = ExceptionMonitor.instance().size();
		click(item);
		List<Throwable> reported = new ArrayList<Throwable>();
		for (int i = before; i < ExceptionMonitor.instance().size(); i++)
			reported.add(ExceptionMonitor.instance().getEntry(i).getException());
		return reported;
	}

	// the wizard's stop: the blank BorderLayout constraint of WizardDialog.java:152
	static boolean wizardStop(Throwable e)
	{
		return e instanceof IllegalArgumentException
			&& Arrays.stream(e.getStackTrace()).anyMatch(f -> f.getClassName().equals(WizardDialog.class.getName()) && f.getLineNumber() == 152);
	}
}
