/*
 * A pick-plot worker in an ensemble pipeline. editorWidget builds a tabbed Swing editor once,
 * seeded from params; widget events call saveParameters, which writes widget state back to params
 * and, on request, broadcasts a change. work reads those params, asks EnsembleOps to add peaks to
 * the input ensemble under one column name, and registers that column with the ensemble's pick
 * plot data. The same ensemble is then the worker's only output, so editorWidget must have run
 * before saveParameters stores anything.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleOps;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class PickPlotWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener {

	/**
	 * Set by work to the ensemble it was given and returned by output(0); outputValid reports
	 * false until then.
	 */
	protected Ensemble ensemble = null;
	protected float[] samples = null;
	protected JTabbedPane tabPane;
	protected SliderWidget slider;
	protected JTextField nameField;
	protected JButton runButton;
	
	protected JCheckBox smoothCheck;
	protected JCheckBox averageCheck;
	protected JTextField averageWidthField;
	protected JCheckBox rangeCheck;
	protected JTextField rangeField;
	
	protected JCheckBox showPointsCheck;
	protected JTextField minField;
	protected JTextField maxField;
	
	/**
	 * Cached copies of the display settings, refreshed only at the end of saveParameters by
	 * reading them back from params.
	 */
	public boolean showPoints = false;
	public double minValue = 0.0;
	public double maxValue = 0.0;
	
	protected String title;

	private static final String[] strings;

	// decodes the string table: two packed blocks, each a run of length-prefixed chunks
	// (the first chunk of a block has length 10), XOR-ed with a per-block key
	static
	{
		// Slots the loop never fills keep the fill value, so a lookup by index returns a string
		// rather than null.
		String[] table = new String[55];
		java.util.Arrays.fill(table, "");
		int count = 0;
		String[] packed = { "", "" };
		int[] keys = { 122, 88 };
		int[] mask = { 109, 4, 111, 48, 83, 1, 85 };
		for (int part = 0; part < packed.length; part++) {
			String data = packed[part];
			int key = keys[part];
			int pos = 0;
			int chunkLength = '\n';
			while (true) {
				if (pos + chunkLength > data.length()) break;
				char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
				for (int i = 0; i < chars.length; i++) {
					// The mask index wraps every seven characters, so character i of a chunk uses
					// mask[i % 7] combined with the block key.
					chars[i] ^= key ^ mask[i % 7];
				}
				table[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= data.length()) break;
				// After each chunk, the next character gives the next chunk's length; a chunk that
				// would run past the end ends the block.
				chunkLength = data.charAt(pos);
				pos++;
			}
		}
		strings = table;
	}

	public PickPlotWorker()
	{
		title = strings[16];
		try 
		{
			visible = true;
			workerName = strings[6];
			workerCategory = strings[36];
			workerDescription = strings[41];
			selectable = true;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public String uniqueID() 
	{
		return strings[44]; 
	}
	
	public void handleParameterWidgetChanged(Object obj)
	{
		try {
			saveParameters(true);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void getParametersFromWidget()
	{
		try {
			if (tabPane==null) return;
			saveParameters(false);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}	
	
	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception 
	{
		// Read before the widgets are built; it only selects the run button text below.
		int mode = PeakPickWorker.getMode();
		try {
			// The widgets are built only on the first call; later calls return the same tab pane,
			// so params changed afterwards do not re-seed the widgets.
			if (tabPane == null) {
				RefractionModel refraction = RefractionModel.getInstance();
				boolean d = refraction.isAdvanced();
				tabPane = new JTabbedPane();	
				LinearLayoutWidget page = LinearLayoutWidget.vert(3,null);
				
				tabPane.addTab(strings[30],page);
				
				JLabel label = new JLabel(strings[34]);
				label.setBorder(BorderFactory.createRaisedBevelBorder());
				page.addComponent(label,0);
				
				double val = params.double_get(strings[17],20.0);
				slider = new SliderWidget(this,null,strings[21],0,val,0.1,100.0);
				slider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(slider, -1,null,true);
				page.addComponent(slider,0);
				
				String name = strings[27];
				nameField = new JTextField(name);
				nameField.addActionListener(this);
				nameField.setEnabled(false);
				LinearLayoutWidget hWidget = page.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[8], 0);	
				LinearLayoutWidget subWidget = hWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
				subWidget.addComponent(new JLabel(strings[2]),0);
				subWidget.addComponent(nameField,10);
				
				// In advanced mode with a mode of 0 the button gets one label; otherwise,
				// including every non-advanced case, it gets the other.
				String runText = "";
				if(d) {
					runText = strings[22];
					if(mode!=0) {
						runText = strings[9];
					}
				} else {
					runText = strings[9];
				}
				runButton = page.createButton(runText,this,0);	
				
				// The second tab exists only in advanced mode, so averageCheck, averageWidthField,
				// rangeCheck, rangeField and smoothCheck stay null otherwise; saveParameters
				// null-checks each of them for that reason.
				if(d)
				{		
					page = LinearLayoutWidget.vert(3,null);
					
					tabPane.addTab(strings[18],page);
					
					averageCheck = new JCheckBox(strings[33]);
					boolean b = params.bool_get(strings[0], false);
					averageCheck.setSelected(b);
					averageCheck.addActionListener(this);
					
					double v = params.double_get(strings[47], 200);
					averageWidthField = new JTextField(strings[42]);
					averageWidthField.addActionListener(this);
					
					hWidget = page.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[23], 0);
					hWidget.addComponent(new JLabel(strings[4]),0);
					hWidget.addComponent(averageWidthField,10);
					hWidget.addComponent(averageCheck,0);
					
					rangeCheck = new JCheckBox(strings[45]);
					rangeCheck.addActionListener(this);
					b = params.bool_get(strings[35], false);
					rangeCheck.setSelected(b);
					
					rangeField = new JTextField();
					rangeField.addActionListener(this);
					rangeField.setText(strings[26]);
					
					if(params.double_exists(strings[10])) {
						v = params.double_get(strings[11], 100.0);
						rangeField.setText(Double.toString(v));
					}
					
					hWidget = page.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[31], 0);
					hWidget.addComponent(rangeCheck,0);
					hWidget.addComponent(rangeField,10);
					
					// The range text field is usable only while its checkbox is ticked, and
					// saveParameters keeps this in step on every save.
					rangeField.setEditable(rangeCheck.isSelected());
					rangeField.setEnabled(rangeCheck.isSelected());

					hWidget = page.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[1], 0);		
					smoothCheck = new JCheckBox(strings[50]);
					b = params.bool_get(strings[32], false);
					smoothCheck.setSelected(b);
					smoothCheck.addActionListener(this);	
					hWidget.addComponent(smoothCheck,0);		
					
					hWidget.addComponent(new JLabel(strings[39]),0);
				}
				
				page = LinearLayoutWidget.vert(3,null);
				tabPane.addTab(strings[46],page);
				
				GridLayoutWidget grid = page.createGridLayoutWidget(0,strings[3],0);

				int column = 0;
				showPointsCheck = new JCheckBox(strings[13]);
				showPointsCheck.setSelected(params.bool_get(strings[12], false));
				// showPointsCheck, minField and maxField are built in every mode, so
				// saveParameters uses them without null checks.
				grid.addComponent(showPointsCheck,column,1,1.0,1.0*10);
				column++;
				
				minField = new JTextField(params.string_get(strings[14],""));
				maxField = new JTextField(params.string_get(strings[48],strings[28]));
				grid.addSimple(column++,new JLabel(strings[53]),minField);
				grid.addSimple(column++,new JLabel(strings[54]),maxField);

				page.addStretch(10);	
				
				Tools_FontChanger.changeSizeOfFont(tabPane, -2,null,true);
			}
			
			return tabPane;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
			throw(e);
		}
	}

	public void markChanged() 
	{
		try {
			// Only sets a flag in params; nothing else here reads that key.
			params.bool_put(strings[51],true); 
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * A flag of true broadcasts a change after saving, and a flag of false saves silently. Each
	 * inner catch rethrows to the outer one, which logs the error, so the first failure skips
	 * every later step.
	 */
	protected void saveParameters(boolean flag)
	{
		try {
			// Nothing is saved before the editor exists, because the widgets would all be null.
			if (tabPane==null) return;
		
			try 
			{
				double v = slider.getDoubleValue();
				params.double_put(strings[7],v);
				
				if(smoothCheck!=null) {
					params.bool_put(strings[43],smoothCheck.isSelected());
				}
			}
			catch(Exception e) {
				throw(e);
			}

			try {
				if(averageCheck!=null)
                    params.bool_put(strings[52],averageCheck.isSelected());
            }
			catch(Exception e) {
				throw(e);
			}
			try {	
				if(averageWidthField!=null) {
					double defaultValue = 200;
					// These locals are the clamp bounds for extractDouble, so an average width is
					// stored within 1 to 1000, with 200 as the fallback.
					double minValue = 1 ;
					double maxValue = 1000.0;
					double v = Tools_Widget.extractDouble(averageWidthField, defaultValue, minValue, maxValue);
					params.double_put(strings[19],v);
				}
			}
			catch(Exception e) {
				throw(e);
			}
			try {
				if(rangeCheck!=null)
				{
					params.bool_put(strings[49],rangeCheck.isSelected());
					// For example, with the range box ticked and "250000" typed, the stored range
					// is limited by the 200000 maximum passed here.
					double v = Tools_Widget.extractDouble(rangeField, 100.0, 0, 200000.0); // default, min, and max
					params.double_put(strings[11],v);
					rangeField.setEditable(rangeCheck.isSelected());		
					rangeField.setEnabled(rangeCheck.isSelected());	
				}
			}
			catch(Exception e) {
				throw(e);
			}
			
			try {
				params.bool_put(strings[40],showPointsCheck.isSelected()); 
				double v = Tools_Widget.extractDouble(minField, 0.0, 0, 1000000.0); // default, min, and max
				params.double_put(strings[20],v);
				v = Tools_Widget.extractDouble(maxField, 0.0, 0, 1000000.0); // default, min, and max
				params.double_put(strings[38],v);
				
				// The fields are read back from params rather than from the widgets, so they hold
				// exactly the values just stored.
				showPoints = params.bool_get(strings[40],false);
				minValue = params.double_get(strings[20],0.0); 
				maxValue = params.double_get(strings[38],1000000.0);
				
				if(flag) {
					broadcast(this,strings[29]);
				}
			}
			catch(Exception e) {
				throw(e);
			}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public String getColumnName()
	{
		try {
			return strings[25];
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
			return "";
		}	
	}
	
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try {
			saveParameters(true);
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}	
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// The run button broadcasts its own message and returns without saving; every other
			// source saves and broadcasts a change.
			if (runButton==e.getSource()) {
				broadcast(this,strings[15]);
				return;
			}

			saveParameters(true);
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Failures are logged and reported through workSucceeded and workMessage instead of being
	 * thrown, and outputReady is set only when every step completes.
	 */
	protected void work(Ensemble input) throws Exception
	{	
		try
		{
			RefractionModel refraction = RefractionModel.getInstance();
			boolean d = refraction.isAdvanced();
			
			ensemble = input;
			
			params.bool_get(strings[43],false); 
			
			// The slider value is a percent clamped to 0.1 to 100, then scaled to a fraction; for
			// example, 20 gives 0.2, and 250 is clamped to 100, giving 1.0.
			double dx = params.double_get(strings[7],20.0);
			dx = Math.max(dx,0.1);
			dx = Math.min(dx,100.0);
			
			String t = strings[25];
			
			params.bool_get(strings[5],false);

			boolean doAveraging = params.bool_get(strings[52],false);
			double doAveragingRange = params.double_get(strings[19],200.0);			
			
			// percent to fraction
			dx = 0.01f * dx;
			
			try {		
				// The averaging flag and width are passed to addPeaks, and when averaging is on,
				// addPeak is also called with that width.
				EnsembleOps.addPeaks(input,t,(float)dx,doAveraging,0.0f,(float)doAveragingRange);
				
				if(doAveraging) {					
					EnsembleOps.addPeak(input,t,(float)doAveragingRange);
				}
			}
			catch(Exception e) {
				throw(e);	
			}
		
			boolean useRange = params.bool_get(strings[49],false);
			
			// When the range option is on, peaks are limited through addPeakRange from 0 to the
			// stored range, which defaults to 100.
			if(useRange)
			{
				double v = params.double_get(strings[11],100.0);
				EnsembleOps.addPeakRange(input,t,0.0f,(float)v); 
			}
			
			try {
				// The column is registered as a required pick in every mode; only outside advanced
				// mode is it also drawn, as red filled ovals of size 9.
				input.pickPlotData().addRequiredPick(t);

				if(!d) {
					input.pickPlotData().add(t,Color.red,9,Java2D_PointSymbol.FilledOval);	
				}
			}
			catch(Exception e) {
				throw(e);	
			}
	
			outputReady = true;
			// Records the column that work added for callers that read the worker's output.
			outputColumn = t;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			workSucceeded = false;
			workMessage = e.getMessage();
		}
	}

	public int outputCount()
	{
		return 1;
	}
	
	public boolean outputValid(int i) throws Exception 
	{
		try {
			// Only index 0 is an output, and it is valid once work has stored an ensemble.
			if (0!=i) return false;
			
			return (ensemble!=null);
		}
		catch(Exception e) {
			throw wrapException(e);
		}
	}
	
	public String outputName(int i) throws Exception 
	{
		try {
			// Index 0 gets the output name, and any other index falls through to a second string.
			if (0==i) return strings[37];
		}
		catch (Exception e) {
			throw wrapException(e);
		}
		return strings[24];
	}
		
	@Override
	public Ensemble output(int i) throws Exception {
		try {
			// Returns the same object that work received, after EnsembleOps has added peaks
			// through it.
			if (0==i) return ensemble;
			return null;
		}
		catch(Exception e) {
			throw wrapException(e);
		}
	}

	public void reloadEditorWidgetFromParams() {
	}

	private static Exception wrapException(Exception e) {
		return e;
	}
}
