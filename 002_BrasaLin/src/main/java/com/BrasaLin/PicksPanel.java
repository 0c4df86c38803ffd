/*
 * Stacks a label with the current pick column name above one button per pick tool. Each button
 * runs its tool, logs any exception and then refreshes the label, because a tool may change the
 * shared pick column. Tools that report changed picks trigger a PicksChanged broadcast, and adding
 * a column broadcasts PickColumnAdded.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

// The pick tools in one panel: add a pick column, edit the picks, model them (all offsets or a range),
// list them and write them to a file.
public class PicksPanel extends JPanel
{
	protected final JLabel columnLabel = new JLabel(PickSession.pickColumn);
	protected final PickSession session = new PickSession();
	/**
	 * The two models live as long as the panel, so each reuses its own dialog between clicks.
	 */
	protected final PickModel modelAll = new PickModel(false), modelRange = new PickModel(true);

	public PicksPanel()
	{
		super(new GridLayout(0, 1, 3, 3));
		add(columnLabel);
		addButton("+", () -> { session.showDialog(); if (session.columnAdded) Messenger.broadcast(Messenger.Message.PickColumnAdded, this, null); });
		// The null argument makes the editor work on the current column.
		addButton(PickEditor.class.getSimpleName(), () -> { PickEditor.getInstance().run(null); changed(PickEditor.getInstance().picksChanged); });
		addButton(PickModel.class.getSimpleName(), () -> { modelAll.run(); changed(modelAll.picksChanged); });
		addButton(PickModel.class.getSimpleName() + " ...", () -> { modelRange.run(); changed(modelRange.picksChanged); });
		addButton(DataWindow.class.getSimpleName(), () -> new DataWindow(DataType.Picks, false));
		addButton(PickMenuAction.class.getSimpleName(), () -> new PickMenuAction().run());
	}

	protected void addButton(String text, Runnable action)
	{
		JButton button = new JButton(text);
		button.addActionListener(e -> {
			try { action.run(); }
			catch (Exception ex) { ExceptionMonitor.add(ex); }
			// Runs even when the tool failed, so the label never shows a stale column.
			columnLabel.setText(PickSession.pickColumn);
		});
		add(button);
	}

	protected void changed(boolean picksChanged)
	{
		if (picksChanged)
			Messenger.broadcast(Messenger.Message.PicksChanged, this, null);
	}
}
