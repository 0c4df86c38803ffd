/*
 * A JPanel on GridBagLayout that lines its components up in one row or one column, in the order
 * they are added. addComponent is the single entry point. It puts each component in slot m_count,
 * gives it its own stretch along the axis and weight 1 across it, and fills both ways, so every
 * component spans the full cross size. The create helpers build a widget, append it and return it.
 * Appending nested LinearLayoutWidget or GridLayoutWidget children builds layouts as trees.
 * addHorzPair and the createSub helpers append a horizontal row of a label and an editor.
 */
package com.SoldeBex.Windows.Shared;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LinearLayoutWidget extends JPanel
{
	public enum Direction
	{
		Horizontal,
		Vertical
	}

	protected Direction m_direction;
	protected int m_spacing;
	/**
	 * Components appended so far, which is also the slot of the next one; only addComponent raises
	 * it, so components are never inserted or reordered.
	 */
	protected int m_count;

	public LinearLayoutWidget(Direction direction, int spacing, String title)
	{
		super(new GridBagLayout());
		m_direction = direction;
		m_spacing = Math.max(spacing, 0);
		if (title != null)
			setBorder(BorderFactory.createTitledBorder(title));
	}

	public static LinearLayoutWidget vert(int spacing, String title)
	{
		return new LinearLayoutWidget(Direction.Vertical, spacing, title);
	}

	public static LinearLayoutWidget horz(int spacing, String title)
	{
		return new LinearLayoutWidget(Direction.Horizontal, spacing, title);
	}

	// places the component after the last one; stretch is its share of the spare length
	public void addComponent(Component component, int stretch)
	{
		boolean horizontal = m_direction == Direction.Horizontal;
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = horizontal ? m_count : 0;
		c.gridy = horizontal ? 0 : m_count;
		c.weightx = horizontal ? Math.max(stretch, 0) : 1.0;
		c.weighty = horizontal ? 1.0 : Math.max(stretch, 0);
		c.fill = GridBagConstraints.BOTH;
		// No gap before the first component; with spacing 4 and three components there are two
		// gaps of 4.
		if (m_count > 0)
			c.insets = horizontal ? new Insets(0, m_spacing, 0, 0) : new Insets(m_spacing, 0, 0, 0);
		add(component, c);
		m_count++;
		revalidate();
	}

	public void addStretch(int stretch)
	{
		// Glue takes spare length by its stretch, so addStretch(1) after buttons of stretch 0
		// pushes them to the start.
		addComponent(Box.createGlue(), stretch);
	}

	public JLabel createGapLabel(int size)
	{
		JLabel label = new JLabel();
		Dimension d = new Dimension(size, size);
		label.setPreferredSize(d);
		label.setMinimumSize(d);
		// Stretch 0 keeps it at its size along the axis, so it acts as a fixed gap.
		addComponent(label, 0);
		return label;
	}

	public LinearLayoutWidget addHorzPair(Component first, int firstStretch, Component second, int secondStretch)
	{
		// The row joins this widget with stretch 0 and this widget's spacing; it is returned so
		// more can be added to it.
		LinearLayoutWidget row = createHorizontal(m_spacing, null, 0);
		row.addComponent(first, firstStretch);
		row.addComponent(second, secondStretch);
		return row;
	}

	public LinearLayoutWidget createLinearLayoutWidget(Direction direction, int spacing, String title, int stretch)
	{
		LinearLayoutWidget widget = new LinearLayoutWidget(direction, spacing, title);
		addComponent(widget, stretch);
		return widget;
	}

	public LinearLayoutWidget createHorizontal(int spacing, String title, int stretch)
	{
		return createLinearLayoutWidget(Direction.Horizontal, spacing, title, stretch);
	}

	public LinearLayoutWidget createVertical(int spacing, String title, int stretch)
	{
		return createLinearLayoutWidget(Direction.Vertical, spacing, title, stretch);
	}

	public GridLayoutWidget createGridLayoutWidget(int spacing, String title, int stretch)
	{
		GridLayoutWidget grid = new GridLayoutWidget(spacing, title);
		addComponent(grid, stretch);
		return grid;
	}

	public GridLayoutWidget createGridLayoutWidget(int spacing, int stretch)
	{
		return createGridLayoutWidget(spacing, null, stretch);
	}

	public JButton createButton(String text, ActionListener listener, int stretch)
	{
		JButton button = new JButton(text);
		if (listener != null)
			button.addActionListener(listener);
		addComponent(button, stretch);
		return button;
	}

	public JLabel createLabel(String text, int alignment, int stretch)
	{
		JLabel label = new JLabel(text, alignment);
		addComponent(label, stretch);
		return label;
	}

	public JTextField createTextField(String text, ActionListener listener, int stretch)
	{
		JTextField field = new JTextField(text);
		if (listener != null)
			field.addActionListener(listener);
		addComponent(field, stretch);
		return field;
	}

	/**
	 * Stretch comes before the listener here, unlike createButton and createTextField.
	 */
	public JCheckBox createCheckBox(String text, int stretch, ItemListener listener)
	{
		JCheckBox box = new JCheckBox(text);
		if (listener != null)
			box.addItemListener(listener);
		addComponent(box, stretch);
		return box;
	}

	// a row holding a label and a text field
	public JTextField createSubTextField(String label, String text, ActionListener listener)
	{
		JTextField field = new JTextField(text);
		if (listener != null)
			field.addActionListener(listener);
		// The label has stretch 0 and the field 10, so the field takes all the row's spare width;
		// its listener fires when Enter is pressed in it.
		addHorzPair(new JLabel(label), 0, field, 10);
		return field;
	}

	// a row holding a label and a combo box
	public JComboBox<String> createSubComboBox(String label, ItemListener listener)
	{
		// Created empty; the caller fills in the items.
		JComboBox<String> combo = new JComboBox<>();
		if (listener != null)
			combo.addItemListener(listener);
		addHorzPair(new JLabel(label), 0, combo, 10);
		return combo;
	}
}
