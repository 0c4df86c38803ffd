// Stand-in for the seismic-processing system's Java API (a native host program that is not available): a view of a survey; none is ever shown without the system.
package com.BrasaLin.Echos;

public class SurveyView
{
}
