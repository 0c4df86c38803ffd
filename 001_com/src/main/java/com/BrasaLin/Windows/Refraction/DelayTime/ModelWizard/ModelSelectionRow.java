package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ModelSelectionRow
extends LinearLayoutWidget
implements DocumentListener, ItemListener, ActionListener
{
	protected JLabel indexLabel = new JLabel("");
	protected JComboBox modelCombo;
	protected JButton actionButton;
	
	public ModelSelectionRow()
	{
		super(LinearLayoutWidget.Direction.Horizontal, 3, null);
		
		try
		{
			indexLabel = createLabel(texts[2], 0, 10);
			modelCombo = createSubComboBox(texts[0], this);
			actionButton = createButton(texts[3], this, 10);
			
			Dimension size = new Dimension();
			size.height = 25;
			size.width = 300;
			
			indexLabel.setMaximumSize(size);
			modelCombo.setMaximumSize(size);
			
			for (ModelType t : ModelType.values())
			{
				modelCombo.addItem(t);
			}
			
			addStretch(10);
		}
		catch (Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}
	
	public void selectModel(ModelRecord m)
	{
		int index = m.getIndex();
		String numberText = Integer.toString(index + 1);
		String labelText = texts[1] + numberText;
		indexLabel.setText(labelText);
		
		int count = modelCombo.getItemCount();
		int found = -1;
		
		for (int i = 0; i < count; ++ i)
		{
			Object obj = modelCombo.getItemAt(i);
			
			if (obj == m.getType())
			{
				found = i;
			}
		}
		
		if (found >= 0)
		{
			modelCombo.setSelectedIndex(found);
		}
	}

	public String getLabelText()
	{
		return indexLabel.getText();
	}

	public void setLabelText(String labelText)
	{
		indexLabel.setText(labelText);
	}

	@Override
	public void insertUpdate(DocumentEvent e) {}
	@Override
	public void removeUpdate(DocumentEvent e) {}
	@Override
	public void changedUpdate(DocumentEvent e) {}
	@Override
	public void itemStateChanged(ItemEvent e) {}
	@Override
	public void actionPerformed(ActionEvent e) {}
	
	private static final String[] texts;
	
	// Texts are stored XOR-encoded in length-prefixed chunks spread over two literals
	static
	{
		String[] decoded = new String[4];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String[] sources = { "", "" };
		int[] seeds = { 38, 46 };
		int[] keys = { 120, 71, 20, 110, 99, 94, 118 };
		
		for (int part = 0; part < sources.length; ++ part)
		{
			String data = sources[part];
			int position = -1;
			char chunkLength = '\u0004';
			
			while (true)
			{
				++ position;
				char[] chars = (position + chunkLength <= data.length() ? data.substring(position, position + chunkLength) : "").toCharArray();
				
				for (int n = 0; n < chars.length; ++ n)
				{
					chars[n] = (char) (chars[n] ^ (seeds[part] ^ keys[n % 7]));
				}
				
				decoded[count++] = new String(chars).intern();
				position += chunkLength;
				
				if (position >= data.length())
				{
					break;
				}
				
				chunkLength = data.charAt(position);
			}
		}
		
		texts = decoded;
	}
}
