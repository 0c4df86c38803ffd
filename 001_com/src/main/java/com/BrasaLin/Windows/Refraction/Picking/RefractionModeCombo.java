/*
 * A combo box keeps the pick mode in AppContext and the shown choice in step both ways. A user
 * choice is written to AppContext, and AppContext notifications move the selection and are
 * re-broadcast. The updating flag stops either direction from triggering the other.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Refraction.AppContext;
import com.BrasaLin.Refraction.PickMode;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

public class RefractionModeCombo extends JComboBox<String> implements ItemListener, GenericObjectListener.Listener
{
	public RefractionModeCombo()
	{
		super();
		// The flag is held true during construction so adding items and setting the first
		// selection do not write back to AppContext.
		updating		= true;
		listener		= new GenericObjectListener();

		try
		{
			setEditable(false);
			for(PickMode mode : PickMode.values())
			{
				addItem(mode.name());
			}
			setSelectedItem(AppContext.getInstance().getPickMode().name());
			addItemListener(this);
			AppContext.getInstance().getListener().addListener(this);
			updating = false;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override public void handleGenericObjectListener(Object sender, Object args)
	{
		try
		{
			if(!AppContext.getInstance().syncEnabled)
			{
				return;
			}

			// The flag is raised so the setSelectedItem below does not reach setPickMode again
			// through itemStateChanged.
			updating = true;
			setSelectedItem(AppContext.getInstance().getPickMode().name());
			listener.broadcast(this, null);
			updating = false;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override public void itemStateChanged(ItemEvent e)
	{
		try
		{
			if(updating)	{return;}
			PickMode[] modes	= PickMode.values();
			int index			= getSelectedIndex();
			// Items were added from PickMode.values() in order, so the selected index is the enum
			// ordinal.
			AppContext.getInstance().setPickMode(modes[index]);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public GenericObjectListener getListener()
	{
		return listener;
	}

	public boolean updating;
	protected GenericObjectListener listener;
}
