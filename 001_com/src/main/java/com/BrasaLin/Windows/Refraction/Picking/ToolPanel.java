/*
 * Keeps the picking window's gather selected, grouped and sorted by four tabbed widgets. The
 * constructor loads three of the widgets from the project parameters, registers this panel as
 * listener on all four and on the picking window, then applies the window's current pick plane and
 * gather. A change in any widget reapplies the whole chain to the window's gather and refreshes
 * the window. Window events carry either a new pick plane or a new gather.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

// The tools applied to the gather of the picking window: which traces are selected (header range, layer, azimuth),
// how they are grouped and how they are sorted. A change of any tool reapplies them all and redraws the gather.
public class ToolPanel extends JPanel implements ApplicationFrame, GenericObjectListener.Listener
{
	protected PickingWidget selectionWidget = new PickingWidget("");
	protected GroupingPickingWidget groupingWidget = new GroupingPickingWidget();
	protected ShotReceiverPickingWidget sortWidget = new ShotReceiverPickingWidget();
	protected AzimuthElevationWidget azimuthWidget = new AzimuthElevationWidget();
	/**
	 * True only while apply runs, so widget events raised by apply's own steps are dropped instead
	 * of starting another apply.
	 */
	protected boolean applying = false;

	public ToolPanel()
	{
		super(new BorderLayout());
		try
		{
			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab("", new JScrollPane(selectionWidget));
			tabs.addTab("", new JScrollPane(groupingWidget));
			tabs.addTab("", new JScrollPane(sortWidget));
			tabs.addTab("", new JScrollPane(azimuthWidget));
			add(tabs, BorderLayout.CENTER);
			selectionWidget.setParameters(RefractionModel.getInstance().getParameters());
			groupingWidget.loadParameters(RefractionModel.getInstance().getParameters());
			sortWidget.loadParameters(RefractionModel.getInstance().getParameters());
			selectionWidget.getChangeBroadcaster().addListener(this);
			groupingWidget.getChangeBroadcaster().addListener(this);
			sortWidget.getChangeBroadcaster().addListener(this);
			azimuthWidget.getListeners().addListener(this);
			PickingWindow.getInstance().getListener().addListener(this);
			setPickPlane(PickingWindow.getInstance().getPickPlane());
			apply(PickingWindow.getInstance().getEnsemble());
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * The azimuth widget is not given the plane; only these three follow it.
	 */
	protected void setPickPlane(PickPlaneEnum plane)
	{
		selectionWidget.setPickPlane(plane);
		groupingWidget.setPickPlane(plane);
		sortWidget.setPickPlane(plane);
	}

	// An empty gather (no project yet) has nothing to select, group or sort.
	protected void apply(Ensemble ensemble)
	{
		if (ensemble.traceCount() < 1)
			return;
		applying = true;
		try
		{
			// The dictionaries are set from this gather before it is sorted, grouped and selected,
			// and the steps run in this fixed order.
			selectionWidget.updateDictionary(ensemble.dictionary());
			sortWidget.setDictionary(ensemble.dictionary());
			sortWidget.sortEnsemble(ensemble);
			groupingWidget.setEnsemble(ensemble);
			selectionWidget.applySelection(ensemble);
			azimuthWidget.applyToEnsemble(ensemble, true);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		// Reset after the catch, so a failing step still leaves widget events enabled.
		applying = false;
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object argument)
	{
		try
		{
			if (applying)
				return;
			PickingWindow window = PickingWindow.getInstance();
			// Window events are handled on their own and never refresh the window: a plane goes to
			// the widgets, a gather is reapplied, and any other argument is ignored.
			if (sender == window)
			{
				if (argument instanceof PickPlaneEnum)
					setPickPlane((PickPlaneEnum) argument);
				else if (argument instanceof Ensemble)
					apply((Ensemble) argument);
				return;
			}
			// Any other sender is one of the widgets, so the window's current gather is reapplied
			// and redrawn.
			apply(window.getEnsemble());
			window.refresh();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
