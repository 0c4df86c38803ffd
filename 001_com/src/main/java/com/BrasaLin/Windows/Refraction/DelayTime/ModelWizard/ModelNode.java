/*
 * Holds one slot's values as two arrays indexed by shot and receiver table row, plus the
 * RowSettings that say how they were set; its valid flag marks them complete. fill and the source
 * panels change the arrays in place. write and read store them under a ParameterTree as lists of
 * decimal strings, alongside the settings.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.ParameterTree;
import com.BrasaLin.Refraction.RefractionModel;

import java.util.ArrayList;
import java.util.Arrays;

// One quantity (slot) of a layer: a value at each shot and at each receiver (rows of the project's tables), how
// the values were defined, and whether they are complete.
public class ModelNode implements ModelItem
{
	protected ModelRecord record;
	protected ModelSlot slot;
	protected RowSettings settings = new RowSettings();
	protected double[] shotValues = new double[0], receiverValues = new double[0];

	public ModelNode(ModelRecord record, ModelSlot slot)
	{
		this.record = record;
		this.slot = slot;
		RefractionModel project = RefractionModel.getInstance();
		if (project.shotTable() != null)
			shotValues = new double[project.shotTable().row_count()];
		if (project.receiverTable() != null)
			receiverValues = new double[project.receiverTable().row_count()];
	}

	@Override public ModelRecord getRecord() { return record; }
	public ModelSlot getSlot() { return slot; }
	public String getName() { return slot.name(); }
	public RowSettings getSettings() { return settings; }
	public void setSettings(RowSettings value) { settings = value; }
	public double[] getShotValues() { return shotValues; }
	public double[] getReceiverValues() { return receiverValues; }
	public boolean isValid() { return settings.valid; }
	public void setValid(boolean valid) { settings.valid = valid; }

	/**
	 * Sets every shot and receiver value to the same number and marks the slot complete, whatever
	 * it held before.
	 */
	public void fill(double value)
	{
		Arrays.fill(shotValues, value);
		Arrays.fill(receiverValues, value);
		settings.valid = true;
	}

	protected static ArrayList<String> strings(double[] values)
	{
		ArrayList<String> list = new ArrayList<String>();
		for (double v : values)
			list.add(Double.toString(v));
		return list;
	}

	protected static double[] values(ArrayList<String> list)
	{
		double[] values = new double[list.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = Double.parseDouble(list.get(i));
		return values;
	}

	public void write(ParameterTree tree)
	{
		tree.bool_put("valid", settings.valid);
		tree.bool_put("offset", settings.offset);
		tree.string_put("value", settings.value);
		// Double.toString gives a string that parses back to the same double, so values survive a
		// write and read unchanged.
		tree.stringList_put("shots", strings(shotValues));
		tree.stringList_put("receivers", strings(receiverValues));
	}

	public void read(ParameterTree tree)
	{
		settings.valid = tree.bool_get("valid", false);
		settings.offset = tree.bool_get("offset", false);
		settings.value = tree.string_get("value", "");
		// A saved list replaces the array outright, so the array takes the saved length, which may
		// differ from the current table; without a saved list the array sized at construction is
		// kept.
		if (tree.stringList_exists("shots"))
			shotValues = values(tree.stringList_get("shots"));
		if (tree.stringList_exists("receivers"))
			receiverValues = values(tree.stringList_get("receivers"));
	}

	@Override
	public String toString() { return record.getName() + " " + slot.name(); }
}
