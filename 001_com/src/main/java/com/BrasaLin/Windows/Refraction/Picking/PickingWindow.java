package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

// The gather being picked, shared by the picking panels: it follows the selections the views broadcast, and tells
// its listeners (with itself as sender) when the gather or the pick plane changes. open shows it in a window.
public class PickingWindow implements Messenger.Listener
{
	protected static PickingWindow instance;
	protected Ensemble ensemble = new Ensemble();
	protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;
	protected GenericObjectListener listener = new GenericObjectListener();
	protected JDialog dialog;

	public static PickingWindow getInstance()
	{
		if (instance == null)
		{
			instance = new PickingWindow();
			Messenger.singleton().addListener(instance);
		}
		return instance;
	}

	public GenericObjectListener getListener() { return listener; }
	public Ensemble getEnsemble() { return ensemble; }
	public PickPlaneEnum getPickPlane() { return pickPlane; }

	public void setEnsemble(Ensemble value)
	{
		ensemble = value == null ? new Ensemble() : value;
		listener.broadcast(this, ensemble);
	}

	public void setPickPlane(PickPlaneEnum plane)
	{
		pickPlane = plane;
		listener.broadcast(this, plane);
	}

	// Tells the panels that the traces or picks of the gather changed.
	public void refresh() { listener.broadcast(this, ensemble); }

	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object data)
	{
		try
		{
			if (message == Messenger.Message.ShotSelected)
			{
				// the data is the row of the shot in the shot table
				Table_Abstract shots = RefractionModel.getInstance().shotTable();
				Ensemble shot = new Ensemble();
				RefractionModel.getInstance().ensemble_Shot(shot, shots.getInt((Integer) data, 0), true);
				setEnsemble(shot);
			}
			else if (message == Messenger.Message.ReloadAllGathers && data instanceof Ensemble)
				setEnsemble((Ensemble) data);
			else if (message == Messenger.Message.PicksChanged || message == Messenger.Message.PickColumnAdded)
				refresh();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void open(Component parent)
	{
		if (dialog == null)
		{
			dialog = new JDialog(parent == null ? null : SwingUtilities.getWindowAncestor(parent));
			dialog.add(new PickPanel());
			dialog.setSize(900, 700);
			dialog.setLocationRelativeTo(parent);
		}
		dialog.setVisible(true);
	}
}
