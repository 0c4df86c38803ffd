/*
 * Holds an ordered list of traces whose header values are read by position in one shared header
 * dictionary. Filtering and sorting first look up an entry index by table and column, then remove
 * or reorder the traces in place. copyToOtherEnsemble replaces another ensemble's entries and
 * traces with deep copies and carries over the solved-location and azimuth fields. Until
 * prepDelayTimeAnalysisIndices runs, the four delay and velocity index arrays hold zeros.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Math.AzimuthSelector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Ensemble
{
	/**
	 * Also sizes the per-trace delay arrays in EnsembleTrace.GeometryError.
	 */
	public static final int MaxDelayLayers = 10;

	/**
	 * The defaults mark it unset: valid is false and station is -1.
	 */
	public static class PredictedCoordinates
	{
		public boolean valid = false;
		public int station = -1;
		public double headerX = 0;
		public double headerY = 0;
		public double shiftX = 0;
		public double shiftY = 0;
		public double b = 0;
		public double d = 0;
	}

	protected EnsembleHeaderDictionary headerDictionary;
	protected ArrayList<EnsembleTrace> traces = new ArrayList<EnsembleTrace>();
	protected EnsembleFirstBreakPickPlotData plotData = new EnsembleFirstBreakPickPlotData();
	protected PredictedCoordinates coordinates = new PredictedCoordinates();

	/**
	 * Each slot gets a dictionary entry index per refractor layer from
	 * prepDelayTimeAnalysisIndices.
	 */
	public int[] shotDelayIndices = new int[MaxDelayLayers];
	public int[] recvDelayIndices = new int[MaxDelayLayers];
	public int[] shotVelocityIndices = new int[MaxDelayLayers];
	public int[] recvVelocityIndices = new int[MaxDelayLayers];

	public boolean hasSolvedLocation = false;
	public double solvedX = 0;
	public double solvedY = 0;
	public double shiftAngle = 0;
	public double shiftDistance = 0;
	public boolean azimuthComputed = false;
	public double centerX = 0;
	public double centerY = 0;
	public double azimuth = 0;
	public double offset = 0;

	public Ensemble()
	{
		// A fresh, empty dictionary, shared with no other ensemble.
		this(new EnsembleHeaderDictionary());
	}

	public Ensemble(EnsembleHeaderDictionary dictionary)
	{
		// Kept by reference, so ensembles built on the same dictionary, as EnsembleGroupManager's
		// groups are, see each other's added entries.
		headerDictionary = dictionary;
	}

	public EnsembleHeaderDictionary dictionary()
	{
		return headerDictionary;
	}

	public int traceCount()
	{
		return traces.size();
	}

	public int traceCount_Okay()
	{
		// Counts the traces that are not dead, muted or excluded, which are the ones
		// removeKilledTraces keeps.
		int count = 0;
		for (EnsembleTrace trace : traces)
			if (trace.traceOkay())
				count++;
		return count;
	}

	public EnsembleTrace trace(int index)
	{
		return traces.get(index);
	}

	public EnsembleTrace addTrace()
	{
		// The new trace is owned by this ensemble, so its header() sizes itself to this
		// dictionary.
		EnsembleTrace trace = new EnsembleTrace(this);
		traces.add(trace);
		return trace;
	}

	// adds a trace that stays owned by another ensemble sharing this dictionary
	protected void addExistingTrace(EnsembleTrace trace)
	{
		traces.add(trace);
	}

	public void removeTrace(int index)
	{
		traces.remove(index);
	}

	public void removeKilledTraces()
	{
		traces.removeIf(trace -> !trace.traceOkay());
	}

	// clearDictionary also drops the header entries
	public void clearTraces(boolean clearDictionary)
	{
		// Dictionary entries survive unless asked, so a refill keeps the same header indices.
		traces.clear();
		if (clearDictionary)
			headerDictionary.removeAll();
	}

	public EnsembleFirstBreakPickPlotData pickPlotData()
	{
		return plotData;
	}

	public PredictedCoordinates predictedCoordinates()
	{
		return coordinates;
	}

	// replaces the other ensemble's dictionary and traces with copies of this one's
	public void copyToOtherEnsemble(Ensemble other)
	{
		// The dictionary is replaced before any trace is added, so copyTo, which sizes each target
		// header from other's dictionary, has room for every entry. other keeps its own dictionary
		// object, so ensembles sharing it see the new entries too.
		other.traces.clear();
		other.headerDictionary.assign(headerDictionary);
		for (EnsembleTrace trace : traces)
			trace.copyTo(other.addTrace());
		// plotData, coordinates and the delay index arrays are not carried over.
		other.hasSolvedLocation = hasSolvedLocation;
		other.solvedX = solvedX;
		other.solvedY = solvedY;
		other.shiftAngle = shiftAngle;
		other.shiftDistance = shiftDistance;
		other.azimuthComputed = azimuthComputed;
		other.centerX = centerX;
		other.centerY = centerY;
		other.azimuth = azimuth;
		other.offset = offset;
	}

	@Override
	public Ensemble clone()
	{
		// The copy gets its own dictionary rather than sharing this one.
		Ensemble copy = new Ensemble();
		copyToOtherEnsemble(copy);
		return copy;
	}

	// keeps the traces whose header value lies within [minimum, maximum]
	public void filter(String table, String column, double minimum, double maximum)
	{
		// Throws IllegalArgumentException before any trace is removed when the entry is missing.
		// With minimum 10 and maximum 20, values 10 and 20 stay and 9.5 goes; a NaN value fails
		// both comparisons and stays.
		int index = headerDictionary.getEntryIndex(table, column);
		traces.removeIf(trace -> {
			double value = trace.header().getDouble(index);
			return value < minimum || value > maximum;
		});
	}

	public void filterAzimuth(AzimuthSelector selector)
	{
		// Runs before the lookup, because getEntryIndex throws if the azimuth entry does not exist
		// yet.
		Tools_Ensemble.computeAzimuthAndOffset(this);
		int index = headerDictionary.getEntryIndex(Tools_Ensemble.TraceTable, Tools_Ensemble.AzimuthColumn);
		traces.removeIf(trace -> !selector.accept(trace.header().getDouble(index)));
	}

	public void sortInt(int start, String table1, String column1, String table2, String column2)
	{
		int first = headerDictionary.getEntryIndex(table1, column1);
		int second = headerDictionary.getEntryIndex(table2, column2);
		// Ties on the first entry are broken by the second; keys (2,5), (1,9), (2,1) end as (1,9),
		// (2,1), (2,5).
		sort(start, Comparator.<EnsembleTrace>comparingInt(t -> t.header().getInt(first)).thenComparingInt(t -> t.header().getInt(second)));
	}

	public void sortLong(int start, String table1, String column1, String table2, String column2)
	{
		int first = headerDictionary.getEntryIndex(table1, column1);
		int second = headerDictionary.getEntryIndex(table2, column2);
		sort(start, Comparator.<EnsembleTrace>comparingLong(t -> t.header().getLong(first)).thenComparingLong(t -> t.header().getLong(second)));
	}

	public void sortDouble(int start, String table, String column)
	{
		int index = headerDictionary.getEntryIndex(table, column);
		// Double.compare places NaN after every number.
		sort(start, Comparator.<EnsembleTrace>comparingDouble(t -> t.header().getDouble(index)));
	}

	// sorts the traces from index start on; the sort is stable
	protected void sort(int start, Comparator<EnsembleTrace> order)
	{
		// A negative start counts as 0; a start past the trace count makes subList throw. Sorting
		// the view reorders the backing list itself.
		List<EnsembleTrace> part = traces.subList(Math.max(0, start), traces.size());
		part.sort(order);
	}

	// header entries of the delay times and velocities of each refractor, for the shot and the receiver
	public void prepDelayTimeAnalysisIndices()
	{
		// addEntry returns an existing index, so repeated calls do not grow the dictionary. Layer
		// 3 uses the column name DelayColumn followed by "3".
		for (int layer = 0; layer < MaxDelayLayers; layer++)
		{
			shotDelayIndices[layer] = headerDictionary.addEntry(Tools_Ensemble.ShotTable, Tools_Ensemble.DelayColumn + layer, com.SoldeBex.Data.DataType.Float);
			recvDelayIndices[layer] = headerDictionary.addEntry(Tools_Ensemble.ReceiverTable, Tools_Ensemble.DelayColumn + layer, com.SoldeBex.Data.DataType.Float);
			shotVelocityIndices[layer] = headerDictionary.addEntry(Tools_Ensemble.ShotTable, Tools_Ensemble.VelocityColumn + layer, com.SoldeBex.Data.DataType.Float);
			recvVelocityIndices[layer] = headerDictionary.addEntry(Tools_Ensemble.ReceiverTable, Tools_Ensemble.VelocityColumn + layer, com.SoldeBex.Data.DataType.Float);
		}
	}
}
