package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

/**
 * EnsembleWorker which raises the magnitude of each sample to a power, keeping its sign
 */
public class PowerWorker extends EnsembleWorker_Base implements IParameterWidgetListener
{
	private static final String[] STRINGS;

	static
	{
		String[] strings = new String[9];
		java.util.Arrays.fill(strings, "");
		int count = decodeBlock(strings, 0, "", 7, 32);
		decodeBlock(strings, count, "", 5, 101);
		STRINGS = strings;
	}

	//--------------------------------------------------------------------------------------------
	// Data
	//--------------------------------------------------------------------------------------------
	protected Ensemble input = null;	// input ensemble
	protected float[]  buffer = null;	// work buffer
	protected LinearLayoutWidget   layout;	
	protected SliderWidget         exponentSlider;
	
	//--------------------------------------------------------------------------------------------
	// Constructor
	//--------------------------------------------------------------------------------------------
	public PowerWorker()
	{
		try
		{
			displayName = STRINGS[4];
			category = STRINGS[5];
			description = STRINGS[6];
			enabled = true;
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}	
	
	//--------------------------------------------------------------------------------------------
	// Property Accessors
	//--------------------------------------------------------------------------------------------
	/**
	 * Get the ensemble worker's (unique) id string
	 * @return id of this worker
	 */
	@Override
	public String uniqueID()
	{
		return STRINGS[8];
	}

	/**
	 * Set the exponent on the property tree
	 * @param value exponent to set
	 */
	public void setExponent(double value)
	{
		try
		{
			params.double_put(STRINGS[2],Math.max(0.1, value));
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	//--------------------------------------------------------------------------------------------
	// Overrides
	//--------------------------------------------------------------------------------------------
	/**
	 * Get the specified output valid state
	 * @param index index of output
	 * @return true if output is valid
	 * @throws Exception on error
	 */
	public boolean outputValid(int index) throws Exception
	{
		try
		{
			// determine what output is wanted
			switch(index)
			{
				case 0  :  return(input != null);	
				default :  return(false);
			}
		}
		catch (Exception err)
		{
			throw(err);
		}
	}
	
	/**
	 * Get the specified output name 
	 * @param index index of output
	 * @return name of output
	 * @throws Exception on error
	 */
	public String outputName(int index) throws Exception
	{
		try
		{
			// determine what output is wanted
			switch(index)
			{
				case 0  :  return(STRINGS[0]);	
				default :  return(STRINGS[3]);
			}
		}
		catch (Exception err)
		{
			throw(err);
		}
	}
	
	/**
	 * Get the specified output 
	 * @param index index of output
	 * @return ensemble
	 * @throws Exception on error
	 */
	@Override
	public Ensemble output(int index) throws Exception
	{
		try
		{
			// determine what output is wanted
			switch(index)
			{
				case 0  :  return(input);	
				
				default :  return(null);
			}
		}
		catch (Exception err)
		{
			throw(err);
		}
	}
	
	/**
	 * @return get the number of outputs (1)
	 */
	public int outputCount()
	{
		return 1;
	}

	/**
	 * Method which indicates if the worker has an editing widget
	 * @return true if editor widget available
	 */
	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}

	/**
	 * Create the JComponent which this plugin will use to show the parameter editor.
	 * @return widget to produce parameter for the plugin
	 */
	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
			// check for need to create widget
			if (layout == null)
			{
				// create the control widget
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
				
				// exponent widget
				exponentSlider  = new SliderWidget(this,null,STRINGS[2],0,params.double_get(STRINGS[2],1.0),0.1,10);
				exponentSlider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(exponentSlider, -1, null, true);
				
				// build the widget
				layout.addComponent(exponentSlider, 0);
				layout.addStretch(10);
			}
			
			// return the widget to the caller
			return(layout);
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
			throw(err);
		}
	}
	
	/**
	 * Update the editing widget based on contents of the parameter tree; nothing to do for this worker.
	 */
	public void reloadEditorWidgetFromParams()
	{
	}
	
	/**
	 * Read the parameters from the parameter widget and place them into the parameter tree. This is used to allow a plugin to 
	 * use a widget to modify its parameters internally in its parameter tree.
	 */
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			// if we don't yet have a parameter widget, bail
			if (layout == null)
				return;
			
			// get the parameters
			params.double_put(STRINGS[2],exponentSlider.getDoubleValue());			
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
	
	/**
	 * Interface method which handles the user changing the parameters editing widget
	 * @param value ignored
	 */
	public void handleParameterWidgetChanged(Object value)
	{
		try
		{
			// get the parameters from the parameter widget
			getParametersFromWidget();
			
			// broadcast params changed
			broadcast(this,STRINGS[1]);
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	/**
	 * Process the signal data in an ensemble
	 * @param work ensemble to process
	 * @throws Exception on error
	 */
	protected void work(Ensemble work) throws Exception
	{
		try
		{
			// save off the input for pass-thru later
			input = work;
			
			// read the exponent level
			double exponent = params.double_get(STRINGS[7],1.0);;
			
			// for each trace...
			for(int index=0;index<work.traceCount();++index)
			{
				// get the current trace
				EnsembleTrace trace = work.trace(index);
				
				// skip traces with no data
				if (!trace.hasData())
					continue;
					
				// create buffer if need be
				FloatArrayWrapper data = trace.data();
				if (buffer == null)
					buffer = new float[data.length()];
				
				// resize buffer if need be
				if (buffer.length != data.length())
					buffer = new float[data.length()];
				
				// extract to the buffer
				data.copyToArray(buffer);
				
				// for each sample
				for(int sample=0;sample<buffer.length;++sample)
				{
					// get the sample
					float value = buffer[sample];
					
					// if it's zero leave it
					int weakSign = (int)(((value > 0) ? 1 : (value == 0) ? 0 : -1)); 
					if (weakSign > 0)
						 value = (float)Math.exp(exponent * Math.log(value));
					if (value < 0)
						 value = 0.0F - (float)Math.exp(exponent * Math.log(0.0F - value));
					buffer[sample] = value;
				}
					
				// insert the data back into the trace
				data.insertArray(buffer,buffer.length);
			}
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
			workSuccess = false;
			workError = err.getMessage();
		}
	}

	//--------------------------------------------------------------------------------------------
	// String Table
	//--------------------------------------------------------------------------------------------
	/**
	 * Decode a block of length-prefixed, xor-masked strings into the table
	 * @param table table to fill
	 * @param count next free index in the table
	 * @param block encoded strings
	 * @param chunkLength length of the first string
	 * @param key block key
	 * @return next free index in the table
	 */
	private static int decodeBlock(String[] table, int count, String block, int chunkLength, int key)
	{
		int pos = 0;
		while (true)
		{
			char[] chars = block.substring(Math.min(pos, block.length()), Math.min(pos + chunkLength, block.length())).toCharArray();
			for (int i = 0; i < chars.length; ++i)
				chars[i] = (char)(chars[i] ^ (key ^ mask(i % 7)));
			table[count++] = new String(chars).intern();
			
			// the next string's length follows each string
			pos += chunkLength;
			if (pos >= block.length())
				return count;
			chunkLength = block.charAt(pos++);
		}
	}

	/**
	 * Get the mask value for a position within a string
	 * @param index position modulo 7
	 * @return mask value
	 */
	private static int mask(int index)
	{
		switch (index)
		{
			case 0  :  return 82;
			case 1  :  return 36;
			case 2  :  return 5;
			case 3  :  return 40;
			case 4  :  return 103;
			case 5  :  return 118;
			default :  return 101;
		}
	}
}
