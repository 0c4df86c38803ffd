/*
 * Holds defaults for a processing task's options as public fields, and its constructor sets the
 * inherited task flags, for example a batch size of 512. Its only working method,
 * normalizeEntries, turns per-sample accumulated sums into means and re-keys the samples by a
 * value looked up in a table column. Callers pass a map whose samples hold sums and counts and
 * receive a new map, or null if any step throws.
 */
package com.BrasaLin;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.util.ArrayList;

//=================================================================
// This class provides a preconfigured and customizable container for all kinds of
// processing options, variables, etc.
public class ProcessingConfig extends AbstractWorkerTask
{
	//=================================================================
	// Local Properties

	public int depth            = 2;
	public int sampleCount      = 10;
	public double maxRange      = 12000.0;
	public double minRange      = 0.0;
	public double stepSize      = 1000.0;
	public int iterations       = 3;
	public boolean useSmoothing = false;
	/**
	 * strings is static, so it is already filled when this instance field is set, even though it
	 * is declared further down.
	 */
	public String methodName    = strings[0];
	public double minLength     = 0.0;

	public CalibrationModel filter;

	public boolean enabled2  = false;
	public double threshold = 0.0;
	public double angle     = Math.PI/4.0;
	public boolean reverse   = false;
	public double limit     = 20000;
	public double spacing   = 200;
	public boolean verbose   = false;
	public int scale = 1;
	public boolean skipEmpty = false;
	public String inputName = "";
	public String outputName = "";
	public String columnName = "";
	public String attributeName = "";
	public String description = "";

	//=================================================================
	// Constructor

	public ProcessingConfig()
	{
		//=================================================================
		// Inherited fields

		requiresInput = true;
		taskName = strings[1];
		writesOutput = false;
		batchSize    = 512;
		enabled      = true;
		finished     = false;
	}

	//=================================================================
	// Functions

	// Re-keys each sample by the table value at its index and divides its sums by its count.
	protected HashMap_Integers<Sample> normalizeEntries(Table_Abstract table, String column, HashMap_Integers<Sample> samples)
	{
		try
		{
			HashMap_Integers<Sample> local = new HashMap_Integers<Sample>();
			int colIndex = table.column_indexOfColumn(column);

			// The cast through the raw ArrayList lets the values be iterated as Sample; an element
			// of another type throws here and ends in the catch below.
			for(Sample sample : (ArrayList<Sample>) (ArrayList) samples.getValues())
			{
				// The old index is used as a row number in the table, and the value read from that
				// row replaces it, so the sample is mutated in place even in the caller's map.
				sample.index   = table.getInt(sample.index, colIndex);
				// Turns the accumulated sum into a mean: an average holding 30 with count 3
				// becomes 10; deviation is divided the same way.
				sample.average = sample.average/sample.count;
				sample.deviation       = sample.deviation/sample.count;

				sample.current = sample.average;

				// This map's put takes the value first and the key second.
				local.put(sample, sample.index);
			}
			return local;
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
		// Reached only after an exception, so callers must handle a null result.
		return null;
	}

	@Override public boolean execute(IProgressMonitor progress) { return false; }

	//=================================================================
	// Strings

	private static final String[] strings = new String[] {
			""
			,""
	};
}
