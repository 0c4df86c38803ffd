/*
 * Reads the change log's list model once, at construction, and shows its entries one per line in a
 * read-only scrolling text area.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ChangeLog_Flatirons;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

// The change log as one text.
public class ReleaseNotesPanel extends JPanel
{
	public ReleaseNotesPanel()
	{
		super(new BorderLayout());
		DefaultListModel<String> lines = ChangeLog_Flatirons.singleton().getListModel();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < lines.size(); i++)
			text.append(lines.get(i)).append('\n');
		JTextArea area = new JTextArea(text.toString());
		area.setEditable(false);
		add(new JScrollPane(area), BorderLayout.CENTER);
	}
}
