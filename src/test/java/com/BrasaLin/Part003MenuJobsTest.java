package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Windows.LWRS.VelocityAnalysisPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeApplier;
import com.BrasaLin.Windows.Refraction.DelayTime.MainMenuBuilder;
import com.BrasaLin.Windows.Refraction.HybridGliDt.HybridGliDtPanel;
import com.BrasaLin.Windows.Refraction.HybridGliDt.ProjectMenu;
import com.BrasaLin.Windows.Stack.StackMenu;
import com.BrasaLin.Windows.Stack.StackPanel;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

// Jobs of part 003 reached through the menus of the main window
class Part003MenuJobsTest extends Part002Fixture
{
	// the options item shows the delay-time applier panel
	@Test
	void optionsItemShowsTheDelayTimeApplier() throws Exception
	{
		click(item(MainMenuBuilder.class, "optionsItem"));
		assertInstanceOf(DelayTimeApplier.class, shown());
	}

	// the hybrid project menu opens the hybrid GLI/delay-time panel
	@Test
	void openItemShowsTheHybridPanel() throws Exception
	{
		click(item(ProjectMenu.class, "openItem"));
		assertInstanceOf(HybridGliDtPanel.class, shown());
	}

	// the stack menu opens the stack panel
	@Test
	void pickerItemShowsTheStackPanel() throws Exception
	{
		click(item(StackMenu.class, "pickerItem"));
		assertInstanceOf(StackPanel.class, shown());
	}

	// the stack menu opens the velocity analysis panel
	@Test
	void lwrsItemShowsTheVelocityAnalysis() throws Exception
	{
		click(item(StackMenu.class, "lwrsItem"));
		assertInstanceOf(VelocityAnalysisPanel.class, shown());
	}
}
