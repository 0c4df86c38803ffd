/*
 * Builds a modal dialog whose rows each pair a label, a text field and a description. Callers fill
 * the rows with setLabel, setField and setDescription, call showDialog, then check accepted and
 * read numbers with getValue or getInt. Because the dialog is modal, setVisible(true) in
 * showDialog blocks until OK or Cancel hides it, so accepted is settled by the time showDialog
 * returns.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

// Modal dialog with one value field per label; the caller reads the values after showDialog().
public class CalibrationDialog extends JDialog implements ActionListener
{
	/**
	 * Reset to false on each show, and only the OK button sets it true; closing through the
	 * window's close box leaves it false.
	 */
	public boolean accepted = false;
	protected JLabel[] labels;
	protected JTextField[] fields;
	protected JLabel[] descriptions;
	protected JLabel infoLabel = new JLabel("");
	protected JButton okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
	protected JButton cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));

	public CalibrationDialog(Frame owner, String title, String... labelTexts)
	{
		super(owner, title, true);
		labels = new JLabel[labelTexts.length];
		fields = new JTextField[labelTexts.length];
		descriptions = new JLabel[labelTexts.length];
		// Gives one grid row per label with three columns, filled in label, field, description
		// order.
		JPanel grid = new JPanel(new GridLayout(labelTexts.length, 3, 5, 3));
		for (int i = 0; i < labelTexts.length; i++)
		{
			labels[i] = new JLabel(labelTexts[i]);
			fields[i] = new JTextField(10);
			descriptions[i] = new JLabel("");
			grid.add(labels[i]);
			grid.add(fields[i]);
			grid.add(descriptions[i]);
		}
		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(infoLabel, BorderLayout.NORTH);
		getContentPane().add(grid, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Hiding rather than disposing keeps the fields and their values readable after the dialog
		// closes, and lets showDialog be called again.
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
	}

	public void setLabel(int index, String text) { labels[index].setText(text); }
	public void setDescription(int index, String text) { descriptions[index].setText(text); }
	public void setField(int index, String text) { fields[index].setText(text); }

	public void showDialog()
	{
		try
		{
			accepted = false;
			pack();
			setLocationRelativeTo(getOwner());
			setVisible(true);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// shows the dialog with the text above the fields
	public void showDialog(String text)
	{
		infoLabel.setText(text);
		showDialog();
	}

	// the field's value within minimum..maximum; the default when the field holds no number
	public double getValue(int index, double defaultValue, double minimum, double maximum)
	{
		double value = Tools_Widget.extractDouble(fields[index], defaultValue, minimum, maximum);
		// The field is rewritten with the value actually used, so a clamped or defaulted entry
		// shows as such the next time the dialog opens.
		fields[index].setText(Double.toString(value));
		return value;
	}

	public int getInt(int index, int defaultValue, int minimum, int maximum)
	{
		// Works like getValue for whole numbers.
		int value = Tools_Widget.extractInteger(fields[index], defaultValue, minimum, maximum);
		fields[index].setText(Integer.toString(value));
		return value;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		// Any other source, which here is Cancel, counts as a rejection.
		accepted = event.getSource() == okButton;
		setVisible(false);
	}
}
