package com.BrasaLin.Refraction.Uphole;

import java.util.ArrayList;

// What the uphole import pages collect: the file and its column names, the source table, the output name and mode.
public class UpholeConfig
{
	public String filePath = "";
	public ArrayList<String> columnNames = new ArrayList<String>();
	public String sourceName = "";
	public String outputName = "";
	public boolean firstModeSelected = true;
}
