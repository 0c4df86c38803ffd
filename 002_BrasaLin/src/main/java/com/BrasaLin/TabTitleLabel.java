/*
 * A label whose text is read live from the tab that holds its header, so renaming the tab needs no
 * update here.
 */
package com.BrasaLin;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

// The title of the tab whose header holds it.
public class TabTitleLabel extends JLabel
{
	protected final TabHeaderPanel header;
	protected final JTabbedPane pane;

	public TabTitleLabel(TabHeaderPanel header, JTabbedPane pane)
	{
		this.header = header;
		this.pane = pane;
	}

	@Override
	public String getText()
	{
		// A missing pane, or a header not in the pane, gives an empty title.
		int index = pane == null ? -1 : pane.indexOfTabComponent(header);
		return index >= 0 ? pane.getTitleAt(index) : "";
	}
}
