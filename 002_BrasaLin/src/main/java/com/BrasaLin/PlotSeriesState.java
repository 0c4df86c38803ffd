/*
 * Mutable per-series plot state whose constructor marks it hidden and unselected. xValue, yValue
 * and weight keep Java's default 0.0, and only this package or subclasses can create it.
 */
package com.BrasaLin;

/**
 * State kept for a plotted series; both indices
 * start out as -9999.
 */
public class PlotSeriesState
{
    public int minIndex;
    public int maxIndex;
    public boolean visible;
    public boolean selected;
    public double xValue;
    public double yValue;
    public double weight;
    
    final PlotSeries owner;
    
    protected PlotSeriesState(PlotSeries owner)
    {
        this.owner = owner;
        
        this.minIndex =
            -9999;
        this.maxIndex =
            -9999;
        
        this.visible =
            false;
        this.selected =
            false;
    }
}
