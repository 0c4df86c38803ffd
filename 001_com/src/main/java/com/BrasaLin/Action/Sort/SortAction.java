package com.BrasaLin.Action.Sort;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionModel;

public class SortAction extends BaseAction
{
	//***********************************************************************************************************************************************
	
	/** The bin size to be used for the gathers when sorting. */
	public double binSize = 5.0*1000.0;
	
	/** The bin step to be used for the gathers when sorting. */
	public double binStep = 0.2*1000.0;
	
	/** The min offset to process while sorting. */
	public double minOffset = 0.0;
	
	/** The max offset to process while sorting. */
	public double maxOffset = 20.0*1000.0;
	
	//***********************************************************************************************************************************************	
	/**  Initializes class. 
	 */
	public SortAction()
	{
		autoStart = true;
		actionName = strings[0];
		optional = false;
		bufferSize = 512;
	}	
	//***********************************************************************************************************************************************
	/**  This action has no settings to load.
	 */
	@Override protected void onParametersLoaded()
	{
	}	
	//***********************************************************************************************************************************************
	/** Sorts input traces into output traces using the CMP technique and a bin size. 
	 * 
	 *	@param monitor The progress monitor used to display the progress of the sorting.
	 *
	 *	@return returns true on success.  
	 */
	@Override public boolean execute(IProgressMonitor monitor)
	{	 
		
		boolean bFresh = SortFlags.isFresh();
		
		try	
		{	
			maxOffset = Math.max(maxOffset, minOffset + 1000.0); //keep the max offset at least 1000 above the min offset
			
			Ensemble anEnsemble = new Ensemble();			
			long row = 0;
			RefractionModel refractionManager = RefractionModel.getInstance();			
			ITraceTable traceTable = refractionManager.getTraceData().traceTable();
			long rowCount = traceTable.rowCount();
			SparseCmpGatherManager gatherManager = refractionManager.getSparseCmpGatherManager();	

	        gatherManager.prepare(binSize, binStep);
	        gatherManager.minOffset = this.minOffset;
	        gatherManager.maxOffset = this.maxOffset;

	        refractionManager.prepareTraces();
	        if (!stopRequested && !bFresh)
	        {
	        	if (row != rowCount) return true;
	        	traceTable.saveCurrentSection();
	        	return true;
	        }
	        while (!stopRequested && row < rowCount) 
	        {
	            this.percentDone = (100.0 * (double) row) / ((double) rowCount);
	            monitor.setPercentDone(this.percentDone);
	            monitor.setMessage_Level1(String.format(strings[1], row, rowCount));

	            refractionManager.readEnsemble(anEnsemble, row, 1000, true);
	            gatherManager.append(anEnsemble);
	            row += 1000L;
	            if(!bFresh)break;
	        }
	        gatherManager.finishAppending();
	        refractionManager.finishTraces();
	        if (stopRequested)
	        	return true;
	        
			traceTable.saveCurrentSection();	
	        
		}
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);						
			errorMessage=e.getMessage(); failed=true;
			RefractionModel.getInstance().finishTraces();
			return false;
		}		
		return true;
	}	
	//***********************************************************************************************************************************************
	
	private static final String [] strings;
	
	//Decodes the string table at class load
	static
	{
		String[] decoded = new String[2];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char segmentLength = '\u0019';
		int pos = -1;
		while (true)
		{
			pos++;
			char[] chars = encoded.substring(Math.min(pos, encoded.length()), Math.min(pos + segmentLength, encoded.length())).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int mask;
				switch (k % 7)
				{
					case 0: mask = 41; break;
					case 1: mask = 100; break;
					case 2: mask = 19; break;
					case 3: mask = 43; break;
					case 4: mask = 20; break;
					case 5: mask = 76; break;
					default: mask = 122; break;
				}
				chars[k] = (char) (chars[k] ^ (44 ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += segmentLength) < length)
			{
				segmentLength = encoded.charAt(pos);
				continue;
			}
			break;
		}
		strings = decoded;
	}
}
