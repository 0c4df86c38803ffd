/*
 * Builds a comparison screen with a control column on the left and a multi-view chart on the
 * right. The count combo sets how many chart views and series rows are in play, and each SeriesRow
 * lines up by index with one ChartView. The refresh button reloads the name and series lists from
 * the database. The run button queries each active row, adds up to two colored map layers per
 * view, then refreshes the chart once. Every handler catches its own exceptions and passes them to
 * ExceptionMonitor, so a failure leaves the panel in place instead of reaching the Swing event
 * thread.
 */
package com.BrasaLin;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import com.BrasaLin.Refraction.RefractionModel;

//support for the Comparison Graph Panel.
public class ComparisonPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener, ComponentInfo
{
	/**
	 * One entry per series slot, created in buildControls; entry k drives chart view k in
	 * runRowQueries, so list order must match view order.
	 */
	protected ArrayList<SeriesRow> rows = new ArrayList<SeriesRow>();

	/**
	 * Read in runRowQueries: startPicker sets the blue secondary layer's setting, endPicker the
	 * red primary layer's.
	 */
	protected ValueSelector startPicker = new ValueSelector();
	protected ValueSelector endPicker = new ValueSelector();
	/**
	 * Parsed by Tools_Widget.extractInteger into each layer's size, once per layer with different
	 * trailing arguments.
	 */
	protected JTextField rowLimitField = new JTextField("");
	/**
	 * Holds the choices 1..seriesCount; its selected index plus one is the number of visible
	 * views, and also the last row index that is run.
	 */
	protected JComboBox<String> countCombo = new JComboBox<String>();
	protected ComboStringListWrapper nameCombo = new ComboStringListWrapper();
	protected JButton refreshButton;
	protected JButton runButton;
	/**
	 * Read by the constructor and buildControls, so it fixes the number of rows and chart views
	 * for the life of the panel.
	 */
	protected int seriesCount = 5;
	protected ChartPanel chartPanel;

	@Override
	public String getTitle() 
	{ 
		return strings[5];
	}

