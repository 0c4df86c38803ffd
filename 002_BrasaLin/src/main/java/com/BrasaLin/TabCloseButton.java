/*
 * A borderless 17-pixel "x" button that removes its header's tab from the tabbed pane when
 * clicked.
 */
package com.BrasaLin;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JTabbedPane;

// The small button of a tab header that closes its tab.
public class TabCloseButton extends JButton
{
	protected final TabHeaderPanel header;

	public TabCloseButton(TabHeaderPanel header)
	{
		super("x");
		this.header = header;
		setPreferredSize(new Dimension(17, 17));
		setContentAreaFilled(false);
		setBorderPainted(false);
		setFocusable(false);
		addMouseListener(TabHeaderPanel.getCloseListener());
		// The index is looked up at click time, so it stays right after other tabs move; no pane,
		// or a header not in the pane, removes nothing.
		addActionListener(e -> {
			JTabbedPane pane = header.tabbedPane.get();
			int index = pane == null ? -1 : pane.indexOfTabComponent(header);
			if (index >= 0)
				pane.remove(index);
		});
	}
}
