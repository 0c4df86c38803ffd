package com.BrasaLin;

import javax.swing.JTree;

// The project tree the main panel shows; its selection holds the node chosen in it (none before a panel shows it).
public class ProjectTree
{
	public class Selection
	{
		public Object getSelectedObject() { return tree == null ? null : tree.getLastSelectedPathComponent(); }
	}

	protected JTree tree;

	public void show(JTree tree) { this.tree = tree; }

	public Selection getSelection() { return new Selection(); }
}
