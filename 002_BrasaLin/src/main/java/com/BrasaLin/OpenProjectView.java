/*
 * Fills a list with the database folder's project subfolders once, when the view is built. The
 * selected project opens through the refraction model on the Open button or a double click.
 * Projects added later appear only in a newly built view.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

// Lists the projects of the projects folder; the chosen one opens with its traces.
public class OpenProjectView extends JPanel
{
	protected final JList<String> projects = new JList<>();

	public OpenProjectView()
	{
		super(new BorderLayout());
		projects.setListData(Tools_FileSystem.subdirectories(RefractionModel.getInstance().getDatabasePath(), false).toArray(new String[0]));
		JButton open = new JButton(UIManager.getString("FileChooser.openButtonText"));
		open.addActionListener(e -> open());
		projects.addMouseListener(new MouseAdapter()
		{
			// The first click of a double click has already selected the row, so open acts on the
			// clicked item.
			@Override public void mouseClicked(MouseEvent e) { if (e.getClickCount() == 2) open(); }
		});
		add(new JScrollPane(projects), BorderLayout.CENTER);
		add(open, BorderLayout.SOUTH);
	}

	protected void open()
	{
		try
		{
			// With an empty list or no choice made, nothing is selected and open does nothing.
			if (projects.getSelectedValue() != null)
				RefractionModel.getInstance().open(projects.getSelectedValue(), true);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
