// Stand-in for the seismic-processing system's Java API (a native host program that is not available): the counts of an import of survey records into project tables.
package com.BrasaLin.Echos;

public class ImportResult
{
	public int total;
	public int created;
	public int updated;
	public int skipped;
}
