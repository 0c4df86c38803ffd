// Stand-in for the seismic-processing system's Java API (a native host program that is not available): the reference to a gather of a survey file.
package com.BrasaLin.Echos;

public class GatherHeader
{
	public String primary = "";
	public String secondary = "";
	public String tertiary = "";
	public int size;
	public int index = -1;
	public long offset;
}
