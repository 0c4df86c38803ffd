/*
 * Opens the main window on the event thread, finds the window menu by its action listener, and
 * clicks its open and close-all items. The test checks that open adds one AboutTabs with five tabs
 * and that close-all leaves it in place. The static block sets up the environment once, before any
 * test runs, and hands any failure to the exception monitor.
 */
package com.BrasaLin.Windows.ApplicationFrames;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Application.Main;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

// The main window's window menu opens the About tabs and closes the shown panels.
class WindowMenuTest
{
	static
	{
		try { Environment.init(new String[0]); }
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Counts the component itself and then all of its descendants, depth first.
	 */
	static int count(Component component, Class<?> type)
	{
		int found = type.isInstance(component) ? 1 : 0;
		if (component instanceof Container)
			for (Component child : ((Container)component).getComponents())
				found += count(child, type);
		return found;
	}

	/**
	 * Searches depth first and returns the first AboutTabs it meets, or null if there is none.
	 */
	static AboutTabs find(Component component)
	{
		if (component instanceof AboutTabs)
			return (AboutTabs)component;
		if (component instanceof Container)
			for (Component child : ((Container)component).getComponents())
				if (find(child) != null)
					return find(child);
		return null;
	}

	@Test
	void openItemShowsTheAboutTabsThatCloseAllKeeps() throws Exception
	{
		// The frame is built and clicked on the event thread; a failing assertion inside comes
		// back wrapped and still fails the test.
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = Main.openMainWindow();
			WindowMenu windows = null;
			for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
			{
				JMenu menu = frame.getJMenuBar().getMenu(i);
				for (Component item : menu.getMenuComponents())
					if (item instanceof AbstractButton)
						for (Object listener : ((AbstractButton)item).getActionListeners())
							if (listener instanceof WindowMenu)
								windows = (WindowMenu)listener;
			}
			assertNotNull(windows);
			windows.openItem.doClick();
			assertEquals(1, count(frame.getContentPane(), AboutTabs.class));
			assertEquals(5, find(frame.getContentPane()).getTabCount());
			windows.closeAllItem.doClick();
			// Close-all still leaves exactly one AboutTabs, so the About tabs survive it.
			assertEquals(1, count(frame.getContentPane(), AboutTabs.class));
			frame.dispose();
		});
	}
}
