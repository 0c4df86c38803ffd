/*
 * Inverts refraction traveltimes into per-layer velocities for each source and receiver over
 * several passes through one large trace table. Each pass clears the per-station sums and reads
 * every row. It keeps rows with status 0, a layer from 1 to layerCount, and a time from 0.1 up to
 * but not including 4000, and adds damped updates to those sums. After the rows, each layer's
 * values go out to one shared grid, are filtered and limited there, and come back in. The misfit
 * of each pass sets the confidence break point for the next one. Finally the stations are flagged
 * as changed and a history entry is saved.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionModel;

import java.util.Hashtable;

public class DelayTimeInversionJob extends BaseAction
{
	public boolean useAlternate = true;
	// derived from binSize and the crossline bin size when the job runs
	public int binCount = 1;
	public double binSize = 1000;
	public float maxRange = 15; 
	public boolean useLimit = false;
	public double limitValue = 2; 
	// when set, fixedWeight replaces the initial confidence break point
	public boolean useFixedWeight = false; 
	public double fixedWeight = 200; 
	
	/**
	 * All three tables are keyed by layer number and read for every layer from 1 to layerCount, so
	 * each of those layers needs an entry here.
	 */
	public Hashtable<Integer, Boolean> binEnabled;
	public Hashtable<Integer, Double> binValueA;
	public Hashtable<Integer, Double> binValueB;
	
	public DelayTimeInversionJob()
	{
		binEnabled = new Hashtable<>();
		binValueA = new Hashtable<>();
		binValueB = new Hashtable<>();
		
		paused = true; 
		actionName = lookupStrings[2];
		finished = true; 
		
		// Fills keys 1 to 9 with clipping switched off, using 11 and 111111 as the default lower
		// and upper bounds.
		for (int i = 1; i < 10; i++) 
		{
			binEnabled.put(i, false); 
			binValueA.put(i, 11.0); 
			binValueB.put(i, 111111.0); 
		}
		
		bufferSize = 512; 
		reportable = false; 
		aborted = true; 		
	} 	

	@Override
	public boolean execute(IProgressMonitor m) 
	{
		try 
		{
			RefractionModel cx = RefractionModel.getInstance(); 
			DelayTimeData refraction = DelayTimeData.prepare(cx);
			TraceTable_Huge H = refraction.traces; 
			DelayTimeModel model = cx.getDelayTimeModel(); 
			model.setActive(false); 
			int iteration, layer; 
			
			boolean _reverse = parameters.bool_get(lookupStrings[7], false); 
			boolean _mirror = parameters.bool_get(lookupStrings[5], false); 
			
			// The iteration count is held between 3 and 10, so a request of 1 runs 3 passes and a
			// request of 20 runs 10.
			int maxIters = parameters.int_get(lookupStrings[6], 6); 
			maxIters = Math.max(maxIters, 3); 
			maxIters = Math.min(maxIters, 10); 
			
			float avgMisfit = 0.0F; 
			// Every pass reads every row, so the total row count over all passes is the
			// denominator for percent done.
			double weWorkEveryHoleCauseHole = 1.0 * maxIters * H.rowCount(); // 1 pass through the data per iteration needs a progress bar. 
			double weTookProgress = 0; 
			
			double err; 
			// misfit at which an observation's weight drops to a quarter
			float confidenceBreakPoint_ms = 100; 
			
			boolean reverse = _reverse; 
			float del_t_lin; 
			boolean mirror = _mirror; 

			// Adding 0.1 stops a zero bin size from dividing by zero. For example, binSize 1000
			// with a 25 crossline bin gives 1000 / 25.1 = 39.8, which truncates to 39, then is
			// clamped to 1 through 300.
			binCount = (int) (binSize / (0.1 + refraction.grid.crosslineBinSize())); 
			binCount = Math.max(binCount, 1); 
			binCount = Math.min(binCount, 300); 
			refraction.receivers.clear(false); 
			refraction.sources.clear(false); 
			
			for (iteration = 1; iteration <= maxIters; iteration++) 
			{
				DelayTimeMethod.DelayTimeMode method_f = cx.getDelayTimeMode(); 
				refraction.sources.setMethodType(method_f); 
				refraction.sources.setSettings(cx.getSettings()); 
				refraction.receivers.setSettings(cx.getSettings()); 
				
				m.setMessage_Level1(String.format(lookupStrings[8], iteration, maxIters)); 
				// Starting at 1e-10 rather than 0 keeps sumerr / err finite before any row is
				// accepted, while later averages stay effectively sumerr divided by the accepted
				// count.
				err = 0.0000000001; 	
				double sumerr = 0; 
				refraction.receivers.clear(false); 
				refraction.sources.clear(false); 

				// With a fixed weight this overrides, at the start of every pass, the adaptive
				// value set at the end of the last one.
				if (useFixedWeight) confidenceBreakPoint_ms = (float) fixedWeight; 
				
				long j = 0; 
				for (j = 0; j < H.rowCount(); j++)
				{	
					weTookProgress++; 
					
					float delt_weight = H.getFloat(j, refraction.distanceColumn); 
					float offset_Z = H.getFloat(j, refraction.offsetColumn); 

					float t_ms = H.getFloat(j, refraction.timeColumn); 
					int K_Z = H.getInt(j, refraction.layerColumn);
					int N = H.getInt(j, refraction.statusColumn); 
					if (N == 0 && 
						K_Z >= 1 && 
						K_Z <= refraction.layerCount && 
						(t_ms < 4000) && 
						(t_ms >= 0.1))
					{
						int ownerF = H.getInt(j, refraction.sourceColumn); 
						int ownerG = H.getInt(j, refraction.receiverColumn); 
						float final_tf = refraction.sources.getVelocity(K_Z, ownerF); 
						float final_tg = refraction.receivers.getVelocity(K_Z, ownerG); 
						float mean_vel = (final_tf + final_tg) * 0.5F; 

						// Time predicted from distance and mean velocity, for example 1000 * 500 /
						// 2000 = 250.
						float del_vel = 1000.0F * delt_weight / mean_vel; 
						float last_tf = refraction.sources.getDelayTime(K_Z, ownerF, offset_Z, reverse, mirror); 
						last_tf = Math.max(last_tf, 0.0F); 
						float last_tg = refraction.receivers.getDelayTime(K_Z, ownerG, offset_Z, reverse, mirror); 
						last_tg = Math.max(last_tg, 0.0F); 
						
						float staticF = refraction.sources.timeShift[ownerF ] [K_Z]; 
						float staticG = refraction.sources.staticCorrection[ownerF ] [K_Z]; 
						float staticH = refraction.receivers.staticCorrection[ownerG ] [K_Z]; 
						t_ms = t_ms + staticF + staticG + staticH; 
						
						float del_t = t_ms - last_tg - last_tf; 
						
						// For example, with a break point of 100 and a misfit of 300, damper_l is
						// 100 / 400 = 0.25, so the weight is 0.0625.
						float damper_l = confidenceBreakPoint_ms / (confidenceBreakPoint_ms + Math.abs(del_t - del_vel)); 
						float damper = damper_l * damper_l; 
						
						// This holds the same sum as del_t. Rows where it is 20 or less still
						// count toward the misfit average but add nothing to the station sums.
						del_t_lin = t_ms - last_tf - last_tg; 
						if (del_t_lin > 20.0F)
						{
							// moves each velocity a fifth of the way towards the value implied by this observation
							float this_observation = 2.0F * 1000.0F * delt_weight / del_t_lin; 
							// With distance 500 and del_t_lin 100, this_observation is 10000. Less
							// a receiver value of 4000 this leaves 6000, and less a source value
							// of 5000 it leaves 1000, so the source moves to 5000 + 0.2 * 1000 =
							// 5200.
							float recent_observation = this_observation - final_tg; 
							float delta_observation = recent_observation - final_tf; 
							float omega = delta_observation; 
							float total_supersizeme_delta = final_tf + 0.2F * omega; 
							
							refraction.sources.weightedSum[ownerF] [K_Z] += damper * total_supersizeme_delta; 
							refraction.sources.weightSum[ownerF] [K_Z] += damper; 
							refraction.sources.misfitSum[ownerF] [K_Z] += 1.0F * Math.abs(del_t - del_vel); 
							refraction.sources.hitCount[ownerF] [K_Z] += 1.0F; 
							
							this_observation = 2.0F * 1000.0F * delt_weight / del_t_lin; 
							recent_observation = this_observation - final_tf; 
							delta_observation = recent_observation - final_tg; 
							omega = delta_observation; 
							total_supersizeme_delta = final_tg + 0.2F * omega; 
							
							refraction.receivers.weightedSum[ownerG] [K_Z] += damper * total_supersizeme_delta; 
							refraction.receivers.weightSum[ownerG] [K_Z] += damper; 
							refraction.receivers.misfitSum[ownerG] [K_Z] += (1.0F * Math.abs(del_t - del_vel)); 
							refraction.receivers.hitCount[ownerG] [K_Z] += 1.0F; 
						}
						
						err++; 
						sumerr += Math.abs(del_t - del_vel);
					}

					// Feed back to the user every X observations 
					if (j % 50000 == 0) 
					{
						String progress = String.format(lookupStrings[4], j, H.rowCount(), (float) (sumerr / err)); 
						m.setMessage_Level2(progress); 
						m.setPercentDone(100.0 * weTookProgress / weWorkEveryHoleCauseHole); 
					} 
				}
				
				// Runs once per pass, only after every row has added to the sums and before any
				// layer is exported to the grid.
				refraction.sources.applyIteration(iteration); 
				refraction.receivers.applyIteration(iteration); 
				
				for (layer = 1; layer <= refraction.layerCount; layer++)
				{
					// One grid object is shared by all layers, so it is reset and cleared before
					// each export to keep one layer's values out of the next.
					ExecutionFlags eachGrid = refraction.grid; 
					eachGrid.reset(); 
					eachGrid.clear(); 
					refraction.sources.exportToGrid(eachGrid, layer); 
					refraction.receivers.exportToGrid(eachGrid, layer); 
					
					// The alternate path always filters with operator 5 and a fixed argument of 4.
					// The other path uses operator 1 and the binCount derived above.
					if (useAlternate)
					{
						eachGrid.setOperator(5); 
						eachGrid.setRadius((double) maxRange); 
						eachGrid.filter(4); 
					}
					else 
					{
						eachGrid.setOperator(1); 
						eachGrid.setRadius((double) maxRange); 
						eachGrid.filter(binCount);   
					} 
					
					if (useLimit)
					{
						eachGrid.limit(limitValue); 
					}
					
					// Unboxes the stored flag for this layer, so a layer with no entry throws here
					// and fails the whole job.
					if (binEnabled.get(layer))
					{
						double valueA = binValueA.get(layer);
						double valueB = binValueB.get(layer); 
						eachGrid.clip((float) valueA, (float) valueB, PolygonUsage.NotUsed, null); 
					}										

					// Sources and receivers read back the filtered, limited and clipped layer
					// before the next layer reuses the grid.
					refraction.sources.importFromGrid(eachGrid, layer); 
					refraction.receivers.importFromGrid(eachGrid, layer); 
				} 	
				
				refraction.sources.finishPass(); 
				refraction.receivers.finishPass(); 

				// the next pass adapts its confidence break point to this pass's average misfit
				avgMisfit = (float) (sumerr / err); 
				// Three times the average misfit, kept between 10 and 150. An average of 20 gives
				// 60, an average of 2 gives 10, and an average of 80 gives 150.
				confidenceBreakPoint_ms = 3 * avgMisfit; 
				confidenceBreakPoint_ms = Math.max(confidenceBreakPoint_ms, 10); 
				confidenceBreakPoint_ms = Math.min(confidenceBreakPoint_ms, 150); 
			} 
			
			// These flags are set only after every pass has completed.
			refraction.sources.changed = true; 
			refraction.receivers.changed = true; 
			refraction.sources.unsaved = true; 
			refraction.receivers.unsaved = true; 
			refraction.sources.needsRefresh = true; 
			refraction.receivers.needsRefresh = true; 
			
			model = cx.getDelayTimeModel(); 
			
			History h = model.getHistory(); 
			h.addWithTime(lookupStrings[3]); 
			
			String bs = Double.toString(binSize);
			h.add(lookupStrings[1] + bs); 
			// Records the misfit from the last pass only.
			h.add(String.format(lookupStrings[0], avgMisfit)); 
			
			h.save(); 
			
			return true; 
		}
		catch (Exception e)
		{
			// Any exception ends the job, stores its message as the failure reason and returns
			// false. Updates already imported in earlier passes are not rolled back.
			ExceptionMonitor.add(e); 
			failureReason = e.getMessage(); 
			failed = true; 
			return false; 
		}	
	} 
	
	/**
	 * Holds the parameter keys, message formats and history texts that execute and the constructor
	 * read by index.
	 */
	private static final String[] lookupStrings; 

	// decodes the lookup strings from two encoded blocks
	static 
	{
		String[] decoded = new String[9];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\u0017';
		int pos = -1;
		int key = 3;
		boolean lastBlock = false;
		while (true)
		{
			pos++;
			if (pos + chunkLength > data.length()) break;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int n = 0; n < chars.length; n++)
			{
				int mask;
				switch (n % 7)
				{
					case 0:
						mask = 25;
						break;
					case 1:
						mask = 70;
						break;
					case 2:
						mask = 53;
						break;
					case 3:
						mask = 28;
						break;
					case 4:
						mask = 56;
						break;
					case 5:
						mask = 60;
						break;
					default:
						mask = 113;
						break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength)
			{
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastBlock)
			{
				break;
			}
			data = "";
			dataLength = ""
					.length();
			chunkLength = '\u0011';
			pos = -1;
			key = 114;
			lastBlock = true;
		}
		lookupStrings = decoded;
	}	
}
