/*
 * Status bar of bevelled labels laid out horizontally, with a Swing timer that periodically
 * reports free JVM memory in the first label. The constructor creates the labels and starts the
 * timer, and each tick runs a garbage collection, reads the free memory and colors the text by a
 * threshold. The format string comes from a static field built once when the class loads.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.Timer;

public class MemoryStatusBar extends LinearLayoutWidget implements ActionListener {
	/**
	 * Fires every 120000 ms, which is two minutes, and calls actionPerformed on this object; it is
	 * started at the end of the constructor.
	 */
	protected Timer 		 refreshTimer     = new Timer(120000, this);
	protected ArrayList<JLabel> labels = new ArrayList<JLabel>();

	public MemoryStatusBar(int numberOfFields) {
		super(LinearLayoutWidget.Direction.Horizontal, 0, null);

		try {
			// Each field gets its own label, but only the first is ever updated; with zero fields
			// the later get(0) throws and the error goes to ExceptionMonitor.
			for (int i=0; i<numberOfFields; i++) {
				JLabel lab = new JLabel();
				lab.setBorder (BorderFactory.createRaisedBevelBorder());
				super.addComponent (lab, 8);
				labels.add (lab);
			}
			refreshTimer.start();
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	public void actionPerformed(ActionEvent ae) {
		try {
			if (ae.getSource() == refreshTimer) {
				Runtime rt       = Runtime.getRuntime();
				System.currentTimeMillis();
				// Collecting first makes the free-memory reading reflect live data rather than
				// garbage that has not yet been collected.
				System.gc();
				System.currentTimeMillis();
				long    freeMem  = rt.freeMemory();
				// Integer division by 1,000,000 gives decimal megabytes with the remainder
				// dropped, for example 73,500,000 bytes becomes 73.
				freeMem = freeMem / 1000000;
				String msg = String.format(strings, freeMem);
				labels.get(0).setText(msg);
				// Anything under 50 MB is shown in red, for example 49 is red and 50 is blue.
				if (freeMem < 50)
					labels.get(0).setForeground (Color.red);
				else
					labels.get(0).setForeground (Color.blue);
			}
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Built once in the static block below, then used as the format with the megabyte count as its
	 * only argument.
	 */
	private static final String strings;
	static {
		// XOR-decode the format string with a repeating five-value mask
		char[] chars = "".toCharArray();
		for (int i=0; i<chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:  mask = 121; break;
				case 1:  mask = 104; break;
				case 2:  mask = 108; break;
				case 3:  mask = 109; break;
				default: mask = 9;   break;
			}
			chars[i] = (char)(chars[i] ^ mask);
		}
		strings = new String(chars).intern();
	}
}
