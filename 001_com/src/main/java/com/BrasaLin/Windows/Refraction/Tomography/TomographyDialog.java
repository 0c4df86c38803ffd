package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.FWI.FwiModel;
import com.BrasaLin.WaveEquation.WaveTomography;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

// Sets up and runs a tomography: the name of the model folder it writes, the cell size, padding and time window of
// the wave tomography; accepted when it ran, and the new model is then the project's.
public class TomographyDialog extends JDialog
{
	public enum Mode { FWI3D }
	public enum Interpolation { Linear, Nearest }

	public boolean accepted = false;
	protected Mode mode;
	protected Interpolation interpolation;
	protected JTextField nameField = new JTextField(), cellField = new JTextField("50"), paddingField = new JTextField("10");
	protected JTextField windowField = new JTextField("300"), thresholdField = new JTextField("1000");
	protected JButton okButton = new JButton(""), cancelButton = new JButton("");

	public TomographyDialog(Mode mode, Interpolation interpolation)
	{
		this.mode = mode;
		this.interpolation = interpolation;
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		JPanel fields = new JPanel(new GridLayout(0, 1, 3, 3));
		for (JTextField f : new JTextField[] { nameField, cellField, paddingField, windowField, thresholdField })
			fields.add(f);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		add(fields, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		okButton.addActionListener(e -> {
			accepted = runTomography();
			if (accepted)
				setVisible(false);
		});
		cancelButton.addActionListener(e -> setVisible(false));
		pack();
		setLocationRelativeTo(null);
	}

	public void showDialog()
	{
		accepted = false;
		setVisible(true);
	}

	// shows the dialog; true when the tomography ran
	public boolean run()
	{
		showDialog();
		return accepted;
	}

	protected static double number(JTextField field, double fallback)
	{
		try { return Double.parseDouble(field.getText().trim()); }
		catch (NumberFormatException e) { return fallback; }
	}

	// Creates the model folder, makes it the project's, and runs the tomography.
	protected boolean runTomography()
	{
		try
		{
			String name = nameField.getText().trim();
			if (name.isEmpty())
				return false;
			RefractionModel.getInstance().setFwiModel(new FwiModel(name));
			WaveTomography tomography = new WaveTomography();
			tomography.cellSize = number(cellField, 50);
			tomography.padding = (int) number(paddingField, 10);
			tomography.windowLength = number(windowField, 300);
			tomography.thresholdTime = number(thresholdField, 1000);
			tomography.modelType = interpolation.ordinal();
			tomography.runTomography();
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}
}
