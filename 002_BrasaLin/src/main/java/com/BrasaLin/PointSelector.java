/*
 * Shows a spinner for a non-negative whole point number, starting at 1 with step 1, and returns
 * its current value.
 */
package com.BrasaLin;

import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

// Chooses the station point number the new project starts from.
public class PointSelector extends LinearLayoutWidget
{
	protected final JSpinner point = new JSpinner(new SpinnerNumberModel(1, 0, Integer.MAX_VALUE, 1));

	public PointSelector(int spacing)
	{
		super(Direction.Horizontal, spacing, null);
		addComponent(new JLabel(" "), 0);
		addComponent(point, 10);
	}

	/**
	 * The spinner model holds Integer values, so the cast holds.
	 */
	public int getSelectedPoint() { return (Integer) point.getValue(); }
}
