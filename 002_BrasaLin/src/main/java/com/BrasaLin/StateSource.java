package com.BrasaLin;

// Something with on/off states that tells its state listeners of changes.
public interface StateSource
{
	void addStateListener(StateListener listener);
}
