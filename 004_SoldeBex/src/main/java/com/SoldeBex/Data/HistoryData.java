/*
 * Keeps an in-memory list of history lines, some prefixed with the current date or with whole
 * seconds elapsed since a start time, and copies them into a Swing list model for display. The
 * start time is set at construction and can be reset, which changes the prefix of later
 * elapsed-time entries. Exceptions in the add and fill methods go to ExceptionMonitor instead of
 * being thrown.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListModel;

/**
 * A simple string list for tracking history
 * This implements Serializable so the History Data can be serialized
 */
public class HistoryData implements Serializable{
	protected ArrayList<String> m_list;
	/* This is the ArrayList used to store the History. Each entry is a String.*/
	protected long m_startTime;
	/* This is the start time, in milliseconds since January 1, 1970 */

	public HistoryData(){
		m_list = new ArrayList<String>();
		m_startTime = System.currentTimeMillis();
	}

	/**
	 * Returns the live list, so changes made by the caller show up in this history.
	 */
	public List<String> getHistoryAsList(){
		return m_list;
	}

	public long getStartTimeInMS(){
		return m_startTime;
	}

	public void resetStartTime() {
		m_startTime = System.currentTimeMillis();
	}

	public void fillDefaultListModel(DefaultListModel<String> lm){
		try {
			// Clearing first makes the model mirror the list instead of appending duplicates on
			// repeated fills.
			lm.clear();
			for (String s : m_list) {
				lm.addElement(s);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void add(String message) {
		try {
			m_list.add(message);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void addWithTimeNoSpace(String message) {
		try {
			String date = new Date().toString();
			m_list.add(date + "" + message);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void addWithElapsedTimeNoSpace(String message) {
		try {
			// Elapsed milliseconds are divided by 1000 before the int cast, so 2500 ms gives 2
			// seconds.
			String elapsedTime = Tools_Strings.runTimeMessage((int) ((System.currentTimeMillis() - m_startTime) / 1000));
			m_list.add(elapsedTime + "" + message);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void addWithElapsedTime(String message){
		try {
			String elapsedTime = Tools_Strings.runTimeMessage((int) ((System.currentTimeMillis() - m_startTime) / 1000));
			message = elapsedTime + "" + message;
			// The blank entry sets this line apart in the list; the NoSpace variants skip it.
			m_list.add("");
			m_list.add(message);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	public void addWithTime(String message) {
		try {
			String date = new Date().toString();
			String dateMsg = date + "" + message;
			m_list.add("");
			m_list.add(dateMsg);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}



}
