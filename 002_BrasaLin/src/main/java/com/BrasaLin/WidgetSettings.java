package com.BrasaLin;

// What the prefixed name page fills in: the accepted name.
public class WidgetSettings
{
	public String name = "";
}
