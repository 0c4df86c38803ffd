package com.BrasaLin;

/**
 * 3D Acoustic Wave Propagation Solver.
 */
public class WaveSolver
{
    // Absorbing-boundary weights along x, z and y
    protected float[] weightsX = new float[2];
    protected float[] weightsZ = new float[2];
    protected float[] weightsY = new float[2];

    protected double dampingFactor = 0.9;
    protected double pulseDelay = 0.02;
    // Time step in seconds
    protected double timeStep = 0.25E-3;

    // Simulation clock
    public double time;

    // Source location
    protected int sourceX, sourceZ, sourceY;

    // Dimensions
    protected int sizeX, sizeY, sizeZ;

    // Number of source pulse evaluations
    protected static long evaluationCount;

    // Layer keys and error messages, stored XOR-masked
    private static final String[] STRINGS;

    static
    {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++)
        {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++)
            {
                int mask;
                switch (pos % 5)
                {
                    case 0:
                        mask = 22;
                        break;
                    case 1:
                        mask = 14;
                        break;
                    case 2:
                        mask = 11;
                        break;
                    case 3:
                        mask = 31;
                        break;
                    default:
                        mask = 25;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
        evaluationCount = 0L;
    }

    public WaveSolver() { }

    /**
     * Place the source in the grid, reset the clock and clear the wavefield layers.
     *
     * @param baseGrid base layer grid
     * @param srcX source x coordinate
     * @param srcY source y coordinate
     * @param srcZ source z coordinate
     * @param stepMs time step in milliseconds
     */
    public void setSource(Grid3D baseGrid, double srcX, double srcY,
            double srcZ, double stepMs)
    {
        try
        {
            // Grid dimensions
            final int numX = baseGrid.sizeX();
            final int numZ = baseGrid.sizeZ();
            final int numY = baseGrid.sizeY();

            double offX = srcX - baseGrid.originX();
            double offY = srcY - baseGrid.originY();
            double offZ = srcZ - baseGrid.originZ();

            time = 0.0;
            timeStep = 0.001 * stepMs;

            // Clamp source indices to grid bounds
            sourceX = (int) (0.5 + offX / baseGrid.cellSize());
            sourceX = Math.max(0, sourceX);
            sourceX = Math.min(numX - 1, sourceX);

            sourceZ = (int) (0.5 + offZ / baseGrid.cellSize());
            sourceZ = Math.max(0, sourceZ);
            sourceZ = Math.min(numZ - 1, sourceZ);

            sourceY = (int) (0.5 + offY / baseGrid.cellSize());
            sourceY = Math.max(0, sourceY);
            sourceY = Math.min(numY - 1, sourceY);

            // Clear current, previous and next time levels
            baseGrid.fill(STRINGS[3], 0f);
            baseGrid.fill(STRINGS[8], 0f);
            baseGrid.fill(STRINGS[7], 0f);

            baseGrid.layer(STRINGS[6]);
        } catch (Exception excp)
        {
            excp.printStackTrace();
        }
    }

    /**
     * Simulate the wavefield propagation by advancing the wave equation.
     *
     * @param baseGrid base layer grid
     * @param runtimeMs total simulation time in milliseconds
     * @throws Exception on weight array dimension mismatch or simulation failure
     */
    public void simulate(Grid3D baseGrid, double runtimeMs) throws Exception
    {
        try
        {
            final int numX = baseGrid.sizeX();
            final int numZ = baseGrid.sizeZ();
            final int numY = baseGrid.sizeY();

            baseGrid.layer(STRINGS[0]);
            baseGrid.layer(STRINGS[3]);
            baseGrid.layer(STRINGS[4]);

            // Weight arrays must match grid dimensions
            if (numX != weightsX.length)
                throw new Exception(STRINGS[2]);
            if (numZ != weightsZ.length)
                throw new Exception(STRINGS[1]);
            if (numY != weightsY.length)
                throw new Exception(STRINGS[1]);

            // Number of time steps
            final int numSteps = (int) (0.001 * runtimeMs / timeStep);

            for (int step = 0; step < numSteps; step++)
            {
                advanceWave(baseGrid);
                time += timeStep;
            }
        } catch (Exception excp)
        {
            excp.printStackTrace();
            throw excp;
        }
    }

    /**
     * Compute the source pulse: a cosine under a Gaussian envelope centred at 0.02 s.
     *
     * @param tp time parameter
     * @return pulse amplitude
     */
    public static float rickerWavelet(double tp)
    {
        try
        {
            // Compute shifted time
            final double ft = 25.0 * Math.PI * 2;
            final double pd = -Math.log(0.2) / 0.0016;
            final double psp = Math.abs(0.02 - tp);
            final double value = Math.cos(ft * psp) * Math.exp(-pd * psp * psp);
            evaluationCount++;
            return (float) value;
        } catch (Exception excp)
        {
            excp.printStackTrace();
            return 0.0f;
        }
    }

    /**
     * Advance the wavefield by one time step using the finite-difference wave equation.
     *
     * @param baseGrid base layer grid
     */
    public void advanceWave(Grid3D baseGrid)
    {
        try
        {
            // Grid layer arrays
            final int numX = baseGrid.sizeX();
            final int numZ = baseGrid.sizeZ();
            final int numY = baseGrid.sizeY();

            final double ds = baseGrid.cellSize();

            float[][][] nextLayer = baseGrid.layer(STRINGS[7]);
            float[][][] curLayer = baseGrid.layer(STRINGS[3]);
            float[][][] prevLayer = baseGrid.layer(STRINGS[8]);
            baseGrid.layer(STRINGS[4]);
            float[][][] velArr = baseGrid.layer(STRINGS[6]);
            baseGrid.layer(STRINGS[9]);
            baseGrid.layer(STRINGS[5]);

            // Shift time levels, damping the new current level near the boundaries
            float maxAmplitude = 0.0f;
            for (int ix = 0; ix < numX; ix++)
                for (int iy = 0; iy < numY; iy++)
                    for (int iz = 0; iz < numZ; iz++)
                    {
                        final float d = weightsX[ix] * weightsZ[iz] * weightsY[iy];

                        prevLayer[ix][iy][iz] = curLayer[ix][iy][iz];
                        curLayer[ix][iy][iz] = d * nextLayer[ix][iy][iz];

                        maxAmplitude = Math.max(maxAmplitude,
                                Math.abs(curLayer[ix][iy][iz]));
                    }

            // Inject the source pulse into the previous and current levels
            prevLayer[sourceX][sourceY][sourceZ] = 1000.0f
                    * rickerWavelet(time);
            curLayer[sourceX][sourceY][sourceZ] = 1000.0f
                    * rickerWavelet(time);

            final double courant = timeStep / ds;

            // Apply the wave equation on interior cells
            for (int ix = 1; ix < numX - 1; ix++)
                for (int iy = 1; iy < numY - 1; iy++)
                    for (int iz = 1; iz < numZ - 1; iz++)
                    {
                        final float slo = velArr[ix][iy][iz];

                        float prodVsts = (float) (slo * slo * courant * courant);
                        float sfx = 2f * curLayer[ix][iy][iz] - prevLayer[ix][iy][iz];
                        float mtf1 = curLayer[ix + 1][iy][iz] - 2f
                                * curLayer[ix][iy][iz] + curLayer[ix - 1][iy][iz];
                        float mtf2 = curLayer[ix][iy + 1][iz] - 2f
                                * curLayer[ix][iy][iz] + curLayer[ix][iy - 1][iz];
                        float mtf3 = curLayer[ix][iy][iz + 1] - 2f
                                * curLayer[ix][iy][iz] + curLayer[ix][iy][iz - 1];

                        nextLayer[ix][iy][iz] = sfx + prodVsts * (mtf1 + mtf2 + mtf3);
                    }
        } catch (Exception excp)
        {
            excp.printStackTrace();
        }
    }

    /**
     * Advance the second wavefield by one time step, using the x and z curvature
     * of both the second and the primary wavefield.
     *
     * @param baseGrid grid
     */
    public void advanceWaveHighOrder(Grid3D baseGrid)
    {
        try
        {
            // Grid layer arrays
            final int numX = baseGrid.sizeX();
            final int numZ = baseGrid.sizeZ();
            final int numY = baseGrid.sizeY();

            final double ds = baseGrid.cellSize();

            float[][][] nextAlt = baseGrid.layer(STRINGS[10]);
            float[][][] curAlt = baseGrid.layer(STRINGS[4]);
            float[][][] prevAlt = baseGrid.layer(STRINGS[11]);
            float[][][] curLayer = baseGrid.layer(STRINGS[3]);
            float[][][] velArr = baseGrid.layer(STRINGS[6]);
            baseGrid.layer(STRINGS[9]);
            baseGrid.layer(STRINGS[5]);

            // Shift time levels, damping the new current level near the boundaries
            float maxAmplitude = 0.0f;
            for (int ix = 0; ix < numX; ix++)
                for (int iz = 0; iz < numZ; iz++)
                    for (int iy = 0; iy < numY; iy++)
                    {
                        final float d = weightsX[ix] * weightsZ[iz] * weightsY[iy];
                        prevAlt[ix][iy][iz] = curAlt[ix][iy][iz];
                        curAlt[ix][iy][iz] = d * nextAlt[ix][iy][iz];
                        maxAmplitude = Math.max(maxAmplitude,
                                Math.abs(curAlt[ix][iy][iz]));
                    }

            final double courant = timeStep / ds;

            for (int ix = 2; ix < numX - 2; ix++)
                for (int iz = 2; iz < numZ - 2; iz++)
                    for (int iy = 2; iy < numY - 2; iy++)
                    {
                        final float slo = velArr[ix][iy][iz];
                        final float lowerCoef = 0.0f;
                        final float upperCoef = 0.25f;
                        nextAlt[ix][iy][iz] = (float) (2.0f * curAlt[ix][iy][iz] - prevAlt[ix][iy][iz] + slo * slo
                                * courant * courant * (2.0f * (upperCoef - lowerCoef) / (ds * ds) * (curLayer[ix + 1][iy][iz]
                                - 2.0f * curLayer[ix][iy][iz] + curLayer[ix - 1][iy][iz] + curAlt[ix + 1][iy][iz]
                                - 2.0f * curAlt[ix][iy][iz] + curAlt[ix - 1][iy][iz] + curLayer[ix][iy][iz + 1]
                                - 2.0f * curLayer[ix][iy][iz] + curLayer[ix][iy][iz - 1] + curAlt[ix][iy][iz + 1]
                                - 2.0f * curAlt[ix][iy][iz] + curAlt[ix][iy][iz - 1])));
                    }
        } catch (Exception excp)
        {
            excp.printStackTrace();
        }
    }

    /**
     * Size the boundary weight arrays to the grid and fill them with Gaussian
     * tapers over the given border width.
     *
     * @param baseGrid grid
     * @param border border width in cells
     * @param decay taper decay per cell
     */
    public void initWeights(Grid3D baseGrid, int border, double decay)
    {
        try
        {
            final int numX = baseGrid.sizeX();
            final int numZ = baseGrid.sizeZ();
            final int numY = baseGrid.sizeY();

            if (weightsX.length != numX)
                weightsX = new float[numX];
            if (weightsZ.length != numZ)
                weightsZ = new float[numZ];
            if (weightsY.length != numY)
                weightsY = new float[numY];

            // z is tapered at the low end only
            for (int pz = 0; pz < numZ; pz++)
            {
                weightsZ[pz] = 1.0f;
                if (pz < border)
                {
                    final double sp = decay * (border - pz);
                    weightsZ[pz] = (float) Math.exp(-(sp * sp));
                }
            }

            for (int px = 0; px < numX; px++)
            {
                weightsX[px] = 1.0f;
                if (px < border)
                {
                    final double sp = decay * (border - px);
                    weightsX[px] = (float) Math.exp(-(sp * sp));
                }
                if (px >= numX - border)
                {
                    final double sp = decay * (px - (numX - border - 1));
                    weightsX[px] = (float) Math.exp(-(sp * sp));
                }
            }

            for (int py = 0; py < numY; py++)
            {
                weightsY[py] = 1.0f;
                if (py < border)
                {
                    final double sp = decay * (border - py);
                    weightsY[py] = (float) Math.exp(-(sp * sp));
                }
                if (py >= numY - border)
                {
                    final double sp = decay * (py - (numY - border - 1));
                    weightsY[py] = (float) Math.exp(-(sp * sp));
                }
            }
        } catch (Exception excp)
        {
            excp.printStackTrace();
        }
    }
}
