package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionModel;

public class DelayTimeCorrectionJob extends BaseAction
{
	public boolean enabled = true; 
	public int level = 1; 
	public boolean useSmoothing = false; 
	public double smoothing = 2; 
	public boolean forceRecompute = false; 
	public double timeoutSeconds = 30; 
	public double timeoutMillis = 1000 * timeoutSeconds; 
	
	public DelayTimeCorrectionJob()
	{
		paused = true; 
		actionName = lookupStrings[4]; 
		finished = true; 	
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
			model.setActive(true); 
			int iteration, layer; 
			
			int maxIters = parameters.int_get(lookupStrings[0], 2); 
			maxIters = Math.max(maxIters, 1); 
			maxIters = Math.min(maxIters, 5); 
			
			double weWorkEveryHoleCauseHole = 1.0 * maxIters * H.rowCount(); // 1 pass through the data per iteration needs a progress bar. 
			double weTookProgress = 0; 
			double err; 
			
			boolean reverse = false; 
			boolean mirror = false; 
			
			for (iteration = 1; iteration <= maxIters; iteration++) 
			{
				for (layer = 1; layer <= refraction.layerCount; layer++)
				{
					model.resetLayer(layer); 
				}
				err = 0.0000000001; 				
				double sumerr = 0; 
				
				DelayTimeMethod.DelayTimeMode method_f = cx.getDelayTimeMode(); 
				refraction.sources.setMethodType(method_f); 
				refraction.sources.setSettings(cx.getSettings()); 
				refraction.receivers.setSettings(cx.getSettings()); 				
				
				long j = 0; 
				for (j = 0; j < H.rowCount(); j++)
				{	
					weTookProgress++; 
					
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
						double Xf = refraction.sources.x [ownerF]; 
						double Yf = refraction.sources.y [ownerF]; 
						double Xg = refraction.receivers.x [ownerG]; 
						double Yg = refraction.receivers.y [ownerG]; 
						float last_tf = refraction.sources.getDelayTime(K_Z, ownerF, 0.0, reverse, mirror); 
						last_tf = Math.max(last_tf, 0.0F); 
						float last_tg = refraction.receivers.getDelayTime(K_Z, ownerG, 0.0, reverse, mirror); 
						last_tg = Math.max(last_tg, 0.0F); 
						float staticF = refraction.sources.timeShift [ownerF] [K_Z]; 
						float staticG = refraction.sources.staticCorrection [ownerF] [K_Z]; 
						float staticH = refraction.receivers.staticCorrection [ownerG] [K_Z]; 
						t_ms = t_ms + staticF + staticG + staticH; 
						float last_delt_lin = t_ms - last_tf - last_tg; 
						
						float delt = model.addObservation(K_Z, 
											 Xf, Yf, Xg, Yg, 
											 last_delt_lin, 50.0F); 
										 
						err++; 
						sumerr += delt;	
					}

					// Feed back to the user every X observations 
					if (j % 50000 == 0) 
					{
						String progress = String.format(lookupStrings[1], j, H.rowCount(), (float) (sumerr / err)); 
						m.setMessage_Level2(progress); 
						m.setPercentDone(100.0 * weTookProgress / weWorkEveryHoleCauseHole); 
					} 
				}
				
				for (layer = 1; layer <= refraction.layerCount; layer++)
				{
					model.updateLayer(layer, 40.0F, 20.0F); 
					if (useSmoothing)
					{
						model.getLayerGrid(layer, lookupStrings[2]).applySmoothing(smoothing); 
					}
					model.commit(); 
				} 					
			} 
			model = cx.getDelayTimeModel(); 
			
			History h = model.getHistory(); 
			h.addWithTime(lookupStrings[3]); 
			h.save(); 
			
			return true; 
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e); 
			failureReason = e.getMessage(); 
			failed = true; 
			return false; 
		}	
	} 
	
	private static final String[] lookupStrings; 

	// decodes the lookup strings from two encoded blocks
	static 
	{
		String[] decoded = new String[5];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\u000e';
		int pos = -1;
		int key = 66;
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
						mask = 60;
						break;
					case 1:
						mask = 118;
						break;
					case 2:
						mask = 41;
						break;
					case 3:
						mask = 5;
						break;
					case 4:
						mask = 89;
						break;
					case 5:
						mask = 107;
						break;
					default:
						mask = 58;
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
			chunkLength = '+';
			pos = -1;
			key = 7;
			lastBlock = true;
		}
		lookupStrings = decoded;
	}	
}
