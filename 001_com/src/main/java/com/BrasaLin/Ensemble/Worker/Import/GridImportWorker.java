/*
 * Acts as an ensemble source that produces one-trace ensembles by interpolating a trace at each
 * inline/crossline node of a grid, or steps through a range of sample values when the session is
 * not in grid mode. One of the range scans, computeGridRange or computeInlineRange, fills the
 * min/max bounds, the cursor and totalEnsembles from the session's trace table. Each
 * hasMoreEnsembles call then advances the cursor and refills the single shared ensemble, which
 * nextEnsemble hands out. The editor widget's fields are parsed into the same parameter keys that
 * hasMoreEnsembles reads when it first creates the interpolator.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Stack.ExecutionGuard;
import com.BrasaLin.Stack.InterpolatorRegistry;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class GridImportWorker extends EnsembleWorker_Base implements ItemListener {

	//
	// cached parameters
	//
	protected Ensemble outputEnsemble = null;
	/**
	 * Progress counters for percentDone: ensemblesDone grows by one per successful
	 * hasMoreEnsembles call, and totalEnsembles is set by whichever range scan ran last.
	 */
	protected long ensemblesDone = 0;
	protected long totalEnsembles = 0;

	protected long buffer[]=new long[1000];
	/**
	 * The one ensemble reused for every step; hasMoreEnsembles clears and refills it, so a caller
	 * must consume what nextEnsemble returns before advancing again.
	 */
	protected Ensemble ensemble = new Ensemble();

	/**
	 * Seeded with the opposite extremes so the first table row read replaces both bounds.
	 */
	protected int minSampleValue = Integer.MAX_VALUE;
	protected int maxSampleValue = Integer.MIN_VALUE;
	protected int currentSample;

	protected int minInline = Integer.MAX_VALUE;
	protected int maxInline = Integer.MIN_VALUE;
	protected int minCrossline = Integer.MAX_VALUE;
	protected int maxCrossline = Integer.MIN_VALUE;
	/**
	 * Grid cursor; inline varies fastest and crossline advances when inline wraps.
	 */
	protected int currentInline;
	protected int currentCrossline;

	protected RefractionModel session;
	protected ExecutionGuard interpolator;

	public GridImportWorker()
	{
		try
		{
			// Worker metadata comes from the static string table built in the static block below.
			workerName = strings[11];
			workerGroup = strings[4];
			workerDescription = strings[19];
			hidden = false;
			visible = true;
			isSource = true;
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	@Override
	public String uniqueID()
	{
		return strings[3];
	}

	/**
	 * Fallback sampling, replaced from parameters when the interpolator is first created.
	 */
	protected float sampleInterval = 4.0f;
	protected int sampleCount= 500;

	// scans the sample column; true if it spans more than one value
	protected boolean computeInlineRange()
	{
		try
		{
			// Reseeded on every call so a rescan never keeps bounds from an earlier table.
			minSampleValue = Integer.MAX_VALUE;
			maxSampleValue = Integer.MIN_VALUE;

			ITraceTable tt = session.getTraceData().traceTable();
			int sampleCol = tt.column_indexOfColumn(strings[22]);

			// read through table to establish min/max coord
			for (long i = 0; i < tt.rowCount(); i++)
			{
				int sample = tt.getInt(i, sampleCol);

				maxSampleValue = Math.max(maxSampleValue, sample);
				minSampleValue = Math.min(minSampleValue, sample);
			}

			// set currentSample to beginning
			currentSample = minSampleValue;

			// total number of ensembles (all the samples in the range)
			totalEnsembles = maxSampleValue - minSampleValue + 1;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}

		// With an empty table the bounds keep their seeds, and MAX_VALUE < MIN_VALUE makes this
		// false.
		return (minSampleValue < maxSampleValue);
	}

	// scans the inline and crossline columns; true if more than one inline is present
	protected boolean computeGridRange()
	{
		try
		{
			minInline = Integer.MAX_VALUE;
			maxInline = Integer.MIN_VALUE;
			minCrossline = Integer.MAX_VALUE;
			maxCrossline = Integer.MIN_VALUE;

			ITraceTable tt = session.getTraceData().traceTable();
			int inlineCol = tt.column_indexOfColumn(strings[18]);
			int crosslineCol = tt.column_indexOfColumn(strings[1]);

			// read through table to establish min/max coord
			for (long i = 0; i < tt.rowCount(); i++)
			{
				int inline = tt.getInt(i, inlineCol);
				int crossline = tt.getInt(i, crosslineCol);

				maxInline = Math.max(maxInline, inline);
				minInline = Math.min(minInline, inline);
				maxCrossline = Math.max(maxCrossline, crossline);
				minCrossline = Math.min(minCrossline, crossline);
			}

			// set currentInline and currentXline to beginning
			currentInline = (minInline - 1);
			currentCrossline = minCrossline;

			// total number of ensembles (all the grid in the range)
			totalEnsembles = (long) (maxInline - minInline + 1) * (maxCrossline - minCrossline + 1);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}

		return (minInline < maxInline);
	}

	@Override
	public boolean hasMoreEnsembles()
	{
		try {
			boolean snapUnsnapped = parameters.bool_get(strings[14], false);

			session.setSnapUnsnapped(snapUnsnapped);
			ensemble.clearTraces(false);

			RefractionModel icvsu = RefractionModel.instance();
			// The interpolator is created only once, from the first registered name, so sample
			// count and interval changed in the parameters later do not affect it.
			if (interpolator == null)
			{
				sampleCount = parameters.int_get(strings[10], 500);
				sampleInterval = (float)parameters.double_get(strings[16], 4.0);
				InterpolatorRegistry irex = icvsu.getInterpolatorRegistry();
				String interpolatorName = (String) irex.names().get(0);
				interpolator = irex.get(interpolatorName);
				interpolator.setSampling(0.0f, sampleInterval, sampleCount);
			}

			if (session.isGridMode())
			{
				// Example with inlines 10..12 and crosslines 5..6: calls yield (10,5), (11,5),
				// (12,5); the fourth wraps to inline 9, crossline 6, and yields (10,6); after
				// (12,6) the next wrap pushes crossline to 7 and returns false.
				if (currentInline >= maxInline)
				{
					currentInline = minInline - 1;
					currentCrossline++;
				}
				if (currentCrossline > maxCrossline)
				{
					return false;
				}
				currentInline++;

				icvsu.gridConversion().setInlineCrossline(currentInline, currentCrossline);
				// World x/y are read from the conversion object right after the node is set on it,
				// and they are also stored as trace headers.
				double x = icvsu.gridConversion().lastWorldX;
				double y = icvsu.gridConversion().lastWorldY;

				float trace[] = interpolator.interpolate(x, y);
				ensemble.clearTraces(false);

				EnsembleHeaderDictionary edd = ensemble.dictionary();

				//
				// add headers
				//
				int inlineDictRef = edd.addEntry(strings[17], strings[0], DataType.Int);
				int crosslineDictRef = ensemble.dictionary().addEntry(strings[5], strings[6], DataType.Int);
				int xDictRef = ensemble.dictionary().addEntry(strings[5], strings[21], DataType.Double);
				int yDictRef = ensemble.dictionary().addEntry(strings[5], strings[2], DataType.Double);


				//
				// now create ensemble
				//
				EnsembleTrace cmpEnsembleTrace = ensemble.addTrace();

				try {
					// The trace gets the same count and interval the interpolator was configured
					// with, starting at coordinate 0.
					cmpEnsembleTrace.data().insertArray(trace, sampleCount);
					cmpEnsembleTrace.data().setFirstSampleCoord(0.0f);
					cmpEnsembleTrace.data().setSampleInterval(sampleInterval);
					cmpEnsembleTrace.header().putInt(inlineDictRef, currentInline);
					cmpEnsembleTrace.header().putInt(crosslineDictRef, currentCrossline);
					cmpEnsembleTrace.header().putDouble(xDictRef, x);
					cmpEnsembleTrace.header().putDouble(yDictRef, y);
				} catch (Exception e)
				{
					throw wrapException(e);
				}
			}
			else
			{
				// Non-grid mode only moves the counter; the ensemble was cleared above and no
				// trace is added to it.
				if (currentSample >= maxSampleValue)
				{
					return false;
				}

				currentSample++;
			}

			session.setSnapUnsnapped(false);

			ensemblesDone++;

		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}

		return true;
	}

	public long getTotalEnsembles() {
		return totalEnsembles;
	}

	public long getEnsemblesDone() {
		return ensemblesDone;
	}

	@Override
	public double percentDone()
	{
		if (totalEnsembles > 0)
		{
			// Multiplying by 100.0 first keeps the division in floating point; 3 of 6 done gives
			// 50.0.
			return 100.0 * ensemblesDone / totalEnsembles;
		}
		else
		{
			return 0.0;
		}
	}

	@Override
	public Ensemble nextEnsemble()
	{
		return ensemble;
	}

	private final static String strings[];
	static
	{
		// Fills a 23-slot table, prefilled so that slots left unfilled are never null; two passes
		// run over an encoded composite, each with its own key and first chunk length.
		String decoded[] = new String[23];
		java.util.Arrays.fill(decoded, "");
		int j = 0;

		String composite = "";
		int length = "".length();
		int leap = 6;
		int key = 0x7f;
		boolean secondPart = false;

		for (int i = -1; ; )
		{
			// Each chunk starts one past the length marker, and both ends are clamped to the
			// composite length.
			String str = composite.substring(Math.min(++i, composite.length()), Math.min(i + leap, composite.length()));

			char chars[] = str.toCharArray();
			int limit = chars.length;
			for (int k = 0; limit > k; k++)
			{
				int mask;
				switch (k % 7)
				{
					case 0: mask = 0x46; break;
					case 1: mask = 0x64; break;
					case 2: mask = 0x15; break;
					case 3: mask = 0x36; break;
					case 4: mask = 0x69; break;
					case 5: mask = 0x5f; break;
					default: mask = 0x4e; break;
				}

				// Each char is XORed with the pass key combined with one of seven masks, chosen by
				// the char's position in the chunk.
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}

			String b = new String(chars).intern();
			decoded[j++] = b;

			// After the first chunk, each chunk's length is read from the char just before it;
			// when no chunk remains, the loop switches to the second pass or ends.
			if ((i += leap) < length)
			{
				// each following chunk length is stored in front of the chunk
				leap = composite.charAt(i);
				continue;
			}
			if (secondPart)
			{
				break;
			}

			// continue with the second encoded part
			secondPart = true;
			composite = "";
			length = "".length();
			leap = 4;
			key = 0x52;
			i = -1;
		}
		strings = decoded;
	}

	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if (widget == null) return;
			// The fallbacks 4.0 and 500 match the defaults hasMoreEnsembles uses for the same
			// parameter keys.
			double sampleInterval = Tools_Widget.extractDouble(sampleIntervalField, 4.0, 1.0, 0.0);
			int sampleCount = Tools_Widget.extractInteger(sampleCountField, 500, 5, 5000);

			parameters.double_put(strings[16], sampleInterval);
			parameters.int_put(strings[10], sampleCount);
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void reloadEditorWidgetFromParams() {
	}

	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}

	protected LinearLayoutWidget widget = null;
	protected JTextField sampleIntervalField, sampleCountField;

	@Override
	public JComponent editorWidget() throws Exception
	{
		try {
			// Built once and cached; later calls return the same widget.
			if (widget == null) {
				widget = LinearLayoutWidget.vert(3, null);

				String stringParameter = parameters.string_get(strings[15], strings[12]);
				sampleCountField = new JTextField(stringParameter);
				sampleIntervalField = new JTextField(parameters.string_get(strings[13], ""));

				GridLayoutWidget grid = widget.createGridLayoutWidget(0, 0);
				grid.addSimple(0, new JLabel(strings[8]), sampleIntervalField);
				grid.addSimple(0, new JLabel(strings[7]), sampleCountField);
				widget.addStretch(10);
				// The widget is already assigned here, so this call passes its null guard and
				// writes the new fields' values into the parameters.
				getParametersFromWidget();
			}
			return widget;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			// Logged, then rethrown unchanged to the caller.
			throw (e);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			// Any item change re-parses both text fields into the parameters.
			getParametersFromWidget();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void work(Ensemble input) throws Exception
	{
		try
		{
			// The input is kept as output 0, so outputValid(0) is true once work has received a
			// non-null ensemble.
			outputEnsemble = input;
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
			success = false;
			errorMessage= e.getMessage();
		}
	}

	public int outputCount()
	{
		return 1;
	}

	public boolean outputValid(int a) throws Exception
	{
		try
		{
			switch (a)
			{
				// Only index 0 exists, matching outputCount returning 1.
				case 0: return outputEnsemble != null;
				default: return false;
			}
		} catch (Exception e) {throw wrapException(e);}
	}

	public String outputName(int a) throws Exception
	{
		try {
			switch (a) {
				case 0:
					return strings[9];
				default:
					return strings[20];
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
	}

	@Override
	public Ensemble output(int a) throws Exception
	{
		try {
			switch (a)
			{
				case 0:
					// Every index other than 0 yields null.
					return outputEnsemble;
				default:
					return null;
			}
		} catch (Exception e) {

			throw wrapException(e);
		}
	}

	private static Exception wrapException(Exception e) {
		// Returns its argument, so each throw wrapException(e) rethrows the original exception.
		return e;
	}
}
