package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.ConditionalColumnWriter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Shared.CheckBoxPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class TraceTablePickDialog extends JDialog implements ActionListener, ItemListener, ITraceTableScannerMonitor
{
	protected static class ColumnFilterRow
	{
		public JCheckBox enabledBox;
		public JComboBox<String> operationCombo;
		public ComboStringListWrapper valueCombo;
		public JTextField lowerField;
		public JTextField upperField;
		private static final String[] ROW_STRINGS;
		
		// Decodes the row's text table
		static
		{
			String[] decoded = new String[8];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String data = "";
			int dataLength = data.length();
			char entryLength = '\u0004';
			int pos = -1;
			int salt = 9;
			boolean secondPart = false;
			while (true)
			{
				pos++;
				char[] chars = (pos + entryLength <= data.length() ? data.substring(pos, pos + entryLength) : "").toCharArray();
				for (int n = 0; n < chars.length; n++)
				{
					int key;
					switch (n % 7)
					{
						case 0:
							key = 40;
							break;
						case 1:
							key = 122;
							break;
						case 2:
							key = 61;
							break;
						case 3:
							key = 41;
							break;
						case 4:
							key = 104;
							break;
						case 5:
							key = 122;
							break;
						default:
							key = 22;
							break;
					}
					chars[n] = (char) (chars[n] ^ (salt ^ key));
				}
				decoded[count++] = new String(chars).intern();
				pos += entryLength;
				if (pos < dataLength)
				{
					entryLength = data.charAt(pos);
					continue;
				}
				if (secondPart)
					break;
				data = "";
				dataLength = data.length();
				entryLength = '\u0004';
				pos = -1;
				salt = 34;
				secondPart = true;
			}
			ROW_STRINGS = decoded;
		}
		
		public ColumnFilterRow()
		{
			enabledBox = new JCheckBox(ROW_STRINGS[7]);
			operationCombo = new JComboBox<String>();
			valueCombo = new ComboStringListWrapper();
			lowerField = new JTextField("");
			upperField = new JTextField(ROW_STRINGS[0]);
			
			operationCombo.addItem(ROW_STRINGS[6]);
			operationCombo.addItem(ROW_STRINGS[2]);
			operationCombo.addItem(ROW_STRINGS[4]);
			operationCombo.setSelectedIndex(0);
		}
		
		public double getLowerValue()
		{
			return Tools_Widget.extractDouble(lowerField,0.0,-1.0e30,1.0e30);
		}
		
		public double getUpperValue()
		{
			return Tools_Widget.extractDouble(upperField,0.0,-1.0e30,1.0e30);
		}
		
		public String getSelectedValue()
		{
			try
			{
				return valueCombo.getSelectedString();
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
			return null;
		}
		
		public String getOperation()
		{
			if (operationCombo.getSelectedIndex()==0)
				return ROW_STRINGS[3];
			if (operationCombo.getSelectedIndex()==1)
				return ROW_STRINGS[1];
			return ROW_STRINGS[5];
			
		}
	};

	protected ArrayList<ColumnFilterRow> rows;
	protected JButton runButton;
	protected JButton cancelButton;
	protected JRadioButton fullScanRadio;
	protected JRadioButton partialScanRadio;
	protected ButtonGroup radioGroup;
	protected ComboStringListWrapper columnCombo;
	protected CheckBoxPanel optionsPanel;
	protected JCheckBox optionCheckBox;
	protected JTextField lowerBoundField;
	protected JTextField upperBoundField;
	protected JProgressBar progressBar;
	public boolean scanComplete;
	protected boolean rangeMode;
	private static final String[] STRINGS;
	
	// Decodes the dialog's text table
	static
	{
		String[] decoded = new String[38];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char entryLength = '\u0011';
		int pos = -1;
		int salt = 63;
		boolean secondPart = false;
		while (true)
		{
			pos++;
			char[] chars = (pos + entryLength <= data.length() ? data.substring(pos, pos + entryLength) : "").toCharArray();
			for (int n = 0; n < chars.length; n++)
			{
				int key;
				switch (n % 7)
				{
					case 0:
						key = 113;
						break;
					case 1:
						key = 104;
						break;
					case 2:
						key = 81;
						break;
					case 3:
						key = 46;
						break;
					case 4:
						key = 113;
						break;
					case 5:
						key = 3;
						break;
					default:
						key = 125;
						break;
				}
				chars[n] = (char) (chars[n] ^ (salt ^ key));
			}
			decoded[count++] = new String(chars).intern();
			pos += entryLength;
			if (pos < dataLength)
			{
				entryLength = data.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			data = "";
			dataLength = data.length();
			entryLength = '\u0006';
			pos = -1;
			salt = 73;
			secondPart = true;
		}
		STRINGS = decoded;
	}
	
	
	public TraceTablePickDialog(boolean rangeMode)
	{
		rows = new ArrayList<ColumnFilterRow>();
		runButton = new JButton(STRINGS[1]);
		cancelButton = new JButton(STRINGS[22]);
		fullScanRadio = new JRadioButton(STRINGS[4]);
		partialScanRadio = new JRadioButton(STRINGS[5]);
		radioGroup = new ButtonGroup();
		columnCombo = new ComboStringListWrapper();
		optionsPanel = new CheckBoxPanel();
		optionCheckBox = new JCheckBox(STRINGS[11]);
		lowerBoundField = new JTextField("");
		upperBoundField = new JTextField(STRINGS[30]);
		progressBar = new JProgressBar();
		scanComplete = false;
		
		try
		{
			this.rangeMode = rangeMode;
			
			getContentPane().setLayout(new BorderLayout());
			
			LinearLayoutWidget top = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
			
			GridLayoutWidget gp = top.createGridLayoutWidget(3,STRINGS[8],0);
			gp.addSimple(0,new JLabel(STRINGS[21]),columnCombo);
			columnCombo.setPreferredSelected(STRINGS[18]);
			
			if (rangeMode==false)
			{
				LinearLayoutWidget vp = top.createVertical(3,STRINGS[23],0);
				radioGroup.add(partialScanRadio);
				radioGroup.add(fullScanRadio);
				partialScanRadio.addActionListener(this);
				fullScanRadio.addActionListener(this);
				vp.addComponent(partialScanRadio,0);
				vp.addComponent(fullScanRadio,0);
				partialScanRadio.setSelected(true);
			}
			
			if (rangeMode==true)
			{
				gp = top.createGridLayoutWidget(3,STRINGS[17],0);
				gp.addSimple(0,new JLabel(STRINGS[16]),lowerBoundField);
				gp.addSimple(1,new JLabel(STRINGS[33]),upperBoundField);
			}
			
			if (rangeMode==false)
			{
				LinearLayoutWidget vp = top.createVertical(3,STRINGS[25],0);
				vp.addComponent(optionCheckBox,0);
				top.addComponent(optionsPanel,0);
				gp = top.createGridLayoutWidget(2,STRINGS[24],0);
				int row = 0;
				JLabel label = new JLabel(STRINGS[26]);
				label.setForeground(Color.blue);
				gp.addComponent(label,row,0,1.0,1.0,1,5);
				row++;
				gp.addComponent(new JLabel(STRINGS[29]),row,0,1.0,1.0);
				gp.addComponent(new JLabel(STRINGS[31]),row,1,1.0,1.0);
				gp.addComponent(new JLabel(STRINGS[28]),row,2,1.0,21.0);
				gp.addComponent(new JLabel(STRINGS[27]),row,3,1.0,1.0);
				gp.addComponent(new JLabel(STRINGS[12]),row,4,1.0,1.0);
				row++;
			
				for (int i=0;i<4;i++)
				{
					ColumnFilterRow r = new ColumnFilterRow();
				
				
					gp.addComponent(r.enabledBox,row,0,1.0,1.0);
					gp.addComponent(r.operationCombo,row,1,1.0,1.0);
					gp.addComponent(r.valueCombo,row,2,1.0,21.0);
				
					gp.addComponent(r.lowerField,row,3,1.0,1.0);
					gp.addComponent(r.upperField,row,4,1.0,1.0);
				
					r.operationCombo.addItemListener(this);
				
					rows.add(r);
					row++;
				}
			}
			
			progressBar.setMaximum(1000);
			top.addComponent(progressBar,0);
			
			top.addStretch(10);
			
			LinearLayoutWidget bottom = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			
			bottom.addComponent(runButton,0);
			bottom.addComponent(cancelButton,0);
			runButton.addActionListener(this);
			cancelButton.addActionListener(this);
			bottom.addStretch(10);
			
			getContentPane().add(top,STRINGS[20]);
			getContentPane().add(bottom,STRINGS[14]);
			
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			setSize(getSize().width + 300,getSize().height);
			setTitle(STRINGS[10]);
			
			setLocationRelativeTo(null);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void setPercentDone(double percent)
	{
		try
		{
			percent = Math.max(percent,0.0);
			percent = Math.min(percent,99.99);
			
			progressBar.setValue((int)(percent*10.0));
			progressBar.paintImmediately(0,0,500,30);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}	
	}

	public void setMessage(String message)
	{
		
	}
	
	protected DatabaseConnection getConnection()
	{
		try
		{
			return RefractionModel.getInstance().getDatabase();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return null;
	}
	
	protected void refreshValueLists()
	{
		try
		{
			ArrayList<String> list1 = getConnection().getStringList(STRINGS[34]);
			ArrayList<String> list0 = getConnection().getStringList(STRINGS[19]);
			ArrayList<String> list2 = new ArrayList<String>();
			list2.add(STRINGS[7]);
			
			for (ColumnFilterRow r : rows)
			{
				if (r.operationCombo.getSelectedIndex()==0)
					r.valueCombo.setStringArray(list0);
				else if (r.operationCombo.getSelectedIndex()==1)
					r.valueCombo.setStringArray(list1);
				else
					r.valueCombo.setStringArray(list2);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try
		{
			refreshValueLists();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);		
		}
	}
	
	protected void loadColumns()
	{
		try
		{
			ITraceTable table = RefractionModel.getInstance().getTraceData().traceTable();
			ArrayList<String> columns = null;
			if (partialScanRadio.isSelected()==true)
			{
				columns = table.columns(STRINGS[37]);
			}
			else
			{
				columns = table.columns();	
			}
			columnCombo.setStringArray(columns);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void showDialog()
	{
		try
		{
			scanComplete = false;
			loadColumns();
			optionsPanel.updateEnabled();
			refreshValueLists();
			progressBar.setValue(0);
			setVisible(true);
			requestFocus();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	
	protected boolean isEnabledForScan()
	{
		return true;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource()==fullScanRadio || e.getSource()==partialScanRadio)
			{
				loadColumns();
			}
			else if (e.getSource()==runButton)
			{
				ITraceTable table = RefractionModel.getInstance().getTraceData().traceTable();
				String columnName = columnCombo.getSelectedString();
				
				boolean unsupported = false;
				
				if (columnName.equalsIgnoreCase(STRINGS[36])==true)
					unsupported = true;
				if (columnName.equalsIgnoreCase(STRINGS[2])==true)
					unsupported = true;
				if (columnName.equalsIgnoreCase(STRINGS[6])==true)
					unsupported = true;
				if (columnName.equalsIgnoreCase(STRINGS[15])==true)
					unsupported = true;
				if (columnName.equalsIgnoreCase(STRINGS[32])==true)
					unsupported = true;
				if (columnName.equalsIgnoreCase(STRINGS[13])==true)
					unsupported = true;

				
				
				
				if (unsupported==true)
				{
					JOptionPane.showMessageDialog(null,STRINGS[9],STRINGS[35],JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				
				int choice = JOptionPane.showConfirmDialog(this,
							   STRINGS[3]+columnName+"", STRINGS[0],
				               JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE,null);
				if (choice!=JOptionPane.YES_OPTION)
					return;
				
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
				ConditionalColumnWriter w = new ConditionalColumnWriter();
				w.columnValue = -9999;
				w.columnIndex = table.column_indexOfColumn(columnName);
				w.rangeCheck = rangeMode;
				w.rangeMin = Tools_Widget.extractDouble(lowerBoundField,0.0,0.0,40000.0);
				w.rangeMax = Tools_Widget.extractDouble(upperBoundField,20000.0,0.0,40000.0);
				w.checkMidpointRegion = optionsPanel.isThirdSelected();
				w.checkReceiverRegion = optionsPanel.isSecondSelected();
				w.checkShotRegion = optionsPanel.isFirstSelected();
				w.limited = optionCheckBox.isSelected();

				for (ColumnFilterRow r : rows)
				{
					if (r.enabledBox.isSelected()==true)
						w.addCriterion(r.getOperation(),r.getSelectedValue(),r.getLowerValue(),r.getUpperValue());
				}
				
				w.scan(table,this);
				
				setCursor(Cursor.getDefaultCursor());
				progressBar.setValue(0);
				scanComplete = true;
			}
			else if (e.getSource()==cancelButton)
			{
				dispose();
			}
		}
		catch (Exception ex)
		{
			setCursor(Cursor.getDefaultCursor());
			ExceptionMonitor.add(ex);		
		}
	}
	
}
