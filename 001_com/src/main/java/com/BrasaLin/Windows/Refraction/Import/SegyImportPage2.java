/*
 * A wizard page that previews an import before it is committed. The run button has the current
 * plugin scan the files in the import settings into shot and receiver tables, and shows those
 * tables, their conflicts, a basemap plot and an editable header table in tabs. The two radio
 * buttons choose whether line numbers have 3 or 4 digits; this setting is stored in the shared
 * application data and, once both tables exist, applied to them at once. saveValues stores the
 * digit count again and registers any extra headers the user typed in with the plugin. Every
 * handler sends its exceptions to ExceptionMonitor rather than letting them reach Swing.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.HeaderTableModel;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.LinePlot;
import com.BrasaLin.Windows.Plugins.ImportPlugin;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.ImportSettings;
import com.BrasaLin.Windows.Shared.TableScrollPane;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * The page keeps its state in fields: scanFiles fills the tables, parsers and counters, and the
 * other handlers read them later, so most behaviour depends on whether a scan has run.
 */
public class SegyImportPage2 extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener, ItemListener, FocusListener{

	/**
	 * Picks the number of leading digits kept as a line number: the short button stores 3 and the
	 * long button stores 4.
	 */
	protected JRadioButton 
		shortLineNumberRadio = new JRadioButton(""), 
		longLineNumberRadio = new JRadioButton("")
	;
	
	/**
	 * Makes the two radio buttons mutually exclusive, so exactly one is selected at any time.
	 */
	protected ButtonGroup lineNumberGroup = new ButtonGroup();

	/**
	 * Supplies the candidate file names (extraKeys) and the flipPolarity flag that is passed to
	 * the plugin's populateDictionary.
	 */
	protected ImportSettings importSettings;
	protected LinearLayoutWidget panel; 
	protected ImportPlugin plugin;
	
	protected JButton runButton;
	protected JProgressBar progressBar = new JProgressBar();
	protected JLabel statusLabel = new JLabel("", JLabel.CENTER);
	protected JTextField nameField = new JTextField(textLabels[22]);
	
	/**
	 * The four views get blank models at the start of each scan and adapters over new tables at
	 * its end, so they never show results from two runs at once.
	 */
	protected JTable 
		shotTableView = new JTable(),
		receiverTableView = new JTable(),
		shotConflictView = new JTable(),
		receiverConflictView = new JTable()
	;
	
	protected TableScrollPane headerTable = new TableScrollPane();
	
	protected PlotPanel plotView;
	
	/**
	 * Stays null until the first scan; itemStateChanged uses this to decide whether there is
	 * anything to truncate.
	 */
	protected Table_Abstract shotTable;
	protected TableParser shotParser;

	protected Table_Abstract receiverTable;
	protected TableParser receiverParser;
	
	/**
	 * tracesRead is reset once per scan, not once per file, so the 10000-trace cap in loadFile
	 * applies to all files together.
	 */
	protected long 
		tracesRead = 0,
		totalTraces = 0
	;
	
