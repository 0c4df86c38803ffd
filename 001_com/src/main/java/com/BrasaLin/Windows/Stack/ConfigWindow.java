package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Ensemble.EnsembleSettingsWidget;
import com.BrasaLin.Windows.Shared.EnsembleSettingsDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

// The ensemble settings of the project: how gathers are built and which values they carry; saved on request, with
// the automatic ensemble checks in a dialog of their own.
public class ConfigWindow extends JPanel implements ApplicationFrame
{
	protected EnsembleSettingsWidget settings;
	protected JButton saveButton = new JButton(""), checksButton = new JButton("");

	public ConfigWindow()
	{
		super(new BorderLayout());
		try
		{
			settings = new EnsembleSettingsWidget(5, "", RefractionModel.getInstance().getParameters());
			add(settings, BorderLayout.CENTER);
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttons.add(checksButton);
			buttons.add(saveButton);
			add(buttons, BorderLayout.SOUTH);
			saveButton.addActionListener(e -> {
				settings.saveParameters();
				RefractionModel.getInstance().saveParameters();
			});
			checksButton.addActionListener(e -> new EnsembleSettingsDialog());
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
