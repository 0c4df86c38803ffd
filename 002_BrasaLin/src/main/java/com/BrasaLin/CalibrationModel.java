package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionModel;

import java.util.HashMap;

// Surface-consistent terms of a pick time: time = shot term + receiver term, per shot and receiver table row.
// Iterations gather residuals (accumulate, mergeInto) and correct the terms from their damped means (adjust); a term
// changes only where at least minimum residuals reached it and they agree (|sum| / sum of |residual|) to correlation.
public class CalibrationModel
{
	public static final String ShotColumn = "ShotTerm", ReceiverColumn = "ReceiverTerm";
	public float damping = 100f, correlation = 0f;
	public int minimum = 1;
	public boolean forward = true;
	public float[] shotTerms, receiverTerms;
	protected double[] shotSum, receiverSum, shotAbsolute, receiverAbsolute;
	protected int[] shotCount, receiverCount;
	public HashMap_Integers<Sample> shotResults = new HashMap_Integers<Sample>(), receiverResults = new HashMap_Integers<Sample>();
	public HashMap_Integers<Sample> shotEntries = new HashMap_Integers<Sample>(), receiverEntries = new HashMap_Integers<Sample>();
	protected final HashMap<String, HashMap<Integer, Float>> imported = new HashMap<String, HashMap<Integer, Float>>();

	public CalibrationModel(int shots, int receivers)
	{
		shotTerms = new float[shots];
		receiverTerms = new float[receivers];
		reset();
	}

	// sized to the project's shot and receiver tables
	public CalibrationModel()
	{
		this(RefractionModel.getInstance().shotTable().row_count(), RefractionModel.getInstance().receiverTable().row_count());
	}

	public History history() { return RefractionModel.getInstance().getHistory(); }

	public void reset()
	{
		shotSum = new double[shotTerms.length];
		receiverSum = new double[receiverTerms.length];
		shotAbsolute = new double[shotTerms.length];
		receiverAbsolute = new double[receiverTerms.length];
		shotCount = new int[shotTerms.length];
		receiverCount = new int[receiverTerms.length];
	}

	public void copyFrom(CalibrationModel other)
	{
		shotTerms = other.shotTerms.clone();
		receiverTerms = other.receiverTerms.clone();
		damping = other.damping;
		reset();
	}

	public float residual(float time, int shotRow, int receiverRow)
	{
		return time - shotTerms[shotRow] - receiverTerms[receiverRow];
	}

	public void accumulate(int shotRow, int receiverRow, float residual)
	{
		shotSum[shotRow] += residual;
		shotAbsolute[shotRow] += Math.abs(residual);
		shotCount[shotRow]++;
		receiverSum[receiverRow] += residual;
		receiverAbsolute[receiverRow] += Math.abs(residual);
		receiverCount[receiverRow]++;
	}

	public void mergeInto(CalibrationModel target)
	{
		for (int i = 0; i < shotSum.length; i++) { target.shotSum[i] += shotSum[i]; target.shotAbsolute[i] += shotAbsolute[i]; target.shotCount[i] += shotCount[i]; }
		for (int i = 0; i < receiverSum.length; i++) { target.receiverSum[i] += receiverSum[i]; target.receiverAbsolute[i] += receiverAbsolute[i]; target.receiverCount[i] += receiverCount[i]; }
	}

	// corrects each term by fraction of its damped mean residual, at most the threshold narrowed over the iterations
	// (threshold at the first, threshold / iterations at the last), in steps each within lower..upper times the term
	// before it; mode 1 corrects the shot and receiver terms together, mode 0 one side an iteration in turn (the shots
	// first when forward)
	public void adjust(int steps, int mode, float upper, float lower, float fraction, int iterations, int iteration, float threshold)
	{
		float limit = threshold * (Math.max(1, iterations) - iteration + 1) / Math.max(1, iterations);
		boolean shots = (iteration % 2 == 1) == forward;
		if (mode != 0 || shots)
			correct(shotTerms, shotSum, shotAbsolute, shotCount, steps, upper, lower, fraction, limit);
		if (mode != 0 || !shots)
			correct(receiverTerms, receiverSum, receiverAbsolute, receiverCount, steps, upper, lower, fraction, limit);
	}

