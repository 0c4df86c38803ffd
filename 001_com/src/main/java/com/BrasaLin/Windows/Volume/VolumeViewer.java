/*
 * Lays out a combo of volume names above a swappable stack view. The constructor fills the combo
 * once, and the refresh and import buttons refill it. The open button replaces the center view
 * with a VolumeStackPanel built for the chosen name.
 */
package com.BrasaLin.Windows.Volume;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Volume.VolumeData;
import com.BrasaLin.Volume.VolumeProject;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Volume.Import.SegyImportDialog;
import com.BrasaLin.Windows.Volume.Stack.VolumeStackPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

// The post-stack volumes of the volume project: pick one to view its stack, or import another from SEG-Y.
public class VolumeViewer extends JPanel implements ApplicationFrame
{
	protected JComboBox<String> volumeCombo = new JComboBox<String>();
	protected JButton openButton = new JButton(""), importButton = new JButton(""), refreshButton = new JButton("");
	protected VolumeStackPanel view;

	public VolumeViewer()
	{
		super(new BorderLayout());
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(volumeCombo);
		top.add(openButton);
		top.add(refreshButton);
		top.add(importButton);
		add(top, BorderLayout.NORTH);
		openButton.addActionListener(e -> open((String) volumeCombo.getSelectedItem()));
		refreshButton.addActionListener(e -> listVolumes());
		importButton.addActionListener(e -> {
			new SegyImportDialog().showDialog();
			// The list is refilled after showDialog returns, so a folder added by the import can
			// be picked.
			listVolumes();
		});
		listVolumes();
	}

	// The volumes are the folders of the project's data directory.
	public void listVolumes()
	{
		try
		{
			// The combo is cleared first, so a refresh does not list a name twice.
			volumeCombo.removeAllItems();
			File[] folders = new File(VolumeProject.getInstance().getDataDirectory()).listFiles(File::isDirectory);
			// listFiles returns null when the directory is missing or unreadable; the combo then
			// stays empty.
			if (folders != null)
				for (File folder : folders)
					volumeCombo.addItem(folder.getName());
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void open(String name)
	{
		// An empty combo gives a null selection, and then nothing changes.
		if (name == null)
			return;
		try
		{
			// Only one view sits in CENTER at a time, so the earlier one is taken out before the
			// new one is added.
			if (view != null)
				remove(view);
			view = new VolumeStackPanel(new VolumeData(name));
			add(view, BorderLayout.CENTER);
			// revalidate lays the panel out again so the new child appears.
			revalidate();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
