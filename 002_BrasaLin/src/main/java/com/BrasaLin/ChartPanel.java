package com.BrasaLin;

import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JPanel;

// Chart views stacked one above the other; a number of them is shown. With a shared axis all views use
// the widest horizontal range of their layers.
public class ChartPanel extends JPanel
{
	protected final ArrayList<ChartView> views = new ArrayList<ChartView>();
	protected int viewCount;
	protected boolean sharedAxis = false;
	protected Settings settings;

	public ChartPanel(int maxViews)
	{
		for (int i = 0; i < Math.max(maxViews, 1); i++)
			views.add(new ChartView());
		setViewCount(views.size());
	}

	// one view for the settings' data
	public ChartPanel(Settings settings)
	{
		this(1);
		this.settings = settings;
	}

	public ChartView getView(int index) { return views.get(index); }
	public void setSharedAxis(boolean shared) { sharedAxis = shared; }

	public void setViewCount(int count)
	{
		viewCount = Math.max(1, Math.min(count, views.size()));
		removeAll();
		setLayout(new GridLayout(viewCount, 1, 0, 3));
		for (int i = 0; i < viewCount; i++)
			add(views.get(i));
		revalidate();
		repaint();
	}

	public void refresh()
	{
		for (ChartView view : views)
			view.refresh();
	}
}
