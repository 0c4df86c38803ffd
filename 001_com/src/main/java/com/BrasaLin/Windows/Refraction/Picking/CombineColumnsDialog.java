package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.PickNotifier;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class CombineColumnsDialog extends JDialog implements ActionListener, ITraceTableScannerMonitor
{
	protected JButton okButton, cancelButton;
	protected JTextField multiplierField, defaultValueField;
	protected ComboStringListWrapper firstColumnCombo, secondColumnCombo, targetColumnCombo;
	
	protected JProgressBar progressBar;
	protected JCheckBox onlyPositiveCheckBox;
	
	public boolean dismissed;
	
	protected boolean applied;
	
	protected static CombineColumnsDialog instance = null;
	
	public static CombineColumnsDialog getInstance()
	{
		try
		{
			if (instance == null) instance = new CombineColumnsDialog();
			
			return instance;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
		
	protected CombineColumnsDialog()
	{		
		okButton = new JButton(messages[14]);
		cancelButton = new JButton(messages[11]);
		multiplierField = new JTextField(messages[5]);
		defaultValueField = new JTextField("");
		firstColumnCombo = new ComboStringListWrapper();
		secondColumnCombo = new ComboStringListWrapper();
		targetColumnCombo = new ComboStringListWrapper();
		progressBar = new JProgressBar();
		onlyPositiveCheckBox = new JCheckBox(messages[8]);
		dismissed = false;
		applied = false;
		
		try
		{
			getContentPane().setLayout(new BorderLayout());
			
			LinearLayoutWidget mainWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			
			int rowIndex = 0;
			GridLayoutWidget gridLayoutWidget = mainWidget.createGridLayoutWidget(3, messages[17], 0);
			gridLayoutWidget.addSimple(rowIndex++, new JLabel(messages[12]), firstColumnCombo);
			gridLayoutWidget.addSimple(rowIndex++, new JLabel(messages[18]), secondColumnCombo);
			gridLayoutWidget.addSimple(rowIndex++, new JLabel(messages[0]), multiplierField);
			gridLayoutWidget.addSimple(rowIndex++, new JLabel(messages[4]), targetColumnCombo);
			gridLayoutWidget.addSimple(rowIndex++, new JLabel(messages[1]), defaultValueField);
			
			mainWidget.createLabel(messages[13], 2, 0);
			mainWidget.addComponent(onlyPositiveCheckBox, 0);
			onlyPositiveCheckBox.setSelected(true);
			
			progressBar.setMaximum(1000);
			mainWidget.addComponent(progressBar, 0);
			
			LinearLayoutWidget buttonsWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			
			buttonsWidget.addComponent(okButton, 0);
			buttonsWidget.addComponent(cancelButton, 0);
			
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			addWindowListener(new WindowAdapter() { // the window's close button also checks the picks a combine has changed
				@Override
				public void windowClosing(WindowEvent e) { if (applied) PickNotifier.getInstance().checkPicks(); }
			});
			
			buttonsWidget.addStretch(10);

			
			
			getContentPane().add(mainWidget, messages[3]);
			getContentPane().add(buttonsWidget, messages[16]);

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
			pack();
			
			setSize(getSize().width + 100, getSize().height);		
			
			setTitle(messages[10]);
			
			setLocationRelativeTo(null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}		
	}
	
	
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == cancelButton)
			{			
				if (applied)
				{						
					PickNotifier.getInstance().checkPicks();				}
				
				applied = false;			
				
				dispose();
				
				return;
			}
			
						
			float multiplier = (float)Tools_Widget.extractDouble(multiplierField, 0.0, -20000000, 20000000);
			float defaultValue = (float)Tools_Widget.extractDouble(defaultValueField, 0.0, -20000000, 20000000);
			
	    	if (e.getSource() != okButton) return;
					
	    	
	    	
			final boolean onlyPositive = onlyPositiveCheckBox.isSelected();
	    	
			ITraceTable traceTable = RefractionModel.getInstance().getTraceData().traceTable();
			
	    	final String firstColumnName = firstColumnCombo.getSelectedString();
	    	final String secondColumnName = secondColumnCombo.getSelectedString();
	    	final String targetColumnName = targetColumnCombo.getSelectedString();
	    			    			    	
	    	int selection = JOptionPane.showConfirmDialog(CombineColumnsDialog.this, messages[7] + targetColumnName + "",			              
		              messages[6], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		
	    	if (selection == 0)
	    	{	  
	    		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    		
	    		int firstColumnIndex = traceTable.column_indexOfColumn(firstColumnName);
	    		int secondColumnIndex = traceTable.column_indexOfColumn(secondColumnName);
	    		int targetColumnIndex = traceTable.column_indexOfColumn(targetColumnName);
	    		    		
	    		for (long i = 0; i < traceTable.rowCount(); i++)
	    		{
		    		float v1 = traceTable.getFloat(i, firstColumnIndex);
		    		float v2 = traceTable.getFloat(i, secondColumnIndex);
		    		
		    		float v = defaultValue;
		    		
		    		if (onlyPositive)
		    		{
		    			if (v1 > 0 && v2 > 0)
				    		v = v1 + multiplier * v2;			    		
		    		}
		    		else
		    		{
		    			v = v1 + multiplier * v2;
		    		}
		    		traceTable.putFloat(i, targetColumnIndex, v);
		    		
		    		if ((i % 100000) == 0)
		    		{
		    			setPercentDone(100.0 * i / traceTable.rowCount());
		    		}
	    		}
	    		
	    		applied = true;
	    		setCursor(Cursor.getDefaultCursor());
	    		progressBar.setValue(0);
	    		
				
				JOptionPane.showMessageDialog(null, messages[15] + targetColumnName, messages[2], JOptionPane.ERROR_MESSAGE);
	    	}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	

	
	public void setMessage(String message)
	{

	}
	
	@Override
	public void setPercentDone(double percent)
	{
		try
		{
			percent = Math.max(percent, 0.0);
			percent = Math.min(percent, 99.99);
			progressBar.setValue((int)(percent * 10));
			progressBar.paintImmediately(0, 0, 500, 30);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void refreshColumnLists()
	{
		try
		{
			ITraceTable traceTable = RefractionModel.getInstance().getTraceData().traceTable();
			
			ArrayList<String> columns = traceTable.columns(messages[9]);
			
			firstColumnCombo.setStringArray(columns);
			
			secondColumnCombo.setStringArray(columns);
			
			targetColumnCombo.setStringArray(columns);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	public void open(String id)
	{
		try
		{
			applied = false;
			
			dismissed = false;

			refreshColumnLists();
			
			progressBar.setValue(0);
			
			setVisible(true);
			
			requestFocus();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	
	// Message strings are stored XOR-encoded in length-prefixed chunks
	private final static String messages[] = decodeMessages();
	
	private static String[] decodeMessages()
	{
		String[] result = new String[19];
		java.util.Arrays.fill(result, "");
		int count = decodeSection(result, 0, "", '\u0006', 59);
		decodeSection(result, count, "", '\u000e', 127);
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
		int[] masks = {107, 34, 25, 101, 123, 110, 112};
		char[] chars = chunk.toCharArray();
		for (int j = 0; j < chars.length; j++)
			chars[j] = (char)(chars[j] ^ (key ^ masks[j % 7]));
		return new String(chars).intern();
	}
}
