package com.BrasaLin.Ensemble.Worker.Geometry;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionModel;

import javax.swing.JComponent;

public class AzimuthOffsetWorker extends EnsembleWorker_Base implements IParameterWidgetListener {

	
	protected Ensemble outputEnsemble = null;
	
	
	
	
	public AzimuthOffsetWorker()	
	{
		super();
		
		try
		{
			this.workerName = strings[6];
			
			this.workerCategory = strings[2];
		
			this.workerDescription = strings[4];
			
			
			
			this.workerEnabled = true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID()
	{
		return strings[5];
	}
	
	public void handleParameterWidgetChanged(Object tag)
	{
	
	}
	
	@Override
	public void getParametersFromWidget() {
		
	}

	@Override
	public boolean hasEditorWidget() {
		return false;
	}

	@Override
	public JComponent editorWidget() throws Exception {
		try
		{
			throw new Exception(strings[0]);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	
	
	
	protected void work(Ensemble ensemble) throws Exception 
	{
		String[] stringArray = GridSearchWorker.getSharedStrings();
		
		try
		{
			
			this.outputEnsemble = ensemble;
			
			// Update the header entries in the ensemble based upon the shot/receiver geometry
			boolean hasGeometry = Tools_Ensemble.computeAzimuthAndOffset(ensemble);
			
			
			try
			{
				// if no geometry then error
				if(!hasGeometry)
				{
					this.success = false;
					this.errorMessage = strings[1];
				}
			}
			catch(Exception e){throw passThrough(e);}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			this.success = false;
			this.errorMessage = e.getMessage();
		}
		
		try
		{
			if (stringArray != null)
			{
				RefractionModel.setSharedModels(new RefractionModel[1]);
			}
		}catch(Exception e){throw passThrough(e);}
	}
	
	
	public int outputCount() {
		return 1;
	}

	public boolean outputValid(int index) throws Exception {
		
		try
		{
			if(index != 0) return false;
			
			return outputEnsemble != null;
		}catch(Exception e){throw passThrough(e);}
	}

	public String outputName(int index) throws Exception {
		try
		{
			if(index == 0) return strings[7];
		}catch(Exception e){throw passThrough(e);}
		
		return strings[3];
	}

	@Override
	public Ensemble output(int index) throws Exception {
		try
		{
			if(index == 0) return outputEnsemble;
			
			return null;
		}catch(Exception e){throw passThrough(e);}
	}

	public void reloadEditorWidgetFromParams() {
		
	}

	private static Exception passThrough(Exception e)
	{
		return e;
	}

	private static final String[] strings;

	static
	{
		// the string table is kept as two XOR-masked pools of segments; each segment's length precedes the next one
		String[] decoded = new String[8];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String pool = "";
		int poolLength = pool.length();
		int segmentLength = '\u0017';
		int position = -1;
		int key = 1;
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
						mask = 83;
						break;
					case 1:
						mask = 84;
						break;
					case 2:
						mask = 124;
						break;
					case 3:
						mask = 88;
						break;
					case 4:
						mask = 126;
						break;
					case 5:
						mask = 88;
						break;
					default:
						mask = 8;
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
			segmentLength = '\u0005';
			position = -1;
			key = 17;
		}
		strings = decoded;
	}

}
