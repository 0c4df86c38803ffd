/*
 * A singleton that offers refraction pick actions through option dialogs, and every action returns
 * at once while enabled is false. refreshPicks and updatePicks first initialize the refraction
 * model and use its delay-step count to decide which choices to show. A rescan choice refreshes
 * the DelayTimeController, and a check choice opens the delay dialog for picks. addPick opens the
 * pick dialog for a named column. Exceptions in these actions are caught and passed to
 * ExceptionMonitor instead of being thrown.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeFile;
import com.BrasaLin.Refraction.DelayTime.DelayTimeController;
import com.BrasaLin.Windows.Refraction.DelayTime.DataKinds;
import com.BrasaLin.Windows.Refraction.DelayTime.RefractionDelayDialog;
import com.BrasaLin.Windows.Refraction.Picking.PickDialog;
import com.BrasaLin.Windows.Shared.OptionDialog;

public class RefractionManager
{
	/**
	 * The static initializer sets this to true, and the constructor then replaces it with the
	 * shared parameter-tree value, with true as the fallback given to bool_get.
	 */
	static public boolean enabled;
	protected static RefractionManager instance;
	
	/**
	 * Accumulates message text, where dirty marks that the text was already built; a new builder
	 * starts dirty, so its first append drops the initial text and restarts from the reset text.
	 */
	protected class MessageBuilder
	{
		protected String text = strings[5];
		protected boolean dirty = true;
		public void reset() { text = strings[1]; dirty = false; }
		/**
		 * Build marks the text dirty, so the next append starts over; two builds in a row each
		 * reset first, so the second returns only the reset text plus the suffix.
		 */
		public String build() { if (dirty) reset(); text += strings[3]; dirty = true; return text; }
		/**
		 * With finish false a fixed table entry is returned rather than the accumulated text,
		 * which is kept for a later build.
		 */
		public String append(String additional, boolean finish) {
			try {
				if (dirty) reset();
				text += additional + strings[2];
				if (finish) return build();
				else return strings[4];
			} catch (Exception e) {
				e.printStackTrace();
				return strings[0];
			}
		}
		private static final String[] strings;
		
		// Decodes the encrypted string table.
		static {
			String[] decoded = new String[6];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String source = "";
			int length = source.length();
			int chunk = 5;
			int key = 123;
			boolean last = false;
			int pos = -1;
			while (true) {
				pos++;
				if (pos + chunk > source.length()) break;
				char[] chars = source.substring(pos, pos + chunk).toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 107;
							break;
						case 1:
							mask = 113;
							break;
						case 2:
							mask = 87;
							break;
						case 3:
							mask = 54;
							break;
						case 4:
							mask = 40;
							break;
						case 5:
							mask = 24;
							break;
						default:
							mask = 95;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				if ((pos += chunk) < length) {
					chunk = source.charAt(pos);
					continue;
				}
				// last makes the second source the final pass.
				if (last) break;
				source = "";
				length = source.length();
				chunk = 10;
				key = 90;
				pos = -1;
				last = true;
			}
			strings = decoded;
		}
	}
	
	protected MessageBuilder state = new MessageBuilder();
	public void onUpdate()
	{
		
	}
	protected RefractionManager()
	{
		try
		{
			enabled = SharedApplicationData.singleton().getParameterTree().bool_get(strings[10], true);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates the instance on the first call and returns the same one after that; if an exception
	 * occurs, its trace is printed and null is returned.
	 */
	public static RefractionManager getInstance() {
		try {
			if (instance == null)
				instance = new RefractionManager();
			return instance;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void refreshPicks() {
		try
		{
			if(!enabled) return;
			// The model is initialized on every call, before its delay-time model is read.
			RefractionModel.getInstance().initialize();
			DelayTimeFile delayStepList = RefractionModel.current().getDelayTimeModel().getDelaySteps();
			int size = delayStepList.getCount();
			// With no delay steps no dialog is shown.
			if (size < 1) return;
			OptionDialog.OptionCollection builder = new OptionDialog.OptionCollection();
			String show, rescan, cancel;
			cancel = strings[5];
			rescan = strings[12];
			show = strings[1];
			builder.addOption(strings[7], show, rescan);
			builder.addOption("", null, cancel);
			OptionDialog picks = new OptionDialog(null, null, strings[7], builder);
			// Only the rescan choice has an effect here; choosing show or cancel changes nothing.
			if (picks.selectedChoice.equalsIgnoreCase(rescan))
				DelayTimeController.getInstance().refresh();	
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void updatePicks() {
		try
		{
			if(!enabled) return;
			RefractionModel.getInstance().initialize();
			DelayTimeFile delayStepList = RefractionModel.current().getDelayTimeModel().getDelaySteps();
			int size = delayStepList.getCount();
			OptionDialog.OptionCollection builder = new OptionDialog.OptionCollection();
			String show, rescan, check, cancel;
			check = strings[0];
			rescan = strings[14];
			cancel = strings[16];
			show = strings[17];
			// Unlike refreshPicks, zero steps do not return early: check is always offered, with
			// its text depending on the count, and rescan appears only when steps exist, so with 0
			// steps the options are check and cancel, and with 3 they are check, rescan and
			// cancel.
			if (size >= 1)
				show = strings[4];
			builder.addOption(strings[3], show, check);
			if (size >= 1) {
				show = strings[9];
				builder.addOption(strings[6], show, rescan);
			}
			builder.addOption("", null, cancel);
			OptionDialog picks = new OptionDialog(strings[2], null, strings[7], builder);
			if (picks.selectedChoice.equalsIgnoreCase(check))
			{
				new RefractionDelayDialog(DataKinds.DataKind.Picks, false);
			}
			if (picks.selectedChoice.equalsIgnoreCase(rescan))
				DelayTimeController.getInstance().refresh();	
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void addPick(String name) {
		try
		{
			if(!enabled) return;
			OptionDialog.OptionCollection builder = new OptionDialog.OptionCollection();
			String pick, cancel;
			pick = strings[11];
			cancel = strings[5];
			// The column name is inserted into the prompt by String.format.
			String message = String.format(strings[8], name);
			builder.addOption(strings[15], message, pick);
			builder.addOption("", null, cancel);
			OptionDialog picks = new OptionDialog(null, null, strings[13], builder);
			if (picks.selectedChoice.equalsIgnoreCase(pick)) {
				PickDialog dialog = PickDialog.getInstance();
				dialog.showForColumn(name);
				// PicksChanged is broadcast only when the pick dialog reports completed, so a
				// dialog left unfinished notifies no listeners.
				if (dialog.completed) {
					Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
				}
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	private static final String[] strings;
	
	// Decodes the encrypted string table.
	static {
		// Uses the same two-pass scheme with its own masks, starting with 33-character chunks and
		// key 78, then 7-character chunks and key 36, and fills 18 slots.
		String[] decoded = new String[18];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int length = source.length();
		int chunk = 33;
		int key = 78;
		boolean last = false;
		int pos = -1;
		while (true) {
			pos++;
			if (pos + chunk > source.length()) break;
			char[] chars = source.substring(pos, pos + chunk).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 89;
						break;
					case 1:
						mask = 77;
						break;
					case 2:
						mask = 17;
						break;
					case 3:
						mask = 87;
						break;
					case 4:
						mask = 17;
						break;
					case 5:
						mask = 64;
						break;
					default:
						mask = 120;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunk) < length) {
				chunk = source.charAt(pos);
				continue;
			}
			if (last) break;
			source = "";
			length = source.length();
			chunk = 7;
			key = 36;
			pos = -1;
			last = true;
		}
		strings = decoded;
		// These assignments run when the class loads, before any instance exists, so the
		// constructor's parameter lookup later overrides this enabled value.
		enabled = true;
		instance = null;
	}
	
}
