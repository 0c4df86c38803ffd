/*
 * Appends each ensemble's trace headers to a comma-separated file named by the FileName parameter,
 * but only during processing runs. The started field carries state between calls: the first call
 * after a reset truncates the file and writes a Table.Column header line, and later calls append
 * value lines. resetInputWorker clears started, so the next run begins a fresh file.
 */
package com.BrasaLin.Ensemble.Worker.Export;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.BrasaLin.Ensemble.Worker.TraceStage;

import java.io.FileWriter;
import java.io.PrintWriter;

// writes the trace headers of each ensemble as comma-separated lines to a text file (in processing runs)
public class ExportStageB extends TraceStage
{
	public static final String FileKey = "FileName";

	protected boolean started = false;

	protected void process(Ensemble input) throws Exception
	{
		if (SequenceMode.current != EnsembleWorker_Sequence.SequenceType.Processing)
			return;
		EnsembleHeaderDictionary dictionary = input.dictionary();
		// FileWriter's second argument selects append mode. False on the first call truncates the
		// file; true afterwards appends. The writer is closed after every ensemble.
		try (PrintWriter out = new PrintWriter(new FileWriter(parameters.string_get(FileKey, ""), started)))
		{
			if (!started)
			{
				StringBuilder line = new StringBuilder();
				for (int i = 0; i < dictionary.size(); i++)
					line.append(i > 0 ? "," : "").append(dictionary.getEntry(i).Table).append('.').append(dictionary.getEntry(i).Column);
				out.println(line);
				started = true;
			}
			for (int t = 0; t < input.traceCount(); t++)
			{
				StringBuilder line = new StringBuilder();
				for (int i = 0; i < dictionary.size(); i++)
					line.append(i > 0 ? "," : "").append(input.trace(t).header().getString(dictionary.getEntry(i).Index));
				out.println(line);
			}
		}
	}

	public void resetInputWorker()
	{
		started = false;
	}
}
