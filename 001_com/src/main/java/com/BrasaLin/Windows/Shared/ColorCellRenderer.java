/*
 * Renders a table cell whose value is a Color as an opaque label filled with that color, with a
 * tooltip listing its red, green and blue components. When bordering is on, the label gets one
 * matte border for selected cells and another for unselected cells; each is built on first use
 * from the table's colors and then reused. The same label instance is returned for every cell, so
 * whatever one cell sets stays on the label until another cell changes it.
 */
package com.BrasaLin.Windows.Shared;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class ColorCellRenderer extends JLabel implements TableCellRenderer {

	// ------------------------ Data Members -------------------------------------

	Border normalBorder = null;
	Border selectedBorder = null;
	boolean bordered = true;

	// ------------------------ Constructor -------------------------------------

	// Constructor has no default so it is always set explicitly
	public ColorCellRenderer(boolean isBordered) {
		bordered = isBordered;
		setOpaque(true); // MUST do this for the background to show up.
	}

	// ------------------------ methods -------------------------------------

	/**
	 * Returns a color as a component
	 * 
	 */
	@Override
	public Component getTableCellRendererComponent(
			JTable table, Object color, boolean selected, boolean hasFocus,
			int row, int column) {

		try {
			// Null and non-Color values return the label untouched, so it keeps the background,
			// border and tooltip left by the previous cell it rendered.
			if (color == null)
				return this;

			if (!(color instanceof Color))
				return this;

			Color newColor = (Color) color;
			setBackground(newColor);

			if (bordered) {
				if (selected) {
					if (selectedBorder == null) {
						// Two pixels top and bottom and five left and right, so the swatch sits
						// inset inside a frame drawn in the selection color.
						selectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5,
								table.getSelectionBackground());
					}
					setBorder(selectedBorder);
				} else {
					if (normalBorder == null) {
						normalBorder = BorderFactory.createMatteBorder(2, 5, 2, 5,
								table.getBackground());
					}
					setBorder(normalBorder);
				}
			}

			int red = newColor.getRed();
			int green = newColor.getGreen();
			int blue = newColor.getBlue();
			// The three components appear in red, green, blue order, with texts entries 1, 2 and 0
			// between them; for Color(255, 128, 0) the numbers appear as 255, then 128, then 0.
			setToolTipText(texts[1] + red + texts[2]
					+ green + texts[0] + blue);

		} catch (Exception ex) {
			// The exception is only printed, and the label is still returned so the table can keep
			// painting.
			ex.printStackTrace();
		}

		return this;
	}
	private static final String[] texts;
	// Decodes the encoded string table
	static {
		String[] temp = new String[3];
		java.util.Arrays.fill(temp, "");
		int count = 0;
		String text = "";
		int size2 = text.length();
		char xor = 2;
		char[] textChars;
		String result;
		int i = -1;
		while (true) {
			i++;
			// Each pass takes a segment of xor characters starting at i; the character just after
			// it, read below, gives the length of the next segment.
			textChars = (i + xor <= text.length() ? text.substring(i, i + xor) : "").toCharArray();
			for (int j = 0; j < textChars.length; j++) {
				switch (j % 7) {
				case 0:
					textChars[j] ^= 36 ^ 70;
					break;
				case 1:
					textChars[j] ^= 36 ^ 71;
					break;
				case 2:
					textChars[j] ^= 36 ^ 56;
					break;
				case 3:
					textChars[j] ^= 36 ^ 86;
					break;
				case 4:
					textChars[j] ^= 36 ^ 127;
					break;
				case 5:
					textChars[j] ^= 36 ^ 20;
					break;
				default:
					textChars[j] ^= 36 ^ 39;
				}
			}
			result = new String(textChars).intern();
			temp[count++] = result;
			if ((i += xor) < size2) {
				xor = text.charAt(i);
			} else {
				texts = temp;
				break;
			}
		}
	}
	private static Exception passThrough(Exception cause) {
		return cause;
	}
}
