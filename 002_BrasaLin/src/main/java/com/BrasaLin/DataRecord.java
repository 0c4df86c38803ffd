package com.BrasaLin;

// A named record of the job store.
public class DataRecord
{
	protected String name = "";

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
