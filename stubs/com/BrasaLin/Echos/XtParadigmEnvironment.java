// Stand-in for the seismic-processing system's Java API (a native host program that is not available): the system's environment. Initialising it reports that no such system is present.
package com.BrasaLin.Echos;

public class XtParadigmEnvironment
{
	public Result initialize(XtStringList prompts)
	{
		return new Result(-1, EchosInterfaceJNI.NOT_PRESENT);
	}

	public Result init(XtStringList prompts)
	{
		return initialize(prompts);
	}

	public XtStudyInfoList getStudyInfoList()
	{
		return new XtStudyInfoList();
	}
}
