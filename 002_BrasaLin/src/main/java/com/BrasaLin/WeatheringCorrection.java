/*
 * Computes a per-row weathering static for the project's primary and secondary tables from a
 * layered velocity model, and also produces text summaries of the chosen settings. calculate
 * drives the work: it resets the two elevation columns, appends the static column, picks a datum
 * elevation per elevationMode, writes a vertical travel time for each row, sets the final
 * elevation per depthMode, adds the time for the elevation change, then zero-means the result or
 * ties it to another column. Column indexes and the current row's values live in instance fields.
 * For each table, bindColumns must run before readRow, and readRow before computeDelay or
 * computeDelayAt. sumDelta and sampleCount gather values over both tables between the reset in
 * calculate and the use of meanShift.
 */
package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionModel;

/**
 * Holds the user settings, two summary tables of node ranges, and the scratch state for the row
 * being processed, so one instance must not process two tables at once.
 */
public class WeatheringCorrection
{
    /**
     * Source of the node count, node properties, per-node column names and both data tables; every
     * computation reads it.
     */
    EditFlags project;

    /**
     * Name of the output column. addStaticColumn appends it and bindColumns binds it as
     * correctionColumn, so it must be set before calculate runs.
     */
    public String staticColumnName = "";

    // -----------------------------
    // Node tables
    // -----------------------------
    public SmoothingMode smoothingMode = SmoothingMode.Normal;
    /**
     * Rebuilt by fillLayerTable with one row for the project surface plus one per node except the
     * last.
     */
    public Table_Abstract layerTable = new Table_Memory();
    /**
     * Rebuilt by fillSurfaceTable with one row per node holding its name and velocity range.
     */
    public Table_Abstract surfaceTable = new Table_Memory();

    // -----------------------------
    // Elevation settings
    // -----------------------------
    public ElevationMode elevationMode = ElevationMode.FixedElevation;
    /**
     * Written to every row of the elevation column when elevationMode is none of FixedDepth,
     * Surface or LayerSurface.
     */
    public double fixedElevation = 0.0;
    /**
     * Subtracted from node 0's elevation in applyStaticShift (FixedDepth mode).
     */
    public double fixedDepth = 0.0;
    /**
     * Selects node layerIndex - 1 in copyLastLayerElevation; for example, 3 selects node 2's
     * elevation column.
     */
    public int layerIndex = 0;
    public boolean useLayerSurface = false;
    /**
     * Upper bound and shift for applyUpperLimit; the bound is raised to at least 1.0 there.
     */
    public double maxElevation = 2000.0;
    public double elevationOffset = 0.0;
    /**
     * Upper bound and shift for applyLowerLimit (Surface mode); the bound is raised to at least
     * 1.0 there.
     */
    public double maxDepth = 2000.0;
    public double depthOffset = 1000.0;

    // -----------------------------
    // Correction settings
    // -----------------------------
    public DepthMode depthMode = DepthMode.FixedElevation;
    /**
     * Written to every row of the corrected column by applyFixedValue when depthMode is
     * FixedElevation.
     */
    public double fixedDepthValue = 0.0;
    /**
     * Subtracted from the top surface elevation in applyOffsetCorrection.
     */
    public double depthShift = 0.0;
    /**
     * calculate passes it as an upper bound on the corrected column only when it exceeds 3.0, and
     * describeCorrection shows it only when it is at least 5.0.
     */
    public double depthLimit = 0.0;
    /**
     * Divisor in applyMeanCorrection: an elevation change of 10 with a value of 1000 adds 1000 *
     * 10 / 1000 = 10 to the static.
     */
    public double layerThickness = 1000.0;
    public CorrectionMode correctionMode = CorrectionMode.None;
    /**
     * Column whose average becomes the target mean in TieToAnother mode; it is ignored if the
     * primary table lacks it.
     */
    public String tieColumn = "";
    /**
     * Running sum of static values from unflagged rows, filled by applyMeanCorrection.
     */
    public double sumDelta = 0.0;
    /**
     * Starts as a tiny non-zero count so meanShift = sumDelta / sampleCount never divides by zero;
     * with 3 counted rows it is 3 plus a negligible amount.
     */
    public double sampleCount = 1E-20;
    /**
     * Mean static over counted rows. removeMean subtracts it, and the tie shift is measured from
     * it.
     */
    public double meanShift = 0.0;

    /**
     * Column indexes set by bindColumns for the table being processed; they are not valid for the
     * other table.
     */
    protected int sourceColumn;
    protected int receiverColumn;
    /**
     * Fixed at 20 slots and indexed by node, so more than 20 nodes makes bindColumns throw
     * ArrayIndexOutOfBoundsException.
     */
    protected int[] layerElevationColumns = new int[20];
    protected int[] layerVelocityColumns = new int[20];

    /**
     * The two optional correction columns hold -9999 when absent; readRow reads them only when the
     * index is non-negative.
     */
    protected int secondaryCorrectionColumn;
    protected int primaryCorrectionColumn;
    protected int correctionColumn;
    protected int elevationColumn;
    protected int correctedColumn;

