package com.BrasaLin.Refraction.Uphole;

import java.util.ArrayList;

// the option rows an option table edits, shared with the view that owns them
public class UpholeHost
{
	public ArrayList<String> items = new ArrayList<String>();
}
