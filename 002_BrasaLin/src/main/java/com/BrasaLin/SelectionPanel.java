/*
 * Horizontal row holding a label, a combo box filled with every SelectionType constant, and a
 * button. Its refresh method shows an EditableValue's one-based index in the label and selects
 * that value's selection type in the combo box. All listener methods are empty, so user edits,
 * item changes and button presses have no effect here.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SelectionPanel extends LinearLayoutWidget implements DocumentListener,ItemListener,ActionListener {

	protected JLabel label = new JLabel("");
	protected JComboBox comboBox;
	protected JButton button;
	
	public SelectionPanel()
	{
		super(LinearLayoutWidget.Direction.Horizontal, 3, null);
		try
		{
			label = createLabel(strings[0], 0, 10);
			comboBox = createSubComboBox(strings[2], this);
			button = createButton(strings[1], this, 10);
			Dimension sz = new Dimension();
			sz.height = 25;
			sz.width = 300;
			label.setMaximumSize(sz);
			comboBox.setMaximumSize(sz);
			// Items are added in enum declaration order, so each combo index equals the constant's
			// ordinal.
			SelectionType ta[] = SelectionType.values();
			for (int i=0;i<ta.length;i++)
				comboBox.addItem(ta[i]);
			addStretch(10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void refresh(EditableValue ev)
	{
		int index = 0;
		int comboIndex = -1;
		Object comboItem = null;
		// EditFlags.bypass is read once, before the label is set.
		boolean exitFireEventsOnBreak = EditFlags.bypass;

		index = ev.getIndex();
		// The label is a fixed prefix followed by index+1; for example, index 0 is shown as 1.
		String title = strings[3] + Integer.toString(index+1);
		label.setText(title);

		int len = 0;
		len = comboBox.getItemCount();
		comboIndex = -1;
		for (int i=0;i<len;i++)
		{
			comboItem = comboBox.getItemAt(i);
			// When the flag is set, refresh returns after updating the label but before changing
			// the combo selection.
			if (exitFireEventsOnBreak) return;
			// Items are compared by reference against the enum constant; a later match would
			// overwrite an earlier one, and no match leaves comboIndex at -1.
			if (comboItem == ev.getSelectionType()) comboIndex = i;			
		}
		// With no match, the combo box keeps its previous selection.
		if (comboIndex >= 0) comboBox.setSelectedIndex(comboIndex);
	}
	
	public String getText(){return label.getText();}
	
	public void setText(String s){label.setText(s);}
	
	public void insertUpdate(DocumentEvent arg0) {}
	public void removeUpdate(DocumentEvent arg0) {}
	public void changedUpdate(DocumentEvent arg0) {}

	public void itemStateChanged(ItemEvent arg0) {}
	public void actionPerformed(ActionEvent ae) {}

	private static final String strings[];
	// decodes the string table
	static {
		// Fills slots 0 to 3 in order using the same XOR-and-intern pass, stopping after slot 3.
		final String decoded[] = new String[4];
		int slot = 0;
		char chars[] = "".toCharArray();
		int step = -1;
		decode:
		while(true) {
			final int previous = step;
			final int l = chars.length;
			for (int i = 0; (l) > i; i++) {
				final char ch = chars[i];
				final char c;
				switch (i % 5) {
				case 0: c = 106; break;
				case 1: c = 31; break;
				case 2: c = 37; break;
				case 3: c = 64; break;
				default: c = 95;
				}
				chars[i] = (char)(ch ^ c);
			}			
			final String sint = (new String(chars)).intern();
			switch(previous) {
			case 0:
				decoded[slot] = sint;
				slot = 2;
				step = 1;
				chars = "".toCharArray();
				break;
			case 1:
				decoded[slot] = sint;
				slot = 3;
				step = 2;
				chars = "".toCharArray();
				break;
			case 2:
				decoded[slot] = sint;
				break decode;
			default:
				decoded[slot] = sint;
				slot = 1;
				step = 0;
				chars = "".toCharArray();
				break;
			}
		}
		strings = decoded;
	}
}
