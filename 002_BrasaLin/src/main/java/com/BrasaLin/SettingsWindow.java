/*
 * Panel for one transfer action, chosen when it is built by reading the shared string as a mode
 * name. Pressing run calls run() with the path field's text, and that mode name picks the branch:
 * save or read the parameters, load a shot column, or export the trace table. The browse button
 * only fills the path field. Errors from either button go to ExceptionMonitor.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

// Session and table transfer, in the mode named by SharedApplicationData's SharedString when it opens (the names
// MainMenu's items set): save or open the project's settings, import a shot column from a file, export the trace table.
public class SettingsWindow extends JPanel implements ActionListener
{
	/**
	 * Positions in the modes array, not values compared with mode.
	 */
	public static final int SaveSession = 0, OpenSession = 1, ImportShots = 2, ExportTraces = 3;
	protected static final String[] modes = MainMenu.settingsModes();

	protected final String mode;
	protected JTextField pathField = new JTextField(30);
	protected JButton browseButton = new JButton("..."), runButton = new JButton();

	public SettingsWindow()
	{
		super(new BorderLayout(5, 5));
		String shared = SharedApplicationData.singleton().SharedString;
		// With no shared string the panel opens in export mode.
		mode = shared == null ? modes[ExportTraces] : shared;
		JPanel row = new JPanel();
		// Export needs no path, so that mode shows only the run button.
		if (!mode.equals(modes[ExportTraces]))
		{
			row.add(pathField);
			row.add(browseButton);
		}
		row.add(runButton);
		browseButton.addActionListener(this);
		runButton.addActionListener(this);
		add(row, BorderLayout.NORTH);
	}

	public void run(String path) throws Exception
	{
		RefractionModel model = RefractionModel.getInstance();
		// A mode text that occurs more than once in modes cannot tell apart the actions it could
		// name, so run() throws before any file is read or written.
		if (Arrays.asList(modes).indexOf(mode) != Arrays.asList(modes).lastIndexOf(mode))
			throw new IllegalStateException("SettingsWindow: MainMenu's mode names are alike (hidden strings), so the item that opened it is not known; no file is changed");
		if (mode.equals(modes[SaveSession]))
			model.getParameters().save(path);
		else if (mode.equals(modes[OpenSession]))
		{
			// Reading a session replaces the parameters, saves them as the project's parameters
			// and then refreshes the model, in that order.
			model.getParameters().read(path);
			model.saveParameters();
			model.refresh();
		}
		else if (mode.equals(modes[ImportShots]))
			ShotDataLoader.loadColumn(path, model.shotTable());
		else
			ProjectSession.get().execute(new TableCsvExporter());
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == browseButton)
			{
				// Saving a session asks for a new file name; every other mode picks an existing
				// file.
				String path = mode.equals(modes[SaveSession]) ? Tools_Chooser.getSaveFileName("") : Tools_Chooser.getFileName();
				if (path != null)
					pathField.setText(path);
			}
			else
				run(pathField.getText().trim());
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
