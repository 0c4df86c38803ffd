package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.Eikonal2D.Eikonal2DModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class ModelTimeShiftWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, GenericObjectListener.Listener, Messenger.Listener {

	protected Ensemble ensemble = null;
	protected float[] timeShifts = null;
	
	protected LinearLayoutWidget editorLayout;
	protected ComboStringListWrapper directoryList;
	protected JButton runButton;
	protected Eikonal2DModel model;
	protected boolean selectionLocked = true;
	protected int shotIndex = -9999;
	
	public ModelTimeShiftWorker() { try {
		
		enabled = true;
		displayName = lookupStrings[26];
		category = lookupStrings[9];
		description = lookupStrings[21];
		visible = true;
		active = true;
		
	} catch(Exception e) { ExceptionMonitor.add(e); } }
	
	public void handleMessenger(Messenger.Message message, Object source, Object data) {
		
	}
	
	public void handleGenericObjectListener(Object source, Object data) { try {
		
		if(source != directoryList) return;
		if(selectionLocked) return;
		
		String d = directoryList.getSelectedString();
		parameters.string_put(lookupStrings[6], d);
		loadModel();
		
		broadcast(this, lookupStrings[15]);
		
	} catch(Exception e) { ExceptionMonitor.add(e); } }

	// Implementation of Worker methods.
	
	@Override public String uniqueID() { return lookupStrings[2]; }
	
	protected void refreshDirectories() { try {
		
		selectionLocked = true;
		
		String dir = RefractionModel.singleton().path(lookupStrings[16]);
		
		ArrayList<String> directories = Tools_FileSystem.subdirectories(dir, false);
		directoryList.setStringArray(directories);
		
		// Select the current model.
		
		String directory = parameters.string_get(lookupStrings[6], "");
		if(directory.length() > 1) directoryList.setPreferredSelected(directory);
		
		// If the model is not loaded, load it on first call.
		
		if(directoryList.getItemCount() >= 1 && model == null) {
			parameters.string_put(lookupStrings[6], directoryList.getSelectedString());
			loadModel();
			broadcast(this, lookupStrings[5]);
		}
		
		selectionLocked = false;
		
	} catch(Exception e) { ExceptionMonitor.add(e); } }
	
	protected void loadModel() { try {
		
		model = null;
		shotIndex = -9999;
		
		String dir = parameters.string_get(lookupStrings[6], "");
		if(dir.length() < 1) return;
		
		model = new Eikonal2DModel(dir);
		if(model.isValid() == false) model = null;
		
	} catch(Exception e) { ExceptionMonitor.add(e); } }
	
	@Override
	public void actionPerformed(ActionEvent e) { try {

		refreshDirectories();

	} catch(Exception ee) { ExceptionMonitor.add(ee); }}

	public void handleParameterWidgetChanged(Object sender) {
		
	}
	
	@Override
	public void getParametersFromWidget() { try {
		
		if(editorLayout == null) return;
		if(directoryList.getItemCount() < 1) return;
		String d = directoryList.getSelectedString();
		parameters.string_put(lookupStrings[3], d);
		
	} catch(Exception e) { ExceptionMonitor.add(e); } }
	
	@Override
	public boolean hasEditorWidget() { return true; }
	
	@Override
	public JComponent editorWidget() throws Exception { try {
		
		if(editorLayout == null) {
			editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			directoryList = new ComboStringListWrapper();
			directoryList.listener().addListener(this);
			
			JLabel directoryHeader = new JLabel(lookupStrings[22]);
			
			editorLayout.addComponent(directoryHeader, 0);
			editorLayout.createGapLabel(15);
			editorLayout.addComponent(directoryList, 0);
			
			runButton = editorLayout.createButton(lookupStrings[0], this, 0);
			
			editorLayout.addStretch(10);
			
			refreshDirectories(); // Sets the model.
			
			loadModel();
			
			Messenger.singleton().addListener(this);
		}
		
		return editorLayout;
		
	} catch(Exception e) { ExceptionMonitor.add(e); throw e; } }

	public void reloadEditorWidgetFromParams() {

	}

	protected void work(Ensemble in) throws Exception { int[] bracket = ModelTimeShiftsStageE.bracket(); try { do {
		
		ensemble = in;
		if(ensemble.traceCount() < 1) break;
		
		// Get the model (if one exists).
		
		if(RefractionModel.singleton().isReady() == false) break;
		if(model == null)loadModel();
		if(model == null) { errorMessage = lookupStrings[13]; success = false; break; }
		
		int shotIndex = Tools_Ensemble.isShotEnsemble(in);
		if(shotIndex < 0) { errorMessage = lookupStrings[23]; success = false; break; }
		
		// Get the header entries needed for the model.
		
		int originXIndex = ensemble.dictionary().getEntryIndex(lookupStrings[17], lookupStrings[20]);
		int sourceXIndex = ensemble.dictionary().getEntryIndex(lookupStrings[25], lookupStrings[8]);
		int recX = ensemble.dictionary().getEntryIndex(lookupStrings[25], lookupStrings[12]);
		int recD = -9999;
		if(ensemble.dictionary().containsEntry(lookupStrings[25], lookupStrings[11])) {
			recD = ensemble.dictionary().getEntryIndex(lookupStrings[25], lookupStrings[18]);
		}
		
		int cdpXIndex = ensemble.dictionary().getEntryIndex(lookupStrings[14], lookupStrings[24]);
		int cdpYIndex = ensemble.dictionary().getEntryIndex(lookupStrings[1], lookupStrings[7]);
		int cdpZIndex = ensemble.dictionary().getEntryIndex(lookupStrings[1], lookupStrings[19]);
		
		// Set up the model for the shot.
		
		double oX = ensemble.trace(0).header().getDouble(originXIndex);
		double sX = ensemble.trace(0).header().getDouble(sourceXIndex);
		double rX = ensemble.trace(0).header().getDouble(recX);
		double rD = 0.0;
		if(recD >= 0) rD = ensemble.trace(0).header().getDouble(recD);
		double offset = Tools_Ensemble.maximumOffset(ensemble);
		
		try {
			
			model.setupShot(-9999, oX, sX, rX, rD, offset);
			this.shotIndex = shotIndex;
			
		} catch(Exception e) {  throw e; } 
		
		// Get the traveltimes for each trace and subtract from each trace.
		
		for(int i = 0; i < ensemble.traceCount(); i++) { do { try {
		
			EnsembleTrace trace = ensemble.trace(i);
			
			double traceCDPX = trace.header().getDouble(cdpXIndex);
			double traceCDPY = trace.header().getDouble(cdpYIndex);
			double traceCDPZ = trace.header().getDouble(cdpZIndex);
			float mediumTime = model.travelTime(-9999, traceCDPX, traceCDPY, traceCDPZ);
			
			if(bracket == null) return;
			
			if(mediumTime < 20000) trace.data().addShiftToFirstSampleCoord(-mediumTime);
			
		} catch(Exception e) { throw e; } } while(false); if(bracket == null) break; }

	} while(false); if(bracket == null) return; } catch(Exception e) { ExceptionMonitor.add(e); success = false; errorMessage = e.getMessage(); } }
	
	public int outputCount() { return 1; }

	public boolean outputValid(int outputIndex) throws Exception { try {
		
		switch(outputIndex) {
		case 0:
			return(ensemble != null);
		}

		return false;
		
	} catch(Exception e) { throw e; } }
	
	public String outputName(int outputIndex) throws Exception { try {
		
		switch(outputIndex) {
		case 0:
			return lookupStrings[10];
		}

		return lookupStrings[4];

	} catch(Exception e) { throw e; } }
	
	@Override
	public Ensemble output(int outputIndex) throws Exception { try {
		
		switch(outputIndex) {
		case 0:
			return ensemble;
		}

		return null;

	} catch(Exception e) { throw e; } }

	// Static methods

	private static final String[] lookupStrings;

	// Decodes the length-prefixed string table from two encoded blocks.
	static {
		String[] out = new String[27];
		java.util.Arrays.fill(out, "");
		int i = 0;
		String in = "";
		int len = "".length();
		char c = '\u0015';
		int p = -1;
		int key = 6;
		boolean secondBlock = false;
		while(true) {
			p++;
			final char[] a = in.substring(Math.min(p, in.length()), Math.min(p + c, in.length())).toCharArray();
			for(int j = 0; j < a.length; ++j) {
				int mask;
				switch(j % 7) {
				case 0: mask = 92; break;
				case 1: mask = 57; break;
				case 2: mask = 124; break;
				case 3: mask = 33; break;
				case 4: mask = 6; break;
				case 5: mask = 91; break;
				default: mask = 29; break;
				}
				a[j] = (char) (a[j] ^ (key ^ mask));
			}
			out[i++] = new String(a).intern();
			p += c;
			if(p < len) {
				c = in.charAt(p);
				continue;
			}
			if(secondBlock) break;
			in = "";
			len = "".length();
			c = '\u0004';
			p = -1;
			key = 110;
			secondBlock = true;
		}
		lookupStrings = out;
	}

}
