/*
 * Applies an envelope-based gain to each trace with data in an ensemble. The absolute samples form
 * an envelope, a sliding window sum of it is divided by the running total so far, and that ratio,
 * raised to an integer power and floored at 0.2, scales each sample. The window length is
 * converted to samples per trace from that trace's sample interval. The editor's slider and text
 * field both feed pushParameters, which writes the values into the parameters map and optionally
 * broadcasts; getParametersFromWidget uses the same path without broadcasting. The input ensemble
 * is modified in place and returned as the single output.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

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
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class AmplitudeSmoothingWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
	{
	@SuppressWarnings("all")
	private static final String[] strings = new String[13];

	// decodes the string table
	static
		{
		java.util.Arrays.fill(strings, "");
		int n = 0;
		String data = "";
		int dataLength = data.length();

		int chunkLength = 28;
		int pos = 0;
		boolean secondPart = false;
		String chunk = pos + chunkLength > data.length() ? "" : data.substring(pos, pos + chunkLength);

		for(;;)
			{
			int key = secondPart ? 78 : 107;
			char[] ca = chunk.toCharArray();
			for (int k = 0; k < ca.length; k++)
				{
				int mask;
				switch (k % 7)
					{
					case 0:
						mask = 79;
						break;
					case 1:
						mask = 45;
						break;
					case 2:
						mask = 39;
						break;
					case 3:
						mask = 88;
						break;
					case 4:
						mask = 81;
						break;
					case 5:
						mask = 4;
						break;
					default:
						mask = 98;
						break;
					}
				ca[k] = (char) (ca[k] ^ (key ^ mask));
				}
			strings[n++] = (new String(ca)).intern();

			pos = pos + chunkLength;
			if (pos < dataLength)
				{
				chunkLength = data.charAt(pos);
				pos++;
				chunk = pos + chunkLength > data.length() ? "" : data.substring(pos, pos + chunkLength);
				continue;
				}
			if (secondPart)
				break;

			data = "";
			dataLength = data.length();
			chunkLength = 32;
			pos = 0;
			chunk = pos + chunkLength > data.length() ? "" : data.substring(pos, pos + chunkLength);
			secondPart = true;
			}
		}

	@Override
	public String uniqueID()
		{
		return strings[0];
		}

	protected Ensemble m_ensemble = null;
	/**
	 * Reused copy of a trace's samples, which is scaled and then written back.
	 */
	protected float[] m_sourceBuffer = null;
	/**
	 * Reused envelope buffer, the same length as the source buffer.
	 */
	protected float[] m_smoothBuffer = null;

	public AmplitudeSmoothingWorker()
		{
		try
			{
			name = strings[9];
			category = strings[4];
			description = strings[5];
			editable = true;
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}


	// called when the length slider changes
	public void handleParameterWidgetChanged(Object source)
		{
		try
			{
			// A slider change saves the values and notifies listeners.
			this.pushParameters(true);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	@Override
	public void actionPerformed(ActionEvent e)
		{
		try
			{
			// Only the window text field, which fires when Enter is pressed in it, triggers a
			// save; other sources are ignored.
			if (e.getSource() == m_windowField)
				{
				this.pushParameters(true);
				}
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}
	protected void pushParameters(boolean notifyListeners)
		{
		try
			{
			if (m_layout == null)
				return;

			// The window value is read from the text field before anything is written to the map.
			int wlen = Tools_Widget.extractInteger(m_windowField, 2, 1, 20);
			try
				{
				parameters.int_put(strings[8], wlen);

				double lenms = (double)m_lengthSlider.getDoubleValue();
				parameters.double_put(strings[1], lenms);

				// getParametersFromWidget passes false, so pulling values into the map does not
				// broadcast.
				if (notifyListeners)
					this.broadcast(this, strings[6]);
				}
			catch (Exception E)
				{
				throw E;
				}
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	// implemented to support the editor widget
	@Override
	public void getParametersFromWidget()
		{
		try
			{
			if (m_layout == null)
				return;

			this.pushParameters(false);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	protected SliderWidget m_lengthSlider;
	protected LinearLayoutWidget m_layout;
	protected JTextField m_windowField;

	@Override
	public boolean hasEditorWidget()
		{
		return true;
		}

	@Override
	public JComponent editorWidget() throws Exception
		{
		try
			{
			if (m_layout == null)
				{
				m_layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				final double length = (double) parameters.double_get(strings[1], 50.0);
				m_lengthSlider = new SliderWidget(this, null, strings[11], 0, length, 1.0, 500.0);
				m_lengthSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(m_lengthSlider, -1, null, true);

				m_layout.addComponent(m_lengthSlider, 0);

				// The grid holds the label and text-field pair below the slider.
				GridLayoutWidget gl = m_layout.createGridLayoutWidget(3, 0);
				int windowSize = parameters.int_get(strings[8], 2);
				m_windowField = new JTextField(Integer.toString(windowSize));
				m_windowField.addActionListener(this);

				gl.addSimple(1, new JLabel(strings[7]), m_windowField);

				m_layout.addStretch(10);
				}
			return m_layout;
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			throw e;
			}
		}

	// implemented to support the editor widget
	public void reloadEditorWidgetFromParams()
		{
		}

	protected void work(Ensemble in) throws Exception
		{
		final String GUID = RmsWorker.getTag();
		try
			{
			m_ensemble = in;

			// These values come from the map with defaults of 2 and 50 when the keys are absent.
			int windowSize = parameters.int_get(strings[3], 2);
			double length = parameters.double_get(strings[10], 50.0);

			int T = in.traceCount();
			for (int n = 0; n < T; n++)
				{
				EnsembleTrace t = in.trace(n);

				if (GUID == null)
					break;

				if (t.hasData())
					{
					FloatArrayWrapper L = t.data();
					if (m_sourceBuffer == null)
						m_sourceBuffer = new float[L.length()];
					if (m_sourceBuffer.length != L.length())
						m_sourceBuffer = new float[L.length()];
					if (m_smoothBuffer == null)
						m_smoothBuffer = new float[L.length()];
					if (m_smoothBuffer.length != L.length())
						m_smoothBuffer = new float[L.length()];

					L.copyToArray(m_sourceBuffer);
					// For example, a length of 50 with an interval of 4 gives 12 samples. Results
					// below 2 are raised to 2, so the lead-in below covers at least 4 samples.
					int smoothSize = (int)(length / L.getSampleInterval());
					smoothSize = Math.max(2, smoothSize);

					// The first 2*smoothSize envelope entries are zeroed. A trace shorter than
					// that makes this loop index past the buffer, which throws, is caught below,
					// and marks the run failed.
					for (int i=0; i<(2*smoothSize); i++)
						{
						m_smoothBuffer[i] = 0.0f;

						if (GUID == null)
							break;
						}

					// the envelope is filled in after the zeroed lead-in
					for (int i=(2*smoothSize); i<m_sourceBuffer.length; i++)
						{
						m_smoothBuffer[i] = Math.abs(m_sourceBuffer[i]);

						if (GUID == null)
							break;
						}

					// The running total starts just above zero so the division below never
					// computes 0/0.
					final double output = 1.0e-40;
					double db = 0;
					double dc = output;

					int i;
					// This primes the window sum over entries that all lie in the zeroed lead-in,
					// so db stays 0 here.
					for (i=0; i<smoothSize; i++)
						{
						db += m_smoothBuffer[i];
						dc += m_smoothBuffer[i];

						if (GUID == null)
							break;
						}

					// db keeps only the last smoothSize envelope values, while dc accumulates
					// every value so far. Because the envelope is non-negative, dd stays between 0
					// and 1.
					for (i=smoothSize; i<m_sourceBuffer.length; i++)
						{
						db = db - m_smoothBuffer[i-smoothSize] + m_smoothBuffer[i];
						dc = dc + m_smoothBuffer[i];

						double dd = db/dc;
						double factor = Math.pow(dd, windowSize);
						final double ATT = 0.2;
						// Within the lead-in, db is 0, so dd is 0, and each sample there is scaled
						// by 0.2. With a windowSize of 2, a dd of 0.5 gives 0.25, and a dd of 0.1
						// gives 0.01, which is raised to 0.2.
						factor = Math.max(factor, ATT);
						m_sourceBuffer[i] *= (float)factor;

						if (GUID == null)
							break;
						}

					L.insertArray(m_sourceBuffer, m_sourceBuffer.length);
					}

				if (GUID == null)
					break;
			}
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);

			// mark the work as failed
			success = false;
			errorMessage = e.getMessage();
			}

		// This runs after both success and failure: whenever a current refraction model exists,
		// the tag read at the start is cleared.
		if (RefractionModel.current() != null)
			RmsWorker.setTag("");
		}

	public int outputCount()
		{
		return 1;
		}

	public boolean outputValid(int i) throws Exception
		{
		try
			{
			switch (i)
				{
				case 0:
					return (m_ensemble != null);
				default:
					return false;
				}
			}
		catch (Exception e)
			{
			throw e;
			}
		}
	public String outputName(int i) throws Exception
		{
		try
			{
			switch (i)
				{
				case 0:
					// Index 0 is the only named output; any other index falls through to the
					// fallback name below.
					return strings[12];
				}
			}
		catch (Exception e)
			{
			throw e;
			}
		return strings[2];
		}
	@Override
	public Ensemble output(int i) throws Exception
		{
		try
			{
			switch (i)
				{
				case 0:
					return m_ensemble;
				}
			}
		catch (Exception e)
			{
			throw e;
			}
		return null;
		}
	}
