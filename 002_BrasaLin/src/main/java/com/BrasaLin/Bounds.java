/*
 * Holds a rectangle as four public edges and derives position, size, containment and union from
 * them. Top and bottom are treated as interchangeable through min, max and abs, so either y
 * direction works. Every result is computed from the fields at call time.
 */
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

    // an empty area
    public Bounds() { this(null, Double.NaN, Double.NaN, Double.NaN, Double.NaN); }

    public double getX() { return left; }
    public double getY() { return Math.min(top, bottom); }
    public double getWidth() { return right - left; }
    public double getHeight() { return Math.abs(bottom - top); }
    /**
     * Written as a negation so NaN edges count as empty. The no-argument constructor gives a width
     * of NaN, and NaN > 0 is false, so isEmpty returns true. A right edge left of the left edge
     * gives a negative width and is empty too.
     */
    public boolean isEmpty() { return !(getWidth() > 0 && getHeight() > 0); }
    public Coordinate getMin() { return new Coordinate(getX(), getY()); }
    public Coordinate getMax() { return new Coordinate(right, Math.max(top, bottom)); }

    public boolean contains(Bounds other)
    {
        return !isEmpty() && other.left >= left && other.right <= right && other.getY() >= getY() && other.getMax().getY() <= getMax().getY();
    }

    public Bounds union(Bounds other)
    {
        // When one side is empty, the other instance itself is returned, not a copy.
        if (isEmpty()) return other;
        if (other.isEmpty()) return this;
        // Example: (left 0, top 10, right 5, bottom 0) with (3, 4, 8, -2) gives left 0, top 10,
        // right 8, bottom -2, with this owner kept. The larger y always becomes top.
        return new Bounds(owner, Math.min(left, other.left), Math.max(getMax().getY(), other.getMax().getY()),
            Math.max(right, other.right), Math.min(getY(), other.getY()));
    }
}
