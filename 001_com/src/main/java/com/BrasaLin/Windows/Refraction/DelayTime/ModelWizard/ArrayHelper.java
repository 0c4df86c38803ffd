/*
 * Holds a list of ModelRecord layers with a model name, type and source, and stores them as
 * ParameterTree files ending in .dtm. Relative names are resolved against the project path. The
 * loading constructor and save use the same layout: type, source, count, then one subtree per
 * record keyed "0", "1" and so on. Each changing method calls changed, which broadcasts to all
 * listeners and also calls onTreeChanged on the ModelHolder listeners.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;

import java.io.File;
import java.util.ArrayList;

// A delay-time model: its layers (ModelRecord) from the top, kept in the project folder under its name.
public class ArrayHelper
{
	/**
	 * Appended by file when missing and stripped by listModelNames, so names are used without it.
	 */
	protected static final String suffix = ".dtm";
	protected ArrayList<ModelRecord> records = new ArrayList<ModelRecord>();
	protected GenericObjectListener listeners = new GenericObjectListener();
	/**
	 * The listeners that are ModelHolders, kept apart so changed can call onTreeChanged on them.
	 */
	protected ArrayList<ModelHolder> holders = new ArrayList<ModelHolder>();
	protected String modelName = "", typeName = "", sourceName = "";
	protected ModelTableModel tableModel;

	public ArrayHelper()
	{
	}

	// The model saved under the name (or at the path).
	public ArrayHelper(String name) throws Exception
	{
		// The name keeps neither folder nor suffix: "/p/Shallow.dtm" gives "Shallow".
		modelName = new File(name).getName().replace(suffix, "");
		File file = file(name);
		// A missing file gives an empty model with that name rather than an error.
		if (!file.exists())
			return;
		ParameterTree tree = new ParameterTree();
		tree.read(file.getPath());
		typeName = tree.string_get("type", "");
		sourceName = tree.string_get("source", "");
		// Subtrees "0" up to count - 1 are read; with no count stored, no layers load.
		for (int i = 0; i < tree.int_get("count", 0); i++)
		{
			ModelRecord record = new ModelRecord(ModelType.Free, this);
			records.add(record);
			record.read(tree.ParameterTree_get(Integer.toString(i)));
		}
	}

	public static ArrayHelper create() { return new ArrayHelper(); }

	protected static File file(String name)
	{
		// "Shallow" and "Shallow.dtm" name the same file.
		File f = new File(name.endsWith(suffix) ? name : name + suffix);
		return f.isAbsolute() ? f : new File(RefractionModel.getInstance().projectPath(), f.getPath());
	}

	public static boolean exists(String path) { return path != null && file(path).exists(); }
	/**
	 * Same test as exists; a null name gives false.
	 */
	public static boolean nameExists(String name) { return exists(name); }

	public static ArrayList<String> listModelNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		// listFiles gives null when the folder is missing or unreadable, which leaves the list
		// empty.
		File[] files = new File(RefractionModel.getInstance().projectPath()).listFiles((dir, n) -> n.endsWith(suffix));
		if (files != null)
			for (File f : files)
				names.add(f.getName().substring(0, f.getName().length() - suffix.length()));
		return names;
	}

	public void save(String name, boolean overwrite) throws Exception
	{
		File f = file(name);
		// An existing file without overwrite returns silently: nothing is written and modelName is
		// unchanged.
		if (f.exists() && !overwrite)
			return;
		modelName = name;
		ParameterTree tree = new ParameterTree();
		tree.string_put("type", typeName);
		tree.string_put("source", sourceName);
		tree.int_put("count", records.size());
		// Written in list order, so loading restores the same layer order.
		for (int i = 0; i < records.size(); i++)
			records.get(i).write(tree.ParameterTree_get(Integer.toString(i)));
		tree.save(f.getPath());
	}

	public String getModelName() { return modelName; }
	public int size() { return records.size(); }
	public ModelRecord get(int index) { return records.get(index); }
	public int indexOf(ModelRecord record) { return records.indexOf(record); }

	public void addModel(ModelRecord record)
	{
		// New layers go at the end of the list.
		records.add(record);
		changed();
	}

	public ModelTableModel getTableModel()
	{
		// Created on the first call; later calls return the same instance.
		if (tableModel == null)
			tableModel = new ModelTableModel(this);
		return tableModel;
	}

	public void addListener(GenericObjectListener.Listener listener)
	{
		listeners.addListener(listener);
		// A ModelHolder is kept in both lists and so gets both notifications.
		if (listener instanceof ModelHolder)
			holders.add((ModelHolder) listener);
	}

	public void close()
	{
		listeners.removeAllListeners();
		holders.clear();
	}

	protected void changed()
	{
		listeners.broadcast(this, null);
		// Loops over a copy, so a holder may call close or addListener during the callback without
		// a ConcurrentModificationException.
		for (ModelHolder h : new ArrayList<ModelHolder>(holders))
			h.onTreeChanged(this, modelName);
	}

	public void setNames(String type, String source)
	{
		typeName = type;
		sourceName = source;
		changed();
	}

	public void setLayerEnabled(int index, boolean enabled)
	{
		// An out-of-range index is ignored and nothing is broadcast.
		if (index >= 0 && index < records.size())
		{
			records.get(index).setEnabled(enabled);
			changed();
		}
	}

	// Gives every slot that has no values yet the value.
	public void applyDefaultValue(double value)
	{
		for (ModelRecord r : records)
			for (ModelSlot slot : r.getSlots())
				if (!r.getNode(slot).isValid())
					r.getNode(slot).fill(value);
		// Broadcasts even when no slot was filled.
		changed();
	}

	// Sets the slot's values: the delay times of the layer from the project tables when a delay-time model is given,
	// otherwise the value everywhere.
	public void applyModel(DelayTimeModel model, ModelRecord record, ModelNode node, double value)
	{
		// The value comes first. Rows the project tables fill are then overwritten with delay
		// times, and any other rows keep the value.
		node.fill(value);
		if (model != null && node.getSlot() == ModelSlot.DelayTime)
		{
			RefractionModel project = RefractionModel.getInstance();
			copyColumn(project.shotTable(), Pecos.getColNameDT(record.getIndex()), node.getShotValues());
			copyColumn(project.receiverTable(), Pecos.getColNameDT(record.getIndex()), node.getReceiverValues());
		}
		changed();
	}

	protected static void copyColumn(Table_Abstract table, String column, double[] values)
	{
		// No table or no such column leaves the values untouched. Only min(values.length,
		// row_count) rows are copied: 50 values and 40 rows replace the first 40.
		int c = table == null ? -1 : table.column_indexOfColumn(column);
		for (int row = 0; c >= 0 && row < Math.min(values.length, table.row_count()); row++)
			values[row] = table.getDouble(row, c);
	}

	// The names a slot's values can be taken from: the columns of the shot and receiver tables.
	public ArrayList<String> getKeywords()
	{
		// Shot-table names first, then receiver-table names not already listed.
		ArrayList<String> names = new ArrayList<String>();
		RefractionModel project = RefractionModel.getInstance();
		if (project.shotTable() != null)
			names.addAll(project.shotTable().column_listOfNames());
		if (project.receiverTable() != null)
			for (String n : project.receiverTable().column_listOfNames())
				if (!names.contains(n))
					names.add(n);
		return names;
	}

	/**
	 * Record 2 and slot "Velocity" give "2.Velocity".
	 */
	public String getReference(int recordId, String slotName) { return recordId + "." + slotName; }

	@Override
	public String toString() { return modelName; }
}
