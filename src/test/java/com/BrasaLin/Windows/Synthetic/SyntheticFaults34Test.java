package com.BrasaLin.Windows.Synthetic;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

// The synthetic export settings dialog (and its copy, SyntheticParameterDialog) needs an output directory.
class SyntheticFaults34Test
{
	// OK without a directory chosen leaves the dialog open and not accepted
	@Test
	void okWithoutDirectoryIsNotAccepted() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			SyntheticSettingsDialog dialog = new SyntheticSettingsDialog();
			SyntheticParameterDialog copy = new SyntheticParameterDialog();
			dialog.okButton.doClick();
			copy.okButton.doClick();
			assertFalse(dialog.accepted);
			assertNull(dialog.getDirectory());
			assertFalse(copy.confirmed);
			dialog.dispose();
			copy.dispose();
		});
	}
}