	private static final String[] strings;
	@Override
	public String getDescription() 
	{
		// Description and detail return the same text entry.
		return strings[16]; 
	}
	@Override
	public String getDetail() 
	{ 
		return strings[16]; 
	}
	@Override
	public boolean isAvailable() 
	{ 
		return false; 
	}
	static 
	{
		String input = "";
		String nstr = null;
		String[] strs = new String[17];
		int idx = 0;
		// n starts at -1, so the default branch writes slot 0 and sets n=0, idx=1; each case k
		// then writes slot k+1 and advances both, until case 15 writes slot 16 and leaves the
		// loop, writing all 17 slots exactly once.
		decode:
		for(int n = -1;;)
		{
			//strings are stored masked with a repeating five-value XOR key
			char[] chars = input.toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int mask;
				switch (k % 5)
				{
					case 0: mask = 11; break;
					case 1: mask = 28; break;
					case 2: mask = 113; break;
					case 3: mask = 31; break;
					default: mask = 56; break;
				}
				chars[k] = (char) (chars[k] ^ mask);
			}
			nstr = new String(chars).intern();

			switch(n)
			{
				case 0:
					strs[idx] = nstr; 
					n = 1;
					idx = 2;
					input = "";
					break;
				
				case 1:
					strs[idx] = nstr; 
					n = 2;
					idx = 3;
					input = "";
					break;
				
				case 2:
					strs[idx] = nstr; 
					n = 3;
					idx = 4;
					input = "";
					break;
				
				case 3:
					strs[idx] = nstr; 
					n = 4;
					idx = 5;
					input = "";
					break;
				
				case 4:
					strs[idx] = nstr; 
					n = 5;
					idx = 6;
					input = "";
					break;
				
				case 5:
					strs[idx] = nstr; 
					n = 6;
					idx = 7;
					input = "";
					break;
				
				case 6:
					strs[idx] = nstr; 
					n = 7;
					idx = 8;
					input = "";
					break;
				
				case 7:
					strs[idx] = nstr; 
					n = 8;
					idx = 9;
					input = "";
					break;
				
				case 8:
					strs[idx] = nstr; 
					n = 9;
					idx = 10;
					input = "";
					break;
				
				case 9:
					strs[idx] = nstr; 
					n = 10;
					idx = 11;
					input = "";
					break;
				
				case 10:
					strs[idx] = nstr; 
					n = 11;
					idx = 12;
					input = "";
					break;
				
				case 11:
					strs[idx] = nstr; 
					n = 12;
					idx = 13;
					input = "";
					break;
				
				case 12:
					strs[idx] = nstr; 
					n = 13;
					idx = 14;
					input = "";
					break;
				
				case 13:
					strs[idx] = nstr; 
					n = 14;
					idx = 15;
					input = "";
					break;
				
				case 14:
					strs[idx] = nstr; 
					n = 15;
					idx = 16;
					input = "";
					break;
				
				case 15:
					strs[idx] = nstr; 
					break decode;
				
				default:
					strs[idx] = nstr; 
					n = 0;
					idx = 1;
					input = "";
			}
		}
		strings = strs;
	}
	public ComparisonPanel()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);

		try
		{
			// The chart must exist before buildControls, because adding the first item to the
			// empty countCombo selects it and fires itemStateChanged, which calls
			// chartPanel.setViewCount.
			chartPanel = new ChartPanel(seriesCount);
			// Three views match countCombo.setSelectedIndex(2) later in buildControls.
			chartPanel.setViewCount(3);

			chartPanel.setSharedAxis(false);

			setLeftComponent(buildControls());
			setRightComponent(chartPanel);

			// Runs after buildControls so that rows is already filled when the series combos are
			// loaded.
			reloadLists();
		}
		catch (Exception ex){ ExceptionMonitor.add(ex); }
	}
	
	protected JComponent buildControls()
	{
		boolean wRecover = ConflictTabbedPane.verbose;

		try
		{
			int gridCol = 0;

			LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			{
				// Both buttons report to actionPerformed, which tells them apart by reference to
				// the source.
				refreshButton = mainLayout.createButton(strings[8], this, gridCol);
				runButton = mainLayout.createButton(strings[14], this, gridCol);

				GridLayoutWidget layoutWidget = mainLayout.createGridLayoutWidget(gridCol, strings[13], gridCol);
				{
					int yRow = 0;
					layoutWidget.addSimple(yRow++, new JLabel(strings[12]), countCombo);
					layoutWidget.addSimple(yRow++, new JLabel(strings[9]), nameCombo);
					layoutWidget.addSimple(yRow++, new JLabel(strings[7]), rowLimitField);
					layoutWidget.addSimple(yRow++, new JLabel(strings[15]), startPicker);
					layoutWidget.addSimple(yRow++, new JLabel(strings[11]), endPicker);
				}

				nameCombo.setPreferredSelected(strings[10]);
				// handleGenericObjectListener is empty, so picking a name has no effect until the
				// next run reads the selection.
				nameCombo.listener().addListener(this);
				countCombo.addItemListener(this);

				GridLayoutWidget layoutWidgetRows = mainLayout.createGridLayoutWidget(gridCol, strings[6], gridCol);
				// Each pass adds the count choice k+1 and a matching row, so combo index k and
				// rows index k refer to the same slot.
				for (int k = 0; k < seriesCount; ++k)
				{
					countCombo.addItem(Integer.toString(k + 1));
					SeriesRow row = new SeriesRow(this, this, this);
					layoutWidgetRows.addSimple(k, row.seriesCombo, row.primaryCheck, row.secondaryCheck, 10, 0, 0);

					// Both layers of every row start switched on.
					row.secondaryCheck.setSelected(true);
					row.primaryCheck.setSelected(true);

					rows.add(row);

					if (wRecover) return mainLayout;
				}

				// Index 2 means three rows; the selection change fires itemStateChanged, which
				// sets the chart to three views.
				countCombo.setSelectedIndex(2);

				mainLayout.addStretch(10);
			}
			// Applies a font size change of -2 across the whole control tree after every widget
			// has been added.
			Tools_FontChanger.changeSizeOfFont(mainLayout, 0 - 2, null, true);

			return mainLayout;
		}
		catch (Exception ex){ ExceptionMonitor.add(ex); }
		// Reached only after an exception, in which case the split pane gets a null left
		// component.
		return null;
	}

	protected void runAllQueries()
	{
		boolean wRecover = ConflictTabbedPane.verbose;

		try
		{
			int idx = 0;
			// Inclusive bound: with index 2 selected (the choice "3"), rows 0, 1 and 2 are
			// queried.
			while (idx <= countCombo.getSelectedIndex())
			{
				runRowQueries(idx);
				idx++;

				if (wRecover) return;
			}

			// A single refresh after all rows are loaded, not one per row.
			chartPanel.refresh();
		}
		catch (Exception ex){ ExceptionMonitor.add(ex); }		
	}
	
	protected void runRowQueries(int rowIndex)
	{
		try
		{
			RefractionModel context = RefractionModel.getInstance();

			SeriesRow row = rows.get(rowIndex);
			ChartView view = chartPanel.getView(rowIndex);
			// Each run resets the view to normal style with no layers, so layers from an earlier
			// run never remain.
			view.getRenderer().setStyle(RenderStyle.Normal);
			view.clearLayers();

			String locationFilter = nameCombo.getSelectedString();
			String seriesFilter = row.seriesCombo.getSelectedString();
			boolean selected = row.primaryCheck.isSelected();
			if (!ConflictTabbedPane.verbose)
			{
				if (selected)
				{
					view.addLayer(new ChartLayer(), -9999);
					// Both queries use the template strings[4] with the location and series
					// selections in the first two slots; only the last two arguments differ
					// (strings[3]/strings[1] here, strings[2]/strings[0] below).
					String sql = String.format(strings[4], locationFilter, seriesFilter, strings[3], strings[1]);
					// The result is capped at Pecos.MaxQueryRowCount rows.
					Table_Abstract results = context.getDatabase().query(strings[1], sql, Pecos.MaxQueryRowCount);
					{
						// A fresh MapLayer replaces the row's previous one, which clearLayers has
						// already removed from the view.
						row.primaryLayer = new MapLayer();
						row.primaryLayer.active = true;
						row.primaryLayer.setTable(results);

						row.primaryLayer.setNameFilter(locationFilter);
						row.primaryLayer.setSeriesFilter(seriesFilter);

						row.primaryLayer.size = Tools_Widget.extractInteger(rowLimitField, 3, 1, 500);
						row.primaryLayer.setting = endPicker.getValue();

						row.primaryLayer.color = Color.RED;

						view.addLayer(row.primaryLayer, -9999);	
					}
				}

				// Whether the secondary layer is added depends on its own checkbox, not on the
				// primary one.
				selected = row.secondaryCheck.isSelected();
			}

			if (selected)
			{
				String sql = String.format(strings[4], locationFilter, seriesFilter, strings[2], strings[0]);
				Table_Abstract actuals = context.getDatabase().query(strings[0], sql, Pecos.MaxQueryRowCount);
				{
					row.secondaryLayer = new MapLayer();
					row.secondaryLayer.active = true;
					row.secondaryLayer.setTable(actuals);

					row.secondaryLayer.setNameFilter(locationFilter);
					row.secondaryLayer.setSeriesFilter(seriesFilter);

					// Same text field as the primary size, but different trailing arguments to
					// extractInteger, so the two layers can end up with different sizes.
					row.secondaryLayer.size = Tools_Widget.extractInteger(rowLimitField, 3, 3, 21);
					row.secondaryLayer.setting = startPicker.getValue();

					row.secondaryLayer.color = Color.BLUE;

					view.addLayer(row.secondaryLayer, -9999);
				}
			}
		}
		catch (Exception ex){ ExceptionMonitor.add(ex); }		
	}

	protected void reloadLists()
	{
		boolean wRecover = ConflictTabbedPane.verbose;

		try
		{
			RefractionModel context = RefractionModel.getInstance();
			// One list, built from the same two tables the queries use, feeds every series combo
			// and the name combo.
			ArrayList<String> values = new DataManager(context.getDatabase()).listValues(strings[0], strings[1]);
			for (SeriesRow row: rows)
			{
				row.seriesCombo.setStringArray(values);

				if (wRecover) return;
			}

			nameCombo.setStringArray(values);
		}
		catch (Exception ex){ ExceptionMonitor.add(ex); }
	}

	/**
	 * Receives nameCombo changes but ignores them; the selected name is read only when queries
	 * run.
	 */
	public void handleGenericObjectListener(Object queueItem, Object args) {}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try
		{
			// The selected index is zero-based, so index 0 gives one view.
			if (e.getSource() == countCombo)
				chartPanel.setViewCount(countCombo.getSelectedIndex() + 1);
		}
		catch (Exception ex){ ExceptionMonitor.add(ex); }
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		try 
		{ 
			RefractionModel.getInstance();

			boolean wRecover = ConflictTabbedPane.verbose;
			Object source = e.getSource();
			// Refresh is checked first, then the run button; the comparison is by reference.
			JButton target = refreshButton;
			if (!wRecover)
			{
				if (source == target)
				{
					reloadLists();
					return;
				}
				target = runButton;
			}

			if (source == target)
			{
				runAllQueries();
				return;
			}
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}	
}
