/*
 * Pairs a name with a colour; both fields can be changed.
 */
package com.BrasaLin;

import java.awt.Color;

// A named colour setting.
public class SettingModel
{
	public String name;
	public Color color;

	public SettingModel(String name, Color color)
	{
		this.name = name;
		this.color = color;
	}
}
