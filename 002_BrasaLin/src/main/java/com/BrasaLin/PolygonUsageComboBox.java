/*
 * A combo box of three entries from a static string table, whose selected position is mapped to a
 * PolygonUsage by enum ordinal. Building one also flips the shared RefractionModel.flowToggle
 * whenever Flags.flowMode is non-zero.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.PolygonUsage;

import javax.swing.JComboBox;
import com.BrasaLin.Refraction.RefractionModel;

public class PolygonUsageComboBox extends JComboBox<String> {
	final Flags owner;

	// constructor
	public PolygonUsageComboBox(Flags owner) {
		super();
		int mode = Flags.flowMode;
		this.owner = owner;
		// Entries go in table order 0, 2, 1, and getSelectedUsage relies on each list position
		// matching the ordinal of the same PolygonUsage constant.
		this.addItem(strings[0]);
		this.addItem(strings[2]);
		this.addItem(strings[1]);
		// Every box built while the mode is non-zero flips the static toggle again, so two such
		// boxes leave it at its earlier value.
		if (mode != 0) {
			RefractionModel.flowToggle = !RefractionModel.flowToggle;
		}
	}

	// getter
	public PolygonUsage getSelectedUsage() {
		// getSelectedIndex returns -1 when nothing is selected, so a selection must exist before
		// this is called.
		return PolygonUsage.values()[getSelectedIndex()];
	}

	// strings

	private static final String[] strings;

	// decodes the obfuscated string table
	static {
		String[] encoded = { "", "", "" };
		int[] key = { 27, 11, 121, 123, 65 };
		strings = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int position = 0; position < chars.length; position++) {
				// The key repeats every five characters, so position 7 is XORed with key[2].
				chars[position] = (char) (chars[position] ^ key[position % key.length]);
			}
			strings[index] = new String(chars).intern();
		}
	}
}
