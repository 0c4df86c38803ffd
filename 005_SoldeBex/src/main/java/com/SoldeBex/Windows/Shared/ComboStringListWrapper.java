/*
 * A non-editable string combo box that tells its GenericObjectListener the selected string when
 * the user changes the selection. setStringArray and setPreferredSelected set m_updating while
 * they work, so the action events they raise are not broadcast.
 */
package com.SoldeBex.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;

public class ComboStringListWrapper extends JComboBox<String> implements ActionListener
{
	protected GenericObjectListener m_listener = new GenericObjectListener();
	protected boolean m_updating;

	public ComboStringListWrapper()
	{
		setEditable(false);
		addActionListener(this);
	}

	public ComboStringListWrapper(String toolTip)
	{
		this();
		setToolTipText(toolTip);
	}

	public GenericObjectListener listener()
	{
		return m_listener;
	}

	// replaces the entries, keeping the selected string when the new list has it
	public void setStringArray(List<String> strings)
	{
		try
		{
			// Read before clearing, since removeAllItems drops the selection.
			String selected = getSelectedString();
			m_updating = true;
			removeAllItems();
			if (strings != null)
				for (String s : strings)
					addItem(s);
			// An empty previous selection is not restored; when nothing ends up selected, the
			// first entry is chosen if there is one.
			if (!selected.isEmpty())
				setSelectedItem(selected);
			if (getSelectedIndex() < 0 && getItemCount() > 0)
				setSelectedIndex(0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		// Reset outside the try, so an exception cannot leave broadcasting off.
		m_updating = false;
	}

	public void setStringArray(String[] strings)
	{
		setStringArray(strings == null ? null : Arrays.asList(strings));
	}

	// selects the string if the list has it, else leaves the selection as it is
	public void setPreferredSelected(String value)
	{
		try
		{
			m_updating = true;
			for (int i = 0; i < getItemCount(); i++)
			{
				// Exact, case-sensitive match; the first equal entry wins and a null value matches
				// nothing.
				if (getItemAt(i).equals(value))
				{
					setSelectedIndex(i);
					break;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		m_updating = false;
	}

	public String getSelectedString()
	{
		Object selected = getSelectedItem();
		return selected == null ? "" : selected.toString();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (!m_updating)
			m_listener.broadcast(this, getSelectedString());
	}
}
