package com.BrasaLin;

// What holds range settings (RangeSetting).
public interface RangeOwner
{
}