	/**
	 * The short button is selected before the item listeners are attached, so construction fires
	 * no itemStateChanged and does not write to the shared data.
	 */
	public SegyImportPage2(ImportSettings importSettings){
		super(Direction.Vertical, 3, null);
		try{
			this.importSettings = importSettings;
			JLabel l1 = new JLabel(textLabels[13]);
			JLabel l2 = new JLabel(textLabels[10]);
			JLabel l3 = new JLabel(textLabels[26]);
			l1.setForeground(Color.BLUE);
			l2.setForeground(Color.BLUE);
			l3.setForeground(Color.BLUE);
			addComponent(l1, 0);
			addComponent(l2, 0);
			addComponent(l3, 0);
			addComponent(shortLineNumberRadio,0);
			addComponent(longLineNumberRadio,0);
			lineNumberGroup.add(shortLineNumberRadio);
			lineNumberGroup.add(longLineNumberRadio);
			shortLineNumberRadio.setSelected(true);
			shortLineNumberRadio.addItemListener(this);
			longLineNumberRadio.addItemListener(this); 
			addComponent(createLayout(), 0);		
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * The run button starts a full scan; any other action source goes to the empty generic
	 * handler.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try{
			if(e.getSource() == runButton){
				scanFiles();
			}else{
				handleGenericObjectListener(null, null);
			}		
		} catch(Exception e1) {
			ExceptionMonitor.add(e1);
		}
	}

	
	
	public void handleGenericObjectListener(Object source, Object sourcedata){
		
	}
	
	/**
	 * Any edit still open in the header table is stopped first, so the typed value reaches the
	 * model before addAdditionalHeaders reads it.
	 */
	@Override
	public void saveValues(){
		try{
			if (shortLineNumberRadio.isSelected())  SharedApplicationData.singleton().setLineNumberLength(3); 
			else SharedApplicationData.singleton().setLineNumberLength(4); 
			if (headerTable.getTable().isEditing()) headerTable.getTable().getCellEditor().stopCellEditing();
			addAdditionalHeaders();
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	
	//  WizardPage impl
	@Override
	public void refresh(){
		try{
			isComplete();
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean isComplete(){
		return true;
	}

	@Override
	public void reset(){
		
	}

	@Override
	public GenericObjectListener getListener(){
		return null;
	}

	/**
	 * Both radio buttons report to this method, so one switch calls it twice (one deselect, one
	 * select), and both calls store the same digit count. Truncation runs only after a scan has
	 * created both tables.
	 */
	@Override
	public void itemStateChanged(ItemEvent arg0) {
		try{
			if (shortLineNumberRadio.isSelected())  SharedApplicationData.singleton().setLineNumberLength(3); 
			else SharedApplicationData.singleton().setLineNumberLength(4); 
			if(shotTable == null)return;
			else if(receiverTable!=null)truncateLineNumbers();
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * The progress bar's range of 0 to 1000 matches the per-mille ratio that loadFile computes.
	 */
	protected JComponent createLayout(){
		try{
			LinearLayoutWidget wid = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget hwid = wid.createHorizontal(3, null, 0);
			runButton = hwid.createButton(textLabels[17], this, 0);
			hwid.addComponent(progressBar, 4);
			hwid.addComponent(statusLabel, 12);
			progressBar.setMaximum(1000);
			progressBar.setMinimum(0);
			JTabbedPane tabView = new JTabbedPane();
			tabView.addTab(textLabels[5], new JScrollPane(shotTableView));
			shotTableView.setGridColor(Color.black);
			shotTableView.setShowGrid(true);
			tabView.addTab(textLabels[24], new JScrollPane(receiverTableView));
			receiverTableView.setGridColor(Color.black);
			receiverTableView.setShowGrid(true);
			tabView.addTab(textLabels[21], new JScrollPane(shotConflictView));
			shotConflictView.setGridColor(Color.black);
			shotConflictView.setShowGrid(true);
			tabView.addTab(textLabels[30], new JScrollPane(receiverConflictView));
			receiverConflictView.setGridColor(Color.black);
			receiverConflictView.setShowGrid(true);
			plotView = new PlotPanel(false);
			plotView.setToolsVisible(true, true);
			tabView.addTab(textLabels[11], plotView);
			tabView.addTab(textLabels[25], new JScrollPane(headerTable));
			headerTable.getTable().setGridColor(Color.black);
			headerTable.getTable().setShowGrid(true);
			wid.addComponent(tabView, 10);
			return wid;
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}
	
	/**
	 * Builds new tables and parsers on each run, so results never carry over from an earlier scan.
	 * Only files that pass the plugin's quick check are loaded, and loading stops once the two
	 * parsers together report 100000 or more conflicts.
	 */
	protected void scanFiles(){
		try{
			shotTableView.setModel(new DefaultTableModel());
			receiverTableView.setModel(new DefaultTableModel());
			shotConflictView.setModel(new DefaultTableModel());
			receiverConflictView.setModel(new DefaultTableModel());;
			headerTable.getTable().setModel(new DefaultTableModel());
			progressBar.setValue(0);
			shotTable = new Table_Memory();
			shotTable.setName(textLabels[12]); 
			shotParser = new TableParser(shotTable);
			receiverTable = new Table_Memory();
			receiverTable.setName(textLabels[6]); 
			receiverParser = new TableParser(receiverTable);
			
			ArrayList<String> inputFiles = new ArrayList<String>();
			tracesRead = 0;
			totalTraces = 0;
			statusLabel.setForeground(Color.red);
			//	go through the files to make sure they load properly
			for(String fname : importSettings.extraKeys){
				if(PluginManager.singleton().currentPlugin().quickCheckFile(fname))
					inputFiles.add(fname);
			}		 
			long ncon = 0;
			for(String fname : inputFiles){
				ncon = receiverParser.totalConflicts() + shotParser.totalConflicts();
			 	if(ncon < 100000){
					loadFile(fname);
				}
			}
				
			//data loaded, setup dictionary
			progressBar.setValue(0);
			// The blue summary appears only when neither parser has any conflict; a single
			// conflict shows the red message.
			ncon = shotParser.totalConflicts() + receiverParser.totalConflicts();
			if (ncon<1) {
				statusLabel.setForeground(Color.blue);
				statusLabel.setText(String.format(textLabels[7], shotTable.row_count(), receiverTable.row_count(), (int)tracesRead));
			} else {
				statusLabel.setForeground(Color.red);
				statusLabel.setText(textLabels[20]); 
			}
			Table_Memory pluginHeaders = PluginManager.singleton().currentPlugin().getHeaderTable();
			shotTableView.setModel(new TableModelAdapter(shotTable));
			receiverTableView.setModel(new TableModelAdapter(receiverTable));
			shotConflictView.setModel(new TableModelAdapter(shotParser.createSimpleTable()));
			receiverConflictView.setModel(new TableModelAdapter(receiverParser.createSimpleTable()));
			JComboBox typeSelect = new JComboBox();
			typeSelect.addItem(textLabels[19]); 
			typeSelect.addItem(textLabels[3]); 
			typeSelect.addItem(textLabels[29]); 
			HeaderTableModel model = new HeaderTableModel(pluginHeaders);
			headerTable.getTable().setModel(model);
			List<String> selectableHeader = new ArrayList<String>();
			selectableHeader.add(textLabels[19]); 
			selectableHeader.add(textLabels[3]); 
			selectableHeader.add(textLabels[8]); 
			// Column 1 of the header model becomes a choice column with three options.
			// addAdditionalHeaders later accepts only the same three labels.
			HeaderTableModel.ChoiceCellEditor editor = model.createEditor(selectableHeader);
			HeaderTableModel.ChoiceCellRenderer renderer = model.getRenderer();
			headerTable.getTable().getColumnModel().getColumn(1).setCellEditor(editor);
			headerTable.getTable().getColumnModel().getColumn(1).setCellRenderer(renderer);
			model.setColumnEditable(1, true);
			model.setColumnEditable(2, true);
			// A row whose column-2 value has more than one character becomes read-only. For
			// example, "ab" locks the row, while "" or "x" leaves it open for the user to type
			// into.
			for (int irow=0; irow<model.getRowCount(); ++irow) {
				String value=(String)model.getValueAt(irow,2);
				if (value.length()>1) model.setRowEditable(irow, false);
			}
			model.setColumnEditable(0, false);
			headerTable.setColumnWidth(0, 300);
			headerTable.setColumnWidth(1, 300);
			headerTable.setColumnWidth(2, 300);
			PluginManager.singleton().currentPlugin().resetTrackers();
			
			updatePlot();
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	

	/**
	 * The dataset is closed again if the dictionary cannot be populated, so the file is skipped
	 * without reading any traces.
	 */
	protected void loadFile(String filename){
		try{
			PluginManager.singleton().currentPlugin().openDataset(filename);
			if (!PluginManager.singleton().currentPlugin().populateDictionary(importSettings.flipPolarity)) {
				PluginManager.singleton().currentPlugin().closeDataset(filename);
				return;
			}
			// Each file gets its own ensemble, built on an exact copy of the plugin's dictionary,
			// and both parsers reuse it on every read.
			Ensemble ensemble = new Ensemble(PluginManager.singleton().currentPlugin().getDictionary().createExactCopy());
			long ncon = receiverParser.totalConflicts() + shotParser.totalConflicts();
			// Reading stops at 10000 traces or 100000 conflicts. Because tracesRead accumulates
			// across files, any later file is opened and closed without reading once the cap is
			// reached.
			while(tracesRead < 10000 && ncon < 100000){
				long pos = 0;
				pos = PluginManager.singleton().currentPlugin().readEnsemble(ensemble);
		
				// Two header values are set on each ensemble before it goes to the shot and
				// receiver parsers.
				Tools_Ensemble.setHeaderValue(ensemble, textLabels[8], textLabels[18], 0, 1, 0);
				Tools_Ensemble.setHeaderLong(ensemble, textLabels[8], textLabels[14], 0, 1L, 1L);
				shotParser.handleEnsemble(ensemble);
				receiverParser.handleEnsemble(ensemble);
				ncon = receiverParser.totalConflicts() + shotParser.totalConflicts();
				// readEnsemble's return value is added to the trace count, which both ends the
				// loop and drives the progress ratio.
				tracesRead += pos;
				double ratio = 1000.0 * tracesRead / totalTraces;
				progressBar.setValue((int)ratio);
				// The scan runs inside the button's action handler on the event thread, so a
				// normal repaint would wait until the scan ends; this forces the bar to redraw
				// now.
				progressBar.paintImmediately(0,0,1000,40);
			}
			PluginManager.singleton().currentPlugin().closeDataset(filename);
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	/**
	 * Draws the receiver table with plus symbols and the shot table with X symbols, both added at
	 * layer -9999. The second try block sets the basemap style and refreshes the canvas even if
	 * building the plots failed.
	 */
	protected void updatePlot(){
		try{
			plotView.getCanvas().clear();
			plotView.setTitle(textLabels[16]); 
			LinePlot line = new LinePlot();
			line.setTable(receiverTable); 
			line.setLabel(textLabels[4]); 
			line.showSymbols = true;
			line.symbolSize = 3;
			line.symbol = Java2D_PointSymbol.Plus;
			line.setXColumn(textLabels[1]);
			line.setYColumn(textLabels[28]);
			plotView.getCanvas().addPaintable(line, -9999);
			LinePlot line2 = new LinePlot();
			line2.setTable(shotTable); 
			line2.setLabel(textLabels[4]); 
			line2.showSymbols = true;
			line2.symbolSize = 3;
			line2.symbol = Java2D_PointSymbol.X;
			line2.setXColumn(textLabels[9]);
			line2.setYColumn(textLabels[15]);
			plotView.getCanvas().addPaintable(line2, -9999);
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
		try{
			plotView.getCanvas().getStyles().setLayerKind(ChartStyles.LayerKind.Basemap);
			plotView.getCanvas().refresh();
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Copies the first numDigits decimal digits of each station value into the line column. With 3
	 * digits, 1234567 becomes 123; with 4 digits it becomes 1234. A value with fewer digits than
	 * numDigits makes substring throw, and the outer catch then ends the whole pass, so the views
	 * are not rebuilt.
	 */
	public void truncateLineNumbers(){
		try{
			int numDigits = SharedApplicationData.singleton().lineNumberLength();
			// Shots are processed only when the plugin reports a shot-line index of zero or more;
			// receivers are checked the same way below.
			if (PluginManager.singleton().currentPlugin().getIndexShotLine() >=0) {
				int shotColumn = shotTable.column_indexOfColumn(textLabels[23]); 
				int shotLine = shotTable.column_indexOfColumn(textLabels[27]); 
				for(int ircd=0;ircd<shotTable.row_count();++ircd){
					int val=shotTable.getInt(ircd, shotColumn);
					String valString=Integer.toString(val);
					valString=valString.substring(0,numDigits);
					int valInt=Integer.parseInt(valString);
					try {
						shotTable.putInt(ircd, shotLine, valInt);
					} catch (Exception e) {
						throw e;
					}
				}
			}
			if (PluginManager.singleton().currentPlugin().getIndexReceiverLine() >=0) {
				int receiverColumn = receiverTable.column_indexOfColumn(textLabels[0]); 
				int receiverLine = receiverTable.column_indexOfColumn(textLabels[2]); 
				for(int ircd=0;ircd<receiverTable.row_count();++ircd){
					int val=receiverTable.getInt(ircd, receiverColumn);
					String valString=Integer.toString(val);
					valString=valString.substring(0,numDigits);
					int valInt=Integer.parseInt(valString);
					try {
						receiverTable.putInt(ircd, receiverLine, valInt);
					} catch (Exception e) {
						throw e;
					}
				}
			}
			// New adapters are set so the JTables show the values just written.
			shotTableView.setModel(new TableModelAdapter(shotTable));
			receiverTableView.setModel(new TableModelAdapter(receiverTable));
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Does nothing until a scan has installed a HeaderTableModel.
	 */
	public void addAdditionalHeaders() {
		try{
			TableModel model=headerTable.getTable().getModel();
			if (!(model instanceof HeaderTableModel)) 
				return;
			HeaderTableModel headerModel=(HeaderTableModel)model;
			Table_Abstract table=headerModel.getTable();
			// Registers a row with the plugin only if its type (column 1) matches one of the three
			// labels, ignoring case; its description (column 2) is longer than one character; and
			// the dictionary does not already hold that type and description. Column 0 is passed
			// as the mnemonic.
			for (int irow=0; irow<table.row_count(); ++irow) {
				String type=table.getString(irow, 1); 
				if (!(type.equalsIgnoreCase(textLabels[19]) || type.equalsIgnoreCase(textLabels[3]) || type.equalsIgnoreCase(textLabels[8]))) 
					continue;
				String description=table.getString(irow, 2);
				String mnemonic=table.getString(irow, 0);
				if (description.length()<=1) continue;
				if (!PluginManager.singleton().currentPlugin().getDictionary().containsEntry(type, description))PluginManager.singleton().currentPlugin().addAdditionalHeader(type, mnemonic, description);
			}
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void focusLost(FocusEvent arg0) {
		try{
			if (arg0.getSource() == headerTable){
				
			}
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void focusGained(FocusEvent arg0) {
		
	}
	
	/**
	 * Filled by the static block. That block runs when the class is initialised, before any
	 * instance exists, so field initialisers such as nameField's can already index it.
	 */
	private final static String[] textLabels;
	// decodes the label strings: a first block with key 82, then a second block with key 98
	static{
		// Every one of the 31 slots starts as "", so any slot the loop does not reach holds an
		// empty string instead of null.
		String[] labelVals=new String[31];
		java.util.Arrays.fill(labelVals, "");
		int labelValsIdx=0; 
		String labelChars = ""; 
		int labelCharPos=""
				.length();
		int labelStart=-1;
		int labelEnd=11; 
		int labelKey=82;
		int labelOp=-1; // -1 while reading the first block, 0 while reading the second
		labelStart++; 
		String labelText=(labelStart+labelEnd <= labelChars.length() ? labelChars.substring(labelStart, labelStart+labelEnd) : "");
		while(true) {
			char[] labelExtract=labelText.toCharArray(); 
			// Each character is XORed with the block key combined with a mask chosen by the
			// character's position modulo 7, so the mask sequence repeats every seven characters.
			for (int idx=0; idx<labelExtract.length; idx++) {
				int mask;
				switch(idx%7){
					case 0: mask=13; break;
					case 1: mask=54; break;
					case 2: mask=87; break;
					case 3: mask=125; break;
					case 4: mask=61; break;
					case 5: mask=52; break;
					default: mask=94; break;
				}
				labelExtract[idx] ^= labelKey^mask; 
			}
			// Each result fills the next slot in order.
			labelVals[labelValsIdx++]=new String(labelExtract).intern(); 
			labelStart+=labelEnd; 
			// While the current block has characters left, the character at the new position gives
			// the length of the next entry. When the first block is used up, the loop switches to
			// the second block with its own key and start length. When the second block is used
			// up, the loop ends.
			if (labelStart<labelCharPos) { 
				labelEnd=labelChars.charAt(labelStart); 
			} else if (labelOp==0) {
				break;
			} else {
				labelChars=""; 
				labelCharPos=""
						.length();
				labelEnd=5; 
				labelStart=-1;
				labelKey=98;
				labelOp=0; 
			}
			labelStart++; 
			labelText=(labelStart+labelEnd <= labelChars.length() ? labelChars.substring(labelStart, labelStart+labelEnd) : "");
		} 
		textLabels=labelVals; 
	}
}
