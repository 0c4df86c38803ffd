// Stand-in for the seismic-processing system's Java API (a native host program that is not available): a survey. No survey can be opened: it reports that no such system is present and holds no lines or files.
package com.BrasaLin.Echos;

public class XtParadigmSurvey
{
	private static final XtLineInfo[] NO_LINES = new XtLineInfo[0];

	public XtParadigmSurvey(String name, int mode)
	{
	}

	public static boolean exists(String name, String root)
	{
		return false;
	}

	public boolean isValid()
	{
		return false;
	}

	public boolean isSuccess()
	{
		return isValid();
	}

	public boolean isOpen()
	{
		return isValid();
	}

	public String getStatus()
	{
		return EchosInterfaceJNI.NOT_PRESENT;
	}

	public String getMessage()
	{
		return getStatus();
	}

	public String getErrorMessage()
	{
		return getStatus();
	}

	public int getLineCount()
	{
		return NO_LINES.length;
	}

	public XtLineInfo getLine(int index)
	{
		return NO_LINES[index];
	}

	public XtLineInfo getLineInfo(int index)
	{
		return getLine(index);
	}

	public XtParadigmFileRecList getFileRecs()
	{
		return new XtParadigmFileRecList();
	}

	public XtParadigmFileRecList getFileRecords()
	{
		return getFileRecs();
	}

	public XtParadigmFileRecList getFileRecList()
	{
		return getFileRecs();
	}
}
