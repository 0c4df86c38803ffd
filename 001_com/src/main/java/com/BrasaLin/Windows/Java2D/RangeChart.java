/*
 * Shows a checkbox and three text fields whose numbers are parsed on each getter call rather than
 * stored. Any action on the checkbox, or Enter in a field, broadcasts this panel to the listeners
 * with a null event. Parsed values are clamped to the limits, and unparseable text gives a fixed
 * fallback.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

// A titled value range: whether it is used, its minimum and maximum and a step (0 lets the display choose);
// each edit is broadcast. setLimits bounds what is accepted.
public class RangeChart extends JPanel
{
	protected JCheckBox modeCheck = new JCheckBox();
	protected JTextField minField = new JTextField("0", 6), maxField = new JTextField("1", 6), stepField = new JTextField("0", 4);
	protected GenericObjectListener listeners = new GenericObjectListener();
	protected double lowerLimit = -Double.MAX_VALUE, upperLimit = Double.MAX_VALUE;

	public RangeChart(String title, String unit)
	{
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		setBorder(BorderFactory.createTitledBorder(title));
		add(modeCheck);
		add(minField);
		add(maxField);
		add(stepField);
		add(new JLabel(unit));
		// A JTextField fires its action on Enter, so typed text without Enter sends nothing until
		// the next broadcast.
		ActionListener changed = e -> listeners.broadcast(this, null);
		modeCheck.addActionListener(changed);
		minField.addActionListener(changed);
		maxField.addActionListener(changed);
		stepField.addActionListener(changed);
	}

	public GenericObjectListener listeners() { return listeners; }

	/**
	 * Clamps the parsed value: with limits 0 to 100, "150" gives 100. Unparseable text returns the
	 * fallback unclamped, so with limits 5 to 10 an empty field still reads 0.
	 */
	protected double value(JTextField field, double fallback)
	{
		try { return Math.max(lowerLimit, Math.min(upperLimit, Double.parseDouble(field.getText().trim()))); }
		catch (NumberFormatException e) { return fallback; }
	}

	public boolean getRangeMode() { return modeCheck.isSelected(); }
	public double getMinimum() { return value(minField, 0); }
	/**
	 * The maximum never falls below the minimum: min "5" and max "2" read as 5.
	 */
	public double getMaximum() { return Math.max(getMinimum(), value(maxField, 1)); }
	/**
	 * A negative step reads as 0.
	 */
	public double getStepValue() { return Math.max(0, value(stepField, 0)); }

	/**
	 * New limits are not written into the fields; they apply at the next read.
	 */
	public void setLimits(double lower, double upper)
	{
		lowerLimit = lower;
		upperLimit = upper;
	}

	/**
	 * Writes Double.toString text (2 becomes "2.0") and ticks the checkbox; the step field is
	 * untouched and no broadcast is sent.
	 */
	public void setRange(double min, double max)
	{
		minField.setText(Double.toString(min));
		maxField.setText(Double.toString(max));
		modeCheck.setSelected(true);
	}
}
