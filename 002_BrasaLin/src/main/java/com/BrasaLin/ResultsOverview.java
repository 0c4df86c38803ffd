/*
 * Shows the project's processing history in one shared window, filled from the refraction model's
 * history. Callers reach it through instance(); show() refills the list from the history on every
 * call, builds the frame only on the first call and after that reopens the same frame and brings
 * it to the front.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;

// A window with the project history: what the processing runs did and found.
public class ResultsOverview
{
	/**
	 * Created on first use by instance() and reused by every later call.
	 */
	protected static ResultsOverview instance;
	/**
	 * Backs the window's list, so clearing and refilling it updates a frame that is already open.
	 */
	protected final DefaultListModel<String> lines = new DefaultListModel<String>();
	protected JFrame frame;

	public static ResultsOverview instance()
	{
		if (instance == null)
			instance = new ResultsOverview();
		return instance;
	}

	public void refresh()
	{
		// Cleared first so that each refresh replaces the old lines instead of appending to them.
		lines.clear();
		RefractionModel.getInstance().getHistory().fillDefaultListModel(lines);
	}

	public void show()
	{
		try
		{
			refresh();
			// The frame is built only once; later calls reuse it with the list model already
			// refilled.
			if (frame == null)
			{
				frame = new JFrame();
				frame.add(new JScrollPane(new JList<String>(lines)));
				frame.setSize(600, 400);
			}
			frame.setVisible(true);
			frame.toFront();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
