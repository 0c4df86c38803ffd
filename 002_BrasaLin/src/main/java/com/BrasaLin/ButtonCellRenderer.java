/*
 * Renders a table cell as an opaque button whose text is the cell value. Selected cells take the
 * table's selection colors, and other cells take the table foreground and a background color read
 * from UIManager. The key for that lookup is restored once, when the class loads, by the local
 * decode routine.
 */
package com.BrasaLin;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class ButtonCellRenderer extends JButton implements TableCellRenderer {

/**
 * UIManager key used for the background of unselected cells, restored once at class load.
 */
private static final String colorKey = decode( "" );

// Restores text that is stored in encoded form
private static String decode( String text ) {
	// XORs each char with one of five keys chosen by its index mod 5, so index 5 reuses the key of
	// index 0; applying it twice gives back the input.
	char[] chars = text.toCharArray();
	for ( int i = 0; i < chars.length; i++ ) {
		int key;
		switch ( i % 5 ) {
			case 0: key = 122; break;
			case 1: key = 58; break;
			case 2: key = 105; break;
			case 3: key = 50; break;
			default: key = 23; break;
			}
		chars[i] = (char) ( chars[i] ^ key );
		}
	return new String( chars ).intern();
	}

public ButtonCellRenderer() {
	// Without opacity the button would not paint the background colors set per cell.
	setOpaque(true);
	}

@Override
public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    if (isSelected) {
      setForeground(table.getSelectionForeground());
      setBackground(table.getSelectionBackground());
    } else {
      setForeground(table.getForeground());
      setBackground(UIManager.getColor(colorKey));
    	}

    setText( (value ==null) ? "" : value.toString() );
    
    // The same instance is returned for every cell, so each call must reset colors and text.
    return this;
	}

}
