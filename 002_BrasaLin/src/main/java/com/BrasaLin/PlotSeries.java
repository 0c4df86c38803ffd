package com.BrasaLin;

// A plotted series whose per-point state PlotSeriesState keeps.
public interface PlotSeries
{
}
