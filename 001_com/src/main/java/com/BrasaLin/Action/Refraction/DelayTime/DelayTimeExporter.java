/*
 * Builds a gridded interval-velocity volume from the current refraction model and writes it as a
 * SEG-Y file in the project folder, with one ensemble per grid line and one trace per grid point.
 * execute loads the surface elevation and every layer's elevation and velocity as grids that share
 * one grid geometry. It takes the elevation span from the top of the surface to the bottom of the
 * deepest boundary, pads it, and snaps it to multiples of gridSpacing. Each trace then holds one
 * velocity per sample, going down from the padded top, taken from the layer whose elevation
 * interval contains that sample. The exporter fields and header dictionary are all set before
 * prepareFile, and ensembles are appended only after it.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.RefractionModel;

import java.util.ArrayList;
import java.util.List;

public class DelayTimeExporter extends BaseAction
{
    protected double spacingX = 100, spacingY = 100, maxDistance = 10000, upperBound = Double.MAX_VALUE, lowerBound = Double.MIN_VALUE, searchRadius = 200;
    /**
     * Vertical sample interval in elevation units; execute overwrites it with 10 for feet models
     * or 2.5 otherwise.
     */
    protected float gridSpacing = 10;
    /**
     * Recomputed by execute from the padded elevation span before any buffer is sized from it.
     */
    protected int samples = 100, step = 1;
    /**
     * profileValues is one reusable buffer of length samples, refilled for each grid point before
     * it is inserted into that point's trace.
     */
    protected float[] profileValues, profileTimes;
    protected ExecutionFlags surfaceGrid, layerGrid, depthGrid, velocityGrid, delayGrid;
    protected float[][] surfaceValues, layerValues, depthValues, velocityValues, delayValues;
    protected boolean enabled = true;
    /**
     * Lookup table filled once by the static block and read by fixed index for the action name,
     * column names, header labels, the text header and the file suffix.
     */
    private static final String[] strings;

    static
    {
        // Slots are prefilled so any slot the loop does not reach is an empty string rather than
        // null.
        String[] decoded = new String[16];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 20;
        int position = -1;
        int key = 12;
        boolean lastPart = false;

        // Each chunk after the first is preceded by its length and XOR-masked
        while (true)
        {
            // position starts at -1 so the first pass reads from 0; on later passes this increment
            // steps over the length character read at the end of the previous pass.
            position++;
            // Both bounds are clamped, so a length that runs past the end yields a shorter chunk
            // instead of an exception.
            char[] chars = packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length())).toCharArray();

            for (int i = 0; i < chars.length; i++)
            {
                int mask;
                switch (i % 7)
                {
                    case 0:
                        mask = 66;
                        break;
                    case 1:
                        mask = 58;
                        break;
                    case 2:
                        mask = 54;
                        break;
                    case 3:
                        mask = 51;
                        break;
                    case 4:
                        mask = 33;
                        break;
                    case 5:
                        mask = 15;
                        break;
                    default:
                        mask = 94;
                        break;
                }
                // Each character is XORed with the current key combined with a mask chosen by the
                // character's index modulo 7.
                chars[i] = (char)(chars[i] ^ (key ^ mask));
            }

            // Chunks fill slots in the order they are read, across both sources, so a slot index
            // is the chunk's position in that sequence.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;

            if (position < packedLength)
            {
                // The character just after a chunk gives the next chunk's length.
                chunkLength = packed.charAt(position);
            }
            else if (!lastPart)
            {
                packed = "";
                packedLength = packed.length();
                chunkLength = 23;
                position = -1;
                key = 30;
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
        // The action requires a loaded model but no selected line.
        needsModel = true;
        actionName = strings[1];
        needsLine = false;
        bufferSize = 512;
    }

    @Override
    protected void onParametersLoaded()
    {
    }

    @Override
    public boolean execute(IProgressMonitor progress)
    {
        RefractionModel[] aModel = RefractionModel.getModels();

        try
        {
            RefractionModel model = RefractionModel.current();

            // prepareGrid is given a clone rather than the model's own conversion object, and
            // every grid below is built on that clone.
            Grid3D_Conversion refGrid = model.gridConversion().clone();
            ColumnLogger.prepareGrid(refGrid);

            gridSpacing = 10;

            if (!model.units_feet())
                gridSpacing = 2.5F;

            // The elevation list gets elevLayers + 1 grids (surface at index 0), and so does the
            // velocity list, so velocity i belongs to the layer just below elevation i.
            int elevLayers = model.getDelayTimeFile().getCount();
            List<float[][]> elevationList = new ArrayList<>();
            List<float[][]> velocityList = new ArrayList<>();
            ExecutionFlags grid;
            ExecutionFlags gridAsc = new ExecutionFlags(refGrid);
            // gridAsc is kept after loading because its xAt/yAt give each trace's coordinates
            // later.
            ColumnLogger.loadColumn(grid = gridAsc, strings[4], 2);
            elevationList.add(grid.values());
            for (int i = 1; i <= elevLayers; i++)
            {
                grid = new ExecutionFlags(refGrid);
                ColumnLogger.loadColumn(grid, Pecos.getColNameElev(i), 2);
                elevationList.add(grid.values());
            }
            for (int i = 0; i <= elevLayers; i++)
            {
                grid = new ExecutionFlags(refGrid);
                ColumnLogger.loadColumn(grid, Pecos.getColNameVel(i), 2);
                velocityList.add(grid.values());
            }

            float[][] surfaceElev = elevationList.get(0);
            float[][] deepestElev = elevationList.get(elevLayers);

            // All grids are built on refGrid, so the surface grid's dimensions apply to all of
            // them; a grid with no lines throws at [0], which the catch turns into a failed
            // result.
            int lines = surfaceElev.length, points = surfaceElev[0].length;
            float highestSurface = -1e20f, lowestSurface = 1e20f;

            for (int l = 0; l < lines; l++)
            {
                for (int p = 0; p < points; p++)
                {
                    // The top of the span comes from the surface and the bottom from the deepest
                    // boundary, so every layer fits inside it.
                    if (surfaceElev[l][p] > highestSurface)
                        highestSurface = surfaceElev[l][p];

                    if (deepestElev[l][p] < lowestSurface)
                        lowestSurface = deepestElev[l][p];
                }
            }

            int topInterval, deepestInterval;

            // Feet example: top 523 + 100 = 623, 623 / 10 truncates to 62, giving a top of 620;
            // bottom 300 - 1000 = -700, giving interval -70; the int cast truncates toward zero,
            // so a negative bottom such as -705 rounds up to -700.
            highestSurface += gridSpacing * 10; // Extra space at top
            topInterval = (int)(highestSurface / gridSpacing);
            highestSurface = topInterval * gridSpacing;

            lowestSurface -= gridSpacing * 100; // Extra space at bottom
            deepestInterval = (int)(lowestSurface / gridSpacing);
            lowestSurface = deepestInterval * gridSpacing;

            // Inclusive count of both ends: 62 - (-70) + 1 = 133 samples in the example above.
            samples = topInterval - deepestInterval + 1;

            profileValues = new float[samples];
            profileTimes = new float[samples];

            Segy_Exporter exportSegy = new Segy_Exporter();
            // Output goes to the project path plus a fixed suffix.
            exportSegy.fileName = model.projectPath() + strings[14];
            exportSegy.sampleInterval = gridSpacing;
            exportSegy.numSamples = samples;

            // Fill dictionary by hand

            exportSegy.dictionary = new Segy_Dictionary();
            // Five Int trace-header entries at byte positions 200 to 216, four apart, each without
            // modification.
            exportSegy.dictionary.addEntry(strings[3], strings[7], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
            exportSegy.dictionary.addEntry(strings[10], strings[11], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
            exportSegy.dictionary.addEntry(strings[10], strings[6], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
            exportSegy.dictionary.addEntry(strings[10], strings[8], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
            exportSegy.dictionary.addEntry(strings[10], strings[13], DataType.Int, DataType.Int, 216, Segy_Dictionary.Modification.None, 1);

            // The text header records the top elevation and the spacing, so sample i can be mapped
            // back to elevation highestSurface - i * gridSpacing.
            exportSegy.textHeader.add(strings[0] + highestSurface);
            exportSegy.textHeader.add(strings[15] + gridSpacing);

            exportSegy.prepareFile();

            // Write
            for (int l = 0; l < lines; l++)
            {
                // Progress is reported before each line is written, so it reaches 100 * (lines -
                // 1) / lines rather than 100.
                setPercentDone(100.0 * l / lines);

                Ensemble exportEnsemble = new Ensemble();

                // Each line gets a fresh ensemble, and the returned indices address these entries
                // in that ensemble's trace headers.
                int mapping_X = exportEnsemble.dictionary().addEntry(strings[10], strings[9], DataType.Int);
                int mapping_Y = exportEnsemble.dictionary().addEntry(strings[10], strings[2], DataType.Int);
                int mapping_Line = exportEnsemble.dictionary().addEntry(strings[10], strings[5], DataType.Int);
                int mapping_Point = exportEnsemble.dictionary().addEntry(strings[10], strings[12], DataType.Int);
                int mapping_DepthOfRefractor = exportEnsemble.dictionary().addEntry(strings[10], strings[13], DataType.Int);

                for (int p = 0; p < points; p++)
                {
                    double x = gridAsc.xAt(l, p);
                    double y = gridAsc.yAt(l, p);
                    double firstLayerV = velocityList.get(0)[l][p];
                    double surfaceE = elevationList.get(0)[l][p];
                    double secondLayerE = elevationList.get(1)[l][p];
                    double deepestE = elevationList.get(elevLayers)[l][p];
                    double deepestV = velocityList.get(elevLayers)[l][p];

                    for (int i = 0; i < samples; i++)
                    {
                        double elevation = highestSurface - i * gridSpacing;
                        double velocity = firstLayerV;

                        // The default velocity is the first layer's, or the deepest layer's at or
                        // below the deepest boundary; the layer loop can still override either.
                        if (elevation <= deepestE)
                            velocity = deepestV;

                        // Take the velocity of the layer whose elevation range contains this sample
                        for (int l2 = 1; l2 <= elevLayers; l2++)
                        {
                            // Worked example with one boundary: surface 100, boundary 80,
                            // velocities v0 and v1, spacing 10. Sample 90 falls in [80,100] and
                            // gets v0. Sample 80 first takes v1 from the deepest check, then
                            // matches [80,100] and is set back to v0. Sample 70 keeps v1.
                            double upper = elevationList.get(l2 - 1)[l][p];
                            double lower = elevationList.get(l2)[l][p];

                            if (elevation > upper)
                                continue;

                            // Written as a negation so that a NaN lower boundary also skips the
                            // layer.
                            if (!(elevation >= lower))
                                continue;

                            double topV = velocityList.get(l2 - 1)[l][p];
                            double bottomV = velocityList.get(l2)[l][p];

                            velocity = topV;
                        }

                        profileValues[i] = (float)velocity;
                    }

                    // Traces are added in point order, so a trace's position in the ensemble
                    // equals its point index p.
                    EnsembleTrace exportTrace = exportEnsemble.addTrace();
                    exportTrace.header().putDouble(mapping_DepthOfRefractor, surfaceE);
                    exportTrace.header().putInt(mapping_Line, l);
                    exportTrace.header().putInt(mapping_Point, p);
                    exportTrace.header().putDouble(mapping_X, x);
                    exportTrace.header().putDouble(mapping_Y, y);

                    exportTrace.data().insertArray(profileValues, samples);
                }

                // The ensemble is appended only once every point on this line has a trace.
                exportSegy.appendEnsemble(exportEnsemble, false);
            }
        }

        catch (Exception e)
        {
            // Any exception, including one during file writing, is recorded, marks the action
            // failed and keeps its message for display.
            ExceptionMonitor.add(e);
            failed = true;
            this.errorMessage = e.getMessage();
            return false;
        }

        return true;
    }
}
