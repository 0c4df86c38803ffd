package com.BrasaLin;

// Where queued work is registered: how much is waiting.
public interface TaskRegistry
{
	int size();
}
