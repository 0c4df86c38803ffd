package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.GridLayout;

import javax.swing.JPanel;

// What the pages of the survey wizards share: they edit the wizard's settings.
public abstract class EchoPage extends JPanel implements WizardPage
{
	protected EchoSettings settings;
	protected GenericObjectListener listener = new GenericObjectListener();

	protected EchoPage(EchoSettings settings)
	{
		super(new GridLayout(0, 1, 3, 3));
		this.settings = settings;
	}

	@Override public GenericObjectListener getListener() { return listener; }
	// the pages after the survey page show and query the survey it opened
	@Override public boolean isComplete() { return settings.survey != null; }
	@Override public void reset() { refresh(); }
}
