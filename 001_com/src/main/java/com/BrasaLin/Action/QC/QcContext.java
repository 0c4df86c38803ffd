package com.BrasaLin.Action.QC;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.PickSet;
import com.BrasaLin.Stack.SemblanceScanner;
import com.BrasaLin.Stack.StackLocation;

// The velocity semblance of each profile of a seismic line after the processing sequence: the scanner finds the
// local slope between the profile's traces (trace n at offset n x trace spacing, those within the offset range),
// each slope within the time range adds its coherence squared to the bin of its velocity; the peak bin of a
// profile is its pick. The gathers that cannot be read or processed are counted as failures.
public class QcContext extends BaseAction
{
	public SeismicLine seismicLine;
	public EnsembleWorker_Sequence worker;
	public com.BrasaLin.Stack.StackParameters parameters = new com.BrasaLin.Stack.StackParameters();
	public int processed = 0, rejected = 0;

	public boolean execute(IProgressMonitor monitor)
	{
		processed = rejected = 0;
		int count = seismicLine.getEntryCount(), velocities = parameters.getVelocityCount();
		double spacing = parameters.getTraceSpacing(), minVelocity = parameters.getMinVelocity();
		float[][] values = new float[count][velocities];
		PickSet picks = seismicLine.getPicks();
		picks.clear();
		seismicLine.minValue = seismicLine.maxValue = 0;
		Ensemble ensemble = new Ensemble();
		for (int i = 0; i < count && !cancelled; i++)
		{
			StackLocation location = new StackLocation();
			picks.add(location);
			try
			{
				seismicLine.readTrace(i, ensemble);
				Ensemble gather = worker.work(ensemble);
				if (gather == null)
				{
					rejected++;
					continue;
				}
				processed++;
				for (int t = gather.traceCount() - 1; t >= 0; t--)
					if (t * spacing < parameters.getMinOffset() || t * spacing > parameters.getMaxOffset())
						gather.removeTrace(t);
				SemblanceScanner scanner = new SemblanceScanner();
				scanner.scan(gather, 2, (float)parameters.getGateWidth(), (float)(1000 * spacing / minVelocity));
				if (scanner.coherence == null)
					continue;
				float dt = gather.trace(0).data().getSampleInterval(), first = gather.trace(0).data().getFirstSampleCoord_WithShifts();
				float[] strongest = new float[velocities];
				int[] times = new int[velocities];
				int peak = 0;
				for (int t = 0; t < scanner.coherence.length; t++)
					for (int s = Math.max(0, (int)((parameters.getStart() - first) / dt)); s < scanner.coherence[t].length && first + s * dt <= parameters.getEnd(); s++)
					{
						double slope = Math.abs(scanner.shifts[t][s]) * dt;
						int k = slope > 0 ? (int)Math.round((1000 * spacing / slope - minVelocity) / (parameters.getMaxVelocity() - minVelocity) * (velocities - 1)) : -1;
						if (k < 0 || k >= velocities)
							continue;
						float weight = scanner.coherence[t][s] * scanner.coherence[t][s];
						values[i][k] += weight;
						if (weight > strongest[k])
						{
							strongest[k] = weight;
							times[k] = Math.round(first + s * dt);
						}
						if (values[i][k] > values[i][peak])
							peak = k;
					}
				if (values[i][peak] > 0)
					location.setPick(times[peak], parameters.getVelocity(peak));
				seismicLine.maxValue = Math.max(seismicLine.maxValue, values[i][peak]);
			}
			catch (Exception e) { ExceptionMonitor.add(e); rejected++; }
			setPercentDone(100.0 * (i + 1) / count);
		}
		seismicLine.values = values;
		Messenger.broadcast(Messenger.Message.ProfileSemblanceRecomputed, this, seismicLine);
		failed = count > 0 && processed == 0;
		return !failed;
	}
}
