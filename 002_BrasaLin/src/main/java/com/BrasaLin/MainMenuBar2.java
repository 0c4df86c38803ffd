/*
 * Adds one menu with a single item to the supplied menu bar and handles that item's actions,
 * opening an OpenDialog when it is chosen. addMenuItem is the common path that creates an item,
 * attaches it to a menu and registers this object as its listener, so every item added through it
 * reports to actionPerformed.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class MainMenuBar2 implements ActionListener
{
	
	protected JMenu fileMenu  = new JMenu(strings[3]);
	protected JMenu toolsMenu = new JMenu(strings[1]);
	protected JMenuItem launchItem;
	
	public MainMenuBar2(JMenuBar menuBar)
	{
		
		try
		{
		
			menuBar.add(fileMenu);
			launchItem = addMenuItem(fileMenu, strings[2]);
			
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
	}
	
	protected JMenuItem addMenuItem(JMenu menu, String name)
	{
		
		try
		{
		
			JMenuItem item = new JMenuItem(name);
			menu.add(item);
			item.addActionListener(this);
			return item;
			
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			// Returns null on failure, in which case launchItem stays null and actionPerformed
			// never matches any source.
			return null;
		}
		
	}
	
	/**
	 * Creates an exception with a message from strings and records it with ExceptionMonitor. The
	 * exception is caught here, so the call returns normally.
	 */
	protected void raiseError() throws Exception
	{
		
		try
		{
		
			throw new Exception(strings[0]);
			
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		
		try
		{
		
			// Sources are compared by identity, and events from any other component are ignored.
			if (e.getSource()==launchItem)
				new OpenDialog();
			else
				return;
			
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
		
	}

	private static final String[] strings;
	
	// strings are stored XOR-masked and unmasked when the class is loaded
	static
	{
		
		String[] encoded = new String[] {
				"",
				"",
				"",
				""
		};
		
		strings = new String[encoded.length];
		
		for (int n=0; n<encoded.length; n++)
		{
			
			char[] chars = encoded[n].toCharArray();
			
			for (int k=0; k<chars.length; k++)
			{
				int mask;
				// The mask cycle repeats every five characters.
				switch (k % 5)
				{
					case 0: mask = 35; break;
					case 1: mask = 59; break;
					case 2: mask = 78; break;
					case 3: mask = 27; break;
					default: mask = 90; break;
				}
				chars[k] = (char)(chars[k] ^ mask);
			}
			
			strings[n] = new String(chars).intern();
			
		}
		
	}
	
}
