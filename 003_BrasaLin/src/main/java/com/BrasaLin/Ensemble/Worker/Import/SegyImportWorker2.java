/*
 * Streams traces from a list of files, opened through Segy, into one reused Ensemble in chunks of
 * 1000 trace indices, and offers a small Swing editor panel. prepareSource must run first: it
 * opens every listed file, keeps those with traces, links each to one shared Segy_Dictionary and
 * sums their trace counts. The caller then alternates between hasMoreEnsembles, which fills the
 * ensemble with the next chunk and moves to the next file when one is used up, and nextEnsemble,
 * which returns that same object. Editor controls send every change to updateParameters, and work
 * stores the ensemble it is given as the only output.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyImportWorker2 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{
	protected LinearLayoutWidget editorLayout;
	
	protected JTextField pathField;
	
	protected JComboBox<String> typeCombo;
	protected JCheckBox autoCheck;
	protected JTextField valueField;
	protected JComboBox<String> valueTypeCombo;
	protected JCheckBox flagCheck;
	
	/**
	 * Sets the display, group and short names from the string table; any failure goes to
	 * ExceptionMonitor rather than being thrown, so construction itself does not fail.
	 */
	public SegyImportWorker2()
	{
		try
		{
			displayName = strings[11];
			groupName = strings[6];
			shortName = strings[12];
			
			hasOutput = true;
			hasEditor = true;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public String uniqueID()
	{
		return strings[5];
	}
	
	

	
	protected ArrayList<String> fileNames;
 	protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();
	protected long totalTraces = 0;
 	protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
	
	protected int minSampleIndex = -999999;
	protected int maxSampleIndex = -999999;
	

	/**
	 * Appends to the list stored in parameters under strings[10]; the list is fetched and changed
	 * in place, so nothing is written back.
	 */
	public void addFileName(String fileName)
	{
		try {
			ArrayList<String> fileNamesList = parameters.stringList_get(strings[10]);
			fileNamesList.add(fileName);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	public void setFileName(String fileName)
	{
		try
		{
			parameters.string_put(strings[0], fileName);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Read cursor: fileIndex picks the entry of segyFiles, traceIndex is the first trace of the
	 * next chunk in that file, and tracesDone is the running total used by percentDone.
	 */
	protected int traceIndex = 0;
	protected int fileIndex = 0;
	protected long tracesDone = 0;
	protected Ensemble outputEnsemble = null;
	protected float[] sampleBuffer = null;


	@Override
	public boolean prepareSource()
	{
		try
		{
			String fileName;
			// The dictionary gets an open file name only when this key is present and the named
			// path exists on disk; otherwise it keeps its defaults.
			if (parameters.string_exists(strings[3]))
			{
				fileName = parameters.string_get(strings[0], "");
				try
				{
					if (Tools_FileSystem.exists_file(fileName))
						segyDictionary.setOpenFileName(fileName);
				}
				catch (Exception e) {
					throw e;
				}
			}
			
			
			fileNames = parameters.stringList_get(strings[18]);
			 
   			// Files that fail isFileOK or hold no traces are skipped, so every kept file has at
   			// least one trace and the reader below never lands on an empty file.
   			for(String fileNameToken : fileNames)
   			{
   				 
   				Segy segyFile = new Segy();
   				try
				{
   					segyFile.setFileName(fileNameToken);
					if (segyFile.isFileOK())
						if (segyFile.traceCount() > 0)
						{
							// Only kept files count toward totalTraces, and each kept file is
							// given the single shared segyDictionary.
							totalTraces += segyFile.traceCount();
							segyFiles.add(segyFile);
							
							/* Set The Segy Dictionary
							 * 
							 */
							segyFile.setSegyDictionary(segyDictionary);
						}
				}
				catch (Exception e) {
					throw e;
				}
   			}
   			
   			// Prepare Counters.
   			fileIndex = 0;
   			traceIndex = 0;
   			tracesDone = 0;
   			// If no file has a readable trace, the source reports failure, so the caller should
   			// not start reading.
   			if (totalTraces < 0)
   				return false;
   			else if (totalTraces == 0)
   				return false;
			
   			
			return true;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
	}
	
	
	
 
	/**
	 * Chunk size: each call to hasMoreEnsembles asks for 1000 consecutive indices, however many
	 * traces remain in the file.
	 */
	protected long[] traceIndices = new long[1000];
	protected Ensemble ensemble = new Ensemble();
	public boolean enabled = true;

	@Override
	public boolean hasMoreEnsembles()
	{
		try
		{
			// Clearing first means that a call returning false leaves the ensemble empty instead
			// of holding the previous chunk.
			ensemble.clearTraces(false);
			if (totalTraces < 1)
				return false;  // There is nothing to read.
			
			// Check Input.
			if (fileIndex >= segyFiles.size()) return false;
			
			Segy segyFile = segyFiles.get(fileIndex);
			
			// When the cursor passes the end of the current file, this moves on by one file per
			// call; because kept files are not empty, the next one always has a trace at index 0.
			if (traceIndex >= segyFile.traceCount())
			{
				// Open The Next File And Read From There.
				try
				{
					// Move To Next Segy File.
					fileIndex++;
					
					// Was There Another File?
					if (fileIndex >= segyFiles.size()) return false;
				}
				catch (Exception e) {
					throw e;
				}
				segyFile = segyFiles.get(fileIndex);  // This Should Always Be A New Segy File And We Should Begin At Index 0.
				traceIndex = 0;
			}
			
			
			/* Start Parameter Update
			 * 
			 */
			runtimeParameters.stringMap.clear();
			// Later workers can read the name of the file this chunk came from through
			// runtimeParameters, which is rebuilt on every call.
			runtimeParameters.stringMap.put(strings[17], segyFile.fileName());
			/* End Parameter Update */
			
			// Build Trace Indices.
			for (int i = 0; i < traceIndices.length; i++)
			{
				// Example: with traceIndex 2000 the array holds 2000 through 2999.
				traceIndices[i] = i + traceIndex;
			}
			
			// Read Data.
			try
			{
				segyFile.populateEnsemble(ensemble, traceIndices, traceIndices.length, true, true);
				tracesDone += ensemble.traceCount();
				// The cursor moves on by the full 1000 even if the file returned fewer traces,
				// which makes the end-of-file test above true on the next call; tracesDone uses
				// the real count.
				traceIndex += traceIndices.length;
				return true;
			}
			catch (Exception e) {
				throw e;
			}		
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
	}
	@Override
	public double percentDone()
	{
		
		// Example: 2500 of 10000 traces read gives 25.0; with no traces the result is 0 instead of
		// a division by zero.
		if (totalTraces > 0)
			return 100 * (double)tracesDone / (double)totalTraces;
		return 0;
	}
	@Override
	public Ensemble nextEnsemble()
	{
		// Returns the shared ensemble filled by the last hasMoreEnsembles call; its contents
		// change on the next call, so callers must use or copy it first.
		return ensemble;
	}
	
	
	protected class FileGroup
	{
		public Segy segy = null;
		public ArrayList<Bounds> entries = new ArrayList<Bounds>();
	}
	protected class Bounds
	{
		public int lowerBound = -9999;
		public int upperBound = -9999;
		public int lowestKey = -9999;
		public int highestKey = -9999;
	}
	
	
	
	
	protected void work(Ensemble ensemble) throws Exception
	{
		try
		{
			// The received ensemble becomes output 0; outputValid reports index 0 as valid only
			// once a non-null ensemble has been stored here.
			outputEnsemble = ensemble;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			valid = false;
			errorMessage  = ex.getMessage();
		}
	}
	
	public int outputCount() {
		return 1;
	}
	public boolean outputValid(int outputIndex) throws Exception {
		switch (outputIndex)
		{
		case 0:
			return (outputEnsemble != null);
		default:
			return false;
		}
	}
	public String outputName(int outputIndex) throws Exception {
		switch (outputIndex)
		{
		case 0:
			return strings[14];
		default:
			// Any index other than 0 gets the fallback name from strings[1].
			return strings[1];
		}
	}
	@Override
	public Ensemble output(int outputIndex) throws Exception {
		switch (outputIndex)
		{
		case 0:
			return outputEnsemble;
		default:
			return null;
		}
	}
	public void reloadEditorWidgetFromParams() {
		
	}
	@Override
	public boolean hasEditorWidget() {
		return true;
	}
	@Override
	public JComponent editorWidget() throws Exception
	{
		// Do not regen the window!
		try {
		 
			// The panel is built once and cached, so later calls return the same controls with
			// their current state.
			if (editorLayout == null)
			{
				editorLayout =
						new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				pathField = new JTextField("");
				pathField.addActionListener(this);
				
				typeCombo = new JComboBox<String>();
				typeCombo.addItem(DataType.Int.Description);
				typeCombo.addItem(DataType.Short.Description);
				typeCombo.setSelectedIndex(0);
				typeCombo.addItemListener(this);
				
				autoCheck = new JCheckBox(strings[15]);
				// The auto check box is shown ticked but cannot be changed by the user.
				autoCheck.setSelected(true);
				autoCheck.setEnabled(false);
				autoCheck.addActionListener(this);
				
				valueField = new JTextField("");
				valueField.addActionListener(this);
				
				valueTypeCombo = new JComboBox<String>();
				valueTypeCombo.addItem(DataType.Int.Description);
				valueTypeCombo.addItem(DataType.Short.Description);
				valueTypeCombo.setSelectedIndex(0);
				valueTypeCombo.addItemListener(this);
				
				flagCheck = new JCheckBox(strings[9]);
				flagCheck.setSelected(false);
				flagCheck.setEnabled(true);
				flagCheck.addActionListener(this);
				
				// Three rows: a header row of labels, then two rows that each pair a label with a
				// check box, a text field and a type combo offering Int and Short.
				GridLayoutWidget gridWidget = editorLayout.createGridLayoutWidget(0, strings[2], 0);
				
				
				int row = 0;
				gridWidget.addSimple(row++, 
					new JLabel(""),
					new JLabel(strings[13]), 
					new JLabel(strings[16]), 
					new JLabel(strings[7])
				);
				gridWidget.addSimple(row++, 
					new JLabel(strings[8]),
					autoCheck,
					pathField, 
					typeCombo
				);
				gridWidget.addSimple(row++, 
					new JLabel(strings[4]),
					flagCheck,
					valueField, 
					valueTypeCombo
				);
				
				
				Tools_FontChanger.changeSizeOfFont(editorLayout, -2, null, true);   // smaller font
				
				editorLayout.addStretch(10);
			}
			return editorLayout;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	protected void updateParameters(boolean refreshEditor)
	{
 		
	}
	
	@Override
	public void getParametersFromWidget()
	{
		try {
			// Before the editor exists there are no controls to read, so nothing is done.
			if (editorLayout == null) {
				return;
			}
			updateParameters(false);
			
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			// Every combo change and every text field or check box action reaches updateParameters
			// with refresh set, through these two listeners.
			updateParameters(true);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			updateParameters(true);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}



	
	public void handleParameterWidgetChanged(Object senderObj)
	{
	}
	
	
	
	/**
	 * Table of 19 texts used as names, parameter keys and labels throughout the class, filled once
	 * by the static initializer below.
	 */
	private static final String[] strings;
	static {
		String[] decodedStrings = new String[19];
		int count = 0;
		String keyStr = "";
		int keyOff = keyStr.length();
		int delta = 14;
		int j = 53;
		boolean secondPart = false;
		int i = -1;
		// Each segment is XOR-decoded with the current key and a 7-entry mask;
		// the character after a segment gives the length of the next one.
		while (true) {
			i++;
			char charArray[] = keyStr.substring(i, i + delta).toCharArray();
			for (int l = 0; l < charArray.length; l++) {
				int mask = (l % 7 == 0) ? 106 : (l % 7 == 1) ? 33 : (l % 7 == 2) ? 88 : (l % 7 == 3) ? 113 : (l % 7 == 4) ? 59 : (l % 7 == 5) ? 53 : 97;
				charArray[l] = (char)(charArray[l] ^ (j ^ mask));
			}
			decodedStrings[count++] = new String(charArray).intern();
			i = i + delta;
			if (i < keyOff) {
				delta = keyStr.charAt(i);
				continue;
			}
			if (secondPart)
				break;
			keyStr = "";
			keyOff = keyStr.length();
			delta = 8;
			i = -1;
			j = 33;
			secondPart = true;
		}
		strings = decodedStrings;
	}

}
