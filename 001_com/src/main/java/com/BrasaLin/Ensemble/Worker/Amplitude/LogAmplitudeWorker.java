package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

public class LogAmplitudeWorker extends EnsembleWorker_Base implements IParameterWidgetListener {
	
	protected ArrayRenormalization renormalizer = new ArrayRenormalization();

	protected Ensemble outputEnsemble = null;

	protected float[] sampleBuffer = null;

	protected LinearLayoutWidget editorLayout;
	
	protected SliderWidget windowSlider;
	protected SliderWidget levelSlider;

	public LogAmplitudeWorker() {
		try {
			title = keys[8];
			description = keys[3];
			documentation = keys[7];
			singleInput = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID() {
		return keys[9];
	}
	
    public void handleParameterWidgetChanged(Object reason) {
        try {
            getParametersFromWidget();
            broadcast(this, keys[13]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
	
    @Override
    public void getParametersFromWidget() {
        try {
            if (editorLayout == null) return;
            parameters.double_put(keys[4], levelSlider.getDoubleValue());
            parameters.double_put(keys[10], windowSlider.getDoubleValue());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception {
		try {
			if (editorLayout == null) {
				editorLayout = new LinearLayoutWidget (LinearLayoutWidget.Direction.Vertical, 0, null);
				
				double window = parameters.double_get(keys[5], 200.0);
				windowSlider = new SliderWidget (this, null, keys[2], 0, window, 12.0, 2000.0);
				windowSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(windowSlider, -1, null, true);
				
				double level = parameters.double_get(keys[0], 10.0);
				levelSlider = new SliderWidget (this, null, keys[1], 0, level, 0.0, 100.0);
				levelSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(levelSlider, -1, null, true);
				
				editorLayout.addComponent(windowSlider, 0);
				editorLayout.addComponent(levelSlider, 0);
				editorLayout.addStretch(10);
			}
			
			return editorLayout;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Perform the actual work. Work chunked by traces.
	 */
	protected void work(Ensemble ensemble) throws Exception {
	    
	    String token = RmsAmplitudeWorker.getSessionTag();
	    
	    int index;
	    FloatArrayWrapper wave;
	    
	    EnsembleTrace trace;
	    
	    try {
	        outputEnsemble = ensemble;
	          
	        double window = parameters.double_get(keys[5], 200.0);
	        float level = (float) parameters.double_get(keys[0], 1.0);
	        
	        double target = 0.01 * level;
	        
	        // watch for bad params
	        if (Math.abs(window) < 4.0) {
	            success = false;
	            errorMessage = keys[6];
	            return;
	        }
	        
	        for (index = 0; index < ensemble.traceCount(); index++) {
	            
	            trace = ensemble.trace(index);
	            
	            // no session tag: stop
	            if (token == null) return;
	            
	            if (!trace.hasData()) continue;
	            
	            wave = trace.data();
	            
	            // we need a buffer for our work, on the same size as the output
	            if (sampleBuffer == null) sampleBuffer = new float[wave.length()];
	            
	            // if the buffer size has changed, make a new one
	            if (sampleBuffer.length != wave.length()) sampleBuffer = new float[wave.length()];
	            
	            wave.copyToArray(sampleBuffer);
	            
	            // convert time to samples
	            int windowSamples = (int) (window / wave.getSampleInterval());
	            renormalizer.applyLogAmp(sampleBuffer, target, windowSamples);
	            
	            wave.insertArray(sampleBuffer, sampleBuffer.length);
	        }
	        
	    } catch (Exception e) {
	        ExceptionMonitor.add(e);
	        success = false;
	        errorMessage = e.getMessage();
	    }
	}

	public int outputCount() {
		return 1;  //log amplitude output
	}

	public boolean outputValid(int num) throws Exception {
		if (num != 0) return false;
		return outputEnsemble != null;
	}

	public String outputName(int num) throws Exception {
		if (num == 0) return keys[11];
		return keys[12];
	}

	@Override
	public Ensemble output(int num) throws Exception {
		if (num == 0) return outputEnsemble;
		return null;
	}


	public void reloadEditorWidgetFromParams() {
		// Don't need to do anything
	}

	private static final String[] keys;

	// decodes the string table
	static {
		String[] decoded = new String[14];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\t';
		int position = -1;
		int seed = 77;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = data.substring(Math.min(position, data.length()), Math.min(position + chunkLength, data.length())).toCharArray();
			for (int charIndex = 0; charIndex < chars.length; charIndex++) {
				int mask;
				switch (charIndex % 7) {
					case 0:
						mask = 37;
						break;
					case 1:
						mask = 1;
						break;
					case 2:
						mask = 83;
						break;
					case 3:
						mask = 66;
						break;
					case 4:
						mask = 118;
						break;
					case 5:
						mask = 67;
						break;
					default:
						mask = 110;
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
				chunkLength = '\u0005';
				position = -1;
				seed = 39;
				lastBlock = true;
			} else {
				break;
			}
		}
		keys = decoded;
	}
}
