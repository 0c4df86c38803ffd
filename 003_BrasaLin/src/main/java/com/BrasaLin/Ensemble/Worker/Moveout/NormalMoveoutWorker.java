/*
 * Applies normal moveout to the ensemble it receives, using a velocity and an offset kept in the
 * worker's parameters. The editor builds two sliders once. Each slider change copies both values
 * into the parameters and then broadcasts, so listeners see current values. work reads those
 * parameters, rejects a near-zero velocity and then calls Tools_Ensemble.applyNormalMoveout. Any
 * failure is reported through workSucceeded and workMessage rather than thrown. Output 0 is the
 * same ensemble object that work last received.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import javax.swing.JComponent;

// Relies on Tools_Ensemble.applyNormalMoveout for the actual work.
public class NormalMoveoutWorker extends EnsembleWorker_Base implements IParameterWidgetListener
{
	/**
	 * Set by work; outputValid and output read it, so there is no valid output until work has run
	 * at least once.
	 */
	protected Ensemble ensemble = null;
	protected float[] samples = null;
	
	protected LinearLayoutWidget editorLayout;
	protected SliderWidget velocitySlider;
	protected SliderWidget offsetSlider;
	
	/**
	 * Labels come from the table that the static block fills, and exceptions here are logged
	 * rather than rethrown.
	 */
	public NormalMoveoutWorker()
	{
		try
		{
			workerName = strings[13];
			workerGroup = strings[12];
			workerDescription = strings[3];
			enabled = true;
		}
		catch(Exception ee) { ExceptionMonitor.add(ee); }
	}
	
	
	@Override
	public String uniqueID() { return strings[4]; }
	
	@Override
	public void handleParameterWidgetChanged(Object source)
	{
	try
	{
		getParametersFromWidget();
		broadcast(this, strings[8]);
	}
	catch(Exception ee) { ExceptionMonitor.add(ee); }
	}
	
	
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			// Until editorWidget has built the sliders they are null, so this early return keeps
			// the reads below from dereferencing them.
			if(editorLayout == null)
				return;
			
			parameters.double_put(strings[9], velocitySlider.getDoubleValue()); // velocity
			parameters.double_put(strings[11], offsetSlider.getDoubleValue()); // offset
		}
		catch(Exception ee) { ExceptionMonitor.add(ee); }
	}
	
	
	
	
	@Override
	public boolean hasEditorWidget() { return true; }
	
	
	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
			// The layout and sliders are built only on the first call; later calls return the same
			// layout without rereading the parameters.
			if(editorLayout == null)
			{
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null); // layout for all components
	
				double velocitySliderValue = parameters.double_get(strings[9], 2000.0);
				double offsetSliderValue = parameters.double_get(strings[6], 2000.0);
				
				
				// The velocity slider spans 100 to 30000 and the offset slider spans 0 to 10000,
				// and each starts from its stored value or 2000.0.
				velocitySlider = new SliderWidget(this, null, strings[2], 0, velocitySliderValue, 100.0, 30000.0);
				offsetSlider = new SliderWidget(this, null, strings[1], 0, offsetSliderValue, 0.0, 10000.0);
				

				velocitySlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(velocitySlider, -1, null, true);
				Tools_FontChanger.changeSizeOfFont(offsetSlider, -1, null, true);
				
				editorLayout.addComponent(velocitySlider, 0);
				editorLayout.addComponent(offsetSlider, 0);
				editorLayout.addStretch(10);
			}
			
			return(editorLayout);
		}
		catch(Exception ee) { ExceptionMonitor.add(ee); throw ee; }
	}
	
	@Override
	public void reloadEditorWidgetFromParams() {}
	
	
	
	@Override
	protected void work(Ensemble ens) throws Exception
	{
	MoveoutScanWorker.getSharedInts();
	try
	{
		ensemble = ens;

		// The velocity default is 0.0, so a worker whose parameters were never set fails at the
		// check below instead of running.
		double velocity = parameters.double_get(strings[9], 0.0);
		double offset = parameters.double_get(strings[11], 2000.0);
		
		
		// Any magnitude under 0.001 counts as zero; for example, 0.0005 or -0.0005 stops the work
		// with a failure message.
		if(Math.abs(velocity) < 0.001)
		{
			workSucceeded = false;
			workMessage = strings[0];
			return;
		}
		
		// A false result only marks the run as failed, and the ensemble field still points at the
		// input for output.
		boolean wasApplied = Tools_Ensemble.applyNormalMoveout(ensemble, velocity, offset);
		if(!wasApplied)
		{
			workSucceeded = false;
			workMessage = strings[7];
		}
	}
	catch(Exception ee) { ExceptionMonitor.add(ee); workSucceeded = false; workMessage = ee.getMessage(); }
	
		// This runs after both success and a caught exception, but the early return for a zero
		// velocity skips it.
		if(RefractionModel.current() != null)
			MoveoutScanWorker.setSharedInts(new int[4]);
	}
	
	
	
	// Multiple outputs are supported; this worker has one.
	@Override public int outputCount() { return 1; }
	
	/**
	 * Only index 0 can be valid, and only once work has stored an ensemble.
	 */
	@Override public boolean outputValid(int zeroBasedOutputIndex) throws Exception
	{
		if(zeroBasedOutputIndex != 0)
			return false;
		return ensemble != null;
	}
	
	@Override public String outputName(int zeroBasedOutputIndex) throws Exception
	{
		if(zeroBasedOutputIndex == 0) return strings[5];
		return strings[10];
	}
	
	@Override public Ensemble output(int zeroBasedOutputIndex) throws Exception
	{
		if(zeroBasedOutputIndex == 0) return ensemble;
		return null;
	}
	
	
	
	// Array of strings with length 14
	private static final String[] strings;
	
	// Decodes the string table.
	static
	{
		// Slots are pre-filled with empty strings so that entries the loop never reaches are not
		// null.
		String[] table = new String[14];
		java.util.Arrays.fill(table, "");
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u0012';
		int position = -1;
		outer: while(true)
		{
			int key = 38;
			position++;
			// Reading stops once the next chunk would run past the end of packed, and the table is
			// published as far as it was filled.
			if (position + chunkLength > packed.length()) { strings = table; break; }
			String chunk = packed.substring(position, position + chunkLength);
			int stage = -1;
			while(true)
			{
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while(true)
				{
					if(charCount <= index)
					{
						String decoded = new String(chars).intern();
						switch(stage)
						{
							case 0:
								table[count++] = decoded;
								// Each chunk is followed by one char that gives the length of the
								// next chunk.
								if((position += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(position);
									break;
								}
								strings = table;
								break outer;
							default:
								table[count++] = decoded;
								if((position += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(position);
									continue outer;
								}
								// The first pass ends here; the second pass starts from a fresh
								// source with its own chunk length, and key 65 replaces 38.
								packed = "";
								packedLength = "".length();
								chunkLength = '\u0013';
								position = -1;
								break;
						}
						key = 65;
						position++;
						chunk = packed.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch(index % 7)
					{
						case 0:
							mask = 13;
							break;
						case 1:
							mask = 126;
							break;
						case 2:
							mask = 53;
							break;
						case 3:
							mask = 39;
							break;
						case 4:
							mask = 26;
							break;
						case 5:
							mask = 26;
							break;
						default:
							mask = 57;
							break;
					}
					// Each char is XORed with the pass key combined with one of seven masks,
					// picked by index modulo 7.
					chars[index] = (char)(chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}
}
