package com.BrasaLin.Windows.Wizard;

import com.SoldeBex.Shared.GenericObjectListener;

// A page of a WizardDialog: reset when the wizard starts, refresh when shown, saveValues when left;
// the wizard goes on only while isComplete. Its listener (may be null) tells the wizard of changes.
public interface WizardPage
{
	GenericObjectListener getListener();
	boolean isComplete();
	void reset();
	void refresh();
	void saveValues();
}
