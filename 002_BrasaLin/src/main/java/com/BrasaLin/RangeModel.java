/*
 * Registers with the sequence at construction. On each notification from it, the panel re-reads
 * the step count and selection, tells its own listeners and repaints.
 */
package com.BrasaLin;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JPanel;

// The steps of a worker sequence as boxes, the visible ones (from position on) highlighted; follows the sequence.
public class RangeModel extends JPanel implements GenericObjectListener.Listener
{
	protected final EnsembleWorker_Sequence sequence;
	protected final ArrayList<RangeListener> listeners = new ArrayList<RangeListener>();
	public int totalCount, visibleCount = 1, position;

	public RangeModel(EnsembleWorker_Sequence sequence)
	{
		this.sequence = sequence;
		sequence.addListener(this);
		update();
	}

	public void addListener(RangeListener listener) { listeners.add(listener); }

	protected void update()
	{
		totalCount = sequence.size();
		// Clamps the selected index into 0..totalCount-1. For example, -1 gives 0, and an empty
		// sequence also gives 0.
		position = Math.max(0, Math.min(sequence.getSelectedIndex(), totalCount - 1));
		// Iterates over a copy, so a listener may add listeners during the call.
		for (RangeListener listener : new ArrayList<RangeListener>(listeners))
			listener.onRangeChanged(this);
		repaint();
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object argument) { update(); }

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (totalCount == 0)
			return;
		// Boxes get equal integer widths. For example, 300 pixels over 4 steps gives 75-pixel
		// boxes with a 1-pixel margin, and any remainder stays blank on the right.
		int width = Math.max(1, getWidth() / totalCount);
		for (int i = 0; i < totalCount; i++)
		{
			g.setColor(i >= position && i < position + visibleCount ? Color.ORANGE : Color.LIGHT_GRAY);
			g.fillRect(i * width + 1, 1, width - 2, getHeight() - 2);
		}
	}
}
