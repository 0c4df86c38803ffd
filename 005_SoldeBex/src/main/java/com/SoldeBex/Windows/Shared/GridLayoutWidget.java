/*
 * A JPanel on GridBagLayout where callers place components by row and column. Every add overload
 * ends in the seven-argument addComponent. It clamps spans to at least 1 and stretches to zero or
 * more, and makes each cell fill its area. It puts the spacing only above cells below row 0 and
 * left of cells right of column 0, so the panel's outer edge gets none. placeRow and the addSimple
 * overloads lay out a row from column 0 and skip null cells. The create helpers build a widget,
 * place it and hand it back for the caller to keep.
 */
package com.SoldeBex.Windows.Shared;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GridLayoutWidget extends JPanel
{
	/**
	 * Gap in pixels between neighbouring cells, never negative after construction.
	 */
	protected int m_spacing;

	public GridLayoutWidget(int spacing, String title)
	{
		super(new GridBagLayout());
		m_spacing = Math.max(spacing, 0);
		if (title != null)
			setBorder(BorderFactory.createTitledBorder(title));
	}

	public GridLayoutWidget(int spacing)
	{
		this(spacing, null);
	}

	// rowStretch and columnStretch are the cell's shares of the spare height and width
	public void addComponent(Component component, int row, int column, double rowStretch, double columnStretch, int rowSpan, int columnSpan)
	{
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = column;
		c.gridy = row;
		c.gridwidth = Math.max(columnSpan, 1);
		c.gridheight = Math.max(rowSpan, 1);
		c.weightx = Math.max(columnStretch, 0.0);
		c.weighty = Math.max(rowStretch, 0.0);
		c.fill = GridBagConstraints.BOTH;
		// Only leading insets are set: with spacing 5, cell (0,2) gets top 0 and left 5, and cell
		// (1,0) gets top 5 and left 0.
		c.insets = new Insets(row > 0 ? m_spacing : 0, column > 0 ? m_spacing : 0, 0, 0);
		add(component, c);
		// Lays the panel out again so components added after it is shown appear.
		revalidate();
	}

	public void addComponent(Component component, int row, int column, double rowStretch, double columnStretch)
	{
		addComponent(component, row, column, rowStretch, columnStretch, 1, 1);
	}

	public void addComponent(Component component, int row, int column)
	{
		addComponent(component, row, column, 0.0, defaultStretch(component), 1, 1);
	}

	// one row of cells from column 0 on; a stretch is the cell's share of the spare width
	protected void placeRow(int row, Component[] cells, int[] stretches)
	{
		// A null cell leaves its column empty, so later cells keep their column numbers;
		// stretches, when given, must be at least as long as cells.
		for (int i = 0; i < cells.length; i++)
			if (cells[i] != null)
				addComponent(cells[i], row, i, 0.0, stretches != null ? stretches[i] : defaultStretch(cells[i]), 1, 1);
	}

	// labels keep their width, editors share the spare width
	protected double defaultStretch(Component component)
	{
		// GridBagLayout hands out spare width by weight, so a label and two fields get 0, 1 and 1,
		// and the fields split it evenly.
		return component instanceof JLabel ? 0.0 : 1.0;
	}

	public void addSimple(int row, Component c0, Component c1)
	{
		placeRow(row, new Component[] { c0, c1 }, null);
	}

	public void addSimple(int row, Component c0, Component c1, Component c2)
	{
		placeRow(row, new Component[] { c0, c1, c2 }, null);
	}

	public void addSimple(int row, Component c0, Component c1, Component c2, Component c3)
	{
		placeRow(row, new Component[] { c0, c1, c2, c3 }, null);
	}

	public void addSimple(int row, Component c0, Component c1, Component c2, Component c3, Component c4)
	{
		placeRow(row, new Component[] { c0, c1, c2, c3, c4 }, null);
	}

	/**
	 * Here the caller sets each cell's stretch: 0, 1 and 3 give the third cell three quarters of
	 * the spare width when no other row weights these columns more.
	 */
	public void addSimple(int row, Component c0, Component c1, Component c2, int s0, int s1, int s2)
	{
		placeRow(row, new Component[] { c0, c1, c2 }, new int[] { s0, s1, s2 });
	}

	public void addSimple(int row, Component c0, Component c1, Component c2, Component c3, int s0, int s1, int s2, int s3)
	{
		placeRow(row, new Component[] { c0, c1, c2, c3 }, new int[] { s0, s1, s2, s3 });
	}

	public void addSimple(int row, Component c0, Component c1, Component c2, Component c3, Component c4, int s0, int s1, int s2, int s3, int s4)
	{
		placeRow(row, new Component[] { c0, c1, c2, c3, c4 }, new int[] { s0, s1, s2, s3, s4 });
	}

	public JLabel createLabel(String text, int row, int column, double columnStretch, int alignment)
	{
		JLabel label = new JLabel(text, alignment);
		addComponent(label, row, column, 0.0, columnStretch, 1, 1);
		return label;
	}

	public JLabel createLabel(String text, int row, int column)
	{
		JLabel label = new JLabel(text);
		addComponent(label, row, column);
		return label;
	}

	public JButton createButton(String text, ActionListener listener, int row, int column)
	{
		JButton button = new JButton(text);
		if (listener != null)
			button.addActionListener(listener);
		addComponent(button, row, column);
		return button;
	}

	public JTextField createTextField(String text, int row, int column, double rowStretch, double columnStretch, int rowSpan, int columnSpan)
	{
		JTextField field = new JTextField(text);
		addComponent(field, row, column, rowStretch, columnStretch, rowSpan, columnSpan);
		return field;
	}
}
