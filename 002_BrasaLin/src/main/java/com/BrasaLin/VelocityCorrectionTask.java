/*
 * For one selected ensemble, collects first-break picks from the trace table and keeps those whose
 * implied velocity is plausible. It loads them into the shared velocity grid, interpolates and
 * smooths that grid, and replaces each result cell with 1000 divided by the matching sample cell.
 * It then hands the grid to both displays and appends a history entry. Columns, the ensemble
 * count, the grid and the displays all come from the inherited configuration, and the ensemble
 * number comes from the parameters. Every failure sets failed with a reason and returns false
 * instead of throwing.
 */
package com.BrasaLin;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Refraction.RefractionModel;

public class VelocityCorrectionTask extends AbstractWorkerTask {
    
    /**
     * Selects the fixed fill-and-smooth settings in execute; when false, passCount sets the
     * smoothing passes instead.
     */
    public boolean fillGaps = true;
    public int passCount = 1;
    public boolean applyWeights = false;
    /**
     * Used only when applyWeights is true.
     */
    public double weightScale = 2f;
    
    private static final String[] stringTable;

    // Decodes the XOR-encoded string table.
    static {
        String[] strings = new String[7];

        String s = "";
        int stage = -1;
        while (true) {
            char[] chars = s.toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 67;
                        break;
                    case 1:
                        key = 126;
                        break;
                    case 2:
                        key = 98;
                        break;
                    case 3:
                        key = 117;
                        break;
                    default:
                        key = 106;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            String decoded = new String(chars).intern();

            switch (stage) {
                case 0:
                    strings[1] = decoded;
                    s = "";
                    stage = 1;
                    continue;

                case 1:
                    strings[2] = decoded;
                    s = "";
                    stage = 2;
                    continue;

                case 2:
                    strings[3] = decoded;
                    s = "";
                    stage = 3;
                    continue;

                case 3:
                    strings[4] = decoded;
                    s = "";
                    stage = 4;
                    continue;

                case 4:
                    strings[5] = decoded;
                    s = "";
                    stage = 5;
                    continue;

                case 5:
                    strings[6] = decoded;
                    break;

                default:
                    strings[0] = decoded;
                    s = "";
                    stage = 0;
                    continue;
            }
            break;
        }
        stringTable = strings;
    }
    
    public VelocityCorrectionTask() {
        super();
        
        // The task starts disabled and already finished, and it processes rows in batches of 512.
        notifyOnLoad = true;
        taskName = stringTable[0];
        writesOutput = true;
        batchSize = 512;
        enabled = false;
        finished = true;
    }
    
    @Override
    public boolean execute(IProgressMonitor progressMonitor) {
        Exception ex;
        int i;
        int k;

        try {
            
            RefractionModel context = RefractionModel.instance();
            
            // Limits are in feet; for metric projects, dividing by 3.1 gives about 9354.8 and
            // 129.0.
            double maxVelocity = 29000d;
            double minVelocity = 400d;
            if (!context.units_feet()) {
                maxVelocity = maxVelocity / 3.1d;
                minVelocity = minVelocity / 3.1d;
            }
            
            TraceTable_Huge table = configuration.traceTable;

            parameters.string_get(stringTable[2], stringTable[4]);
            int ensembleNo = parameters.int_get(stringTable[6], 1);

            // Ensemble numbers are 1-based; anything outside 1 to ensembleCount skips all grid
            // work and falls through to the failure branch.
            if (ensembleNo >= 1 && ensembleNo <= configuration.ensembleCount) {

                // number of picks rejected for an out-of-range velocity
                int count = 0;

                DrawableItem drawable = configuration.velocityGrid;
                // Cleared first, so samples from an earlier run or another ensemble never mix into
                // this one.
                drawable.clear();

                for (long row = 0; row < table.rowCount(); ++row) {

                    int ensembleIndex = table.getInt(row, configuration.ensembleColumn);
                    // Only rows whose status column is zero are used.
                    boolean continuation = (table.getInt(row, configuration.statusColumn) == 0);

                    float offset = table.getFloat(row, configuration.offsetColumn);
                    float time = table.getFloat(row, configuration.timeColumn);

                    // The lower time bound of 0.1 also keeps the division below away from zero,
                    // and offsets under 10 are skipped without being counted.
                    if (continuation && ensembleNo == ensembleIndex && time >= 0.1f && time < 6000f) {
                        if (offset >= 10f) {
                            double V_d, U_d;
                            double velocity;

                            U_d = (1000d * offset);
                            V_d = time;
                            // For example, offset 1500 and time 500 give 1000 × 1500 / 500 = 3000,
                            // which passes both the feet limits and the metric limits.
                            velocity = U_d / V_d;

                            if (velocity >= minVelocity && velocity <= maxVelocity) {
                                i = table.getInt(row, configuration.inlineColumn);
                                k = table.getInt(row, configuration.crosslineColumn);

                                // The raw offset and time are stored, not the computed velocity;
                                // the velocity only decides whether the pick is accepted.
                                drawable.addSample(i, k, offset, time, 1f);
                            }
                            else {
                                // Counts only picks that passed every other filter and failed on
                                // velocity alone.
                                ++count;
                            }
                        }
                    }
                }

                System.out.println(stringTable[3] + count);

                // With fillGaps set, the interpolation argument 7 and five smoothing passes are
                // fixed, and passCount is ignored.
                if (fillGaps) {
                    drawable.interpolate(7d, true);
                    
                    drawable.smooth(5);
                }
                else {
                    drawable.interpolate(2d, true);
                    
                    drawable.smooth(passCount);
                }
            
                float[][] grid = drawable.resultGrid();
                float[][] xgrid = drawable.sampleGrid;
                int numInline = drawable.numInline();
                int numCrossline = drawable.numCrossline();

                // Each result cell becomes 1000 divided by the matching sample cell; for example,
                // 0.5 gives 2000, and a zero cell gives float infinity, not an exception.
                for (int inline = 0; inline < numInline; ++inline) {
                    for (int xline = 0; xline < numCrossline; ++xline) {
                        grid[inline][xline] = (1000f / xgrid[inline][xline]);
                    }
                }

                if (applyWeights) {
                    drawable.applyWeights(weightScale);
                }
            
                // Both displays receive the same grid object, then are redrawn and flagged as
                // modified.
                configuration.primaryDisplay.setGrid(drawable, ensembleNo);
                configuration.secondaryDisplay.setGrid(drawable, ensembleNo);
            
                configuration.primaryDisplay.refresh();
                configuration.secondaryDisplay.refresh();
            
                configuration.primaryDisplay.modified = true;
                configuration.secondaryDisplay.modified = true;
            
                History history = context.getHistory();
                // The entry carries the ensemble number and is saved to storage straight away.
                history.addWithTime(stringTable[5] + Integer.toString(ensembleNo));
                history.save();

                return true;
            }

            // Reached only for an out-of-range ensemble number, in which case the grid has not
            // been cleared and the displays are untouched.
            failureReason = stringTable[1];
            failed = true;
            return false;
        }
        catch (Exception eX) {
            ex = eX;
            ExceptionMonitor.add(ex);
            // getMessage can be null for exceptions built without a message, so failureReason may
            // be null here.
            failureReason = ex.getMessage();
            failed = true;
            return false;
        }
    }
}
