/*
 * Keeps one layer's type, an enabled flag and one ModelNode per slot of that type. The nodes sit
 * in an EnumMap, so they are visited in ModelSlot order. The layer finds its position and name
 * through its owning ArrayHelper. write and read store the type and flag, and each node under a
 * subtree named after its slot.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.ParameterTree;

import java.util.EnumMap;

// A layer of a delay-time model: its kind, its slots with their values, and whether it is shown.
public class ModelRecord
{
	protected static int nextId = 1;
	protected ModelType type;
	protected ArrayHelper owner;
	/**
	 * Ids come from a static counter, so each record made in the running program gets a new one;
	 * ids are neither written nor read.
	 */
	protected int id = nextId++;
	protected boolean enabled = true;
	protected EnumMap<ModelSlot, ModelNode> nodes = new EnumMap<ModelSlot, ModelNode>(ModelSlot.class);

	public ModelRecord(ModelType type, ArrayHelper owner)
	{
		this.owner = owner;
		setType(type);
	}

	public void setType(ModelType value)
	{
		type = value;
		// Changing type drops every node and its values, and all slots of the new type start empty
		// and not complete.
		nodes.clear();
		for (ModelSlot slot : type.slots)
			nodes.put(slot, new ModelNode(this, slot));
	}

	public int getId() { return id; }
	public int getIndex() { return owner.indexOf(this); }
	/**
	 * Names use the 1-based position in the owner: a Refracting layer in second place is
	 * Refracting2, and the name changes when layers are reordered.
	 */
	public String getName() { return type.name() + (getIndex() + 1); }
	public ModelType getType() { return type; }
	public ArrayHelper getRecords() { return owner; }
	public ModelSlot[] getSlots() { return type.slots; }
	public ModelNode getNode(ModelSlot slot) { return nodes.get(slot); }
	public boolean hasElevation() { return nodes.containsKey(ModelSlot.Elevation); }
	public boolean hasVelocity() { return nodes.containsKey(ModelSlot.Velocity); }
	public ModelTableModel getTable() { return owner.getTableModel(); }
	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean value) { enabled = value; }

	public boolean isValid()
	{
		for (ModelNode node : nodes.values())
			if (!node.isValid())
				return false;
		return true;
	}

	public void write(ParameterTree tree)
	{
		tree.string_put("type", type.name());
		tree.bool_put("enabled", enabled);
		for (ModelNode node : nodes.values())
			node.write(tree.ParameterTree_get(node.getName()));
	}

	public void read(ParameterTree tree)
	{
		// The type is set before the nodes are read, since setType replaces them; an unknown type
		// name throws IllegalArgumentException from valueOf.
		setType(ModelType.valueOf(tree.string_get("type", type.name())));
		enabled = tree.bool_get("enabled", true);
		for (ModelNode node : nodes.values())
			node.read(tree.ParameterTree_get(node.getName()));
	}

	@Override
	public String toString() { return getName(); }
}
