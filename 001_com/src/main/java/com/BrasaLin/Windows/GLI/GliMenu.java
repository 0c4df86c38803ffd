/*
 * Adds a three-item menu to a menu bar and routes clicks through its own actionPerformed: the
 * first item asks the application's component manager to show the Guard component, and the other
 * two open display and thread-count dialogs. Labels come from a string table decoded once when the
 * class loads, which happens before any instance field uses it. A static int array is held apart
 * from the menu and is read and replaced through getValues and setValues.
 */
package com.BrasaLin.Windows.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Windows.Refraction.GLI.GLIDisplayDialog;
import com.BrasaLin.Windows.Refraction.GLI.Guard;
import com.BrasaLin.Windows.Refraction.GLI.ThreadCountDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class GliMenu 
							 implements ActionListener
{
	/**
	 * strings is a static field, so it is filled before this instance initializer reads
	 * strings[1].
	 */
	protected JMenu menu = new JMenu(strings[1]);
	protected JMenuItem menuItem;
	protected JMenuItem displayItem;
	protected JMenuItem threadItem;
	protected boolean enabled = true;
	/**
	 * Static, so all instances share it; it starts as four zeros.
	 */
	private static int values[] = new int[4];
	private static final String[] strings = decode_strings();

	public GliMenu(JMenuBar menuBar)
	{
		try
		{
			menuBar.add(menu);
		
			// enabled is set by its field initializer, which runs before this constructor body.
			if (!enabled) menu.setEnabled(false);
		
			menuItem = addMenuItem( menu, strings[0] );
			// The second and third items get empty labels; only the first is labelled from the
			// strings table.
			displayItem = addMenuItem( menu, "" );
			threadItem = addMenuItem( menu, "" );
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
 
	protected JMenuItem addMenuItem(JMenu menu, String name)
	{
		try
		{
			JMenuItem menuItem = new JMenuItem(name);
			menu.add(menuItem);
			menuItem.addActionListener(this);
		
			return menuItem;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			String className;
			IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
			Object object = event.getSource();

			if (object == menuItem) {
				className = Guard.class.getName();
				// The component is identified by the Guard class's fully qualified name and shown
				// under the same text used for the menu label.
				manager.showComponent(className, strings[2], strings[1], true);
			} 
			if (object == displayItem)
				new GLIDisplayDialog().showDialog();
			if (object == threadItem)
				new ThreadCountDialog().showDialog();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public static void setValues(int values[]) {
		
		// The reference is stored as given, so later writes to the caller's array are visible
		// through getValues.
		GliMenu.values = values;
		
	}

	public static int[] getValues()	{
		
		return(values);
		
	}

	// Decodes the obfuscated string table.
	private static String[] decode_strings() {
		
		String[] strings = new String[3];
		java.util.Arrays.fill(strings, "");
		int j = 0;
		String code = "";
		// The first segment is 20 characters long; each following length is read from the
		// character just after the previous segment.
		int codeLen = code.length(), keyIndex = 20;
		int i = -1;

		while (true) {
		
			i++;
			char[] chars = (i+keyIndex <= code.length() ? code.substring(i, i+keyIndex) : "").toCharArray();
			// The key is reset on every pass, so each segment is decoded with the same masks.
			int xorKey = 0b1000101;	                                     
		
			for (int k=0; k<chars.length; k++) {
				// Position 6 falls to the default branch, which uses the same mask as position 0.
				switch (k % 7) {
					default:
						chars[k] = (char)(chars[k] ^ (0b110011 ^ xorKey));  // 3
						break;				
					case 0:
						chars[k] = (char)(chars[k] ^ (0b110011 ^ xorKey));  // 3
						break;
					case 1:
						chars[k] = (char)(chars[k] ^ (0b1010011 ^ xorKey));  // S
						break;							
					case 2:
						chars[k] = (char)(chars[k] ^ (0b110001 ^ xorKey));  // 1
						break;
					case 3:
						chars[k] = (char)(chars[k] ^ (0b1100111 ^ xorKey));  // g	
						break;
					case 4:
						chars[k] = (char)(chars[k] ^ (0b1001001 ^ xorKey));  // I
						break;
					case 5:
						chars[k] = (char)(chars[k] ^ (0b1011011 ^ xorKey));  // [
						break;
				}	
			}
			
			strings[j++] = new String(chars).intern();
				
			i += keyIndex;
			// Decoding stops when the length index reaches the end of the code text; a missing
			// segment leaves the empty string in its slot.
			if (i >= codeLen) break;
			keyIndex = code.charAt(i);			
		}
		
		return(strings);	
	}

}
