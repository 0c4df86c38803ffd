package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;

/** Writes a single value to a column if the criteria, region, limit and offset range checks pass. */
public class ConditionalColumnWriter extends TraceScanner {
	/** Column index for the conditionally-written values. */
	public int columnIndex = -9999;
	/** Value to store in the column. */
	public float columnValue = -9999f;
	/** True if only traces with a bin index below 1 are written. */
	public boolean limited = false;
	/** True if offsets are restricted to a range. */
	public boolean rangeCheck = false;
	/** Minimum offset allowed if offsets are restricted. */
	public double rangeMin = 0.0D;
	/** Maximum offset allowed if offsets are restricted. */
	public double rangeMax = 0.0D;


	/** Creates a new instance of ConditionalColumnWriter. */
	public ConditionalColumnWriter() throws Exception {
	}

	@Override
	public void finish() throws Exception {
	}

	@Override
	public void processRow() throws Exception {

		String[] s = TraceScanner.getStrings();
		try {
			boolean ok = true;
			// Holds checkMidpointRegion after the loop unless it stops early.
			boolean flag = false;
			boolean stopped = false;

			for (int i = 0; i < matchedCriteria.size(); i++) {
				try {
					flag = matchedCriteria.get(i).inRange;
					if (s != null) {
						stopped = true;
						break;
					}
					if (! flag) {
						ok = false;
						}
				} catch (Exception exception1) {
					throw exception1;
				}
			}
			if (! stopped) {
				flag = checkMidpointRegion;
			}
	
			try {
				if ((flag) && (! midpointInRegion)) {
					ok = false;
					}
			} catch (Exception exception2) {
					throw exception2;
			}
					
			try {
				if ((checkReceiverRegion) && (! receiverInRegion)) {
					ok = false;
					}
			} catch (Exception exception3) {
					throw exception3;
			}
	
			try {
				if ((checkShotRegion) && (! shotInRegion)) {
					ok = false;
					}
			} catch (Exception exception4) {
					throw exception4;
			}
			try {
				if ((limited) && (binIndex >= 1)) {
					ok = false;
					}
			} catch (Exception exception5) {
					throw exception5;
			}
			try {
				if (rangeCheck) {		
					try {
						if ((offset >= rangeMin) && (offset <= rangeMax)) {
							if (s != null) {
								ok = false;
							}
						} else{
							ok = false;
						}
					} catch (Exception exception6) {
					throw exception6;
					}
				}
			} catch (Exception exception7) {
				throw exception7;
			}
	
			try {
				if (ok) {
					traceTable.putFloat(rowIndex, columnIndex, columnValue);
				}
			} catch (Exception exception8) {
				throw exception8;
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			throw exception;
		}
	}
}
