// Stand-in for the seismic-processing system's Java API (a native host program that is not available): the description of a survey file. No survey opens, so none exists.
package com.BrasaLin.Echos;

public interface XtParadigmFileDescr
{
	int getReadableFlag();
	String getFileType();
	String getDescription();
}
