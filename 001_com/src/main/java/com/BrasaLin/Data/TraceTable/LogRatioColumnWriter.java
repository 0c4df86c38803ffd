/*
 * Computes, for each row, 1000·ln(A/B)/exponent from the trace offset and stores it as a float in
 * the named column. A and B are sqrt(offset²/4 + (scale/exponent)²) plus and minus half the
 * offset, and the column is looked up on the first row.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;

/** Writes a logarithmic ratio computed from the trace offset into a column. */
public class LogRatioColumnWriter extends TraceScanner {
	public double scale = 3000d;
	public double exponent = 2d;

	/** Index of the output column. */
	protected int columnIndex = -9999;
	public boolean enabled = false;

	/** Name of the output column. */
	protected static final String columnName;
	static{
		char ac[];
		int j = (ac = "".toCharArray()).length;
		for(int i = 0; i < j;){
			char c = ac[i];
			ac[i] = (char)(c ^ (36 ^ (i % 7 != 0 ? i % 7 != 1 ? i % 7 != 2 ? i % 7 != 3 ? i % 7 != 4 ? i % 7 != 5 ? 37 : 29 : 38 : 34 : 15 : 63 : 94)));
			i++;
		}

		columnName = new String(ac).intern();
	}
	

	/** Creates a new instance of LogRatioColumnWriter. */
	public LogRatioColumnWriter() {
	}

	@Override
	public void finish() throws Exception {
	}

	@Override
	public void processRow() throws Exception {
		try {
			try {
				// The index starts negative, so the name lookup repeats only until it returns a
				// non-negative index.
				if (columnIndex < 0) {
					columnIndex = traceTable.column_indexOfColumn(columnName);
				}
			} catch (Exception exception1) {
				throw exception1;
			}
			float value = 0f;
			double referenceTime = 0.0D;
			double refractionSpeed = 0.0D;
			double traceOffset = offset;
			double midpointRefractionDepth = 0.0D;
			double meanOffset = (traceOffset + midpointRefractionDepth) / 2d;
			// With the defaults, scale/exponent is 1500; an offset of 4000 gives a root of 2500,
			// so the ratio is 4500/500 = 9 and the stored value is 1000·ln 9/2 ≈ 1098.6.
			double minOffset = - scale / exponent;
			double scaleSquareTerm = Math.sqrt(.25d * offset*offset + minOffset*minOffset);
			referenceTime = scaleSquareTerm + meanOffset - midpointRefractionDepth;
			refractionSpeed = scaleSquareTerm + meanOffset - traceOffset;
			value = 1000f * (float)(Math.log(referenceTime/refractionSpeed) / exponent);
			traceTable.putFloat(rowIndex, columnIndex, value);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			throw exception;
		}
	}
}
