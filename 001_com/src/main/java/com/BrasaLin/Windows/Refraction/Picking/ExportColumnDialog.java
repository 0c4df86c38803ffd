package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

public class ExportColumnDialog extends JDialog implements ActionListener
{
	protected JButton okButton, cancelButton;

	protected ComboStringListWrapper columnCombo;
	
	public boolean exported;
	
	
	
	public ExportColumnDialog()
	{		
		okButton = new JButton(messages[2]);
		cancelButton = new JButton(messages[5]);
		columnCombo = new ComboStringListWrapper();
		
		
		exported = false;
		
		try
		{
			getContentPane().setLayout(new BorderLayout());
			
			LinearLayoutWidget mainWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			
			int rowIndex = 0;
			GridLayoutWidget gridLayoutWidget = mainWidget.createGridLayoutWidget(3, 0);
			
			gridLayoutWidget.addSimple(rowIndex++, new JLabel(messages[0]), columnCombo);
			columnCombo.setPreferredSelected(messages[4]);
			
			mainWidget.addStretch(10);
			
			LinearLayoutWidget buttonsWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			
			buttonsWidget.addComponent(okButton, 0);
			buttonsWidget.addComponent(cancelButton, 0);
			
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			
			buttonsWidget.addStretch(10);

			
			
			getContentPane().add(mainWidget, messages[1]);
			getContentPane().add(buttonsWidget, messages[3]);

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
			pack();
			
			setSize(getSize().width + 100, getSize().height);		
			
			setTitle(messages[6]);
			
			setLocationRelativeTo(null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}		
	}
	
	
	
	public void open()
	{
		try
		{
			this.exported = false;
			
			ITraceTable traceTable = RefractionModel.getInstance().getTraceData().traceTable();
			
			ArrayList<String> columns = traceTable.columns();
			
			columnCombo.setStringArray(columns);
			
			setVisible(true);
			
			
			requestFocus();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected boolean isReady()
	{			
		
		return true;
	}
	
	
	
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == okButton)
			{
				RefractionModel.getInstance().getTraceData().traceTable();
								
				final String columnName = columnCombo.getSelectedString();
				
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		    	
		    	boolean createIfNonExistant = false;
		    	RefractionModel.getInstance().getTraceData().exportColumn(columnName, createIfNonExistant);
				
				setCursor(Cursor.getDefaultCursor());
				
				exported = true;
				
				dispose();
			}
	
			if (e.getSource() != cancelButton)
				return;
			
			dispose();
		}
		catch (Exception ex)
		{
			setCursor(Cursor.getDefaultCursor());
			ExceptionMonitor.add(ex);
		}
	}
	

	
	
	// Message strings are stored XOR-encoded in length-prefixed chunks
	private final static String messages[] = decodeMessages();
	
	private static String[] decodeMessages()
	{
		String[] result = new String[7];
		java.util.Arrays.fill(result, "");
		int count = decodeSection(result, 0, "", '\u000e', 67);
		decodeSection(result, count, "", '\u0006', 109);
		return result;
	}
	
	private static int decodeSection(String[] target, int count, String data, char firstChunkLength, int key)
	{
		int length = data.length();
		char chunkLength = firstChunkLength;
		int position = -1;
		while (true)
		{
			position++;
			target[count++] = decodeChunk((position + chunkLength <= data.length() ? data.substring(position, position + chunkLength) : ""), key);
			position += chunkLength;
			if (position >= length)
				return count;
			chunkLength = data.charAt(position);
		}
	}
	
	private static String decodeChunk(String chunk, int key)
	{
		int[] masks = {9, 86, 29, 71, 24, 17, 33};
		char[] chars = chunk.toCharArray();
		for (int j = 0; j < chars.length; j++)
			chars[j] = (char)(chars[j] ^ (key ^ masks[j % 7]));
		return new String(chars).intern();
	}
	
	
}
