/*
 * Records one exception with the time and the name of the thread that created the record, and
 * serves its stack trace as a table with one row per frame. print gives the same frames as text
 * for the file that ExceptionMonitor saves.
 */
package com.SoldeBex.Shared;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

public class ExceptionMonitorEntry extends AbstractTableModel
{
	private static final String[] columns = { "Class", "Method", "Line", "File" };

	protected final Throwable exception;
	protected final Date time = new Date();
	protected final String thread = Thread.currentThread().getName();

	public ExceptionMonitorEntry(Throwable exception)
	{
		this.exception = exception;
	}

	public Throwable getException() { return exception; }
	public Date getTime() { return time; }
	public String getThread() { return thread; }

	@Override public int getRowCount() { return exception.getStackTrace().length; }
	@Override public int getColumnCount() { return columns.length; }
	@Override public String getColumnName(int column) { return columns[column]; }

	@Override public Object getValueAt(int row, int column)
	{
		StackTraceElement element = exception.getStackTrace()[row];
		switch (column) {
			case 0: return element.getClassName();
			case 1: return element.getMethodName();
			case 2: return element.getLineNumber();
			default: return element.getFileName();
		}
	}

	/**
	 * The first line holds time, thread and the exception's toString, followed by one tab-indented
	 * "at" line per frame of this exception only, without its causes.
	 */
	public String print()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(time).append(' ').append(thread).append(' ').append(exception).append('\n');
		for (StackTraceElement element : exception.getStackTrace())
			sb.append("\tat ").append(element).append('\n');
		return sb.toString();
	}
}
