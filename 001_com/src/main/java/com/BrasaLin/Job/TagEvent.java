package com.BrasaLin.Job;

import java.util.ArrayList;

// a tag given to a job at a time; the tags given so far are kept in order
public class TagEvent
{
	protected static final ArrayList<TagEvent> history = new ArrayList<TagEvent>();

	public final String tag;
	public final long time;

	public TagEvent(String tag, long time)
	{
		this.tag = tag;
		this.time = time;
		synchronized (history)
		{
			history.add(this);
		}
	}
}
