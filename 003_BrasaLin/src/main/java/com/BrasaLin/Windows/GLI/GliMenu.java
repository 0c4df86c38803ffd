package com.BrasaLin.Windows.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Windows.Refraction.GLI.GliPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class GliMenu implements ActionListener
{
   private static int[] settings;

   private static final String[] STRINGS;

	// Decodes the class's string table
	static
	{
		String[] strings = new String[3];

		int count = 0;

		String encoded = "";

		int encodedLength = "".length();

		char chunkLength = '\u0003';

		int[] initialSettings = new int[4];

		int pos = -1;

		setSettings(initialSettings);

		while(true)
		{
			pos++;

			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();

			for(int i = 0; i < chars.length; i++)
			{
				int mask;
				switch(i % 7)
				{
					case 0:
						mask = 81;
						break;
					case 1:
						mask = 80;
						break;
					case 2:
						mask = 105;
						break;
					case 3:
						mask = 33;
						break;
					case 4:
						mask = 2;
						break;
					case 5:
						mask = 113;
						break;
					default:
						mask = 28;
						break;
				}
				chars[i] = (char)(chars[i] ^ (28 ^ mask));
			}

			strings[count++] = new String(chars).intern();

			if((pos += chunkLength) < encodedLength)
			{
				chunkLength = encoded.charAt(pos);
				continue;
			}

			break;
		}

		STRINGS = strings;
	}

   protected JMenu menu = new JMenu(STRINGS[0]);
   protected JMenuItem menuItem;

   protected boolean enabled = true;

	public GliMenu(JMenuBar menuBar)
	{
	   super();

	   try
	   {
	      menuBar.add(menu);

	      if(enabled != true)
		   {
	         menu.setEnabled(false);
		   }

		   menuItem = addItem(menu,STRINGS[1]);
	   }
	   catch(Exception err)
	   {
		   ExceptionMonitor.add(err);
	   }
	}

	protected JMenuItem addItem(JMenu m, String action)
	{
		try
		{
			JMenuItem mi = new JMenuItem(action);
			m.add(mi);
			mi.addActionListener(this);
			return mi;
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
			return null;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			SharedApplicationData app = SharedApplicationData.singleton();
			IComponentManager man = app.getComponentManager();

			if(e.getSource() != this.menuItem)
			{
				return;
			}

			man.showComponent(GliPanel.class.getName(),STRINGS[2],STRINGS[0],true);
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

   public static void setSettings(int[] settings)
   {
		GliMenu.settings = settings;
   }

	public static int[] getSettings()
	{
		return GliMenu.settings;
	}
}
