/*
 * Offers a choice between two mutually exclusive radio buttons laid out horizontally, with the
 * default one selected at start. The captions, the widget's constructor text and the error
 * fallback all come from the texts table filled by the static block. getSelectedText reports the
 * caption of whichever button is on, and the select methods switch the choice from code.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class RadioChoicePanel extends LinearLayoutWidget {
	
	protected JRadioButton
		defaultRadio,
		alternateRadio;
	protected ButtonGroup
		buttonGroup;
	
	private static final String[]
		texts;
	
	// Decodes the obfuscated texts: each source holds length-prefixed segments,
	// every segment XOR-decoded with the source's seed and a rotating key.
	static {
		String[] decoded = new String[4];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String[] sources = { "", "" };
		int[] firstLengths = { 6, 4 };
		int[] seeds = { 38, 77 };
		for (int part = 0; part < sources.length; part++) {
			String source = sources[part];
			// The first segment's length comes from firstLengths; each later length is read from
			// the character after the previous segment, which the start++ at the loop top then
			// skips.
			int segmentLength = firstLengths[part];
			int start = -1;
			while (true) {
				start++;
				// If fewer characters remain than the segment length, an empty string is stored
				// for that entry.
				char[] chars = (start + segmentLength <= source.length() ? source.substring(start, start + segmentLength) : "").toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int key;
					switch (index % 7) {
						case 0:
							key = 108;
							break;
						case 1:
							key = 8;
							break;
						case 2:
							key = 123;
							break;
						case 3:
							key = 100;
							break;
						case 4:
							key = 43;
							break;
						case 5:
							key = 43;
							break;
						default:
							key = 127;
							break;
					}
					chars[index] = (char) (chars[index] ^ (seeds[part] ^ key));
				}
				// decoded holds four entries, so all sources together must yield at most four
				// segments.
				decoded[count++] = new String(chars).intern();
				start += segmentLength;
				if (start >= source.length()) {
					break;
				}
				segmentLength = source.charAt(start);
			}
		}
		texts = decoded;
	}
	
	public RadioChoicePanel(int unused) {
		// texts[1] goes to the layout widget's constructor, texts[2] and texts[3] caption the
		// buttons, and texts[0] is what getSelectedText returns on error.
		super(Direction.Horizontal, 0, texts[1]);
		
		try {
			defaultRadio = new JRadioButton(texts[2]);
			alternateRadio = new JRadioButton(texts[3]);
			buttonGroup = new ButtonGroup();
			addComponent(defaultRadio, 0);
			addComponent(alternateRadio, 0);
			addStretch(10);
			// The ButtonGroup makes selecting one button clear the other, so the select methods
			// never need to deselect anything.
			buttonGroup.add(defaultRadio);
			buttonGroup.add(alternateRadio);
			defaultRadio.setSelected(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void selectAlternate() {
		try {
			alternateRadio.setSelected(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void selectDefault() {
		try {
			defaultRadio.setSelected(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public String getSelectedText() {
		try {
			// Any state other than the alternate being selected, including neither button being
			// selected, reports the default caption.
			if (alternateRadio.isSelected()) {
				return alternateRadio.getText();
			}
			else {
				return defaultRadio.getText();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return texts[0];
		}
	}

}
