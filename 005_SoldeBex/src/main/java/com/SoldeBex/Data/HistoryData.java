package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListModel;

public class HistoryData implements Serializable {

	public HistoryData() {
		startTime = System.currentTimeMillis();
	}

	public List<String> getHistoryAsList() {
		return items;
	}
	public long getStartTimeInMS() { return startTime; }

	public void fillDefaultListModel(DefaultListModel<String> dtm) {
		try {
			dtm.clear();

			for (String str : items) {
				dtm.addElement(str);
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void add(String str) {
		try {
			items.add(str);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void addWithTimeNoSpace(String str) {
		try {
			Date dt = new Date();
			String str1 = dt.toString();
			str = str1+messages[4]+str;
			items.add(str);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void addWithElapsedTimeNoSpace(String str) {
		try {
			long ems = System.currentTimeMillis()-startTime; // elapsed milliseconds
			int es = (int) (ems/1000L); // elapsed seconds
			String str1 = Tools_Strings.runTimeMessage(es);
			str = str1+messages[2]+str;
			items.add(str);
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
			str = str1+messages[0]+str;
			items.add(messages[1]);
			items.add(str);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void addWithTime(String str) {
		try {
			Date dt = new Date();
			String str1 = dt.toString();
			str = str1+messages[3]+str;
			items.add(messages[5]);
			items.add(str);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void resetStartTime() {
		startTime = System.currentTimeMillis();
	}

	protected ArrayList<String> items = new ArrayList<String>();
	protected long				startTime;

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
		int key = 54;
		boolean lastPart = false;
		while (true) {
			pos++;
			if (pos + chunkLength > packedLength) break;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0: mask = 45; break;
					case 1: mask = 74; break;
					case 2: mask = 39; break;
					case 3: mask = 83; break;
					case 4: mask = 100; break;
					case 5: mask = 96; break;
					default: mask = 104; break;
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
			chunkLength = '\u0004';
			pos = -1;
			key = 80;
			lastPart = true;
		}
		messages = decoded;
	}
}
