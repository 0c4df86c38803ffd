// Stand-in for the seismic-processing system's Java API (a native host program that is not available): a gather of traces read from a trace file. No trace file opens, so none exists.
package com.BrasaLin.Echos;

public interface XtParadigmTfGather
{
	int findHeader(String name);
	int getHeaderIndex(String name);
	int getHeaderType(String name);
	int getInt(int trace, int header);
	float getFloat(int trace, int header);
	double getDouble(int trace, int header);
	int getSampleCount();
	double getSampleInterval();
	int getTraceCount();
	void readSamples(int trace, SampleSettings samples, int count);
	void readSamples(int trace, SampleSpec samples, int count);
}
