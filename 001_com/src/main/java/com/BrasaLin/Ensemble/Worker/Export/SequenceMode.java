package com.BrasaLin.Ensemble.Worker.Export;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

// the kind of sequence being run: export steps write only in processing runs
public class SequenceMode
{
	public static EnsembleWorker_Sequence.SequenceType current = EnsembleWorker_Sequence.SequenceType.Interactive;
}
