/*
 * Checks and optionally corrects DC bias in an ensemble of traces, with a small Swing panel for
 * its two settings. The editor panel holds a checkbox and a numeric field, and any action or
 * widget change copies both values into the parameter tree through updateParameters, then
 * broadcasts the change. At run time work reads the amplitude and the correction flag back from
 * the parameters, stops with an error when the amplitude's magnitude is below 4, and otherwise
 * hands the ensemble to Tools_Ensemble.computeDCBias. The same ensemble object is then exposed as
 * the worker's single output.
 */
package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class DCBiasWorker extends EnsembleWorker_Base implements IParameterWidgetListener,ActionListener{
	
	/*===========================================================================================================*/
	/* Instance Data                                                                                             */
	/*===========================================================================================================*/
	protected ArrayRenormalization  renormalizer=new ArrayRenormalization();
	/**
	 * Set at the start of every work call, before the amplitude check, so output 0 becomes valid
	 * even on a run that reports failure.
	 */
	protected Ensemble              inputEnsemble=null;
	protected float[]               scratchBuffer=null;	
	/**
	 * Created by editorWidget; while it is null, updateParameters and getParametersFromWidget
	 * return early, so biasCheckBox and valueField are only read after they exist.
	 */
	protected LinearLayoutWidget        editorLayout;
	protected JCheckBox              biasCheckBox;	
	protected JTextField               valueField;
	protected Tools_Ensemble         ensembleTools=new Tools_Ensemble();
	

	/*===========================================================================================================*/
	/* Constructors/Destructors                                                                                  */
	/*===========================================================================================================*/
	public DCBiasWorker(){
		super();
		// The string table is filled by the static initializer before any instance exists; a
		// failure here is logged, not thrown.
		try{
			workerName=strings[3];
			workerGroup=strings[12];
			workerDescription=strings[10];
			enabled=true;
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	public String uniqueID(){
		return strings[7];
	}
	
	/**
	 * The notify flag lets getParametersFromWidget sync the parameters silently, while user
	 * actions also broadcast the change.
	 */
	protected void updateParameters(boolean notify){
		try{
			if(editorLayout==null) return;
			ParameterTree tree=parameters;
			// The amplitude stored here under this key is the one work reads back.
			tree.double_put(strings[2],Tools_Widget.extractDouble(valueField,150.0,50.0,1.0E9));
			parameters.bool_put(strings[1],biasCheckBox.isSelected());
			if(notify) broadcast(this,strings[8]);
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Both the checkbox and the text field report here, so either one commits both widget values
	 * at once.
	 */
	public void actionPerformed(ActionEvent arg0) {
		try{
			updateParameters(true);
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	public void handleParameterWidgetChanged(Object src){
		try{
			updateParameters(true);
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
		public void getParametersFromWidget(){
		try{
			if(editorLayout==null) return;
			updateParameters(false);
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	public boolean              hasEditorWidget(){  return true;  }
	
	/**
	 * Builds the panel on the first call and returns the cached one afterwards; errors are logged
	 * and then rethrown to the caller.
	 */
	public JComponent           editorWidget()throws Exception{
		try{
			if(editorLayout==null){
				editorLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
				boolean           bv=parameters.bool_get(strings[4],true);
				biasCheckBox=new JCheckBox(strings[6]);
				biasCheckBox.setSelected(bv);					
				biasCheckBox.addActionListener(this);
				editorLayout.addComponent(biasCheckBox,0);
				double v=parameters.double_get(strings[0],150.0);
				valueField=editorLayout.createSubTextField(strings[5],Double.toString(v),this);
				// Registering the worker as an action listener too means pressing Enter in the
				// field commits the value.
				valueField.addActionListener(this);	
				editorLayout.addStretch(10);					  
			}

		}catch(Exception e){
			ExceptionMonitor.add(e);
			throw e;
		}
		return editorLayout;
	}
	
	protected void     work(Ensemble ensemble)throws Exception{
		try{
			inputEnsemble=ensemble;
			double ampBias=parameters.double_get(strings[2],150.0);
			boolean doCorrection=parameters.bool_get(strings[1],true);
			// Example: an amplitude of 150 or -150 passes; 3.5 or -2 fails, so the run ends with
			// success false and computeDCBias is not called.
			if(Math.abs(ampBias)<4.0){
				success=false;
				errorMessage=strings[9];
				return;
			}
			// No return value is kept; output(0) hands back the same ensemble object that came in.
			ensembleTools.computeDCBias(ensemble,doCorrection,ampBias);
		}catch(Exception e){
			ExceptionMonitor.add(e);
			success=false;
			errorMessage=e.getMessage();
		}
	}

	public int         outputCount(){ return 1;  }	
	/**
	 * Only index 0 exists, and it is valid only after work has run at least once.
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
			case 0:  return strings[13];
			}
		}catch(Exception e){
			throw e;
		}
		// Any index other than 0 falls through the switch to this fallback name.
		return strings[11];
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
	/* Strings                                                                                                   */
	/*===========================================================================================================*/
	private static final int[] STRING_MASK={68,105,14,30,105,59,52};
	private static final String[] strings;
	static{
		String[] table=new String[14];
		java.util.Arrays.fill(table, "");
		// Each call fills consecutive slots from count and returns the next free one, so the
		// second call appends; slots never written keep the fill value.
		int count=unpackStrings("",6,43,table,0);
		unpackStrings("",14,45,table,count);
		strings=table;
	}
	
	// The packed text is a run of chunks: the first chunk's length is given, each later chunk is preceded by a char holding its length.
	private static int unpackStrings(String packed,int firstLength,int key,String[] out,int count){
		int length=firstLength;
		int pos=0;
		while(true){
			// Math.min clamps both ends, so a length that runs past the text gives a short or
			// empty chunk rather than an exception.
			char[] chars=packed.substring(Math.min(pos, packed.length()), Math.min(pos+length, packed.length())).toCharArray();
			for(int k=0;k<chars.length;k++){
				// Each char is XORed with the key combined with a seven-entry mask chosen by its
				// position in the chunk, so positions 0 and 7 use the same entry.
				chars[k]=(char)(chars[k]^(key^STRING_MASK[k%7]));
			}
			out[count++]=new String(chars).intern();
			pos+=length;
			// Reaching the end stops decoding; otherwise the next char is taken as the following
			// chunk's length and skipped.
			if(pos>=packed.length()) return count;
			length=packed.charAt(pos);
			pos++;
		}
	}
}
