package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.LineQuery;
import com.BrasaLin.Echos.QueryEntry;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

// The records a line query finds: the shot query (the first page made for the settings) or the receiver query
// (the second). With showNames the names found are listed.
public class ParameterPage extends EchoPage
{
	protected static Map<EchoSettings, Boolean> leftTaken = Collections.synchronizedMap(new WeakHashMap<EchoSettings, Boolean>());
	protected boolean left, showNames, importing;
	protected DefaultListModel<String> names = new DefaultListModel<String>();

	public ParameterPage(boolean importing, String title, String label, EchoSettings settings, SeisDataSource source, boolean showNames)
	{
		super(settings);
		this.importing = importing;
		this.showNames = showNames;
		left = leftTaken.put(settings, Boolean.TRUE) == null;
		add(new JLabel(label));
		add(new JScrollPane(new JList<String>(names)));
	}

	public LineQuery getQuery() { return left ? settings.leftQuery : settings.rightQuery; }

	@Override
	public void refresh()
	{
		names.clear();
		LineQuery query = getQuery();
		if (query != null && (showNames || importing))
			for (QueryEntry entry : query.getEntries())
				names.addElement(entry.getName());
	}

	@Override public void saveValues() { refresh(); }
}
