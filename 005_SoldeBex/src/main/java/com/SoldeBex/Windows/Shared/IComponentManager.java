/*
 * Declares how components are shown, either from a class name or as a built JComponent with a
 * title and tooltip, and how the selected one, all of them, or those left or right of the selected
 * one are closed.
 */
package com.SoldeBex.Windows.Shared;

import javax.swing.JComponent;

public interface IComponentManager
{
	void showComponent(String className, String title, String tooltip, boolean closable);
	void showComponent(JComponent component, String title, String tooltip);
	JComponent showAndLockComponent(String className, String title, String tooltip);
	void closeSelectedComponent();
	void closeAllComponents();
	void closeLeftSelectedComponent();
	void closeRightSelectedComponent();
	void closeAllLeftComponents();
	void closeAllRightComponents();
}
