/*
 * Shows a map for choosing gathers and forwards each choice on the application Messenger. The pick
 * plane is read at construction from the project parameters under the settings key, given to the
 * map and to the picking window, and written back whenever the combo changes. Moving a shot or
 * receiver on the map writes the new X and Y into that station's row of the project table and
 * announces the change.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

// A map of the shots, receivers or bins where gathers are selected for picking (PickingWindow loads them); the picking menu's views open it
// after naming, in SharedApplicationData.SharedString, the settings the view keeps its pick plane under.
public class ViewPanel extends JPanel implements ApplicationFrame, PickingWidget2.PickListener, GenericObjectListener.Listener
{
	protected String settingsKey;
	protected PickPlaneCombo planeCombo = new PickPlaneCombo(this, true);
	protected PickingWidget2 mapWidget = new PickingWidget2(this);
	protected JLabel statusLabel = new JLabel(" ");

	public ViewPanel()
	{
		super(new BorderLayout());
		try
		{
			String key = SharedApplicationData.singleton().SharedString;
			// A missing shared string becomes the empty key, so parameters are still read and
			// written under a fixed name.
			settingsKey = key == null ? "" : key;
			add(planeCombo, BorderLayout.NORTH);
			add(mapWidget, BorderLayout.CENTER);
			add(statusLabel, BorderLayout.SOUTH);
			// The stored number indexes PickPlaneEnum.values(); with nothing stored it is 0, the
			// first plane.
			int plane = RefractionModel.getInstance().getParameters().int_get(settingsKey, 0);
			planeCombo.selectPlane(com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum.values()[plane], false);
			mapWidget.setPickPlane(planeCombo.getSelectedPlane());
			PickingWindow.getInstance().setPickPlane(planeCombo.getSelectedPlane());
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Returns the key the view's pick plane is stored under.
	 */
	public String getSettingsKey() { return settingsKey; }

	@Override
	public void handleGenericObjectListener(Object sender, Object argument)
	{
		try
		{
			// Only the plane combo's events matter here; other senders are ignored.
			if (sender != planeCombo)
				return;
			mapWidget.setPickPlane(planeCombo.getSelectedPlane());
			PickingWindow.getInstance().setPickPlane(planeCombo.getSelectedPlane());
			// Stores the selected index, so the next view opened with the same key starts on this
			// plane.
			RefractionModel.getInstance().getParameters().int_put(settingsKey, planeCombo.getSelectedIndex());
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override public void onEnsembleChanged(Ensemble ensemble) { Messenger.broadcast(Messenger.Message.ReloadAllGathers, this, ensemble); }
	@Override public void onBinSelected(int bin) { Messenger.broadcastBin2DSelected(this, bin); }
	@Override public void onBin3DSelected(int binX, int binY) { Messenger.broadcastBin3DSelected(this, binX, binY); }
	@Override public void onShotSelected(int index) { Messenger.broadcastShotSelected(this, index); }
	@Override public void onReceiverSelected(int index) { Messenger.broadcastReceiverSelected(this, index); }
	/**
	 * Offset picks are only shown in the status line, as "index: offset".
	 */
	@Override public void onOffsetSelected(int index, int offset) { statusLabel.setText(index + ": " + offset); }
	/**
	 * Picked locations are shown with two decimals, for example "1520.50, 300.00".
	 */
	@Override public void onShotLocationPicked(double x, double y) { statusLabel.setText(String.format("%.2f, %.2f", x, y)); }
	@Override public void onReceiverLocationPicked(double x, double y) { statusLabel.setText(String.format("%.2f, %.2f", x, y)); }
	@Override public void onShotLocationMoved(double x, double y) { moveLocation(Tools_Ensemble.ShotTable, x, y); }
	@Override public void onReceiverLocationMoved(double x, double y) { moveLocation(Tools_Ensemble.ReceiverTable, x, y); }

	// Writes the new location of the gather's shot or receiver into its table.
	protected void moveLocation(String tableName, double x, double y)
	{
		try
		{
			Ensemble ensemble = mapWidget.getEnsemble();
			RefractionModel model = RefractionModel.getInstance();
			boolean shot = tableName.equals(Tools_Ensemble.ShotTable);
			// Index of the table's key column in the gather's header dictionary, negative when the
			// gather has no such header.
			int key = ensemble.dictionary().getEntryIndex_ReturnInvalid(tableName, Tools_Ensemble.KeyColumn);
			// Nothing is written for an empty gather or one without the key header.
			if (ensemble.traceCount() < 1 || key < 0)
				return;
			Table_Abstract table = shot ? model.shotTable() : model.receiverTable();
			// The index map turns the station number from the header into a row of the shot or
			// receiver table.
			int row = (shot ? model.shotIndexMap() : model.receiverIndexMap()).get(ensemble.trace(0).header().getInt(key));
			// A negative row means the station is not in the table, and nothing is changed.
			if (row < 0)
				return;
			table.putDouble(row, table.column_indexOfColumn(Tools_Ensemble.XColumn), x);
			table.putDouble(row, table.column_indexOfColumn(Tools_Ensemble.YColumn), y);
			// Listeners get the changed table row as the message data.
			Messenger.broadcast(shot ? Messenger.Message.ShotGeometryChanged : Messenger.Message.ReceiverGeometryChanged, this, row);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
