/*
 * Keeps an in-memory list of text lines that is loaded from a file when constructed, grown by the
 * add methods, copied into a Swing list model on request and written back to the same file by
 * save. Timestamped entries use either the current date or the whole seconds elapsed since
 * construction or the last resetStartTime call. Every method hands exceptions to ExceptionMonitor
 * instead of throwing, so callers get no failure signal.
 */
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

public class History {

	/**
	 * startTime is set before the file is read, so elapsed times include loading; a missing file
	 * leaves lines empty, and a read error keeps the lines read before it.
	 */
	public History(String defaultFilename) {
		startTime = System.currentTimeMillis();
		
		try {
			fileName = defaultFilename;

			if (!(Tools_FileSystem.exists_file(fileName))) return;

			BufferedReader br = new BufferedReader(new FileReader(fileName));
			String str = br.readLine();
			while (str != null) {
				lines.add(str);
				str = br.readLine();
			};
			br.close();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	/**
	 * Clearing first makes the model mirror lines in insertion order rather than gaining
	 * duplicates on repeated calls.
	 */
	public void fillDefaultListModel(DefaultListModel<String> dtm) {
		try {
			dtm.clear();

			for (String str : lines) {
				dtm.addElement(str);
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public String getFileName() {
		return fileName;
	}

	public void add(String str) {
		try {
			lines.add(str);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void addWithTimeNoSpace(String str) {
		try {
			Date dt = new Date();
			String str1 = dt.toString();
			str = str1+messages[2]+str;
			lines.add(str);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void addWithElapsedTimeNoSpace(String str) {
		try {
			long ems = System.currentTimeMillis()-startTime; // elapsed milliseconds
			// Integer division truncates, so 2999 ms gives 2 seconds.
			int es = (int) (ems/1000L); // elapsed seconds
			String str1 = Tools_Strings.runTimeMessage(es);
			str = str1+messages[0]+str;
			lines.add(str);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void addWithElapsedTime(String str) {
		try {
			long ems = System.currentTimeMillis()-startTime; // elapsed milliseconds
			int es = (int) (ems/1000L); // elapsed seconds
			String str1 = Tools_Strings.runTimeMessage(es);
			str = str1+messages[4]+str;
			// A separate messages[3] line goes before the timed entry, so each call adds two
			// lines.
			lines.add(messages[3]);
			lines.add(str);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void addWithTime(String str) {
		try {
			Date dt = new Date();
			String str1 = dt.toString();
			str = str1+messages[5]+str;
			// Adds the messages[1] line first, then the dated entry, so each call adds two lines.
			lines.add(messages[1]);
			lines.add(str);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * FileWriter without append truncates the file, so the whole list, including lines loaded at
	 * construction, is rewritten with a line separator after each line.
	 */
	public void save() {
		try {
			BufferedWriter br = new BufferedWriter(new FileWriter(fileName));
			for (String str : lines) {
				br.write(str);
				br.newLine();
			}
			br.close();
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Only entries added after this call measure from the new time.
	 */
	public void resetStartTime() {
		startTime = System.currentTimeMillis();
	}

	protected String fileName;
	protected ArrayList<String> lines = new ArrayList<>();
	protected long startTime;

	/**
	 * Filled once at class load by the static block; entries 0, 2, 4 and 5 join a time prefix to
	 * the text, while 1 and 3 are standalone lines added before an entry.
	 */
	private static final String[] messages;

	// decodes the packed message strings
	static {
		String[] decoded = new String[6];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = '\r';
		int pos = -1;
		int key = 97;
		boolean lastPart = false;
		while (true) {
			pos++;
			if (pos + chunkLength > packedLength) break;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0: mask = 52; break;
					case 1: mask = 17; break;
					case 2: mask = 53; break;
					case 3: mask = 96; break;
					case 4: mask = 97; break;
					case 5: mask = 46; break;
					default: mask = 98; break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) break;
			packed = "";
			packedLength = "".length();
			chunkLength = '\r';
			pos = -1;
			key = 95;
			lastPart = true;
		}
		messages = decoded;
	}
}
