package com.BrasaLin;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

// Four filter options of a query, asked in a dialog (update) that waits for its answer when modal.
public class FilterOptions
{
	public final JCheckBox insideSelectionCheck = new JCheckBox(), outsideSelectionCheck = new JCheckBox(), excludeZerosCheck = new JCheckBox(), excludeMissingCheck = new JCheckBox();
	protected final boolean modal;

	public FilterOptions(boolean modal)
	{
		this.modal = modal;
	}

	public void update()
	{
		JPanel panel = new JPanel(new GridLayout(0, 1));
		for (JCheckBox check : new JCheckBox[] { insideSelectionCheck, outsideSelectionCheck, excludeZerosCheck, excludeMissingCheck })
			panel.add(check);
		JDialog dialog = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE).createDialog("");
		dialog.setModal(modal);
		dialog.setVisible(true);
	}
}
