/*
 * Shows free JVM heap memory in a horizontal row of raised-bevel labels. The constructor builds
 * the labels and starts a Swing timer, whose ticks reach actionPerformed on the event thread. Each
 * tick requests garbage collection, reads free memory, and writes the formatted figure into the
 * first label only, turning it red under 50.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.Timer;

public class MemoryMonitorPanel extends LinearLayoutWidget implements ActionListener {
		
	protected Timer monitorTimer;
	protected ArrayList<JLabel >
		labels;
	
	private static final String
		labelFormat;
	
	// Decodes the obfuscated format string with a rotating XOR key.
	static {
		char[] chars = "".toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 7) {
				case 0:
					key = 124;
					break;
				case 1:
					key = 47;
					break;
				case 2:
					key = 55;
					break;
				case 3:
					key = 97;
					break;
				case 4:
					key = 115;
					break;
				case 5:
					key = 108;
					break;
				default:
					key = 6;
					break;
			}
			chars[index] = (char) (chars[index] ^ (33 ^ key));
		}
		labelFormat = new String(chars).intern();
	}
		
	public MemoryMonitorPanel(int numLabels) {
		super(Direction.Horizontal, 0, null);
		
		try {
			// Fires every 120000 ms, that is every two minutes, with this panel as the listener;
			// the labels stay blank until the first tick.
			monitorTimer = new Timer(120000, this);
			labels = new ArrayList<JLabel>();
			
			for (int i = 0; i < numLabels; ++i) {
				JLabel label = new JLabel();
				
				label.setBorder(BorderFactory.createRaisedBevelBorder());				
				addComponent(label, 8);
				this.labels.add(label);
			}

			monitorTimer.start();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() == monitorTimer) {
				System.currentTimeMillis();
				System.gc();
				System.currentTimeMillis();
				// Free bytes are divided by 1,000,000 using integer division: 49,999,999 bytes
				// gives 49 and a red label, while 50,000,000 gives 50 and a blue one.
				long remainder = Runtime.getRuntime().freeMemory()/1000000;
				String text = String.format(labelFormat, remainder);
				
				// With numLabels of zero this get(0) throws, and the catch below passes the
				// exception to ExceptionMonitor.
				labels.get(0).setText(text);
				if (remainder < 50) {
					labels.get(0).setForeground(Color.RED);
				}
				else {
					labels.get(0).setForeground(Color.BLUE);
				}				
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

}
