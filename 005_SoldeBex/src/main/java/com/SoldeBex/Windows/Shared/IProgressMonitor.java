/*
 * Takes progress reports from long tasks: a description, two message levels and a percentage done.
 */
package com.SoldeBex.Windows.Shared;

public interface IProgressMonitor
{
	void setDescription(String message);
	void setMessage_Level1(String message);
	void setMessage_Level2(String message);
	void setPercentDone(double percentDone);
}
