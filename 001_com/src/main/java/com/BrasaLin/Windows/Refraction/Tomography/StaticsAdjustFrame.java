/*
 * Copies per-trace static times from the current ensemble's headers into the refraction model's
 * shot or receiver table and into the database, then asks the model's FFT amplitude attribute to
 * refresh its statics. Both apply methods follow the same path: resolve the header entry and table
 * column once, map each trace's B value to a table row, write values that fall inside the accepted
 * range, and finish with the attribute's update call. Display strings come from a static array
 * that is built when the class loads, by XOR-unmasking.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.Tomography.FftAmplitudeAttribute;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Refraction.DelayTime.ConfigProvider;

public class StaticsAdjustFrame extends ConfigProvider
        implements ApplicationFrame
{
    @Override
    public String getTitle() { return strings_0[8]; }

    @Override
    public String getSubtitle() { return strings_0[7]; }

    @Override
    public String getTooltip() { return strings_0[5]; }

    @Override
    public boolean isAvailable() { return true; }


    public StaticsAdjustFrame(){
        super(2000);
    }

    @Override
    public void applyShotStatics() {
        int[] flags = TomographyUtils.controlFlags();
        // Any error is handed to ExceptionMonitor rather than thrown. Rows written before the
        // failure stay written, and the closing update call is skipped.
        try{
            // An empty ensemble leaves the table, the database and the attribute untouched.
            if(ensemble.traceCount() < 1) return ;
            RefractionModel model = RefractionModel.getInstance();
            FftAmplitudeAttribute attributes = model.getFftAmplitudeAttribute();
            // Without an FFT amplitude attribute there is nothing to refresh, so no values are
            // written either.
            if(attributes == null) return ;
            HashMap_Integers<FftAmplitudeAttribute.TraceStatics> statics = attributes.shotStatics;
            // The header entry index and the table column are looked up once, outside the loop,
            // and reused for every trace.
            int index = ensemble.dictionary().getEntryIndex(strings_0[1], strings_0[6]);
            HashMap_Integer shotIndexMap = model.shotIndexMap();
            Table_Abstract table = model.shotTable();
            int column = table.column_indexOfColumn(strings_0[3]);
            for(int jindex = 0; jindex < ensemble.traceCount(); jindex++) {
                EnsembleTrace trace = ensemble.trace(jindex);
                // The trace's B value does two jobs: it is the key into the shot index map, which
                // gives the table row, and it is the key passed to the database update.
                int shotIndex = shotIndexMap.get(trace.B);
                double staticTime = trace.header().getDouble(index);
                // without control flags nothing is written
                if (flags == null) return;
                // Only values strictly between -3000 and 3000 are stored. A value of 2999.9 is
                // written, while 3000 or -3000 leaves that shot's previous value in place.
                if (staticTime > -3000. && staticTime < 3000.) {
                    table.putDouble(shotIndex, column, staticTime);
                    getDatabaseConnection().updateDoubleAt(strings_0[9], strings_0[3], trace.B, staticTime);
                }
            }
            // This runs only after the whole loop completes, so the attribute refreshes once,
            // after every accepted value has been written.
            attributes.updateShotStatics();
        }catch(Exception e){ ExceptionMonitor.add(e); }
    }

    /**
     * Follows the same steps as applyShotStatics. Here the row comes from the receiver index map,
     * the value goes to the receiver table, and the attribute refreshes its receiver statics.
     */
    @Override
    public void applyReceiverStatics() {
        int[] flags = TomographyUtils.controlFlags();
        try{
            if(ensemble.traceCount() < 1) return ;
            RefractionModel model = RefractionModel.getInstance();
            FftAmplitudeAttribute attributes = model.getFftAmplitudeAttribute();
            if(attributes == null) return ;
            HashMap_Integers<FftAmplitudeAttribute.TraceStatics> statics = attributes.receiverStatics;
            int index = ensemble.dictionary().getEntryIndex(strings_0[0], strings_0[4]);
            HashMap_Integer recvIndexMap = model.receiverIndexMap();
            Table_Abstract table = model.receiverTable();
            int column = table.column_indexOfColumn(strings_0[10]);
            for(int jindex = 0; jindex < ensemble.traceCount(); jindex++) {
                EnsembleTrace trace = ensemble.trace(jindex);
                int recvIndex = recvIndexMap.get(trace.B);
                double staticTime = trace.header().getDouble(index);
                // without control flags nothing is written
                if (flags == null) return;
                if (staticTime > -3000. && staticTime < 3000.) {
                    table.putDouble(recvIndex, column, staticTime);
                    getDatabaseConnection().updateDoubleAt(strings_0[2], strings_0[3], trace.B, staticTime);
                }
            }
            attributes.updateReceiverStatics();
        }catch(Exception e){ ExceptionMonitor.add(e); }
    }

    private static final String[] strings_0 = tomography_StaticsAdjustFrame_Strings();

    private static String[] tomography_StaticsAdjustFrame_Strings(){
        String[] result = new String[11];
        // Pre-filling with empty strings keeps any slot that decoding does not reach from being
        // null.
        java.util.Arrays.fill(result, "");
        // The returned count is where the second run starts filling, so the two runs write
        // consecutive slots.
        int count = decodeStrings(result, 0, "", 5, 10);
        decodeStrings(result, count, "", 4, 113);
        return result;
    }

    // The first entry's length is given up front; every later entry is preceded by a char holding its length.
    private static int decodeStrings(String[] result, int count, String data, int firstLength, int key){
        int[] mask = {112, 42, 78, 80, 25, 6, 113};
        int length = firstLength;
        int pos = 0;
        while(true){
            // If the announced length runs past the end of data, the entry becomes empty. The next
            // step then ends the loop, because pos has moved past the end.
            char[] chars = (pos + length <= data.length() ? data.substring(pos, pos + length) : "").toCharArray();
            // Each char is XORed with key ^ mask[i % 7]. The mask therefore repeats every seven
            // chars within an entry and restarts at each new entry.
            for(int i = 0; i < chars.length; i++)
                chars[i] = (char)(chars[i] ^ (key ^ mask[i % 7]));
            // Interning lets equal decoded strings share one instance.
            result[count++] = new String(chars).intern();
            pos += length;
            // Returning the next free slot lets a caller chain another decode after this one.
            if(pos >= data.length()) return count;
            length = data.charAt(pos);
            pos++;
        }
    }
}
