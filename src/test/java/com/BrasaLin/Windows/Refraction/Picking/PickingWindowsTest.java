package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.Messenger;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;

class PickingWindowsTest
{
	// as the component manager does with the class names the picking menu passes to showComponent
	static JComponent open(Class<?> type) throws Exception
	{
		return (JComponent) Class.forName(type.getName()).getDeclaredConstructor().newInstance();
	}

	// the four picking windows open by class name; the pick window follows the gather the views broadcast
	@Test
	void pickingWindowsOpenByNameAndFollowTheGather() throws Exception
	{
		for (Class<?> type : new Class<?>[] { ViewPanel.class, ToolPanel.class, PickSettingsPanel.class })
			assertNotNull(open(type));
		PickPanel pick = (PickPanel) open(PickPanel.class);
		Ensemble gather = new Ensemble();
		PickingWindow.getInstance();
		Messenger.broadcast(Messenger.Message.ReloadAllGathers, this, gather);
		assertSame(gather, PickingWindow.getInstance().getEnsemble());
		assertSame(gather, pick.getEnsemble());
	}
}
