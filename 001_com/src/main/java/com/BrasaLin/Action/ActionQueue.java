package com.BrasaLin.Action;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

// the actions waiting to be run, in order, by an ActionWorker
public class ActionQueue implements ActionHandle
{
	protected final ArrayList<BaseAction> actions = new ArrayList<BaseAction>();

	public synchronized void add(BaseAction action)
	{
		action.parentRef = new WeakReference<ActionHandle>(this);
		actions.add(action);
	}

	public synchronized void clear()
	{
		actions.clear();
	}

	public synchronized int getActionCount()
	{
		return actions.size();
	}

	public synchronized BaseAction getAction(int index)
	{
		return actions.get(index);
	}
}
