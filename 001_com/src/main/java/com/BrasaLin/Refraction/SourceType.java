package com.BrasaLin.Refraction;

// where the columns mapped into the project come from
public enum SourceType
{
	Geometry,
	Import
}
