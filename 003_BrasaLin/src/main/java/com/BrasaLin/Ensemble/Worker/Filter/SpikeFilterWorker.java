/*
 * Removes frequency spikes from each trace of an input ensemble in place, using a single FFT
 * wrapper and a threshold read from the parameters, and offers that same ensemble as its single
 * output. work copies each trace into a reusable buffer, calls removeFrequencySpikes on it, and
 * writes the result back. The editor is a single text field for the threshold, built once.
 * Pressing Enter in it runs applyParameters, which stores the value and broadcasts an update only
 * after the editor exists.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_1D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SpikeFilterWorker extends EnsembleWorker_Base
	implements IParameterWidgetListener, ActionListener {

	/**
	 * Stays null until work runs, so outputValid reports false before then.
	 */
	protected Ensemble ensemble = null;

	protected LinearLayoutWidget layout;
	protected JTextField thresholdField;

	/**
	 * One instance is shared by every trace and every call.
	 */
	protected FFT_1D_Wrapper fft = new FFT_1D_Wrapper(32);
	/**
	 * Reallocated only when a trace's length differs from the buffer's current length.
	 */
	protected float[] buffer = null;

	private static final String[] STRINGS;

	// Decodes the encoded string table in two passes, each with its own XOR base.
	static {
		String[] strings = new String[10];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int chunkLength = 6;
		int xorBase = 93;
		boolean secondPart = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int key;
				switch (j % 7) {
					case 0:
						key = 9;
						break;
					case 1:
						key = 58;
						break;
					case 2:
						key = 76;
						break;
					case 3:
						key = 10;
						break;
					case 4:
						key = 22;
						break;
					case 5:
						key = 125;
						break;
					default:
						key = 16;
						break;
				}
				chars[j] = (char) (chars[j] ^ (xorBase ^ key));
			}
			strings[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < length) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			encoded = "";
			length = encoded.length();
			chunkLength = 17;
			xorBase = 87;
			secondPart = true;
			pos = -1;
		}
		STRINGS = strings;
	}

	public SpikeFilterWorker() {
		try {
			// If any assignment throws, initialized stays false.
			name = STRINGS[4];

			category = STRINGS[3];

			description = STRINGS[0];

			initialized = true;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID() {
		return STRINGS[5];
	}

	public void handleParameterWidgetChanged(Object sender) {
		try {
			this.applyParameters(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// No check is made on the event source; in the code shown, this listener is registered
			// only on thresholdField.
			this.applyParameters(true);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	protected void applyParameters(boolean sendUpdate) {
		try {
			// Does nothing until the editor exists, because thresholdField is still null before
			// then.
			if (this.layout == null) {
				return;
			}

			double thr = Tools_Widget.extractDouble(this.thresholdField,
					20.0, 10.0, 200.0);

			// Narrowed to float before storing, so 20.1 is stored as about 20.100000381.
			parameters.double_put(STRINGS[1], (float) thr);

			if (sendUpdate) {
				this.broadcast(this, STRINGS[6]);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void getParametersFromWidget() {
		try {
			if (this.layout == null) {
				return;
			}

			this.applyParameters(false);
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
			if (this.layout == null) {
				this.layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				// Read back through a float so the text matches the stored precision; the default
				// 20.0 shows as "20.0".
				double val = (float) parameters.double_get(
						STRINGS[1], 20.0);
				this.thresholdField = new JTextField(
						Float.toString((float) val));
				this.thresholdField.addActionListener(this);

				this.layout.addComponent(new JLabel(STRINGS[8]), 0);
				this.layout.addComponent(this.thresholdField, 0);

				this.layout.addStretch(10);
			}

			return this.layout;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected void work(Ensemble ensembleIn) throws Exception {
		int[] flags = FilterFlags.current();
		try {
			this.ensemble = ensembleIn;

			// Read once per call and applied to all traces.
			double threshold = parameters.double_get(
					STRINGS[7], 20.0);

			for (int i = 0; i < ensembleIn.traceCount(); i++) {
				EnsembleTrace trace = ensembleIn.trace(i);

				if (flags == null) {
					return;
				}

				// Traces without data are skipped unchanged.
				if (!trace.hasData()) {
					continue;
				}

				FloatArrayWrapper data = trace.data();

				if (this.buffer == null) {
					this.buffer = new float[data.length()];
				}

				if (this.buffer.length != data.length()) {
					this.buffer = new float[data.length()];
				}

				data.copyToArray(this.buffer);

				// Filters the buffer in place, so the same array is then written back into the
				// trace.
				this.fft.removeFrequencySpikes(this.buffer, (float) threshold);

				data.insertArray(this.buffer, this.buffer.length);
			}
		} catch (Exception e) {
			// Traces filtered before the error keep their new samples.
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
		}
	}

	public int outputCount() {
		return 1;
	}

	public boolean outputValid(int index) throws Exception {
		if (index != 0) {
			return false;
		}

		// True only after work has stored an ensemble.
		return this.ensemble != null;
	}

	public String outputName(int index) throws Exception {
		if (index == 0) {
			return STRINGS[9];
		}

		return STRINGS[2];
	}

	@Override
	public Ensemble output(int index) throws Exception {
		if (index == 0) {
			return this.ensemble;
		} else {
			return null;
		}
	}

	/**
	 * Left empty, so the text field keeps its value when the parameters change.
	 */
	public void reloadEditorWidgetFromParams() {
	}

}
