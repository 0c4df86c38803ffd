// Stand-in for the seismic-processing system's Java API (a native host program that is not available): the header of a trace read from a trace file; none can be made without the system.
package com.BrasaLin.Echos;

public class XtTraceHeader
{
	public XtTraceHeader(XtParadigmTraceFile file)
	{
		throw EchosInterfaceJNI.notPresent();
	}
}
