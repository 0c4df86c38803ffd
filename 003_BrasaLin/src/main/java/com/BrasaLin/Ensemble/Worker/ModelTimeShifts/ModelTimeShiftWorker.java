/*
 * Shifts each trace of a shot ensemble by a time computed from a refraction model table chosen in
 * an editor widget. The widget lists subdirectories under the refraction project path, stores the
 * chosen name in the parameters, and `loadModel` builds an `Eikonal2DTable` from it. `work` reads
 * the source position from the first trace, hands it to the table, then subtracts each receiver's
 * estimate from that trace's first-sample coordinate. The `refraction` table, `shotIndex` and the
 * `updating` flag are shared across these calls, and `output` returns the same ensemble that
 * `work` changed.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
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

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class ModelTimeShiftWorker extends EnsembleWorker_Base 
implements IParameterWidgetListener, ActionListener, GenericObjectListener.Listener, Messenger.Listener 
{
	/*
**************************************************************
**! Other State Shared between methods 
**************************************************************
*/ 
	protected Ensemble ensemble = null;
	
	protected float []timeShifts = null;
	
	/*
**************************************************************
**! Parameter Editor Widget
**************************************************************
*/
	protected LinearLayoutWidget editorLayout;
	protected ComboStringListWrapper directoryList;
	protected JButton refreshButton;
	protected com.BrasaLin.Refraction.Eikonal2D.Eikonal2DTable refraction;
	
	/**
	 * Starts true so combo events are ignored until `populateDirectories` has filled the list once
	 * and cleared it.
	 */
	protected boolean updating = true;

	/**
	 * -9999 marks "no shot seen"; `loadModel` resets it to this value whenever the table is
	 * rebuilt.
	 */
	protected int shotIndex = -9999;
	
	/*
**************************************************************
**! Constructor 
**************************************************************
*/
	public ModelTimeShiftWorker()
	{
		try
		{
			acceptsInput = true;
			workerName = strings[15];
			workerCategory = strings[12];
			workerDescription = strings[5];
			producesOutput = true;
			listedInMenu = true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	public void handleMessenger(Messenger.Message m, Object source, Object parameters) { }
	
	/**
	 * Reacts only to the directory combo, and not while the list is being refilled, so a user's
	 * pick stores the name, reloads the table and notifies listeners.
	 */
	public void handleGenericObjectListener(Object source, Object parameters) 
	{
		try
		{
			if (source != directoryList) { return; } 
			if (updating) { return; }
			String dirName = directoryList.getSelectedString();
			this.parameters.string_put(strings[11], dirName);
			loadModel();
			broadcast(this, strings[23]);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public String uniqueID() { return strings[1]; }
	
	/**
	 * Raises `updating` first so that filling the combo does not trigger
	 * `handleGenericObjectListener` and a second load.
	 */
	protected void populateDirectories()
	{
		try
		{
			updating = true;
			
			RefractionModel context = RefractionModel.singleton();
			String directoryName = (context.projectPath() + strings[7]);
			ArrayList<String> directories = Tools_FileSystem.subdirectories(directoryName, false);
			directoryList.setStringArray(directories);
			String previous = parameters.string_get(strings[11], "");
			// A stored name restores the previous selection only when it is longer than one
			// character.
			if (previous.length() > 1) { directoryList.setPreferredSelected(previous); } 

			// The first entry is loaded automatically only when no table exists yet, so refreshing
			// keeps an already loaded model.
			if (directoryList.getItemCount() >= 1 && refraction == null)
			{
				String dirName = directoryList.getSelectedString();
				parameters.string_put(strings[11], dirName);
				loadModel();
				broadcast(this, strings[9]);
			}
			updating = false;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Clears the table before loading so any failure, an empty name, or a table reporting not
	 * loaded leaves `refraction` null; callers test for null rather than catching errors.
	 */
	protected void loadModel()
	{
		try
		{
			refraction = null; 
			shotIndex = -9999;
			String directoryName = parameters.string_get(strings[11], "");
			if (directoryName.length() < 1) { return; }
			refraction = new com.BrasaLin.Refraction.Eikonal2D.Eikonal2DTable(directoryName);
			if (refraction.isLoaded() == false) { refraction = null; }
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * The refresh button only re-lists the directories; the model is reloaded there only if none
	 * is currently loaded.
	 */
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			populateDirectories();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void handleParameterWidgetChanged(Object source) { }
	
	public void getParametersFromWidget()
	{
		try
		{
			if (editorLayout == null) { return; } 
			if (directoryList.getItemCount() < 1) { return; }
			
			String dirName = directoryList.getSelectedString();
			parameters.string_put(strings[16], dirName);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public boolean hasEditorWidget() { return true; } 
	
	/**
	 * Builds the widget once and returns the same layout on later calls; building it also lists
	 * directories, loads the model and registers with the messenger.
	 */
	public JComponent editorWidget() throws Exception
	{
		try
		{
			if (editorLayout == null)
			{
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				directoryList = new ComboStringListWrapper();
				directoryList.listener().addListener(this);
				
				String str = strings[19];
				JLabel label = new JLabel(str);
				editorLayout.addComponent(label, 0);
				editorLayout.createGapLabel(15);
				editorLayout.addComponent(directoryList, 0);
			
				str = strings[22];
				refreshButton = editorLayout.createButton(str, this, 0);
				editorLayout.addStretch(10);
				
				populateDirectories();
				loadModel();
				
				Messenger.singleton().addListener(this);
			}
			
			return editorLayout;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	
	/**
	 * Returns quietly for an empty ensemble or an unready refraction context, and fails with a
	 * message when no table can be loaded or the ensemble is not a shot gather.
	 */
	protected void work(Ensemble e) throws Exception
	{
		try
		{
			ensemble = e;
			if (ensemble.traceCount() < 1) { return; }
			
			RefractionModel context = RefractionModel.singleton();
			if (context.isReady() == false) { return; }
			// A failed earlier load is retried here before giving up.
			if (refraction == null) { loadModel(); }
			if (refraction == null) { errorMessage = strings[18]; workSucceeded=false; return; }
			
			int shotEnsembleType = Tools_Ensemble.isShotEnsemble(e);
			if (shotEnsembleType < 0) { errorMessage = strings[14]; workSucceeded = false; return; }
			
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			int sxIndex = dictionary.getEntryIndex(strings[26], strings[2]);
			int rsxIndex = ensemble.dictionary().getEntryIndex(strings[24], strings[6]);
			int rsyIndex = ensemble.dictionary().getEntryIndex(strings[24], strings[4]);
			// -9999 marks the optional header entry as absent, in which case `rsz` stays 0.0.
			int rszIndex = -9999;
			if (ensemble.dictionary().containsEntry(strings[24], strings[21])) 
			{ rszIndex = ensemble.dictionary().getEntryIndex(strings[24], strings[8]); }
			
			int gxIndex = ensemble.dictionary().getEntryIndex(strings[25], strings[13]);
			int gyIndex = ensemble.dictionary().getEntryIndex(strings[20], strings[0]);
			int gzIndex = ensemble.dictionary().getEntryIndex(strings[20], strings[17]);

			// Source values come from trace 0 only, so every trace in the gather is treated as
			// sharing that source.
			double sx = ensemble.trace(0).header().getDouble(sxIndex);
			double sy = ensemble.trace(0).header().getDouble(rsxIndex);
			double sz = ensemble.trace(0).header().getDouble(rsyIndex);
			double rsz = 0.0;
			if (rszIndex >= 0) { rsz = ensemble.trace(0).header().getDouble(rszIndex); } 
			double maxOffset = Tools_Ensemble.maximumOffset(ensemble);
			
			// The table is given the source and the gather's maximum offset before any per-trace
			// lookup.
			refraction.setSource(-9999, sx, sy, sz, rsz, maxOffset);
			if (shotEnsembleType != shotIndex) { shotIndex = shotEnsembleType; }
			
			int traceCount = ensemble.traceCount();
			for(int traceNum = 0; traceNum < traceCount; traceNum++)
			{
				EnsembleTrace trace = ensemble.trace(traceNum);
				double gx = trace.header().getDouble(gxIndex);
				double gy = trace.header().getDouble(gyIndex);
				double gz = trace.header().getDouble(gzIndex);
				float estimate = refraction.travelTime(-9999, gx, gy, gz);
				// Estimates of 20000 or more leave the trace unshifted; an estimate of 35.5 moves
				// the first-sample coordinate by -35.5.
				if (estimate < 20000.0f) { trace.data().addShiftToFirstSampleCoord(-estimate); }
			}
		}
		catch(Exception ex)
		{
			// `ensemble` was assigned before the failure, so `outputValid` still reports true and
			// `output` returns the gather with whatever shifts were already applied.
			ExceptionMonitor.add(ex);
			workSucceeded = false;
			errorMessage = ex.getMessage();
		}
	}
	
	/*
**************************************************************
**! Output methods
**************************************************************
*/ 
	public int outputCount() { return 1; }
	/**
	 * Only index 0 exists, and it becomes valid once `work` has been called at least once.
	 */
	public boolean outputValid(int i) throws Exception
	{
		try
		{
			if (i != 0) { return false; }
			if (ensemble == null) { return false; }
			else { return true; }
		}
		catch(Exception e)
		{
			throw wrapException(e);
		}
	}
	public String outputName(int i) throws Exception
	{
		try
		{
			if (i == 0) { return strings[10]; }
		}
		catch(Exception e)
		{
			throw wrapException(e);
		}
		// Any index other than 0 falls through to this name.
		return strings[3];
	}
	public Ensemble output(int i) throws Exception 
	{ 
		try
		{
			if (i == 0) { return ensemble; }
			return null;
		}
		catch(Exception e)
		{
			throw wrapException(e);
		}
	}

	public void reloadEditorWidgetFromParams() { }

	/*
**************************************************************
**! String Constants 
**************************************************************
*/ 
	private static final String []strings;
	/**
	 * Fills the 27-entry table in two passes over packed text, with key 111 in the first pass and
	 * key 51 in the second.
	 */
	static
	{
		// Decodes the packed, length-prefixed string constants
		String []decoded = new String[27];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\b';
		int pos = -1;
		int key = 111;
		boolean secondPart = false;
		while (true)
		{
			pos++;
			// Each chunk starts one character past the length character that announced it, because
			// `pos` is incremented at the top of the loop.
			char []chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int mask;
				switch (k % 7)
				{
					case 0: mask = 42; break;
					case 1: mask = 72; break;
					case 2: mask = 22; break;
					case 3: mask = 111; break;
					case 4: mask = 66; break;
					case 5: mask = 43; break;
					default: mask = 77; break;
				}
				// Each character is XORed with the key XORed with a mask that cycles every seven
				// positions; at k = 8, k % 7 is 1, so with key 111 the mask 72 gives 111 ^ 72 =
				// 39.
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			// After a chunk, the character at the new position gives the next chunk's length;
			// reaching the end of the text ends the pass.
			if ((pos += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(pos);
				continue;
			}
			// The loop stops after the second pass; otherwise its state is reset for that pass.
			if (secondPart) { break; }
			packed = "";
			packedLength = "".length();
			chunkLength = '\b';
			pos = -1;
			key = 51;
			secondPart = true;
		}
		strings = decoded;
	}

/*
**************************************************************
**! Exception Handling 
**************************************************************
*/
	private static Exception wrapException(Exception e) { return e; }
}
