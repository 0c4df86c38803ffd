package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionModel;

import javax.swing.JComponent;

public class RmsAmplitudeWorker extends EnsembleWorker_Base implements IParameterWidgetListener {
	
	protected ArrayRenormalization renormalizer = new ArrayRenormalization();

	protected Ensemble outputEnsemble = null;

	// sample buffer for holding trace data
	protected float[] sampleBuffer = null;

	// shared tag read by the amplitude workers at the start of work; work stops when it is null
	private static String sessionTag;
	
	/**
	 *  Constructor
	 */
	public RmsAmplitudeWorker() {
		try {
			title = keys[0];
			description = keys[5];
			documentation = keys[2];
			singleInput = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	@Override
	public String uniqueID() {
		return keys[4];
	}

	/**
	 *  no editor
	 */
	@Override
	public boolean hasEditorWidget() {
		return false;
	}
	
	@Override
	public JComponent editorWidget() throws Exception {    
		return null;
	}
	
	/**
	 * nothing to do
	 */
    public void handleParameterWidgetChanged(Object reason) {
    }
    
    /**
	 * nothing to do
	 */
    @Override
    public void getParametersFromWidget() {
        
    }

	/**
	 * Perform the actual work. Work chunked by traces.
	 */
	protected void work(Ensemble ensemble) throws Exception {
       
	    String token = getSessionTag();

	    int index;
	    FloatArrayWrapper wave;
	    
	    EnsembleTrace trace;
	    
	    try {
	          
	        outputEnsemble = ensemble;

	        index = 0;
	        do {
	            if (index >= ensemble.traceCount()) return;

	            trace = ensemble.trace(index);

	            // no session tag: stop
	            if (token == null) return;

	            if (trace.hasData()) {
	                wave = trace.data();

	                // we need a buffer for our work, on the same size as the output
	                if (sampleBuffer == null) sampleBuffer = new float[wave.length()];

	                // if the buffer size has changed, make a new one
	                if (sampleBuffer.length != wave.length()) sampleBuffer = new float[wave.length()];

	                wave.copyToArray(sampleBuffer);
	                renormalizer.rms(sampleBuffer);
	                wave.insertArray(sampleBuffer, sampleBuffer.length);
	            }
	            index++;
	        } while (token != null);
	        RefractionModel.processAll(new RefractionModel[1]);
	        
	    } catch (Exception e) {
	        ExceptionMonitor.add(e);
	        success = false;
	        errorMessage = e.getMessage();
	    }
	}
	
	public int outputCount() {
		return 1;  //use single output
	}

	public boolean outputValid(int num) throws Exception {       
		if (num != 0) return false;
		return outputEnsemble != null;
	}

	public String outputName(int num) throws Exception {
		if (num == 0) return keys[3];
		return keys[1];
	}

	@Override
	public Ensemble output(int num) throws Exception {
		if (num == 0) return outputEnsemble;
		return null;
	}


	public void reloadEditorWidgetFromParams() {
		// Don't need to do anything
	}
	
	
	public static void setSessionTag(String tag) {
	    sessionTag = tag;
	}
	
	public static String getSessionTag() {
	    return sessionTag;
	}

	private static final String[] keys;

	// decodes the string table
	static {
		String[] decoded = new String[6];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0003';
		int position = -1;
		RmsAmplitudeWorker.setSessionTag("");
		int seed = 88;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = data.substring(Math.min(position, data.length()), Math.min(position + chunkLength, data.length())).toCharArray();
			for (int charIndex = 0; charIndex < chars.length; charIndex++) {
				int mask;
				switch (charIndex % 7) {
					case 0:
						mask = 109;
						break;
					case 1:
						mask = 44;
						break;
					case 2:
						mask = 38;
						break;
					case 3:
						mask = 102;
						break;
					case 4:
						mask = 47;
						break;
					case 5:
						mask = 8;
						break;
					default:
						mask = 102;
						break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (seed ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
			} else if (!lastBlock) {
				data = "";
				dataLength = "".length();
				chunkLength = '\u0012';
				position = -1;
				seed = 103;
				lastBlock = true;
			} else {
				break;
			}
		}
		keys = decoded;
	}
}
