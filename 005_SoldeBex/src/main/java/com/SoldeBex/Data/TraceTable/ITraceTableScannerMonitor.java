/*
 * Two callbacks for reporting a long task's progress: a percentage and a text message.
 */
package com.SoldeBex.Data.TraceTable;

public interface ITraceTableScannerMonitor
{
	void setPercentDone(double percent);
	void setMessage(String message);
}
