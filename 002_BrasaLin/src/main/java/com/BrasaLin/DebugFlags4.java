package com.BrasaLin;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

// A titled panel showing the text of a record, editable or read only.
public class DebugFlags4 extends JPanel
{
	protected final JTextArea area = new JTextArea(8, 40);

	public DebugFlags4(String title, boolean readOnly)
	{
		super(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(title));
		area.setEditable(!readOnly);
		add(new JScrollPane(area), BorderLayout.CENTER);
	}

	public void setText(String text) { area.setText(text); area.setCaretPosition(0); }

	public String getText() { return area.getText(); }
}
