/*
 * Opens a page editor on the "Segy" page of a dictionary with its default entries and presses add.
 * It cancels the dialog that opens, then checks the first row keeps the same entry object and
 * text.
 */
package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PageEditorFaults34Test
{
	@AfterEach
	void closeWindows() throws Exception
	{
		// Disposing every window keeps this test's windows from reaching the next one.
		SwingUtilities.invokeAndWait(() -> {
			for (java.awt.Window window : java.awt.Window.getWindows())
				window.dispose();
		});
	}

	@Test
	void cancelledAddKeepsTheRows() throws Exception
	{
		DictionaryHolder holder = new DictionaryHolder();
		holder.dictionary.addDefaultEntries();
		PageEditor[] editor = new PageEditor[1];
		SwingUtilities.invokeAndWait(() -> {
			editor[0] = new PageEditor("Segy", holder);
			editor[0].refresh();
		});
		EntryRow first = editor[0].rows.get(0);
		String name = first.text.getText();
		assertNotNull(first.entry);
		Part002Fixture.click(editor[0].addButton, Part002Fixture.option(JOptionPane.CANCEL_OPTION));
		assertSame(holder.dictionary.getEntry("Segy", name), first.entry);
		assertEquals(name, first.text.getText());
	}
}