	protected void correct(float[] terms, double[] sums, double[] absolute, int[] counts, int steps, float upper, float lower, float fraction, float threshold)
	{
		for (int i = 0; i < terms.length; i++)
		{
			if (counts[i] < Math.max(1, minimum) || Math.abs(sums[i]) < correlation * absolute[i])
				continue;
			float change = (float)Math.max(-threshold, Math.min(threshold, fraction * sums[i] / (counts[i] + 0.01 * damping)));
			for (int step = 0; step < Math.max(1, steps); step++)
			{
				float term = terms[i] + change / Math.max(1, steps);
				if (terms[i] > 0f)
					term = Math.max(terms[i] * lower, Math.min(terms[i] * upper, term));
				terms[i] = term;
			}
		}
	}

	public void scale(float factor)
	{
		for (int i = 0; i < shotTerms.length; i++) shotTerms[i] *= factor;
		for (int i = 0; i < receiverTerms.length; i++) receiverTerms[i] *= factor;
	}

	// the terms' shared constant split evenly (shot and receiver terms moved to the same mean, each sum of a shot and a
	// receiver term kept), and the residual sums cleared for the next iteration
	public void update()
	{
		double shift = 0.5 * (mean(shotTerms) - mean(receiverTerms));
		for (int i = 0; i < shotTerms.length; i++) shotTerms[i] -= shift;
		for (int i = 0; i < receiverTerms.length; i++) receiverTerms[i] += shift;
		reset();
	}

	protected static double mean(float[] terms)
	{
		double sum = 0;
		for (float t : terms) sum += t;
		return terms.length > 0 ? sum / terms.length : 0;
	}

	// the last update, told to the station views
	public void finish()
	{
		update();
		shotsChanged();
		receiversChanged();
	}

	public float[][] snapshot() { return new float[][] { shotTerms.clone(), receiverTerms.clone() }; }

	// writes the terms into the shot and receiver tables' term columns
	public void store(float[][] terms)
	{
		RefractionModel model = RefractionModel.getInstance();
		write(model.shotTable(), ShotColumn, terms[0]);
		write(model.receiverTable(), ReceiverColumn, terms[1]);
	}

	protected static void write(Table_Abstract table, String name, float[] values)
	{
		int column = table.column_exists(name) ? table.column_indexOfColumn(name) : table.column_append(name, DataType.Double);
		for (int row = 0; row < Math.min(values.length, table.row_count()); row++)
			table.putDouble(row, column, values[row]);
	}

	// fixed values from a table: ids from keyColumn, values from valueColumn, rows whose flagColumn is not zero
	public void importColumn(String name, Table_Abstract table, String keyColumn, String flagColumn, String valueColumn)
	{
		HashMap<Integer, Float> values = new HashMap<Integer, Float>();
		int key = table.column_indexOfColumn(keyColumn), flag = table.column_indexOfColumn(flagColumn), value = table.column_indexOfColumn(valueColumn);
		for (int row = 0; row < table.row_count(); row++)
			if (table.getDouble(row, flag) != 0.0)
				values.put(table.getInt(row, key), (float)table.getDouble(row, value));
		imported.put(name, values);
	}

	// sets the terms of the stations that imported values name (the shot ones, then the receiver ones)
	public void applyImported(String shotName, String receiverName)
	{
		RefractionModel model = RefractionModel.getInstance();
		apply(imported.get(shotName), model.shotTable(), shotTerms);
		apply(imported.get(receiverName), model.receiverTable(), receiverTerms);
	}

	protected static void apply(HashMap<Integer, Float> values, Table_Abstract table, float[] terms)
	{
		if (values == null)
			return;
		for (int row = 0; row < Math.min(terms.length, table.row_count()); row++)
			if (values.containsKey(table.getInt(row, 0)))
				terms[row] = values.get(table.getInt(row, 0));
	}

	public void commit()
	{
		store(snapshot());
		shotsChanged();
		receiversChanged();
	}

	public void shotsChanged() { Messenger.broadcast(Messenger.Message.ShotGeometryChanged, this, null); }
	public void receiversChanged() { Messenger.broadcast(Messenger.Message.ReceiverGeometryChanged, this, null); }
}
