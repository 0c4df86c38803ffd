/*
 * Copies one header value from each trace of the current ensemble into a named column of the
 * project's shot table or receiver table, and records each write in the tool's history.
 * updateShotTable and updateReceiverTable hand off to updateHighValues and updateLowValues. These
 * two follow the same steps and differ only in the index map, table, history label and change call
 * they use. Each trace's StackTraceID picks the target row through the index map, and values
 * outside the open range (-3000, 3000) are skipped.
 */
package com.BrasaLin;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;

public class ThresholdTraceUpdater extends AbstractTool implements ComponentInfo
{
    /**
     * Slot 0 names the target column, 1 and 2 identify the header entry, 3 and 4 label receiver
     * and shot history records, and 5, 6 and 7 give the title, detail and description.
     */
    private static final String[] labelTable;
    
    static {
        // decode the label strings one after another
        final String[] table = new String[8];
        int index = 0;
        // state starts at -1, so the first pass takes the default case; each case stores into
        // index and moves index and state one step, and case 6 stops the loop after slot 7, the
        // eighth, is filled.
        int state = -1;
    decode:
        while (true) {
            final int current = state;
            final char[] charArray = "".toCharArray();
            for (int length = charArray.length, i = 0; i < length; ++i) {
                final int key;
                switch (i % 5) {
                    case 0:
                        key = 44;
                        break;
                    case 1:
                        key = 97;
                        break;
                    case 2:
                        key = 119;
                        break;
                    case 3:
                        key = 61;
                        break;
                    default:
                        key = 89;
                        break;
                }
                charArray[i] ^= (char) key;
            }
            final String intern = new String(charArray).intern();
            switch (current) {
                default: {
                    table[index] = intern;
                    index = 1;
                    state = 0;
                    continue;
                }
                case 0: {
                    table[index] = intern;
                    index = 2;
                    state = 1;
                    continue;
                }
                case 1: {
                    table[index] = intern;
                    index = 3;
                    state = 2;
                    continue;
                }
                case 2: {
                    table[index] = intern;
                    index = 4;
                    state = 3;
                    continue;
                }
                case 3: {
                    table[index] = intern;
                    index = 5;
                    state = 4;
                    continue;
                }
                case 4: {
                    table[index] = intern;
                    index = 6;
                    state = 5;
                    continue;
                }
                case 5: {
                    table[index] = intern;
                    index = 7;
                    state = 6;
                    continue;
                }
                case 6: {
                    table[index] = intern;
                    break decode;
                }
            }
        }
        labelTable = table;
    }
    
    @Override
    public String getTitle() {
        // getDetail returns slot 6 and getDescription slot 7, the reverse of their order in the
        // class.
        return ThresholdTraceUpdater.labelTable[5];
    }
    
    @Override
    public String getDescription() {
        return ThresholdTraceUpdater.labelTable[7];
    }
    
    @Override
    public String getDetail() {
        return ThresholdTraceUpdater.labelTable[6];
    }
    
    @Override
    public boolean isAvailable() {
        // Always reports the tool as available, with no check on the ensemble or project.
        return true;
    }
    
    public ThresholdTraceUpdater() {
        super(2000);
    }
    
    @Override
    public void updateShotTable() { updateHighValues(); }

    @Override
    public void updateReceiverTable() { updateLowValues(); }

    @Override
    public void updateHighValues() {
        // guard is read once from MainPanel. When it is non-zero, the null check on
        // calibrationModel is skipped and the loop returns after reading the first trace, before
        // any write.
        final int guard = MainPanel.guard;
        try {
            // An empty ensemble returns at once, so shotsChanged is not called.
            if (this.ensemble.traceCount() < 1) {
                return;
            }
            final RefractionModel context = RefractionModel.instance();
            final CalibrationModel calibrationModel = ProjectSession.get().getHeaderCache();
            if (guard == 0) {
                if (calibrationModel == null) {
                    return;
                }
            }
            final HashMap_Integers shotEntries = calibrationModel.shotEntries;
            // The header entry is looked up once from its two labels and reused for every trace.
            final int entryIndex = this.ensemble.dictionary().getEntryIndex(ThresholdTraceUpdater.labelTable[1], ThresholdTraceUpdater.labelTable[2]);
            final HashMap_Integer shotIndex = context.shotIndexMap();
            final Table_Abstract shotTable = context.shotTable();
            final int columnIndex = shotTable.column_indexOfColumn(ThresholdTraceUpdater.labelTable[0]);
            int i = 0;
            while (i < this.ensemble.traceCount()) {
                final EnsembleTrace trace = this.ensemble.trace(i);
                // The trace's StackTraceID is mapped to its row in the shot table, where the
                // header value read at entryIndex is written.
                final int row = shotIndex.get(trace.StackTraceID);
                final double value = trace.header().getDouble(entryIndex);
                if (guard != 0) {
                    return;
                }
                // only values inside (-3000, 3000) are written
                if (value > -3000.0 && value < 3000.0) {
                    shotTable.putDouble(row, columnIndex, value);
                    this.history().record(ThresholdTraceUpdater.labelTable[4], ThresholdTraceUpdater.labelTable[0], trace.StackTraceID, value);
                }
                ++i;
                if (guard != 0) {
                    break;
                }
            }
            // shotsChanged is called once after the loop, whether or not any value was written.
            calibrationModel.shotsChanged();
        }
        catch (Exception ex) {
            // Errors are logged and not rethrown; rows written before the failure stay written and
            // shotsChanged is skipped.
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void updateLowValues() {
        // Follows updateHighValues step by step, using the receiver index map, the receiver table,
        // the history label in slot 3 and receiversChanged.
        final int guard = MainPanel.guard;
        try {
            if (this.ensemble.traceCount() < 1) {
                return;
            }
            final RefractionModel context = RefractionModel.instance();
            final CalibrationModel calibrationModel = ProjectSession.get().getHeaderCache();
            if (guard == 0) {
                if (calibrationModel == null) {
                    return;
                }
            }
            final HashMap_Integers receiverEntries = calibrationModel.receiverEntries;
            final int entryIndex = this.ensemble.dictionary().getEntryIndex(ThresholdTraceUpdater.labelTable[1], ThresholdTraceUpdater.labelTable[2]);
            final HashMap_Integer receiverIndex = context.receiverIndexMap();
            final Table_Abstract receiverTable = context.receiverTable();
            final int columnIndex = receiverTable.column_indexOfColumn(ThresholdTraceUpdater.labelTable[0]);
            int i = 0;
            while (i < this.ensemble.traceCount()) {
                final EnsembleTrace trace = this.ensemble.trace(i);
                // StackTraceID here picks a row of the receiver table through the receiver index
                // map.
                final int row = receiverIndex.get(trace.StackTraceID);
                final double value = trace.header().getDouble(entryIndex);
                if (guard != 0) {
                    return;
                }
                // only values inside (-3000, 3000) are written
                if (value > -3000.0 && value < 3000.0) {
                    receiverTable.putDouble(row, columnIndex, value);
                    this.history().record(ThresholdTraceUpdater.labelTable[3], ThresholdTraceUpdater.labelTable[0], trace.StackTraceID, value);
                }
                ++i;
                if (guard != 0) {
                    break;
                }
            }
            // receiversChanged is called once after all traces, even if every value fell outside
            // the range.
            calibrationModel.receiversChanged();
        }
        catch (Exception ex) {
            // As in updateHighValues, a failure partway keeps earlier writes and skips
            // receiversChanged.
            ExceptionMonitor.add(ex);
        }
    }
}
