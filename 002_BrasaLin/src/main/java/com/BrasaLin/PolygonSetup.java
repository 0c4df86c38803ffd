/*
 * Checks a ResultDescriptor before polygon-based work and, for line-kind results, loads grid data
 * through GridLoader. In normal mode, where ProcessingLimits.limit is 0, a descriptor without a
 * polygon or with a nonzero count is rejected with an exception. The inside and outside flags can
 * be set only when the session has a range filter. Errors are recorded and then rethrown, so a
 * failed setup reaches the caller.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.PolygonUsage;
import com.BrasaLin.Refraction.RefractionModel;

public class PolygonSetup {

    protected ResultDescriptor settings;
    protected OffsetCurve helper = new OffsetCurve();

    protected boolean insideFlag;
    protected boolean outsideFlag;

    // XOR-encoded string table, decoded once at class load
    private static final String[] STRINGS = decode(new String[] { "", "" }, new int[] { 94, 28, 114, 125, 86 });

    private static String[] decode(String[] encoded, int[] keys) {
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                chars[pos] = (char) (chars[pos] ^ keys[pos % keys.length]);
            }
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    public PolygonSetup(ResultDescriptor settings) throws Exception {
        int debugMode = ProcessingLimits.limit;
        try {
            RefractionModel app = RefractionModel.getInstance();
            this.settings = settings;

            // setupState first holds whether a polygon exists and is then reused for the count;
            // for example, hasPolygon true with count 2 throws the second message.
            int setupState = this.settings.hasPolygon ? 1 : 0;
            if (debugMode == 0) {
                if (setupState == 0) {
                    throw new Exception(STRINGS[0]);
                }
                setupState = this.settings.count;
            }
            if (setupState != 0) {
                throw new Exception(STRINGS[1]);
            }

            // At most one flag can be true, since lineUsage cannot equal both Inside and Outside,
            // and both stay false without a range filter.
            this.insideFlag = ProjectSession.get().getRangeFilter() != null && settings.lineUsage == PolygonUsage.Inside;
            this.outsideFlag = ProjectSession.get().getRangeFilter() != null && settings.lineUsage == PolygonUsage.Outside;

            // The kind is compared with kindLine ignoring case; any other kind returns before grid
            // loading in normal mode.
            int lineMode = this.settings.kind.equalsIgnoreCase(this.settings.kindLine) ? 1 : 0;
            if (debugMode == 0) {
                if (lineMode == 0) {
                    return;
                }
                lineMode = 0;
            }
            // In normal mode lineMode has been reset to 0 at this point, so the column name is
            // always requested for 0.
            GridLoader.load(Pecos.getColNameVel(lineMode), this.settings.lineLength, settings.lineUsage);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            // The exception is rethrown after being recorded, so the constructor fails and no
            // partially set up object is returned.
            throw ex;
        }
    }
}
