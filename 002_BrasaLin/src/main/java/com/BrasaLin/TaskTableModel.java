/*
 * Backs a Swing table of tasks by keeping only an ordered list of task ids from RunFileManager and
 * looking each Task up again whenever a cell is read, so cells show the manager's current record.
 * Registering as a RecordListener in the constructor makes any record change call reload, which
 * replaces the id list and fires a full data-changed event. removeRows maps selected row indexes
 * to ids, removes those entries, then reloads. Cell text is built from task state, dates and
 * progress, with times split into hours, minutes and seconds, and exceptions go to
 * ExceptionMonitor instead of propagating to Swing.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

public class TaskTableModel extends AbstractTableModel implements
		RecordListener {
	/**
	 * Row order of the table: row i shows the task whose id is at index i. reload replaces the
	 * list as a whole rather than editing it in place.
	 */
	ArrayList<String> taskIds = new ArrayList<String>();

	public TaskTableModel() {
		try {
			// Registered before the first reload, so changes made after construction also refresh
			// the rows.
			RunFileManager.getInstance().registerHandler("", this);
			this.reload();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

	}

	public void reload() {
		try {
			this.taskIds = RunFileManager.getInstance().listEntries();
			// A full refresh is fired because the new list may differ in length and order from the
			// old one.
			this.fireTableDataChanged();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public int getRowCount() {
		return this.taskIds.size();
	}

	@Override
	public int getColumnCount() {
		// Must match the branches in getColumnName, getColumnClass and getValueAt, which handle
		// columns 0 to 9.
		return 10;
	}

	@Override
	public String getColumnName(int column) {
		if (column == 0) {
			return texts[10];
		}
		else if (column == 1) {
			return texts[3];
		}
		else if (column == 2) {
			return texts[9];
		}
		else if (column == 3) {
			return texts[5];
		}
		else if (column == 4) {
			return texts[4];
		}
		else if (column == 5) {
			return texts[7];
		}
		else if (column == 6) {
			return texts[11];
		}
		else if (column == 7) {
			return texts[12];
		}
		else if (column == 8) {
			return texts[8];
		}
		else if (column == 9) {
			return texts[6];
		}
		return "";
	}

	@Override
	public Class<?> getColumnClass(int column) {
		if (column == 0) {
			return String.class;
		}
		else if (column == 1) {
			return String.class;
		}
		else if (column == 2) {
			return String.class;
		}
		else if (column == 3) {
			return int.class;
		}
		else if (column == 4) {
			return String.class;
		}
		else if (column == 5) {
			return String.class;
		}
		else if (column == 6) {
			return String.class;
		}
		else if (column == 7) {
			return String.class;
		}
		else if (column == 8) {
			return String.class;
		}
		else if (column == 9) {
			// Column 9 hands the Task object itself to the table, so a renderer or editor
			// registered for Task can draw it.
			return Task.class;
		}
		return String.class;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Only the Task column reports editable; setValueAt ignores every value, so edits never
		// change the model.
		if (column == 9) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
	}

	@Override
	public Object getValueAt(int row, int column) {
		try {
			// The task is looked up on every call, so a task removed since the last reload comes
			// back null.
			String taskId = this.taskIds.get(row);
			Task task = RunFileManager.getInstance().findEntry(taskId);
		
		if (column == 0) {
			return task == null ? "" : task.getName();
		}
		else if (column == 1) {
			return task == null ? "" : task.getState().toString();
		}
		else if (column == 2) {
			if (task == null) return 0;
			if (task.getState() == TaskState.Working) return task.getStatusText();
			if (task.getState() == TaskState.FinishedFailure) {
				Exception error = task.getException();
				return error != null ? texts[13] + error.getMessage() : "";
			}
			return "";
		}
		else if (column == 3) {
			return task == null ? "" : (int)task.getPercentComplete();
		}
		else if (column == 4) {
			if (task == null) return "";
			Date d = task.getCreatedDate();

            // A zero epoch time marks a date that was never set, and it is shown as blank.
            if (d.getTime()==0) return "";

		    return d.toString();
		}
		else if (column == 5) {
			if (task == null) return "";
			Date d = task.getStartDate();
            if (d.getTime()==0) return "";
			return d.toString();
		}
		else if (column == 6) {
			if (task == null) return "";
			Date d = task.getEndDate();
            if (d.getTime()==0) return "";
			return d.toString();
		}
		else if (column == 7) {
			// Running tasks measure time up to the last update, finished tasks up to the end date,
			// and any other state shows nothing.
			return  task.getState() == TaskState.Working ? formatDuration(task.getStartDate(), task.getLastUpdateDate()) : 
				((task.getState() == TaskState.FinishedFailure  || 
				task.getState() == TaskState.FinishedHalted  || 
				task.getState() == TaskState.FinishedSuccess) ? formatDuration(task.getStartDate(), task.getEndDate()) : "");
		}
		else if (column == 8) {
			return  task.getState() == TaskState.Working ? formatEstimate(task.getStartDate(), task.getLastUpdateDate(), task.getPercentComplete()) : "";
		}
		else if (column == 9) {
			return task;
		}
		return "";
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return "";
	}

	public void removeRows(int[] rowIndexes) {
		try {
			ArrayList<String> listRunFileName = new ArrayList<String>();

			if (rowIndexes == null) {
				return;
			}
			// Indexes are turned into ids before anything is removed, so one removal cannot shift
			// the rows that later indexes point to.
			for (int r = 0; r < rowIndexes.length; r++) {
				int row = rowIndexes[r];

				String taskId =  this.taskIds.get(row);
				listRunFileName.add(taskId);
			}
			RunFileManager.getInstance().removeEntries(listRunFileName);
			this.reload();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void onRecordChanged(String taskId, Task originalTask, Task newTask) {
		try {
			this.reload();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	String formatEstimate(Date startDate, Date curDate, double percentCompl) {
		try {
		if (startDate == null || curDate == null) {
			return "";
		}
		
		long duration = curDate.getTime() - startDate.getTime();
		
		// Integer division drops the leftover milliseconds.
		duration = duration/1000;
		
		double d = (100.0 - percentCompl);
		
		// At or above 100 percent no work remains, so a fixed label is returned instead of an
		// estimate.
		if (d <= 0)
			return texts[14];
		
		// Remaining time is elapsed time scaled by remaining over done percent: 600 s elapsed at
		// 25 percent gives 600 / 25 * 75 = 1800 s.
		duration = (long)(((double)duration)/percentCompl*d);
		
		long hour = 60*60;
		
		// Example: 1800 s gives h 0, m 30, residue2 0, and 3725 s gives h 1, m 2, residue2 5.
		long h = duration / hour;
		
		long minute = 60;
		
		long residue1 = duration - h*hour; 
		
		long m = residue1 / minute;
		
		long residue2 = residue1 - m * minute;
		
		// Labels from texts are placed between the hour, minute and second numbers.
		return texts[0] + Long.toString(h) + texts[2] + Long.toString(m) + texts[1] + Long.toString(residue2);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return "";
		}
		
	}
	
	String formatDuration(Date startDate, Date curDate) {
		try {
		if (startDate == null || curDate == null) {
			return "";
		}
		
		long duration = curDate.getTime() - startDate.getTime();
		
		duration = duration/1000;	// milliseconds to seconds
		
		long hour = 60*60;
		
		long h = duration / hour;
		
		long minute = 60;
		
		long residue1 = duration - h*hour; 
		
		long m = residue1 / minute;
		
		long residue2 = residue1 - m * minute;
		
		return texts[0] + Long.toString(h) + texts[2] + Long.toString(m) + texts[1] + Long.toString(residue2);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return "";
		}
		
	}
	private static final String[] texts;

	static {
		// Each entry is passed through decode and stored at the same index, so texts[i] comes from
		// encoded[i].
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		String[] strs = new String[15];
		for (int i = 0; i < strs.length; i++) {
			strs[i] = decode(encoded[i]);
		}
		texts = strs;
	}

	// strings are stored XOR-masked with a repeating five-value key
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int k = 0; k < chars.length; k++) {
			int mask;
			// The mask is chosen by k modulo 5, so the key repeats every five characters, and
			// applying decode twice returns the input.
			switch (k % 5) {
			case 0:
				mask = 42;
				break;
			case 1:
				mask = 85;
				break;
			case 2:
				mask = 87;
				break;
			case 3:
				mask = 37;
				break;
			default:
				mask = 57;
				break;
			}
			chars[k] = (char) (chars[k] ^ mask);
		}
		// intern returns the pooled canonical instance of the resulting string.
		return new String(chars).intern();
	}
	
}
