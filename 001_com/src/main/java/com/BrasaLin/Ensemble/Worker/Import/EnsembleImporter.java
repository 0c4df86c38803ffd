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

public class EnsembleImporter extends EnsembleWorker_Base	implements IParameterWidgetListener, ActionListener, ItemListener {

	//Members
	protected int firstEnsembleIndex = -999999;
	protected int lastEnsembleIndex = -999999;

	protected Ensemble currentEnsemble = null;
	protected float[] valueBuffer = null;

	//Editor widget stuff
	protected LinearLayoutWidget editorLayout; //This will contain ALL the content
	
	protected JTextField fileNameField;
	protected JComboBox<String> fileDataTypeCombo;
	protected JCheckBox fileNameCheckBox;
	
	protected JTextField dataNameField;
	protected JComboBox<String> dataDataTypeCombo;
	protected JCheckBox dataCheckBox;
	
	protected class TraceRange{
		public int startValue = -9999;
		public int endValue = -9999;
		public int stepValue = -9999;
		public int countValue = -9999;
		
		protected TraceRange() {
			super();
		}
	}
	
	protected class FileTraces{
		public Segy segyFile = null;
		public ArrayList<TraceRange> ranges = new ArrayList<>();
		
		protected FileTraces() {
			super();
		}
	}
	
	protected ArrayList<String> fileNames; 
	protected ArrayList<Segy> segyFiles = new ArrayList<>();
	protected long totalTraceCount = 0;
	protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
	
	protected int traceOffset = 0;
	protected int currentFileIndex = 0;
	protected long tracesDelivered = 0;
	protected long[] traceIndexBuffer = new long[1000];
	
	protected Ensemble outputEnsemble = new Ensemble();
	
	public boolean ready = true;

	private static final String[] strings;

