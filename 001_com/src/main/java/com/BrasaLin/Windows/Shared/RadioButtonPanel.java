/*
 * Shows mutually exclusive radio buttons, one for each given label in order, and reports any click
 * to its listeners. The ButtonGroup keeps exactly one button selected, while the list keeps the
 * buttons' order, so each index matches its label's position. Broadcasts carry a null argument, so
 * listeners must call getSelectedIndex to learn the choice.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

@SuppressWarnings("serial")
public class RadioButtonPanel extends LinearLayoutWidget implements ActionListener {

	protected GenericObjectListener listeners = new GenericObjectListener();
	public GenericObjectListener getListeners() { return listeners; }
	
	protected ArrayList<JRadioButton> radioButtons = new ArrayList<JRadioButton>();
	protected ButtonGroup buttonGroup;
	
	public RadioButtonPanel(Direction direction, String title, String...labels) {
		super(direction, 0, title);
		buttonGroup = new ButtonGroup();
		try
		{
			for (String label : labels)
			{
				JRadioButton rb = new JRadioButton(label);
				addComponent(rb, 0);
				rb.addActionListener(this);
				buttonGroup.add(rb);
				radioButtons.add(rb);
			}
			// With no labels, get(0) throws; the error is logged and the panel has no buttons.
			radioButtons.get(0).setSelected(true);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void selectIndex(int index)
	{
		try
		{
			// An out-of-range index is logged and leaves the selection unchanged.
			radioButtons.get(index).setSelected(true);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public int getSelectedIndex() {
		try
		{
			for (int i=0; i<radioButtons.size(); i++)
				if (radioButtons.get(i).isSelected())
					return i;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		// Also reached when no button is selected or the loop throws, which callers cannot tell
		// apart from a choice of the first button.
		return 0;
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		try
		{
			// A JRadioButton fires on every click, so this broadcasts even when the clicked button
			// was already selected.
			listeners.broadcast(this, null);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

}