    /**
     * Per-row values loaded by readRow and consumed by the delay methods.
     */
    protected double sourceElevation;
    protected double receiverElevation;
    /**
     * Elevations of the layer tops, index 0 being the surface. They decrease downward, so index k
     * + 1 is the base of layer k.
     */
    protected double[] layerDepths = new double[20];
    protected double[] layerVelocities = new double[20];

    /**
     * Depth offsets below the top surface, spaced by sampleStep and built in bindColumns.
     */
    protected float sampleOffsets[];
    /**
     * Filled only by profile.evaluate in readRow; computeDelay divides by these as velocities
     * along the sampled first layer.
     */
    protected float sampleSpacings[];

    /**
     * Non-negative correction read per row; it lowers surfaceDepth below the top surface.
     */
    protected double secondaryCorrection;
    /**
     * Non-negative correction per row; when at least 1.0, the part above layerDepths[0] -
     * primaryCorrection is timed with unitScale.
     */
    protected double primaryCorrection;
    /**
     * Velocity from RefractionModel set at the start of calculate; it is used for the band defined
     * by primaryCorrection.
     */
    protected double unitScale;
    /**
     * Starting elevation of the vertical path, layerDepths[0] - secondaryCorrection.
     * computeDelayAt may lower it further.
     */
    protected double surfaceDepth;
    /**
     * startValue is the datum elevation from the elevation column and endValue the final elevation
     * from the corrected column.
     */
    protected double startValue;
    protected double endValue;

    protected int scratchIndexA;
    protected int scratchIndexB;

    /**
     * Set by bindColumns when the first node is an uphole survey. While non-null, readRow
     * evaluates it and computeDelay times the first layer from its samples.
     */
    Curve profile;
    /**
     * Depth step between profile samples: a profile 10 deep gives 1 + 10 / 0.5 = 21 samples at 0,
     * 0.5 … 10.
     */
    float sampleStep = 0.5f;

    // string table, decoded when the class is loaded
    private static final String[] TEXT = new String[31];

