package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class ColumnPicker
	extends EnsembleWorker_Base
	implements IParameterWidgetListener, ActionListener 
	{
	protected Ensemble ensemble = null;
	protected LinearLayoutWidget layout;
	protected JList columnList;
	protected JComboBox columnCombo;
	protected JTextField valueField;
	protected JButton refreshButton;			// click this button to refresh the list of table columns
	protected JButton applyButton;				// click this button to process given the user-selected parameters
	protected ArrayList<String> columns;
	private static final String[] encodedStrings;

	static
		{
		// decode the string table
		String[] decoded = new String[16];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = ""
				.length();
		char chunkLength = '\u000b';
		int position = -1;
		outer: while (true)
			{
			int seed = 30;
			position++;
			if (position + chunkLength > source.length()) break;
			String chunk = source.substring(position, position + chunkLength);
			int phase = -1;
			while (true)
				{
				char[] chars = chunk.toCharArray();
				int key = seed;
				int index = 0;
				while (true)
					{
					if (chars.length <= index)
						{
						String value = new String(chars).intern();
						switch (phase)
							{
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength)
									{
									chunkLength = source.charAt(position);
									break;
									} // if
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength)
									{
									chunkLength = source.charAt(position);
									continue outer;
									} // if
								source = "";
								sourceLength = ""
										.length();
								chunkLength = '\f';
								position = -1;
								break;
							} // switch
						seed = 91;
						position++;
						chunk = source.substring(position, position + chunkLength);
						phase = 0;
						break;
						} // if
					int mask;
					switch (index % 7)
						{
						case 0:
							mask = 42;
							break;
						case 1:
							mask = 82;
							break;
						case 2:
							mask = 124;
							break;
						case 3:
							mask = 47;
							break;
						case 4:
							mask = 77;
							break;
						case 5:
							mask = 52;
							break;
						default:
							mask = 70;
							break;
						} // switch
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
					} // while
				} // while
			} // while
		encodedStrings = decoded;
		} // static
	
	public ColumnPicker()
		{
		try
			{
			workerName = encodedStrings[4];
			workerCategory = encodedStrings[15];
			workerDescription = encodedStrings[12];
			editable = true;		
			} // try
		catch (Exception err)
			{
			ExceptionMonitor.add(err);
			} // catch
		} // constructor
		
	public String uniqueID()
		{
		return encodedStrings[13];
		} // uniqueID
		
	///////////////////////////////////////////////////////////////////////////////
	// Parameter Widget Listener
	///////////////////////////////////////////////////////////////////////////////
	public void handleParameterWidgetChanged(Object v)
		{
		try
			{
			saveParameters(true);
			} // try
		catch (Exception err)
			{
			ExceptionMonitor.add(err);
			} // catch
		} // handleParameterWidgetChanged

	///////////////////////////////////////////////////////////////////////////////
	// Action Listener
	///////////////////////////////////////////////////////////////////////////////
	public void actionPerformed(ActionEvent e)
		{
		try
			{
			if (e.getSource() == applyButton)
				{
				saveParameters(true);
				} // if
			else if (e.getSource() == refreshButton)
				{
				refreshColumns();
				} // if
			else if (e.getSource() == valueField)
				{
				// the text field acts like the apply button
				saveParameters(true);
				} // else if
			} // try
		catch (Exception err)
			{
			ExceptionMonitor.add(err);
			} // catch
		} // actionPerformed
		
	protected void saveParameters(boolean fireEvent)
		{
		try
			{
			if (layout == null)
				return;
			// copy the parameters from the fields to local parameters
			double v = Tools_Widget.extractDouble(valueField, 12.0, 6.0, 1000.0);
			parameters.double_put(encodedStrings[0], v);
			String columnName = columnCombo.getSelectedItem().toString();
			parameters.string_put(encodedStrings[14], columnName);
			// the selected rows are read but not used yet
			columnList.getSelectedIndices();
			if (fireEvent)
				broadcast(this, encodedStrings[9]);
			} // try
		catch (Exception err)
			{
			ExceptionMonitor.add(err);
			} // catch
		} // saveParameters
	
	public void getParametersFromWidget()
		{
		try
			{
			if (layout == null)
				return;
			saveParameters(false);
			} // try
		catch (Exception err)
			{
			ExceptionMonitor.add(err);
			} // catch
		} // getParametersFromWidget
	
	public void reloadEditorWidgetFromParams()
		{
		
		} // reloadEditorWidgetFromParams
		
	public boolean hasEditorWidget()
		{
		return true;
		} // hasEditorWidget
		
	public JComponent editorWidget() 
		throws Exception
		{
		try
			{
			if (layout == null)
				{
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				GridLayoutWidget gridLayout = layout.createGridLayoutWidget(3, 0);
				int col = 0;
				refreshButton = gridLayout.createButton(encodedStrings[3], this, col++, 1);
				
				double v = parameters.double_get(encodedStrings[7], 10.0);
				valueField = new JTextField(Double.toString(v));
				valueField.addActionListener(this);
				gridLayout.addSimple(col++, new JLabel(encodedStrings[11]), valueField);
				
				columnCombo = new JComboBox();
				gridLayout.addSimple(col++, new JLabel(encodedStrings[10]), columnCombo);
				
				
				layout.createGapLabel(20);
				layout.createLabel(encodedStrings[6], 2, 0);
				columnList = new JList();
				columnList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				layout.addComponent(new JScrollPane(columnList), 10);
				
				applyButton = layout.createButton(encodedStrings[2], this, 0);
				
				// add stretch to bottom so that our widget doesn't get spread
				// the full height of the container...
				layout.addStretch(10);
				
				refreshColumns();
				} // if
			return layout;
			} // try
		catch (Exception err)
			{
			ExceptionMonitor.add(err);
			throw err;
			} // catch
		} // editorWidget
		
	protected void refreshColumns()
		{
		int mode = PeakPickWorker.getMode();
		try
			{
			RefractionModel layerJob = RefractionModel.getInstance();
			columns = layerJob.getTraceData().traceTable().columns(encodedStrings[5]);
			columnCombo.removeAllItems();
			columnList.removeAll();
			columnList.setListData(columns.toArray());
			for (String colName : columns)
				{
				columnCombo.addItem(colName);
				if (mode != 0)
					break;
				} // for
			} // try
		catch (Exception err)
			{
			ExceptionMonitor.add(err);
			} // catch
		} // refreshColumns
		
	protected void work(Ensemble input)
		throws Exception
		{
		try
			{
			ensemble = input;
			} // try
		catch (Exception err)
			{
			ExceptionMonitor.add(err);
			throw err;
			} // catch
		} // work
		
	public int outputCount()
		{
		return 1;	// 1 output
		} // outputCount
		
	public boolean outputValid(int index) throws Exception
		{
		try
			{
			switch (index)
				{
				case 0: return ensemble != null;
				} // switch
			return false;
			} // try
		catch (Exception err)
			{
			throw err;
			} // catch
		} // outputValid
		
	public String outputName(int index)
		throws Exception
		{
		try
			{
			switch (index)
				{
				case 0: return encodedStrings[8];
				} // switch
			return encodedStrings[1];
			} // try
		catch (Exception err)
			{
			throw err;
			} // catch
		} // outputName
		
	public Ensemble output(int index)
		throws Exception
		{
		try
			{
			switch(index)
				{
				case 0:	return ensemble;
				default: return null;
				} // switch
			} // try
		catch (Exception err)
			{
			throw err;
			} // catch
		} // output
		
	} // ColumnPicker
