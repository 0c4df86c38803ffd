// Stand-in for the seismic-processing system's Java API (a native host program that is not available): an entry found by a channel query.
package com.BrasaLin.Echos;

public interface EchoEntry
{
	String getId();
}
