package com.BrasaLin.Action;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

// the actions waiting to be run, in order (higher priority first, then lower menu_order, then as added), by an ActionWorker
public class ActionQueue implements ActionHandle
{
	protected final ArrayList<BaseAction> actions = new ArrayList<BaseAction>();

	public synchronized void add(BaseAction action)
	{
		action.parentRef = new WeakReference<ActionHandle>(this);
		int index = actions.size();
		while (index > 0 && (actions.get(index - 1).priority < action.priority || actions.get(index - 1).priority == action.priority && actions.get(index - 1).menu_order > action.menu_order))
			index--;
		actions.add(index, action);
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
