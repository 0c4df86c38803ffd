package com.BrasaLin.Math.Filter;

public abstract class BaseFilter
{
	// enabled flag, cleared by disable and set again when the filter changes
	protected boolean enabled = true;

	public boolean isEnabled()
	{
		return this.enabled;
	}
	public void disable()
	{
		this.enabled = false;
	}

	// evaluates the filter for the given value
	abstract public float apply(float value);
}
