package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class ColumnValueDialog extends JDialog implements ActionListener, ItemListener,
ITraceTableScannerMonitor, GenericObjectListener.Listener
{
	protected JButton       confirmButton = new JButton(L[8]);
	protected JButton       cancelButton = new JButton(L[2]);
	protected ComboStringListWrapper               columnList = new ComboStringListWrapper();

	protected JTextField              valueField = new JTextField("");
	
	protected JLabel          statusLabel = new JLabel(" ");
	protected JProgressBar	  progressBar = new JProgressBar();
	
	public boolean done = false;

	public ColumnValueDialog()
	{
		try 
		{
			this.getContentPane().setLayout(new BorderLayout());
			
			LinearLayoutWidget leftPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			GridLayoutWidget fieldsPanel = leftPanel.createGridLayoutWidget(3, null, 0);

			
			fieldsPanel.addSimple(0, new JLabel(L[15]),
					columnList);
			fieldsPanel.addSimple(1, new JLabel(L[17]),
					valueField);
			
			columnList.setPreferredSelected(L[13]);
			columnList.listener().addListener(this);
			
			leftPanel.addComponent(statusLabel, 0);
			progressBar.setMaximum(1000);
			leftPanel.addComponent(progressBar, 0);
			
			leftPanel.addStretch(10);
			
			LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

			buttonPanel.addComponent(confirmButton, 0);
			buttonPanel.addComponent(cancelButton, 0);

			confirmButton.addActionListener(this);
			cancelButton.addActionListener(this);

			buttonPanel.addStretch(10);

			this.getContentPane().add(leftPanel, L[0]);
			this.getContentPane().add(buttonPanel, L[12]);
				 
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			
			this.pack();
			this.setSize(this.getSize().width + 50, this.getSize().height);
			this.setTitle(L[5]);
			this.setLocationRelativeTo(null);
		}
		catch (Exception error) { ExceptionMonitor.add(error); }   
	}
	
	@Override
	public void setPercentDone(double percentDone0)
	{
		try
		{
			percentDone0 = Math.max(percentDone0, 0.0);
			percentDone0 = Math.min(percentDone0, 99.99);
			progressBar.setValue((int) (10 * percentDone0));
			progressBar.paintImmediately(0, 0, 500, 30);
		}
		catch (Exception error) { ExceptionMonitor.add(error); }
	}
	
	public void setMessage(String message0)
	{
	}
	
	protected DatabaseConnection getJdbcConnection()
	{
		try
		{
			return RefractionModel.getInstance().getDatabaseConnection();
		}
		catch (Exception error) { ExceptionMonitor.add(error); }
		
		return null;
	}
	
	@Override
	public void itemStateChanged(ItemEvent event)
	{
		
	}
	
	protected void loadColumns()
	{
		try
		{
			ITraceTable traceTable = RefractionModel.getInstance().getTraceData().traceTable();
			ArrayList<String> aList = null;

			aList = traceTable.columns();

			columnList.setStringArray(aList);
		}
		catch(Exception error) { ExceptionMonitor.add(error); }
	}
	
	public void showDialog()
	{
		try 
		{
			done = false;
			loadColumns();
			progressBar.setValue(0);
			validateSelection();
			this.setVisible(true);
			this.requestFocus();
		}
		catch (Exception error) { ExceptionMonitor.add(error); }
	}
	
	protected boolean validateSelection()
	{
		try
		{
			String value = columnList.getSelectedString();
			boolean validated = false;
			
			if(value.equalsIgnoreCase(L[7]))
				validated = true;
			else if(value.equalsIgnoreCase(L[3]))
				validated = true;
			else if(value.equalsIgnoreCase(L[16]))
				validated = true;
			else if(value.equalsIgnoreCase(L[4]))
				validated = true;
			else if(value.equalsIgnoreCase(L[10]))
				validated = true;
			else if(value.equalsIgnoreCase(L[1]))
				validated = true;
			
			if(validated)
			{
				confirmButton.setEnabled(false);
				statusLabel.setText(L[9]);
				statusLabel.setForeground(Color.red);
				
				return false;
			}
			
			statusLabel.setText(L[6]);
			confirmButton.setEnabled(true);
			
			return true;
		}
		catch (Exception error) { ExceptionMonitor.add(error); }
		
		return false;
	}
	
	@Override
	public void handleGenericObjectListener(Object sender0, Object arg0) 
	{
		try
		{
			validateSelection();
		}
		catch (Exception error) { ExceptionMonitor.add(error); }
	}
	
	protected void applyValue()
	{
		String[] ss = PathChooser.Abort.reasons();
		try
		{
			if(!validateSelection())
				return;
			
			String column = columnList.getSelectedString();

			int n = JOptionPane.showConfirmDialog(this, L[11] + column + "",
					L[14], JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE, null);

			if(n != JOptionPane.YES_OPTION)
				return;

			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			ITraceTable traceTable = RefractionModel.getInstance().getTraceData().traceTable();
			int columnIndex = traceTable.column_indexOfColumn(column);
			DataType dataType = traceTable.column_type(columnIndex);
			
			if(dataType == DataType.Int || dataType == DataType.Short)
			{
				int value = Tools_Widget.extractInteger(valueField, 0, -100000000, 100000000);
				for(long i = 0; i < traceTable.rowCount(); i++)
				{
					traceTable.putInt(i, columnIndex, value);
					if(ss != null) return;
					
					if((i % 10000) == 0)
						this.setPercentDone(100.0 * i / traceTable.rowCount());
				}
			}
			else
			{
				float value = (float)Tools_Widget.extractDouble(valueField, 0.0, -100000000, 100000000);
				for(long i = 0; i < traceTable.rowCount(); i++)
				{
					traceTable.putFloat(i, columnIndex, value);
					if(ss != null) return;
					
					if((i % 10000) == 0)
					this.setPercentDone(100.0 * i / traceTable.rowCount());
				}
			}
			
			traceTable.saveCurrentSection();
			
			setCursor(Cursor.getDefaultCursor());
			progressBar.setValue(0);
			
			// close dialog
			done = true;
			this.dispose();
		}
		catch(Exception error) 
		{ 
			ExceptionMonitor.add(error); 
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if(event.getSource() == confirmButton)
				applyValue();
			else if(event.getSource() == cancelButton)
			{
				this.dispose();
			}
		}
		catch(Exception error) 
		{ 
			setCursor(Cursor.getDefaultCursor());
			ExceptionMonitor.add(error); 
		}
	}

	private static final String[] L;
	// decodes the texts shown by the dialog
	static {
	    String[] decoded = new String[18];
	    java.util.Arrays.fill(decoded, "");
	    int count = 0;
	    String data = "";
	    int dataLength = "".length();
	    char chunkLength = '\u0006';
	    int pos = -1;
	    int key = 74;
	    boolean lastPart = false;

	    while (true) {
	        pos++;
	        char[] chars = (pos + chunkLength <= data.length() ? data.substring(pos, pos + chunkLength) : "").toCharArray();
	        for (int index = 0; index < chars.length; index++) {
	            int mask;
	            switch (index % 7) {
	                case 0:
	                    mask = 53;
	                    break;
	                case 1:
	                    mask = 126;
	                    break;
	                case 2:
	                    mask = 27;
	                    break;
	                case 3:
	                    mask = 4;
	                    break;
	                case 4:
	                    mask = 47;
	                    break;
	                case 5:
	                    mask = 22;
	                    break;
	                default:
	                    mask = 53;
	                    break;
	            }
	            chars[index] = (char) (chars[index] ^ (key ^ mask));
	        }
	        decoded[count++] = new String(chars).intern();
	        if ((pos += chunkLength) < dataLength) {
	            chunkLength = data.charAt(pos);
	            continue;
	        }
	        if (lastPart) {
	            break;
	        }
	        data = "";
	        dataLength = "".length();
	        chunkLength = '\u0006';
	        pos = -1;
	        key = 46;
	        lastPart = true;
	    }
	    L = decoded;
	}
}
