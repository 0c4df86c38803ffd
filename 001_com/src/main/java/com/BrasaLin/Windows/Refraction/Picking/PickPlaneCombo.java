/*
 * A non-editable combo box lists pick-plane descriptions taken in order from PickPlaneEnum, so a
 * selected index equals an enum ordinal, and it relays selection changes to subscribers through
 * its own GenericObjectListener. selectPlane changes the selection from code with suppressEvents
 * raised so no item event is relayed, then broadcasts once itself if asked.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

public class PickPlaneCombo extends JComboBox<String> implements ItemListener
{
	public PickPlaneCombo(GenericObjectListener.Listener listener, boolean showSourceOptions)
	{
		this.listener		= new GenericObjectListener();
		suppressEvents	= false;
		try
		{
			// true shows the first four enum values and false only the first three, so the enum
			// must have at least that many.
			if(showSourceOptions)
			{
				populate(listener, 4);
			}
			else
			{
				populate(listener, 3);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public PickPlaneCombo(GenericObjectListener.Listener listener)
	{
		this.listener		= new GenericObjectListener();
		suppressEvents	= false;
		try
		{
			populate(listener, 3);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void populate(GenericObjectListener.Listener listener, int size)
	{
		try
		{
			if (listener != null)
			{
				this.listener.addListener(listener);
			}
			PickPlaneEnum[] picks = PickPlaneEnum.values();
			for(int i = 0; i < size; i++)
			{
				addItem(picks[i].Description);
			}
			// The item listener is attached only after the list is filled and index 0 is selected,
			// so building the list does not broadcast.
			setSelectedIndex(0);
			setEditable(false);
			addItemListener(this);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void selectPlane(PickPlaneEnum pick, boolean notify)
	{
		try
		{
			// pick.ordinal() must be below the item count of 3 or 4, or setSelectedIndex throws
			// and the exception goes to ExceptionMonitor.
			suppressEvents = true;
			setSelectedIndex(pick.ordinal());
			suppressEvents = false;
			if(notify)
			{
				listener.broadcast(this, null);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		// This reset is repeated after the catch so a failing setSelectedIndex cannot leave events
		// suppressed.
		suppressEvents = false;
	}

	@Override
	public void itemStateChanged(ItemEvent event)
	{
		try
		{
			if(suppressEvents)
			{
				return;
			}
			listener.broadcast(this, null);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public GenericObjectListener getListener()
	{
		return listener;
	}

	public PickPlaneEnum getSelectedPlane()
	{
		return PickPlaneEnum.values()[getSelectedIndex()];
	}

	protected GenericObjectListener		listener;
	protected boolean suppressEvents;
}
