package com.BrasaLin;

import com.SoldeBex.Seismic.Segy.Segy_Dictionary;

// What the dictionary and statics wizard pages edit together: the Segy dictionary and the settings of the new statics project.
public class DictionaryHolder
{
	public Segy_Dictionary dictionary = new Segy_Dictionary();
	public String name = "";
	public String staticsPath = "";
	public int point;
	public float width = 25.0f;
	public boolean enabled;
	public int choice = 1;
	public int count;
}
