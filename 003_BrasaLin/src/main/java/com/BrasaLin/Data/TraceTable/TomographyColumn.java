/*
 * Writes a travel time into one trace-table column for each row, using the tomography model held
 * by the RefractionModel singleton. The constructor fetches that model and creates one ray that
 * every row reuses. For each row, processRow either computes the time directly for short
 * source-receiver distances or sets up the ray from the shot and receiver positions, and then
 * stores the result as a float. The column index is resolved by name on the first row and cached.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Refraction.Tomography.TomographyRay;

public class TomographyColumn extends AbstractTraceScanner {

    protected TomographyModel tomography;
    TomographyRay tomographyRay;

    protected int columnIndex = -999;

    public TomographyColumn() {
        try {
            // Failures here are only recorded, so tomography and tomographyRay stay null if the
            // model cannot be obtained.
            tomography = RefractionModel.getInstance().tomographyModel();
            tomographyRay = tomography.createRay();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void finish() throws Exception {
    }

    @Override
    public void processRow() throws Exception {

        final String[] strings = getStringPool();

        try {
            if (columnIndex < 0) {
                columnIndex = traceTable.column_indexOfColumn(COLUMN_NAME);
            }

            double vtx = 0.0;
            // Short offsets use the direct 3D computation; for example, with a spacing of 10, any
            // distance below 30 qualifies.
            if (distance < 3.0 * tomography.getSpacing()) {
                tomography.computeTravelTime(shotX, shotY, shotZ,
                        receiverX, receiverY, receiverZ);
                vtx = tomography.travelTime;
                // With no string pool the direct result is final; otherwise control falls through,
                // and the ray result below overwrites it.
                if (strings == null) {
                    traceTable.putFloat(rowIndex, columnIndex, (float) vtx);
                    return;
                }
            }
            // The ray is placed in plan view only, and elevations are applied afterwards, so
            // travelTime must be read after both setters have run.
            tomography.setupRay(tomographyRay, shotX, shotY,
                    receiverX, receiverY);
            tomographyRay.setSourceElevation((float) shotZ);
            tomographyRay.setReceiverElevation((float) receiverZ, 0.0F);
            vtx = tomographyRay.travelTime;
            traceTable.putFloat(rowIndex, columnIndex, (float) vtx);
        } catch (Exception failure) {
            ExceptionMonitor.add(failure);
            throw failure;
        }
    }

    private static final String COLUMN_NAME = decode("");

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 36;
                    break;
                case 1:
                    mask = 118;
                    break;
                case 2:
                    mask = 69;
                    break;
                case 3:
                    mask = 61;
                    break;
                case 4:
                    mask = 78;
                    break;
                case 5:
                    mask = 86;
                    break;
                default:
                    mask = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (125 ^ mask));
        }
        return new String(chars).intern();
    }
}
