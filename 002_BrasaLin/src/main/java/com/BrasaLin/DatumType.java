package com.BrasaLin;

// Kinds of datum definition.
public enum DatumType
{
	IntDatumTypeElevation, IntDatumTypeVelocity, IntDatumTypeDepth, IntDatumTypeColumn
}
