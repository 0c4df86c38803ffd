/*
 * setEnsemble computes the spectra into the shared spectra array and repaints. paintComponent only
 * reads that array, scaling each value by the largest one.
 */
package com.BrasaLin.Windows.Signal;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

// How the frequency content of a gather changes with time: the amplitude spectrum of windows of windowSize samples,
// stepSize samples apart, averaged over the traces, as an image (time down, frequency across, dark = strong).
// showMarkers draws the window starts.
public class SignalPanel extends JPanel
{
	public float windowSize = 64, stepSize = 8;
	public boolean showMarkers = false;
	protected float[][] spectra = new float[0][];

	public SignalPanel()
	{
		setBackground(Color.white);
	}

	public void setEnsemble(Ensemble ensemble)
	{
		// Window and step are floored at 4 and 1 samples. The longest trace with data sets the
		// number of windows.
		int window = Math.max(4, (int) windowSize), step = Math.max(1, (int) stepSize), length = 0;
		for (int t = 0; ensemble != null && t < ensemble.traceCount(); t++)
			if (ensemble.trace(t).hasData())
				length = Math.max(length, ensemble.trace(t).data().length());
		// For example, 1000 samples with window 64 and step 8 give 1 + 936 / 8 = 118 windows, each
		// with 32 frequency bins. If no trace is as long as one window, there are no windows.
		int count = length < window ? 0 : 1 + (length - window) / step;
		spectra = new float[count][window / 2];
		for (int t = 0; t < (ensemble == null ? 0 : ensemble.traceCount()); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			if (!trace.hasData())
				continue;
			FloatArrayWrapper data = trace.data();
			for (int w = 0; w < count; w++)
				for (int f = 0; f < window / 2; f++)
				{
					double re = 0, im = 0;
					// A direct discrete Fourier transform for bin f, which is f cycles per window.
					// On a shorter trace the sum stops at its last sample.
					for (int i = 0; i < window && w * step + i < data.length(); i++)
					{
						double a = 2 * Math.PI * f * i / window, v = data.getSample(w * step + i);
						re += v * Math.cos(a);
						im -= v * Math.sin(a);
					}
					// Magnitudes are summed over the traces; the scale drops out when painting
					// divides by the maximum.
					spectra[w][f] += (float) Math.hypot(re, im);
				}
		}
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (spectra.length == 0)
			return;
		float max = 1e-20f;
		for (float[] s : spectra)
			for (float v : s)
				max = Math.max(max, v);
		int w = getWidth(), h = getHeight(), rows = spectra.length, columns = spectra[0].length;
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < columns; c++)
			{
				// The largest value maps to 0 (black) and zero maps to 255 (white). The 1e-20
				// floor keeps an all-zero image from dividing by zero.
				int level = (int) (255 * (1 - spectra[r][c] / max));
				g.setColor(new Color(level, level, level));
				// Each cell gets one extra pixel so integer rounding leaves no gaps: a width of
				// 100 over 32 columns gives cells 4 wide, starting every 3 or 4 pixels.
				g.fillRect(c * w / columns, r * h / rows, Math.max(1, w / columns + 1), Math.max(1, h / rows + 1));
			}
		if (!showMarkers)
			return;
		g.setColor(Color.red);
		for (int r = 0; r < rows; r++)
			g.drawLine(0, r * h / rows, 6, r * h / rows);
	}
}
