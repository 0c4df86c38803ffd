/*
 * Measures a frequency-spike value for each trace in an ensemble and stores it in that trace's
 * header. work first adds a Double entry to the ensemble's header dictionary. Then, for each trace
 * with data, it copies the samples into a reusable float buffer, passes the buffer to
 * FFT_1D_Wrapper.computeFrequencySpike and writes the result into the new header slot. The editor
 * is a bare vertical layout whose events all route to recompute. A static shared-string array,
 * installed by the static initializer, must be non-null for the trace loop to proceed, and the
 * processed ensemble itself is the single output.
 */
package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_1D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class FrequencySpikeWorker extends EnsembleWorker_Base implements IParameterWidgetListener,ActionListener{
	
	/*===========================================================================================================*/
	/* Instance Data                                                                                             */
	/*===========================================================================================================*/
	protected FFT_1D_Wrapper  fftWrapper=new FFT_1D_Wrapper(10);
		
	protected Ensemble     inputEnsemble=null;
	/**
	 * Scratch copy of one trace's samples, kept between traces and runs so it is reallocated only
	 * when the length changes.
	 */
	protected float[]      spikeBuffer=null;
	protected LinearLayoutWidget   editorLayout; 
	

	/*===========================================================================================================*/
	/* Constructors/Destructors                                                                                  */
	/*===========================================================================================================*/
	public FrequencySpikeWorker(){
		super();
		// Names come from the string table built in the static initializer; a failure is logged
		// rather than thrown.
		try{
			workerName=strings[2];
			workerGroup=strings[3];
			workerDescription=strings[6];
			enabled=true;
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	/*===========================================================================================================*/
	/* Member Methods                                                                                            */
	/*===========================================================================================================*/
	public String uniqueID(){
		return strings[7];
	}
	
	protected void recompute(){
	}
	
	/**
	 * Checkbox-style actions and parameter-widget changes both lead to the same recompute call.
	 */
	public void actionPerformed(ActionEvent arg0) {
		try{
			recompute();
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	public void handleParameterWidgetChanged(Object src){
		try{
			recompute();
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	public void reloadEditorWidgetFromParams(){
	}
	
	public void getParametersFromWidget(){
		try{
			// Until the editor has been built there is nothing to read, so the call does nothing.
			if(editorLayout==null) return;
			recompute();
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}	
	
	public boolean              hasEditorWidget(){  return true;  }
	
	public JComponent           editorWidget()throws Exception{
		try{
			// Built once and cached, so repeated calls return the same empty layout.
			if(editorLayout==null){
				editorLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
			}

		}catch(Exception e){
			ExceptionMonitor.add(e);
			throw e;
		}
		return editorLayout;
	}
	
	protected void     work(Ensemble ensemble)throws Exception{
		// Read once per run. If it is null, the loop returns at the first trace, after the header
		// entry has been added, and success is left as it was.
		String[] shared=getSharedStrings();
		try{
			inputEnsemble=ensemble;
			EnsembleHeaderDictionary dict=ensemble.dictionary();
			// The returned slot index is reused for every trace's putDouble below.
			int heightOut=dict.addEntry(strings[5],strings[4],DataType.Double);
			float spikeVal=0.0f;
			EnsembleTrace vertTrace;
			FloatArrayWrapper data;
			for(int t=0;t<ensemble.traceCount();t++){
				vertTrace=ensemble.trace(t);
				if(shared==null) return;
				// Traces without data are skipped, and their new header slot gets no value.
				if(vertTrace.hasData()==false) continue;
				data=vertTrace.data();
				// Example: traces of 1000, 1000 and 500 samples allocate at the first, reuse at
				// the second and reallocate at the third.
				if(spikeBuffer==null) spikeBuffer=new float[data.length()];
				if(spikeBuffer.length!=data.length()) spikeBuffer=new float[data.length()];
				data.copyToArray(spikeBuffer);
				spikeVal=fftWrapper.computeFrequencySpike(spikeBuffer);
				// The float spike value is widened to double to match the Double entry type.
				vertTrace.header().putDouble(heightOut,spikeVal);
			}
		}catch(Exception e){
			// An exception ends the loop, so earlier traces keep their values and later ones get
			// none.
			ExceptionMonitor.add(e);
			success=false;
			errorMessage=e.getMessage();
		}
	}
	
	public int         outputCount(){ return 1;  }	
	/**
	 * Only index 0 exists, and it is valid only once work has stored an ensemble.
	 */
	public boolean     outputValid(int iOut)throws Exception{
		try{
			if(iOut!=0) return false;
			return inputEnsemble!=null;
		}catch(Exception e){
			throw e;
		}
	}
	public String      outputName(int iOut)throws Exception{
		try{
			switch(iOut){
			case 0:  return strings[0];
			}
		}catch(Exception e){
			throw e;
		}
		// Any index other than 0 falls through to this fallback name.
		return strings[1];
	}		
	public Ensemble    output(int iOut)throws Exception{
		try{
			switch(iOut){
			case 0:  return inputEnsemble;
			}
			return null;
		}catch(Exception e){
			throw e;
		}
	}
	/*===========================================================================================================*/
	/* Static Methods                                                                                            */
	/*===========================================================================================================*/
	private static String[]  sharedStrings;
	/**
	 * The array is static, so one value is shared by every instance and read by each work call.
	 */
	public  static void           setSharedStrings(String[] v){   sharedStrings=v;  }
	public  static String[]       getSharedStrings(){             return sharedStrings;  }
	/*===========================================================================================================*/
	/* Strings                                                                                                   */
	/*===========================================================================================================*/
	private static final int[] STRING_MASK={32,46,100,58,40,70,25};
	private static final String[] strings;
	static{
		// Installed before the table is built, so getSharedStrings is non-null once the class has
		// loaded.
		setSharedStrings(new String[3]);
		String[] table=new String[8];
		java.util.Arrays.fill(table, "");
		// The second call starts at the slot this one returns.
		int count=unpackStrings("",7,115,table,0);
		unpackStrings("",23,114,table,count);
		strings=table;
	}
	
	// The packed text is a run of chunks: the first chunk's length is given, each later chunk is preceded by a char holding its length.
	private static int unpackStrings(String packed,int firstLength,int key,String[] out,int count){
		int length=firstLength;
		int pos=0;
		while(true){
			// Clamping keeps an over-long declared length from throwing; it yields a short or
			// empty chunk instead.
			char[] chars=packed.substring(Math.min(pos, packed.length()), Math.min(pos+length, packed.length())).toCharArray();
			for(int k=0;k<chars.length;k++){
				chars[k]=(char)(chars[k]^(key^STRING_MASK[k%7]));
			}
			out[count++]=new String(chars).intern();
			pos+=length;
			// Decoding stops at the end of the text; otherwise the next char gives the following
			// chunk's length.
			if(pos>=packed.length()) return count;
			length=packed.charAt(pos);
			pos++;
		}
	}
}
