package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

// Applies the current moveout trend table to the ensemble.
public class MoveoutTrendWorker2 extends EnsembleWorker_Base implements IParameterWidgetListener, Messenger.Listener, ActionListener
{
	protected Ensemble ensemble = null;
	protected float[] samples = null;
	
	protected LinearLayoutWidget editorLayout;
	protected JCheckBox enableCheckBox;
	protected SliderWidget slider;
	
	public MoveoutTrendWorker2()
	{
		try
		{
			workerName = strings[9];
			workerGroup = strings[8];
			workerDescription = strings[0];
			enabled = true;
			messengerListener = true;
		}
		catch(Exception ee) { ExceptionMonitor.add(ee); }
	}
	
	@Override
	public String uniqueID() { return strings[5]; }
	
	
	
	
	@Override
	public void handleMessenger(Messenger.Message message, Object arg1, Object arg2)
	{
		try
		{
			if(message == Messenger.Message.MoveoutTrendModified)
				broadcast(this, strings[2]);
		}
		catch(Exception ee) { ExceptionMonitor.add(ee); }
	}
	
	@Override public void handleParameterWidgetChanged(Object source)
	{
	}
	
	@Override public void actionPerformed(ActionEvent eee)
	{
		try
		{
			if(eee.getSource() == enableCheckBox)
			{
				getParametersFromWidget();
				broadcast(this, strings[4]);
			}
		}
		catch(Exception ee) { ExceptionMonitor.add(ee); }
	}
	
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if(editorLayout == null)
				return;
			
			if(enableCheckBox != null)
				parameters.bool_put(strings[6], enableCheckBox.isSelected());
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
			if(editorLayout == null)
			{
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null); // layout for all components
				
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
	try
	{
		ensemble = ens;
		
		parameters.bool_get(strings[3], false);
		RefractionModel.instance().getMoveoutTrend().applyShifts(ensemble, false);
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
		if(zeroBasedOutputIndex == 0) return strings[7];
		return strings[1];
	}
	
	@Override public Ensemble output(int zeroBasedOutputIndex) throws Exception
	{
		if(zeroBasedOutputIndex == 0) return ensemble;
		return null;
	}
	
	
	// Array of strings with length 10
	private static final String[] strings;
	
	// Decodes the string table.
	static
	{
		String[] table = new String[10];
		java.util.Arrays.fill(table, "");
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u0007';
		int position = -1;
		outer: while(true)
		{
			int key = 17;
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
								chunkLength = '\u0013';
								position = -1;
								break;
						}
						key = 114;
						position++;
						chunk = packed.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch(index % 7)
					{
						case 0:
							mask = 108;
							break;
						case 1:
							mask = 118;
							break;
						case 2:
							mask = 71;
							break;
						case 3:
							mask = 12;
							break;
						case 4:
							mask = 102;
							break;
						case 5:
							mask = 79;
							break;
						default:
							mask = 24;
							break;
					}
					chars[index] = (char)(chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}
	
	
		
}
