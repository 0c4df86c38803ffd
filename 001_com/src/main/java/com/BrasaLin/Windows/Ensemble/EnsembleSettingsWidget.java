package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class EnsembleSettingsWidget extends LinearLayoutWidget 
implements ActionListener, GenericObjectListener.Listener  
{
	private static final String[] labels;
	

	protected GenericObjectListener broadcaster = new GenericObjectListener();
	public GenericObjectListener getBroadcaster() { return broadcaster; }
	
	protected JTextField firstValueField = new JTextField("");
	protected JTextField secondValueField = new JTextField("");
	protected ComboStringListWrapper typeCombo = new ComboStringListWrapper(labels[15]);
	protected ComboStringListWrapper columnCombo = new ComboStringListWrapper(labels[0]);
	protected JButton actionButton = new JButton(labels[10]);
	protected JCheckBox enabledCheckBox;
	
	protected ParameterTree parameters;
	
	// -------------------- GENERAL --------------------
	
	public EnsembleSettingsWidget(
		int preferredSpacing, 
		String sectionLabel,
		ParameterTree parameters)
	{
		super(LinearLayoutWidget.Direction.Vertical, preferredSpacing, sectionLabel);
		
		String flag = EnsembleFlags.flagValue();
		
		try
		{
			RefractionModel model = RefractionModel.getInstance();
			this.parameters = parameters;
			
			enabledCheckBox = new JCheckBox(labels[20]);
			addComponent(enabledCheckBox, 0);
			
			GridLayoutWidget grid = createGridLayoutWidget(preferredSpacing, 0);
			
			int r = 0;
			grid.addSimple(r++, new JLabel(labels[23]), typeCombo);
			grid.addSimple(r++, new JLabel(labels[2]), columnCombo);
			grid.addSimple(r++, new JLabel(labels[11]), firstValueField);
			grid.addSimple(r++, new JLabel(labels[16]), secondValueField);
			grid.addSimple(r++, new JLabel(" "), actionButton);
			
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
			
			typeCombo.listener().addListener(this);
			columnCombo.listener().addListener(this);
			firstValueField.addActionListener(this);
			secondValueField.addActionListener(this);
			enabledCheckBox.addActionListener(this);
			
			// Value type ----------------------------------------------
			ArrayList<String> types = new ArrayList<String>();
			types.add(labels[4]);
			types.add(labels[12]);
			types.add(labels[6]);
			
			typeCombo.setStringArray(types);
			typeCombo.setPreferredSelected(this.parameters.string_get(labels[24], labels[14]));
			
			String valueType = typeCombo.getSelectedString();
			
			// Columns ----------------------------------
			ArrayList<String> columnArray;
			
			if(valueType.equalsIgnoreCase(labels[7]))
			{
				columnArray = model.getTraceData().traceTable().columns();
				
				if(flag != null)
				{
					columnArray = model.getDatabase().getColumnNames(valueType);
				}
			}
			else 
			{
				columnArray = model.getDatabase().getColumnNames(valueType);
			}
			
			columnCombo.setStringArray(columnArray);
			columnCombo.setPreferredSelected(this.parameters.string_get(labels[19], labels[5]));
			
			firstValueField.setText(this.parameters.string_get(labels[9], ""));
			secondValueField.setText(this.parameters.string_get(labels[17], labels[1]));
			
			enabledCheckBox.setSelected(this.parameters.bool_get(labels[18], false));
		}
		catch(Exception ex) 
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void setSequenceEnabled(boolean enabled)
	{
		try
		{
			enabledCheckBox.setSelected(enabled);
			parameters.bool_put(labels[8], enabledCheckBox.isSelected());
		}
		catch(Exception ex) 
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void saveParameters()
	{
		try
		{
			parameters.string_put(labels[21], typeCombo.getSelectedString());
			parameters.string_put(labels[13], columnCombo.getSelectedString());
			
			parameters.double_put(labels[22], Tools_Widget.extractDouble(firstValueField, 0.0, -1e+20, 1e+20));
			parameters.double_put(labels[3], Tools_Widget.extractDouble(secondValueField, 0.0, -1e+20, 1e+20));
			
			parameters.bool_put(labels[8], enabledCheckBox.isSelected());
		}
		catch(Exception ex) 
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void saveAndBroadcast()
	{
		try
		{
			saveParameters();
			broadcaster.broadcast(this, null);
		}
		catch(Exception ex) 
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	// -------------------- EVENTS --------------------
	
	@Override
	public void actionPerformed(ActionEvent event) 
	{
		try
		{
			saveAndBroadcast();
		}
		catch(Exception ex) 
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleGenericObjectListener(Object source, Object parameter) 
	{
		String flag = EnsembleFlags.flagValue();
		
		try
		{
			RefractionModel model = RefractionModel.getInstance();
			
			if(source == typeCombo)
			{
				String valueType = typeCombo.getSelectedString();
				ArrayList<String> columnArray;
				
				if(valueType.equalsIgnoreCase(labels[7]))
				{
					columnArray = model.getTraceData().traceTable().columns();
					
					if(flag != null)
					{
						columnArray = model.getDatabase().getColumnNames(valueType);
					}
				}
				else 
				{
					columnArray = model.getDatabase().getColumnNames(valueType);
				}
				
				columnCombo.setStringArray(columnArray);
			}
			
			saveAndBroadcast();
		}
		catch(Exception ex) 
		{
			ExceptionMonitor.add(ex);
		}
	}

	// -------------------- LABELS --------------------
	
	static 
	{
		String[] decoded = new String[25];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int chunkSize = '\n';
		int index = -1;
		int keyBase = 102;
		boolean secondBlock = false;
		
		// The table is stored in two encoded blocks of length-prefixed chunks, each with its own key
		while(true)
		{
			index++;
			char[] chars = (index + chunkSize <= encoded.length() ? encoded.substring(index, index + chunkSize) : "").toCharArray();
			
			for(int k = 0; k < chars.length; ++k)
			{
				int mask;
				switch(k % 7)
				{
					case 0: mask = 16; break;
					case 1: mask = 91; break;
					case 2: mask = 88; break;
					case 3: mask = 126; break;
					case 4: mask = 60; break;
					case 5: mask = 50; break;
					default: mask = 35; break;
				}
				chars[k] ^= (keyBase ^ mask);
			}
			
			decoded[count++] = new String(chars).intern();
			
			if((index += chunkSize) < length)
			{
				chunkSize = encoded.charAt(index);
				continue;
			}
			
			if(secondBlock)
			{
				break;
			}
			
			encoded = "";
			length = encoded.length();
			chunkSize = '\u0006';
			index = -1;
			keyBase = 45;
			secondBlock = true;
		}
		
		labels = decoded;
	}
}
