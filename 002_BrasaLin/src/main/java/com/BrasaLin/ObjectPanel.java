/*
 * Builds a list of the shot and receiver table names with OK and Cancel buttons. Cancel and any
 * failure go to the dialog listener's onFailure, and success goes to onComplete. In read mode OK
 * ignores the selection and refreshes the whole refraction model. In write mode it asks for a
 * folder and saves each selected table there.
 */
package com.BrasaLin;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

// Lists the project's station tables; OK reads the chosen ones again from the database, or writes them to a chosen folder.
public class ObjectPanel extends JPanel
{
	protected final JList<String> list = new JList<>(new String[] { RefractionModel.ShotTableName, RefractionModel.ReceiverTableName });
	protected final DialogListener listener;
	protected final boolean readObjects;

	public ObjectPanel(boolean singleObject, DialogListener listener, boolean readObjects)
	{
		super(new BorderLayout());
		this.listener = listener;
		this.readObjects = readObjects;
		list.setSelectionMode(singleObject ? ListSelectionModel.SINGLE_SELECTION : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// The first entry is preselected, so OK has a table to act on even if the user clicks
		// nothing.
		list.setSelectedIndex(0);
		add(new JScrollPane(list), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText")), cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
		ok.addActionListener(e -> apply());
		cancel.addActionListener(e -> listener.onFailure(this));
		buttons.add(ok);
		buttons.add(cancel);
		add(buttons, BorderLayout.SOUTH);
	}

	protected void apply()
	{
		try
		{
			RefractionModel model = RefractionModel.getInstance();
			if (readObjects)
			{
				if (!model.refresh())
				{
					listener.onFailure(this);
					return;
				}
			}
			else
			{
				String folder = Tools_Chooser.getDirectory("");
				// A cancelled chooser or a folder that does not exist returns without notifying
				// the listener.
				if (folder == null || !Tools_FileSystem.exists_path(folder))
					return;
				for (String name : list.getSelectedValuesList())
				{
					// Any selected name other than the shot table name maps to the receiver table.
					Table_Abstract table = name.equals(RefractionModel.ShotTableName) ? model.shotTable() : model.receiverTable();
					table.saveToPath(folder);
				}
			}
			listener.onComplete(this);
		}
		catch (Exception e)
		{
			// Exceptions from refresh, the chooser or saving are logged and reported as failure;
			// tables saved before the error stay written.
			ExceptionMonitor.add(e);
			listener.onFailure(this);
		}
	}
}
