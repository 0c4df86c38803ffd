// Stand-in for the seismic-processing system's Java API (a native host program that is not available): a source of traces that reads one trace file of a survey.
package com.BrasaLin.Echos;

public class TraceSource
{
	private final XtParadigmTraceFile reader;

	public TraceSource(Object headers, XtParadigmTraceFile reader, String project, String survey, String line, long fileId, int size, int index)
	{
		this.reader = reader;
	}

	public XtParadigmTraceFile getReader()
	{
		return reader;
	}
}
