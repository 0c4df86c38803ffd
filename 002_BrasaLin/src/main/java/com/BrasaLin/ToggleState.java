package com.BrasaLin;

// State of a key binding's modifier.
public enum ToggleState
{
	Off, On
}
