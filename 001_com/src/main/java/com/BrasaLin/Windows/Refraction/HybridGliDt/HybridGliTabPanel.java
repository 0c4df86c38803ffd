/*
 * Shows a DataKinds panel for the picks of the hybrid GLI runner's delay-time file, and builds it
 * again each time the panel becomes visible.
 */
package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Refraction.DelayTime.DataKinds;

import java.awt.BorderLayout;
import java.awt.event.HierarchyEvent;

import javax.swing.JPanel;

// The delay-time layers the hybrid GLI run uses, read again each time the tab is shown.
public class HybridGliTabPanel extends JPanel
{
	protected DataKinds layers;

	public HybridGliTabPanel()
	{
		super(new BorderLayout());
		addHierarchyListener(e -> {
			if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing())
				refresh();
		});
	}

	public void refresh()
	{
		try
		{
			// The old panel is removed before the new one is added, so the centre never holds two.
			if (layers != null)
				remove(layers);
			layers = new DataKinds(RefractionModel.getInstance().getHybridGliRunner().getDelayTimeFile(), DataKinds.DataKind.Picks);
			add(layers, BorderLayout.CENTER);
			revalidate();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
