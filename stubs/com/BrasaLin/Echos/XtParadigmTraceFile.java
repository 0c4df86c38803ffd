// Stand-in for the seismic-processing system's Java API (a native host program that is not available): a trace file of a survey. It never opens; its last error says that no such system is present.
package com.BrasaLin.Echos;

public class XtParadigmTraceFile
{
	public XtParadigmTraceFile(XtParadigmFileRec record)
	{
	}

	public boolean open()
	{
		return false;
	}

	public boolean isValid()
	{
		return false;
	}

	public int getOpenState()
	{
		return 0;
	}

	public int getStatus()
	{
		return getOpenState();
	}

	public String getLastError()
	{
		return EchosInterfaceJNI.NOT_PRESENT;
	}

	public int getSampleCount()
	{
		return 0;
	}

	public long getTraceCount()
	{
		return 0;
	}

	public void close()
	{
	}

	public void selectOption(String option)
	{
		throw EchosInterfaceJNI.notPresent();
	}

	public void setReadOption(String option)
	{
		selectOption(option);
	}

	public void selectMode(String mode)
	{
		throw EchosInterfaceJNI.notPresent();
	}

	public void setReadMode(String mode)
	{
		selectMode(mode);
	}

	public void readTrace(SampleSettings samples, int count, int first, XtTraceHeader header, long trace)
	{
		throw EchosInterfaceJNI.notPresent();
	}

	public void readTrace(SampleSpec samples, int count, int first, XtTraceHeader header, long trace)
	{
		throw EchosInterfaceJNI.notPresent();
	}
}
