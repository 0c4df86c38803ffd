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

public class SequenceSettingsWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
{	
	protected GenericObjectListener changeBroadcaster = new GenericObjectListener();
	public GenericObjectListener getChangeBroadcaster() { return changeBroadcaster; }

	protected JTextField startField = new JTextField("");
	protected JTextField repeatField = new JTextField("");
	protected ComboStringListWrapper typeCombo = new ComboStringListWrapper(strings[11]);
	protected ComboStringListWrapper targetCombo = new ComboStringListWrapper(strings[15]);
	protected JButton addButton = new JButton(strings[0]);
	protected JCheckBox enabledCheckBox;
	
	protected ParameterTree parameters;
	
	public SequenceSettingsWidget(int spacing, String caption, ParameterTree parameters)
	{
		super(LinearLayoutWidget.Direction.Vertical, spacing, caption);
		
		try
		{
			RefractionModel context = RefractionModel.getInstance();
			
			// Save the parameters tree
			this.parameters = parameters;
			
			// Add the enabled check box
			enabledCheckBox = new JCheckBox(strings[14]);
			addComponent(enabledCheckBox, 0);			
			
			// Create a grid widget for all the other stuff
			GridLayoutWidget gridLayout = createGridLayoutWidget(spacing, 0);
			int row = 0;
			
			// Add the various fields 
			gridLayout.addSimple(row++, new JLabel(strings[18]), typeCombo);
			gridLayout.addSimple(row++, new JLabel(strings[9]), targetCombo);
			gridLayout.addSimple(row++, new JLabel(strings[5]), startField);
			gridLayout.addSimple(row++, new JLabel(strings[8]), repeatField);
			gridLayout.addSimple(row++, new JLabel(" "), addButton);
			
			// Shrink the fonts on all children
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
			
			// Add listeners
			typeCombo.listener().addListener(this);
			targetCombo.listener().addListener(this);
			startField.addActionListener(this);
			repeatField.addActionListener(this);
			enabledCheckBox.addActionListener(this);
			
			ArrayList<String> sourceTypes = new ArrayList<String>();
			sourceTypes.add(strings[23]);
			sourceTypes.add(strings[21]);
			sourceTypes.add(strings[3]);
			typeCombo.setStringArray(sourceTypes);
			
			// Set the selection in the combo box and fill the targets
			typeCombo.setPreferredSelected(parameters.string_get(strings[2], strings[16]));
			String selectedSourceType = typeCombo.getSelectedString();
			
			// Set up the table/column combos
			if (selectedSourceType.equalsIgnoreCase(strings[3]))
				targetCombo.setStringArray(context.getTraceData().traceTable().columns());
			else
				targetCombo.setStringArray(context.getDatabase().getColumnNames(selectedSourceType));
			targetCombo.setPreferredSelected(parameters.string_get(strings[20], strings[7]));

			// Set the initial start and repeat
			startField.setText(parameters.string_get(strings[12], ""));
			repeatField.setText(parameters.string_get(strings[22], strings[6]));
			
			// Set the enabled checkbox
			enabledCheckBox.setSelected(parameters.bool_get(strings[4], false));
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
	
	public void setEnabledChecked(boolean checked)
	{
		try
		{
			this.enabledCheckBox.setSelected(checked);
			this.parameters.bool_put(strings[4], this.enabledCheckBox.isSelected());
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
	
	public void saveParameters()
	{
		try
		{
			parameters.string_put(strings[13], typeCombo.getSelectedString());
			parameters.string_put(strings[24], targetCombo.getSelectedString());
			parameters.double_put(strings[17], Tools_Widget.extractDouble(startField, 0.0, -1E20, 1E20));
			parameters.double_put(strings[19], Tools_Widget.extractDouble(repeatField, 0.0, -1E20, 1E20));
			parameters.bool_put(strings[10], enabledCheckBox.isSelected());
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
	
	protected void saveAndBroadcast()
	{
		try
		{
			saveParameters();
			this.changeBroadcaster.broadcast(this, null);
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent arg0)
	{
		try
		{
			saveAndBroadcast();
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	@Override
	public void handleGenericObjectListener(Object origin, Object data)
	{
		try
		{
			RefractionModel context = RefractionModel.getInstance();
			
			// If the origin is the type combo, fill the target combo with the appropriate values
			if (origin == typeCombo)
			{
				String source = typeCombo.getSelectedString();
				if (source.equalsIgnoreCase(strings[1]))
					this.targetCombo.setStringArray(context.getTraceData().traceTable().columns());
				else 
					this.targetCombo.setStringArray(context.getDatabase().getColumnNames(source));
			}
			
			// Save parameters and broadcast the changes
			saveAndBroadcast();
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
	
	private static final String[] strings;
	static
	{
		// Decode the string table, held in two encoded blocks with different keys
		String[] decoded = new String[25];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u000e';
		int position = -1;
		int key = 64;
		boolean secondBlock = false;
		while (true)
		{
			position++;
			if (position + chunkLength > encoded.length()) break;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 29;
						break;
					case 1:
						mask = 38;
						break;
					case 2:
						mask = 114;
						break;
					case 3:
						mask = 107;
						break;
					case 4:
						mask = 125;
						break;
					case 5:
						mask = 91;
						break;
					default:
						mask = 57;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength)
			{
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondBlock)
				break;
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u0004';
			position = -1;
			key = 50;
			secondBlock = true;
		}
		strings = decoded;
	}
}
