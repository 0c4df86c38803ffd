package com.BrasaLin;

// Layers a chart view can select.
public enum LayerType
{
	Basemap, Grid, Markers
}
