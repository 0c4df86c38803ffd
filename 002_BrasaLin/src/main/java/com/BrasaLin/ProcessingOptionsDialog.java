/*
 * Builds an unlabelled one-column form from the three flags, shows it modally and records whether
 * OK was pressed. The getters then read the widgets' current contents.
 */
package com.BrasaLin;

import com.SoldeBex.Tools.Tools_Widget;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

// Options of a processing run: the output trials with their flags and frequency, and/or the binning.
public class ProcessingOptionsDialog
{
	public boolean accepted = false;
	/**
	 * withScale adds the scale field only when withBins is also set.
	 */
	protected final boolean withTrials, withBins, withScale;
	protected JCheckBox trialsBox = new JCheckBox(), temperatureBox = new JCheckBox(), convectabsBox = new JCheckBox();
	protected JTextField frequencyField = new JTextField("0"), binSizeField = new JTextField("1000"), binScaleField = new JTextField("1");

	public ProcessingOptionsDialog(boolean withTrials, boolean withBins, boolean withScale)
	{
		this.withTrials = withTrials;
		this.withBins = withBins;
		this.withScale = withScale;
	}

	public void showDialog()
	{
		// A GridLayout with zero rows and one column stacks any number of components, 3 pixels
		// apart.
		JPanel panel = new JPanel(new GridLayout(0, 1, 3, 3));
		if (withTrials)
			for (java.awt.Component c : new java.awt.Component[] { trialsBox, temperatureBox, convectabsBox, frequencyField })
				panel.add(c);
		if (withBins)
		{
			panel.add(binSizeField);
			if (withScale)
				panel.add(binScaleField);
		}
		// Blocks until the dialog closes. Cancel, or closing the window, leaves accepted false.
		accepted = JOptionPane.showConfirmDialog(null, panel, "", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
	}

	/**
	 * These getters read the widgets whenever they are called, whether or not the dialog was
	 * accepted.
	 */
	public boolean outputTrials() { return trialsBox.isSelected(); }
	public boolean temperatureFlag() { return temperatureBox.isSelected(); }
	public boolean useConvectabs() { return convectabsBox.isSelected(); }
	public double laserFrequency() { return Tools_Widget.extractDouble(frequencyField, 0.0, 0.0, 1.0e6); }
	public double targetBinSize() { return Tools_Widget.extractDouble(binSizeField, 1000.0, 1.0, 1.0e6); }
	public double binScale() { return Tools_Widget.extractDouble(binScaleField, 1.0, 0.01, 100.0); }
}
