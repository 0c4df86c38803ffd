// Stand-in for the seismic-processing system's Java API (a native host program that is not available): an entry found by a line query.
package com.BrasaLin.Echos;

public interface QueryEntry
{
	String getName();
}
