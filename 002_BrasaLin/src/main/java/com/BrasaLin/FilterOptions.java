package com.BrasaLin;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

// Four filter options of a query, asked in a dialog (update) that waits for its answer when modal.
public class FilterOptions
{
	public final JCheckBox firstCheck = new JCheckBox(), secondCheck = new JCheckBox(), thirdCheck = new JCheckBox(), fourthCheck = new JCheckBox();
	protected final boolean modal;

	public FilterOptions(boolean modal)
	{
		this.modal = modal;
	}

	public void update()
	{
		JPanel panel = new JPanel(new GridLayout(0, 1));
		for (JCheckBox check : new JCheckBox[] { firstCheck, secondCheck, thirdCheck, fourthCheck })
			panel.add(check);
		JDialog dialog = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE).createDialog("");
		dialog.setModal(modal);
		dialog.setVisible(true);
	}
}
