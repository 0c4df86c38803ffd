package com.BrasaLin;

/**
 * Stores the four edges of a rectangular area.
 */
public class Bounds
{
    public double left;
    public double right;
    public double top;
    public double bottom;

    final PlotCanvas owner;
    
    public Bounds(
        PlotCanvas owner,
        double left,
        double top,
        double right,
        double bottom)
    {
        this.owner = owner;
        
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
