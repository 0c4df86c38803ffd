/*
 * Adds a menu to the given bar and turns item clicks into ProjectSession calls. The load, run and
 * settings items exist only when RefractionModel reports job control enabled, while clear and stop
 * are always added. This object listens to every item, and actionPerformed tells them apart by the
 * identity of the event source. Settings opens a CalibrationDialog and passes a DialogSettings to
 * the session. Clear and load each queue a GenericObject command and then execute the queue, and
 * run and stop call the session directly.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import com.BrasaLin.Refraction.RefractionModel;

public class ToolsMenu implements ActionListener
{
	protected JMenu menu = new JMenu(strings[11]);
	protected JMenuItem settingsItem;
	protected JMenuItem loadItem;
	protected JMenuItem runItem;
	protected JMenuItem clearItem;
	protected JMenuItem stopItem;

	public ToolsMenu(JMenuBar bar)
	{
		try {
			bar.add(menu);

			// When disabled, these three fields stay null; an event source is never null, so their
			// branches in actionPerformed cannot match.
			if (RefractionModel.getInstance().isJobControlEnabled())
			{
				loadItem = createMenuItem(menu, strings[9]);
				runItem = createMenuItem(menu, strings[10]);

				menu.addSeparator();
				settingsItem = createMenuItem(menu, strings[2]);
				menu.addSeparator();
			}
			clearItem = createMenuItem(menu, strings[12]);
			stopItem = createMenuItem(menu, strings[13]);

			menu.addSeparator();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * On failure this returns null after reporting, leaving that field null so its branch never
	 * fires.
	 */
	protected JMenuItem createMenuItem(JMenu menu, String itemName)
	{
		try {
			JMenuItem item = new JMenuItem(itemName);
			menu.add(item);
			item.addActionListener(this);

			return item;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		return null;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try {
			SharedApplicationData.singleton().getComponentManager();

			if (event.getSource() == settingsItem)
			{
				CalibrationDialog cdialog = new CalibrationDialog(null, strings[2],
					strings[8], strings[6], strings[5], strings[1]);
				cdialog.showDialog(strings[4]);
				
				// A cancelled dialog leaves the session's settings unchanged.
				if (!cdialog.accepted) return;

				DialogSettings settings = new DialogSettings();

				// The four entries are read by index 0 to 3, and the settings reach the session
				// only after all four are read.
				settings.windowLength = cdialog.getValue(0, 2000.0, 200.0, 12000.0);
				settings.windowStep = cdialog.getValue(1, 100.0, 25.0, 2000.0);
				settings.startValue = cdialog.getValue(2, 0.0, 0.0, 50000.0);
				settings.endValue = cdialog.getValue(3, 20000.0, 0.0, 50000.0);

				ProjectSession.get().applySettings(settings);
			}
			else if (event.getSource() == runItem)
				ProjectSession.get().run();
			else if (event.getSource() == stopItem)
				ProjectSession.get().stop();
			else if (event.getSource() == clearItem)
			{
				// The command is queued first and then run by executeCommands; the load branch
				// follows the same order.
				GenericObject clear2 = new GenericObject(strings[7], null);
				ProjectSession.get().addCommand(clear2);
				ProjectSession.get().executeCommands();
			}
			else if (event.getSource() == loadItem)
			{
				GenericObject params = new GenericObject(strings[3], strings[0]);
				ProjectSession.get().addCommand(params);
				ProjectSession.get().executeCommands();
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	private static final String[] strings;
	static {
		// 14 entries, indices 0 to 13, built before the menu field initializer uses them.
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++)
			strings[i] = decode(encoded[i]);
	}

	// Undoes the XOR masking of the menu labels.
	private static String decode(String s)
	{
		// Same cycle as the widget's decoder but with other keys, e.g. index 4 falls to the
		// default branch and key 96.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5) {
				case 0: key = 19; break;
				case 1: key = 21; break;
				case 2: key = 39; break;
				case 3: key = 57; break;
				default: key = 96; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
