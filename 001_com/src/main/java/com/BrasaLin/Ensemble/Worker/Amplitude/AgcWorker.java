package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.RadioButtonPanel;

import javax.swing.JComponent;

/**
 * EnsembleWorker which performs Automatic Gain Control on an ensemble
 */
public class AgcWorker extends EnsembleWorker_Base implements IParameterWidgetListener, GenericObjectListener.Listener
{
	//--------------------------------------------------------------------------------------------
	// Definitions
	//--------------------------------------------------------------------------------------------
	private static final String[] STRINGS;

	static
	{
		String[] strings = new String[20];
		java.util.Arrays.fill(strings, "");
		int count = decodeBlock(strings, 0, "", 37, 53);
		decodeBlock(strings, count, "", 8, 109);
		STRINGS = strings;
	}

	//--------------------------------------------------------------------------------------------
	// Data
	//--------------------------------------------------------------------------------------------
	protected ArrayRenormalization renormalizer = new ArrayRenormalization();
	protected Ensemble input                    = null;
	protected float[]  buffer                   = null;
	protected LinearLayoutWidget   layout;	
	protected SliderWidget         frequencySlider;
	protected SliderWidget         targetSlider;
	protected RadioButtonPanel     modeWidget;
	
	//--------------------------------------------------------------------------------------------
	// Constructor
	//--------------------------------------------------------------------------------------------
	public AgcWorker()
	{
		try
		{
			displayName = STRINGS[1];
			category = STRINGS[13];
			description = STRINGS[14];
			enabled = true;
			
			params.double_put(STRINGS[2]   ,400.0);
			params.double_put(STRINGS[19]  ,0.0);
			
			// attempt to read the target and frequency from the parameters 
			double  frequency = params.double_get(STRINGS[10],200.0);
			float target = (float)params.double_get(STRINGS[16],0.0);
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
	 * Get the unique id of this worker
	 * @return unique id
	 */
	@Override
	public String uniqueID()
	{
		return STRINGS[9];
	}

	/**
	 * Set the frequency, at least 20
	 * @param value frequency
	 */
	public void setFrequency(double value)
	{
		try
		{
			value = Math.max(20.0, value);
			params.double_put(STRINGS[10],value);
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
			broadcast(this,STRINGS[18]);
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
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
	 * Interface method which implements GenericObjectListener.Listener to handle parameter change
	 * @param caller ignored
	 * @param obj ignored
	 */
	public void handleGenericObjectListener(Object caller, Object obj)
	{
		try
		{
			// get the parameters from the parameter widget
			getParametersFromWidget();
			
			// broadcast params changed
			broadcast(this,STRINGS[8]);
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
	
	/**
	 * Create the JComponent which this plugin will use to show the parameter editor, in this case, the widget to set the
	 * target level and frequency for automatic gain control.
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

				// frequency slider
				frequencySlider = new SliderWidget(this, null, STRINGS[15], 0, params.double_get(STRINGS[10],200.0), 12, 2000);
		        frequencySlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(frequencySlider, -1, null, true);
				
				// target level slider
				targetSlider    = new SliderWidget(this, null, STRINGS[3], 0, params.double_get(STRINGS[16], 0.0), 0, 100);
		        targetSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(targetSlider, -1, null, true);
				
				// mode selector
				modeWidget = new RadioButtonPanel(LinearLayoutWidget.Direction.Vertical,STRINGS[11],STRINGS[0],STRINGS[7]);
				if (params.int_get(STRINGS[12],0) == 0)
					 modeWidget.selectIndex(0);
				else modeWidget.selectIndex(1);
				modeWidget.getListeners().addListener(this);
				
				// build the widget
				layout.addComponent(frequencySlider, 0);
				layout.addComponent(targetSlider   , 0);
				layout.addComponent(modeWidget     , 0);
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
			params.double_put(STRINGS[16],targetSlider.getDoubleValue());			
			params.double_put(STRINGS[10],frequencySlider.getDoubleValue());			
			params.int_put(STRINGS[4],modeWidget.getSelectedIndex());			
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	/**
	 * Update the editing widget based on contents of the parameter tree; nothing to do for this worker.
	 */
	public void reloadEditorWidgetFromParams()
	{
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
			
			// attempt to read the target and frequency from the parameters 
			double  frequency = params.double_get(STRINGS[10],200.0);
			float target = (float)params.double_get(STRINGS[16],0.0);
			
			// verify the frequency is large enough
			if (Math.abs(frequency) < 4.0)
			{
				workSuccess = false;
				workError = STRINGS[5];
				return;
			}

			// determine agc method
			ArrayRenormalization.AgcMethod method = ArrayRenormalization.AgcMethod.Center;
			if (params.int_get(STRINGS[4],0) == 1)
				method = ArrayRenormalization.AgcMethod.Bottom;
			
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
				
				// determine the frequency in samples and apply to buffer
				int window  = (int)(frequency / data.getSampleInterval());
				renormalizer.applyAGC(buffer,target,window,method);
				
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
	
	/**
	 * @return get the number of outputs (1)
	 */
	public int outputCount()
	{
		return 1;
	}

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
				case 0  :  return(STRINGS[17]);	
				default :  return(STRINGS[6]);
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
			case 0  :  return 122;
			case 1  :  return 91;
			case 2  :  return 90;
			case 3  :  return 55;
			case 4  :  return 101;
			case 5  :  return 117;
			default :  return 35;
		}
	}
}
