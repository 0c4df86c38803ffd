package com.BrasaLin;

import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;

// The near-surface model editor: the model's layers as a tree beside the table of their values; guard switches the
// station tools to their alternate behaviour.
public class MainPanel extends JPanel
{
	public static int guard = 0;
	protected final EditFlags model = new EditFlags();

	public MainPanel()
	{
		super(new BorderLayout());
		JTable table = new JTable(new ElementTableModel(model));
		table.setDefaultRenderer(Boolean.class, new HighlightCellRenderer());
		table.setDefaultEditor(Boolean.class, new ButtonCellEditor2(new JCheckBox()));
		JTree tree = new JTree(new ProjectTreeModel(model));
		RefractionModel.getInstance().getProjectTree().show(tree);
		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new JScrollPane(table)), BorderLayout.CENTER);
	}
}
