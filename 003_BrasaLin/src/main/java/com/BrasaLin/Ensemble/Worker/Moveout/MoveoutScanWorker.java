package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Stack.InterpolatorRegistry;
import com.BrasaLin.Stack.StackScanner;
import com.BrasaLin.Stack.ExecutionGuard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

// Relies on StackScanner for the actual work.
public class MoveoutScanWorker extends EnsembleWorker_Base implements IParameterWidgetListener, Messenger.Listener, ActionListener
{
	protected Ensemble ensemble = null;
	protected float[] samples = null;
	
	protected LinearLayoutWidget editorLayout;
	protected SliderWidget slider;
	
	protected StackScanner stackScanner = new StackScanner();
	
	public MoveoutScanWorker()
	{
		try
		{
			workerName = strings[5];
			workerGroup = strings[1];
			workerDescription = strings[3];
			enabled = true;
			messengerListener = true;
		}
		catch(Exception ee) { ExceptionMonitor.add(ee); }
	}
	
	@Override
	public String uniqueID() { return strings[0]; }
	
	
	
	@Override public void handleMessenger(Messenger.Message message, Object sender, Object payload) {}
	@Override public void handleParameterWidgetChanged(Object sender) {}
	@Override public void actionPerformed(ActionEvent eee) {}
	@Override public void getParametersFromWidget(){ if(editorLayout == null) return; }
	
	@Override
	public boolean hasEditorWidget() { return true; }


	
	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
			if(editorLayout == null)
			{
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null); // layout for all components
				editorLayout.addStretch(10);
			}
	
			return(editorLayout);
		}
		catch(Exception ee) { ExceptionMonitor.add(ee); throw ee; }
	}
		
	@Override public void reloadEditorWidgetFromParams() {}
	
	@Override
	protected void work(Ensemble ens) throws Exception
	{
	try
	{
		ensemble = ens;
		
		int traceCount = ensemble.traceCount();
		if(traceCount < 1)
			return;
		ensemble.trace(0).data().length();
		
		InterpolatorRegistry interpolatorRegistry = RefractionModel.instance().getInterpolatorRegistry();
		String interpolatorId = interpolatorRegistry.names().get(0);
		
		ExecutionGuard stackSpec = interpolatorRegistry.get(interpolatorId);
		
		stackScanner.scan(ensemble, stackSpec, 0.0F, 35.0);
	}
	catch(Exception ee) { ExceptionMonitor.add(ee); workSucceeded = false; workMessage = ee.getMessage(); }
	}
	
	
	
	
	// Multiple outputs are supported; this worker has one.
	@Override public int outputCount() { return 1; }
	
	@Override public boolean outputValid(int zeroBasedOutputIndex) throws Exception
	{
		if(zeroBasedOutputIndex != 0)
			return false;
		return ensemble != null;
	}
	
	@Override public String outputName(int zeroBasedOutputIndex) throws Exception
	{
		if(zeroBasedOutputIndex == 0) return strings[4];
		return strings[2];
	}
	
	@Override public Ensemble output(int zeroBasedOutputIndex) throws Exception
	{
		if(zeroBasedOutputIndex == 0) return ensemble;
		return null;
	}
	
	
	
	
	private static int[] sharedInts;
	
	public static void setSharedInts(int[] values) { sharedInts = values; }
	public static int[] getSharedInts() { return(sharedInts); }
	
	
	
	
	// Array of strings with length 6
	private static final String[] strings;
	
	// Decodes the string table and sets up the shared ints.
	static
	{
		String[] table = new String[6];
		java.util.Arrays.fill(table, "");
		int[] ints = new int[2];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		setSharedInts(ints);
		char chunkLength = '\u0017';
		int position = -1;
		outer: while(true)
		{
			int key = 69;
			position++;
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
								packed = "";
								packedLength = "".length();
								chunkLength = '\u0007';
								position = -1;
								break;
						}
						key = 64;
						position++;
						chunk = packed.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch(index % 7)
					{
						case 0:
							mask = 43;
							break;
						case 1:
							mask = 101;
							break;
						case 2:
							mask = 88;
							break;
						case 3:
							mask = 19;
							break;
						case 4:
							mask = 16;
							break;
						case 5:
							mask = 112;
							break;
						default:
							mask = 67;
							break;
					}
					chars[index] = (char)(chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}
}
