package com.BrasaLin;

// Something whose value changes and is told to Titled listeners.
public interface ChangeSource
{
	String getValue();
}
