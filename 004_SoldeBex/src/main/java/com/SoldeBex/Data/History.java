package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.DefaultListModel;

/**
 * A simple string list for tracking history
 */
public class History {
	/* This class uses the class java.util.ArrayList to represent the History.
	 * It also contains the name of a text file from which the History is loaded
	 * and to which it is saved, one entry per line.*/
	protected String m_fileName;
	/* This is the name of the save file, where this History is to be saved.*/
	protected ArrayList<String> m_list;
	/* This is the ArrayList used to store the History. Each entry is a String.*/
	protected long m_startTime;
	/* This is the start time, in milliseconds since January 1, 1970 */

	public void resetStartTime() {
	m_startTime = System.currentTimeMillis();
	}

	public History(String fileName){
		m_list = new ArrayList<String>();
		m_startTime = (System.currentTimeMillis());
		try {
			m_fileName = fileName;  // remember this, we will use it when we save the History
			if (!Tools_FileSystem.exists_file(m_fileName)) {
				// no History file yet, nothing to load
				return;
			}
			final BufferedReader br = new BufferedReader(new FileReader(m_fileName));
			String line = br.readLine();
			while (line != null) {
				m_list.add(line);
				line = br.readLine();
			}
			br.close();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void fillDefaultListModel(DefaultListModel<String> lm){
		try {
			lm.clear();
			for (String s : m_list) {
				lm.addElement(s);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public String getFileName(){
		return m_fileName;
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

	public void save() {
		try {
			final BufferedWriter bw = new BufferedWriter(new FileWriter(m_fileName));
			for (final String s : m_list) {
				bw.write(s);
				bw.newLine();
			}
			bw.close();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

}
