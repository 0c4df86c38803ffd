/*
 * Ensemble worker that RMS-normalizes every trace of its input ensemble in place and exposes that
 * same ensemble as its only output. work keeps a reference to the input, then for each trace that
 * has data it copies the samples into a reused buffer, applies the normalizer's rms pass and
 * writes them back. It has no parameters or editor widget, and the static bypass flag makes work
 * skip all traces.
 */
package com.BrasaLin;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;

import javax.swing.JComponent;

public class RmsNormalizeWorker extends EnsembleWorker_Base implements IParameterWidgetListener {
	//Parameters are empty
	//bits for renormalization
	protected ArrayRenormalization normalizer = new ArrayRenormalization();
	protected Ensemble ensemble = null;
	/**
	 * Scratch buffer shared across traces and across calls to work; it is reallocated only when a
	 * trace's length differs.
	 */
	protected float rmsBuffer[] = null;
	public RmsNormalizeWorker()
	{
		try
		{
			title = strings[0];
			description = strings[1];
			category = strings[2];
			interactive = true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	public String uniqueID() {
		return strings[5];
	}
	public void handleParameterWidgetChanged(Object parameter) {
	
	}
	public void getParametersFromWidget() {

	}
	public boolean hasEditorWidget() {
		return false;
	}
	public JComponent editorWidget() throws Exception {
		return null;
	}
	public void reloadEditorWidgetFromParams() {
	}
	protected void work(Ensemble input) throws Exception
	{
		// The flag is read once, so the whole run sees a single bypass value.
		boolean bypass = RmsNormalizeWorker.bypass;
		try
		{
			// The input is stored before the loop, so output(0) returns it even if the run is
			// bypassed or fails partway.
			ensemble = input;
			for (int i=0;i<ensemble.traceCount();i++) {
				EnsembleTrace trace = ensemble.trace(i);
				// When bypassed, the loop stops at the first trace and every trace is left
				// unchanged.
				if (bypass) break;
				if (!trace.hasData()) continue;
				FloatArrayWrapper fa = trace.data();
				if (rmsBuffer == null) rmsBuffer = new float[fa.length()];
				// For example, after 1000-sample traces, a 1500-sample trace replaces the buffer
				// with a new 1500-element array.
				if (rmsBuffer.length != fa.length()) rmsBuffer = new float[fa.length()];
				fa.copyToArray(rmsBuffer);
				normalizer.rms(rmsBuffer);
				fa.insertArray(rmsBuffer, rmsBuffer.length);
			}
		}
		catch(Exception e)
		{
			// Failures are recorded and reported through the inherited success and errorMessage
			// fields, and the exception is not rethrown.
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
		}
	}
	public int outputCount() {
		return 1;
	}
	public boolean outputValid(int index) throws Exception {
		boolean bypass = RmsNormalizeWorker.bypass;
		// Under bypass, validity follows the index's lowest bit, so index 1 is valid and index 0
		// is not.
		if (bypass) return (index & (1)) != 0;
		if (index == 0) return ensemble != null;
		return false;
	}
	public String outputName(int index) throws Exception {
		// Index 0 has its own name, and every other index shares a second name.
		if (index == 0) return strings[4];
		return strings[3];
	}
	public Ensemble output(int index) throws Exception {
		if (index == 0) return ensemble;
		return null;
	}
	
	public static boolean bypass = false;
	
	private static final String strings[];
	// decodes the string table
	static {
		// Same slot-by-slot pass as the other string tables, filling slots 0 to 5 in order and
		// stopping after slot 5.
		final String decoded[] = new String[6];
		int slot = 0;
		char chars[] = "".toCharArray();
		int step = -1;
		decode:
		while(true) {
			final int previous = step;
			final int l = chars.length;
			for (int i = 0; (l) > i; i++) {
				final char ch = chars[i];
				final char c;
				switch (i % 5) {
				case 0: c = 119; break;
				case 1: c = 30; break;
				case 2: c = 118; break;
				case 3: c = 21; break;
				default: c = 56;
				}
				chars[i] = (char)(ch ^ c);
			}			
			final String sint = (new String(chars)).intern();
			switch(previous) {
			case 0:
				decoded[slot] = sint;
				slot = 2;
				step = 1;
				chars = "".toCharArray();
				break;
			case 1:
				decoded[slot] = sint;
				slot = 3;
				step = 2;
				chars = "".toCharArray();
				break;
			case 2:
				decoded[slot] = sint;
				slot = 4;
				step = 3;
				chars = "".toCharArray();
				break;
			case 3:
				decoded[slot] = sint;
				slot = 5;
				step = 4;
				chars = "".toCharArray();
				break;
			case 4:
				decoded[slot] = sint;
				break decode;
			default:
				decoded[slot] = sint;
				slot = 1;
				step = 0;
				chars = "".toCharArray();
				break;
			}
		}
		strings = decoded;
	}
}
