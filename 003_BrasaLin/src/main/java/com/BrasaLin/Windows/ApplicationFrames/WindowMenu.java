/*
 * Builds the window menu for the application's menu bar and handles its actions. The constructor
 * reads the current window layout and the p value from SharedApplicationData and adds only the
 * items that fit that layout, registering this object as listener on each. actionPerformed
 * identifies the clicked item by reference, stores layout choices and the persist flag in the
 * user-root Preferences, and forwards close and show requests to the shared IComponentManager.
 * Menu labels and preference keys all come from the strings array, which the static initializer
 * fills once.
 */
package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class WindowMenu implements ActionListener
{
	protected JMenu windowMenu;
	/**
	 * Each item field is assigned only when the constructor's layout branch creates it, so the
	 * rest stay null; a null field never equals a real event source in actionPerformed.
	 */
	protected JMenuItem singleLayoutItem;
	protected JMenuItem multiLayoutItem;
	protected JMenuItem closeAllItem;
	protected JMenuItem closeSelectedItem;
	protected JMenuItem showComponentItem;
	protected JMenuItem closeLeftItem;
	protected JMenuItem closeAllLeftItem;
	protected JMenuItem closeRightItem;
	protected JMenuItem closeAllRightItem;
	protected JMenuItem layoutItemZero;
	protected JMenuItem layoutItemMinusOne;
	protected JMenuItem layoutItemMinusTwo;
	protected JCheckBoxMenuItem persistCheckBox;
	
	public WindowMenu(JMenuBar menuBar)
	{
		windowMenu = new JMenu(strings[6]);
		// Created before the try, so this field is set even if reading the layout fails.
		persistCheckBox = new JCheckBoxMenuItem(strings[22]);
		try {
            int windowLayout = SharedApplicationData.singleton().windowLayout();

            menuBar.add(windowMenu);
	        
	        // The layout checks are independent ifs, so a layout value equal to none of x, y or z
	        // adds no layout-specific items, only the show item, the checkbox and the three p
	        // items.
	        if (windowLayout == SharedApplicationData.x)
	        {
		        closeSelectedItem = addMenuItem(windowMenu, strings[10]);
		        closeAllItem = addMenuItem(windowMenu, strings[24]);
		        windowMenu.addSeparator();
	        }
	        if (windowLayout == SharedApplicationData.z)
	        {
	        	closeLeftItem = addMenuItem(windowMenu, strings[21]);
	        	closeRightItem = addMenuItem(windowMenu, strings[25]);
	        	closeAllLeftItem = addMenuItem(windowMenu, strings[18]);
	        	closeAllRightItem = addMenuItem(windowMenu, strings[3]);
	        }
	        
	        showComponentItem = addMenuItem(windowMenu, strings[8]);
	        windowMenu.addSeparator();
	        
	        // Under layout x and layout y the multi-layout item gets different labels, and layout
	        // z offers only a single-layout item.
	        if (windowLayout == SharedApplicationData.x)
	        {
	        	multiLayoutItem = addMenuItem(windowMenu, strings[1]);
	        }
	        if (windowLayout == SharedApplicationData.y)
	        {
	        	singleLayoutItem = addMenuItem(windowMenu, strings[2]);
	        	multiLayoutItem = addMenuItem(windowMenu, strings[9]);
	        }
	        if (windowLayout == SharedApplicationData.z)
	        {
	        	singleLayoutItem = addMenuItem(windowMenu, strings[0]);
	        }
	        
			// A Preferences failure is caught here so the p items below are still added; in that
			// case the checkbox may be missing from the menu even though its field is set.
			try {
				// start set persistance menue item
				final Preferences userRoot = Preferences.userRoot();
				// Defaults to true when no value is stored.
				final boolean storePositionFlag = userRoot.getBoolean(strings[4], true);
				windowMenu.addSeparator();
				persistCheckBox.addActionListener(this);
				windowMenu.add(persistCheckBox);
				persistCheckBox.setState(storePositionFlag);
			} catch (final Exception exception) {
				exception.printStackTrace();
			}
	        
	        windowMenu.addSeparator();
			layoutItemZero = addMenuItem(windowMenu, strings[13]);
	        layoutItemMinusOne = addMenuItem(windowMenu, strings[26]);
	        layoutItemMinusTwo = addMenuItem(windowMenu, strings[7]);
			// When p is 0, -1 or -2, exactly one of the three items gets an alternate label and
			// the selected state; any other p leaves all three with their default label and
			// unselected.
			if (SharedApplicationData.singleton().p == 0) {

				layoutItemZero.setText(strings[5]);
			}
			if (SharedApplicationData.singleton().p == -1) {
				layoutItemMinusOne.setText(strings[14]);
			}
			if (SharedApplicationData.singleton().p == -2) {
				layoutItemMinusTwo.setText(strings[20]);
			}
			layoutItemZero.setSelected(SharedApplicationData.singleton().p == 0);
			layoutItemMinusOne.setSelected(SharedApplicationData.singleton().p == -1);
			layoutItemMinusTwo.setSelected(SharedApplicationData.singleton().p == -2);
			
		} catch (final Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Creates a menu item, adds it to the specified menu, then adds this
	 * as an actionListener, and returns the item.
	 * 
	 * @param aMenu Menu to add item to
	 * @param aCommand String for the menu item
	 * @return new JMenuItem menuItem, or null if creating it failed
	 */
	protected JMenuItem addMenuItem(JMenu aMenu, String aCommand)
	{
		try {
			JMenuItem menuItem = new JMenuItem(aCommand);
			aMenu.add(menuItem);
			menuItem.addActionListener(this);
			return menuItem;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			return null;
		}
	}

	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try {
			// Reads the stored flag, writes its inverse, syncs, and mirrors the new value on the
			// checkbox; with nothing stored the default true toggles to false. Returning early
			// skips the preference sync and component actions below.
			if ( e.getSource() == persistCheckBox) {
				final Preferences userRoot = Preferences.userRoot();
				boolean flag = userRoot.getBoolean(strings[12], true);
				userRoot.putBoolean(strings[12], !flag);
				userRoot.sync();
				persistCheckBox.setState(!flag);
				return;
			}

			// Fetched before any branch, so a failure here aborts the whole action, including the
			// preference writes.
			IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();
			
			final Preferences userRoot = Preferences.userRoot();
			// Each layout item only stores its value under its preference key; this method does
			// not change the layout currently in use.
			if (e.getSource() == singleLayoutItem) {
				userRoot.putInt(strings[15], SharedApplicationData.x);
			}
			if (e.getSource() == multiLayoutItem) {
				userRoot.putInt(strings[19], SharedApplicationData.z);
			}
			if (e.getSource() == layoutItemZero) {
				userRoot.putInt(strings[23], 0);
			}
			if (e.getSource() == layoutItemMinusOne) {
				userRoot.putInt(strings[11], -1);
			}
			if (e.getSource() == layoutItemMinusTwo) {
				userRoot.putInt(strings[11], -2);
			}
			
			// sync and flush run for every non-checkbox event, including the close and show items
			// that wrote nothing.
			userRoot.sync();
			userRoot.flush();
			
			// Close-selected and close-all return early; the remaining checks are independent ifs,
			// but only the item matching the event source triggers its call.
			if (e.getSource() == closeSelectedItem)
			{
				componentManager.closeSelectedComponent();
				return;
			}
			
			if (e.getSource() == closeAllItem)
			{
				componentManager.closeAllComponents();
				return;
			}
			
			if (e.getSource() == closeLeftItem)
			{
				componentManager.closeLeftSelectedComponent();
			}
			
			if (e.getSource() == closeRightItem)
			{
				componentManager.closeRightSelectedComponent();
			}
			
			if (e.getSource() == closeAllLeftItem)
			{
				componentManager.closeAllLeftComponents();
			}
			
			if (e.getSource() == closeAllRightItem)
			{
				componentManager.closeAllRightComponents();
			}

			if (e.getSource() == showComponentItem)
			{
				// Asks the component manager to show an InfoTabbedPane, identified by its class
				// name, passing the two strings and false as given.
				componentManager.showComponent(InfoTabbedPane.class.getName(), strings[16], strings[17], false);
			}
			
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	
    private static final String[] strings;

    static
    {
        // Twenty-seven slots, not pre-filled, so a slot the decoder never reaches stays null.
        String[] strs = new String[27];
        int count = 0;

        // start decoder: two packed tables, each chunk preceded by its length
        String packed = "";
        int packedLength = packed.length();
        // The first table starts with a chunk of length 27 under key 52; the second table starts
        // with length 18 under key 68.
        char chunkLength = '\033';
        int pos = -1;
        int key = 52;
        boolean lastTable = false;
        while (true)
        {
            pos++;
            // pos already points one past the chunk's length character, so this slice is exactly
            // the chunk's characters.
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int mask;
                switch (i % 7)
                {
                case 0:
                    mask = 50;
                    break;
                case 1:
                    mask = 113;
                    break;
                case 2:
                    mask = 87;
                    break;
                case 3:
                    mask = 108;
                    break;
                case 4:
                    mask = 28;
                    break;
                case 5:
                    mask = 9;
                    break;
                default:
                    mask = 72;
                    break;
                }
                // Uses the same XOR scheme with a different mask cycle; for example, at i = 3 with
                // key 52 the char is XORed with 52 ^ 108 = 88.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }

            strs[count++] = new String(chars).intern();
            // Advancing pos past the chunk either reads the next chunk length or, at the table's
            // end, switches to the second table, and after that stops the loop.
            if ((pos += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(pos);
            }
            else if (!lastTable)
            {
                packed = "";
                packedLength = packed.length();
                chunkLength = '\022';
                pos = -1;
                key = 68;
                lastTable = true;
            }
            else
            {
                break;
            }
        }
        // end decoder

        strings = strs;
    }
}
