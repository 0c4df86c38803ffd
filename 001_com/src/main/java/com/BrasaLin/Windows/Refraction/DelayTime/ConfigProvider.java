/*
 * Base panel with a layer spinner, a percentage field and two buttons for shot and receiver
 * corrections. The constructor loads the saved percentage from the project parameters, wires the
 * buttons to apply and registers with the picking window. The picking window later supplies
 * gathers through handleGenericObjectListener. apply saves the field's text, runs the subclass
 * method for shots or receivers and, if that returns normally, broadcasts the matching geometry
 * change.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Refraction.Picking.PickingWindow;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.JTextField;

// A panel that applies corrections taken from the gather of the picking window to the shot or receiver table;
// subclasses say how (applyShotStatics, applyReceiverStatics), with the weight in percent and the delay-time layer
// (delayTimeType) set here. The percentage field is kept under the panel's id.
public abstract class ConfigProvider extends JPanel implements ApplicationFrame, GenericObjectListener.Listener
{
	/**
	 * Static, so one array is shared by every instance; it is only changed through setFlags.
	 */
	protected static String[] flags = null;

	public static String[] getFlags() { return flags; }
	public static void setFlags(String[] values) { flags = values; }

	protected String settingsKey;
	protected Ensemble ensemble = new Ensemble();
	protected JTextField shiftPercentField = new JTextField("50", 6);
	protected JButton shotButton = new JButton(""), receiverButton = new JButton("");
	/**
	 * Layer numbers 0 to 9 in steps of 1, starting at 0 to match delayTimeType.
	 */
	protected JSpinner layerSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 9, 1));
	protected int delayTimeType = 0;

	public ConfigProvider(int id)
	{
		super(new FlowLayout(FlowLayout.LEFT));
		settingsKey = Integer.toString(id);
		try
		{
			add(layerSpinner);
			add(shiftPercentField);
			add(shotButton);
			add(receiverButton);
			// The field's current text "50" is the fallback when nothing is saved under
			// settingsKey yet.
			shiftPercentField.setText(RefractionModel.getInstance().getParameters().string_get(settingsKey, shiftPercentField.getText()));
			shotButton.addActionListener(e -> apply(true));
			receiverButton.addActionListener(e -> apply(false));
			layerSpinner.addChangeListener(e -> delayTimeType = (Integer) layerSpinner.getValue());
			PickingWindow window = PickingWindow.getInstance();
			window.getListener().addListener(this);
			// Any exception in the try skips the remaining steps: if the picking window fails, the
			// buttons are already wired but the ensemble stays the new empty one.
			ensemble = window.getEnsemble();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected DatabaseConnection getDatabaseConnection()
	{
		return RefractionModel.getInstance().getDatabase();
	}

	protected void apply(boolean shots)
	{
		try
		{
			// The text is stored as typed, before the subclass runs, so it is kept even if that
			// method then throws.
			RefractionModel.getInstance().getParameters().string_put(settingsKey, shiftPercentField.getText());
			if (shots)
				applyShotStatics();
			else
				applyReceiverStatics();
			// Skipped when the subclass method throws.
			Messenger.broadcast(shots ? Messenger.Message.ShotGeometryChanged : Messenger.Message.ReceiverGeometryChanged, this, null);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public abstract void applyShotStatics();
	public abstract void applyReceiverStatics();

	@Override
	public void handleGenericObjectListener(Object sender, Object argument)
	{
		// Any other argument is ignored.
		if (argument instanceof Ensemble)
			ensemble = (Ensemble) argument;
	}
}
