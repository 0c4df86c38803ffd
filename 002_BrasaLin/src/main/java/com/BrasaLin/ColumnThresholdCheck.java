/*
 * Checks one float column of a trace table, one row per call, and overwrites values judged out of
 * range with -9999, counting each overwrite in clampCount. The column is resolved by name once in
 * the constructor; a missing column gets index -999, which makes every check return at once. Four
 * flags select the tests. The constructor turns them all off, so nothing is clamped until a caller
 * enables one.
 */
package com.BrasaLin;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;

public class ColumnThresholdCheck extends TraceTableWriterBase
{
    protected int columnIndex;
    public int clampCount;
    public boolean highEnabled;
    public boolean lowEnabled;
    public boolean spikeEnabled;
    public boolean stuckEnabled;
    
    @Override
    public void finish() throws Exception {
    }
    
    @Override
    public void checkAndClamp() throws Exception {
        try {
            if (this.columnIndex < 0) {
                return;
            }
            final float value = this.traceTable.getFloat(this.currentRow, this.columnIndex);
            // Values below -200 are skipped, so a cell already clamped to -9999 is never counted
            // again.
            if (value < -200.0f) {
                return;
            }
            this.statistics.compute(this.position, this.position, this.span);
            // With at least one sample, only the high test can apply: a value farther from the
            // reference than the tolerance is clamped, e.g. reference 10, tolerance 2 and value 13
            // give deviation 3, so it is clamped. The low, spike and stuck tests apply only when
            // there are no samples.
            if (this.statistics.sampleCount >= 1) {
                if (!this.highEnabled) {
                    return;
                }
                final double deviation = Math.abs(this.statistics.reference - value);
                final double tolerance = this.statistics.tolerance();
                if (deviation > tolerance) {
                    this.traceTable.putFloat(this.currentRow, this.columnIndex, -9999.0f);
                    ++this.clampCount;
                }
                return;
            }
            // With no samples, an enabled low test clamps without further checks; otherwise the
            // spike test and then the stuck test are tried, so at most one clamp happens per call.
            if (this.lowEnabled) {
                this.traceTable.putFloat(this.currentRow, this.columnIndex, -9999.0f);
                ++this.clampCount;
                return;
            }
            if (this.spikeEnabled && this.statistics.spikeDetected) {
                this.traceTable.putFloat(this.currentRow, this.columnIndex, -9999.0f);
                ++this.clampCount;
                return;
            }
            if (this.stuckEnabled && this.statistics.stuckDetected) {
                this.traceTable.putFloat(this.currentRow, this.columnIndex, -9999.0f);
                ++this.clampCount;
            }
        }
        catch (Exception ex) {
            // Failures are logged to ExceptionMonitor and rethrown to the caller.
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    
    public ColumnThresholdCheck(final ITraceTable table, final String s) throws Exception {
        super();
        this.clampCount = 0;
        this.highEnabled = false;
        this.lowEnabled = false;
        this.spikeEnabled = false;
        this.stuckEnabled = false;
        try {
            if (table.column_exists(s)) {
                this.columnIndex = table.column_indexOfColumn(s);
            }
            else {
                this.columnIndex = -999;
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
}
