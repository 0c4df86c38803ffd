/*
 * Presents a delay-time model to a Swing tree in three levels below the root: the layers held by
 * the ArrayHelper, each layer's slot nodes in the order its type lists them, and one ParameterNode
 * under each slot. Children are worked out on each call rather than stored. Any change the model
 * reports rebuilds the whole tree through a structure-changed event on the root.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.util.ArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

// A delay-time model as a tree: the model, its layers, their slots, and how each slot was defined.
public class DelayTreeModel implements TreeModel, com.SoldeBex.Shared.GenericObjectListener.Listener
{
	protected ArrayHelper model;
	protected ArrayList<TreeModelListener> listeners = new ArrayList<TreeModelListener>();

	public DelayTreeModel(ArrayHelper model)
	{
		this.model = model;
		model.addListener(this);
	}

	@Override public Object getRoot() { return model; }

	@Override
	public Object getChild(Object parent, int index)
	{
		if (parent == model)
			return model.get(index);
		if (parent instanceof ModelRecord)
			return ((ModelRecord) parent).getNode(((ModelRecord) parent).getSlots()[index]);
		// Any other parent is a slot node, and a new ParameterNode is made on every call, so two
		// calls never return the same object.
		return new ParameterNode((ModelNode) parent);
	}

	@Override
	public int getChildCount(Object parent)
	{
		if (parent == model)
			return model.size();
		if (parent instanceof ModelRecord)
			return ((ModelRecord) parent).getSlots().length;
		return parent instanceof ModelNode ? 1 : 0;
	}

	@Override public boolean isLeaf(Object node) { return node instanceof ParameterNode; }
	@Override public void valueForPathChanged(TreePath path, Object newValue) { }

	@Override
	public int getIndexOfChild(Object parent, Object child)
	{
		// Each getChild call makes a fresh ParameterNode, so the equals test can never match one;
		// the only child of a slot is therefore taken to be at index 0.
		for (int i = 0; i < getChildCount(parent); i++)
			if (getChild(parent, i).equals(child) || (child instanceof ParameterNode && i == 0))
				return i;
		return -1;
	}

	@Override public void addTreeModelListener(TreeModelListener l) { listeners.add(l); }
	@Override public void removeTreeModelListener(TreeModelListener l) { listeners.remove(l); }

	@Override
	public void handleGenericObjectListener(Object sender, Object argument)
	{
		TreeModelEvent e = new TreeModelEvent(this, new Object[] { model });
		// The loop runs over a copy, so a listener may add or remove listeners while it is being
		// told.
		for (TreeModelListener l : new ArrayList<TreeModelListener>(listeners))
			l.treeStructureChanged(e);
	}
}
