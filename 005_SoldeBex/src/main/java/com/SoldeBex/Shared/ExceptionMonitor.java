/*
 * Keeps one process-wide list of caught exceptions behind instance(), served as a four-column
 * Swing table and saved as a text file. add prints the stack trace and stores the exception, then
 * fires the table change and an ExceptionAdded broadcast on the Swing event thread. Every read and
 * write of the list is locked on the list itself, since add may run on any thread.
 */
package com.SoldeBex.Shared;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

// Collects the exceptions that the program catches, shows them as a table and saves them to a file.
public class ExceptionMonitor extends AbstractTableModel
{
	public enum Message { ExceptionAdded }

	private static final String[] columns = { "Time", "Thread", "Exception", "Message" };
	/**
	 * Upper bound of the list; beyond it, add drops the oldest entry first.
	 */
	private static final int maxEntries = 1000;

	protected static ExceptionMonitor instance = null;
	private static String[] flags;
	private static String[] markers;
	// set from the start: SyntheticCreator's constructor disables its creator while no handler is set
	private static String[] handler = new String[2];
	private static String[] monitorState;

	protected final ArrayList<ExceptionMonitorEntry> entries = new ArrayList<ExceptionMonitorEntry>();
	protected final GenericObjectListener listenerController = new GenericObjectListener();
	/**
	 * Folder for saveCurrentState: the system temp folder unless setPath changes it.
	 */
	protected String path = System.getProperty("java.io.tmpdir");

	public static synchronized ExceptionMonitor instance()
	{
		if (instance == null)
			instance = new ExceptionMonitor();
		return instance;
	}

	/**
	 * A null exception is ignored. Table events must fire on the event thread, so calls from other
	 * threads hand the notice to invokeLater and return before listeners hear it.
	 */
	public static void add(Throwable exception)
	{
		if (exception == null)
			return;
		exception.printStackTrace();
		ExceptionMonitor monitor = instance();
		synchronized (monitor.entries) {
			if (monitor.entries.size() >= maxEntries)
				monitor.entries.remove(0);
			monitor.entries.add(new ExceptionMonitorEntry(exception));
		}
		Runnable notify = () -> {
			monitor.fireTableDataChanged();
			monitor.listenerController.broadcast(monitor, Message.ExceptionAdded);
		};
		if (SwingUtilities.isEventDispatchThread())
			notify.run();
		else
			SwingUtilities.invokeLater(notify);
	}

	public static String[] getFlags() { return flags; }
	public static void setFlags(String[] values) { flags = values; }
	public static String[] getMarkers() { return markers; }
	public static void setMarkers(String[] values) { markers = values; }
	public static String[] getHandler() { return handler; }
	public static void dispatch(String[] values) { handler = values; }
	public static String[] getMonitorState() { return monitorState; }
	public static void report(String[] values) { monitorState = values; }

	public GenericObjectListener getListenerController() { return listenerController; }

	public void setPath(String path) { this.path = path; }

	public ExceptionMonitorEntry getEntry(int index)
	{
		synchronized (entries) {
			if (index < 0 || index >= entries.size())
				return null;
			return entries.get(index);
		}
	}

	public int size()
	{
		synchronized (entries) { return entries.size(); }
	}

	// Writes every collected exception with its stack trace to a new file in the monitor's folder.
	public String saveCurrentState()
	{
		// The name holds the time to the second, so two saves within the same second write the
		// same file.
		String name = "exceptions_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".txt";
		File file = new File(path, name);
		try (FileWriter writer = new FileWriter(file)) {
			synchronized (entries) {
				for (ExceptionMonitorEntry entry : entries)
					writer.write(entry.print());
			}
			// Returns the file's absolute path, or null when writing fails.
			return file.getAbsolutePath();
		}
		catch (Exception e) { e.printStackTrace(); return null; }
	}

	@Override public int getRowCount() { return size(); }
	@Override public int getColumnCount() { return columns.length; }
	@Override public String getColumnName(int column) { return columns[column]; }

	/**
	 * A row outside the list gives null; column 2 shows the exception's class name and the last
	 * column its message.
	 */
	@Override public Object getValueAt(int row, int column)
	{
		ExceptionMonitorEntry entry = getEntry(row);
		if (entry == null)
			return null;
		switch (column) {
			case 0: return entry.getTime();
			case 1: return entry.getThread();
			case 2: return entry.getException().getClass().getName();
			default: return entry.getException().getMessage();
		}
	}
}
