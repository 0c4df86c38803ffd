/*
 * Wizard page gathering import options: a statics path chooser, a datum path widget, a radio
 * choice, a checkbox, two text fields and a six-item combo. Only the statics chooser decides
 * completeness. The other inputs are read just once, in saveValues, which copies each into a field
 * of the shared ImportSettings and parses the text fields through Tools_Widget. Events from the
 * datum widget and actionPerformed both end in the empty handleGenericObjectListener.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Refraction.PathChooser;
import com.BrasaLin.Windows.Shared.RadioChoicePanel;
import com.BrasaLin.Windows.Shared.PathWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyOptionsStep extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener {

	protected ImportSettings settings;

	protected PathChooser staticsWidget = new PathChooser(3, PathChooser.ConfigAccess.Statics);
	protected PathWidget datumWidget = new PathWidget(3, labels[3]);
	protected RadioChoicePanel optionsWidget = new RadioChoicePanel(3);
	protected JCheckBox flagBox = new JCheckBox(labels[6]);
	/**
	 * The constructor text becomes the field's initial content, which saveValues parses unless the
	 * user edits it.
	 */
	protected JTextField scaleField = new JTextField(labels[9]);
	/**
	 * Filled in the constructor; its selected position becomes headerOffset.
	 */
	protected JComboBox<String> indexCombo = new JComboBox<String>();
	protected JTextField countField = new JTextField(labels[8]);

	public SegyOptionsStep(ImportSettings settings) {
		super(Direction.Vertical, 3, null);

		try {
			this.settings = settings;

			addComponent(staticsWidget, 0);
			addComponent(datumWidget, 0);
			addComponent(optionsWidget, 0);

			flagBox.setSelected(false);
			GridLayoutWidget g = createGridLayoutWidget(0, labels[13], 0);
			// The row counter rises with each addSimple call, so the four rows are 0 to 3.
			int r = 0;
			g.addSimple(r++, new JLabel(" "), flagBox, new JLabel(" "));
			g.addSimple(r++, new JLabel(labels[11]), scaleField, new JLabel(" "));
			g.addSimple(r++, new JLabel(labels[4]), indexCombo, new JLabel(labels[14]));
			// The 2 is SwingConstants.LEFT, so this trailing label is left-aligned.
			g.addSimple(r++, new JLabel(labels[15]), countField, new JLabel(labels[7], 2));

			// The order of these six items matters: saveValues stores 1 plus the selected
			// position. Adding to an empty JComboBox selects the first item, so the stored value
			// runs from 1 to 6 unless the selection is cleared.
			indexCombo.addItem(labels[1]);
			indexCombo.addItem(labels[10]);
			indexCombo.addItem(labels[5]);
			indexCombo.addItem(labels[2]);
			indexCombo.addItem(labels[0]);
			indexCombo.addItem(labels[12]);

			addStretch(10);

			datumWidget.getListeners().addListener(this);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void reset() {}
	public void handleGenericObjectListener(Object source, Object item) {
	}
	@Override
	public GenericObjectListener getListener() {
		return null;
	}
	/**
	 * Forwards with null source and item to the handler, which does nothing.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			handleGenericObjectListener(null, null);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	/**
	 * The page may advance exactly when the statics chooser reports a valid path; no other input
	 * is checked, and an exception counts as incomplete.
	 */
	@Override
	public boolean isComplete() {
		try {
			return staticsWidget.isPathValid();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
	}
	@Override
	public void saveValues() {
		try {
			// Each input maps to one settings field: the datum value goes to description, the
			// statics path to title and the radio text to category.
			settings.description = datumWidget.getValue();
			settings.title = staticsWidget.getPath();
			settings.category = optionsWidget.getSelectedText();
			// The text is parsed with 25, 10 and 200 passed alongside, and the double result is
			// narrowed to float.
			settings.sampleRate = (float) Tools_Widget.extractDouble(scaleField, 25, 10, 200);
			settings.flipPolarity = flagBox.isSelected();
			// Example: with the third item chosen, getSelectedIndex is 2 and headerOffset becomes
			// 3.
			settings.headerOffset = 1 + indexCombo.getSelectedIndex();
			settings.byteOrder = Tools_Widget.extractInteger(countField, 0, 0, 100000);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void refresh() {
	}

	/**
	 * Sixteen strings used for widget captions, row labels and the combo items.
	 */
	private static final String[] labels;
	// Decodes the label strings when the class is loaded.
	static {
		String[] decoded = new String[16];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = 30;
		int pos = -1;
		decode: while (true) {
			int seed = 96;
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
								chunkLength = 41;
								pos = -1;
								break;
						}
						seed = 69;
						pos++;
						chunk = (pos + chunkLength <= data.length() ? data.substring(pos, pos + chunkLength) : "");
						next = 0;
						break;
					}
					int v2 = i % 7;
					char v3 = chars[i];
					// Each character is XORed with the current seed and a key that cycles every
					// seven positions.
					chars[i] = (char) (v3 ^ seed ^ (v2 == 0 ? 69 : v2 == 1 ? 52 : v2 == 2 ? 54 : v2 == 3 ? 87 : v2 == 4 ? 61 : v2 == 5 ? 93 : 22));
					i++;
				}
			}
		}
		labels = decoded;
	}
}
