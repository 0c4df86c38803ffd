package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

// A line of the model tree below a slot: how the slot's values were defined.
public class ParameterNode implements ModelItem
{
	protected ModelNode node;

	public ParameterNode(ModelNode node)
	{
		this.node = node;
	}

	public ModelNode getNode() { return node; }
	@Override public ModelRecord getRecord() { return node.getRecord(); }

	@Override
	public String toString() { return node.getSettings().value; }
}
