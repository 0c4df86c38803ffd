package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_2D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.QC.NoiseLevelWorker;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class FftFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{
	NoiseLevelWorker qualityControl = new NoiseLevelWorker();
	protected FFT_2D_Wrapper fftWrapper = new FFT_2D_Wrapper();
	protected ArrayRenormalization noiseRenormalizer = new ArrayRenormalization();
	protected ArrayList<TraceState> traceStates = new ArrayList<>();
	protected Ensemble inputEnsemble = null;
	protected float[] sampleBuffer = null;
	protected LinearLayoutWidget editorLayout;
	protected SliderWidget freqPercentSlider;
	protected SliderWidget timePercentSlider;
	protected JTextField windowTextField;
	protected JTextField thresholdTextField;
	protected JTextField startTimeTextField;
	protected JTextField endTimeTextField;
	protected float[] sampleBuffer2 = new float[20];
	protected int validTraceCount = 0;
	
	// Local working instance of parameters
	double freqFilterPercent = 0.2;
	double timeFilterPercent = 0.2;
	double startTime = 0.2;
	double endTime = 0.2;
	int outputSampleCount = 100;
	double windowLength = 0.2;
	double noiseThreshold = 0.2;

	protected class TraceState
	{
		public boolean valid = false;
		public float sampleInterval;
		public float firstSampleCoord;
		public float noiseLevel;
		public float gain;
		public float scale = 1.f;
		public float weight = 1.f;
		public CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
		public float[] values;

		protected TraceState()
		{
			int[] cncl = CancelCheck.check();
			if(cncl == null)
				RefractionModel.register(new RefractionModel[4]);
		}
	}
	
	private static final String[] STRINGS;
	static
	{
		// Decodes the string table: each chunk is XORed with a key and a 7-step mask
		String[] decoded = new String[33];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = ""
				.length();
		char chunkLength = '\u0004';
		int position = -1;
		outer: while (true)
		{
			int key = 21;
			position++;
			if (position + chunkLength > source.length()) { STRINGS = decoded; break; }
			String chunk = source.substring(position, position + chunkLength);
			int stage = -1;
			while (true)
			{
				int currentStage = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true)
				{
					if (charCount <= index)
					{
						String value = new String(chars).intern();
						switch (currentStage)
						{
						case 0:
							decoded[count++] = value;
							if ((position += chunkLength) < sourceLength)
							{
								chunkLength = source.charAt(position);
								break;
							}
							STRINGS = decoded;
							break outer;
						default:
							decoded[count++] = value;
							if ((position += chunkLength) < sourceLength)
							{
								chunkLength = source.charAt(position);
								continue outer;
							}
							source = "";
							sourceLength = ""
									.length();
							chunkLength = '\u000e';
							position = -1;
							break;
						}
						key = 121;
						position++;
						chunk = source.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7)
					{
					case 0:
						mask = 25;
						break;
					case 1:
						mask = 113;
						break;
					case 2:
						mask = 21;
						break;
					case 3:
						mask = 16;
						break;
					case 4:
						mask = 15;
						break;
					case 5:
						mask = 8;
						break;
					default:
						mask = 29;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}
	@Override
	public String uniqueID()
	{
		return STRINGS[10];
	}
	
	public FftFilterWorker()
	{
		
		try
		{
			configurable=true;
			displayName=STRINGS[5];
			category=STRINGS[32];
			description=STRINGS[23];
			enabled=true;
		}
		
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
	}
	
	public void handleParameterWidgetChanged(Object widget)
	{
		try
		{
			applyParameters(true);
		}
		
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
	}
	
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if(editorLayout == null)
				return;
			applyParameters(false);
		}
		
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
	}

	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}
	
	@Override
	public JComponent editorWidget() throws Exception
	{
		
		try
		{
			if(editorLayout == null)
			{
				editorLayout = LinearLayoutWidget.vert(0, null);
				RefractionModel refraction = RefractionModel.getInstance();
				refraction.refresh();
				String header = STRINGS[17];
				JLabel headerLabel = new JLabel(header);
				headerLabel.setForeground(Color.blue);
				headerLabel.setBorder(BorderFactory.createRaisedBevelBorder());
				editorLayout.addComponent(headerLabel, 0);
				int freqPercent = (int) params.double_get(STRINGS[25], 20.0);
				freqPercentSlider = new SliderWidget(this, null, STRINGS[16], 0, freqPercent, 1.0, 99.0);
				freqPercentSlider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(freqPercentSlider, 0, null, true);
				editorLayout.addComponent(freqPercentSlider, 0);
				int timePercent = (int) params.double_get(STRINGS[11], 20.0);
				timePercentSlider = new SliderWidget(this, null, STRINGS[15], 0, timePercent, 1.0, 99.0);
				timePercentSlider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(timePercentSlider, 0, null, true);
				editorLayout.addComponent(timePercentSlider, 0);
				GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3, 0);
				int row = 0;
				
				double value = params.double_get_range(STRINGS[20], -300.0, -2000.0, 0.0);
				startTimeTextField = new JTextField(Double.toString(value));
				startTimeTextField.addActionListener(this);
				grid.addComponent(new JLabel(STRINGS[27]), row, 0);
				grid.addComponent(startTimeTextField, row++, 1, 0.0, 10.0, 1, 1);
				
				value = params.double_get_range(STRINGS[2], 500.0, 200.0, 2000.0);
				endTimeTextField = new JTextField(Double.toString(value));
				endTimeTextField.addActionListener(this);
				grid.addComponent(new JLabel(STRINGS[1]), row, 0);
				grid.addComponent(endTimeTextField, row++, 1, 0.0, 10.0, 1, 1);
				
				value = params.double_get_range(STRINGS[13], 200.0, 50.0, 2000.0);
				windowTextField = new JTextField(Double.toString(value));
				windowTextField.addActionListener(this);
				grid.addComponent(new JLabel(STRINGS[24]), row, 0);
				grid.addComponent(windowTextField, row++, 1, 0.0, 10.0, 1, 1);
				
				value = params.double_get_range(STRINGS[29], 0.7, 0.01, 0.99);
				thresholdTextField = new JTextField(Double.toString(value));
				thresholdTextField.addActionListener(this);
				grid.addComponent(new JLabel(STRINGS[22]), row, 0);
				grid.addComponent(thresholdTextField, row++, 1, 0.0, 10.0, 1, 1);
				editorLayout.addStretch(10);
			}
			
			return editorLayout;
		}
		
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
		
	}

	public void reloadEditorWidgetFromParams()
	{
		return;
	}

	protected void applyParameters(boolean saveSelection)
	{

		try
		{
			params.double_put(STRINGS[19], timePercentSlider.getDoubleValue());
			params.double_put(STRINGS[31], freqPercentSlider.getDoubleValue());
			double extracted = Tools_Widget.extractDouble(startTimeTextField, -300.0, -2000.0, 0.0);
			params.double_put(STRINGS[28], extracted);
			extracted = Tools_Widget.extractDouble(endTimeTextField, 500.0, 200.0, 2000.0);
			params.double_put(STRINGS[9], extracted);
			extracted = Tools_Widget.extractDouble(windowTextField, 200.0, 50.0, 2000.0);
			params.double_put(STRINGS[26], extracted);
			extracted = Tools_Widget.extractDouble(thresholdTextField, 0.2, 0.01, 0.99);
			params.double_put(STRINGS[8], extracted);
			if(saveSelection)
				broadcast(this, STRINGS[4]);
		}
		
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
	}
	
	@Override
	public String getColumnName()
	{
		
		try
		{
			String columnName = params.string_get(STRINGS[0], "");
			columnName = STRINGS[21] + columnName;
			return columnName;
		}
		
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
		return "";
	}
	
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		
		try
		{
			applyParameters(true);
		}
		
		catch(Exception e1)
		{
			ExceptionMonitor.add(e1);
		}
		
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		
		try
		{
			applyParameters(true);
		}
		
		catch(Exception e1)
		{
			ExceptionMonitor.add(e1);
		}
		
	}

	// Interpolate the filtered 4 ms values back onto each trace's own samples
	protected void interpolateTraces(Ensemble ensemble)
	{
		int[] cncl = CancelCheck.check();
		
		try
		{
			
			for(int t=0; t<ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				TraceState traceState = traceStates.get(t);
				FloatArrayWrapper dataWrapper = trace.data();
				
				try
				{
					if(cncl==null)
						return;
					
					if(sampleBuffer == null)
						sampleBuffer = new float[dataWrapper.length()];
				}
				
				catch(Exception e1)
				{
					throw wrapException(e1);
				}
				
				try
				{
					if(sampleBuffer.length != dataWrapper.length())
						sampleBuffer = new float[dataWrapper.length()];
					dataWrapper.copyToArray(sampleBuffer);
					traceState.interpolator.prepareInput(traceState.values, (float) startTime, 4.0f);
					
					for(int s=0; s<dataWrapper.length(); s++)
					{
						
						try
						{
							float coordinate = traceState.firstSampleCoord + (float) s * traceState.sampleInterval;
							if(coordinate >= startTime && coordinate <= startTime + (outputSampleCount - 1) * 4.0f)
								sampleBuffer[s] = traceState.interpolator.interpolate(coordinate);
							
							if(cncl!=null)
								continue;
						}
						
						catch(Exception e1)
						{
							throw wrapException(e1);
						}
						
						break;
					}
					
					dataWrapper.insertArray(sampleBuffer, sampleBuffer.length);

					if(cncl!=null)
						continue;
				}
				
				catch(Exception e1)
				{
					throw wrapException(e1);
				}
				
				break;
			}
		}
		
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
	}

	// Resample the traces onto a 4 ms grid and blank the noisy ones
	protected void prepareTraces(Ensemble ensemble)
	{
		int[] cncl = CancelCheck.check();
		
		try
		{
			
			try
			{
				while(traceStates.size()<ensemble.traceCount())
				{
					traceStates.add(new TraceState());
					
					if(cncl==null)
						return;
				}
			}
			
			catch(Exception e1)
			{
				throw wrapException(e1);
			}
			
			int noiseWindowSamples = (int) (0.5 + windowLength/4.0);
			validTraceCount = 0;
			
			for(int t=0; t<ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				TraceState traceState = traceStates.get(t);
				FloatArrayWrapper dataWrapper = trace.data();
				
				try
				{
					traceState.valid = false;
					traceState.sampleInterval = dataWrapper.getSampleInterval();
					traceState.firstSampleCoord = dataWrapper.getFirstSampleCoord_WithShifts();
					traceState.noiseLevel = 1.0f;
					traceState.gain = 1.0f;
					traceState.scale = 1.f;
					traceState.weight = 1.f;
					
					try
					{
						if(cncl == null)
							return;
						
						if(traceState.values == null)
							traceState.values = new float[outputSampleCount];
					}
					
					catch(Exception e1)
					{
						throw wrapException(e1);
					}
					
					try
					{
						if(traceState.values.length != outputSampleCount)
							traceState.values = new float[outputSampleCount];
						if(dataWrapper.length()<=10)
							continue;
					}
					
					catch(Exception e1)
					{
						throw wrapException(e1);
					}
					
					try
					{
						if(trace.traceOkay())
						{
							validTraceCount++;
							traceState.valid=true;
						}
						else
						{
							continue;
						}
						if(sampleBuffer2.length != dataWrapper.length())
							sampleBuffer2 = new float[dataWrapper.length()];
						dataWrapper.copyToArray(sampleBuffer2);
					}
					
					catch(Exception e1)
					{
						throw wrapException(e1);
					}
					
					traceState.interpolator.prepareInput(sampleBuffer2, traceState.firstSampleCoord, traceState.sampleInterval);
					
					for(int s=0; s<outputSampleCount; s++)
					{
						
						try
						{
							float coordinate = (float) (startTime + s * 4.0f);
							traceState.values[s] = traceState.interpolator.interpolate(coordinate);
							
							if(cncl!=null)
								continue;
						}
						
						catch(Exception e1)
						{
							throw wrapException(e1);
						}
						
						break;
					}

					traceState.noiseLevel = noiseRenormalizer.computeNoiseLevel(traceState.values, noiseWindowSamples);
					
					if(traceState.noiseLevel <= noiseThreshold)
						continue;
					
					for(int s=0; s<outputSampleCount; s++)
					{
						
						try
						{
							traceState.values[s] = 0.0f;
							if(cncl!=null)
								continue;
						}
						
						catch(Exception e1)
						{
							throw wrapException(e1);
						}
						
						break;
					}

					if(cncl!=null)
						continue;
				}
				
				catch(Exception e1)
				{
					throw wrapException(e1);
				}
				
				break;
			}
		}
		
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
	}

	protected void work(Ensemble ensemble) throws Exception
	{
		int[] cncl = CancelCheck.check();
		
		try
		{
			inputEnsemble = ensemble;
			
			freqFilterPercent = 0.01 * params.double_get(STRINGS[31], 20.0);
			timeFilterPercent = 0.01 * params.double_get(STRINGS[19], 35.0);
			startTime = params.double_get_range(STRINGS[28], -300.0, -2000.0, 0.0);
			endTime = params.double_get_range(STRINGS[9], 500.0, 200.0, 2000.0);
			outputSampleCount = (int) (0.5 + endTime/4.0);
			windowLength = params.double_get_range(STRINGS[26], 200.0, 50.0, 2000.0);
			noiseThreshold = params.double_get_range(STRINGS[8], 0.2, 0.01, 0.99);
			EnsembleGroupManager groupManager = new EnsembleGroupManager();
			groupManager.setParentEnsemble(inputEnsemble);
			groupManager.prepareGroupsBasedOnInteger(STRINGS[14], STRINGS[30]);
			
			// Process each group individually
			for(int g=0; g<groupManager.groups.size(); g++)
			{
				Ensemble group = ((EnsembleGroupManager.GroupInfo) groupManager.groups.get(g)).ensemble;
				
				// Sort the group and skip groups with fewer than 5 traces
				try
				{
					group.sortInt(0, STRINGS[6], STRINGS[7], STRINGS[6], STRINGS[12]);
					
					if(cncl==null)
						return;
					
					if(group.traceCount()<5)
						continue;
				}
				
				catch(Exception e1)
				{
					throw wrapException(e1);
				}
				
				prepareTraces(group);
				FFT_2D_Wrapper fft = new FFT_2D_Wrapper();
				
				if(!(validTraceCount==group.traceCount()))
					continue;

				fft.setExternalDimensions(outputSampleCount, validTraceCount);
				
				for(int t=0; t<validTraceCount; t++)
				{
					
					try
					{
						fft.insertColumn_Float(t, traceStates.get(t).values);
						
						if(cncl!=null)
							continue;
					}
					
					catch(Exception e1)
					{
						throw wrapException(e1);
					}
					
					break;
				}

				fft.forward();
				fft.filter(timeFilterPercent, freqFilterPercent);
				fft.inverse();
				
				for(int t=0; t<validTraceCount; t++)
				{
					
					try
					{
						fft.getColumn_Float(t, traceStates.get(t).values);
						
						if(cncl==null)
							return;
					}
					
					catch(Exception e1)
					{
						throw wrapException(e1);
					}
				}

				interpolateTraces(group);
				
				if(cncl!=null)
					continue;
				
				return;
			}
		}
		
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
		}
		
	}
	
	public int outputCount()
	{
		return 1;
	}

	public boolean outputValid(int index) throws Exception
	{
		try
		{
			if(index!=0)
				return false;
			else
				return (inputEnsemble != null);
		}
		
		catch(Exception e1)
		{
			try { throw wrapException(e1); }
			
			catch(Exception e2)
			{
				throw wrapException(e2);
			}
			
		}
		
	}

	public String outputName(int index) throws Exception
	{
		
		try
		{
			if(index==0)
				return STRINGS[18];
		}
		
		catch(Exception e1)
		{
			throw wrapException(e1);
		}
		
		return STRINGS[3];
	}

	@Override
	public Ensemble output(int index) throws Exception
	{
		
		try
		{
			if(index==0)
				return inputEnsemble;
		}
		
		catch(Exception e1)
		{
			throw wrapException(e1);
		}
		
		return null;
	}

	private static Exception wrapException(Exception e)
	{
		return e;
	}
}
