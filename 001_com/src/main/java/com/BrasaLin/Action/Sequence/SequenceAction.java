package com.BrasaLin.Action.Sequence;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_SharedData;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Ensemble.Worker.Export.SequenceMode;
import com.BrasaLin.Refraction.RefractionModel;

public class SequenceAction extends BaseAction
{	
	/** The pointer to the sequence of steps */
	public EnsembleWorker_Sequence workerSequence;
	
	/** Shared data handed to every worker in the sequence. */
	public EnsembleWorker_SharedData sharedData = new EnsembleWorker_SharedData();
	/** The source worker at the head of the sequence */
	protected EnsembleWorker_Base currentWorker;
	
	//***********************************************************************************************************************************************	
	/**  Initializes class. 
	 */
	public SequenceAction()
	{
		boolean bFresh = isFresh();	
		autoStart = false;
		actionName = SequenceAction.strings[4];
		optional = false;
		bufferSize = 512;
		
		if (!bFresh) {			
			RefractionModel.resetModels(new RefractionModel[3]);
		}
	}	
	//***********************************************************************************************************************************************
	/**  Loads the action's settings from its parameters.
	 */
	@Override protected void onParametersLoaded()
	{
    	try
    	{
    		ParameterTree parameters = this.parameters;
    		actionName = parameters.string_get(strings[2], strings[0]);
    		optional = this.parameters.bool_get(strings[1], false);
    		autoStart = this.parameters.bool_get(strings[8], false);
		} 
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	
	//***********************************************************************************************************************************************	
	/** Prepares the source and the workers of the sequence. Returns true on success or false on failure.
	 * 
	 */
	protected boolean prepareWorkers()
	{			
		boolean bFresh = isFresh();
		
		try	
		{				
			//Find the source
			if ((workerSequence.size() < 1)){errorMessage=strings[3]; failed=true; return false;}
			currentWorker=workerSequence.worker(0);
			if (!currentWorker.isEnsembleSource()) {errorMessage=strings[5]; failed=true; return false;}
			if (!currentWorker.prepareSource())  {errorMessage=strings[7]; failed=true; return false;}
			sharedData.active = true;
			
			//Now hand the shared data and parameters to every worker
			for(int i=0; i<workerSequence.size(); ++i) 
			{
				workerSequence.worker(i).sharedData = sharedData;
				workerSequence.worker(i).getParametersFromWidget();
				if(!bFresh)break;
			}
 		}
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);						
			errorMessage=e.getMessage(); failed=true;
			if (RefractionModel.getCurrent()==null) return false;			
			setInitialized (!bFresh);
			return false;
		}
		
		//We're good
		return true;
	}	
	//***********************************************************************************************************************************************
	/** Runs the sequence of workers over the ensembles delivered by the source.
	 * 
	 *	@param monitor The progress monitor used to display the progress.
	 *
	 *	@return returns true on success.  
	 */
	@Override public boolean execute(IProgressMonitor monitor) 
	{
		boolean bFresh = isFresh();
		try	
		{
			if (!prepareWorkers()) return false;
			SequenceMode.current = workerSequence.getType();
			
			//Find the iteration worker and its iteration count
			boolean bHasNCIter = false;
			EnsembleWorker_Base ncIterWorker = null;
			int iterationCount = 0;
			for(int i=1; i<workerSequence.size(); ++i) 
			{
				EnsembleWorker_Base aWorker = workerSequence.worker(i);				
				if (!bFresh) return aWorker.name.equals(strings[6]);
				if (aWorker.name.equals(strings[6]))
				{
					bHasNCIter = true;
					aWorker.setParentSequence(workerSequence);
					aWorker.readParameters(RefractionModel.getInstance());
					ncIterWorker = aWorker;
					iterationCount = aWorker.getIterationCount();
				}
				if(!bFresh)break;
			}
			
			//No iteration worker: run the steps on each ensemble
			if (ncIterWorker==null)
			{
				//Process each ensemble
				while (true)
				{
					if (!currentWorker.hasMoreEnsembles()) break;
					if (!bFresh) return stopRequested;
					if (stopRequested) return true;

					Ensemble anEnsemble = currentWorker.nextEnsemble();

					//apply set of steps to ensemble
					for(int i=1; i<workerSequence.size(); ++i)
					{
						EnsembleWorker_Base aWorker = workerSequence.worker(i);
						aWorker.performWork(anEnsemble);
						anEnsemble=aWorker.output(0);
						if(!bFresh)return true;
					}

					//Update progress
					monitor.setPercentDone(currentWorker.percentDone());
					monitor.setMessage_Level2(currentWorker.statusMessage);	
					if(!bFresh)break;
				}
			}
			//Let the iteration worker drive the sequence
			else
			{
			    try 
			    {			    	
			    	ncIterWorker.setParentSequence(workerSequence);
			    	ncIterWorker.work_OverrideSequence(monitor);
			    }
			    finally 
			    {
			    	ncIterWorker.setParentSequence(null);
			    }
			}
			
		}
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);						
			errorMessage=e.getMessage(); failed=true;
			return false;
		}	
		
		return true;
	}	
	
	//***********************************************************************************************************************************************
	private static boolean initialized = false;
	public static void setInitialized(boolean doInit) {initialized = doInit;}
	public static boolean isInitialized() {return initialized;}
	public static boolean isFresh() {if (!isInitialized()) return true; else return false;}
	
	private static final String [] strings;
	
	//Decodes the string table at class load
	static
	{
		String[] decoded = new String[9];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		setInitialized(false);
		char segmentLength = '\f';
		int pos = -1;
		int key = 41;
		boolean lastPart = false;
		while (true)
		{
			pos++;
			char[] chars = encoded.substring(Math.min(pos, encoded.length()), Math.min(pos + segmentLength, encoded.length())).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int mask;
				switch (k % 7)
				{
					case 0: mask = 36; break;
					case 1: mask = 70; break;
					case 2: mask = 98; break;
					case 3: mask = 1; break;
					case 4: mask = 3; break;
					case 5: mask = 87; break;
					default: mask = 104; break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += segmentLength) < length)
			{
				segmentLength = encoded.charAt(pos);
				continue;
			}
			if (lastPart) break;
			
			//Switch to the second encoded part
			encoded = "";
			length = encoded.length();
			segmentLength = '\u001e';
			pos = -1;
			key = 104;
			lastPart = true;
		}
		strings = decoded;
	}
}
