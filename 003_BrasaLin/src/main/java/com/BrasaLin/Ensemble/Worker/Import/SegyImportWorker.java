/*
 * Reads traces from a list of SEG-Y files and hands them on in blocks of up to 1000. It acts as a
 * source that takes no input. prepareSource opens the listed files, keeps those with traces,
 * totals their trace count and resets the read cursor. Each hasMoreEnsembles call refills one
 * shared buffer ensemble from the current file and advances across files. nextEnsemble returns
 * that buffer, so the caller must call prepareSource first and use each block before asking for
 * the next. The editor pairs a file chooser with a file list, and any action or item event copies
 * both back into the parameters.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.FileListPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComponent;

@SuppressWarnings("serial")
public class SegyImportWorker extends EnsembleWorker_Base 
	implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener
{
	protected Ensemble ensemble = null;
	protected float[] buffer = null;

	protected ArrayList<String> fileNames;
	protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();
	protected long totalTraces = 0;
	protected Segy_Dictionary dictionary = new Segy_Dictionary();
	protected int fileTrace = 0; 	// the current trace in the current file
	protected int fileIndex = 0; 	// current file being imported
	protected long tracesDone = 0;  // traces produced so far
	/**
	 * The length of this array sets the block size: every read asks for 1000 consecutive trace
	 * indices.
	 */
	protected long[] traceIndices = new long[1000];
	/**
	 * One ensemble is reused for every block, so its contents are replaced on each
	 * hasMoreEnsembles call.
	 */
	protected Ensemble ensembleBuffer = new Ensemble();
	
	
	public boolean ready = false;

	
	protected LinearLayoutWidget editorLayout;
	protected FileChooserWidget fileWidget;
	protected FileListPanel listWidget;
	
	
	public SegyImportWorker()
	{
		try
		{
			displayName = SegyImportWorker.strings[11];
			category = SegyImportWorker.strings[1];
			description = SegyImportWorker.strings[6];
			acceptsInput = false;
			isSink = false;
			isSource = true;
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	public String uniqueID()
	{
		return SegyImportWorker.strings[7];
	}

	
	public void addFileName(String fname)
	{
		try
		{
			// Appends to the list returned for the file-list key; nothing is put back into the
			// parameters here.
			ArrayList<String> arr = parameters.stringList_get(SegyImportWorker.strings[2]);
			arr.add(fname);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	
	public void setFilePath(String fname)
	{
		try
		{
			parameters.string_put(SegyImportWorker.strings[4], fname);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	
	/**
	 * Opens the listed SEG-Y files and resets the read position.
	 * @return	false if no traces are available or an error occurred
	 */
	@SuppressWarnings("resource")
	@Override
	public boolean prepareSource()
	{
		try
		{
			// The dictionary file is applied only if the key is present and the file exists on
			// disk; otherwise the dictionary keeps its current settings.
			if(parameters.string_exists(SegyImportWorker.strings[4]))
			{
				String s = parameters.string_get(SegyImportWorker.strings[4], "");
				if(Tools_FileSystem.exists_file(s)) dictionary.setOpenFileName(s);
			}
			
			fileNames = parameters.stringList_get(SegyImportWorker.strings[2]);
			
			for(String s2 : fileNames)
			{
				Segy segy = new Segy();
				segy.setFileName(s2);
				// Files that fail isFileOK or report zero traces are skipped and add nothing to
				// totalTraces.
				if(segy.isFileOK())
					if(segy.traceCount() > 0) 
					{
						totalTraces += segy.traceCount();
						
						segyFiles.add(segy);
						// Every kept file shares the same dictionary instance, so one dictionary
						// file governs all of them.
						segy.setSegyDictionary(dictionary);
					}
			}
			fileTrace = 0;
			fileIndex = 0;
			tracesDone = 0;
			
			// Returns true only if at least one usable trace was found across all files.
			return totalTraces > 0;
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
		
		return false;
	}

	
	// reads the next block of traces into the buffer ensemble
	@Override
	public boolean hasMoreEnsembles()
	{
		try
		{
			// Clearing first means that whenever false is returned, the buffer holds no traces.
			ensembleBuffer.clearTraces(false);

			if(totalTraces < 1) return false;
			if(fileIndex >= segyFiles.size()) return false;

			Segy seg = segyFiles.get(fileIndex);
			while (true) {
				// Moves past exhausted files until one has traces left. For example, with files of
				// 1500 and 800 traces, after fileTrace reaches 2000 in the first file the cursor
				// moves to file 1 at trace 0. It returns false once no file is left.
				if (fileTrace >= seg.traceCount()) {
					fileIndex++;
					if (fileIndex >= segyFiles.size())
						return false;
					seg = segyFiles.get(fileIndex);
					fileTrace = 0;
					continue;
				}
				// Each block's info carries only the name of the file it came from.
				info.values.clear();
				info.values.put(SegyImportWorker.strings[0], seg.fileName());
				
				// With fileTrace at 2000 this requests indices 2000 through 2999 from the current
				// file.
				for(int i=0;i<traceIndices.length;i++) traceIndices[i] = i + fileTrace;
				
				seg.populateEnsemble(ensembleBuffer, traceIndices, traceIndices.length, true, true);
				
				// Progress counts the traces actually placed in the buffer, while fileTrace always
				// advances by the full block length.
				tracesDone += ensembleBuffer.traceCount();
				fileTrace += traceIndices.length;
				
				return true;
			}
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
		
		return false;
	}

	
	@Override
	public double percentDone()
	{
		// Multiplying by 100d forces floating division: 2500 of 10000 traces gives 25.0. With no
		// traces the result is 0.
		if (totalTraces > 0) return 100d * tracesDone / totalTraces;
		return 0;
	}

	
	@Override
	public Ensemble nextEnsemble()
	{
		// Returns the same object each time; its contents are valid only until the next
		// hasMoreEnsembles call.
		return ensembleBuffer;
	}
	
	
	@Override
	public void handleParameterWidgetChanged(Object widget)
	{
	}

	
	@Override
	public void handleGenericObjectListener(Object o, Object extra)
	{
	}

	
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			// The widgets exist only after editorWidget has run, so before that the parameters are
			// left untouched.
			if(editorLayout == null) return;
	
			parameters.stringList_put(SegyImportWorker.strings[2], listWidget.getFileNames());
			parameters.string_put(SegyImportWorker.strings[4], fileWidget.getFileName());
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	
	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}
	
	
	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
			// Built once and returned on later calls, so the widgets keep their own state between
			// openings.
			if(editorLayout == null)
			{
				editorLayout = LinearLayoutWidget.vert(3, null);
	
				fileWidget = new FileChooserWidget(false, 3, SegyImportWorker.strings[3], this);
				editorLayout.addComponent(fileWidget, 0);
				
				listWidget = new FileListPanel(SegyImportWorker.strings[9]);
				editorLayout.addComponent(listWidget, 10);
	
				ArrayList<String> v = parameters.stringList_get(SegyImportWorker.strings[10]);
				listWidget.setFileNames(v, false);
				
				String s = parameters.string_get(SegyImportWorker.strings[8], "");
				fileWidget.setFileName(s);
			}
	
			return editorLayout;
		}
		catch(Exception e) { ExceptionMonitor.add(e); throw e; }
	}
	
	
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try
		{
			getParametersFromWidget();
		}
		catch(Exception e1) { ExceptionMonitor.add(e1); }
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Every action event copies the chooser and list state into the parameters, the same
			// as item changes above.
			getParametersFromWidget();
		}
		catch(Exception e1) { ExceptionMonitor.add(e1); }
	}
	
	
	
	@Override
	public void reloadEditorWidgetFromParams() { }
	
	

	
	@Override
	protected void work(Ensemble ens) throws Exception
	{
		try
		{
			// Only stores the given ensemble, which becomes output 0; blocks are produced through
			// hasMoreEnsembles and nextEnsemble.
			this.ensemble = ens;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();			
		}
	}
	
	
	
	
	@Override
	public int outputCount()
	{
		return 1;
	}
	
	
	
	
	@Override
	public boolean outputValid(int index) throws Exception
	{
		try
		{
			// Index 0 is valid only after work has stored an ensemble.
			if(index == 0) return ensemble != null;
		}
		catch(Exception e) { throw e; } 
		return false;
	}
	
	
	@Override
	public String outputName(int index) throws Exception
	{
		try
		{
			if(index == 0) return SegyImportWorker.strings[12];
		}
		catch(Exception e) { throw e; }
		
		return SegyImportWorker.strings[5];
	}
	
	
	@Override
	public Ensemble output(int index) throws Exception
	{
		try
		{
			if(index == 0) return ensemble;
		}
		catch(Exception e) { throw e; }
		return null;
	}
	
	/*
	 * - string storage data - - -
	 */

	/**
	 * decoded string table
	 */
	private static final String[] strings;

	static {
		final String[] yS = new String[13];
		int yC = 0;

		String yt = "";
		int yett = "".length();
		int yst = 8;
		int yT = -1;
		int yStart = 54;
		boolean ySecond = false;

		// decode the packed string table, one XOR-masked chunk at a time
		while (true) {
			String yC123 = yt.substring(++yT, yT + yst);
			char[] yChar = yC123.toCharArray();
			int yLen = yChar.length;
			for (int yL = 0; yLen > yL; yL++) 
				yChar[yL] = (char) (yChar[yL] ^ (yStart ^ (yL % 7 == 0 ? 60 : yL % 7 == 1 ? 3 : yL % 7 == 2 ? 76 : yL % 7 == 3 ? 84 : yL % 7 == 4 ? 41 : yL % 7 == 5 ? 45 : 72)));
			yS[yC++] = new String(yChar).intern();

			if ((yT += yst) < yett) {
				yst = yt.charAt(yT);
				continue;
			}
			if (ySecond) break;

			// switch to the second block
			yt = "";
			yett = "".length();
			yst = 4;
			yT = -1;
			yStart = 53;
			ySecond = true;
		}
		strings = yS;
	}
}
