package com.BrasaLin;

// What the result descriptor currently describes.
public enum AppState
{
	Nothing, Valid, Invalid
}
