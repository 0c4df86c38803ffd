package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.ParameterTree;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchoImportSettings;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

// The state of the trace source of an import: how many files it reads and whether it can read them; refresh tells
// listeners of the "complete" property when that changes.
public class EchoPanel extends JPanel
{
	protected EchoImportSettings.EchoSource source;
	protected boolean showFiles;
	protected JLabel filesLabel = new JLabel(" "), stateLabel = new JLabel(" "), surveyLabel = new JLabel(" ");
	protected boolean complete = false;

	public EchoPanel(EchoImportSettings.EchoSource source, boolean showFiles, String title)
	{
		super(new GridLayout(0, 1));
		this.source = source;
		this.showFiles = showFiles;
		setBorder(BorderFactory.createTitledBorder(title));
		add(filesLabel);
		add(stateLabel);
		add(surveyLabel);
	}

	public void refresh(EchoSettings settings, ParameterTree options)
	{
		filesLabel.setText(showFiles ? String.join(", ", source.files) : Integer.toString(source.files.size()));
		stateLabel.setText(Boolean.toString(source.isComplete()));
		surveyLabel.setText(settings.path);
		boolean now = source.isComplete();
		if (now != complete)
			firePropertyChange("complete", complete, now);
		complete = now;
	}
}
