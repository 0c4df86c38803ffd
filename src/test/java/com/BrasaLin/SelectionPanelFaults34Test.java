/*
 * Refreshes a selection panel with two editable values and checks that its combo box follows each
 * one: first the Manual type that was set, then Automatic.
 */
package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class SelectionPanelFaults34Test
{
	@Test
	void firstSelectionTypeIsShown() throws Exception
	{
		// The panel is built and read on the event thread, and a failed assert there comes back
		// through invokeAndWait.
		SwingUtilities.invokeAndWait(() -> {
			SelectionPanel panel = new SelectionPanel();
			EditFlags layers = new EditFlags();
			EditableValue manual = new EditableValue(layers, 0, "Vel0"), automatic = new EditableValue(layers, 1, "Vel1");
			manual.setSelectionType(SelectionType.Manual);
			panel.refresh(manual);
			assertEquals(SelectionType.Manual, panel.comboBox.getSelectedItem());
			panel.refresh(automatic);
			assertEquals(SelectionType.Automatic, panel.comboBox.getSelectedItem());
		});
	}
}
