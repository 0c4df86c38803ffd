/*
 * Scrollable list of distinct texts. A double click on a selected entry passes that text to the
 * receiver given at construction. addText keeps the order of first insertion, and getTexts returns
 * a copy in that order.
 */
package com.BrasaLin.Windows.JDBC;

import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

// A list of texts (queries used before); a double click hands the chosen one to the receiver.
public class FftAmplitudeAttribute extends JScrollPane
{
	/**
	 * The source is passed along so one receiver can serve several lists.
	 */
	public interface TextReceiver
	{
		void receiveText(FftAmplitudeAttribute source, String text);
	}

	protected DefaultListModel<String> texts = new DefaultListModel<String>();
	protected JList<String> list = new JList<String>(texts);
	protected TextReceiver receiver;

	public FftAmplitudeAttribute(TextReceiver receiver)
	{
		super();
		this.receiver = receiver;
		setViewportView(list);
		list.addMouseListener(new java.awt.event.MouseAdapter()
		{
			@Override
			public void mouseClicked(java.awt.event.MouseEvent e)
			{
				// A double click on empty space with nothing selected does nothing.
				if (e.getClickCount() == 2 && list.getSelectedValue() != null)
					FftAmplitudeAttribute.this.receiver.receiveText(FftAmplitudeAttribute.this, list.getSelectedValue());
			}
		});
	}

	public void addText(String text)
	{
		// A text already in the list is not added again; the first position is kept.
		if (!texts.contains(text))
			texts.addElement(text);
	}

	/**
	 * A new list, so later changes to it do not touch the shown entries.
	 */
	public ArrayList<String> getTexts() { return java.util.Collections.list(texts.elements()); }
}
