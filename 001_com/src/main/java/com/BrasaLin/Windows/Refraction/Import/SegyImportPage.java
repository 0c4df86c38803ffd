/*
 * A wizard page that holds the list of files to import. Each list change, and each refresh, runs
 * isComplete, which first filters the list through the plugin's quickCheckFile. Each rejected file
 * produces an error dialog and is removed, and the surviving names are written back. The page
 * counts as complete when at least one file remains, and saveValues copies the list into the
 * wizard settings' extraKeys.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Plugins.IPlugin;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.ImportSettings;
import com.BrasaLin.Windows.Shared.StringListWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class SegyImportPage extends LinearLayoutWidget implements WizardPage, GenericObjectListener.Listener
{
	protected ImportSettings wizard;
	protected StringListWidget fileListPanel = new StringListWidget(labels[1]);
	protected JLabel statusLabel = new JLabel(" ");
	protected double velocity = 0;
	/**
	 * This initial value from the plugin manager is replaced by the plugin passed to the
	 * constructor.
	 */
	protected IPlugin plugin = PluginManager.singleton().currentPlugin();

	public SegyImportPage(ImportSettings settings, IPlugin pluginPanel)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
			wizard = settings;
			plugin = pluginPanel;

			this.addComponent(fileListPanel, 10);
			this.addComponent(statusLabel, 0);

			GenericObjectListener listener = fileListPanel.getGenericObjectListener();

			// Registering here makes every change to the file list run isComplete, and with it the
			// filtering below.
			listener.addListener(this);
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	@Override
	public void reset()
	{
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object object)
	{
		try
		{
			this.isComplete();
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	@Override
	public GenericObjectListener getListener()
	{
		return null;
	}

	/**
	 * Replaces the list contents with only the names the plugin accepts, so one rejected file
	 * produces one error dialog on each pass that finds it.
	 */
	protected void filterFiles()
	{

		try
		{
			ArrayList<String> allFileNames = fileListPanel.getItems();
			ArrayList<String> validFileNames = new ArrayList<String>();

			for (String fileName : allFileNames)
			{
				// On Windows, a name that matches the checked prefixes gets a prefix put in front
				// of it. The prefixed form is what gets checked and what is kept in the list.
				if (Environment.OS_TYPE == Environment.OperatingSystem.OS_WINDOWS)
				{
					if (fileName.startsWith("") || fileName.startsWith(""))
					{
						fileName = "" + fileName;
					}
				}
				boolean ok = plugin.quickCheckFile(fileName);
				if (ok)
				{
					validFileNames.add(fileName);
				}
				else
				{
					JOptionPane.showMessageDialog(null, fileName + labels[2], " ", JOptionPane.ERROR_MESSAGE);
				}
			}
			this.fileListPanel.setItems(validFileNames, false);
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	/**
	 * Besides reporting completeness, this call changes the list and can show dialogs, because it
	 * runs filterFiles first. The result reflects the list after filtering.
	 */
	@Override
	public boolean isComplete()
	{
		try
		{
			filterFiles();
			ArrayList<String> items = fileListPanel.getItems();
			if (items.size() < 1)
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(labels[0]);
				return false;
			}
			else
			{
				statusLabel.setForeground(Color.blue);
				statusLabel.setText(" ");
				return true;
			}
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
		return false;
	}

	@Override
	public void saveValues()
	{
		try
		{

			// Stores the list object returned by getItems, so the wizard receives whatever the
			// widget hands back at save time.
			wizard.extraKeys = this.fileListPanel.getItems();

		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	@Override
	public void refresh()
	{
		try
		{
			this.isComplete();

		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
	private static final String[] labels;

	// decodes the page texts
	static
	{
		// Prefilled so that any slot the loop does not reach holds an empty string rather than
		// null.
		String[] decoded = new String[3];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char chunkLength = '/';
		int position = -1;
		int key = 1;
		// Unlike the dialog's version, this loop has a single part. It reads length-prefixed
		// chunks until source runs out and then stops.
		for (;;)
		{
			position++;
			char[] chars = (position + chunkLength <= source.length() ? source.substring(position, position + chunkLength) : "").toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 78;
						break;
					case 1:
						mask = 27;
						break;
					case 2:
						mask = 77;
						break;
					case 3:
						mask = 61;
						break;
					case 4:
						mask = 52;
						break;
					case 5:
						mask = 92;
						break;
					default:
						mask = 16;
						break;
				}
				// Each character is XORed with key XOR a mask chosen by its index modulo 7, so the
				// mask pattern repeats every seven characters.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < sourceLength)
			{
				chunkLength = source.charAt(position);
				continue;
			}
			break;
		}
		labels = decoded;
	}
}
