package com.SoldeBex.Seismic;

import com.SoldeBex.Ensemble.Ensemble;

// A file of traces that fills the samples of the ensemble's traces whose file-index header names it.
public interface ISeismicFile
{
	String HEADER_TABLE = "Trace";
	String FILE_INDEX = "FileIndex";
	String FILE_TRACE = "FileTrace";

	void populateEnsembleWithData(Ensemble ensemble, int fileIndex);

	int samplesPerTrace();
}
