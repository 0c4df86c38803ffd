/*
 * Collects the parameters of one dialog, all bound to a shared ParameterTree, builds their editors
 * into pages and answers value lookups by parameter name. Parameters reach m_parameters only
 * through the create_ methods, and editor() and getGridDouble see nothing else.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class ParameterManager
{
	protected ParameterTree m_parameterTree;
	protected ArrayList<ParameterBase> m_parameters = new ArrayList<>();

	public ParameterManager(ParameterTree pt)
	{
		// A null tree becomes an empty one, so every parameter created later has a tree to read
		// and write.
		m_parameterTree = pt != null ? pt : new ParameterTree();
	}

	public Parameter_Grid create_Parameter_Grid(String strParameterName, String strTabPageName)
	{
		Parameter_Grid grid = new Parameter_Grid(m_parameterTree, strParameterName, strTabPageName);
		m_parameters.add(grid);
		return grid;
	}

	// the editors of all parameters, one page per tab page name; a tabbed pane when there are several pages
	public JComponent editor()
	{
		LinkedHashMap<String, LinearLayoutWidget> pages = new LinkedHashMap<>();
		try
		{
			// Pages come in the order their name is first met, since LinkedHashMap keeps insertion
			// order; each editor is stacked on its page with its own vertical stretch.
			for (ParameterBase parameter : m_parameters)
				pages.computeIfAbsent(parameter.tabPageName(), k -> LinearLayoutWidget.vert(3, null))
					.addComponent(parameter.editor(), parameter.editorVerticalStretch());
			if (pages.size() == 1)
				return pages.values().iterator().next();
			JTabbedPane tabs = new JTabbedPane();
			for (String page : pages.keySet())
				tabs.addTab(page, pages.get(page));
			return tabs;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		// After a failure an empty page is returned, so callers still get a component.
		return LinearLayoutWidget.vert(3, null);
	}

	// the value of row stringSource of the grid parameter strParameterName
	public double getGridDouble(String strParameterName, String stringSource, double dDefault, double dMin, double dMax)
	{
		try
		{
			// The first parameter with the name answers; the bounds go before the default here,
			// the order the parameter's getGridDouble takes.
			for (ParameterBase parameter : m_parameters)
				if (parameter.parameterName().equals(strParameterName))
					return parameter.getGridDouble(stringSource, dMin, dMax, dDefault);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return dDefault;
	}
}
