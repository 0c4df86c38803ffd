package com.BrasaLin.Action;

import java.util.ArrayList;

public class ProgressTracker implements com.SoldeBex.Windows.Shared.IProgressMonitor {
	protected long startTime;
	protected long lastTime;
	protected boolean dirty;
	protected ArrayList<MessageSlot> slots;
	public static final int SLOT_TITLE = 0;
	public static final int SLOT_STATUS = 1;
	public static final int SLOT_LEVEL1 = 2;
	public static final int SLOT_LEVEL2 = 3;
	public static final int SLOT_LEVEL3 = 4;
	protected double percentDone;
	protected boolean percentChanged;
	protected double subTaskPercentDone;
	protected boolean subTaskChanged;
	private static final String[] STRINGS;

	// decode the string table
	static {
		String[] table = new String[2];
		java.util.Arrays.fill(table, "");
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char chunkLength = '\u000e';
		int pos = -1;
		while (true) {
			pos++;
			if (pos + chunkLength > encoded.length()) break;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			for (int idx = 0; idx < chars.length; idx++) {
				int key;
				switch (idx % 7) {
					case 0:
						key = 86;
						break;
					case 1:
						key = 107;
						break;
					case 2:
						key = 127;
						break;
					case 3:
						key = 99;
						break;
					case 4:
						key = 38;
						break;
					case 5:
						key = 35;
						break;
					default:
						key = 7;
						break;
				}
				chars[idx] = (char) (chars[idx] ^ (50 ^ key));
			}
			table[count++] = new String(chars).intern();
			if ((pos += chunkLength) < length) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			break;
		}
		STRINGS = table;
	}

	protected class MessageSlot {
		public boolean active = true;
		public String message = "";
	}
	public ProgressTracker() {
		String[] table = BaseAction.getStringTable();
		startTime = System.currentTimeMillis();
		lastTime = System.currentTimeMillis();
		dirty = false;
		slots = new ArrayList<MessageSlot>();
		percentDone = 0;
		percentChanged = false;
		subTaskChanged = false;
		try {
			for (int i = 0; i < 8; i++) {
				slots.add(new MessageSlot());
				if (table != null)
					return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public synchronized long getStartTime() { return startTime; }
  public synchronized String getElapsedMessage() { 
    try {
      long ms = System.currentTimeMillis() - getStartTime();
      // elapsed runtime message
      String runTimeMessage = com.SoldeBex.Tools.Tools_Strings.runTimeMessage((int)ms/1000);
      // make the memory watch message
      return String.format(STRINGS[1],runTimeMessage,
      ((int)(java.lang.Runtime.getRuntime().freeMemory()/1000000))
      );
    } catch (Exception ex) {
      ex.printStackTrace();
      return ex.getMessage();
    }
  }
  public synchronized long getLastTime() { return lastTime; }
  public synchronized void resetLastTime() { lastTime = System.currentTimeMillis(); }
  public synchronized String getRemainingTimeMessage() {
    try {
      double pp = this.percentDone;
      if (pp < 0.1)
        return " ";
      double ms = (double)(System.currentTimeMillis() - getLastTime());        
      double est = (ms * ((100.0 - pp)/pp));
      if (ms < 5000)
        return " ";
      String out = com.SoldeBex.Tools.Tools_Strings.runTimeMessage((int)est/1000);
      return out + STRINGS[0];
    } catch (Exception ex) {
      ex.printStackTrace();
      return ex.getMessage();
      
    }
  }
	public synchronized boolean isDirty() { return dirty; }
	public synchronized void setDirty(boolean value) { dirty = value; }
	public synchronized void setSlotMessage(int index, String message) {
		try {
			if(message == null)
				message = "";
			slots.get(index).active = true;
			slots.get(index).message = message;
		} catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}
  public synchronized void updateTimeAndMemory() {
  }
	public synchronized boolean isSlotActive(int index) {
		try {
			return slots.get(index).active;
		} catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
		return false;
	}	
	public synchronized String takeSlotMessage(int index) {
		try {
			slots.get(index).active = false;
			return slots.get(index).message;
		} catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
		return "";
	}	
	public synchronized boolean isPercentChanged() { return percentChanged; }
	public synchronized double takePercentDone() {
		percentChanged = false;
		return percentDone;
	}
	public synchronized boolean isSubTaskChanged() { return subTaskChanged; }
	public synchronized double takeSubTaskPercentDone() {
		subTaskChanged = false;
		return subTaskPercentDone;
	}
	
  @Override
  public synchronized void setPercentDone(double percentDone) {
    this.percentDone = Math.max(percentDone, 0.0);
    this.percentDone = Math.min(this.percentDone, 100.0);
    percentChanged = true;
  }
  public synchronized void setSubTaskPercentDone(double subTaskPercentDone) {
    this.subTaskPercentDone = Math.max(subTaskPercentDone, 0.0);
    this.subTaskPercentDone = Math.min(this.subTaskPercentDone, 100.0);
    this.subTaskChanged = true;
  }
	// IProgressMonitor support
	@Override
	public synchronized void setDescription(String message) {
		try {
			this.setSlotMessage(SLOT_LEVEL1, message);
		} catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}
	@Override
	public synchronized void setMessage_Level1(String message) {
		try {
			this.setSlotMessage(SLOT_LEVEL1, message);
		} catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}
	@Override
	public synchronized void setMessage_Level2(String message) {
		try {
			this.setSlotMessage(SLOT_LEVEL2, message);
		} catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}
	public synchronized void setMessage_Level3(String message) {
		try {
			this.setSlotMessage(SLOT_LEVEL3, message);
		} catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}
}
