package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleOps;
import com.BrasaLin.Refraction.AppContext;
import com.BrasaLin.Refraction.PickMode;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Refraction.Picking.RefractionModeCombo;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Worker that picks the selected trace column of an ensemble.
 */
public class PickWorker extends EnsembleWorker_Base
		implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener
{

private static final String[] strings;

//decodes the class's string table
static {
	String[] decoded = new String[55];
	java.util.Arrays.fill(decoded, "");
	int count = 0;
	String packed = "";
	int packedLength = "".length();
	char chunkLength = '\u0006';
	int pos = -1;
	decode: while (true) {
		int key = 119;
		pos++;
		String chunk = packed.substring(Math.min(pos, packed.length()), Math.min(pos + chunkLength, packed.length()));
		int stage = -1;
		while (true) {
			char[] chars = chunk.toCharArray();
			int index = 0;
			while (true) {
				if (chars.length <= index) {
					String value = new String(chars).intern();
					switch (stage) {
						case 0:
							decoded[count++] = value;
							if ((pos += chunkLength) < packedLength) {
								chunkLength = packed.charAt(pos);
								break;
							}
							strings = decoded;
							break decode;
						default:
							decoded[count++] = value;
							if ((pos += chunkLength) < packedLength) {
								chunkLength = packed.charAt(pos);
								continue decode;
							}
							packed = "";
							packedLength = "".length();
							chunkLength = '\n';
							pos = -1;
							break;
					}
					key = 78;
					pos++;
					chunk = packed.substring(Math.min(pos, packed.length()), Math.min(pos + chunkLength, packed.length()));
					stage = 0;
					break;
				}
				int mask;
				switch (index % 7) {
					case 0:
						mask = 110;
						break;
					case 1:
						mask = 77;
						break;
					case 2:
						mask = 40;
						break;
					case 3:
						mask = 57;
						break;
					case 4:
						mask = 121;
						break;
					case 5:
						mask = 127;
						break;
					default:
						mask = 49;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
		}
	}
}

public PickWorker()
{
	initialText = strings[49];
	try {
		configured = true;
		titleText = strings[33];
		descriptionText = strings[34];
		detailText = strings[15];
		ready = true;
	}
	catch (Exception e) {
		ExceptionMonitor.add(e);}
}

@Override
public String uniqueID()
{
	return strings[47];
}

public void handleParameterWidgetChanged(Object arg)
{
	try {
		saveParameters(true);}
	catch (Exception e) {
		ExceptionMonitor.add(e);
	}
}

@Override
public void getParametersFromWidget()
{
	try {
		if (layout == null) return;
		saveParameters(false);
	}
	catch (Exception e) { ExceptionMonitor.add(e);}
}

@Override
public boolean hasEditorWidget()
{
	return true;
}

@Override
public JComponent editorWidget() throws Exception
{
	int mode = WorkerMode.getMode();
	try {
		if (layout != null) {
			return layout;
		}
		RefractionModel model = RefractionModel.instance();
		boolean batch = model.isBatchMode();
		layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
		
		String text = strings[38];
		JLabel header = new JLabel(text);
		header.setBorder(BorderFactory.createRaisedBevelBorder());
		
		columnBox = new JComboBox<String>();
		columnBox.addItemListener(this);
		double threshold = params.double_get(strings[44], 0);
		thresholdField = new JTextField(Double.toString(threshold));
		thresholdField.addActionListener(this);
		
		pickWidget = new RefractionModeCombo();
		pickWidget.getListener().addListener(this);
		
		text = strings[23];
		limitCheck = new JCheckBox(text);
		limitCheck.addActionListener(this);
		
		limitBox = new JComboBox<String>();

		text = strings[54];
		limitBox.addItem(text);
		
		for (int offset=1; offset<10; ++offset) {
			try {
				text = String.format(strings[10], Integer.valueOf(offset));
				limitBox.addItem(text);
				if (mode != 0) break;
			}
			catch (Exception e_1) { throw unwrapException(e_1); }
		}
		
		if (mode == 0) {
			int limit = params.int_get(strings[11], 0);
			limit = Math.max(limit, 0);
			limit = Math.min(limit, 6);
			limitBox.setSelectedIndex(limit);
			limitBox.addItemListener(this);
		}
		
		text = strings[46];
		boolean checked = params.bool_get(text, false);
		limitCheck.setSelected(checked);
		
		text = strings[7];
		offsetCheck = new JCheckBox(text);
		offsetCheck.addActionListener(this);
		
		text = strings[25];
		checked = params.bool_get(text,false);
		offsetCheck.setSelected(checked);
		
		offsetField = new JTextField();
		offsetField.addActionListener(this);
		text = strings[37];
		offsetField.setText(text);
		
		text = strings[30];
		if (params.double_exists(text)) {
			double offsetValue = 100;
			offsetValue = params.double_get(text,offsetValue);
			text = Double.toString(offsetValue);
			offsetField.setText(text);
		}

		GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
		int row = 0;
		grid.addSimple(row, new JLabel(strings[20]), columnBox);
		
		text = strings[32];
		pickButton = grid.createButton(text, this, row++, 2);
		
		grid.addSimple(row++, new JLabel(strings[52]), pickWidget);
		grid.addSimple(row++, new JLabel(strings[50]), thresholdField);
		
		text = strings[4];
		boolean useKept = params.bool_get(text,true);
		text = strings[12];
		includeCheck = new JCheckBox(text);
		layout.addComponent(includeCheck, 0);
		includeCheck.setSelected(useKept);
		includeCheck.addActionListener(this);
		
		layout.addHorzPair(limitCheck, 0, limitBox, 10);
		limitBox.setEnabled(limitCheck.isSelected());
		
		layout.addHorzPair(offsetCheck, 0, offsetField, 10);
		offsetField.setEditable(offsetCheck.isSelected());
		offsetField.setEnabled(offsetCheck.isSelected());
		
		layout.createGapLabel(20);
		
		text = strings[5];
		GridLayoutWidget rangeGrid = layout.createGridLayoutWidget(0, text, 0);
		int rangeRow = 0;
		text = strings[31];
		filterCheck = new JCheckBox(text);
		text = strings[27];
		boolean filter = params.bool_get(text,false);
		filterCheck.setSelected(filter);
		rangeGrid.addComponent(filterCheck, rangeRow, 1, 1.0, 10.0);
		++rangeRow;
		text = strings[1];
		text = params.string_get(text,"");
		minField = new JTextField(text);
		text = strings[3];
		text = params.string_get(text,strings[26]);
		maxField = new JTextField(text);

		rangeGrid.addSimple(rangeRow++, new JLabel(strings[53]), minField);
		rangeGrid.addSimple(rangeRow++, new JLabel(strings[19]), maxField);
		
		String buttonText;
		if (batch) {
			buttonText = strings[24];
			if (mode != 0) buttonText = strings[35];
		}
		else
			buttonText = strings[35];
		applyButton = layout.createButton(buttonText, this, 0);
		
		//fill excess space
		layout.addStretch(10);
		
		//scale all fonts
		Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
		
		refreshColumns();
	}
	catch (Exception e1) {
		ExceptionMonitor.add(e1);
		throw e1;
	}
	return layout;
	
}
	
protected void refreshColumns()
{
	int mode = WorkerMode.getMode();
	try {
		updating = true;
		
		//get prior user selection of pick source
		ParameterTree tree = params;
		String prevSelected = tree.string_get(strings[48], strings[17]);
		
		RefractionModel model = RefractionModel.instance();
		
		//fill the column list
		columns = model.getTraceData().traceTable().columns(strings[13]);
		columnBox.removeAllItems();

		//restore prior user selection if possible
		int index = 0;
		int sel = 0;
		Iterator<String> iterator = columns.iterator();
		while (iterator.hasNext()) {
			String field = iterator.next();
			try {
				columnBox.addItem(field);
				if (mode != 0) break;
				if (field.equalsIgnoreCase(prevSelected)) sel = index;
			}
			catch (Exception e_1) { throw unwrapException(e_1);}
			++index;
		}
		if (mode == 0) columnBox.setSelectedIndex(sel);
	}
	catch (Exception e) { ExceptionMonitor.add(e);}
	
	updating = false;
}

public void handleGenericObjectListener(Object source, Object data)
{
	try {
		if (source != pickWidget) return;
		if (AppContext.instance().liveUpdate) broadcast(this, strings[8]);
	}
	catch (Exception e) {ExceptionMonitor.add(e);}
}

public void markReload()
{
	try {
		params.bool_put(strings[21], true);}
	catch (Exception e) { ExceptionMonitor.add(e);}
}

protected void saveParameters(boolean broadcastChange)
{

	try {
		if (layout == null)
			return;
		String selected = columnBox.getSelectedItem().toString();

		ParameterTree tree = params;
		tree.string_put(strings[48],selected);

		double value = Tools_Widget.extractDouble(thresholdField, 0, -200000, 200000);
		params.double_put(strings[16], value);
		boolean checked = includeCheck.isSelected();
		params.bool_put(strings[42], checked);


		checked = limitCheck.isSelected();
		params.bool_put(strings[22], checked);
		params.int_put(strings[18],limitBox.getSelectedIndex());
		limitBox.setEnabled(limitCheck.isSelected());
		
		double offset = 100;
		offset = Tools_Widget.extractDouble(offsetField, offset, 0, 200000);
		try {
			checked = offsetCheck.isSelected();
			params.bool_put(strings[6], checked);
			params.double_put(strings[41], offset);
			offsetField.setEditable(offsetCheck.isSelected());
			offsetField.setEnabled(offsetCheck.isSelected());
			
			boolean filter = filterCheck.isSelected();
			params.bool_put(strings[36], filter);
			value = Tools_Widget.extractDouble(minField, 0, 0, 1e6);
			params.double_put(strings[2], value);
			value = Tools_Widget.extractDouble(maxField, 0, 0, 1e6);
			params.double_put(strings[45], value);
			if (broadcastChange) {
				broadcast(this, strings[28]);
			}
		}
		catch (Exception e_1) { throw unwrapException(e_1);}
	}
	catch (Exception e) { ExceptionMonitor.add(e); }
}

@Override
public String getColumnName()
{
	try {
		ParameterTree tree = params;
		return tree.string_get(strings[40],strings[29]);
	}
	catch (Exception e) { ExceptionMonitor.add(e);}
	
	return "";
}

@Override
public void itemStateChanged(ItemEvent e)
{
	try {
		if (!updating) saveParameters(true);}
	catch (Exception d) { ExceptionMonitor.add(d);}
}

@Override
public void actionPerformed(ActionEvent a)
{
	try {
		if (!updating) {
			if (a.getSource() == pickButton) {
				refreshColumns();
				
			} 
			else if (applyButton == a.getSource()) {
				
				broadcast(this, strings[43]);
			}
			else
				
				saveParameters(true);
		}
	}
	catch (Exception b) { ExceptionMonitor.add(b);}
}

protected void work(Ensemble input) throws Exception
{
	try {
		double minValue = 0., maxValue = 100000.;
		if (ProjectSupport.rangeFilterEnabled) {
			ParameterTree tree = params;
			boolean filter = tree.bool_get(strings[27], false);
			minValue = params.double_get(strings[1], 0);
			maxValue = params.double_get(strings[3], 0);
			if (filter) {
				input.filter(strings[9], strings[0], minValue, maxValue);
			}
		}
		RefractionModel model = RefractionModel.instance();
		boolean batch = model.isBatchMode();
		
		ensemble = input;
		ParameterTree tree = params;
		double threshold = tree.double_get(strings[44], 0);
		String column = tree.string_get(strings[48],strings[17]);
		tree.bool_get(strings[51], false);
		boolean limited = tree.bool_get(strings[46], false);
		int limitIndex = tree.int_get(strings[11], 0);
		boolean useKept = tree.bool_get(strings[4], true);
		PickMode pickMode = AppContext.instance().pickMode();
		EnsembleOps.pick(input, column, pickMode, (float) threshold, limited, limitIndex, useKept);
		
		if (tree.bool_get(strings[25], false)) {
			double offset = 100;
			offset = tree.double_get(strings[30],offset);
			EnsembleOps.pickWithOffset(input, column, (float)threshold, (float)offset);
		}
		try {
			input.pickPlotData().addRequiredPick(column);
			if (!batch) {
				Color color = Color.red;
				int symbolSize = 9;
				Java2D_PointSymbol symbol = Java2D_PointSymbol.FilledOval;
				input.pickPlotData().add(column, color, symbolSize, symbol);
			}
		}
		catch (Exception e_1) { throw unwrapException(e_1);}
		
		pickSet = true;
		pickColumnName = column;
	}
	catch (Exception e_2) {
		ExceptionMonitor.add(e_2);
		validFlag = false;
		errMsg = e_2.getMessage();
	}
	
}

public int outputCount()
{
	return 1;
}

public boolean outputValid(int index) throws Exception
{
	try {
		if (index != 0)
			return false;
		return ensemble != null;
	}
	catch (Exception e) {
		try {
			throw unwrapException(e);
		}
		catch (Exception d) { throw unwrapException(d); }
	}
}

public String outputName(int index) throws Exception
{
	try {
		if (index == 0)
			return strings[14];
	}
	catch (Exception e) { throw unwrapException(e); }
	return strings[39];
}

@Override
public Ensemble output(int index) throws Exception
{
	try {
		if (index == 0)
			return ensemble;
		return null;
	}
	catch (Exception e) { throw unwrapException(e); }
}

public void reloadEditorWidgetFromParams()
{
}

private static Exception unwrapException(Exception e)
{
	return e;
}

protected Ensemble ensemble = null;

protected float[] pickValues = null;

protected LinearLayoutWidget layout;

protected JComboBox columnBox;

protected ArrayList<String> columns;

protected JTextField thresholdField;

protected RefractionModeCombo pickWidget;

protected JButton pickButton;

protected JCheckBox limitCheck;

protected JComboBox<String> limitBox;

protected JCheckBox offsetCheck;

protected JTextField offsetField;

protected JButton applyButton;

protected JCheckBox includeCheck;

protected JCheckBox filterCheck;

protected JTextField minField;

protected JTextField maxField;

protected boolean updating = false;

protected String initialText;

};
