package com.BrasaLin;

import java.awt.Color;

// A marked shot or receiver of a marker series: its key and its colour.
public class ShotMarker
{
	public final ShotMarkerSeries series;
	public int key;
	public Color color = Color.RED;

	public ShotMarker(ShotMarkerSeries series)
	{
		this.series = series;
	}
}
