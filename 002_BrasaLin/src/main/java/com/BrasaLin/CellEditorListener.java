package com.BrasaLin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Ends the editing of a model-table button cell when its button is pressed.
public class CellEditorListener implements ActionListener
{
	protected final ButtonCellEditor2 editor;

	public CellEditorListener(ButtonCellEditor2 editor)
	{
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		editor.stopCellEditing();
	}
}
