/*
 * Adds one menu to a given menu bar with three items and a separator, and handles their clicks
 * itself. Each click asks the shared component manager to show a component chosen by which item
 * was clicked. Item labels and component titles come from a static string table. Failures go to
 * ExceptionMonitor instead of propagating, so an item that fails to build leaves its field null.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class MainMenuHandler implements ActionListener {
	protected JMenu menu = new JMenu(strings[7]);
	protected JMenuItem openItem;
	protected JMenuItem settingsItem;
	protected JMenuItem aboutItem;
	protected JMenuItem exitItem;
	protected JMenuItem helpItem;

	public MainMenuHandler(JMenuBar menuBar) {
		try {
			menuBar.add(menu);
			settingsItem = createItem(menu, strings[4]);
			helpItem = createItem(menu, strings[6]);
			menu.addSeparator();
			exitItem = createItem(menu, strings[5]);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected JMenuItem createItem(JMenu parentMenu, String title) {
		try {
			JMenuItem item = new JMenuItem(title);
			parentMenu.add(item);
			// Registering this handler on each item routes every click on these items to
			// actionPerformed below.
			item.addActionListener(this);
			return item;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// The event source is matched by reference against the stored items. The item held in
			// exitItem opens SettingsPanel2, settingsItem opens MainPanel and helpItem opens
			// ThresholdTraceUpdater, each passed by class name. A click from any other source does
			// nothing.
			IComponentManager componentManager = SharedApplicationData
					.singleton().getComponentManager();
			if (e.getSource() == exitItem) {
				componentManager.showComponent(
						SettingsPanel2.class.getName(), strings[1], strings[1],
						true);
				return;
			}
			if (e.getSource() == settingsItem) {
				componentManager.showComponent(MainPanel.class.getName(),
						strings[0], strings[0], true);
				return;
			}
			if (e.getSource() == helpItem) {
				componentManager.showComponent(
						ThresholdTraceUpdater.class.getName(), strings[2],
						strings[3], true);
				return;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] strings;

	// XOR-decoded string table
	static {
		String[] encoded = { "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				switch (pos % 5) {
				case 0:
					key = 18;
					break;
				case 1:
					key = 26;
					break;
				case 2:
					key = 34;
					break;
				case 3:
					key = 126;
					break;
				default:
					key = 88;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
			}
			decoded[index] = new String(chars).intern();
		}
		strings = decoded;
	}
}
