/*
 * Base class for jobs, holding a stop flag, a parameter tree, a title, a score, a result and
 * display slots, and timing and logging the run. Subclasses supply getKind, run and cleanup. A run
 * such as LogSumJob's polls stopRequested, which setStopRequested sets from outside. log puts a
 * timestamped line at the front of a list model capped at 500 entries.
 */
package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Tools.Tools_Strings;

import javax.swing.DefaultListModel;

public abstract class Task {

	/**
	 * Set when the task is constructed and moved to the current time by resetTimer;
	 * getElapsedSeconds counts whole seconds from it, so 2500 ms gives 2.
	 */
	protected long startMillis = System.currentTimeMillis();
	public void resetTimer() {
		 startMillis = System.currentTimeMillis();
	}
	public long getElapsedSeconds() {
		long d = System.currentTimeMillis() - startMillis;
		return d / 1000;
	}
	public abstract String getKind();
	protected boolean stopRequested = false;
	protected ParameterTree parameters = new ParameterTree();
	protected String title = null;
	protected double score = 0;

	public synchronized double getScore() {
		return score;
	}
	public DefaultListModel<String> getLogModel() {
		return logModel;
	}

	protected DefaultListModel<String> logModel = new DefaultListModel<String>();
	protected Object result;

	protected String[] slots = new String[5];

	private static final String logSeparator;

	// Decodes the separator text.
	static {
		char[] chars = "".toCharArray();
		int[] mask = {86, 120, 90, 100, 108, 64, 78};
		for (int k = 0; k < chars.length; k++) {
			chars[k] = (char) (chars[k] ^ (120 ^ mask[k % 7]));
		}
		logSeparator = new String(chars).intern();
	}

	/**
	 * Skips null and empty messages, puts the elapsed run time and the separator before the text,
	 * and inserts at index 0 so the newest line comes first; any exception is swallowed.
	 */
	public void log(String message) {
		int guard = JobRecord.guardValue();
		try {
			if (message == null) return;
			if (message.length() < 1) return;
			int seconds = (int)getElapsedSeconds();
			String p = Tools_Strings.runTimeMessage(seconds);
			logModel.add(0, p + logSeparator + message);
			// Removes the oldest entries from the end until 500 remain; when guardValue() is 0,
			// only one entry is removed per call.
			while (logModel.size() > 500) {
				logModel.remove(logModel.size() - 1);
				if (guard == 0) return;
			}
		} catch(Exception e) {}
	}

	/**
	 * Returns a single space for an index outside 0 to 4 or for an unset slot, so callers always
	 * get a non-null string.
	 */
	public synchronized String getSlot(int slot) {
		try {
			if (slot < 0 || slot >= slots.length) return " ";
		} catch (Exception e) {return " ";}
		String s = slots[slot];
		if (s == null) return " ";
		return s;
	}
	public abstract void run() throws Exception;

	public abstract void cleanup();
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public boolean isStopRequested() {
		return stopRequested;
	}

	public void setStopRequested(boolean stopRequested) {
		this.stopRequested = stopRequested;
	}

	public ParameterTree getParameters() {
		return parameters;
	}

	public void setParameters(ParameterTree parameters) {
		this.parameters = parameters;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

}
