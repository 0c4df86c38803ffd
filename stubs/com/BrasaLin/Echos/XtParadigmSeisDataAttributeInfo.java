// Stand-in for the seismic-processing system's Java API (a native host program that is not available): the description of a seismic data attribute. No survey opens, so none exists.
package com.BrasaLin.Echos;

public interface XtParadigmSeisDataAttributeInfo
{
	String getName();
	String getDescription();
	String getKind();
	String getFormat();
	int getOffset();
	int getLength();
	int getCount();
	int getPrecision();
	int getFlags();
	String getSurvey();
	String getLineId();
	String getAttrName();
	String getAttrType();
	int getSampleCount();
	int getStackFold();
	int getStartIndex();
	int getTraceIndex();
	int getDataType();
}
