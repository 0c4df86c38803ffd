/*
 * Adds per-trace spectral peak attributes to an ensemble. For each trace with data, `work` copies
 * the samples into a reused buffer and runs a short-window FFT on them. It then uses
 * `plotSpectrum` to pick the spectral peak inside a frequency range for each window. The resulting
 * peak-frequency and peak-amplitude arrays are stored on the trace as supplemental data, and the
 * same ensemble is handed on as the only output. A lazily built editor writes six field values
 * into the parameter map and broadcasts them. A shared static abort token is checked against null
 * to stop work early. A string table decoded at class load supplies names and keys.
 */
package com.BrasaLin.Ensemble.Worker.Attribute;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_ShortWindowAnalysis;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.PeakPicker;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SpectrumAttributeWorker extends EnsembleWorker_Base 
	implements IParameterWidgetListener, ActionListener {
	
	// math objects
	protected FFT_ShortWindowAnalysis fftAnalysis = new FFT_ShortWindowAnalysis();

	// private objects
	protected Ensemble inputEnsemble = null;		// ensemble object to return
	/**
	 * Kept between traces so `resizeBuffer` can reuse it when trace lengths match.
	 */
	protected float[] traceSamples = null;


	// interface vars
	protected LinearLayoutWidget editorLayout;
	protected JTextField windowLengthField;
	protected JTextField hopField;
	protected JTextField firstRangeStartField;
	protected JTextField firstRangeEndField;
	protected JTextField secondRangeStartField;
	protected JTextField secondRangeEndField;
	
	/**
	 * Reset and refilled by each `plotSpectrum` call; `work` reads `peakAmplitude` and
	 * `peakFrequency` straight after each call, before the next reset.
	 */
	protected PeakPicker spectrumPeaks = new PeakPicker();
	
	
	@Override
	public String uniqueID()
	{
		return stringTable[9];
	}


	public SpectrumAttributeWorker()
	{
		try {
			workerName = stringTable[10]; 
			workerGroup = stringTable[29];
			workerDescription = stringTable[28];
			skipTraceCopy = true;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/* 
	 * IParameterWidgetListener Interface Implementation
	 */
	public void reloadEditorWidgetFromParams()
	{
	}
    public void handleParameterWidgetChanged(Object sender)
    {
		try {
			pushWidgetValues();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
    @Override
    public void actionPerformed(ActionEvent event)
    {
	try
	    {
		pushWidgetValues();
	    }
	catch (Exception e)
	    {
		ExceptionMonitor.add(e);
	    }
    }
	
	/**
	 * Called on Enter in any field, on widget change and from `getParametersFromWidget`; it always
	 * rewrites all six values together.
	 */
	protected void pushWidgetValues()
	{
		try {
			// get from widget and write to the parameter tree
			float mnl1 = (float)Tools_Widget.extractDouble(firstRangeStartField,35.0,0.0,120.0);
			// The third argument is derived from the start value just read, so each start field
			// must be read before its end field.
			float mxl1 = (float)Tools_Widget.extractDouble(firstRangeEndField,80.0,mnl1+1,240.0);
			float mnl2 = (float)Tools_Widget.extractDouble(secondRangeStartField,0.0,0.0,120.0);
			float mxl2 = (float)Tools_Widget.extractDouble(secondRangeEndField,25.0,mnl2+1,240.0);
			float wl = (float)Tools_Widget.extractDouble(windowLengthField,64.0,10.0,1020.0);
			float hop = (float)Tools_Widget.extractDouble(hopField,12.0,4.0,100.0);
			
			parameters.double_put(stringTable[21],wl);
			parameters.double_put(stringTable[27],hop);
			parameters.double_put(stringTable[0],mnl1);
			parameters.double_put(stringTable[15],mxl1);
			parameters.double_put(stringTable[24],mnl2);
			parameters.double_put(stringTable[18],mxl2);
			
			// Broadcasts only after all six values are written, so listeners see a complete set.
			broadcast(this, stringTable[12]);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/* 
	 * IParameterWidget Interface Implementation
	 */
	@Override
	public void getParametersFromWidget()
	{
		try {
			if (editorLayout==null) {
				// no editor has been created yet, so there is nothing to read
				return;
			}
			pushWidgetValues();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}


	@Override
	public JComponent editorWidget() throws Exception
	{
		LinearLayoutWidget widget;
		try {
			if (editorLayout==null) {
				// Built once; later calls return the same layout, so fields show parameter values
				// only from the first call.
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
				float wl = (float)parameters.double_get(stringTable[21], 64);
				float hop = (float)parameters.double_get(stringTable[27], 12);
				float mnl1 = (float)parameters.double_get(stringTable[0], 35);
				float mxl1 = (float)parameters.double_get(stringTable[15], 80);
				float mnl2 = (float)parameters.double_get(stringTable[24], 5);
				float mxl2 = (float)parameters.double_get(stringTable[18], 25);
					
				windowLengthField = new JTextField(Float.toString(wl));
				hopField = new JTextField(Float.toString(hop));
				firstRangeStartField = new JTextField(Float.toString(mnl1));
				firstRangeEndField = new JTextField(Float.toString(mxl1));
				secondRangeStartField = new JTextField(Float.toString(mnl2));
				secondRangeEndField = new JTextField(Float.toString(mxl2));
		
				// Pressing Enter in any one field pushes all six values through `actionPerformed`.
				windowLengthField.addActionListener(this);
				hopField.addActionListener(this);
				firstRangeStartField.addActionListener(this);
				firstRangeEndField.addActionListener(this);
				secondRangeStartField.addActionListener(this);
				secondRangeEndField.addActionListener(this);
				
				GridLayoutWidget g = editorLayout.createGridLayoutWidget(3, stringTable[1], 0);
				g.addSimple(1, new JLabel(stringTable[11]), windowLengthField);
				g.addSimple(2, new JLabel(stringTable[3]), hopField);
				g = editorLayout.createGridLayoutWidget(3, stringTable[19], 0);
				g.addSimple(1, new JLabel(stringTable[7]), firstRangeStartField);
				g.addSimple(2, new JLabel(stringTable[22]), firstRangeEndField);
				g = editorLayout.createGridLayoutWidget(3, stringTable[23], 0);
				g.addSimple(3, new JLabel(stringTable[4]), secondRangeStartField);
				g.addSimple(4, new JLabel(stringTable[25]), secondRangeEndField);
				editorLayout.addStretch(10);
			}
			widget = editorLayout;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
		// Replaces the shared static abort token with a fresh non-null array when
		// `RefractionModel.getGuard()` returns non-null; readers only test the token against null.
		if (RefractionModel.getGuard() != null)
			setAbortToken(new int[4]);
		return widget;
	}


	/**
	 * Scans one amplitude spectrum between two frequencies and leaves the peak result in
	 * `spectrumPeaks` for the caller to read.
	 */
	protected void plotSpectrum(float[] data, float increment, float minFreq,
			float maxFreq, boolean logAmplitudes)
	{
		int[] guard = getAbortToken();
		try {
			// compute start and end sample index
			int i0 = (int)(0.5 + minFreq/increment);
			int i1 = (int)(0.5 + maxFreq/increment);
			// For example, an increment of 2 with a range of 35 to 80 rounds to indices 18 and 40.
			// Indices are clamped to 0 and `data.length/2`, and the loop includes both ends.
			i0 = Math.max(0,i0);
			i1 = Math.min(i1,data.length/2);
			
			spectrumPeaks.reset();
			for (int i=i0; i<=i1; i++)
			{
				float x = increment*i;
				float y = data[i];
				// A null token returns before `compute`, so `spectrumPeaks` is not computed for
				// this call.
				if (guard == null)
					return;
				if (logAmplitudes)
					y = (float)Math.log10(y);
				spectrumPeaks.addPoint(x,y);
			}
			spectrumPeaks.compute();
		}
		catch (Exception x) {
			ExceptionMonitor.add(x);
		}
	}

	
	/*
	 * resizeBuffer
	*/
	protected float[] resizeBuffer(int newSize, float[] oldBuffer)
	{
		try {
			// Sizes below 10 are raised to 10, so a request for 4 returns a 10-element array.
			newSize = Math.max(10, newSize);
			if (oldBuffer==null)
				return new float[newSize];
			else if (oldBuffer.length==newSize)
				return oldBuffer;
			else 
				return new float[newSize];
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return new float[newSize];
	}

	
	/**
	 * Walks the traces in order, writing two attribute arrays onto each trace that has data.
	 */
	protected void work(Ensemble ensemble) throws Exception
	{
		int[] guard = getAbortToken();
		inputEnsemble = ensemble;
		try			
		{
			// get parameters
			int totalTaps = parameters.int_get(stringTable[13], 21);
			float F1min = (float)parameters.double_get(stringTable[20], 35);
			float F1max = (float)parameters.double_get(stringTable[26], 80);
			float F2min = (float)parameters.double_get(stringTable[16], 5);
			float F2max = (float)parameters.double_get(stringTable[2], 25);
			float wl = (float)parameters.double_get(stringTable[17], 64);
			float hop = (float)parameters.double_get(stringTable[8], 12);
			float[] f1,amp;
			// Ten-element placeholders; `resizeBuffer` replaces them at each trace's length.
			f1 = new float[10];
			amp = new float[10];
			int minimalTraceIndex = 0;
			
			do
			{
				// Normal exit once every index has been visited; an empty ensemble returns at
				// once.
				if (minimalTraceIndex>=ensemble.traceCount())
					return;
				EnsembleTrace t = ensemble.trace(minimalTraceIndex);
				if (guard == null)
					return;
				// Traces without data get no supplemental arrays.
				if (t.hasData())
				{
					FloatArrayWrapper f = t.data();
					
					// size buffers to the trace length
					f1 = resizeBuffer(f.length(), f1);
					amp = resizeBuffer(f.length(), amp);
					traceSamples = resizeBuffer(f.length(), traceSamples);
					
					// copy data
					f.copyToArray(traceSamples);

					// Order matters: insert data, resample, compute windows with length `wl` and
					// step `hop`, then read the amplitude rows.
					fftAnalysis.insertTraceData(traceSamples, f.getFirstSampleCoord_WithShifts(), f.getSampleInterval());
					fftAnalysis.computeResampledTrace();
					fftAnalysis.computeAllData(wl,hop,true);
					float[][] amps = fftAnalysis.fftAmp();

					for (int i=0; i<f.length(); i++)
					{
						// Row i is scanned over the F1 range with linear amplitudes, and the peak
						// is stored at sample index i.
						plotSpectrum(amps[i], fftAnalysis.frequencyIncrement(), F1min, F1max, false);
						amp[i] = (float)spectrumPeaks.peakAmplitude;
						f1[i] = (float)spectrumPeaks.peakFrequency;
						if (guard == null)
							return;
					}

					// copy to trace:
					float inc = f.getSampleInterval();
					float tz = f.getFirstSampleCoord_WithShifts();
					// Both arrays share the trace's sample interval and first-sample time, so they
					// line up with the trace samples.
					t.putSupplementalData(stringTable[14], f1, inc, tz);
					t.putSupplementalData(stringTable[6], amp, inc, tz);
				}
				minimalTraceIndex++;
			}
			while (guard != null);
		}
		catch (Exception jx) {
			// Traces finished before the failure keep their attributes; the failure is reported
			// through `success` and `errorMessage`.
			ExceptionMonitor.add(jx);
			success = false;
			errorMessage = jx.getMessage();
		}
	}


	public int outputCount() {
		return 1;
	}

	public boolean outputValid(int i) throws Exception {
		try {
			if (i == 0)
				return (inputEnsemble != null);
		}
		catch (Exception e) {
			throw wrapException(e);
		}
		return false;
	}

	public String outputName(int i) throws Exception {
		try {
			if (i == 0)
				return stringTable[30];
		}
		catch (Exception e) {
			throw wrapException(e);
		}
		
		// Any index other than 0 gets a fixed name from the table.
		return stringTable[5];
	}

	@Override
	public Ensemble output(int i) throws Exception {
		try {
			if (i == 0)
				return inputEnsemble;
		}
		catch (Exception e) {
			throw wrapException(e);
		}
		
		return null;
	}

/**
 * Static, so every instance and every running `work` call shares one token.
 */
public static void setAbortToken(int[] value) {
	abortToken = value;
}

private static int[] abortToken;

private static final String[] stringTable;

public static int[] getAbortToken() {
	return abortToken;
}

// decodes the string table
static {
	// Unfilled entries stay empty strings rather than null. The token is set to a one-element
	// array before decoding begins.
	String[] table = new String[31];
	java.util.Arrays.fill(table, "");
	int tableIndex = 0;
	String encoded = "";
	int encodedLength = "".length();
	int[] token = new int[1];
	char chunkLength = '\f';
	int position = -1;
	setAbortToken(token);
	// Reads chunks from the encoded text. Each chunk's length comes from the character just before
	// it. Each chunk is decoded, interned and stored at the next table index. When the first
	// source runs out, decoding restarts on a second source with a different key. Decoding stops
	// when that source ends or a chunk would run past the end.
	decode: while (true) {
		int key = 72;
		position++;
		if (position + chunkLength > encoded.length()) { stringTable = table; break; }
		String chunk = encoded.substring(position, position + chunkLength);
		int mode = -1;
		while (true) {
			char[] chars = chunk.toCharArray();
			int count = chars.length;
			int j = 0;
			while (true) {
				if (count <= j) {
					String decoded = new String(chars).intern();
					switch (mode) {
						case 0:
							table[tableIndex++] = decoded;
							if ((position += chunkLength) < encodedLength) {
								chunkLength = encoded.charAt(position);
								break;
							}
							stringTable = table;
							break decode;
						default:
							table[tableIndex++] = decoded;
							if ((position += chunkLength) < encodedLength) {
								chunkLength = encoded.charAt(position);
								continue decode;
							}
							encoded = "";
							encodedLength = "".length();
							chunkLength = '\u0011';
							position = -1;
							break;
					}
					key = 81;
					position++;
					chunk = encoded.substring(position, position + chunkLength);
					mode = 0;
					break;
				}
				int mask;
				switch (j % 7) {
				case 0:
					mask = 105;
					break;
				case 1:
					mask = 51;
					break;
				case 2:
					mask = 44;
					break;
				case 3:
					mask = 107;
					break;
				case 4:
					mask = 9;
					break;
				case 5:
					mask = 120;
					break;
				default:
					mask = 60;
					break;
				}
				// Each character is XORed with the key and a mask that cycles through seven values
				// by position.
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			}
		}
	}
}

/**
 * Returns the exception unchanged, so callers rethrow the original.
 */
private static Exception wrapException(Exception ex) {
	return ex;
}
}
