/*
 * Declares what a seismic import plugin offers its host: opening projects and datasets, checking
 * candidate files and counting their traces, reading ensembles, building a header dictionary, and
 * supplying header tables, data types, ensemble workers and a configuration service.
 * PluginClassLoader finds an implementing class by name inside a plugin JAR, creates it with its
 * no-argument constructor and hands it back as this type. A nested holder carries header name and
 * value pairs.
 */
package com.SoldeBex.Plugins;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Project.ISeismicProject;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public interface IPlugin {
	public void openProject(String strProjectPath);
	
	public String pluginName();
	
	public boolean importFBP();
	
	public boolean allTracesRead();	
	
	public boolean populateDictionary(boolean determineCoded);
	
	public void openDataset(String filePath);
	
	public void closeDataset(String filePath);
	
	public long readEnsemble(Ensemble ensemble);
	
	public void prepareForImport(ArrayList<String> importFileList);
	
	public boolean checkFile(String filePath);
	
	public boolean quickCheckFile(String filePath);
	
	public long getFileTraceCount(String filePath);
	
	public String getImportFileType();
	
	public String getImportFileLabel();
	
	public String getFileParentPath(String filePath) ;
	
	public EnsembleHeaderDictionary getDictionary();
	
	public void printTest();
	
	public ISeismicFile getSeismicFile(String filePath);
	
	public ISeismicProject getSeismicProject();
	
	public ArrayList<EnsembleWorker_Base> getEnsembleWorkerList();
	
	public void addFBPTraceHeaderValues(Ensemble ensemble);

	/**
	 * Both index getters declare a checked Exception, so every caller must catch or rethrow it.
	 */
	public int getIndexShotLine() throws Exception ;

	public int getIndexReceiverLine() throws Exception;
	
	public Table_Memory getHeaderTable() throws Exception ;
	
	 public void setConfigService(IPluginConfigService configService);

	public IPluginConfigService getConfigService();
	
	public void resetTrackers();
	
	public boolean overrideDataFormat();
	
	public DataType getDataType(String headerName) ;
	
	public void addAdditionalHeadersToDictionary();
	
	public void addAdditionalHeader(String label, String key, String value);
	
	/**
	 * A class declared inside an interface is implicitly public and static, so it is built without
	 * any plugin instance, as in new IPlugin.TempHeaderEntry(name, value).
	 */
	class TempHeaderEntry{
		public String name;
		public String value;
		
		/**
		 * Stores both strings as given, with no null check, so either field may be null.
		 */
		public TempHeaderEntry(String name, String value){
			boolean debug = PluginManager.isDebugEnabled();
			this.name = name;
			this.value = value;
			if (ExceptionMonitor.getMonitorState() == null) {
				PluginManager.setDebugEnabled(!debug);
			}
		}
	}
}
