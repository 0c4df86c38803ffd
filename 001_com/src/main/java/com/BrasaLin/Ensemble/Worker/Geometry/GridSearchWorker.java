package com.BrasaLin.Ensemble.Worker.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionModel;

import javax.swing.JComponent;

public class GridSearchWorker extends EnsembleWorker_Base implements IParameterWidgetListener 
{
	protected Ensemble outputEnsemble = null;
	
	protected int xHeaderIndex;
	protected int yHeaderIndex;
	protected int receiverXHeaderIndex;
	protected int receiverYHeaderIndex;
	
	protected double originX;
	protected double originY;
	protected double bestX;
	protected double bestY;
	protected double bestValue;
	protected double initialValue;
	
	protected double falloffDistance = 100;	
	protected double gridSpacing = 1000;	
	protected String valueKey = strings[3];;		
	
	protected float velocity = 30.0f;
	
	protected double minOffset = 0.0;
	protected double maxOffset = 3000;
	
	public GridSearchWorker()
	{
		super();
		try
		{
			this.workerDescription = strings[23];
			this.workerCategory = strings[16];
			this.workerName = strings[19];
			this.workerEnabled = true;
		} catch (Exception e) {ExceptionMonitor.add(e);}
		
	}
	
	@Override
	public String uniqueID()
	{
		return strings[20];
	}

	public void handleParameterWidgetChanged(Object tag) {
		
		
	}

	@Override
	public void getParametersFromWidget() {
		// for now nothing to do here
		
	}

	@Override
	public boolean hasEditorWidget() {
		// no editor widget
		return false;
	}

