package com.BrasaLin.Geometry;

// names of the two queries of a geometry project
public class QueryKey
{
	public static final String FIRST = "FirstQuery", SECOND = "SecondQuery";
}
