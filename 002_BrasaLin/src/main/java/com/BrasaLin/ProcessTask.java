/*
 * add() collects one partition of picks, flush() trims the arrays to them, and runTask() is then
 * called once per pass. Each pass snapshots the shared terms from result into solver, computes
 * every pick's residual there and merges solver back. Both steps hold result's lock so that
 * threads sharing it do not interleave. On the last pass it also fills the per-station bins and
 * the per-trace residuals, which collect() can sum across tasks.
 */
package com.BrasaLin;

import com.SoldeBex.Map.HashMap_Integers;

// One thread's share of the second term solver: its picks, a copy of the terms, and per station the residuals
// of the last pass (shotBins, receiverBins) and per trace its final residual (results).
public class ProcessTask
{
	public final Object owner;
	public final int index, partitions;
	public final HeaderCache result, solver;
	public int pass, passCount;
	public long progress;
	public double misfit;
	public final int rowColumn = 0, sectionColumn = 1, valueColumn = 2;
	public CalibrationWorker.Output results;
	public HashMap_Integers<Bin> shotBins = new HashMap_Integers<Bin>(), receiverBins = new HashMap_Integers<Bin>();
	protected float[] times;
	protected int[] shots, receivers;
	protected long[] traces;
	protected int count;

	public ProcessTask(Object owner, int index, HeaderCache result, long capacity, int partitions)
	{
		this.owner = owner;
		this.index = index;
		this.result = result;
		this.partitions = partitions;
		solver = new HeaderCache(result.shotTerms.length, result.receiverTerms.length);
		// Capacity is capped just below Integer.MAX_VALUE, since the JVM cannot allocate arrays
		// that long. add() drops picks beyond the cap.
		int n = (int)Math.min(capacity, Integer.MAX_VALUE - 8);
		times = new float[n];
		shots = new int[n];
		receivers = new int[n];
		traces = new long[n];
		results = new CalibrationWorker.Output(0);
	}

	public void add(float time, int shotRow, int receiverRow, long traceRow)
	{
		if (count >= times.length)
			return;
		times[count] = time;
		shots[count] = shotRow;
		receivers[count] = receiverRow;
		traces[count++] = traceRow;
	}

	// the picks are complete
	public void flush()
	{
		times = java.util.Arrays.copyOf(times, count);
		shots = java.util.Arrays.copyOf(shots, count);
		receivers = java.util.Arrays.copyOf(receivers, count);
		traces = java.util.Arrays.copyOf(traces, count);
	}

	// gathers the residuals against the current terms and adds them to the shared result
	public void runTask()
	{
		synchronized (result)
		{
			solver.copyFrom(result);
		}
		// The caller sets pass and passCount. Bins and results are built only once pass reaches
		// passCount.
		boolean last = pass >= passCount;
		if (last)
			results = new CalibrationWorker.Output(count);
		double squares = 0;
		for (int i = 0; i < count; i++)
		{
			float e = solver.residual(times[i], shots[i], receivers[i]);
			solver.accumulate(shots[i], receivers[i], e);
			squares += e * e;
			progress++;
			if (last)
			{
				bin(shotBins, shots[i]).add(e);
				bin(receiverBins, receivers[i]).add(e);
				// Math.round rounds the residual to the nearest whole number, with halves going
				// upward: 2.5 gives 3 and -2.5 gives -2.
				results.add(traces[i], Math.round(e));
			}
		}
		// RMS of this pass's residuals, or 0 with no picks. For example, residuals 3 and -4 give
		// sqrt(25/2) ≈ 3.54.
		misfit = count > 0 ? Math.sqrt(squares / count) : 0.0;
		synchronized (result)
		{
			solver.mergeInto(result);
		}
	}

	protected static Bin bin(HashMap_Integers<Bin> bins, int row)
	{
		Bin bin = bins.get(row);
		if (bin == null)
			bins.put(bin = new Bin(row), row);
		return bin;
	}

	public void collect(HashMap_Integers<Bin> target, HashMap_Integers<Bin> bins)
	{
		for (Bin bin : bins.getValues())
		{
			// Adds each bin into the target's bin with the same key, which is created empty when
			// absent, so totals from several tasks build up.
			Bin total = bin(target, bin.key);
			total.count += bin.count;
			total.sum += bin.sum;
			total.secondarySum += bin.secondarySum;
		}
	}
}
