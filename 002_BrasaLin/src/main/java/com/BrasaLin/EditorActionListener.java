package com.BrasaLin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Ends the editing of a button cell when its button is pressed, so that the editor acts on the value.
public class EditorActionListener implements ActionListener
{
	protected final ButtonCellEditor editor;

	public EditorActionListener(ButtonCellEditor editor)
	{
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		editor.fireEditingStopped();
	}
}
