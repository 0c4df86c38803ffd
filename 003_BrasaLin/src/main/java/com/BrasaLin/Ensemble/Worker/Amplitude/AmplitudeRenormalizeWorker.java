/*
 * Rescales the amplitude of the traces in an ensemble, passing each trace's samples through an
 * ArrayRenormalization over a window measured in samples. Settings live in the inherited
 * parameters map: the constructor fills it, getParametersFromWidget copies into it from the
 * editor's two sliders and two check boxes, and work reads it. Each control change pulls the
 * widget values into the map first and then broadcasts, so listeners see the map already updated.
 * work rewrites the input ensemble's traces in place and keeps that ensemble as the single output
 * returned by output(0).
 */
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

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class AmplitudeRenormalizeWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
	{
	/**
	 * One renormalizer is shared by every trace and every run of work.
	 */
	protected ArrayRenormalization m_renormalizer = new ArrayRenormalization();

	/**
	 * Keys, labels and messages are built once by the static block below and are then used by
	 * index throughout the class.
	 */
	private static final String[] strings = new String[20];

	// decodes the string table
	static
		{
		java.util.Arrays.fill(strings, "");
		int n = 0;
		String data = "";
		int dataLength = data.length();

		int chunkLength = 8;
		int pos = 0;
		boolean secondPart = false;
		String chunk = pos + chunkLength > data.length() ? "" : data.substring(pos, pos + chunkLength);

		for(;;)
			{
			// Each char of a chunk is XOR-ed with the part's key combined with a mask that repeats
			// every seven positions. After a chunk, the next char of data gives the length of the
			// following chunk. When the first data block runs out, the loop switches to the second
			// block with its own key and first chunk length, and it stops after that block.
			int key = secondPart ? 47 : 127;
			char[] ca = chunk.toCharArray();
			for (int k = 0; k < ca.length; k++)
				{
				int mask;
				switch (k % 7)
					{
					case 0:
						mask = 18;
						break;
					case 1:
						mask = 8;
						break;
					case 2:
						mask = 31;
						break;
					case 3:
						mask = 125;
						break;
					case 4:
						mask = 119;
						break;
					case 5:
						mask = 2;
						break;
					default:
						mask = 120;
						break;
					}
				ca[k] = (char) (ca[k] ^ (key ^ mask));
				}
			// Each pass stores exactly one entry, so entries are numbered in the order their
			// chunks appear.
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
			chunkLength = 9;
			pos = 0;
			chunk = pos + chunkLength > data.length() ? "" : data.substring(pos, pos + chunkLength);
			secondPart = true;
			}
		}

	@Override
	public String uniqueID()
		{
		return strings[7];
		}

	/**
	 * The ensemble from the last call to work, which is modified in place and served as output 0.
	 */
	protected Ensemble m_ensemble = null;
	/**
	 * Scratch copy of one trace's samples, reused across traces and reallocated only when a
	 * trace's length differs.
	 */
	protected float[] m_buffer = null;

	public AmplitudeRenormalizeWorker()
		{
		try
			{
			name = strings[19];
			category = strings[9];
			description = strings[12];
			editable = true;

			parameters.double_put(strings[15], 50.0);
			parameters.double_put(strings[3], 2.0);
			parameters.bool_put(strings[16], false);
			parameters.bool_put(strings[10], false);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	/**
	 * Stores the window length, clamped to at least 20
	 */
	public void setWindowLength(double windowLength)
		{
		try
			{
			// Values below 20 are raised to 20, so 10.0 is stored as 20.0 while 35.0 is stored
			// unchanged.
			windowLength = Math.max(20.0, windowLength);
			parameters.double_put(strings[14], windowLength);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	/** called when one of the sliders changes */
	public void handleParameterWidgetChanged(Object source)
		{
		try
			{
			// Widget values are copied into the map before the broadcast, so listeners read the
			// new settings.
			getParametersFromWidget();
			this.broadcast(this, strings[5]);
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
			getParametersFromWidget();
			this.broadcast(this, strings[0]);
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}

	protected LinearLayoutWidget m_layout;
	protected SliderWidget m_lengthSlider, m_scaleSlider;
	protected JCheckBox m_invertCheckBox, m_postCheckBox;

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
			// The editor is built only on the first call, and later calls return the same layout
			// with its controls as the user left them.
			if (m_layout == null)
				{
				m_layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				final double length = (double) parameters.double_get(strings[15], 50.0);
				// The slider starts from the stored length, or 50 if the key is absent, and offers
				// 12 to 400.
				m_lengthSlider = new SliderWidget(this, null, strings[4], 0, length, 12.0, 400.0);
				m_lengthSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(m_lengthSlider, -1, null, true);

				final double scale = parameters.double_get(strings[13], 2.0);
				m_scaleSlider = new SliderWidget(this, null, strings[13], 0, scale, 1.0, 50.0);
				m_scaleSlider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(m_scaleSlider, -1, null, true);

				m_invertCheckBox = new JCheckBox(strings[6]);
				m_invertCheckBox.addActionListener(this);
				final boolean invert = parameters.bool_get(strings[2], false);
				m_invertCheckBox.setSelected(invert);

				m_postCheckBox = new JCheckBox(strings[1]);
				m_postCheckBox.addActionListener(this);
				final boolean post = parameters.bool_get(strings[18], false);
				m_postCheckBox.setSelected(post);

				m_layout.addComponent(m_lengthSlider, 0);
				m_layout.addComponent(m_scaleSlider, 0);
				m_layout.addComponent(m_invertCheckBox, 0);
				m_layout.addComponent(m_postCheckBox, 0);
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
	@Override
	public void getParametersFromWidget()
		{
		try
			{
			// Before the editor exists there are no controls to read, so the map is left as it is.
			if (m_layout == null)
				return;

			double length = (double) m_lengthSlider.getDoubleValue();
			parameters.double_put(strings[15], length);

			final double scale = m_scaleSlider.getDoubleValue();
			parameters.double_put(strings[13], scale);

			final boolean invert = m_invertCheckBox.isSelected();
			parameters.bool_put(strings[2], invert);

			final boolean post = m_postCheckBox.isSelected();
			parameters.bool_put(strings[18], post);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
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

			// The default of 200 applies only when the key is missing from the map.
			double length = (double)parameters.double_get(strings[15], 200.0);
			float scale = (float)parameters.double_get(strings[13], 2.0);
			final boolean invert = parameters.bool_get(strings[2], false);
			final boolean post = parameters.bool_get(strings[18], false);

			// For example, a stored 2.0 becomes 0.02.
			scale *= 0.01f;  // convert percentage to ratio

			// The absolute value is tested, so a window of -10 passes this check while 3.5 fails
			// it and leaves every trace untouched.
			if (Math.abs(length) < 4.0)  // reject a renormalization window shorter than 4
				{
				success = false;
				errorMessage = strings[8];
				return;
				}

			int n;
			int T = in.traceCount();
			for (n=0; n<T; n++)
				{
				EnsembleTrace t = in.trace(n);
				if (GUID == null)
					break;

				if (t.hasData())
					{
					FloatArrayWrapper L = t.data();
					// Traces of equal length share one allocation, and a length change replaces
					// the buffer.
					if (m_buffer == null)
						m_buffer = new float[L.length()];

					if (m_buffer.length != L.length())
						{
						m_buffer = new float[L.length()];
						}

					L.copyToArray(m_buffer);
					// The window in samples is the length divided by the sample interval and
					// truncated, so 50 with an interval of 2 gives 25, and 50 with an interval of
					// 3 gives 16.
					int len = (int)(length / L.getSampleInterval());
					// The invert setting is passed negated.
					m_renormalizer.applyPrePost(m_buffer, scale, len, !invert, post);
					// The whole buffer is written back over the trace's data.
					L.insertArray(m_buffer, m_buffer.length);
					}
				if (GUID == null)
					break;
				}
			}
		catch (Exception e)
			{
			// An exception stops the remaining traces; traces already rewritten keep their new
			// values, and m_ensemble stays set.
			ExceptionMonitor.add(e);

			// mark the work as failed
			success = false;
			errorMessage = e.getMessage();
			}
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
					// This is true once work has been called, even if that run failed.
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
					return strings[17];
				}
			}
		catch (Exception e)
			{
			throw e;
			}
		// Any index other than 0 falls through to this fallback name.
		return strings[11];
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
