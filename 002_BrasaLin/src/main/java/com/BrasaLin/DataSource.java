package com.BrasaLin;

import com.SoldeBex.Data.Table_Abstract;
import com.BrasaLin.Refraction.RefractionModel;

import java.util.ArrayList;
import java.util.TreeMap;

// The values of the station tables' columns ("table.column") for histograms: counts of the values grouped by
// their first characters (prefix) or their last ones; submit() counts a column's numbers in bins.
public class DataSource
{
	protected Table_Abstract[] tables()
	{
		RefractionModel model = RefractionModel.getInstance();
		return new Table_Abstract[] { model.shotTable(), model.receiverTable() };
	}

	public ArrayList<String> getItemNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		for (Table_Abstract table : tables())
			for (String column : table.column_listOfNames())
				names.add(table.name() + "." + column);
		return names;
	}

	protected Table_Abstract table(String item)
	{
		for (Table_Abstract table : tables())
			if (item != null && item.startsWith(table.name() + ".") && table.column_exists(item.substring(table.name().length() + 1)))
				return table;
		return null;
	}

	// the histogram of the item's values grouped by key, or null when there is no such item
	public StatsModel.Histogram query(String item, int length, boolean prefix)
	{
		Table_Abstract table = table(item);
		if (table == null)
			return null;
		int column = table.column_indexOfColumn(item.substring(table.name().length() + 1));
		TreeMap<String, Integer> counts = new TreeMap<String, Integer>();
		for (int row = 0; row < table.row_count(); row++)
		{
			String value = table.getString(row, column);
			String key = prefix ? value.substring(0, Math.min(length, value.length())) : value.substring(Math.max(0, value.length() - length));
			counts.merge(key, 1, Integer::sum);
		}
		return new StatsModel.Histogram(counts);
	}

	// counts in binCount equal bins the numbers that the item's values make from their first (usePrefix) or last
	// prefixLength characters, as query groups them; with a selection, at the stations inside it (insideSelection) and/or
	// outside it (outsideSelection; inside when neither), leaving out zeros (excludeZeros) and missing values (excludeMissing).
	// The counts go to the project history and come back labelled by the start of their bin.
	public StatsModel.Histogram submit(QueryRequest request)
	{
		Table_Abstract table = table(request.itemName);
		int bins = Math.max(1, (int)request.binCount);
		int[] counts = new int[bins];
		if (table == null)
			return new StatsModel.Histogram(new TreeMap<String, Integer>());
		int column = table.column_indexOfColumn(request.itemName.substring(table.name().length() + 1));
		int xc = table.column_indexOfColumn(VelocityModel.XColumn), yc = table.column_indexOfColumn(VelocityModel.YColumn);
		boolean outside = request.outsideSelection, inside = request.insideSelection || !outside;
		double minimum = Double.MAX_VALUE, maximum = -Double.MAX_VALUE;
		ArrayList<Double> values = new ArrayList<Double>();
		for (int row = 0; row < table.row_count(); row++)
		{
			String text = table.getString(row, column);
			String key = request.usePrefix ? text.substring(0, Math.min(request.prefixLength, text.length())) : text.substring(Math.max(0, text.length() - request.prefixLength));
			boolean in = request.selection == null || xc < 0 || yc < 0 || request.selection.contains(table.getDouble(row, xc), table.getDouble(row, yc));
			double value;
			try { value = Double.parseDouble(key.trim()); }
			catch (NumberFormatException e) { continue; }
			if ((in ? !inside : !outside) || (request.excludeZeros && value == 0.0) || (request.excludeMissing && value <= GridLoader.Missing))
				continue;
			values.add(value);
			minimum = Math.min(minimum, value);
			maximum = Math.max(maximum, value);
		}
		for (double value : values)
			counts[maximum > minimum ? Math.min(bins - 1, (int)(bins * (value - minimum) / (maximum - minimum))) : 0]++;
		RefractionModel.getInstance().getHistory().addWithTime(request.itemName + " " + java.util.Arrays.toString(counts));
		java.util.LinkedHashMap<String, Integer> histogram = new java.util.LinkedHashMap<String, Integer>();
		for (int bin = 0; bin < bins; bin++)
			histogram.merge(Double.toString(values.isEmpty() ? 0.0 : minimum + bin * (maximum - minimum) / bins), counts[bin], Integer::sum);
		return new StatsModel.Histogram(histogram);
	}
}
