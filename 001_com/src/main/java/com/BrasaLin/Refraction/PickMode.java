package com.BrasaLin.Refraction;

// which event of a trace a first-break pick snaps to
public enum PickMode
{
	Peak,
	Trough,
	NoEvent
}
