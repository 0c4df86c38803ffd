/*
 * Copies per-trace static values from the headers of the current trace ensemble into the shot or
 * receiver table of the current refraction model and into the matching database column. It then
 * asks the tomography statics data to refresh. Both apply methods follow the same path: resolve
 * the header entry and the target column once, map each trace's gather key to a table row, filter
 * the value by range, and write it to the in-memory table and the database. The refresh happens
 * only after that loop. Titles, header entry names, table names and column names all come from a
 * label table built once in the static initializer. Errors at any step are handed to
 * ExceptionMonitor rather than propagated.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.Tomography.VNS.TomographyStaticsData;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Refraction.DelayTime.ConfigProvider;

/**
 * Acts both as an application frame with a title, tooltip and icon that is always available, and
 * as the config provider whose ensemble supplies the traces read by the apply methods.
 */
public class StaticCorrectionTask extends ConfigProvider implements ApplicationFrame
{
    /**
     * Label table filled by the static initializer; the getters and both apply methods index into
     * it by fixed positions, so reordering entries changes which title, header entry, table or
     * column is used.
     */
    private static final String[] labels;

    // Decodes the packed label table
    static {
        // The slots are pre-filled with empty strings, so any index that receives no decoded text
        // reads as empty rather than null.
        final String[] decoded = new String[11];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\b';
        int pos = -1;
        outer:
        while (true) {
            int seed = 84;
            ++pos;
            // Chunks are length-prefixed: after a chunk, pos lands on the char holding the next
            // chunk's length, and the following ++pos steps past it before the substring is taken;
            // a chunk that would run past the end becomes empty.
            String chunk = (pos + chunkLength <= packed.length() ? packed.substring(pos, pos + chunkLength) : "");
            int pass = -1;
            while (true) {
                final char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; ++j) {
                    final int key;
                    // Each char is XORed with seed XOR a key that cycles with period seven by
                    // position, so under seed 84 the chars at positions 0 and 7 are both XORed
                    // with 84 ^ 100.
                    switch (j % 7) {
                        case 0:
                            key = 100;
                            break;
                        case 1:
                            key = 121;
                            break;
                        case 2:
                            key = 40;
                            break;
                        case 3:
                            key = 21;
                            break;
                        case 4:
                            key = 27;
                            break;
                        case 5:
                            key = 9;
                            break;
                        default:
                            key = 56;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (seed ^ key));
                }
                final String text = new String(chars).intern();
                // pass is -1 while the first source is read and 0 after the switch below; in pass
                // 0, reaching the end publishes the table and leaves both loops.
                if (pass == 0) {
                    decoded[count++] = text;
                    if ((pos += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(pos);
                    }
                    else {
                        labels = decoded;
                        break outer;
                    }
                }
                else {
                    decoded[count++] = text;
                    if ((pos += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(pos);
                        continue outer;
                    }
                    // When the first source runs out, decoding switches to a second source with
                    // seed 97 and a fresh starting chunk length, then continues in pass 0.
                    packed = "";
                    packedLength = "".length();
                    chunkLength = '\b';
                    pos = -1;
                }
                seed = 97;
                ++pos;
                chunk = (pos + chunkLength <= packed.length() ? packed.substring(pos, pos + chunkLength) : "");
                pass = 0;
            }
        }
    }
    
    @Override
    public String getTitle() {
        return StaticCorrectionTask.labels[4];
    }
    
    @Override
    public String getTooltip() {
        return StaticCorrectionTask.labels[8];
    }
    
    @Override
    public String getIconPath() {
        return StaticCorrectionTask.labels[5];
    }
    
    @Override
    public boolean isAvailable() {
        return true;
    }
    
    public StaticCorrectionTask() {
        super(4000);
    }
    
    /**
     * Writes each trace's header static into the shot table column and the database; returns with
     * no changes when the ensemble is empty or the model has no tomography data.
     */
    @Override
    public void applyShotStatics() {
        final RefractionModel[] flags = ElevationCorrectionPanel.guardModels();
        try {
            // The early exits come before any model lookup, so an empty ensemble never touches the
            // model.
            if (this.ensemble.traceCount() < 1) {
                return;
            }
            final RefractionModel model = RefractionModel.current();
            final TomographyStaticsData statics = model.getTomographyData();
            if (statics == null) {
                return;
            }
            final HashMap_Integers<TomographyStaticsData.StaticsEntry> shotStatics = statics.shotStatics;
            // The header entry index and the column index are resolved once and reused for every
            // trace.
            final int entryIndex = this.ensemble.dictionary().getEntryIndex(StaticCorrectionTask.labels[7], StaticCorrectionTask.labels[9]);
            final HashMap_Integer rowIndexMap = model.shotIndexMap();
            final Table_Abstract shotTable = model.shotTable();
            final int column = shotTable.column_indexOfColumn(StaticCorrectionTask.labels[2]);
            int i = 0;
            while (i < this.ensemble.traceCount()) {
                final EnsembleTrace trace = this.ensemble.trace(i);
                // Rows are keyed by gatherKey, so several traces sharing a key write the same row
                // and the last in-range value wins.
                final int rowIndex = rowIndexMap.get(trace.gatherKey);
                final double staticValue = trace.header().getDouble(entryIndex);
                try {
                    if (flags != null) {
                        return;
                    }
                    // Only values strictly inside +/-3000 are taken over
                    if (staticValue > -3000.0 && staticValue < 3000.0) {
                        // Both stores are updated per trace: a value of 2999.5 lands in both,
                        // while -3000.0 fails the first test and neither store changes.
                        shotTable.putDouble(rowIndex, column, staticValue);
                        this.getDatabaseConnection().updateDoubleAt(StaticCorrectionTask.labels[3], StaticCorrectionTask.labels[2], trace.gatherKey, staticValue);
                    }
                }
                catch (Exception ex) {
                    // The exception is thrown here, leaves the loop and is recorded by the outer
                    // catch; rows already written stay written and refreshShots is skipped.
                    throw rethrown(ex);
                }
                ++i;
                if (flags != null) {
                    break;
                }
            }
            // The refresh runs once, after all rows have been written.
            statics.refreshShots();
        }
        catch (Exception ex2) {
            ExceptionMonitor.add(ex2);
        }
    }
    
    /**
     * Mirrors applyShotStatics for receivers, using the receiver index map, receiver table, its
     * own header entry and table column. The database write reuses the column label of the shot
     * path but names a different table.
     */
    @Override
    public void applyReceiverStatics() {
        final RefractionModel[] flags = ElevationCorrectionPanel.guardModels();
        try {
            if (this.ensemble.traceCount() < 1) {
                return;
            }
            final RefractionModel model = RefractionModel.current();
            final TomographyStaticsData statics = model.getTomographyData();
            if (statics == null) {
                return;
            }
            final HashMap_Integers<TomographyStaticsData.StaticsEntry> receiverStatics = statics.receiverStatics;
            final int entryIndex = this.ensemble.dictionary().getEntryIndex(StaticCorrectionTask.labels[6], StaticCorrectionTask.labels[1]);
            final HashMap_Integer rowIndexMap = model.receiverIndexMap();
            final Table_Abstract receiverTable = model.receiverTable();
            final int column = receiverTable.column_indexOfColumn(StaticCorrectionTask.labels[10]);
            int i = 0;
            while (i < this.ensemble.traceCount()) {
                final EnsembleTrace trace = this.ensemble.trace(i);
                // As with shots, traces sharing a gatherKey overwrite the same receiver row in
                // order.
                final int rowIndex = rowIndexMap.get(trace.gatherKey);
                final double staticValue = trace.header().getDouble(entryIndex);
                try {
                    if (flags != null) {
                        return;
                    }
                    // Only values strictly inside +/-3000 are taken over
                    if (staticValue > -3000.0 && staticValue < 3000.0) {
                        receiverTable.putDouble(rowIndex, column, staticValue);
                        this.getDatabaseConnection().updateDoubleAt(StaticCorrectionTask.labels[0], StaticCorrectionTask.labels[2], trace.gatherKey, staticValue);
                    }
                }
                catch (Exception ex) {
                    throw rethrown(ex);
                }
                ++i;
                if (flags != null) {
                    break;
                }
            }
            // Runs only when the loop completes without an exception.
            statics.refreshReceivers();
        }
        catch (Exception ex2) {
            ExceptionMonitor.add(ex2);
        }
    }
    
    /**
     * Returns its argument unchanged so callers can write throw rethrown(ex); the enclosing try in
     * each apply method catches what is thrown.
     */
    private static Exception rethrown(final Exception ex) {
        return ex;
    }
}