	@Override
	public JComponent editorWidget() throws Exception {
		try
		{
			throw new Exception(strings[26]);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public boolean execute(Ensemble ensemble)  {

		try
		{
			work(ensemble);
			return this.success;
		}
		catch(Exception e)
		{			
			return false;
		}
		
	}
	
	protected void work(Ensemble ensemble) throws Exception 
	{
		String[] stringArray = getSharedStrings();
		
		
		
		try
		{
			this.success = false;			
			ensemble.hasSolvedLocation = false;
				
			this.outputEnsemble = ensemble;
			
			// if we have no traces
			if(outputEnsemble.traceCount() < 1)
			{
				this.success = false;
				this.errorMessage = strings[12];
				return;
			}
			
			// Update the header entries in the ensemble based upon the shot/receiver geometry
			boolean hasGeometry = Tools_Ensemble.computeAzimuthAndOffset(outputEnsemble);
			
			// if no geometry then error
			if(!hasGeometry)
			{
				this.success = false;
				this.errorMessage = strings[9];
				return;
			}
			
			// Compute energy for traces				
			Tools_Ensemble.computeEnergy(outputEnsemble, strings[7], 200f);
			
			// check the ensemble headers to deduce the gather type
			boolean isShotEnsemble = Tools_Ensemble.isShotEnsemble(outputEnsemble) >= 0;
			boolean isReceiverEnsemble = Tools_Ensemble.isReceiverEnsemble(outputEnsemble) >= 0;
			
			try
			{
				boolean indexesFound = false;
				
				if (isReceiverEnsemble) {
					xHeaderIndex = outputEnsemble.dictionary().getEntryIndex(strings[13], strings[21]);
					yHeaderIndex = outputEnsemble.dictionary().getEntryIndex(strings[13], strings[0]);

					receiverXHeaderIndex = outputEnsemble.dictionary().getEntryIndex(strings[22], strings[10]);
					receiverYHeaderIndex = outputEnsemble.dictionary().getEntryIndex(strings[22], strings[1]);

					indexesFound = stringArray == null;
				}
				
				if (!indexesFound && isShotEnsemble) {
					receiverXHeaderIndex = outputEnsemble.dictionary().getEntryIndex(strings[13], strings[10]);
					receiverYHeaderIndex = outputEnsemble.dictionary().getEntryIndex(strings[13], strings[1]);

					xHeaderIndex = outputEnsemble.dictionary().getEntryIndex(strings[22], strings[10]);
					yHeaderIndex = outputEnsemble.dictionary().getEntryIndex(strings[22], strings[1]);

					indexesFound = stringArray == null;
				}
				
				if (!indexesFound) {
					// neither a shot nor a receiver ensemble
					this.success = false;
					this.errorMessage = strings[28];

					return;
				}
			}
			catch(Exception e){throw passThrough(e);}
			


			originX = outputEnsemble.trace(0).header().getDouble(xHeaderIndex);
			originY = outputEnsemble.trace(0).header().getDouble(yHeaderIndex);

			bestX = originX;
			bestY = originY;
			this.initialValue = computeWeightedSum(outputEnsemble, originX, originY);
			bestValue = this.initialValue;


			System.out.println(strings[17] + Double.toString(bestValue));

			
			// choose the search extent and spacing from the model's units
			{
				RefractionModel model = RefractionModel.getInstance();
				
				
				int sampleCount = 5000;
				
				// Perform grid search using current trace values
				
				if(model.units_feet())
				{
					sampleCount = 6000;
		    		
		    		gridSpacing = 400;
		    		falloffDistance = 200;
					
		    		if(stringArray != null)
		    		{
		    			sampleCount = 2000;
		    			
		    			gridSpacing = 100;
		    			falloffDistance = 10;
		    		}
				}
				else
				{
					sampleCount = 2000;
					gridSpacing = 100;
					falloffDistance = 10;
				}
				
				int numSteps = (int)(.5 + sampleCount / gridSpacing);
				double xSample = bestX;
				double ySample = bestY;
				
				// each pass searches around the current best position, then shrinks the spacing
				for(int step = 0; step < 6 && stringArray == null; step++)
				{
					for (int xIndex = -numSteps; xIndex <= numSteps && stringArray == null; xIndex++) {
						for (int yIndex = -numSteps; yIndex <= numSteps && stringArray == null; yIndex++) {
							double newXSample = bestX + xIndex * gridSpacing;
							double newYSample = bestY + yIndex * gridSpacing;
			
							double value = computeWeightedSum(outputEnsemble, newXSample, newYSample);
			
							if (value > bestValue) {
								bestValue = value;
								xSample = newXSample;
								ySample = newYSample;
							}
						}
					}
				
					
					System.out.println(String.format(strings[18], step, (float) gridSpacing, (float) bestValue));
					
					bestX = xSample;
					bestY = ySample;

					gridSpacing *= 0.6;
				}
			}
			

			double xError = bestX - originX;
			double yError = bestY - originY;
			double mag = Math.sqrt(xError * xError + yError * yError + 1e-6);
			double angle = Math.atan2(yError, xError);

			System.err.println(String.format(strings[24], (float)mag));
						
			// restore the original positions
			for (int i = 0; i < ensemble.traceCount(); i++) {
				EnsembleTrace trace = ensemble.trace(i);
				
				trace.header().putDouble(xHeaderIndex, this.originX);
				trace.header().putDouble(yHeaderIndex, this.originY);
			}
			
			// force the azimuth/offset values to be correct given
			// geometry
			Tools_Ensemble.computeAzimuthAndOffset(ensemble);
			
			ensemble.hasSolvedLocation = true;
			
			ensemble.shiftAngle =  angle;
			ensemble.shiftDistance =  mag;
			ensemble.solvedX = this.bestX;
			ensemble.solvedY = this.bestY;
			
			this.success = true;
				
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			this.success = false;
			this.errorMessage = e.getMessage();
		}
		
		try
		{
			if (RefractionModel.getSharedModels() != null)
			{
				setSharedStrings(new String[4]);
			}
		}catch(Exception e){throw passThrough(e);}
		
	}
	
	protected double computeWeightedSum(Ensemble ensemble, double xSample, double ySample) {
		
		
		String[] localArray = getSharedStrings();
		
		
		try
		{
			// move the searched position of every trace to this location
			boolean positionsUpdated = true;
			
			for (int i = 0; i < ensemble.traceCount(); i++) {
				EnsembleTrace trace = ensemble.trace(i);
	
				trace.header().putDouble(xHeaderIndex, xSample);
				trace.header().putDouble(yHeaderIndex, ySample);
				
				if (localArray != null) {
					positionsUpdated = false;
					break;
				}
			}
	
			if (positionsUpdated) {
				Tools_Ensemble.computeAzimuthAndOffset(ensemble);
	
				RefractionModel.getInstance().analyzer().analyze(ensemble, this.valueKey, false);
			}
	
			double sum = 0.0;
	
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			int valueIndex = dictionary.addEntry(strings[11], strings[2], DataType.Double);
			ensemble.dictionary().getEntryIndex(strings[8], this.valueKey);
			ensemble.dictionary().getEntryIndex(strings[8], strings[6]);
			int skipFlagIndex = ensemble.dictionary().getEntryIndex(strings[27], strings[14]);
			int ignoreFlagIndex = ensemble.dictionary().getEntryIndex(strings[15], strings[4]);	
			
			int optionalEntryIndex = -9999;
			
			if(ensemble.dictionary().containsEntry(strings[8], strings[4]))
			{
				optionalEntryIndex = ensemble.dictionary().getEntryIndex(strings[8], strings[4]);
			}
	
			for (int i = 0; i < ensemble.traceCount() && (i == 0 || localArray == null); i++) {
				EnsembleTrace trace = ensemble.trace(i);
	
				 try{if(trace.dead) continue;}catch(Exception e){throw passThrough(e);}
				 try{if(trace.muted) continue;}catch(Exception e){throw passThrough(e);}
				 try{if(trace.excluded) continue;}catch(Exception e){throw passThrough(e);}
				 
				 boolean bypass = false;
				
				try
				{
					bypass = trace.header().getBool(skipFlagIndex) || trace.header().getBool(ignoreFlagIndex);
				}
				catch(Exception e){throw passThrough(e);}
				
				if(bypass) continue;
	
				double dx = xSample - trace.header().getDouble(receiverXHeaderIndex);
				double dy = ySample - trace.header().getDouble(receiverYHeaderIndex);
	
				double absoluteDistance = Math.sqrt(1e-4 + dx * dx + dy * dy);
				
				double weight = falloffDistance / (falloffDistance + absoluteDistance);
				
				double traceValue = trace.header().getDouble(valueIndex);
	
				sum += traceValue * weight;
			}
	
			return sum;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);			
			return 0.0;
		}
		
		
		
	}
	
	
	public int outputCount() {
		return 1;
	}

	public boolean outputValid(int index) throws Exception {
		try
		{
			if(index != 0) return false;
			
			return this.outputEnsemble != null;
		}catch(Exception e){throw passThrough(e);}
	}

	public String outputName(int index) throws Exception {
		try
		{
			if(index == 0) return strings[5];
		}catch(Exception e){throw passThrough(e);}
		
		return strings[25];
	}

	@Override
	public Ensemble output(int index) throws Exception {
		try
		{
			if(index == 0) return this.outputEnsemble;
			
			return null;
		}catch(Exception e){throw passThrough(e);}
	}

	public void reloadEditorWidgetFromParams() {
		
	}
	

	private static String[] sharedStrings = null;
	
	public static void setSharedStrings(String[] strings)
	{
		sharedStrings = strings;
	}
	
	public static String[] getSharedStrings()
	{
		return sharedStrings;
	}

	private static Exception passThrough(Exception e)
	{
		return e;
	}
	

	private static final String[] strings;

	static
	{
		// the string table is kept as two XOR-masked pools of segments; each segment's length precedes the next one
		String[] decoded = new String[29];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String pool = "";
		int poolLength = pool.length();
		setSharedStrings(null);
		int segmentLength = '\b';
		int position = -1;
		int key = 121;
		boolean lastPool = false;
		while (true)
		{
			position++;
			char[] chars = pool.substring(Math.min(position, pool.length()), Math.min(position + segmentLength, pool.length())).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 92;
						break;
					case 1:
						mask = 63;
						break;
					case 2:
						mask = 85;
						break;
					case 3:
						mask = 92;
						break;
					case 4:
						mask = 22;
						break;
					case 5:
						mask = 106;
						break;
					default:
						mask = 82;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < poolLength)
			{
				segmentLength = pool.charAt(position);
				continue;
			}
			if (lastPool)
			{
				break;
			}
			lastPool = true;
			pool = "";
			poolLength = pool.length();
			segmentLength = '\u0004';
			position = -1;
			key = 61;
		}
		strings = decoded;
	}

}
