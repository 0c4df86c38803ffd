/*
 * Fills one trace-table column with a value computed from each row's distance, one float per row.
 * The column index is looked up by name on first use and cached in columnIndex; finish has nothing
 * to release.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;

public class AttenuationColumn extends AbstractTraceScanner {

    public double scaleFactor = 3000.0;
    public double exponent = 2.0;

    protected int columnIndex = -9999;

    public boolean enabled = false;

    @Override
    public void finish() throws Exception {
    }
    
    @Override
    public void processRow() throws Exception {
        try {
            if (columnIndex < 0) {
                // A negative columnIndex means unresolved, so once a lookup returns a non-negative
                // index it is reused for every later row.
                columnIndex = traceTable.column_indexOfColumn(COLUMN_NAME);
            }
            float attenuation = 0.0f;
            double shotX = 0.0;
            double shotY = 0.0;
            double receiverX = distance;
            // focus is only used squared, so its sign does not matter; with the defaults it is
            // -1500.
            double focus = -scaleFactor / exponent;
            double depth = 0.0;
            double c = (receiverX + shotX) / 2.0;
            double u = Math.sqrt(0.25 * distance * distance + focus * focus);
            double y1 = u + c - shotX;
            double y2 = u + c - receiverX;
            // Since shotX is 0, y1 = u + d/2 and y2 = u - d/2. With the defaults and d = 2000, u ≈
            // 1802.8, and ln(2802.8 / 802.8) / 2 ≈ 0.625, which stores 625; at d = 0 the ratio is
            // 1 and the value is 0.
            attenuation = 1000f * (float) (Math.log(y1 / y2) / exponent);
            traceTable.putFloat(rowIndex, columnIndex, attenuation);            
        } catch (Exception failure) {
            ExceptionMonitor.add(failure);
            throw failure;
        }
    }

    private static final String COLUMN_NAME = decode("");

    /**
     * XORs each character with 114 combined with one of seven masks chosen by position modulo 7,
     * then interns the result.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 31;
                    break;
                case 1:
                    mask = 41;
                    break;
                case 2:
                    mask = 27;
                    break;
                case 3:
                    mask = 4;
                    break;
                case 4:
                    mask = 40;
                    break;
                case 5:
                    mask = 123;
                    break;
                default:
                    mask = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (114 ^ mask));
        }
        return new String(chars).intern();
    }
}
