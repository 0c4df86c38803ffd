package com.SoldeBex.Tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

// Changes the point size (and optionally the weight) of a component's font, and of its children's.
public class Tools_FontChanger
{
	public static void changeSizeOfFont(Component component, int delta)
	{
		changeSizeOfFont(component, delta, null, false, false);
	}

	public static void changeSizeOfFont(Component component, int delta, boolean bold)
	{
		changeSizeOfFont(component, delta, null, false, bold);
	}

	public static void changeSizeOfFont(Component component, int delta, Font base, boolean recursive)
	{
		changeSizeOfFont(component, delta, base, recursive, false);
	}

	// base: the font to start from (null: each component's own font).
	public static void changeSizeOfFont(Component component, int delta, Font base, boolean recursive, boolean bold)
	{
		if (component == null)
			return;
		Font font = base != null ? base : component.getFont();
		if (font != null)
			component.setFont(font.deriveFont(bold ? font.getStyle() | Font.BOLD : font.getStyle(), Math.max(1f, font.getSize2D() + delta)));
		if (recursive && component instanceof Container)
			for (Component child : ((Container)component).getComponents())
				changeSizeOfFont(child, delta, base, true, bold);
	}
}
