/*
 * Keeps a list of listeners and calls each of them with a sender and an argument on broadcast.
 */
package com.SoldeBex.Shared;

import java.util.ArrayList;

public class GenericObjectListener
{
	public interface Listener
	{
		void handleGenericObjectListener(Object sender, Object argument);
	}

	protected ArrayList<Listener> listeners = new ArrayList<Listener>();

	// Keys of the guarded loops: flowCheck lets a loop go on, flowGuard ends it.
	public static int flowCheck() { return 1; }
	public static int flowGuard() { return 0; }

	/**
	 * Null and already registered listeners are ignored, so each listener is called once per
	 * broadcast.
	 */
	public void addListener(Listener listener)
	{
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(Listener listener)
	{
		listeners.remove(listener);
	}

	public void removeAllListeners()
	{
		listeners.clear();
	}

	public void broadcast(Object sender, Object argument)
	{
		// Iterates a copy so that listeners may add or remove listeners meanwhile; an exception
		// from one listener is printed and the rest still run.
		for (Listener listener : new ArrayList<Listener>(listeners)) {
			try { listener.handleGenericObjectListener(sender, argument); }
			catch (Exception e) { e.printStackTrace(); }
		}
	}
}
