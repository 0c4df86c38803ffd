// Stand-in for the seismic-processing system's Java API (a native host program that is not available): the counts of a transfer of survey records into project tables.
package com.BrasaLin.Echos;

public class ShotResult
{
	public int first;
	public int second;
	public int third;
	public int fourth;
	public int shotCount;
	public int writtenCount;
	public int recordCount;
	public int lineCount;
	public int pointCount;
	public int stationCount;
	public int skippedCount;
}
