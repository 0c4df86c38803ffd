package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Tool used to calculate an axis step for display of a number of data points.
 */
public class AxisScale
{

	/**
	 * Returns a marker step for the given distance, aiming at about the given
	 * number of markers (clamped to 5..100).
	 */
	public static double niceStep(double screenDistance, int numberOfMarkers)
	{
		double width = screenDistance;
		try
		{
			int nMarkers = Math.max(Math.min(numberOfMarkers, 100), 5);
			int maxMarkers = nMarkers * 2;
			int minMarkers = nMarkers / 2;
			width = Math.max(0.01, width);
			// step between each marker.
			double step = 0.01;
			int numFit = (int) (width / step);

			while (numFit > maxMarkers)
			{
				step *= 10.0;
				numFit = (int) (width / step);
			}

			if (numFit > minMarkers)
			{
				return step;
			}

			// Try half the step once, otherwise fall back to a fifth of it.
			step = step / 2.0;
			numFit = (int) (width / step);
			if (numFit > minMarkers)
			{
				return step;
			}

			return step / 2.5;
		} catch (Exception error)
		{
			ExceptionMonitor.add(error);
			return width / 5.0;
		}
	}
}
