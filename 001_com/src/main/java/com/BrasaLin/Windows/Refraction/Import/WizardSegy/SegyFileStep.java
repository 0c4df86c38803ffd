/*
 * Wizard page that holds the chosen SEG-Y file names and reports whether the step may advance. Any
 * change in the list reaches handleGenericObjectListener, which calls isComplete. isComplete runs
 * collectSegyFiles, which checks each name through a Segy object, keeps those whose isFileOK
 * holds, sums their byte counts into totalBytes and writes the kept names back to the widget. It
 * then colours and sets the status label. saveValues copies whatever list the last check left into
 * the shared ImportSettings.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileListWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class SegyFileStep extends LinearLayoutWidget implements WizardPage, GenericObjectListener.Listener {

	/**
	 * Supplied by the constructor and written only in saveValues.
	 */
	protected ImportSettings settings;

	protected FileListWidget fileList = new FileListWidget(messages[3]);
	protected JLabel statusLabel = new JLabel(" ");

	/**
	 * Sum of fileByteCount over the files kept by the last collectSegyFiles run, held as a double.
	 */
	protected double totalBytes = 0;

	public SegyFileStep(ImportSettings settings) {
		super(Direction.Vertical, 3, null);

		try {
			this.settings = settings;

			addComponent(fileList, 10);
			addComponent(statusLabel, 0);
			// Registering here means every list change re-runs the whole check and updates the
			// label at once.
			fileList.getGenericObjectListener().addListener(this);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void reset() {}
	/**
	 * Source and item are ignored; any list event simply triggers a full re-check.
	 */
	public void handleGenericObjectListener(Object source, Object item) { try { isComplete(); } catch (Exception ex) { ExceptionMonitor.add(ex); } }
	@Override
	public GenericObjectListener getListener() { return null; }
	/**
	 * Rebuilds the list in place: each name that fails is announced in an error dialog ending in
	 * messages[2] and dropped, and the survivors replace the widget's items.
	 */
	protected void collectSegyFiles() {
		String dir = ImportSettings.getDefaultDirectory();

		try {
			// Zeroed first so repeated checks do not count the same files twice.
			totalBytes = 0;
			ArrayList<String> files = new ArrayList<String>();
			for (String fileName : fileList.getItems()) {
				Segy segy = new Segy();
				segy.setFileName(fileName);
				if (dir != null) return;
				if (segy.isFileOK()) {
					files.add(fileName);
					// For example, two good files of 1000 and 2500 bytes leave totalBytes at 3500.
					totalBytes += segy.fileByteCount();
				} else
					JOptionPane.showMessageDialog(null, fileName + messages[2], " ", JOptionPane.ERROR_MESSAGE);
				if (dir != null) break;
			}
			// Written back even when empty, which makes isComplete show the red messages[1] text.
			fileList.setItems(files, false);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	/**
	 * Filters the list as a side effect, then returns true with the blue messages[0] text only
	 * when at least one file remains; an empty list or an exception gives false.
	 */
	@Override
	public boolean isComplete() {
		try {
			collectSegyFiles();
			if (fileList.getItems().size() < 1) {
				statusLabel.setForeground(Color.red);
				statusLabel.setText(messages[1]);
				return false;
			}
			statusLabel.setForeground(Color.blue);
			statusLabel.setText(messages[0]);
			return true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
	}
	@Override
	public void saveValues() {
		try {
			// Stores the list as filtered by the last check; no validation happens here.
			settings.extraKeys = fileList.getItems();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void refresh() {
		try {
			// Re-running the full check keeps the label in step with the current files.
			isComplete();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Four strings: the list caption, the ready and missing-files status texts, and the
	 * error-dialog suffix.
	 */
	private static final String[] messages;
	// Decodes the message strings when the class is loaded.
	static {
		String[] decoded = new String[4];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = 2;
		int pos = -1;
		decode: while (true) {
			int seed = 103;
			pos++;
			String chunk = (pos + chunkLength <= data.length() ? data.substring(pos, pos + chunkLength) : "");
			int next = -1;
			while (true) {
				int mode = next;
				char[] chars = chunk.toCharArray();
				int length = chars.length;
				int i = 0;
				while (true) {
					if (length <= i) {
						String value = new String(chars).intern();
						switch (mode) {
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < dataLength) {
									// The character after each chunk gives the length of the next
									// chunk.
									chunkLength = data.charAt(pos);
									break;
								}
								break decode;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < dataLength) {
									chunkLength = data.charAt(pos);
									continue decode;
								}
								data = "";
								dataLength = "".length();
								chunkLength = 26;
								pos = -1;
								break;
						}
						seed = 93;
						pos++;
						chunk = (pos + chunkLength <= data.length() ? data.substring(pos, pos + chunkLength) : "");
						next = 0;
						break;
					}
					int v2 = i % 7;
					char v3 = chars[i];
					// Each character is XORed with the current seed and a key that cycles every
					// seven positions.
					chars[i] = (char) (v3 ^ seed ^ (v2 == 0 ? 116 : v2 == 1 ? 2 : v2 == 2 ? 102 : v2 == 3 ? 116 : v2 == 4 ? 59 : v2 == 5 ? 44 : 87));
					i++;
				}
			}
		}
		messages = decoded;
	}
}
