/*
 * Runs a recursive filter, which is handed a taper filter, over the samples of every trace in an
 * input ensemble, and offers that same ensemble as its single output. The constructor passes the
 * taper to the recursive filter once; each work call then reads the order, cutoff and rate from
 * the parameters and sets them on the two filters before looping over the traces. Each trace is
 * copied into a shared scratch buffer, filtered with its own sample interval, and written back.
 * The editor is built lazily once; moving a slider or pressing Enter in the order field runs
 * applyParameters, which stores the values and broadcasts an update.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import com.BrasaLin.Math.Filter.RecursiveFilter;
import com.BrasaLin.Math.Filter.TaperFilter;

public class BandFilterWorker extends EnsembleWorker_Base
	implements IParameterWidgetListener, ActionListener {

	/**
	 * The taper is passed to this filter in the constructor, and work later sets cutoff and rate
	 * on the same filterTaper field.
	 */
	protected RecursiveFilter filterRecursive = new RecursiveFilter();
	protected TaperFilter filterTaper = new TaperFilter();
	/**
	 * Stays null until the first work call, so outputValid reports false before then.
	 */
	protected Ensemble ensemble = null;

	protected LinearLayoutWidget layout;

	protected SliderWidget cutoffSlider;
	protected SliderWidget rateSlider;

	protected JTextField orderField;

	/**
	 * Reused across traces and calls and reallocated only when the trace length changes, so traces
	 * of 1000, 1000 and 500 samples allocate twice.
	 */
	protected float[] buffer = null;

	private static final String[] STRINGS;

	// Decodes the encoded string table in two passes, each with its own XOR base.
	static {
		String[] strings = new String[16];
		java.util.Arrays.fill(strings, "");
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int chunkLength = 5;
		int xorBase = 64;
		boolean secondPart = false;
		int pos = -1;
		while (true) {
			pos++;
			if (pos + chunkLength > encoded.length()) break;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int key;
				switch (j % 7) {
					case 0:
						key = 21;
						break;
					case 1:
						key = 24;
						break;
					case 2:
						key = 93;
						break;
					case 3:
						key = 20;
						break;
					case 4:
						key = 49;
						break;
					case 5:
						key = 59;
						break;
					default:
						key = 22;
						break;
				}
				chars[j] = (char) (chars[j] ^ (xorBase ^ key));
			}
			strings[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < length) {
				// The character after each chunk gives the length of the next one.
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			encoded = "";
			length = encoded.length();
			chunkLength = 9;
			xorBase = 93;
			secondPart = true;
			pos = -1;
		}
		STRINGS = strings;
	}

	public BandFilterWorker() {

		try {
			name = STRINGS[12];

			category = STRINGS[1];

			description = STRINGS[3];

			this.filterRecursive.setTaper(this.filterTaper);

			// Set only after every step above succeeds, so a caught exception leaves the worker
			// uninitialized.
			initialized = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID() {
		return STRINGS[2];
	}

	protected void work(Ensemble inputEnsemble) throws Exception {
		int[] flags = FilterFlags.current();
		try {
			this.ensemble = inputEnsemble;

			// The defaults 41, 60.0 and 2.0 match the ones the editor widget falls back to.
			int order = parameters.int_get(
					STRINGS[11], 41);

			double mixBand = parameters.double_get(
					STRINGS[5], 60.0);

			double mixFreq = parameters.double_get(
					STRINGS[0], 2.0);

			this.filterTaper.setCutoff((float) mixBand);
			this.filterTaper.setRate((float) mixFreq);

			// The filter settings are fixed once per call, before the loop, and shared by all
			// traces.
			this.filterRecursive.setOrder(order);

			for (int i = 0; i < inputEnsemble.traceCount(); i++) {
				EnsembleTrace trace = inputEnsemble.trace(i);

				if (flags == null) {
					return;
				}

				// Traces without data are left untouched.
				if (!trace.hasData()) {
					continue;
				}

				FloatArrayWrapper data = trace.data();

				// Allocates on the first trace and again only when the length differs from the
				// previous trace.
				if (this.buffer == null) {
					this.buffer = new float[data.length()];
				}

				if (this.buffer.length != data.length()) {
					this.buffer = new float[data.length()];
				}

				data.copyToArray(this.buffer);

				// The sample interval is taken from each trace's own data, so traces with
				// different intervals are filtered correctly.
				this.filterRecursive.setSampleInterval(data.getSampleInterval());
				this.filterRecursive.apply(this.buffer, this.buffer.length);

				// Writes the result back into the input trace, so the ensemble passed in is
				// changed and becomes the output.
				data.insertArray(this.buffer, this.buffer.length);
			}
		} catch (Exception e) {
			// Traces filtered before the failure stay changed, and the message is kept for the
			// caller.
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
		}
	}

	/**
	 * Reads the order field and both sliders, so the editor widget must already exist; otherwise
	 * the resulting exception is only logged.
	 */
	protected void applyParameters(boolean sendUpdate) {
		try {
			final int order = Tools_Widget.extractInteger(
					this.orderField, 41, 11, 121);

			parameters.int_put(STRINGS[10], order);

			parameters.double_put(STRINGS[14], this.cutoffSlider.getDoubleValue());
			parameters.double_put(STRINGS[9], this.rateSlider.getDoubleValue());

			// Only user edits broadcast; getParametersFromWidget passes false.
			if (sendUpdate) {
				this.broadcast(this, STRINGS[8]);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void handleParameterWidgetChanged(Object sender) {
		try {
			this.applyParameters(true);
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
				// Built only once; later calls return the same widgets without re-reading the
				// parameters.
				this.layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				{
					final double initialCutoff = parameters.double_get(
							STRINGS[14], 60.0);

					// This worker is passed as the listener, so slider changes arrive in
					// handleParameterWidgetChanged.
					this.cutoffSlider = new SliderWidget(this, null,
							STRINGS[13], 0, initialCutoff, 1.0, 120.0);

					this.cutoffSlider.setRangeLocked(false);

					Tools_FontChanger.changeSizeOfFont(this.cutoffSlider, -1, null, true);

					this.layout.addComponent(this.cutoffSlider, 0);
				}

				{
					final double initialRate = parameters.double_get(
							STRINGS[9], 2.0);

					this.rateSlider = new SliderWidget(this, null,
							STRINGS[6], 0, initialRate, 1.0, 20.0);
					this.rateSlider.setRangeLocked(false);

					Tools_FontChanger.changeSizeOfFont(this.rateSlider, -1, null, true);

					this.layout.addComponent(this.rateSlider, 0);
				}

				GridLayoutWidget grid = this.layout.createGridLayoutWidget(3, 0);

				final int taperOrder = parameters.int_get(
						STRINGS[10], 41);
				this.orderField = new JTextField(Integer.toString(taperOrder));
				// Pressing Enter in the field calls actionPerformed, which stores and broadcasts
				// the new order.
				this.orderField.addActionListener(this);

				grid.addSimple(0, new JLabel(STRINGS[15]), this.orderField);

				this.layout.addStretch(10);
			}

			return this.layout;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public int outputCount() {
		return 1;
	}

	public boolean outputValid(int index) throws Exception {
		if (index != 0) {
			return false;
		}

		// True only once work has stored an ensemble.
		return this.ensemble != null;
	}

	public String outputName(int index) throws Exception {
		if (index == 0) {
			return STRINGS[7];
		}

		return STRINGS[4];
	}

	@Override
	public Ensemble output(int index) throws Exception {
		if (index == 0) {
			return this.ensemble;
		} else {
			return null;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Only events from the order field act.
			if (e.getSource() == this.orderField) {
				this.applyParameters(true);
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Left empty, so existing widgets are not refreshed when the parameters change.
	 */
	public void reloadEditorWidgetFromParams() {
	}

}