    /**
     * Runs once at class load so every method reads ready strings from TEXT.
     */
    static
    {
        // Each position here maps to the same index in TEXT.
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""
        };
        for (int index = 0; index < encoded.length; ++index)
            TEXT[index] = decode(encoded[index]);
    }

    /**
     * Returns the string with each character XORed by a key taken from a 5-key cycle, interned.
     * Applying it twice gives back the input, since XOR is its own inverse.
     */
    private static String decode(String value)
    {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; ++i)
        {
            int key;
            // The key depends only on the position modulo 5; position 7 gives 7 % 5 = 2 and so key
            // 45.
            switch (i % 5)
            {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Builds a summary of the elevation setting from the mode's Description. The two fixed modes
     * append their value, and the other two replace the text with a formatted string. Any
     * exception is logged and a fallback entry is returned.
     */
    public String describe()
    {
        try
        {
            String result = elevationMode.Description;
            switch(elevationMode)
            {
                case FixedElevation:
                    result += TEXT[14] + Double.toString(fixedElevation);
                    break;
                case FixedDepth:
                    result += TEXT[14] + Double.toString(fixedDepth);
                    break;
                case LayerSurface:
                    // With useLayerSurface the summary also shows maxElevation and
                    // elevationOffset, cast to float for formatting.
                    if (useLayerSurface)
                        result = String.format(TEXT[26], elevationMode.Description, layerIndex, (float) maxElevation, (float) elevationOffset);
                    else
                        result = String.format(TEXT[28], elevationMode.Description, layerIndex );
                    break;
                case Surface:
                    result = String.format(TEXT[27], elevationMode.Description, (float) maxDepth, (float) depthOffset);
                    break;
            }

            return result;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            return TEXT[25];
        }
    }

    /**
     * Formats layerThickness as a float; on failure it logs and returns a fallback entry.
     */
    public String describeLimit()
    {
        try { return String.format(TEXT[10], (float) layerThickness); }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            return TEXT[11];
        }
    }

    /**
     * Summarises depthMode. FixedElevation shows fixedDepthValue; FixedDepth shows depthShift,
     * plus depthLimit when it is 5.0 or more.
     */
    public String describeCorrection()
    {
        try
        {
            String result = depthMode.Description;
            if (depthMode == DepthMode.FixedElevation)
                result += TEXT[14] + Double.toString(fixedDepthValue);
            else if (depthMode == DepthMode.FixedDepth)
            {
                if (depthLimit < 5.0)
                    result += TEXT[14] + Double.toString(depthShift) + TEXT[15];
                else
                    result += TEXT[14] + Double.toString(depthShift) + TEXT[12] + Double.toString(depthLimit);
            }

            return result;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            return TEXT[13];
        }
    }

    /**
     * Stores the project and gives each summary table one text and two double columns before
     * filling them. Exceptions are logged and swallowed, so the object can exist with partly built
     * tables.
     */
    public WeatheringCorrection(EditFlags project)
    {
        try
        {
            this.project = project;

            layerTable.column_append(TEXT[5], DataType.Text);
            layerTable.column_append(TEXT[4], DataType.Double);
            layerTable.column_append(TEXT[2], DataType.Double);

            surfaceTable.column_append(TEXT[3], DataType.Text);
            surfaceTable.column_append(TEXT[1], DataType.Double);
            surfaceTable.column_append(TEXT[0], DataType.Double);

            fillLayerTable();
            fillSurfaceTable();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public EditFlags getProject() { return this.project; }

    /**
     * Clears surfaceTable and adds a row per node. When a node's velocity range is not valid, its
     * min and max cells are left unwritten.
     */
    public void fillSurfaceTable()
    {
        try
        {
            int nodeCount = project.getNodeCount();

            int nameColumn = surfaceTable.column_indexOfColumn(TEXT[3]);
            int minColumn = surfaceTable.column_indexOfColumn(TEXT[1]);
            int maxColumn = surfaceTable.column_indexOfColumn(TEXT[0]);

            surfaceTable.row_clear(true);
            for (int nodeIndex = 0; nodeIndex < nodeCount; ++nodeIndex)
            {
                int rowIndex = surfaceTable.row_increment();
                ProjectNode node = project.getNode(nodeIndex);

                String name = node.getName();
                surfaceTable.putString(rowIndex, nameColumn, name);

                // The range comes from the node's Velocity property; only its bounds are stored.
                Range_Double velocityRange = node.getProperty(NodeKey.Velocity).getRange();
                if (velocityRange.rangeValid())
                {
                    surfaceTable.putDouble(rowIndex, minColumn, velocityRange.rangeMin());
                    surfaceTable.putDouble(rowIndex, maxColumn, velocityRange.rangeMax());
                }
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Clears layerTable and adds nodeCount rows. The first comes from the project elevation range,
     * the rest from the Elevation ranges of nodes 0 … nodeCount - 2.
     */
    public void fillLayerTable()
    {
        try
        {
            int nodeCount = project.getNodeCount();

            int nameColumn = layerTable.column_indexOfColumn(TEXT[5]);
            int elevationColumn = layerTable.column_indexOfColumn(TEXT[4]);
            int velocityColumn = layerTable.column_indexOfColumn(TEXT[2]);

            layerTable.row_clear(true);

            // Starts at -1 so the first row is the project surface; with 3 nodes the rows are
            // surface, node 0 and node 1.
            for (int weatheringIndex = -1; weatheringIndex < nodeCount - 1; ++weatheringIndex)
            {
                int rowIndex = layerTable.row_increment();

                Range_Double elevationRange = null;
                if (weatheringIndex == -1)
                {
                    layerTable.putString(rowIndex, nameColumn, TEXT[24]);
                    elevationRange = project.getElevationRange();
                }
                else
                {
                    ProjectNode node = project.getNode(weatheringIndex);

                    String name = node.getName();
                    layerTable.putString(rowIndex, nameColumn, name);

                    elevationRange = node.getProperty(NodeKey.Elevation).getRange();
                }

                // The second column takes the range minimum and the third the range maximum of the
                // same elevation range.
                layerTable.putDouble(rowIndex, elevationColumn, elevationRange.rangeMin());
                layerTable.putDouble(rowIndex, velocityColumn, elevationRange.rangeMax());
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    // --------------------------------------
    // Column binding and per-row evaluation
    // --------------------------------------
    protected void bindColumns(Table_Abstract table) throws Exception
    {
        // Binds all column indexes for this table and, for an uphole first node, prepares the
        // profile sample offsets. Any exception is logged and rethrown so the caller stops on that
        // table.
        try
        {
            int nodeCount = project.getNodeCount();

            if (nodeCount > 0)
            {
                ProjectNode firstNode = project.getNode(0);
                // Only an uphole-survey first node supplies a profile; without one, profile keeps
                // whatever value it had.
                if (firstNode.getState() == RowState.UpholeSurvey)
                {
                    profile = firstNode.getProfile();
                    if (profile == null)
                        throw new Exception(TEXT[19]);

                    double profileDepth = profile.getMaxDepth();

                    // A profile without a positive sample interval is resampled at 0.5 down to its
                    // maximum depth before use.
                    if (profile.getSampleInterval() <= 0.0)
                        profile.resample(0.5, profileDepth);

                    // The + 1 includes depth 0: a maximum depth of 10 gives 21 slots.
                    int maxSampleCount = 1 + (int)(profileDepth / sampleStep);

                    // The arrays are reallocated only when their length must change, so repeated
                    // calls reuse them.
                    if (sampleOffsets == null || sampleSpacings == null ||
                        sampleOffsets.length != maxSampleCount || sampleSpacings.length != maxSampleCount )
                    {
                        sampleOffsets = new float[maxSampleCount];
                        sampleSpacings = new float[maxSampleCount];
                    }

                    // Offsets grow by sampleStep: 0, 0.5, 1.0 and so on.
                    float depthOffset = 0.0f;
                    for (int i=0; i<maxSampleCount; depthOffset += sampleStep, ++i)
                        sampleOffsets[i] = depthOffset;
                }
            }

            sourceColumn = table.column_indexOfColumn(TEXT[22]);
            receiverColumn = table.column_indexOfColumn(TEXT[18]);
            correctionColumn = table.column_indexOfColumn(staticColumnName);
            elevationColumn = table.column_indexOfColumn(TEXT[6]);
            correctedColumn = table.column_indexOfColumn(TEXT[7]);

            // -9999 marks the column as absent; readRow treats any negative index as "use 0".
            primaryCorrectionColumn = -9999; // constant value for identifying at runtime that a column does not exist
            if (table.column_exists(TEXT[21]))
                primaryCorrectionColumn = table.column_indexOfColumn(TEXT[21]);

            primaryCorrectionColumn = -9999; // constant value for identifying at runtime that a column does not exist
            if (table.column_exists(TEXT[21]))
                primaryCorrectionColumn = table.column_indexOfColumn(TEXT[21]);

            secondaryCorrectionColumn = -9999;
            if (table.column_exists(TEXT[17]))
                secondaryCorrectionColumn = table.column_indexOfColumn(TEXT[17]);

            // Node 0's top is the surface column and node i's top is node i - 1's elevation
            // column, so each layer pairs its top with its own velocity column.
            for (int nodeIndex = 0; nodeIndex < nodeCount; ++nodeIndex)
            {
                String layerElevationColumnName = TEXT[23];
                if (nodeIndex != 0)
                    layerElevationColumnName = project.getColumnName(nodeIndex-1, NodeKey.Elevation);

                String layerVelocityColumnName = project.getColumnName(nodeIndex, NodeKey.Velocity);
                layerElevationColumns[nodeIndex] = table.column_indexOfColumn(layerElevationColumnName);
                layerVelocityColumns[nodeIndex] = table.column_indexOfColumn(layerVelocityColumnName);
            }

            // if this is an anisotropic smoothing mode
            if (smoothingMode == SmoothingMode.AnisotropicFast)
            {
                // check to make sure that the companion column exists
                String companionColumn = TEXT[20];
                if (table.column_exists(companionColumn))
                    layerVelocityColumns[0] = table.column_indexOfColumn(companionColumn);
            }
            else if (smoothingMode == SmoothingMode.AnisotropicSlow)
            {
                // check to make sure that the companion column exists
                String companionColumn = TEXT[16];
                if (table.column_exists(companionColumn))
                    layerVelocityColumns[0] = table.column_indexOfColumn(companionColumn);
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    protected void readRow(Table_Abstract table, int rowIndex) throws Exception
    {
        // Loads source and receiver elevations, layer tops and velocities, the two elevations and
        // the two corrections for one row, and derives surfaceDepth. Requires bindColumns on the
        // same table first.
        try
        {
            int nodeCount = project.getNodeCount();

            sourceElevation = table.getDouble(rowIndex, sourceColumn);
            receiverElevation = table.getDouble(rowIndex, receiverColumn);

            // read all of the layers for the input rowIndex
            for (int i = 0; i < nodeCount; ++i)
            {
                // Only the first nodeCount slots are refreshed; later slots keep older values.
                layerDepths[i] = table.getDouble(rowIndex, layerElevationColumns[i]);
                layerVelocities[i] = table.getDouble(rowIndex, layerVelocityColumns[i]);
            }

            startValue = table.getDouble(rowIndex, elevationColumn);
            endValue = table.getDouble(rowIndex, correctedColumn);

            primaryCorrection = 0.0;
            if (primaryCorrectionColumn >= 0)
                primaryCorrection = table.getDouble(rowIndex, primaryCorrectionColumn);

            // Negative corrections are clamped to zero; -3 becomes 0.
            primaryCorrection = Math.max(primaryCorrection, 0.0);

            secondaryCorrection = 0.0;
            if (secondaryCorrectionColumn >= 0)
                secondaryCorrection = table.getDouble(rowIndex, secondaryCorrectionColumn);

            secondaryCorrection = Math.max(secondaryCorrection, 0.0);

            primaryCorrection = 0.0;
            if (primaryCorrectionColumn >= 0)
                primaryCorrection = table.getDouble(rowIndex, primaryCorrectionColumn);

            primaryCorrection = Math.max(primaryCorrection, 0.0);

            // Example: a top surface of 100 and a secondary correction of 4 start the path at 96.
            surfaceDepth = layerDepths[0] - secondaryCorrection;

            // Passes the row's source, receiver and top elevations so the profile fills
            // sampleSpacings for this row.
            if (profile != null)
                profile.evaluate(sourceElevation, receiverElevation, layerDepths[0], sampleOffsets, sampleSpacings);

        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    protected int findLayerIndex(double depth) throws Exception
    {
        // Returns the layer k whose span lies between layerDepths[k] and layerDepths[k + 1].
        // Example with tops 100, 90, 70, 50: depth 80 is below 90 but at or above 70, so layer 1
        // is returned.
        try
        {
            int nodeCount = project.getNodeCount();
            int maxLayerIndex = nodeCount - 1;

            // elevation above top surface
            if (depth >= layerDepths[1])
                return 0;

            // deeper than lowest layer
            if (depth <= layerDepths[maxLayerIndex])
                return maxLayerIndex;

            // Scans downward and returns the layer just above the first top that depth is at or
            // above.
            for (int nodeIndex = 1; nodeIndex < nodeCount; ++nodeIndex)
            {
                if (depth >= layerDepths[nodeIndex])
                    return nodeIndex - 1;
            }

            return maxLayerIndex;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    protected float computeDelay(double depth) throws Exception
    {
        // Returns 1000 × thickness / velocity summed from surfaceDepth down to the deepest top and
        // from there to depth, negated. If surfaceDepth is already at or below the deepest top, it
        // returns a positive single-layer term instead. Example: tops 100, 90, 70 with velocities
        // 500, 1000, 2000, surface 100 and depth 50 give 20 + 20 + 10 = 50, returned as -50.
        try
        {
            int nodeCount = project.getNodeCount();
            int maxLayerIndex = nodeCount - 1;

            // deeper than last layer
            if (surfaceDepth <= layerDepths[maxLayerIndex])
                return (float) (1000.0 * (depth - surfaceDepth) / layerVelocities[maxLayerIndex]);

            // dpt1 is the current bottom of the path walked so far and moves down one boundary at
            // a time.
            double dpt1 = surfaceDepth;
            float duration = 0.0f;

            // if there is an elevation correction to apply above the surface
            if (primaryCorrection >= 1.0 && dpt1 > (layerDepths[0] - primaryCorrection))
            {
                double elevation = layerDepths[0] - primaryCorrection;
                duration = (float)(1000.0 * (dpt1 - elevation) / unitScale);
                dpt1 = elevation;
            }

            double layerTime = 0.0;
            for (int nodeIndex = 1; nodeIndex <= maxLayerIndex; ++nodeIndex)
            {
                // For the first layer with a profile, each sample between dpt1 and the next top
                // adds time at that sample's spacing. The rest down to the top uses the last
                // sample used. If no sample qualifies, the layer adds no time.
                if (profile != null && nodeIndex == 1)
                {
                    int indexMax = -1;

                    // walk the profile samples while above the first layer boundary
                    if (dpt1 > layerDepths[nodeIndex])
                    {
                        for (int i = 0; i < sampleOffsets.length; ++i)
                        {
                            double profileDepth = layerDepths[0] - sampleOffsets[i];
                            double profileSpacing = sampleSpacings[i];

                            // if this point is above the start
                            if (dpt1 > profileDepth)
                            {
                                // if this depth is below the latest layer
                                if (profileDepth > layerDepths[nodeIndex])
                                {
                                    layerTime += 1000.0 * (dpt1 - profileDepth) / profileSpacing;
                                    dpt1 = profileDepth;
                                    indexMax = i;
                                }
                            }
                        }
                    }

                    if (dpt1 > layerDepths[nodeIndex] && indexMax >= 0)
                    {
                        double profileSpacing = sampleSpacings[indexMax];
                        layerTime += 1000.0 * (dpt1 - layerDepths[nodeIndex]) / profileSpacing;
                        dpt1 = layerDepths[nodeIndex];
                    }

                    // Skips the velocity-based step below so the first layer is not counted twice.
                    continue;
                }

                // Layer nodeIndex - 1 lies above top nodeIndex, so its velocity times the span
                // from dpt1 down to that top.
                if (dpt1 > layerDepths[nodeIndex])
                {
                    // calculate time through the whole layer
                    layerTime += 1000.0 * (dpt1 - layerDepths[nodeIndex]) / layerVelocities[nodeIndex-1];
                    dpt1 = layerDepths[nodeIndex];
                }
            }

            // The final term runs from the deepest top to depth at the deepest velocity; it is
            // positive when depth lies below that top.
            return -(float) (duration + layerTime + 1000.0 * (layerDepths[maxLayerIndex] - depth) / layerVelocities[maxLayerIndex]);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    protected float computeDelayAt(double depth) throws Exception
    {
        // Times the path between surfaceDepth and depth by layer, using findLayerIndex for both
        // ends. It also replaces surfaceDepth with the corrected elevation when primaryCorrection
        // applies, and that value persists until the next readRow.
        try
        {
            float duration = 0.0f;

            // if there is an elevation correction to apply above the surface
            if (primaryCorrection >= 1.0 )
            {
                double elevation = layerDepths[0] - primaryCorrection;
                // Above the corrected elevation the band is timed with unitScale. Otherwise the
                // difference is negative and timed with the top velocity.
                if (surfaceDepth > elevation)
                {
                    duration = (float) (1000.0 * (surfaceDepth - elevation) / unitScale);
                }
                else
                {
                    duration = (float) (1000.0 * (surfaceDepth - elevation) / layerVelocities[0]);
                }
                surfaceDepth = elevation;
            }

            int layerDepth = findLayerIndex(surfaceDepth);
            int layerRecv = findLayerIndex(depth);
            // When both ends fall in one layer, the result is simply 1000 × (depth - surfaceDepth)
            // / velocity.
            if (layerDepth == layerRecv)
                return (float) (1000.0 * (depth - surfaceDepth) / layerVelocities[layerRecv]);

            float delay;

            // When the surface is in a deeper layer than depth, the sum covers the rest of the
            // surface's layer, the full layers between, and depth's part of its own layer, and it
            // stays positive.
            if (layerDepth > layerRecv)
            {
                float delay0 = (float)(1000.0 * (layerDepths[layerDepth] - surfaceDepth) / layerVelocities[layerDepth]);
                float delay1 = (float)(1000.0 * (depth - layerDepths[layerRecv+1]) / layerVelocities[layerRecv]);
                delay = 0.0f;
                for (int i = layerRecv+1; i < layerDepth; ++i)
                    delay += (float)(1000.0 * (layerDepths[i] - layerDepths[i+1]) / layerVelocities[i]);
                delay = delay + delay0 + delay1;
            }
            else
            {
                // In the opposite case the same three parts plus the upper-band duration are
                // summed and returned negated.
                float delay0 = (float)(1000.0 * (layerDepths[layerRecv] - depth) / layerVelocities[layerRecv]);
                float delay1 = (float)(1000.0 * (surfaceDepth - layerDepths[layerDepth+1]) / layerVelocities[layerDepth]);
                delay = 0.0f;
                for (int i = layerDepth+1; i < layerRecv; ++i)
                    delay += (float)(1000.0 * (layerDepths[i] - layerDepths[i+1]) / layerVelocities[i]);

                delay = -(delay + delay1 + delay0 + duration);
            }

            return delay;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    // --------------------------------------
    // Perform weathering correction
    // --------------------------------------
    public void calculate() throws Exception
    {
        // Runs the whole correction on both tables in a fixed order: elevation datum, travel time,
        // final elevation, elevation-change time, then mean handling. Each stage finishes both
        // tables before the next begins, and any failure is logged and rethrown.
        try
        {
            RefractionModel ctx = RefractionModel.getInstance();

            // Read once here; the delay methods use it for the band above the primary correction.
            unitScale = ctx.getCorrectionVelocity();
            // --------------------------------------
            // assign missing values to both elevation columns
            // --------------------------------------
            project.fillColumn(TEXT[7], -999999.0);
            project.fillColumn(TEXT[6], -999999.0);

            // --------------------------------------
            // add an empty static column to both tables
            // --------------------------------------
            addStaticColumn(project.getSecondaryTable());
            addStaticColumn(project.getPrimaryTable());

            // --------------------------------------
            // choose the elevation according to the elevation mode
            // --------------------------------------
            if (elevationMode == ElevationMode.FixedDepth)
            {
                // FixedDepth takes node 0's elevation minus fixedDepth; Surface and LayerSurface
                // copy a column and then bound and shift it; any other mode uses fixedElevation.
                applyStaticShift(project.getSecondaryTable());
                applyStaticShift(project.getPrimaryTable());
            }
            else if (elevationMode == ElevationMode.Surface)
                applyLowerLimit();
            else if (elevationMode == ElevationMode.LayerSurface)
            {
                if (!useLayerSurface)
                {
                    copyLastLayerElevation(project.getSecondaryTable());
                    copyLastLayerElevation(project.getPrimaryTable());
                }
                else
                    applyUpperLimit();
            }
            else
                project.fillColumn(TEXT[6], fixedElevation);

            // Listeners learn of the new datum elevations before travel times are computed from
            // them.
            project.getColumnMonitor().columnUpdated(project.getPrimaryTable(), TEXT[6]);
            project.getColumnMonitor().columnUpdated(project.getSecondaryTable(), TEXT[6]);

            // --------------------------------------
            // travel time from each elevation into the static column
            // --------------------------------------
            assignTravelTime(project.getPrimaryTable());
            assignTravelTime(project.getSecondaryTable());

            // The accumulators are reset here, after travel times and before applyMeanCorrection,
            // so both tables add to one sum.
            sumDelta = 0.0;
            sampleCount = 1E-40;

            // FixedElevation writes one constant final elevation. Otherwise each row takes its
            // surface minus depthShift, and depthLimit above 3.0 is passed as an upper bound.
            if (depthMode == DepthMode.FixedElevation)
            {
                applyFixedValue(project.getSecondaryTable());
                applyFixedValue(project.getPrimaryTable());
            }
            else
            {
                applyOffsetCorrection(project.getSecondaryTable());
                applyOffsetCorrection(project.getPrimaryTable());

                if (depthLimit > 3.0)
                    project.filterColumn(TEXT[7], -9.9999999E07, depthLimit, PolygonUsage.NotUsed);
            }

            project.getColumnMonitor().columnUpdated(project.getPrimaryTable(), TEXT[7]);
            project.getColumnMonitor().columnUpdated(project.getSecondaryTable(), TEXT[7]);

            // Adds the elevation-change time to every static and gathers the sum for meanShift.
            applyMeanCorrection(project.getSecondaryTable());
            applyMeanCorrection(project.getPrimaryTable());

            // Example: a sum of 12 over 3 counted rows gives a meanShift of about 4.
            meanShift = sumDelta / sampleCount;

            if (correctionMode == CorrectionMode.ZeroMean)
            {
                removeMean(project.getSecondaryTable());
                removeMean(project.getPrimaryTable());
            }
            else if (correctionMode == CorrectionMode.TieToAnother)
            {
                if (project.getPrimaryTable().column_exists(tieColumn))
                {
                    // Such wide bounds make the average take in all ordinary values of the tie
                    // column.
                    double sampleMin = -1e20;
                    double sampleMax = 1e20;
                    // Example: a tie average of 10 and a meanShift of 4 add 6 to every static in
                    // both tables, moving their mean to 10.
                    double shift = project.getColumnAverage(tieColumn, sampleMin, sampleMax) - meanShift;
                    addOffset(project.getPrimaryTable(), (float) shift);
                    addOffset(project.getSecondaryTable(), (float) shift);
                }
            }


            // Announces the final static values after every adjustment is done.
            project.getColumnMonitor().columnUpdated(project.getSecondaryTable(), staticColumnName);
            project.getColumnMonitor().columnUpdated(project.getPrimaryTable(), staticColumnName);

        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    protected void computeVelocityRatio(Table_Abstract table)
    {
        // Appends a float column holding 1000 × |datum elevation - final elevation| / |static +
        // stats value| per row. Example: elevations 100 and 90, static -3 and stats 8 give 1000 ×
        // 10 / 5 = 2000.
        try
        {
            int statsIndex = table.column_indexOfColumn(TEXT[30]);
            int correctionIndex = table.column_indexOfColumn(staticColumnName);

            int originValue = table.column_indexOfColumn(TEXT[6]);
            int correctedValue = table.column_indexOfColumn(TEXT[7]);

            int ratioValue = table.column_append(TEXT[29], DataType.Float);
            for (int index = 0; index < table.row_count(); ++index)
            {
                float elevation = table.getFloat(index, statsIndex);
                float correction = table.getFloat(index, correctionIndex);
                float oldElevation = table.getFloat(index, originValue);
                float newElevation = table.getFloat(index, correctedValue);

                float unitScale = Math.abs(correction + elevation);
                float ratio = 1000.0f * Math.abs(oldElevation-newElevation) / unitScale;
                table.putFloat(index, ratioValue, ratio);
            }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    public void applyFixedValue(Table_Abstract table) throws Exception
    {
        // Binds columns to find the corrected column, then writes fixedDepthValue into every row.
        try
        {
            bindColumns(table);
            for (int rowIndex = 0; rowIndex < table.row_count(); ++rowIndex)
            {
                table.putDouble(rowIndex, correctedColumn, fixedDepthValue);
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void applyOffsetCorrection(Table_Abstract table) throws Exception
    {
        try
        {
            // Each row's final elevation becomes its top surface elevation minus depthShift, for
            // example 100 - 10 = 90.
            bindColumns(table);
            for (int rowIndex = 0; rowIndex < table.row_count(); ++rowIndex)
            {
                readRow(table, rowIndex);

                double value = table.getDouble(rowIndex, layerElevationColumns[0]);
                double newValue = value - depthShift;
                endValue = newValue;
                table.putDouble(rowIndex, correctedColumn, newValue);
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void applyMeanCorrection(Table_Abstract table) throws Exception
    {
        // Adds 1000 × (endValue - startValue) / layerThickness to each row's static. Example:
        // static -50 with elevations 90 and 80 gives -50 - 10 = -60.
        try
        {
            bindColumns(table);

            float minValue = +1E6f;
            float maxValue = -minValue;
            int minRow = 0;

            int suspectColumn = table.column_indexOfColumn(TEXT[9]);
            for (int rowIndex = 0; rowIndex < table.row_count(); ++rowIndex)
            {
                readRow(table, rowIndex);

                double correction = 1000.0 * (endValue - startValue) / layerThickness;
                float terpValue = table.getFloat(rowIndex, correctionColumn) + (float) correction;

                // Rows whose flag column is true are still updated but are left out of the sum and
                // count behind meanShift.
                if (!table.getBool(rowIndex, suspectColumn))
                {
                    sumDelta += terpValue;
                    sampleCount++;
                }

                table.putFloat(rowIndex, correctionColumn, terpValue);
            }

            System.out.println(String.format(TEXT[8], minValue, maxValue, minRow));
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void addOffset(Table_Abstract table, float offset) throws Exception
    {
        // Adds the same float offset to every row's static value.
        try
        {
            bindColumns(table);

            for (int rowIndex = 0; rowIndex < table.row_count(); ++rowIndex)
            {
                float newValue = table.getFloat(rowIndex, correctionColumn) + offset;
                table.putFloat(rowIndex, correctionColumn, newValue);
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void removeMean(Table_Abstract table) throws Exception
    {
        // Subtracts the shared meanShift from every static, so both tables share one zero
        // reference.
        try
        {
            bindColumns(table);

            for (int rowIndex = 0; rowIndex < table.row_count(); ++rowIndex)
            {
                float terpValue = table.getFloat(rowIndex, correctionColumn) - (float)meanShift;
                table.putFloat(rowIndex, correctionColumn, terpValue);
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void applyUpperLimit() throws Exception
    {
        try
        {
            // Copies the chosen layer elevation into the datum column, passes max(maxElevation,
            // 1.0) as the upper bound, then shifts by -elevationOffset; a maxElevation of 0
            // becomes a bound of 1.0.
            RefractionModel ctx = RefractionModel.getInstance();

            copyLastLayerElevation(project.getSecondaryTable());
            copyLastLayerElevation(project.getPrimaryTable());

            double correctionValue = Math.max(this.maxElevation, 1.0);
            project.filterColumn(TEXT[6], -9.9999999E07, correctionValue, PolygonUsage.NotUsed);
            project.offsetColumn(TEXT[6], -this.elevationOffset);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void applyLowerLimit() throws Exception
    {
        try
        {
            // Same sequence as applyUpperLimit, but it starts from the top surface column and uses
            // maxDepth and depthOffset.
            RefractionModel ctx = RefractionModel.getInstance();

            copyFromSurface(project.getSecondaryTable());
            copyFromSurface(project.getPrimaryTable());

            double correctionValue = Math.max(this.maxDepth, 1.0);
            project.filterColumn(TEXT[6], -9.9999999E07, correctionValue, PolygonUsage.NotUsed);
            project.offsetColumn(TEXT[6], -this.depthOffset);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void copyFromSurface(Table_Abstract table) throws Exception
    {
        // Copies each row's top surface elevation into the datum column.
        try
        {
            int correctedColumn = table.column_indexOfColumn(TEXT[6]);
            int originalcolumn = table.column_indexOfColumn(TEXT[23]);

            for (int rowCount = 0; rowCount < table.row_count(); ++rowCount)
            {
                double origin = table.getDouble(rowCount, originalcolumn);
                table.putDouble(rowCount, correctedColumn, origin);
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void copyLastLayerElevation(Table_Abstract table) throws Exception
    {
        // Copies the elevation column of node layerIndex - 1 into the datum column, so layerIndex
        // must be at least 1.
        try
        {
            int correctedColumn = table.column_indexOfColumn(TEXT[6]);
            int elevationColumn = table.column_indexOfColumn(project.getColumnName(layerIndex - 1, NodeKey.Elevation));

            for (int rowCount = 0; rowCount < table.row_count(); ++rowCount)
            {
                double origin = table.getDouble(rowCount, elevationColumn);
                table.putDouble(rowCount, correctedColumn, origin);
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void assignTravelTime(Table_Abstract table) throws Exception
    {
        try
        {
            // Each row gets its travel time from computeDelay at its datum elevation, overwriting
            // the zero written by addStaticColumn.
            bindColumns(table);

            for (int rowIndex = 0; rowIndex < table.row_count(); ++rowIndex)
            {
                readRow(table, rowIndex);

                float delay = computeDelay(startValue);
                table.putFloat(rowIndex, correctionColumn, delay);
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void applyStaticShift(Table_Abstract table) throws Exception
    {
        try
        {
            // The datum becomes node 0's elevation column minus fixedDepth, row by row.
            bindColumns(table);
            int correctedColumn = table.column_indexOfColumn(TEXT[6]);
            int valueColumn = table.column_indexOfColumn(Pecos.getColNameElev(0));
            for (int rowIndex = 0; rowIndex < table.row_count(); ++rowIndex)
            {
                double staticValue = table.getDouble(rowIndex, valueColumn) - fixedDepth;
                table.putDouble(rowIndex, correctedColumn, staticValue);
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    protected void addStaticColumn(Table_Abstract table) throws Exception
    {
        // Appends the static column as floats and zeroes every row, so later stages read defined
        // values.
        try
        {
            int staticColumn = table.column_append(staticColumnName, DataType.Float);
            for (int rowIndex = 0; rowIndex < table.row_count(); ++rowIndex)
                table.putFloat(rowIndex, staticColumn, 0.0f);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
}
