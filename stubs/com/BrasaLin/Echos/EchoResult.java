// Stand-in for the seismic-processing system's Java API (a native host program that is not available): the counts of an update of project tables from a survey.
package com.BrasaLin.Echos;

public class EchoResult
{
	public int total;
	public int inSurvey;
	public int updated;
	public int skipped;
}
