/*
 * A grid panel for editing a point symbol's style. It has four rows, each pairing a left-hand
 * component with a control: an enabled check box beside an active check box, then a color button,
 * a PointSymbolEditor and a text field, each beside a label. Every user change ends in
 * listener.broadcast(this, null): picking a color, toggling either check box, pressing Enter in
 * the field, or a new selection in the symbol editor. Observers registered through getListener()
 * must then read the current values back through the getters. Both check boxes start selected.
 * getValue parses the field only when it is called.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Windows.Java2D.PointSymbolEditor;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SymbolStyleWidget extends GridLayoutWidget implements
		ActionListener, ItemListener {
	
	// -------------------- Data members --------------------------
	
	protected JCheckBox enabledCheckBox;
	/**
	 * Not read on edit; getValue parses its text each time it is called.
	 */
	protected JTextField valueField = new JTextField("");
	protected PointSymbolEditor symbolEditor = new PointSymbolEditor();
	protected JCheckBox activeBox = new JCheckBox(texts[1]);
	protected JButton colorButton = new JButton(texts[0]);
	/**
	 * Observers get this through getListener(); it is broadcast after every change handled below.
	 */
	protected GenericObjectListener listener = new GenericObjectListener();
	
	// -------------------- Listener --------------------------
	
	/** Get listener
	 * 
	 */
	public GenericObjectListener getListener() {
		return listener;
	}
	
	// -------------------- Constructor --------------------------

	/** Constructor
	 * 
	 * @param title
	 */
	public SymbolStyleWidget(String title) {
		
		super(0, title + texts[2]);
		
		try {
			
			// -- Initialize --
			
			int labelBits = 1;
			int fieldBits = 10;
			int r=0;					
				
			// -- Show value --

			enabledCheckBox = new JCheckBox(texts[5]);
			addComponent(enabledCheckBox, r, 0, 1.0, labelBits);
			addComponent(activeBox, r, 1, 1.0, fieldBits);
			r++;
			addComponent(new JLabel(texts[6]), r,0, 1.0, labelBits);
			addComponent(colorButton, r, 1, 1.0, fieldBits);
			r++;
			addComponent(new JLabel(texts[4]), r, 0, 1.0, labelBits);
			addComponent(symbolEditor, r, 1, 1.0, fieldBits);
			r++;
			addComponent(new JLabel(texts[3]), r, 0, 1.0, labelBits);
			addComponent(valueField, r, 1, 1.0, fieldBits);
			r++;
			
			// Add listeners
			colorButton.addActionListener(this);
			enabledCheckBox.addActionListener(this);
			activeBox.addActionListener(this);
			valueField.addActionListener(this);
			symbolEditor.addItemListener(this);
			
			// Default to true
			enabledCheckBox.setSelected(true);
			activeBox.setSelected(true);
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	// -------------------- Methods --------------------------
	
	/** Respond to changes in point symbol selection
	 * 
	 */
	@Override
	public void itemStateChanged(ItemEvent ae) {
		try {
			listener.broadcast(this, null);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/** Set color
	 * 
	 * @param color
	 */
	public void setButtonColor(Color color) {
		// The chosen color lives only as the button's background; getButtonColor reads it back,
		// and no separate field holds it.
		colorButton.setBackground(color);				
	}
	
	/** Get color
	 * 
	 */
	public Color getButtonColor() {
		return colorButton.getBackground();				
	}
	
	/** Get value
	 * 
	 * @param count
	 * @param defaultValue
	 */
	public int getValue(int count, int defaultValue) {
		// Parsing is left to Tools_Widget.extractInteger, given the field, the fixed argument 7,
		// and the caller's count and defaultValue.
		int value = Tools_Widget.extractInteger(valueField, 7, count, defaultValue);
		return value;
	}
	
	/** Is the active box selected
	 * 
	 */
	public boolean isActive() {
		return activeBox.isSelected();
	}
	
	/** Set the enabled check box
	 * 
	 */
	public void setBoxSelected(boolean val) {
		enabledCheckBox.setSelected(val);
	}
	
	/** Is the enabled check box selected
	 * 
	 */
	public boolean isBoxSelected() {
		return enabledCheckBox.isSelected();
	}
	
	/** Set symbol
	 * 
	 */
	public void setSymbol(Java2D_PointSymbol symbol) {
	
		try {
			// An error from the editor is reported and not thrown, and no broadcast follows a
			// programmatic change.
			symbolEditor.setSymbol(symbol);						
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/** Get symbol
	 * 
	 */
	public Java2D_PointSymbol getSymbol() {
		try {
			return symbolEditor.getSymbol();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		// Reached only when the editor throws; Java2D_PointSymbol.X is returned so callers always
		// get a symbol.
		return Java2D_PointSymbol.X;
	}
		
	/** Respond to button, check box and field actions
	 * 
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {

		try {
			// Change button color
			if (ae.getSource() == colorButton) {
				// Opens the chooser with no parent, an empty title and the button's current color
				// preselected.
				Color color = JColorChooser.showDialog(null, "", colorButton.getBackground());
				// The chooser returns null on cancel; returning here skips the broadcast, so a
				// cancel sends no notice.
				if (color == null)
					return;
				else
					colorButton.setBackground(color);
			}
			
			// Broadcast change
			listener.broadcast(this, null);
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	private static final String[] texts;
	// Decodes the encoded string table, stored in two blocks with different keys
	static {
		String[] temp = new String[7];
		java.util.Arrays.fill(temp, "");
		int count = 0;
		String text = "";
		int size2 = text.length();
		char xor = 18;
		char[] textChars;
		String result;
		int start = 105;
		boolean lastBlock = false;
		int i = -1;
		while (true) {
			i++;
			// Each pass takes a segment of xor characters at i. The character right after it, read
			// below, gives the next segment's length.
			textChars = (i + xor <= text.length() ? text.substring(i, i + xor) : "").toCharArray();
			for (int j = 0; j < textChars.length; j++) {
				switch (j % 7) {
				case 0:
					textChars[j] ^= start ^ 79;										
					break;
				case 1:
					textChars[j] ^= start ^ 75;										
					break;
				case 2:
					textChars[j] ^= start ^ 46;										
					break;
				case 3:
					textChars[j] ^= start ^ 107;										
					break;
				case 4:
					textChars[j] ^= start ^ 75;										
					break;
				case 5:
					textChars[j] ^= start ^ 118;										
					break;
				default:
					textChars[j] ^= start ^ 95;
				}
			}
			result = new String(textChars).intern();
			temp[count++] = result;
			// When the first block runs out, the else branch swaps in the second block's text, key
			// base start and first segment length, and decoding goes on filling temp. texts is
			// assigned only after the second block ends.
			if ((i += xor) < size2) {
				xor = text.charAt(i);
			} else if (lastBlock) {
				texts = temp;
				break;
			} else {
				text = "";
				size2 = text.length();
				xor = 8;
				i = -1;
				start = 118;
				lastBlock = true;
			}
		}
	}
	private static Exception passThrough(Exception cause) {
		return cause;
	}
}
