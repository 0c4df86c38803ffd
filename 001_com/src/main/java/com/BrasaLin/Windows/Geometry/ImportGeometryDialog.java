/*
 * Modal dialog that asks for a project name and creates an imported-geometry project of that name
 * when OK is pressed. Callers run showDialog, which blocks until the dialog is hidden, then read
 * confirmed and resultName. Cancel, closing the window, or a failed creation all leave confirmed
 * false.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Geometry.GeometryData;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

// Asks for the name of a new imported-geometry project and creates it; confirmed when it was created.
public class ImportGeometryDialog extends JDialog
{
	public boolean confirmed = false;
	public String resultName;
	protected JTextField nameField = new JTextField(30);
	protected JButton okButton = new JButton(""), cancelButton = new JButton("");

	public ImportGeometryDialog(Frame parent)
	{
		super(parent);
		// Application modality makes setVisible(true) in showDialog block until create or cancel
		// hides the dialog.
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		add(nameField, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		okButton.addActionListener(e -> create());
		cancelButton.addActionListener(e -> setVisible(false));
		pack();
		setLocationRelativeTo(parent);
	}

	protected void create()
	{
		String name = nameField.getText().trim();
		// A blank name does nothing and keeps the dialog open for another try.
		if (name.isEmpty())
			return;
		try
		{
			// Constructing GeometryData creates the project. If it throws, the error is reported,
			// the dialog stays open and neither result field is set.
			new GeometryData(name);
			resultName = name;
			confirmed = true;
			setVisible(false);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void showDialog()
	{
		// Cleared on each showing so a success from an earlier showing is not read as this one's.
		// resultName is not cleared.
		confirmed = false;
		setVisible(true);
	}
}
