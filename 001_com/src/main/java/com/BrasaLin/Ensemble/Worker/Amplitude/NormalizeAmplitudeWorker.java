package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/** Normalizes the amplitude of an ensemble.
 */
public class NormalizeAmplitudeWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
	{
	/** Normalization methods */
	protected ArrayRenormalization renormalization = new ArrayRenormalization();
	/** The output ensemble. */
	protected Ensemble outputEnsemble = null;
	/** Temporary storage for the trace samples. */
	protected float[] traceBuffer = null;


	/** The widget used to configure the worker */
	protected LinearLayoutWidget editorPanel;
	/** The sliding window length. */
	protected SliderWidget windowLengthSlider;
	/** Percentage of pre/post normalization point to use. */
	protected SliderWidget postFactorSlider;
	/** Check box whose state is passed, inverted, to the normalization. */
	protected JCheckBox usePreCheckBox;
	/** Check box whose state is passed to the normalization as its last flag. */
	protected JCheckBox reverseCheckBox;

	private static final String[] TEXT;
	static
	{
		String[] local = new String[20];
		java.util.Arrays.fill(local, "");
		int localIndex = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0006';
		int position = -1;
		int stepKey = 90;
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
						mask = 66;
						break;
					case 1:
						mask = 51;
						break;
					case 2:
						mask = 20;
						break;
					case 3:
						mask = 109;
						break;
					case 4:
						mask = 111;
						break;
					case 5:
						mask = 38;
						break;
					default:
						mask = 60;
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
			chunkLength = '\r';
			position = -1;
			stepKey = 31;
			lastPart = true;
		}
		TEXT = local;
	}


	/** Constructor. */
	@SuppressWarnings("boxing")
	public NormalizeAmplitudeWorker()
		{
		super();
		try
			{
			workerName = TEXT[18];
			workerCategory = TEXT[1];
			workerDescription = TEXT[12];
			optionsEnabled = true;
		
			// Default parameter values.
			parameters.double_put(TEXT[6], 50.0);
			parameters.double_put(TEXT[11], 2.0);
			parameters.bool_put(TEXT[10], false);
			parameters.bool_put(TEXT[4], false);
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
		return TEXT[3];
		}


	/** Sets the window length; values below 20 are raised to 20.
	 * @param windowLength The window length.
	 */
	@SuppressWarnings("boxing")
	public void setWindowLength(double windowLength)
		{
		try
			{
			windowLength = Math.max(20.0, windowLength);
			parameters.double_put(TEXT[0], windowLength);
			}
		catch (Exception ee)
			{
			ExceptionMonitor.add(ee);
			}
		}


	/**
	 * @see IParameterWidgetListener#handleParameterWidgetChanged(Object)
	 */
	@SuppressWarnings("synthetic-access")
	public void handleParameterWidgetChanged(Object source)
		{
		try
			{
			this.getParametersFromWidget();
			this.broadcast(this, TEXT[16]);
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
			this.getParametersFromWidget();
			this.broadcast(this, TEXT[17]);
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

				double windowLength = parameters.double_get(TEXT[0], 50.0);
				windowLengthSlider = new SliderWidget(this, null, TEXT[7], 0, windowLength, 12.0, 400.0);
				windowLengthSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(windowLengthSlider, -1, null, true);

				double postFactor = parameters.double_get(TEXT[19], 2.0);
				postFactorSlider = new SliderWidget(this, null, TEXT[19], 0, postFactor, 1.0, 50.0);
				postFactorSlider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(postFactorSlider, -1, null, true);

				usePreCheckBox = new JCheckBox(TEXT[9]);
				usePreCheckBox.addActionListener(this);
				usePreCheckBox.setSelected(parameters.bool_get(TEXT[2], false));

				reverseCheckBox = new JCheckBox(TEXT[5]);
				reverseCheckBox.addActionListener(this);
				reverseCheckBox.setSelected(parameters.bool_get(TEXT[15], false));

				editorPanel.addComponent(windowLengthSlider, 0);
				editorPanel.addComponent(postFactorSlider, 0);
				editorPanel.addComponent(usePreCheckBox, 0);
				editorPanel.addComponent(reverseCheckBox, 0);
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


	/** Copies the widget values into the parameter tree. */
	@SuppressWarnings("synthetic-access")
	@Override
	public void getParametersFromWidget()
		{
		try
			{
			if (editorPanel == null)
				return;

			parameters.double_put(TEXT[0], windowLengthSlider.getDoubleValue());
			parameters.double_put(TEXT[19], postFactorSlider.getDoubleValue());
			parameters.bool_put(TEXT[2], usePreCheckBox.isSelected());
			parameters.bool_put(TEXT[15], reverseCheckBox.isSelected());
			}
		catch (Exception ee)
			{
			ExceptionMonitor.add(ee);
			}
		}


	/** Normalizes every trace of the ensemble in place. */
	@SuppressWarnings("synthetic-access")
	protected void work(Ensemble inputEnsemble) throws Exception
		{
		String button = WorkerSession.openSurveyButton();

		try
			{
			outputEnsemble = inputEnsemble;
			double windowLength = parameters.double_get(TEXT[0], 200);
			float postFactor = (float) parameters.double_get(TEXT[19], 2.0);
			boolean usePre = parameters.bool_get(TEXT[2], false);
			boolean reversePOverride = parameters.bool_get(TEXT[15], false);

			postFactor = 0.01f * postFactor;
			
			if (Math.abs(windowLength) < 4.0)
				{
				workSucceeded = false;
				workMessage = TEXT[14];
				return;
				}
			
			for (int i = 0; i < inputEnsemble.traceCount(); i++)
				{
				EnsembleTrace trace = inputEnsemble.trace(i);
				if (button == null)
					{
					break;
					}

				if (trace.hasData())
					{
					FloatArrayWrapper data = trace.data();
					if (traceBuffer == null)
						traceBuffer = new float[data.length()];
					if (traceBuffer.length != data.length())
						traceBuffer = new float[data.length()];
					data.copyToArray(traceBuffer);
					int windowSamples = (int)(windowLength / data.getSampleInterval());
					renormalization.applyPrePost(traceBuffer, postFactor, windowSamples, !usePre, reversePOverride);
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

		if (RefractionModel.activeInstance() != null)
			WorkerSession.record("");
		}


	/** Returns the number of outputs. */
	public int outputCount()
		{
		return 1;
		}


	/** Returns true if the given output holds an ensemble. */
	@SuppressWarnings("boxing")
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
				return TEXT[8];
			}
		catch (Exception ee)
			{
			throw passException(ee);
			}
		
		return TEXT[13];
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
