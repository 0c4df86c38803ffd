/*
 * Builds a vertical panel of three check boxes and a heading whose enabled state follows whether
 * the refraction model's current curve is closed. The constructor adds the boxes and calls
 * updateEnabled once. Nothing in this class listens for curve changes, so callers must call
 * updateEnabled again when the curve changes. Selection is read through three accessors and can be
 * reset to a default in which only the first box is on.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

@SuppressWarnings("serial")
public class CheckBoxPanel extends LinearLayoutWidget {

	protected JCheckBox checkBoxOne, checkBoxTwo, checkBoxThree;
	protected JLabel heading;
	/**
	 * Filled once by the static block below: indices 0 and 1 are the heading texts for an open and
	 * a closed curve, 3 is the panel title, 4 the initial heading, and 2, 5 and 6 the box texts.
	 */
	private static final String[] labels;
	
	// Decodes the packed label strings, which come in two parts with different seeds.
	static
	{
		String[] decoded = new String[7];
		java.util.Arrays.fill(decoded, "");
		int index = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u001b';
		int offset = -1;
		int seed = 71;
		boolean secondPart = false;
		while (true)
		{
			offset++;
			// A chunk is taken only when it fits inside packed; otherwise an empty chunk is
			// decoded, so the slot still receives a string.
			char[] chars = (offset + chunkLength <= packed.length() ? packed.substring(offset, offset + chunkLength) : "").toCharArray();
			for (int pos = 0; pos < chars.length; pos++)
			{
				int key;
				switch (pos % 7)
				{
					case 0: key = 72; break;
					case 1: key = 102; break;
					case 2: key = 122; break;
					case 3: key = 106; break;
					case 4: key = 109; break;
					case 5: key = 107; break;
					default: key = 97; break;
				}
				// Each char is XORed with seed^key, where key cycles through seven values by
				// position modulo 7.
				chars[pos] = (char) (chars[pos] ^ (seed ^ key));
			}
			decoded[index++] = new String(chars).intern();
			// The char just after a chunk gives the next chunk's length, and the offset++ at the
			// top of the loop skips over that length char.
			if ((offset += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(offset);
				continue;
			}
			// The second pass has its own seed and first chunk length; the loop ends once that
			// pass has no more chunks.
			if (secondPart)
				break;
			packed = "";
			packedLength = "".length();
			chunkLength = '\u001f';
			offset = -1;
			seed = 53;
			secondPart = true;
		}
		labels = decoded;
	}

	public CheckBoxPanel() {
		super(Direction.Vertical,0,labels[3]);
		heading = new JLabel(labels[4]);
		
		checkBoxOne = new JCheckBox(labels[6]);
		checkBoxTwo = new JCheckBox(labels[5]);
		checkBoxThree = new JCheckBox(labels[2]);
	
		try
		{
			addComponent(checkBoxOne, 0);
			addComponent(checkBoxTwo, 0);
			addComponent(checkBoxThree, 0);
			updateEnabled();	
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public boolean isThirdSelected() { return checkBoxThree.isSelected(); }
	public boolean isSecondSelected() { return checkBoxTwo.isSelected(); }
	public boolean isFirstSelected() { return checkBoxOne.isSelected(); }

	// The first box is the one on by default.
	public void selectFirstDefault()
	{
		checkBoxOne.setSelected(true);
		checkBoxTwo.setSelected(false);
		checkBoxThree.setSelected(false);
	}

	public void updateEnabled() {
		try
		{
			// If the model throws, for instance a NullPointerException from a null curve, the
			// error goes to ExceptionMonitor and the boxes and heading keep their previous state.
			boolean enable = RefractionModel.getInstance().getCurve().isClosed();
			checkBoxOne.setEnabled(enable);
			checkBoxTwo.setEnabled(enable);
			checkBoxThree.setEnabled(enable);
			if (enable) heading.setText(labels[1]);
			else heading.setText(labels[0]);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
	}
}
