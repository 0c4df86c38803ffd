/*
 * A bordered list backed by a DefaultListModel, with add, remove and clear buttons at the right.
 * Each button change, and setItems when asked, broadcasts this widget and a fresh copy of all
 * items to the listeners registered on getGenericObjectListener. isEditable blocks the three
 * buttons but not setItems.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

// A titled list of strings (file names by default) with buttons to add, remove and clear; each change is broadcast.
public class StringListWidget extends JPanel
{
	public boolean isEditable = true;
	public boolean isPrimary = false;
	protected DefaultListModel<String> model = new DefaultListModel<String>();
	protected JList<String> list = new JList<String>(model);
	protected GenericObjectListener listener = new GenericObjectListener();
	protected JButton addButton = new JButton("+"), removeButton = new JButton("-"), clearButton = new JButton("x");

	public StringListWidget(String title)
	{
		super(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(title));
		add(new JScrollPane(list), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new GridLayout(0, 1));
		buttons.add(addButton);
		buttons.add(removeButton);
		buttons.add(clearButton);
		add(buttons, BorderLayout.EAST);
		addButton.addActionListener(e -> addItem());
		removeButton.addActionListener(e -> {
			if (!isEditable)
				return;
			// Removes each selected entry by value; the change is broadcast even when nothing was
			// selected.
			for (String item : list.getSelectedValuesList())
				model.removeElement(item);
			changed();
		});
		clearButton.addActionListener(e -> {
			if (!isEditable)
				return;
			model.clear();
			changed();
		});
	}

	// Adds chosen files; a list that is not editable is filled by its owner only.
	protected void addItem()
	{
		if (!isEditable)
			return;
		// A null result leaves the list unchanged and sends nothing. Names already listed are
		// skipped, but the broadcast still happens.
		ArrayList<String> names = Tools_Chooser.getFileNames(null);
		if (names == null)
			return;
		for (String name : names)
			if (!model.contains(name))
				model.addElement(name);
		changed();
	}

	protected void changed() { listener.broadcast(this, getItems()); }

	public GenericObjectListener getGenericObjectListener() { return listener; }

	public ArrayList<String> getItems()
	{
		// Copies the model into a new list on each call, so receivers of a broadcast get a
		// snapshot that later edits do not change.
		ArrayList<String> items = new ArrayList<String>();
		for (int i = 0; i < model.size(); i++)
			items.add(model.get(i));
		return items;
	}

	public ArrayList<String> strings() { return getItems(); }

	public void setItems(List<String> items, boolean notify)
	{
		model.clear();
		if (items != null)
			for (String item : items)
				model.addElement(item);
		// With notify false, an owner can fill the list without a broadcast coming back to it.
		if (notify)
			changed();
	}

	public void setStrings(List<String> items, boolean notify) { setItems(items, notify); }
}
