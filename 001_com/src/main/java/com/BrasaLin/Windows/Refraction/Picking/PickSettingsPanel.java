/*
 * Lays out the plane and mode combos above the pick table and keeps them in step with
 * PickingWindow both ways. A plane chosen here is pushed to the window. An edit in the table makes
 * the window broadcast its gather again. A new gather from the window reloads the table, and any
 * other broadcast from the window updates the combo.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JPanel;

// The picking settings: the pick plane the panels work in, the picking mode, and how each pick column is drawn.
public class PickSettingsPanel extends JPanel implements ApplicationFrame, GenericObjectListener.Listener
{
	protected PickPlaneCombo planeCombo = new PickPlaneCombo(this, true);
	protected RefractionModeCombo modeCombo = new RefractionModeCombo();
	protected PickTableScrollPane pickTable = new PickTableScrollPane();

	public PickSettingsPanel()
	{
		super(new BorderLayout());
		try
		{
			JPanel top = new JPanel(new GridLayout(0, 1));
			top.add(planeCombo);
			top.add(modeCombo);
			add(top, BorderLayout.NORTH);
			add(pickTable, BorderLayout.CENTER);
			planeCombo.selectPlane(PickingWindow.getInstance().getPickPlane(), false);
			pickTable.setEnsemble(PickingWindow.getInstance().getEnsemble());
			pickTable.getListener().addListener(this);
			PickingWindow.getInstance().getListener().addListener(this);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object argument)
	{
		try
		{
			PickingWindow window = PickingWindow.getInstance();
			// The window sends itself with either an Ensemble or a plane, so the Ensemble test has
			// to come before the plain window branch.
			if (sender == planeCombo)
				window.setPickPlane(planeCombo.getSelectedPlane());
			else if (sender == pickTable)
				window.refresh();
			else if (sender == window && argument instanceof com.SoldeBex.Ensemble.Ensemble)
				pickTable.setEnsemble(window.getEnsemble());
			else if (sender == window)
				planeCombo.selectPlane(window.getPickPlane(), false);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
