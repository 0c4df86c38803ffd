/*
 * A read-only monospaced text area in a scroll pane: setText replaces the whole report, and append
 * adds one line with its newline.
 */
package com.BrasaLin.Windows.Shared;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

// A read-only text report.
public class ReportPanel extends JPanel
{
	protected JTextArea area = new JTextArea();

	public ReportPanel()
	{
		super(new BorderLayout());
		area.setEditable(false);
		area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		add(new JScrollPane(area), BorderLayout.CENTER);
	}

	public void setText(String text)
	{
		area.setText(text);
		// Moves the caret to the start so the view scrolls back to the top of the new text.
		area.setCaretPosition(0);
	}

	public void append(String line)
	{
		area.append(line + "\n");
	}
}
