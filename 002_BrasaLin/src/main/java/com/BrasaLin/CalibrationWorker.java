package com.BrasaLin;

import com.SoldeBex.Map.HashMap_Integers;

// One thread's share of the term solve: its picks (time, shot row, receiver row, trace row) and its model copy.
// A run gathers the residuals into the copy; the last iteration also keeps them per station and per trace (output).
public class CalibrationWorker
{
	// per trace: its row split into section and row, and its final residual (ms)
	public static class Output
	{
		protected final int[][] rows;
		protected int count;

		public Output(int capacity) { rows = new int[capacity][3]; }
		public long rowCount() { return count; }
		public int getInt(long row, int column) { return rows[(int)row][column]; }
		public void add(long traceRow, int value)
		{
			rows[count][0] = (int)(traceRow % 1000000L);
			rows[count][1] = (int)(traceRow / 1000000L);
			rows[count++][2] = value;
		}
	}

	public final Object owner;
	public final int index;
	public final CalibrationModel model;
	public int iteration, iterationCount;
	public long processed;
	public double residual;
	public final int rowColumn = 0, sectionColumn = 1, valueColumn = 2;
	public Output output;
	public HashMap_Integers<Sample> shotData = new HashMap_Integers<Sample>(), receiverData = new HashMap_Integers<Sample>();
	protected float[] times;
	protected int[] shots, receivers;
	protected long[] traces;
	protected int count;

	public CalibrationWorker(Object owner, int index, CalibrationModel solver, int capacity)
	{
		this.owner = owner;
		this.index = index;
		model = new CalibrationModel(solver.shotTerms.length, solver.receiverTerms.length);
		model.copyFrom(solver);
		times = new float[capacity];
		shots = new int[capacity];
		receivers = new int[capacity];
		traces = new long[capacity];
		output = new Output(capacity);
	}

	public void addSample(float time, int shotRow, int receiverRow, long traceRow)
	{
		if (count >= times.length)
			return;
		times[count] = time;
		shots[count] = shotRow;
		receivers[count] = receiverRow;
		traces[count++] = traceRow;
	}

	// the samples are complete: the arrays are cut to their number
	public void flush()
	{
		times = java.util.Arrays.copyOf(times, count);
		shots = java.util.Arrays.copyOf(shots, count);
		receivers = java.util.Arrays.copyOf(receivers, count);
		traces = java.util.Arrays.copyOf(traces, count);
	}

	public void run()
	{
		double squares = 0;
		boolean last = iteration >= iterationCount;
		if (last)
			output = new Output(count);
		for (int i = 0; i < count; i++)
		{
			float e = model.residual(times[i], shots[i], receivers[i]);
			model.accumulate(shots[i], receivers[i], e);
			squares += e * e;
			processed++;
			if (last)
			{
				add(shotData, shots[i], e);
				add(receiverData, receivers[i], e);
				output.add(traces[i], Math.round(e));
			}
		}
		residual = count > 0 ? Math.sqrt(squares / count) : 0.0;
	}

	protected static void add(HashMap_Integers<Sample> data, int row, float residual)
	{
		Sample sample = data.get(row);
		if (sample == null)
		{
			sample = new Sample();
			sample.key = row;
			data.put(sample, row);
		}
		sample.count++;
		sample.primarySum += residual;
		sample.secondarySum += residual * residual;
	}

	// adds this worker's per-station sums into the target
	public void collect(HashMap_Integers<Sample> target, HashMap_Integers<Sample> data)
	{
		for (Sample sample : data.getValues())
		{
			Sample total = target.get(sample.key);
			if (total == null)
			{
				total = new Sample();
				total.key = sample.key;
				target.put(total, sample.key);
			}
			total.count += sample.count;
			total.primarySum += sample.primarySum;
			total.secondarySum += sample.secondarySum;
		}
	}
}
