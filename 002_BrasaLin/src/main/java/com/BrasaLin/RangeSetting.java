/*
 * Holds a numeric range (lower, upper, step, order, count) with locked and enabled flags, tied to
 * a fixed owner. It starts unlocked and disabled with numeric fields at zero.
 */
package com.BrasaLin;

public class RangeSetting
{
    public  double              lower;
    public  double              upper;
    public  boolean             locked;
    public  double              step;
    public  boolean             enabled;
    public  int                 order;
    public  int                 count;
    final   RangeOwner          owner;              // Who owns this?
    
    protected RangeSetting(RangeOwner owner)
    {
        this.owner=owner;
        locked=false;
        enabled=false;
    }
}
