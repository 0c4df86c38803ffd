/*
 * Places a RangeModel view, with layout weight 10, beside a vertical JScrollBar and keeps them in
 * step in both directions. When the model changes, its total, visible and position values are
 * pushed into the bar; when the user moves the bar, its value is written back to the model's
 * position and the view repaints. The updating flag breaks the loop: events the bar fires during
 * setValues are ignored, and because the flag starts true, bar events are ignored until the first
 * successful onRangeChanged.
 */
package com.BrasaLin;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

//=================================================================
// Places a vertical scroll bar next to a range view and keeps both in sync.
public class ScrollBarWidget extends LinearLayoutWidget implements RangeListener, AdjustmentListener
{
	//=================================================================
	// Private Fields

	protected RangeModel scrollModel;
	protected JScrollBar scrollBar;
	protected boolean    updating = true;

	//=================================================================
	// Listener implementations

	@Override
	public void onRangeChanged(RangeModel source)
	{
		try
		{
			updating = true;
			// Largest scroll position; e.g. total 100 and visible 20 give 80, the maximum value a
			// bar with range 0..100 and extent 20 can reach.
			int span = scrollModel.totalCount - scrollModel.visibleCount;
			// Returns with updating still true, so the disabled bar's events stay ignored.
			if(span <= 0) { scrollBar.setEnabled(false); return; }
			if(!scrollBar.isEnabled()) scrollBar.setEnabled(true);
			scrollBar.setValues(scrollModel.position, scrollModel.visibleCount, 0, scrollModel.totalCount);
			updating = false;
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		try
		{
			if(updating) return;
			scrollModel.position = scrollBar.getValue();
			scrollModel.repaint();
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}

	//=================================================================
	// Constructor

	public ScrollBarWidget(EnsembleWorker_Sequence sequence)
	{
		super(LinearLayoutWidget.Direction.Horizontal, 0, null);
		try
		{
			scrollModel  = new RangeModel(sequence);
			scrollBar    = new JScrollBar(JScrollBar.VERTICAL);

			addComponent(scrollModel, 10);
			addComponent(scrollBar, 0);

			scrollModel.addListener(this);
			scrollBar.addAdjustmentListener(this);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
}
