package com.BrasaLin;

import javax.swing.JMenuItem;

//=================================================================
// A menu item that carries two string values.
public class MenuEntry extends JMenuItem
{
	public String command = "";
	public String tooltip = "";

	public MenuEntry(String label, String value)
	{
		super();
		this.command = label;
		this.tooltip = value;
	}
}
