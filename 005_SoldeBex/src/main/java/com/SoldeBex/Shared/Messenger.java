/*
 * Holds one shared list of listeners behind singleton(); the static broadcast methods call each
 * listener in turn, on the calling thread, with a message, a sender and optional data. The list is
 * copy-on-write, so listeners may register or leave during a broadcast, which goes on over the
 * list as it stood when it began.
 */
package com.SoldeBex.Shared;

import java.util.concurrent.CopyOnWriteArrayList;

// Application-wide broadcasts: every registered listener hears every message.
public class Messenger
{
	public enum Message
	{
		ColumnsModified, EikonalModelChanged, MoveoutTrendModified, PickColumnAdded, PicksChanged,
		ProfileSemblanceRecomputed, ProjectPolygonModified, ProjectVersionChanged, Rebinned,
		ReceiverGeometryChanged, ReceiverKilled, ShotGeometryChanged, ShotKilled, TomoVNSModelChanged,
		TraceTableReloaded, ShotSelected, ReceiverSelected, Bin2DSelected, Bin3DSelected, TraceSelected,
		ReloadAllGathers
	}

	public interface Listener
	{
		void handleMessenger(Message message, Object sender, Object data);
	}

	protected static Messenger instance;

	protected final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	public static synchronized Messenger singleton()
	{
		if (instance == null)
			instance = new Messenger();
		return instance;
	}

	public void addListener(Listener listener)
	{
		// Null is ignored, and addIfAbsent keeps a listener from being called twice.
		if (listener != null)
			listeners.addIfAbsent(listener);
	}

	public void removeListener(Listener listener)
	{
		listeners.remove(listener);
	}

	public static void broadcast(Message message, Object sender, Object data)
	{
		for (Listener listener : singleton().listeners)
		{
			// A listener's exception goes to ExceptionMonitor, and the remaining listeners still
			// hear the message.
			try { listener.handleMessenger(message, sender, data); }
			catch (Exception e) { ExceptionMonitor.add(e); }
		}
	}

	/**
	 * The index arrives as an Integer in data; the receiver and 2D bin helpers below do the same.
	 */
	public static void broadcastShotSelected(Object sender, int index)
	{
		broadcast(Message.ShotSelected, sender, index);
	}

	public static void broadcastReceiverSelected(Object sender, int index)
	{
		broadcast(Message.ReceiverSelected, sender, index);
	}

	public static void broadcastBin2DSelected(Object sender, int index)
	{
		broadcast(Message.Bin2DSelected, sender, index);
	}

	public static void broadcastBin3DSelected(Object sender, int binX, int binY)
	{
		// Data is an int array of the two bin indices, X first.
		broadcast(Message.Bin3DSelected, sender, new int[] { binX, binY });
	}

	// Data: the two header values that identify the trace, then two more (-9999 when unused).
	public static void broadcastTraceSelected(Object sender, int first, int second, int third, int fourth)
	{
		broadcast(Message.TraceSelected, sender, new int[] { first, second, third, fourth });
	}

	public static void broadcastReloadAllGathers(Object sender)
	{
		broadcast(Message.ReloadAllGathers, sender, null);
	}
}
