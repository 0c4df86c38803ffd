/*
 * Builds a Swing panel that stacks three check boxes vertically inside a LinearLayoutWidget, which
 * sits in a BorderLayout. Its label and placement text come from a static table that is decoded
 * once, when the class loads. Any exception during construction goes to ExceptionMonitor and does
 * not propagate, so a failure can leave the panel partly built.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class CheckBoxPanel
extends JPanel
implements ItemListener
{
	
	LinearLayoutWidget layoutWidget;
	
	JCheckBox firstCheckBox;
	JCheckBox secondCheckBox;
	JCheckBox thirdCheckBox;
	
	public CheckBoxPanel() {
		try {
			this.setLayout(new BorderLayout());
			// The widget must exist before the check boxes, because each one is created and added
			// through it.
			layoutWidget = new LinearLayoutWidget(com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction.Vertical, 3, null);
			this.add(layoutWidget, strings[1]);
			
			firstCheckBox = layoutWidget.createCheckBox(strings[0], 5, null);
			secondCheckBox = layoutWidget.createCheckBox("", 5, null);
			thirdCheckBox = layoutWidget.createCheckBox("", 5, null);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void itemStateChanged(ItemEvent arg0) {
	}

	/**
	 * The static block fills this table before any constructor runs, which matters because the
	 * constructor reads entries 0 and 1.
	 */
	private static final String[] strings;
	static {
		String[] encoded = { "", "" };
		String[] decoded = new String[encoded.length];

		for (int index = 0; index < encoded.length; index++)
		{
			char[] chars = encoded[index].toCharArray();

			for (int j = 0; j < chars.length; j++)
			{
				int key;
				// The key cycles with the position in the string: for example, character j = 6
				// gives 6 % 5 = 1 and uses key 118.
				switch (j % 5)
				{
				case 0: 
					key = 122;
					break;
				case 1: 
					key = 118;
					break;
				case 2: 
					key = 98;
					break;
				case 3: 
					key = 121;
					break;
				default: 
					key = 121;
					break;
				}
				chars[j] = (char) (chars[j] ^ key);
			}

			decoded[index] = new String(chars).intern();
		}

		strings = decoded;
	}
}
