// Stand-in for the seismic-processing system's Java API (a native host program that is not available): the value types of trace headers.
package com.BrasaLin.Echos;

public class ValueType
{
	public static final int XtTypeInt = 1;
	public static final int XtTypeFloat = 2;
	public static final int XtTypeDouble = 3;
}
