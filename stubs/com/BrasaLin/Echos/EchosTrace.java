// Stand-in for the seismic-processing system's Java API (a native host program that is not available): a source of traces that reads one trace file of a survey.
package com.BrasaLin.Echos;

public class EchosTrace
{
	private final XtParadigmTraceFile reader;

	public EchosTrace(Object columns, XtParadigmTraceFile reader, String survey, String project, String line, long traceKey, int entryIndex, int ensembleIndex)
	{
		this.reader = reader;
	}
}
