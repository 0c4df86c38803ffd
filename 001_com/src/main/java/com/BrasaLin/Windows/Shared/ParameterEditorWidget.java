/*
 * Two combo boxes fill the first two grid rows: one picks the table (trace, shot or receiver), the
 * other a column of that table. The column list depends on the chosen table, so each table change
 * reloads it. Each change of either box writes both choices into the parameter tree and then
 * notifies the outer listener.
 */
package com.BrasaLin.Windows.Shared;

import com.BrasaLin.Refraction.RefractionModel;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JLabel;

// Chooses a header entry (table and column) of the ensembles; the choice is kept in the parameters under tableKey and columnKey.
public class ParameterEditorWidget extends GridLayoutWidget implements GenericObjectListener.Listener
{
	protected ParameterTree parameters;
	protected GenericObjectListener.Listener listener;
	protected String tableKey, columnKey;
	protected int row = 2; // next free row of the grid, for subclasses
	protected ComboStringListWrapper tableCombo = new ComboStringListWrapper(), columnCombo = new ComboStringListWrapper();

	public ParameterEditorWidget(String title, int spacing, ParameterTree parameters, GenericObjectListener.Listener listener,
		String tableKey, String columnKey, String defaultTable, String defaultColumn)
	{
		super(spacing, title);
		this.parameters = parameters;
		this.listener = listener;
		this.tableKey = tableKey;
		this.columnKey = columnKey;
		try
		{
			addSimple(0, new JLabel(" "), tableCombo);
			addSimple(1, new JLabel(" "), columnCombo);
			tableCombo.setStringArray(Arrays.asList(Tools_Ensemble.TraceTable, Tools_Ensemble.ShotTable, Tools_Ensemble.ReceiverTable));
			// The stored table wins over defaultTable. Columns are loaded only after the table is
			// chosen, and the column is set only after loading, so it can match an entry of the
			// new list.
			tableCombo.setPreferredSelected(parameters.string_get(tableKey, defaultTable));
			loadColumns();
			columnCombo.setPreferredSelected(parameters.string_get(columnKey, defaultColumn));
			// Writes the resolved choices back, so both keys hold what the combos actually show
			// even before any user change.
			save();
			// Listeners are registered last, so none of the setup above reaches
			// handleGenericObjectListener through them.
			tableCombo.listener().addListener(this);
			columnCombo.listener().addListener(this);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// the columns of the chosen table: the trace table's own, or the shot or receiver table's numeric ones
	protected void loadColumns() throws Exception
	{
		RefractionModel model = RefractionModel.getInstance();
		String table = tableCombo.getSelectedString();
		ArrayList<String> columns = new ArrayList<String>();
		// With no trace table loaded, or no database for the other tables, the column list is
		// empty.
		if (table.equals(Tools_Ensemble.TraceTable) && model.traceTable() != null)
			columns = model.traceTable().columns();
		else if (model.getDatabase() != null && !table.equals(Tools_Ensemble.TraceTable))
			columns = model.getColumnNames(table, true);
		columnCombo.setStringArray(columns);
	}

	protected void save()
	{
		parameters.string_put(tableKey, tableCombo.getSelectedString());
		parameters.string_put(columnKey, columnCombo.getSelectedString());
	}

	public void handleGenericObjectListener(Object sender, Object argument)
	{
		try
		{
			// A table change reloads the columns first, so save stores a column of the new table.
			// The outer listener then receives this widget as sender, with the original argument.
			if (sender == tableCombo)
				loadColumns();
			save();
			if (listener != null)
				listener.handleGenericObjectListener(this, argument);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
