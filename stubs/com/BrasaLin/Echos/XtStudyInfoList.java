// Stand-in for the seismic-processing system's Java API (a native host program that is not available): the list of studies; with no system present it is always empty.
package com.BrasaLin.Echos;

public class XtStudyInfoList
{
}
