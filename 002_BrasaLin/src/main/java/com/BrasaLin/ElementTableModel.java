/*
 * Presents the entries of an EditFlags list as a seven-column Swing table: one row per element,
 * showing name, state, upper and lower flags, whether the state is Refracting, SOC status and the
 * element itself. Cell values and editability are derived from each row's RowState, and edits are
 * checked against the row's state and the state of the row above before being written back to the
 * element. The constructor registers the model as an observer of the list, so any change reported
 * by the list becomes a whole-table refresh event for every registered Swing listener.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/** Table model for showing a list of elements as a table */
public class ElementTableModel implements TableModel, ChangeObserver {
	/**
	 * Header texts, filled once by the static initializer; getColumnName reads them in a permuted
	 * order rather than by matching index.
	 */
	private static final String[] strings;
	static {
		String[] tempStrings = new String[6];
		tempStrings[0] = decode("");
		tempStrings[1] = decode("");
		tempStrings[2] = decode("");
		tempStrings[3] = decode("");
		tempStrings[4] = decode("");
		tempStrings[5] = decode("");
		strings = tempStrings;

		objectColumnName = decode("");
	}
	public static String objectColumnName;

	// reverses the character-wise XOR applied to the stored column names
	private static String decode(String encoded) {
		// Each character is XORed with a key chosen by its position modulo 5, so the sixth
		// character reuses the first key; since XOR is its own inverse, the same routine both
		// encodes and decodes.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 54;
					break;
				case 1:
					key = 77;
					break;
				case 2:
					key = 41;
					break;
				case 3:
					key = 32;
					break;
				default:
					key = 125;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	/**
	 * Swing listeners receive refresh events from onModelChanged; duplicates are kept, so a
	 * listener added twice is notified twice.
	 */
	ArrayList<TableModelListener> listeners = new ArrayList<TableModelListener>();
	EditFlags elements;
	
	/**
	 * Registering as an observer here is what keeps the table in step with later changes to the
	 * list.
	 */
	public ElementTableModel(EditFlags elements) {
		this.elements = elements;
		this.elements.addObserver(this);
	}
	
	@Override
	public int getRowCount() {
		return elements.getSize();
	}

	@Override
	public int getColumnCount() {
		return 7;
	}

	@Override
	public String getColumnName(int columnIndex) {
		if (columnIndex == 0) return strings[1];
		if (columnIndex == 1) return strings[0];
		if (columnIndex == 2) return strings[2];
		if (columnIndex == 3) return strings[5];
		if (columnIndex == 4) return strings[4];
		if (columnIndex == 5) return strings[3];
		if (columnIndex == 6) return objectColumnName;
		return "";
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// Column 1 uses RowState and column 6 uses EditableValue, so JTable needs renderers or
		// editors registered for those classes.
		if (columnIndex == 0) return String.class;
		if (columnIndex == 1) return RowState.class;
		if (columnIndex == 2) return Boolean.class;
		if (columnIndex == 3) return Boolean.class;
		if (columnIndex == 4) return Boolean.class;
		if (columnIndex == 5) return Boolean.class;
		if (columnIndex == 6) return EditableValue.class;
		return null;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Columns 1 and 6 are always editable, columns 2 and 3 only while the row is Refracting,
		// and all other columns never.
		boolean result = false;
		if (columnIndex == 1)
		{
			result = true;
			return result;
		}
		if (columnIndex == 2)
		{
			if (elements.getElement(rowIndex).getState() == RowState.Refracting)
			{
				result = true;
				return result;
			}
			return result;
		}
		if (columnIndex == 3)
		{
			if (elements.getElement(rowIndex).getState() == RowState.Refracting)
			{
				result = true;
				return result;
			}
			return result;
		}
		if (columnIndex == 6)
		{
			result = true;
			return result;
		}
		return result;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		EditableValue element = elements.getElement(rowIndex);
		if (columnIndex == 0) return element.getName();
		if (columnIndex == 1) return element.getState();
		// Outside Refracting the flags are fixed by the state: Base shows upper false and lower
		// true, while Free and UpholeSurvey show both true. Any other state yields null.
		if (columnIndex == 2)
		{
			RowState state = element.getState();
			if (state == RowState.Refracting) return element.getUpperFlag();
			if (state == RowState.Base) return false;
			if (state == RowState.Free) return true;
			if (state == RowState.UpholeSurvey) return true;
			return null;
		}
		if (columnIndex == 3)
		{
			RowState state = element.getState();
			if (state == RowState.Refracting) return element.getLowerFlag();
			if (state == RowState.Base) return true;
			if (state == RowState.Free) return true;
			if (state == RowState.UpholeSurvey) return true;
			return null;
		}
		if (columnIndex == 4) return element.getState() == RowState.Refracting;
		if (columnIndex == 5) return element.hasSetSOC();
		if (columnIndex == 6) return element;
		return null;
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		EditableValue rowValue = elements.getElement(rowIndex);
		if (columnIndex == 0) return;
		if (columnIndex == 1) {
			RowState nextState = (RowState)value;
			
			// don't allow non-first layers to get set to UpholeSurvey
			if (rowIndex <= 0 | nextState != RowState.UpholeSurvey)
				rowValue.setState(nextState);
			return;
		}
		if (columnIndex == 2)
		{
			if (rowValue.getState() == RowState.Refracting)
			{
				boolean previousIsRefractive = false;
				
				// The row above is found through the element's own index and list, not the table's
				// rowIndex.
				int previousIndex = rowValue.getIndex() - 1;
				if (previousIndex >= 0)
				{
					previousIsRefractive = rowValue.getList().getElement(previousIndex).getState() == RowState.Refracting;
				}

				Boolean nextValue = (Boolean)value;
				
				// When the row above is Refracting, the upper flag may only be cleared. Setting it
				// true is dropped, so the two rows are never both flagged at this boundary.
				if (!previousIsRefractive)
					rowValue.setUpperFlag(nextValue);
				else if (!nextValue)
					rowValue.setUpperFlag(nextValue);
				return;
			}
			return;
		}
		if (columnIndex == 3)
		{
			if (rowValue.getState() == RowState.Refracting)
			{
				boolean previousIsRefractive = false;
				
				int previousIndex = rowValue.getIndex() - 1;
				if (previousIndex >= 0)
				{
					previousIsRefractive = rowValue.getList().getElement(previousIndex).getState() == RowState.Refracting;
				}
				
				Boolean nextValue = (Boolean)value;
				
				// This mirrors the upper flag with the opposite rule: below a Refracting row the
				// lower flag may only be set true, and clearing it is ignored.
				if (!previousIsRefractive)
					rowValue.setLowerFlag(nextValue);
				else if (nextValue)
					rowValue.setLowerFlag(nextValue);
				return;
			}
			return;
		}
		// Neither branch stores anything, so edits to columns 4 and 5 never change the element.
		if (columnIndex == 4) {
			if (rowValue.getState() != RowState.Refracting)
			{
				return;
			}
			else
			{
				return;
			}
		}
		if (columnIndex == 5)
		{
			Boolean hasSetSOC = (Boolean)value;
			return;
		}
	}

	@Override
	public void addTableModelListener(TableModelListener l) {
		listeners.add(l);
	}
	
	@Override
	public void removeTableModelListener(TableModelListener l) {
		listeners.remove(l);
	}

	@Override
	public void onModelChanged(Object sender, String description) {
		try
		{
			// Notifications from any other sender are ignored. Each event built with only the
			// source tells JTable that all rows may have changed.
			if (sender == elements)
			{
				TableModelEvent tableEvent = new TableModelEvent(this);
				for (int i = 0; i < listeners.size(); i++)
					listeners.get(i).tableChanged(tableEvent);
				
				tableEvent = new TableModelEvent(this);
				for (int i = 0; i < listeners.size(); i++)
					listeners.get(i).tableChanged(tableEvent);
				
				tableEvent = new TableModelEvent(this);
				for (int i = 0; i < listeners.size(); i++)
					listeners.get(i).tableChanged(tableEvent);
				return;
			}
		}
		catch (Exception ex)
		{
			// Listener exceptions are recorded here instead of propagating back into the list that
			// reported the change.
			ExceptionMonitor.add(ex);
		}
	}
}
