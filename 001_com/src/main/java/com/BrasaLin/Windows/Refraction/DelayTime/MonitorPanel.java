/*
 * Shows the session's delay steps in a DataKinds view and listens to the shared Messenger. When
 * the project's columns or picks change, the view is replaced by a fresh one built from the
 * session.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

import java.awt.BorderLayout;

import javax.swing.JPanel;

// Follows the delay-time table of the session: shows its layers again whenever the project's columns change.
public class MonitorPanel extends JPanel implements ApplicationFrame, Messenger.Listener
{
	protected DataKinds layers;

	public MonitorPanel()
	{
		super(new BorderLayout());
		try
		{
			layers = new DataKinds(RefractionModel.getInstance().getSession().getDelaySteps(), DataKinds.DataKind.Picks);
			add(layers, BorderLayout.CENTER);
			Messenger.singleton().addListener(this);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object data)
	{
		// Every other message is ignored.
		if (message != Messenger.Message.ColumnsModified && message != Messenger.Message.PicksChanged)
			return;
		try
		{
			// The old view is removed and a new one is built in its place rather than updated;
			// revalidate lays the panel out again so the new view appears.
			remove(layers);
			layers = new DataKinds(RefractionModel.getInstance().getSession().getDelaySteps(), DataKinds.DataKind.Picks);
			add(layers, BorderLayout.CENTER);
			revalidate();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
