// Stand-in for the seismic-processing system's Java API (a native host program that is not available): the file records of a survey; with no system present it is always empty.
package com.BrasaLin.Echos;

import java.util.List;

public class XtParadigmFileRecList
{
	private final List<XtParadigmFileRec> records = List.of();

	public int size()
	{
		return records.size();
	}

	public int getCount()
	{
		return size();
	}

	public int count()
	{
		return size();
	}

	public XtParadigmFileRec get(int index)
	{
		return records.get(index);
	}
}
