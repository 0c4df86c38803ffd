package com.BrasaLin.Windows.Java2D.Ensemble;

// Where the traces of a gather stand across the display: one after the other, or at the value of a trace header.
public enum SpacingMode { UniformSpacing, TraceHeader }
