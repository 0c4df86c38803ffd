// Stand-in for the seismic-processing system's Java API (a native host program that is not available): a line of a survey. No survey opens, so none exists.
package com.BrasaLin.Echos;

public interface XtLineInfo
{
	String getName();
	String getLineName();
	String getDescription();
	String getValue();
	String getText();
	int getType();
	long getId();
	int getLineIndex();
	int getFileIndex();
}
