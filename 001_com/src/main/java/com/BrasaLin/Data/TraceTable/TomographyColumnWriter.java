/*
 * Stores a travel time for each row's shot and receiver positions, computed with the tomography
 * model of the shared refraction model. The constructor obtains that model and one reusable ray;
 * if this fails, the error is recorded and both stay null. Offsets below three grid spacings use
 * the model's direct travel-time computation, and other offsets use the ray set up between the two
 * points with their elevations.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;

/** Writes a travel time computed by the tomography model into a column. */
public class TomographyColumnWriter extends TraceScanner {
	protected com.BrasaLin.Refraction.Tomography.TomographyModel tomography;
	com.BrasaLin.Refraction.Tomography.TomographyRay tomographyResult;

	/** Creates a new instance of TomographyColumnWriter. */
	public TomographyColumnWriter() {
		try {
			tomography = com.BrasaLin.Refraction.RefractionModel.getInstance().tomographyModel();
			tomographyResult = tomography.createRay();
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void finish() throws Exception {
	}

	@Override
	public void processRow() throws Exception {
		String[] s = TraceScanner.getStrings();

		try {
			try {
				// The index field starts at -999, so the column is looked up by name on the first
				// row and then cached.
				if (columnIndex < 0) {
					columnIndex = traceTable.column_indexOfColumn(columnName);
				}
			} catch (Exception exception1) {
				throw exception1;
			}
			double valor = 0.0D;
			if (offset < 3d * tomography.getSpacing()){
				tomography.computeTravelTime(shotX, shotY, shotZ, receiverX, receiverY, receiverZ);
				valor = tomography.travelTime;
				if (s == null){
					traceTable.putFloat(rowIndex, columnIndex, (float)valor);
					return;
				}
			}
			// The same ray object serves every row, so its endpoints and elevations are set again
			// before its travel time is read.
			tomography.setupRay(tomographyResult, shotX, shotY, receiverX, receiverY);
			tomographyResult.setSourceElevation((float)shotZ);
			tomographyResult.setReceiverElevation((float)receiverZ, 0f);
			valor = tomographyResult.travelTime;
			traceTable.putFloat(rowIndex, columnIndex, (float)valor);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			throw exception;
		}
	}

	/** Index of the output column. */
	protected int columnIndex = -999;

	/** Name of the output column. */
  private static final String columnName;
	static {
		char ac[];
		int j = (ac = "".toCharArray()).length;
		for (int i = 0; i < j;) {
			char c = ac[i];
			ac[i] = (char) (c ^ (57 ^ (i % 7 != 0 ? i % 7 != 1 ? i % 7 != 2 ? i % 7 != 3 ? i % 7 != 4 ? i % 7 != 5 ? 90 : 35 : 21 : 106 : 80 : 86 : 83)));
			i++;
		}

		columnName = new String(ac).intern();
	}

}
