package com.SoldeBex.Tools;

import java.awt.Component;
import java.awt.Container;

import javax.swing.text.JTextComponent;

// Reads numbers out of text fields within limits, and enables whole widget trees.
public class Tools_Widget
{
	// Set while the choosers run without their extra checks.
	public static boolean widgetFlag = false;

	// The field's number clamped to [min, max]; the default when it holds none.
	public static double extractDouble(JTextComponent field, double defaultValue, double min, double max)
	{
		return extractDouble(field.getText(), defaultValue, min, max);
	}

	public static double extractDouble(String text, double defaultValue, double min, double max)
	{
		double value;
		try { value = Double.parseDouble(text.trim()); }
		catch (Exception e) { value = defaultValue; }
		return Math.max(min, Math.min(max, Double.isNaN(value) ? defaultValue : value));
	}

	public static int extractInteger(JTextComponent field, int defaultValue, int min, int max)
	{
		int value;
		try { value = Integer.parseInt(field.getText().trim()); }
		catch (Exception e) { value = defaultValue; }
		return Math.max(min, Math.min(max, value));
	}

	public static void setEnabled(Component component, boolean enabled, boolean recursive)
	{
		if (component == null)
			return;
		component.setEnabled(enabled);
		if (recursive && component instanceof Container)
			for (Component child : ((Container)component).getComponents())
				setEnabled(child, enabled, true);
	}
}
