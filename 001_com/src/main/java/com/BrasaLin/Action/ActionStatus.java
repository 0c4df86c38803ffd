/*
 * Holds the progress of the running action for views that poll it from another thread; every
 * method that touches state synchronizes on the instance, so the worker can write through the
 * IProgressMonitor setters while a view reads. Each text slot has a changed flag: setText sets it
 * and getText clears it, so a view redraws only the slots that moved. start resets the clock, the
 * percent and all texts for a new action.
 */
package com.BrasaLin.Action;

import com.SoldeBex.Windows.Shared.IProgressMonitor;

// progress of the running action as its views read it: text slots (0 stage, 1 description, 2 count, 3 size), percent and timing
public class ActionStatus implements IProgressMonitor
{
	/**
	 * All four slots start empty, and setText maps null to empty, so getText never returns null.
	 */
	protected final String[] texts = { "", "", "", "" };
	protected final boolean[] changed = new boolean[4];
	protected double progress = 0;
	protected boolean progressSet = false, tableChanged = false;
	protected long startTime = System.currentTimeMillis();

	public synchronized void start(String stage)
	{
		startTime = System.currentTimeMillis();
		progress = 0;
		progressSet = false;
		for (int i = 0; i < texts.length; i++)
			setText(i, i == 0 ? stage : "");
	}

	public synchronized void setText(int index, String text)
	{
		texts[index] = text == null ? "" : text;
		changed[index] = true;
	}

	public synchronized boolean hasChanged(int index)
	{
		return changed[index];
	}

	public synchronized String getText(int index)
	{
		// Reading clears the flag, so a view must call hasChanged before getText.
		changed[index] = false;
		return texts[index];
	}

	public synchronized boolean hasProgress()
	{
		return progressSet;
	}

	public synchronized double getProgress()
	{
		return progress;
	}

	public synchronized long elapsedSeconds()
	{
		return (System.currentTimeMillis() - startTime) / 1000;
	}

	// percent done per minute
	public synchronized String getSpeedText()
	{
		long seconds = elapsedSeconds();
		// Example: 30 % after 120 s gives 30 * 60 / 120 = 15.0 %/min. The text is empty before the
		// first full second, which also avoids dividing by zero, or before any percent is set.
		return seconds < 1 || !progressSet ? "" : String.format("%.1f %%/min", progress * 60.0 / seconds);
	}

	// elapsed and, once some progress is made, remaining time
	public synchronized String getTimeText()
	{
		long seconds = elapsedSeconds();
		String text = String.format("%d:%02d", seconds / 60, seconds % 60);
		// Remaining time is extrapolated linearly: 25 % after 60 s leaves 60 * 75 / 25 = 180 s,
		// shown as "1:00 / 3:00".
		if (progress > 0.1 && progress < 100)
		{
			long left = (long) (seconds * (100 - progress) / progress);
			text += String.format(" / %d:%02d", left / 60, left % 60);
		}
		return text;
	}

	public synchronized boolean isTableChanged()
	{
		return tableChanged;
	}

	public synchronized void setTableChanged(boolean changed)
	{
		tableChanged = changed;
	}

	public void setDescription(String message)
	{
		setText(1, message);
	}

	public void setMessage_Level1(String message)
	{
		setText(2, message);
	}

	public void setMessage_Level2(String message)
	{
		setText(3, message);
	}

	public synchronized void setPercentDone(double percentDone)
	{
		// Clamped to 0..100, so 120 becomes 100 and -5 becomes 0.
		progress = Math.max(0, Math.min(100, percentDone));
		progressSet = true;
	}
}
