/*
 * A row or column made of a title label followed by one radio button per label, grouped so that at
 * most one is selected; the first starts selected.
 */
package com.BrasaLin;

import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

// A title and a choice between options (radio buttons); getState(): the chosen option, counted from 1 (0: none).
public class ControlPanel extends LinearLayoutWidget
{
	protected final ArrayList<JRadioButton> options = new ArrayList<JRadioButton>();

	public ControlPanel(LinearLayoutWidget.Direction direction, String title, String... labels)
	{
		super(direction, 3, null);
		addComponent(new JLabel(title), 0);
		ButtonGroup group = new ButtonGroup();
		for (String label : labels)
		{
			JRadioButton option = new JRadioButton(label);
			group.add(option);
			options.add(option);
			addComponent(option, 0);
		}
		if (!options.isEmpty())
			options.get(0).setSelected(true);
	}

	/**
	 * Scans in label order and returns the 1-based position of the selected option, so the second
	 * label gives 2. It returns 0 when there are no labels or none is selected.
	 */
	public int getState()
	{
		for (int i = 0; i < options.size(); i++)
			if (options.get(i).isSelected())
				return i + 1;
		return 0;
	}
}
