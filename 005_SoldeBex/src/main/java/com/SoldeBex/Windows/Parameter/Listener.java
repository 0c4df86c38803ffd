/*
 * Callback told which parameter was modified, plus an extra argument.
 */
package com.SoldeBex.Windows.Parameter;

public interface Listener
{
	void handleParameterModified(ParameterBase parameter, Object argument);
}
