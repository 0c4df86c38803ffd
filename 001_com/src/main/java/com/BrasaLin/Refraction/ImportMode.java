package com.BrasaLin.Refraction;

// Which database a table panel shows: the project's import data or its geometry.
public enum ImportMode
{
	Import,
	Geometry
}
