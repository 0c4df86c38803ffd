/*
 * A grid parameter: rows of label, text field and unit, each field's text kept in the parameter
 * tree under the parameter name joined to the row key. A row's text is loaded from the tree when
 * the row is added; updateParametersFromEditor writes every row back, while getGridString and
 * getGridDouble read the live field text, so they see edits not yet written. Every edit in any
 * field is passed on to handleParameterWidgetChanged.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class Parameter_Grid extends ParameterBase implements DocumentListener
{
	protected GridLayoutWidget m_editor;
	protected ArrayList<String> m_keys = new ArrayList<>();
	protected ArrayList<JTextField> m_fields = new ArrayList<>();

	public Parameter_Grid(ParameterTree pt, String strParameterName, String strTabPageName)
	{
		super(pt, strParameterName, strTabPageName, 0, 0);
		m_editor = new GridLayoutWidget(3, null);
	}

	// the tree key of one row's value
	protected String treeKey(String key)
	{
		// E.g. parameter "Grid" and key "Size" give the tree key "Grid.Size".
		return m_parameterName + "." + key;
	}

	// a row: its label, the key its value is found by, and a trailing text (unit)
	public void addRow(String label, String key, String unit)
	{
		try
		{
			JTextField field = new JTextField(m_parameterTree.string_get(treeKey(key), ""));
			field.setColumns(8);
			// The listener is added after the field is built with its stored text, so loading that
			// text raises no change.
			field.getDocument().addDocumentListener(this);
			// The row index is the number of rows so far, so rows stack in the order added and
			// m_keys and m_fields stay matched by index.
			m_editor.addSimple(m_keys.size(), new JLabel(label), field, new JLabel(unit));
			m_keys.add(key);
			m_fields.add(field);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public JComponent editor()
	{
		return m_editor;
	}

	@Override
	public void updateParametersFromEditor()
	{
		for (int i = 0; i < m_keys.size(); i++)
			m_parameterTree.string_put(treeKey(m_keys.get(i)), m_fields.get(i).getText().trim());
	}

	@Override
	public String getGridString(String stringSource) throws Exception
	{
		int index = m_keys.indexOf(stringSource);
		// An unknown key gives an empty string, which getGridDouble turns into the default.
		return index < 0 ? "" : m_fields.get(index).getText().trim();
	}

	// the row's number, the default when blank or unreadable, held within [dMin, dMax]
	@Override
	public double getGridDouble(String stringSource, double dMin, double dMax, double dDefault) throws Exception
	{
		double value;
		try
		{
			// A blank or non-numeric row throws here and takes dDefault; e.g. "12" with [0, 10]
			// becomes 10.
			value = Double.parseDouble(getGridString(stringSource));
		}
		catch (NumberFormatException ex)
		{
			value = dDefault;
		}
		// The default is clamped as well, so a default outside [dMin, dMax] is never returned.
		return Math.max(dMin, Math.min(dMax, value));
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		handleParameterWidgetChanged(e);
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		handleParameterWidgetChanged(e);
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		handleParameterWidgetChanged(e);
	}
}
