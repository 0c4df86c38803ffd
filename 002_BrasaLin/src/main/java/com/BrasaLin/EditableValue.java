package com.BrasaLin;

// A layer row of the near-surface model table: its place in the model, its kind (state), whether its top and
// bottom refractors are used (upper, lower flag) and how it is chosen; its properties are its tree children.
public class EditableValue extends ProjectNode
{
	protected final EditFlags list;
	protected final int index;
	protected Boolean upperFlag = true, lowerFlag = true;
	protected SelectionType selectionType = SelectionType.Automatic;
	protected final ItemNode elevation, velocity;

	public EditableValue(EditFlags list, int index, String name)
	{
		super(name);
		this.list = list;
		this.index = index;
		elevation = new ItemNode(list, NodeKey.Elevation, list.getColumnName(index, NodeKey.Elevation));
		velocity = new ItemNode(list, NodeKey.Velocity, list.getColumnName(index, NodeKey.Velocity));
	}

	public EditFlags getList() { return list; }
	public int getIndex() { return index; }
	public void setState(RowState state) { this.state = state; list.refresh(); }
	public Boolean getUpperFlag() { return upperFlag; }
	public void setUpperFlag(Boolean flag) { upperFlag = flag; list.refresh(); }
	public Boolean getLowerFlag() { return lowerFlag; }
	public void setLowerFlag(Boolean flag) { lowerFlag = flag; list.refresh(); }
	public SelectionType getSelectionType() { return selectionType; }
	public void setSelectionType(SelectionType type) { selectionType = type; }
	// a statics-of-correction column exists for the layer
	public boolean hasSetSOC() { return list.getPrimaryTable().column_exists(list.getColumnName(index, NodeKey.Velocity)); }
	public NodeKey[] getKeys() { return NodeKey.values(); }
	public ItemNode getNode(NodeKey key) { return key == NodeKey.Elevation ? elevation : velocity; }
	@Override public ItemNode getProperty(NodeKey key) { return getNode(key); }

	// renames the layer
	public void setValue(String text)
	{
		if (text != null && !text.isEmpty())
			name = text;
		list.refresh();
	}

	@Override
	public String toString() { return name; }
}
