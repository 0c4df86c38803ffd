/*
 * Holds the answers of the layer wizard and works out the new refractor from them. The constructor
 * calls reset for defaults and reload so the tables are ready at once. reload builds sources and
 * receivers from the project's shot and receiver tables, each row holding the id, the top
 * elevation from surface and the bottom from refractor. It also builds records with the thickness
 * of each row, top minus bottom. apply calls reload, copies the bottoms into a new Refracting
 * layer, shifts them by the datum, sets the velocity and appends the layer to the model.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;

// The answers of the delay-time model wizard: how the surface layer is set (layerMode) and how the refractor below
// it is set (delayMode), with the datum. reload works out the elevations they give at every shot (sources) and
// receiver (receivers); apply adds them to the model as a new refracting layer.
public class DelayModel
{
	public enum LayerMode
	{
		Surface, LayerSurface, FixedDepth, FixedElevation;
		/**
		 * Each constant's Description is its own name.
		 */
		public final String Description = name();
	}

	public enum DelayMode
	{
		FixedDepth, FixedElevation;
		public final String Description = name();
	}

	public String name = "", tiedModelName = "";
	public DelayTimeModel2.DatumMode datumMode = DelayTimeModel2.DatumMode.None;
	public LayerMode layerMode = LayerMode.Surface;
	public DelayMode delayMode = DelayMode.FixedDepth;
	public double depth, depthStep, elevation, fixedDepth, fixedElevation, thickness;
	public double overrideOffset, overrideValue, surfaceDelay, surfaceVelocity;
	public int layerIndex;
	public boolean overrideEnabled;
	public Table_Abstract sources = new Table_Memory(), receivers = new Table_Memory(), records = new Table_Memory();
	protected ArrayHelper model;
	protected static int[] flags = null;

	public static int[] getFlags() { return flags; }

	public DelayModel(ArrayHelper model)
	{
		this.model = model;
		reset();
		reload();
	}

	public ArrayHelper getRecords() { return model; }

	public void reset()
	{
		name = model.getModelName();
		tiedModelName = "";
		datumMode = DelayTimeModel2.DatumMode.None;
		layerMode = LayerMode.Surface;
		delayMode = DelayMode.FixedDepth;
		depth = fixedDepth = thickness = 200.0;
		depthStep = elevation = fixedElevation = overrideOffset = surfaceDelay = 0;
		overrideValue = surfaceVelocity = 100.0;
		// Counted from 1: layer 1 is the model's first record.
		layerIndex = 1;
		overrideEnabled = false;
	}

	// The elevation of the surface the new layer hangs from at one station.
	protected double surface(double stationElevation, double[] layerValues, int row)
	{
		switch (layerMode)
		{
			// LayerSurface hangs from another layer's elevation at the same row, or from the
			// station when that layer has no value there.
			case LayerSurface: return layerValues != null && row < layerValues.length ? layerValues[row] : stationElevation;
			// Station 350 with fixedDepth 200 gives 150.
			case FixedDepth: return stationElevation - fixedDepth;
			case FixedElevation: return fixedElevation;
			default: return stationElevation;
		}
	}

	protected double refractor(double top, int row)
	{
		// In FixedDepth the bottom drops a further depthStep per row: top 150, depth 200, step 2,
		// row 10 gives 150 - 200 - 20 = -70. In FixedElevation it is elevation everywhere.
		double value = delayMode == DelayMode.FixedDepth ? top - depth - depthStep * row : elevation;
		// When the thickness is under overrideOffset, the bottom is put overrideValue below the
		// top instead: top 100, elevation 95 and overrideOffset 10 give a thickness of 5, so the
		// bottom becomes 100 - 100 = 0.
		return overrideEnabled && top - value < overrideOffset ? top - overrideValue : value;
	}

	protected double[] layerValues(boolean receivers)
	{
		// An index out of range gives null, so LayerSurface falls back to station elevations.
		if (layerIndex < 1 || layerIndex > model.size())
			return null;
		ModelNode node = model.get(layerIndex - 1).getNode(ModelSlot.Elevation);
		return node == null ? null : receivers ? node.getReceiverValues() : node.getShotValues();
	}

	protected Table_Abstract compute(Table_Abstract stations, boolean receivers)
	{
		Table_Memory result = new Table_Memory();
		// The column order id, top, bottom is relied on: reload and apply read the top and bottom
		// as columns 1 and 2.
		int id = result.column_append(Tools_Ensemble.KeyColumn, DataType.Int), top = result.column_append(Pecos.getColNameElev(0), DataType.Double), bottom = result.column_append(Pecos.getColNameElev(1), DataType.Double);
		// Without a station table the result has its columns but no rows.
		if (stations == null)
			return result;
		int key = stations.column_indexOfColumn(Tools_Ensemble.KeyColumn), elev = stations.column_indexOfColumn(Pecos.getColNameElev(0));
		double[] layer = layerValues(receivers);
		for (int row = 0; row < stations.row_count(); row++)
		{
			int r = result.row_increment();
			// A missing elevation column counts as elevation 0.
			double t = surface(elev < 0 ? 0 : stations.getDouble(row, elev), layer, row);
			// A missing key column uses the row number as the id.
			result.putInt(r, id, key < 0 ? row : stations.getInt(row, key));
			result.putDouble(r, top, t);
			result.putDouble(r, bottom, refractor(t, row));
		}
		return result;
	}

	public void reload()
	{
		RefractionModel project = RefractionModel.getInstance();
		sources = compute(project.shotTable(), false);
		receivers = compute(project.receiverTable(), true);
		records = new Table_Memory();
		int depthColumn = records.column_append(Pecos.getColNameElev(1), DataType.Double);
		// Shot rows come first, then receiver rows, one thickness each.
		for (Table_Abstract t : new Table_Abstract[] { sources, receivers })
			for (int row = 0; row < t.row_count(); row++)
				records.putDouble(records.row_increment(), depthColumn, t.getDouble(row, 1) - t.getDouble(row, 2));
	}

	protected static double mean(double[] values)
	{
		double sum = 0;
		for (double v : values)
			sum += v;
		// An empty array gives 0 instead of 0 / 0.
		return values.length == 0 ? 0 : sum / values.length;
	}

	// Adds the refractor as a new layer, moved to a zero mean or to the mean of the first layer of another model.
	public void apply() throws Exception
	{
		// Rebuilt here so the layer matches the current answers and project tables.
		reload();
		ModelRecord record = new ModelRecord(ModelType.Refracting, model);
		ModelNode elevationNode = record.getNode(ModelSlot.Elevation), velocityNode = record.getNode(ModelSlot.Velocity);
		// Copies only rows present in both the node array and the table.
		for (int row = 0; row < elevationNode.getShotValues().length && row < sources.row_count(); row++)
			elevationNode.getShotValues()[row] = sources.getDouble(row, 2);
		for (int row = 0; row < elevationNode.getReceiverValues().length && row < receivers.row_count(); row++)
			elevationNode.getReceiverValues()[row] = receivers.getDouble(row, 2);
		double shift = 0;
		// Uses the shot mean only but shifts both arrays: shots -10, -20, -30 have mean -20, so
		// every value rises by 20.
		if (datumMode == DelayTimeModel2.DatumMode.ZeroMean)
			shift = -mean(elevationNode.getShotValues());
		// If the named model does not exist, the shift stays 0.
		if (datumMode == DelayTimeModel2.DatumMode.TieToAnother && ArrayHelper.nameExists(tiedModelName))
		{
			// Read from disk on each apply; the shot mean of its first layer becomes the target
			// mean.
			ArrayHelper tied = new ArrayHelper(tiedModelName);
			ModelNode other = tied.size() > 0 ? tied.get(0).getNode(ModelSlot.Elevation) : null;
			if (other != null)
				shift = mean(other.getShotValues()) - mean(elevationNode.getShotValues());
		}
		for (double[] values : new double[][] { elevationNode.getShotValues(), elevationNode.getReceiverValues() })
			for (int i = 0; i < values.length; i++)
				values[i] += shift;
		elevationNode.setValid(true);
		velocityNode.fill(surfaceVelocity);
		// Appending calls changed, so listeners see the new layer.
		model.addModel(record);
	}

	public String getModelDescription() { return name + " " + datumMode.name() + " " + tiedModelName; }
	public String getLayerDescription() { return layerMode.Description + " " + layerIndex + " " + fixedDepth + " " + fixedElevation + " " + surfaceVelocity + " " + surfaceDelay; }
	public String getDepthDescription() { return delayMode.Description + " " + depth + " " + depthStep + " " + elevation + " " + thickness; }
}
