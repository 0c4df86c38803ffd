package com.BrasaLin;

import java.util.HashMap;

// Values the steps of a flow share by name.
public class SharedData
{
	public static final HashMap<String, Object> Extra = new HashMap<String, Object>();
}
