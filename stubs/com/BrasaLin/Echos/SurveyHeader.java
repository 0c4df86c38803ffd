// Stand-in for the seismic-processing system's Java API (a native host program that is not available): the reference to a trace file of a survey.
package com.BrasaLin.Echos;

public class SurveyHeader
{
	public String surveyName = "";
	public String projectName = "";
	public String lineName = "";
	public int entryIndex;
	public int ensembleIndex = -1;
	public long traceKey;
}
