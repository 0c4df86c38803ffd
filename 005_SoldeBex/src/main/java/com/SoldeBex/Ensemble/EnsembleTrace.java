/*
 * One trace of an ensemble: header values, sample data, named supplemental arrays, geometry and
 * pick-error records, and a set of flags. Header values are indexed by the owning ensemble's
 * dictionary and grow on demand when that dictionary gains entries. copyTo deep-copies header
 * values, samples, supplemental arrays, flags and keys into another trace; paint info, the raw
 * record and the error records stay behind.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Column_Double;
import com.SoldeBex.Data.FloatArrayWrapper;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;

public class EnsembleTrace
{
	public static class PaintInfo
	{
		public boolean selected = true;
		public boolean highlighted = false;
		public boolean i = true;
		public boolean h = false;
	}

	public static class DelayTimePickError
	{
		public int step = 0;
		public float error = -9999.0F;
	}

	public static class GeometryError
	{
		/**
		 * Shares Ensemble.MaxDelayLayers, so there is one delay slot per refractor layer.
		 */
		public static final int MaxFold = Ensemble.MaxDelayLayers;

		public int fold = 0;
		public float pickTime = 0;
		public double shotX, shotY, receiverX, receiverY;
		public double shotShiftX, shotShiftY, receiverShiftX, receiverShiftY;
		public double initialShotShiftX, initialShotShiftY, initialReceiverShiftX, initialReceiverShiftY;
		public float[] shotDelays = new float[MaxFold];
		public float[] receiverDelays = new float[MaxFold];
		public double offset, azimuth;
		// display copies: i fold, q/r receiver shift, s/t shot shift; pixelX/pixelY the pixel position
		public int i = 0;
		public double q, r, s, t;
		public int pixelX = -9999, pixelY = -9999;

		/**
		 * The four initial shift values are left as they are.
		 */
		public void clear()
		{
			fold = 0;
			pickTime = 0;
			shotX = shotY = receiverX = receiverY = 0;
			shotShiftX = shotShiftY = receiverShiftX = receiverShiftY = 0;
			java.util.Arrays.fill(shotDelays, 0);
			java.util.Arrays.fill(receiverDelays, 0);
			offset = azimuth = 0;
			i = 0;
			q = r = s = t = 0;
			pixelX = pixelY = -9999;
		}

		// offset and azimuth from the shot to the receiver
		public void prepOffAz()
		{
			// atan2(dx, dy) measures the angle from +Y toward +X, in radians from -π to π. For dx
			// 3 and dy 4, the offset is 5 and the azimuth is about 0.6435; a receiver due east
			// gives π/2.
			double dx = receiverX - shotX, dy = receiverY - shotY;
			offset = Math.sqrt(dx * dx + dy * dy);
			azimuth = Math.atan2(dx, dy);
		}
	}

	protected Ensemble ensemble;
	protected Column_Abstract headerValues = new Column_Double();
	protected FloatArrayWrapper samples = new FloatArrayWrapper();
	protected GeometryError geometryError = new GeometryError();
	protected DelayTimePickError pickError = new DelayTimePickError();
	protected LinkedHashMap<String, FloatArrayWrapper> supplementalData = new LinkedHashMap<String, FloatArrayWrapper>();

	public PaintInfo paintInfo = new PaintInfo();
	public ByteBuffer rawTraceRecord = null;
	public double timeOffset = 0;
	public boolean dead = false, muted = false, excluded = false;
	public boolean flagged = false, l = false, mapped = false, t = false, picked = false, noiseFlag = false, biasFlag = false, dcBiasFlag = false;
	public boolean SelectedFlag = true, x = true, m = true;
	public int key = 0, B = 0, StackTraceID = 0, gatherKey = 0, groupKey = 0, stationId = 0, entryIndex = 0;

	public EnsembleTrace(Ensemble owner)
	{
		// The owner is fixed, and header() always sizes by its dictionary.
		ensemble = owner;
	}

	// the header values, one per entry of the ensemble's dictionary
	public Column_Abstract header()
	{
		// Grows only. If the dictionary gains a fifth entry, the next call resizes the values from
		// 4 to 5.
		int size = ensemble.dictionary().size();
		if (headerValues.size() < size)
			headerValues.resize(size);
		return headerValues;
	}

	public FloatArrayWrapper data()
	{
		return samples;
	}

	public boolean hasData()
	{
		return samples.length() > 0;
	}

	public boolean traceOkay()
	{
		// Any one of the three flags makes the trace not okay.
		return !dead && !muted && !excluded;
	}

	public GeometryError geometryErrorData()
	{
		return geometryError;
	}

	public DelayTimePickError delayTimePickErrorData()
	{
		return pickError;
	}

	public void putSupplementalData(String name, float[] values, float sampleInterval, float firstSampleCoord)
	{
		FloatArrayWrapper wrapper = new FloatArrayWrapper();
		// The array is copied in full. An existing name is replaced, and LinkedHashMap keeps its
		// original position in iteration order.
		wrapper.insertArray(values, values.length);
		wrapper.setSampleInterval(sampleInterval);
		wrapper.setFirstSampleCoord(firstSampleCoord);
		supplementalData.put(name, wrapper);
	}

	// the samples scaled to a largest magnitude of one
	public float[] normalize()
	{
		float[] values = new float[samples.length()];
		samples.copyToArray(values);
		float peak = 0;
		for (float value : values)
			peak = Math.max(peak, Math.abs(value));
		// The check skips division for empty or all-zero samples. [2, -4, 1] becomes [0.5, -1,
		// 0.25]. A NaN sample makes the peak NaN, so the values come back unscaled.
		if (peak > 0)
			for (int n = 0; n < values.length; n++)
				values[n] /= peak;
		return values;
	}

	protected void copyTo(EnsembleTrace other)
	{
		// Values are copied by position, so they line up only when both dictionaries list the same
		// entries in the same order, as copyToOtherEnsemble arranges.
		Column_Abstract source = header(), target = other.header();
		for (int n = 0; n < source.size(); n++)
			target.putDouble(n, source.getDouble(n));
		// Without samples here, the target's samples are left as they were.
		if (hasData())
		{
			float[] values = samples.cloneData();
			FloatArrayWrapper data = other.data();
			data.insertArray(values, values.length);
			data.setSampleInterval(samples.getSampleInterval());
			// The start is taken from getFirstSampleCoord_WithShifts, not from a plain
			// first-sample value.
			data.setFirstSampleCoord(samples.getFirstSampleCoord_WithShifts());
		}
		for (String name : supplementalData.keySet())
		{
			FloatArrayWrapper extra = supplementalData.get(name);
			other.putSupplementalData(name, extra.cloneData(), extra.getSampleInterval(), extra.getFirstSampleCoord_WithShifts());
		}
		// paintInfo, rawTraceRecord, geometryError and pickError are not copied.
		other.timeOffset = timeOffset;
		other.dead = dead;
		other.muted = muted;
		other.excluded = excluded;
		other.l = l;
		other.flagged = flagged;
		other.mapped = mapped;
		other.t = t;
		other.picked = picked;
		other.noiseFlag = noiseFlag;
		other.biasFlag = biasFlag;
		other.dcBiasFlag = dcBiasFlag;
		other.SelectedFlag = SelectedFlag;
		other.x = x;
		other.m = m;
		other.key = key;
		other.B = B;
		other.StackTraceID = StackTraceID;
		other.gatherKey = gatherKey;
		other.groupKey = groupKey;
		other.stationId = stationId;
		other.entryIndex = entryIndex;
	}
}