	//decodes the string table
	static {
		String[] decoded = new String[19];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\u0005';
		int pos = -1;
		outer: while (true) {
			int key = 113;
			pos++;
			String chunk = data.substring(Math.min(pos, data.length()), Math.min(pos + chunkLength, data.length()));
			int mode = -1;
			while (true) {
				int currentMode = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int currentKey = key;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (currentMode) {
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < dataLength) {
									chunkLength = data.charAt(pos);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < dataLength) {
									chunkLength = data.charAt(pos);
									continue outer;
								}
								data = "";
								dataLength = ""
										.length();
								chunkLength = '\u000e';
								pos = -1;
								break;
						}
						key = 39;
						pos++;
						chunk = data.substring(Math.min(pos, data.length()), Math.min(pos + chunkLength, data.length()));
						mode = 0;
						break;
					}
					char current = chars[index];
					int salt;
					switch (index % 7) {
						case 0:
							salt = 2;
							break;
						case 1:
							salt = 108;
							break;
						case 2:
							salt = 40;
							break;
						case 3:
							salt = 109;
							break;
						case 4:
							salt = 82;
							break;
						case 5:
							salt = 30;
							break;
						default:
							salt = 33;
							break;
					}
					chars[index] = (char) (current ^ (currentKey ^ salt));
					index++;
				}
			}
		}
	}

	public EnsembleImporter(){
		try{
			workerName = strings[7];
			workerGroup = strings[2];
			workerDescription = strings[0];
			isSource = true;
			isAvailable = true;
		}catch (Exception e){
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID(){
		return strings[18];
	}
	
	public void addToStringList (String val){
		try{
			ArrayList<String> list = params.stringList_get(strings[8]);
			list.add(val);
		}catch (Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	public void setStringParameter (String val){
		try{
			params.string_put(strings[14], val);
		}catch (Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	
	@Override
	public boolean prepareSource(){
		try{
			
			//re-use the last open SEG-Y file
			if(params.string_exists(strings[17])){
				String oldFileName = params.string_get(strings[14], "");
				try{
					if(Tools_FileSystem.exists_file(oldFileName)){
						segyDictionary.setOpenFileName( oldFileName);
					}	
				}catch (Exception e){
					throw e;
				}
			}
						
			fileNames = params.stringList_get(strings[3]);
			for(String fn:fileNames){
				Segy segy = new Segy();
				try{
					segy.setFileName(fn);
					boolean result =  segy.isFileOK();
					if(result && segy.traceCount() > 0){
						totalTraceCount += segy.traceCount();
						segyFiles.add(segy);
						segy.setSegyDictionary(segyDictionary);
					}
				}catch (Exception f){
					throw f;
				}
			}

			currentFileIndex = 0;
			traceOffset = 0;
			tracesDelivered = 0;
						
			return (totalTraceCount > 0);
						
		}catch (Exception ex){
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	@Override
	public boolean hasMoreEnsembles(){
		try{
			
			outputEnsemble.clearTraces(false);
						
			if(totalTraceCount < 1){
				return false;
			}
						
			if(currentFileIndex >= segyFiles.size()){
				return false;
			}

			Segy segy = segyFiles.get(currentFileIndex);			
			while(traceOffset >= segy.traceCount()){
				try{
					currentFileIndex++;
					if(currentFileIndex >= segyFiles.size()){
						return false;
					}
				}catch (Exception f){
					throw f;
				}
				segy = segyFiles.get(currentFileIndex);
				traceOffset = 0;
			}
			
			ExecutionContext.variables.clear();
			ExecutionContext.variables.put(strings[6],segy.fileName());
			
			for(int i = 0; i < traceIndexBuffer.length; i++){
				try{
					traceIndexBuffer[i] = i + traceOffset;					
				}catch (Exception f){
					throw f;
				}
			}
			segy.populateEnsemble(outputEnsemble, traceIndexBuffer, traceIndexBuffer.length, true, true);

			tracesDelivered += outputEnsemble.traceCount();
			
			traceOffset += traceIndexBuffer.length;
			
			return true;
							
		}catch (Exception ex){
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	@Override
	public double percentDone(){
		if(totalTraceCount > 0){
			return 100.0 * tracesDelivered / totalTraceCount;
		}else{
			return 0.0;
		}
	}

	@Override
	public Ensemble nextEnsemble(){
		return outputEnsemble;
	}

	public void handleParameterWidgetChanged(Object sender){
	}

	@Override
	public void getParametersFromWidget(){
		try{
			if(editorLayout == null){
				return;
			}
			applyParameters(false);
		}catch (Exception e){
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean hasEditorWidget(){
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception{
		try{

			if(editorLayout == null){
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				fileNameField = new JTextField("");
				fileNameField.addActionListener(this);
				
				fileDataTypeCombo = new JComboBox<String>();
				fileDataTypeCombo.addItem (DataType.Int.Description);
				fileDataTypeCombo.addItem (DataType.Short.Description);
				fileDataTypeCombo.setSelectedIndex(0);
				fileDataTypeCombo.addItemListener(this);
				
				fileNameCheckBox = new JCheckBox(strings[13]);
				fileNameCheckBox.setSelected(true);
				fileNameCheckBox.setEnabled(false);
				fileNameCheckBox.addActionListener(this);
				
				dataNameField = new JTextField("");
				dataNameField.addActionListener(this);
				
				dataDataTypeCombo = new JComboBox<String>();
				dataDataTypeCombo.addItem (DataType.Int.Description);
				dataDataTypeCombo.addItem (DataType.Short.Description);
				dataDataTypeCombo.setSelectedIndex(0);
				dataDataTypeCombo.addItemListener(this);
				
				dataCheckBox = new JCheckBox(strings[5]);
				dataCheckBox.setSelected(false);
				dataCheckBox.setEnabled(true);
				dataCheckBox.addActionListener(this);
				
				GridLayoutWidget grid = editorLayout.createGridLayoutWidget(0, strings[16], 0);
				int column = 0;
				
				
				grid.addSimple (column++, new JLabel(""), new JLabel(strings[10]), new JLabel(strings[12]), new JLabel(strings[1]));
				grid.addSimple (column++, new JLabel(strings[11]), fileNameCheckBox, fileNameField, fileDataTypeCombo);
				grid.addSimple (column++, new JLabel(strings[4]), dataCheckBox, dataNameField, dataDataTypeCombo);

				
				Tools_FontChanger.changeSizeOfFont(editorLayout, -2, null, true);
				editorLayout.addStretch(10);
			}

			return editorLayout;
		}catch (Exception e){
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	protected void applyParameters(boolean fireEvent){
	}

	@Override
	public void itemStateChanged(ItemEvent itemEvent){
		try{
			applyParameters(true);		
		}catch (Exception e){
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e){
		try{
			applyParameters(true);
		}catch (Exception exp){
			ExceptionMonitor.add(exp);
		}
	}

	protected void work(Ensemble inputEnsemble)	throws Exception
	{
		try{
						

			currentEnsemble = inputEnsemble;
			
		}catch (Exception ex){
			ExceptionMonitor.add(ex);
			workSucceeded = false;
			lastError = ex.getMessage();
		}
	}

	public int outputCount()
	{
		return 1;
	}

	public boolean outputValid(int number) throws Exception
	{
		try{
			if(number != 0){
				return false;
			}

			if(currentEnsemble == null){
				return false;
			}

			return true;

		}catch (Exception ex){
			throw ex;
		}
	}

	public String outputName(int number) throws Exception
	{
		try{
			if(number == 0){
				return strings[15];
			}

		}catch (Exception ex){
			throw ex;
		}

		return strings[9];
	}

	@Override
	public Ensemble output(int index) throws Exception
	{
		try{
			if(index == 0){
				if(currentEnsemble != null){
					return currentEnsemble;
				}

				return null;
			}

			return null;

		}catch (Exception ex){
			throw ex;
		}

	}

	public void reloadEditorWidgetFromParams(){

	}

}
