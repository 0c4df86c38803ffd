package com.BrasaLin;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import javax.swing.JLabel;

// Base of a trace selection panel: its settings (the sub-tree at path), the keys naming the header it tests
// (table at key, column at prefix + key), its description in the first row, and its listener.
public class BaseSelectPanel extends GridLayoutWidget
{
	public final String path, dictKeyParam, entryNameParam;
	public final int order;
	protected final ParameterTree parameters;
	protected final GenericObjectListener listener = new GenericObjectListener();
	protected int row = 0;

	public BaseSelectPanel(String path, int order, ParameterTree tree, GenericObjectListener.Listener listener,
			String title, String description, String key, String prefix)
	{
		super(3, title);
		this.path = path;
		this.order = order;
		parameters = tree.ParameterTree_get(path);
		this.listener.addListener(listener);
		dictKeyParam = key;
		entryNameParam = prefix + key;
		addSimple(row++, new JLabel(description), new JLabel(" "));
	}
}
