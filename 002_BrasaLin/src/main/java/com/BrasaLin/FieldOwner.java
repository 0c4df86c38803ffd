/*
 * Keeps, per parameter key, either a list of radio buttons with a default index or a header
 * selector with a default table and column. load() reads each key from a parameter tree, radio
 * keys as an int and selector keys under the key plus ".Table" and ".Column", passing the stored
 * defaults as fallbacks; resetValues() applies the defaults alone.
 */
package com.BrasaLin;

import com.SoldeBex.Data.ParameterTree;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JRadioButton;

// Binds widgets to parameter keys: radio groups (the index of the selected button) and header selectors
// (a table and a column); load() sets them from a tree, resetValues() to their defaults.
public class FieldOwner
{
	protected final HashMap<String, ArrayList<JRadioButton>> radioGroups = new HashMap<String, ArrayList<JRadioButton>>();
	protected final HashMap<String, Integer> radioDefaults = new HashMap<String, Integer>();
	protected final HashMap<String, HeaderKeySelector> selectors = new HashMap<String, HeaderKeySelector>();
	protected final HashMap<String, String[]> selectorDefaults = new HashMap<String, String[]>();

	public void addRadioGroup(String key, int defaultIndex)
	{
		radioGroups.put(key, new ArrayList<JRadioButton>());
		radioDefaults.put(key, defaultIndex);
	}

	public void addRadioButton(String key, JRadioButton button)
	{
		// A key added without addRadioGroup has no default, so load() and resetValues() use index
		// 0 for it.
		radioGroups.computeIfAbsent(key, k -> new ArrayList<JRadioButton>()).add(button);
	}

	public void addHeaderSelector(String key, HeaderKeySelector selector, String table, String column)
	{
		selectors.put(key, selector);
		selectorDefaults.put(key, new String[] { table, column });
	}

	protected void select(String key, int index)
	{
		ArrayList<JRadioButton> buttons = radioGroups.get(key);
		// An index outside the group, such as -1 or one past the last button, leaves the buttons
		// as they are.
		if (index >= 0 && index < buttons.size())
			buttons.get(index).setSelected(true);
	}

	public void load(ParameterTree tree)
	{
		for (String key : radioGroups.keySet())
			select(key, tree.int_get(key, radioDefaults.getOrDefault(key, 0)));
		for (String key : selectors.keySet())
			selectors.get(key).setHeader(tree.string_get(key + ".Table", selectorDefaults.get(key)[0]), tree.string_get(key + ".Column", selectorDefaults.get(key)[1]));
	}

	public void resetValues()
	{
		for (String key : radioGroups.keySet())
			select(key, radioDefaults.getOrDefault(key, 0));
		for (String key : selectors.keySet())
			selectors.get(key).setHeader(selectorDefaults.get(key)[0], selectorDefaults.get(key)[1]);
	}
}
