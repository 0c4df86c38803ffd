/*
 * Builds a horizontal row of a title label and a combo box filled with the subfolder names of the
 * geometry project folder. Whenever the combo fires an action, it broadcasts the selected name to
 * the listeners.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComboBox;
import javax.swing.JLabel;

// Chooses one of the existing geometry projects by name and tells its listeners when the choice changes.
public class NameSelector extends LinearLayoutWidget
{
	protected final JComboBox<String> names = new JComboBox<>();
	protected final GenericObjectListener changeListener = new GenericObjectListener();

	public NameSelector(int spacing, String title)
	{
		super(Direction.Horizontal, spacing, null);
		addComponent(new JLabel(title), 0);
		addComponent(names, 10);
		String root = SharedApplicationData.geometryProjectPath();
		// With no project folder, or one that does not exist, the combo stays empty and
		// getSelectedName returns an empty string.
		if (root != null && Tools_FileSystem.exists_path(root))
			for (String name : Tools_FileSystem.subdirectories(root, false))
				names.addItem(name);
		// The listener is added after the combo is filled, so adding the first item, which also
		// selects it, broadcasts nothing.
		names.addActionListener(e -> changeListener.broadcast(this, getSelectedName()));
	}

	public GenericObjectListener getChangeListener() { return changeListener; }

	public String getSelectedName()
	{
		Object name = names.getSelectedItem();
		return name == null ? "" : name.toString();
	}
}
