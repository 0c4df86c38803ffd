package com.BrasaLin;

// A node of a geometry project: its row, its key and five values.
public class NodeRecord
{
	public final GeometryProject owner;
	public int index, key, valueC, valueD, valueE, valueF, valueG;

	public NodeRecord(GeometryProject owner)
	{
		this.owner = owner;
	}
}
