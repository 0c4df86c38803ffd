// Stand-in for the seismic-processing system's Java API (a native host program that is not available): the counts of an assignment of survey lines to project tables.
package com.BrasaLin.Echos;

public class AssignmentResult
{
	public int recordCount;
	public int lineCount;
	public int firstLine;
	public int lastLine;
}
