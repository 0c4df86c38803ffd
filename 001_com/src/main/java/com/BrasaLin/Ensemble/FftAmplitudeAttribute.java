/*
 * Looks up, for one ensemble, where the header columns needed by delay-time analysis sit in its
 * dictionary: shot and receiver coordinates, trace azimuth, and one shot and one receiver delay
 * column per layer. resolveIndices writes these positions into the public fields, and callers then
 * use them to read trace headers. A column the dictionary lacks gets whatever invalid index
 * getEntryIndex_ReturnInvalid returns.
 */
package com.BrasaLin.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;

// the trace-header columns the delay-time analysis reads from an ensemble (-1 where missing)
public class FftAmplitudeAttribute
{
	public int shotXIndex = -1, shotYIndex = -1, receiverXIndex = -1, receiverYIndex = -1, azimuthIndex = -1, pickIndex = -1;
	public int[] shotDelayIndices = new int[Ensemble.MaxDelayLayers], receiverDelayIndices = new int[Ensemble.MaxDelayLayers];

	public void resolveIndices(Ensemble ensemble)
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		shotXIndex = dictionary.getEntryIndex_ReturnInvalid(Tools_Ensemble.ShotTable, Tools_Ensemble.XColumn);
		shotYIndex = dictionary.getEntryIndex_ReturnInvalid(Tools_Ensemble.ShotTable, Tools_Ensemble.YColumn);
		receiverXIndex = dictionary.getEntryIndex_ReturnInvalid(Tools_Ensemble.ReceiverTable, Tools_Ensemble.XColumn);
		receiverYIndex = dictionary.getEntryIndex_ReturnInvalid(Tools_Ensemble.ReceiverTable, Tools_Ensemble.YColumn);
		// Runs before the azimuth lookup, so the azimuth column it computes is present when its
		// index is read.
		Tools_Ensemble.computeAzimuthAndOffset(ensemble);
		azimuthIndex = dictionary.getEntryIndex_ReturnInvalid(Tools_Ensemble.TraceTable, Tools_Ensemble.AzimuthColumn);
		for (int layer = 0; layer < Ensemble.MaxDelayLayers; layer++)
		{
			// Layer columns are named by appending the layer number to the delay column name. For
			// example, layer 2 is looked up as DelayColumn + "2" in both the shot and receiver
			// tables.
			shotDelayIndices[layer] = dictionary.getEntryIndex_ReturnInvalid(Tools_Ensemble.ShotTable, Tools_Ensemble.DelayColumn + layer);
			receiverDelayIndices[layer] = dictionary.getEntryIndex_ReturnInvalid(Tools_Ensemble.ReceiverTable, Tools_Ensemble.DelayColumn + layer);
		}
	}
}
