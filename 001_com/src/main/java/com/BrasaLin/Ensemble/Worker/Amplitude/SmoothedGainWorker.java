package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/** Applies a gain derived from a sliding window of absolute amplitudes to each trace.
 */
public class SmoothedGainWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
	{
	/** Output ensemble. */
	protected Ensemble outputEnsemble = null;
	/** Temporary RAM used for processing. */	 
	protected float[] traceBuffer = null;
	/** Temporary storage for smoothed result. */
	protected float[] smoothedBuffer = null;
	/** Editor */
	protected LinearLayoutWidget editorPanel;

	/** Main adjustable parameter: window length. */
	protected SliderWidget windowLengthSlider;
	/** Text entry for order of smoothing. */
	protected JTextField orderField;

	private static final String[] TEXT;
	static
	{
		String[] local = new String[13];
		java.util.Arrays.fill(local, "");
		int localIndex = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0005';
		int position = -1;
		int stepKey = 17;
		boolean lastPart = false;
		while (true)
		{
			position++;
			char[] chars = encoded.substring(Math.min(position, encoded.length()), Math.min(position + chunkLength, encoded.length())).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask = 93;
						break;
					case 1:
						mask = 107;
						break;
					case 2:
						mask = 84;
						break;
					case 3:
						mask = 42;
						break;
					case 4:
						mask = 81;
						break;
					case 5:
						mask = 7;
						break;
					default:
						mask = 9;
						break;
				}
				chars[i] = (char) (chars[i] ^ (stepKey ^ mask));
			}
			local[localIndex++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength)
			{
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastPart)
				break;
			// Switch to the second encoded block.
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\t';
			position = -1;
			stepKey = 83;
			lastPart = true;
		}
		TEXT = local;
	}
	
	/** Constructor. */
	@SuppressWarnings("boxing")
	public SmoothedGainWorker()
		{
		super();
		try
			{
			workerName = TEXT[8];
			workerCategory = TEXT[10];
			workerDescription = TEXT[11];

			optionsEnabled = true;
			}
		catch (Exception ee)
			{
			ExceptionMonitor.add(ee);
			}
		}


	/** {@inheritDoc} */
	@Override
	public String uniqueID()
		{
		return TEXT[4];
		}


	/**
	 * @see IParameterWidgetListener#handleParameterWidgetChanged(Object)
	 */
	public void handleParameterWidgetChanged(Object sender)
		{
		try
			{
			storeWidgetValues(true);
			}
		catch (Exception ee)
			{
			ExceptionMonitor.add(ee);
			}
		}

	/**
	 * @see ActionListener#actionPerformed(ActionEvent)
	 */
	@SuppressWarnings("synthetic-access")
	@Override
	public void actionPerformed(ActionEvent event)
		{
		try
			{
			if (event.getSource() == orderField)
				storeWidgetValues(true);
			}
		catch (Exception ee)
			{
			ExceptionMonitor.add(ee);
			}
		}


	/** Reads new data from the widget and stores it in the parameter tree. */
	@SuppressWarnings("boxing")
	protected void storeWidgetValues(boolean alertOnChange)
		{
		try
			{
			if (editorPanel == null)
				return;
	
			int newI = Tools_Widget.extractInteger(orderField, 2, 1, 20);
	
			try
				{
				parameters.int_put(TEXT[7], newI);
				parameters.double_put(TEXT[2], windowLengthSlider.getDoubleValue());
		
				if (alertOnChange)
					this.broadcast(this, TEXT[1]);
				}
			catch (Exception ee)
				{
				throw passException(ee);
				}
			}
		catch (Exception ee)
			{
			ExceptionMonitor.add(ee);
			}
		}


	/** Copies the widget values into the parameter tree. */
	@Override
	public void getParametersFromWidget()
		{
		try
			{
			if (editorPanel == null)
				return;
	
			storeWidgetValues(false);
			}
		catch (Exception ee)
			{
			ExceptionMonitor.add(ee);
			}
		}


	/** {@inheritDoc} */
	@Override
	public boolean hasEditorWidget()
		{
		return true;
		}
		

	/** Builds the editor widget on first use. */
	@SuppressWarnings("synthetic-access")
	@Override
	public JComponent editorWidget() throws Exception
		{
		try
			{
			if (editorPanel == null)
				{
				editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
		
				double length = parameters.double_get(TEXT[12], 50.0);
				windowLengthSlider = new SliderWidget(this, null, TEXT[6], 0, length, 1.0, 500.0);
				windowLengthSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(windowLengthSlider, -1, null, true);
		
				editorPanel.addComponent(windowLengthSlider, 0);
		
				GridLayoutWidget gridPanel = editorPanel.createGridLayoutWidget(3, 0);

				int numberOfIterations = parameters.int_get(TEXT[3], 2);
				orderField = new JTextField(Integer.toString(numberOfIterations));
				orderField.addActionListener(this);
				gridPanel.addSimple(1, new JLabel(TEXT[9]), orderField);
		
				editorPanel.addStretch(10);
				}

			return editorPanel;
			}
		catch (Exception ee)
			{
			ExceptionMonitor.add(ee);
			throw ee;
			}
		}


	/** Applies the smoothed gain to every trace of the ensemble in place. */
	protected void work(Ensemble inputEnsemble) throws Exception
		{
		String button = WorkerSession.openSurveyButton();

		try
			{
			outputEnsemble = inputEnsemble;
			int iterations = parameters.int_get(TEXT[3], 2);
			double windowLength = parameters.double_get(TEXT[12], 50.0);

			for (int i = 0; i < inputEnsemble.traceCount(); i++)
				{
				EnsembleTrace trace = inputEnsemble.trace(i);
				if (button == null)
					return;

				if (trace.hasData())
					{
					FloatArrayWrapper data = trace.data();
					if (traceBuffer == null)
						traceBuffer = new float[data.length()];
					if (traceBuffer.length != data.length())
						traceBuffer = new float[data.length()];
					if (smoothedBuffer == null)
						smoothedBuffer = new float[data.length()];
					if (smoothedBuffer.length != data.length())
						smoothedBuffer = new float[data.length()];
					data.copyToArray(traceBuffer);
					int rollingWindowLengthInPoints = (int)(windowLength / data.getSampleInterval());
					rollingWindowLengthInPoints = Math.max(2, rollingWindowLengthInPoints);
					
					int initWidth = Math.min(2 * rollingWindowLengthInPoints, traceBuffer.length);
					for (int j = 0; j < initWidth && button != null; j++)
						smoothedBuffer[j] = 0.0f;
					
					for (int j = initWidth; j < traceBuffer.length && button != null; j++)
						{
						float datum = Math.abs(traceBuffer[j]);
						smoothedBuffer[j] = datum;
						}

					double runningSum = 0.0;
					// Tiny start value keeps the division below away from zero.
					double normalizationFactor = 1e-40;
					int k = 0;
					for (k = 0; k < rollingWindowLengthInPoints && k < traceBuffer.length; k++)
						{
						runningSum = runningSum + smoothedBuffer[k];
						normalizationFactor = normalizationFactor + smoothedBuffer[k];
						}

					// Now, slide on the window, dividing out the result.
					for ( ; k < traceBuffer.length; k++)
						{
						runningSum -= smoothedBuffer[k - rollingWindowLengthInPoints];
						runningSum += smoothedBuffer[k];
						normalizationFactor += smoothedBuffer[k];
						double correction = runningSum / normalizationFactor;
						
						correction = Math.pow(correction, iterations);						
						correction = Math.max(correction, 0.2);
						traceBuffer[k] = traceBuffer[k] * (float) correction;
						}

					data.insertArray(traceBuffer, traceBuffer.length);
					}
				}
			}
		catch (Exception ee)
			{
			ExceptionMonitor.add(ee);
			workSucceeded = false;
			workMessage = ee.getMessage();
			}
		}


	/** Returns the number of outputs. */
	public int outputCount()
		{
		return 1;
		}


	/** Returns true if the given output holds an ensemble. */
	public boolean outputValid(int ordinal) throws Exception
		{
		try
			{
			if (ordinal != 0)
				return false;
			return outputEnsemble != null;
			}
		catch (Exception ee)
			{
			throw passException(ee);
			}
		}

	
	/** Returns the name of the given output. */
	public String outputName(int ordinal) throws Exception
		{
		try
			{
			if (ordinal == 0)
				return TEXT[5];
			}
		catch (Exception ee)
			{
			throw passException(ee);
			}
		
		return TEXT[0];
		}

	
	/** Returns the given output ensemble, or null. */
	@Override
	public Ensemble output(int ordinal) throws Exception
		{
		try
			{
			if (ordinal == 0)
				{
				return outputEnsemble;
				}
	
			return null;
			}
		catch (Exception ee)
			{
			throw passException(ee);
			}
		}


	/** Does nothing. */
	public void reloadEditorWidgetFromParams()
		{
		}


	private static Exception passException(Exception ee)
		{
		return ee;
		}
	}
