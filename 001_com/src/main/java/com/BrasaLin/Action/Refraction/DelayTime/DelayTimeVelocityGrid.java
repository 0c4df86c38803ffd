/*
 * Rebuilds the velocity grid shown for one line of the delay-time data from the picks in its trace
 * table. execute checks the requested line, clears the shared grid, and adds each accepted pick as
 * a distance/time sample at its inline and crossline cell. It then interpolates and smooths the
 * grid. The grid values are rewritten as velocities from the grid's slowness, optionally scaled
 * and clipped, and handed to the map and section views, after which the project is updated and a
 * history entry is saved.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.RefractionModel;

public class DelayTimeVelocityGrid extends BaseAction
{
    /**
     * When blur is set, the interpolation and smoothing settings are fixed; otherwise blurFactor
     * sets the smoothing.
     */
    public boolean blur = true, scaleEnabled = false, clipEnabled = false;
    public int blurFactor = 1;
    /**
     * scale is used only when scaleEnabled is set, and minLimit/maxLimit only when clipEnabled is
     * set.
     */
    public double scale = 2, minLimit = 30, maxLimit = 30000;
    private static final String[] strings;

    static
    {
        // Seven slots are filled with the same chunked XOR scheme, starting with length 61 and key
        // 33, then a second source with length 8 and key 51.
        String[] decoded = new String[7];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 61;
        int position = -1;
        int key = 33;
        boolean lastPart = false;

        // Each chunk after the first is preceded by its length and XOR-masked
        while (true)
        {
            position++;
            char[] chars = packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length())).toCharArray();

            for (int i = 0; i < chars.length; i++)
            {
                int mask;
                switch (i % 7)
                {
                    case 0:
                        mask = 35;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 90;
                        break;
                    case 3:
                        mask = 76;
                        break;
                    case 4:
                        mask = 88;
                        break;
                    case 5:
                        mask = 86;
                        break;
                    default:
                        mask = 84;
                        break;
                }
                chars[i] = (char)(chars[i] ^ (key ^ mask));
            }

            decoded[count++] = new String(chars).intern();
            position += chunkLength;

            if (position < packedLength)
            {
                chunkLength = packed.charAt(position);
            }
            else if (!lastPart)
            {
                packed = "";
                packedLength = packed.length();
                chunkLength = 8;
                position = -1;
                key = 51;
                lastPart = true;
            }
            else
            {
                break;
            }
        }

        strings = decoded;
    }

    {
        actionName = strings[4];
    }

    @Override
    public boolean execute(IProgressMonitor progress)
    {
        RefractionModel[] aModel = RefractionModel.getModels();

        try
        {
            RefractionModel model = RefractionModel.current();

            // Accepted pick velocities are 400 to 29000 for feet models; otherwise both are
            // divided by 3.1, giving about 129 to 9355.
            double min = 400, max = 29000;

            if (!model.units_feet())
            {
                min /= 3.1;
                max /= 3.1;
            }

            TraceTable_Huge traceTable = delayTimes.traceTable;

            parameters.string_get(strings[6], strings[5]);
            int line = parameters.int_get(strings[2], 1);

            // An out-of-range line is rejected before grid.clear runs, so the existing grid is
            // left untouched.
            if (line < 1 || line > delayTimes.lineCount)
            {
                errorMessage = strings[1];
                failed = true;
                return false;
            }

            ExecutionFlags grid = delayTimes.velocityGrid;

            // The grid is cleared so it holds only this run's picks.
            grid.clear();

            int e = 0;

            for (long i = 0; i < traceTable.rowCount(); i++)
            {
                int traceLine = traceTable.getInt(i, delayTimes.lineColumn);
                float time = traceTable.getFloat(i, delayTimes.timeColumn);
                float dist = traceTable.getFloat(i, delayTimes.distanceColumn);

                int gnd = traceTable.getInt(i, delayTimes.groundColumn);

                // Only non-ground picks on the chosen line with time in [0.1, 6000) and distance
                // of at least 10 are used; the negated comparisons also reject NaN values.
                if (gnd != 0 || line != traceLine || !(time >= 0.1f) || !(time < 6000f) || !(dist >= 10))
                    continue;

                // Example: distance 500 and time 250 give 1000 * 500 / 250 = 2000.
                double velocity = 1000 * dist / time;

                // Picks outside the accepted velocity range are only counted
                if (velocity < min || velocity > max)
                {
                    e++; continue;
                }

                int m = traceTable.getInt(i, delayTimes.inlineColumn);
                int n = traceTable.getInt(i, delayTimes.crosslineColumn);

                // Each accepted pick goes to the cell given by its inline and crossline columns.
                grid.addSample(m, n, dist, time, 1);
            }

            System.out.println(strings[3] + e);

            if (blur)
            {
                // With blur set, the fixed settings are 7.0 and 5; otherwise 2.0 and blurFactor
                // are used.
                grid.interpolate(7.0, true);
                grid.smooth(5);
            }
            else
            {
                grid.interpolate(2.0, true);
                grid.smooth(blurFactor);
            }

            float[][] gridVelocities = grid.values();
            float[][] gridSlowness = grid.slowness;

            int numLines = grid.numInline(), numTraces = grid.numCrossline();

            // Convert slowness to velocity
            for (int l = 0; l < numLines; l++)
            {
                for (int p = 0; p < numTraces; p++)
                {
                    // Example: a slowness of 0.5 gives 2000. The division is in float, so a zero
                    // slowness gives Infinity rather than an exception.
                    gridVelocities[l][p] = 1000 / gridSlowness[l][p];
                }
            }

            // Scaling runs before clipping, so the limits bound the scaled values.
            if (scaleEnabled)
            {
                grid.scale(scale);
            }

            if (clipEnabled)
            {
                grid.clip((float)minLimit, (float)maxLimit, PolygonUsage.NotUsed, null);
            }

            // Both views receive the grid and the line, then are refreshed, repainted and flagged
            // as changed.
            delayTimes.mapView.setGrid(grid, line);
            delayTimes.sectionView.setGrid(grid, line);

            delayTimes.mapView.refresh();
            delayTimes.sectionView.refresh();

            delayTimes.mapView.repaint();
            delayTimes.sectionView.repaint();

            model.project().update();

            delayTimes.mapView.changed = true;
            delayTimes.sectionView.changed = true;

            History history = model.getHistory();

            String lineName = Integer.toString(line);
            // The history entry names the line number and is saved immediately.
            history.addWithTime(strings[0] + lineName);
            history.save();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }

        return true;
    }
}
