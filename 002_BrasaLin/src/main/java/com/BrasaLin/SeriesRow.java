package com.BrasaLin;

import com.SoldeBex.Windows.Shared.ComboStringListWrapper;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

// One series of the comparison chart: its name and which of its two layers to draw.
public class SeriesRow
{
	public final Object owner;
	public ComboStringListWrapper seriesCombo = new ComboStringListWrapper();
	public JCheckBox primaryCheck = new JCheckBox(), secondaryCheck = new JCheckBox();
	public MapLayer primaryLayer, secondaryLayer;

	public SeriesRow(Object owner, ActionListener actionListener, ItemListener itemListener)
	{
		this.owner = owner;
		primaryCheck.addActionListener(actionListener);
		secondaryCheck.addActionListener(actionListener);
		primaryCheck.addItemListener(itemListener);
		secondaryCheck.addItemListener(itemListener);
	}
}
