package com.SoldeBex.Shared;

// How a project polygon takes part in a job; the order matches the combo boxes that list it.
public enum PolygonUsage
{
	NotUsed, Inside, Outside
}
