/*
 * Keeps a list of bindings, each holding a key, a control and up to two defaults, and moves values
 * between the controls and one ParameterTree. load sets the tree and calls refresh, which fills
 * each control from the tree or from its default. From then on each control's listener calls store
 * for its own binding, and store with no argument writes them all. Until load has been called,
 * tree is null and both refresh and store do nothing, so controls can be bound before a tree
 * exists.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.BrasaLin.Windows.Ensemble.EnsembleDefaults;
import com.BrasaLin.Windows.Ensemble.TableColumnWidget;

import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

// Binds controls to keys of a ParameterTree: load puts the stored values (or the defaults) into the controls, store writes them back.
public class StateHolder
{
	protected static class Binding
	{
		String key;
		Object control;
		/**
		 * first is the default: text for a field, an Integer index for a combo, a Boolean for a
		 * check box, null for a radio button, or the first name or table for a picker. second is
		 * used only by the two picker kinds.
		 */
		Object first, second;

		Binding(String key, Object control, Object first, Object second)
		{
			this.key = key;
			this.control = control;
			this.first = first;
			this.second = second;
		}
	}

	protected ArrayList<Binding> bindings = new ArrayList<Binding>();
	protected ParameterTree tree;

	// A bound control writes each change into the tree at once.
	protected void add(Binding b)
	{
		bindings.add(b);
		if (b.control instanceof JTextField)
			((JTextField) b.control).getDocument().addDocumentListener(new DocumentListener()
			{
				public void insertUpdate(DocumentEvent e) { store(b); }
				public void removeUpdate(DocumentEvent e) { store(b); }
				public void changedUpdate(DocumentEvent e) { store(b); }
			});
		else if (b.control instanceof JComboBox)
			((JComboBox<?>) b.control).addActionListener(e -> store(b));
		else if (b.control instanceof AbstractButton)
			((AbstractButton) b.control).addItemListener(e -> store(b));
		else if (b.control instanceof EnsembleDefaults)
			((EnsembleDefaults) b.control).getPicker().addListener((sender, argument) -> store(b));
		else if (b.control instanceof TableColumnWidget)
			((TableColumnWidget) b.control).getListener().addListener((sender, argument) -> store(b));
	}

	public void bind(String key, JTextField field, String defaultText) { add(new Binding(key, field, defaultText, null)); }
	public void bind(String key, JComboBox<?> combo, int defaultIndex) { add(new Binding(key, combo, defaultIndex, null)); }
	/**
	 * A binding with no control only makes sure the key exists in the tree: refresh writes the
	 * default when the key is missing, and store and reset skip it.
	 */
	public void bind(String key, int defaultValue) { add(new Binding(key, null, defaultValue, null)); }
	// Radio buttons bound to one key store the text of the selected one.
	public void bind(String key, AbstractButton button) { add(new Binding(key, button, null, null)); }
	public void bind(String key, EnsembleDefaults picker, String firstName, String secondName) { add(new Binding(key, picker, firstName, secondName)); }
	public void bind(String key, TableColumnWidget picker, String table, String column) { add(new Binding(key, picker, table, column)); }

	/**
	 * The addControl, addValue, addTextField, attach, loadState and clear methods only pass on to
	 * bind, load or reset. addCheckBox is the only way to give a button a Boolean default.
	 */
	public void addControl(String key, JTextField field, String defaultText) { bind(key, field, defaultText); }
	public void addControl(String key, AbstractButton button) { bind(key, button); }
	public void addControl(String key, EnsembleDefaults picker, String firstName, String secondName) { bind(key, picker, firstName, secondName); }
	public void addValue(String key, int defaultValue) { bind(key, defaultValue); }
	public void addCheckBox(String key, AbstractButton box, boolean defaultValue) { add(new Binding(key, box, defaultValue, null)); }
	public void addTextField(String key, JTextField field, String defaultText) { bind(key, field, defaultText); }

	public void attach(ParameterTree parameters) { load(parameters); }
	public void loadState(ParameterTree parameters) { load(parameters); }

	public void load(ParameterTree parameters)
	{
		tree = parameters;
		refresh();
	}

	public void refresh()
	{
		if (tree == null)
			return;
		for (Binding b : bindings)
		{
			// Setting a control here fires its listener, so store writes the shown value straight
			// back under the same key.
			if (b.control instanceof JTextField)
				((JTextField) b.control).setText(tree.string_get(b.key, (String) b.first));
			else if (b.control instanceof JComboBox)
			{
				JComboBox<?> combo = (JComboBox<?>) b.control;
				int index = tree.int_get(b.key, (Integer) b.first);
				// A stored index outside the combo's current items leaves its selection unchanged.
				if (index >= 0 && index < combo.getItemCount())
					combo.setSelectedIndex(index);
			}
			else if (b.control instanceof EnsembleDefaults)
			{
				// Pickers keep their two names in a subtree under the key, as "first" and
				// "second", and fall back to the binding's defaults.
				ParameterTree sub = tree.ParameterTree_get(b.key);
				((EnsembleDefaults) b.control).setSelection(sub.string_get("first", (String) b.first), sub.string_get("second", (String) b.second));
			}
			else if (b.control instanceof TableColumnWidget)
			{
				ParameterTree sub = tree.ParameterTree_get(b.key);
				((TableColumnWidget) b.control).setPreferredSelections(sub.string_get("first", (String) b.first), sub.string_get("second", (String) b.second));
			}
			else if (b.control instanceof AbstractButton)
			{
				AbstractButton button = (AbstractButton) b.control;
				// A check box takes its Boolean. A radio button is selected only when the stored
				// text equals its own text, and is left as it is when the key is absent.
				if (b.first instanceof Boolean)
					button.setSelected(tree.bool_get(b.key, (Boolean) b.first));
				else if (tree.string_exists(b.key))
					button.setSelected(tree.string_get(b.key).equals(button.getText()));
			}
			else if (b.control == null && !tree.int_exists(b.key))
				tree.int_put(b.key, (Integer) b.first);
		}
	}

	public void store()
	{
		for (Binding b : bindings)
			store(b);
	}

	protected void store(Binding b)
	{
		// With no tree yet, listener calls made during setup are ignored.
		if (tree == null)
			return;
		if (b.control instanceof JTextField)
			tree.string_put(b.key, ((JTextField) b.control).getText());
		else if (b.control instanceof JComboBox)
			tree.int_put(b.key, ((JComboBox<?>) b.control).getSelectedIndex());
		else if (b.control instanceof EnsembleDefaults)
		{
			ParameterTree sub = tree.ParameterTree_get(b.key);
			sub.string_put("first", ((EnsembleDefaults) b.control).getFirstName());
			sub.string_put("second", ((EnsembleDefaults) b.control).getSecondName());
		}
		else if (b.control instanceof TableColumnWidget)
		{
			ParameterTree sub = tree.ParameterTree_get(b.key);
			sub.string_put("first", ((TableColumnWidget) b.control).getSelectedTable());
			sub.string_put("second", ((TableColumnWidget) b.control).getSelectedColumn());
		}
		else if (b.control instanceof AbstractButton)
		{
			AbstractButton button = (AbstractButton) b.control;
			// A radio button writes only when it is selected, so deselecting one leaves the key to
			// the newly selected button. For a group, the key ends up holding the selected
			// button's text.
			if (b.first instanceof Boolean)
				tree.bool_put(b.key, button.isSelected());
			else if (button.isSelected())
				tree.string_put(b.key, button.getText());
		}
	}

	// Puts the defaults back into the controls.
	public void reset()
	{
		// Changes the controls only; their listeners then store the defaults into the tree if one
		// is loaded. Bindings with no control and radio buttons are not touched, and a combo index
		// at or beyond its item count is skipped.
		for (Binding b : bindings)
		{
			if (b.control instanceof JTextField)
				((JTextField) b.control).setText((String) b.first);
			else if (b.control instanceof JComboBox && ((JComboBox<?>) b.control).getItemCount() > (Integer) b.first)
				((JComboBox<?>) b.control).setSelectedIndex((Integer) b.first);
			else if (b.control instanceof EnsembleDefaults)
				((EnsembleDefaults) b.control).setSelection((String) b.first, (String) b.second);
			else if (b.control instanceof TableColumnWidget)
				((TableColumnWidget) b.control).setPreferredSelections((String) b.first, (String) b.second);
			else if (b.control instanceof AbstractButton && b.first instanceof Boolean)
				((AbstractButton) b.control).setSelected((Boolean) b.first);
		}
	}

	public void clear() { reset(); }
}
