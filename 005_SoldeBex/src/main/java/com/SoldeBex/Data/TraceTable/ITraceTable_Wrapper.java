/*
 * Lets a holder expose the trace table it wraps through one accessor.
 */
package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;

public interface ITraceTable_Wrapper
{
	ITraceTable traceTable();
}
