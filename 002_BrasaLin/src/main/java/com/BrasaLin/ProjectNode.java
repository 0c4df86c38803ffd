package com.BrasaLin;

// A layer of the near-surface model: its name, what kind of layer it is, its per-station properties and,
// for an uphole survey, its velocity profile (a project file of its name).
public class ProjectNode
{
	protected String name;
	protected RowState state = RowState.Refracting;

	public ProjectNode(String name)
	{
		this.name = name;
	}

	public String getName() { return name; }
	public RowState getState() { return state; }
	public Curve getProfile() { return state == RowState.UpholeSurvey ? new Curve(name) : null; }
	public ItemNode getProperty(NodeKey key) { return null; }
}
