// Stand-in for the seismic-processing system's Java API (a native host program that is not available): a file record of a survey. No survey opens, so none exists.
package com.BrasaLin.Echos;

public interface XtParadigmFileRec
{
	long getFileId();
	long getFileKey();
	long getTraceKey();
	String getName();
	String getFileName();
	String getLineName();
	String getPath();
	String getDate();
	int getIndex();
	int getLineIndex();
	int getLogicalFileIndex();
	int getEnsembleIndex();
	long getRecordId();
	int getRecordState();
	long getFileSize();
	long getProcessingOffset();
	XtParadigmFileDescr getFileDescr();
}
