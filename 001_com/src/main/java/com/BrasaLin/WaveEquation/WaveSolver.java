/*
 * Simulates a 3D scalar wave field on arrays held by a Geometry, using an explicit second-order
 * finite-difference scheme. injectSource snaps a physical source position onto the grid and resets
 * the clock and the step length. initWeights sizes and fills the per-axis damping factors, and it
 * must run before advanceTime, whose length checks fail against the default two-element arrays on
 * any larger grid. advanceTime then calls updateField up to a computed number of times, adding
 * timeStep to currentTime after each call. The weight arrays, source indices, timeStep and
 * currentTime are instance state shared by these methods, while evalCount is static and shared by
 * all instances.
 */
package com.BrasaLin.WaveEquation;

/**
 * WaveSolver - finite-difference wave equation solver on a 3D grid.
 */
public class WaveSolver {

    protected int sizeX;
    protected int sizeY;
    protected int sizeZ;

    protected double cflFactor = 0.9;

    protected double sourceDelay = 0.02;
    /**
     * Step length in seconds; injectSource replaces it with its delay argument converted from
     * milliseconds.
     */
    protected double timeStep = 0.00025;

    // Current simulation time
    public double currentTime;

    // Source position
    protected int sourceX;
    /**
     * Grid indices that injectSource clamps into each axis's range; sourceY addresses the second
     * array dimension (sized by getSizeY) and sourceZ the third (sized by getSizeZ), matching the
     * index order updateField uses.
     */
    protected int sourceY;
    protected int sourceZ;

    /**
     * Counts rickerWavelet calls across all instances with a plain increment; the static
     * initializer sets it to zero.
     */
    protected static long evalCount = 0;

    // Boundary damping weights per axis
    protected float[] weightX = new float[2];
    /**
     * weightY is sized to getSizeZ and multiplies the third array index, and weightZ is sized to
     * getSizeY and multiplies the second, so these names follow the getters rather than the array
     * positions.
     */
    protected float[] weightY = new float[2];
    protected float[] weightZ = new float[2];

    /**
     * Place the point source at the given location and reset the simulation time.
     *
     * @param s Geometry object containing the model
     * @param x Source X coordinate
     * @param y Source Y coordinate
     * @param z Source Z coordinate
     * @param delay Time step in milliseconds
     */
    public void injectSource(Geometry s, double x, double y, double z, double delay) {
        // Any exception is printed and swallowed, so fields assigned before the failure keep their
        // new values and the caller is not told.
        try {
            int countX = s.getSizeX();
            int countZ = s.getSizeZ();
            int countY = s.getSizeY();

            // Coordinates become offsets from the grid origin, so offset 0 maps to index 0.
            x -= s.originX();
            y -= s.originY();
            z -= s.originZ();

            currentTime = 0.0;

            // The delay is in milliseconds, so for example 0.25 gives timeStep 0.00025 s, the same
            // as the field default.
            timeStep = 0.001 * delay;

            // Adding 0.5 before the int cast rounds to the nearest cell, and the two clamps pin
            // outside points to an edge cell: an offset of 37 with spacing 10 gives 4.2, so index
            // 4, and an offset of -25 gives -2.0, so -2, clamped to 0.
            sourceX = (int) (0.5 + x / s.getSpacing());
            sourceX = Math.max(0, sourceX);
            sourceX = Math.min(countX - 1, sourceX);

            sourceZ = (int) (0.5 + z / s.getSpacing());
            sourceZ = Math.max(0, sourceZ);
            sourceZ = Math.min(countZ - 1, sourceZ);

            sourceY = (int) (0.5 + y / s.getSpacing());
            sourceY = Math.max(0, sourceY);
            sourceY = Math.min(countY - 1, sourceY);

            // Sets three Geometry values, named through the string table, to zero; the getField
            // result on the next line is discarded.
            s.setValue(lookupStrings[17], 0.0F);
            s.setValue(lookupStrings[7], 0.0F);
            s.setValue(lookupStrings[13], 0.0F);

            s.getField(lookupStrings[5]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advance the simulation by the specified time increment.
     *
     * @param s Geometry object containing the wavefield
     * @param timeIncrement Time to advance in milliseconds
     */
    public void advanceTime(Geometry s, double timeIncrement) throws Exception {
        // The step loop below keeps going only while this buffer is non-null, so a null buffer
        // limits the call to at most one update.
        int[] cfg = Geometry.getBuffer();

        try {
            int countX = s.getSizeX();
            int countZ = s.getSizeZ();
            int countY = s.getSizeY();

            // These three field fetches are discarded.
            s.getField(lookupStrings[15]);
            s.getField(lookupStrings[17]);
            s.getField(lookupStrings[12]);

            try {
                // Each weight array must match the grid axis it was sized from in initWeights:
                // weightX against getSizeX, weightY against getSizeZ and weightZ against getSizeY.
                // The catch rethrows the same exception unchanged.
                if (countX != weightX.length) {
                    throw new Exception(lookupStrings[0]);
                }
            } catch (Exception e) {
                throw e;
            }

            try {
                if (countZ != weightY.length) {
                    throw new Exception(lookupStrings[4]);
                }
            } catch (Exception e) {
                throw e;
            }

            try {
                if (countY != weightZ.length) {
                    throw new Exception(lookupStrings[4]);
                }
            } catch (Exception e) {
                throw e;
            }

            // The increment is converted from milliseconds to seconds and divided by the step
            // length, so 10 ms with a 0.00025 s step nominally gives 40 steps. The cast truncates,
            // so any remainder shorter than one step is dropped and not carried over to the next
            // call.
            int steps = (int) (0.001 * timeIncrement / timeStep);
            int step = 0;

            while (true) {
                if (step >= steps) {
                    break;
                } else {
                    try {
                        updateField(s);
                    } catch (Exception e) {
                        throw e;
                    }

                    // The clock advances only after the update, so the source term in updateField
                    // uses the time at the start of the step.
                    currentTime = currentTime + timeStep;
                    step++;

                    if (cfg != null) {
                        continue;
                    }
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Gaussian-windowed cosine pulse centred at t = 0.02.
     *
     * @param t Current simulation time
     * @return Source amplitude at time t
     */
    public static float rickerWavelet(double t) {
        try {
            // This equals 50π, so the cosine completes one period every 0.04 s.
            double w = 157.07963267948966;
            // Chosen so that alpha times 0.04 squared (0.0016) equals -ln 0.2, which makes the
            // Gaussian envelope fall to 0.2 at 0.04 s from the centre; alpha is about 1005.9.
            double alpha = -Math.log(0.2) / 0.0016;

            double delay = 0.02;
            // Worked value: at t = 0, tr = 0.02, the cosine gives cos(π) = -1 and the envelope
            // gives exp(-0.402) ≈ 0.669, so the result is about -0.669; at t = 0.02 the result is
            // 1.
            double tr = Math.abs(delay - t);
            double value = Math.cos(w * tr) * Math.exp(-alpha * tr * tr);

            evalCount++;
            return (float) value;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the body throws.
        return 0.0F;
    }

    /**
     * Update the wavefield using 2nd-order finite difference.
     * Implements: u(t+dt) = 2*u(t) - u(t-dt) + (c*dt/dx)^2 * laplacian(u)
     *
     * @param s Geometry object containing the wavefield
     */
    public void updateField(Geometry s) {
        // A null buffer makes both loops break at once, so the source is not injected and next is
        // left unchanged.
        int[] cfg = Geometry.getBuffer();

        try {
            // ny comes from getSizeZ and nz from getSizeY; the loops below index [x][y][z] by
            // getter, so j runs up to getSizeY and k up to getSizeZ.
            int nx = s.getSizeX();
            int ny = s.getSizeZ();
            int nz = s.getSizeY();
            double dx = s.getSpacing();

            // The next, curr, prev and vel arrays are looked up by string-table names; the other
            // fetches are discarded.
            float[][][] next = s.getField(lookupStrings[10]);
            float[][][] curr = s.getField(lookupStrings[11]);
            float[][][] prev = s.getField(lookupStrings[6]);
            s.getField(lookupStrings[16]);
            float[][][] vel = s.getField(lookupStrings[2]);

            s.getField(lookupStrings[9]);
            s.getField(lookupStrings[18]);

            float maxVal = 0;

            // Shift time levels, damp with the boundary weights, then inject the source
            for (int i = 0; ; i++) {
                // Once every x slice has been shifted, the source cell in both prev and curr is
                // overwritten with 1000 times the wavelet at currentTime, so the stencil sees the
                // forced value at both time levels; at currentTime 0.02 both cells become 1000.
                if (i >= nx) {
                    prev[sourceX][sourceY][sourceZ] = 1000.0F * rickerWavelet(currentTime);
                    curr[sourceX][sourceY][sourceZ] = 1000.0F * rickerWavelet(currentTime);
                    break;
                }

                if (cfg == null) {
                    break;
                }

                for (int j = 0; j < nz; j++) {
                    float rowMax = 0;
                    if (cfg != null) {
                        for (int k = 0; k < ny; k++) {
                            // The damping factor is the product of the three axis weights, which
                            // is 1 in the interior. prev must take curr before curr is
                            // overwritten, or u(t) would be lost; with factors 0.5, 1 and 1, curr
                            // becomes half of next.
                            float f = weightX[i] * weightY[k] * weightZ[j];
                            prev[i][j][k] = curr[i][j][k];
                            curr[i][j][k] = f * next[i][j][k];
                            maxVal = Math.max(maxVal, Math.abs(curr[i][j][k]));
                            rowMax = Math.max(rowMax, Math.abs(curr[i][j][k]));
                            if (cfg == null) {
                                break;
                            }
                            if (cfg != null) {
                                continue;
                            }
                        }
                    }
                }
            }

            // Squared and multiplied by v squared this gives (v·dt/dx)²; for example v = 2000, dt
            // = 0.00025 and dx = 10 give 0.05 squared, which is 0.0025.
            double timeStepRatio = timeStep / dx;

            // Only interior cells from 1 to n-2 are updated, so every ±1 neighbour stays in
            // bounds, and the outermost layer of next keeps its previous contents.
            for (int i1 = 1; ; i1++) {
                if (i1 >= nx - 1) {
                    break;
                }

                if (cfg == null) {
                    break;
                }

                for (int j1 = 1; j1 < nz - 1; j1++) {
                    if (cfg == null) {
                        break;
                    }

                    for (int k1 = 1; k1 < ny - 1; k1++) {
                        // Velocity squared
                        float v2 = vel[i1][j1][k1];
                        v2 = v2 * v2;

                        // CFL term: (c * dt / dx)^2
                        float cfl = (float) (v2 * timeStepRatio * timeStepRatio);

                        // Finite difference Laplacian
                        float lapX = curr[i1 + 1][j1][k1] - 2.0F * curr[i1][j1][k1] + curr[i1 - 1][j1][k1];
                        float lapY = curr[i1][j1 + 1][k1] - 2.0F * curr[i1][j1][k1] + curr[i1][j1 - 1][k1];
                        float lapZ = curr[i1][j1][k1 + 1] - 2.0F * curr[i1][j1][k1] + curr[i1][j1][k1 - 1];
                        // The three second differences are not divided by dx²; that factor is
                        // already inside cfl.
                        float laplacian = lapX + lapY + lapZ;

                        // Wave equation update: u_new = 2*u_curr - u_prev + cfl * laplacian
                        next[i1][j1][k1] = 2.0F * curr[i1][j1][k1] - prev[i1][j1][k1] + cfl * laplacian;

                        if (i1 == sourceX && j1 == sourceY) {
                            int didt = 0;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Update the wavefield with a Laplacian summed over two fields along the
     * first and third grid directions.
     *
     * @param s Geometry object containing the wavefield
     */
    public void updateFieldHighOrder(Geometry s) {
        // As in updateField, a null buffer stops both loops before any cell changes.
        int[] cfg = Geometry.getBuffer();

        try {
            int nx = s.getSizeX();
            int ny = s.getSizeZ();
            int nz = s.getSizeY();
            double dx = s.getSpacing();

            // These are different string-table entries from those used by updateField; temp is a
            // second field that feeds the stencil, and no source is injected in this method.
            float[][][] next = s.getField(lookupStrings[1]);
            float[][][] curr = s.getField(lookupStrings[12]);
            float[][][] prev = s.getField(lookupStrings[3]);
            float[][][] temp = s.getField(lookupStrings[17]);
            float[][][] vel = s.getField(lookupStrings[5]);

            s.getField(lookupStrings[8]);
            s.getField(lookupStrings[14]);

            float maxVal = 0;

            // Here j runs to getSizeZ and k to getSizeY, and the arrays are indexed [i][k][j], so
            // each weight still multiplies the same grid axis as in updateField.
            for (int i = 0; ; i++) {
                if (i >= nx) {
                    break;
                }

                if (cfg == null) {
                    break;
                }

                for (int j = 0; j < ny; j++) {
                    if (cfg == null) {
                        break;
                    }

                    for (int k = 0; k < nz; k++) {
                        float f = weightX[i] * weightY[j] * weightZ[k];
                        prev[i][k][j] = curr[i][k][j];
                        curr[i][k][j] = f * next[i][k][j];
                        maxVal = Math.max(maxVal, Math.abs(curr[i][k][j]));
                        if (cfg != null) {
                            continue;
                        }
                    }
                }
            }

            double timeStepRatio = timeStep / dx;

            // A two-cell margin is kept on each axis even though the stencil reaches only one
            // neighbour each way.
            for (int i1 = 2; ; i1++) {
                if (i1 >= nx - 2) {
                    break;
                }

                if (cfg == null) {
                    break;
                }

                for (int j1 = 2; j1 < ny - 2; j1++) {
                    if (cfg == null) {
                        break;
                    }

                    for (int k1 = 2; k1 < nz - 2; k1++) {
                        float v = vel[i1][k1][j1];
                        // 2·(0.25 − 0) = 0.5, so the added term is the average of the x and z
                        // second differences of temp and curr, with no y term; when temp equals
                        // curr it reduces to curr's x–z Laplacian.
                        float weightLow = 0.0F;
                        float weightHigh = 0.25F;

                        next[i1][k1][j1] = (float) (2.0F * curr[i1][k1][j1] - prev[i1][k1][j1]
                                + v * v * timeStepRatio * timeStepRatio * (2.0F * (weightHigh - weightLow)
                                * (temp[i1 + 1][k1][j1] - 2.0F * temp[i1][k1][j1] + temp[i1 - 1][k1][j1]
                                + curr[i1 + 1][k1][j1] - 2.0F * curr[i1][k1][j1]
                                + curr[i1 - 1][k1][j1] + temp[i1][k1][j1 + 1]
                                - 2.0F * temp[i1][k1][j1] + temp[i1][k1][j1 - 1]
                                + curr[i1][k1][j1 + 1] - 2.0F * curr[i1][k1][j1]
                                + curr[i1][k1][j1 - 1])));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialize Gaussian boundary damping weights.
     *
     * @param s Geometry object
     * @param boundary Number of grid points for the damping boundary
     * @param alpha Damping coefficient
     */
    public void initWeights(Geometry s, int boundary, double alpha) {
        // A null buffer makes the method return after the first weightY entry, leaving every other
        // weight as it was.
        int[] cfg = Geometry.getBuffer();

        try {
            int nx = s.getSizeX();
            int ny = s.getSizeZ();
            int nz = s.getSizeY();

            // Arrays are reallocated only when their length differs from the axis size; otherwise
            // their contents are overwritten in place.
            try {
                if (weightX.length != nx) {
                    weightX = new float[nx];
                }
            } catch (Exception e) {
                throw e;
            }

            try {
                if (weightY.length != ny) {
                    weightY = new float[ny];
                }
            } catch (Exception e) {
                throw e;
            }

            try {
                if (weightZ.length != nz) {
                    weightZ = new float[nz];
                }
            } catch (Exception e) {
                throw e;
            }

            // Unused constant
            float g = 0.9995F;
            int k;

            // Y weights are damped at the lower edge only
            for (k = 0; k < ny; k++) {
                try {
                    weightY[k] = 1.0F;
                    // With boundary 20 and alpha 0.015, k = 0 gives exp(-0.3²) ≈ 0.914, k = 19
                    // gives about 0.9998, and k ≥ 20 stays at 1.
                    if (k < boundary) {
                        weightY[k] = (float) Math.exp(-(alpha * (boundary - k)) * (alpha * (boundary - k)));
                    }
                } catch (Exception e) {
                    throw e;
                }
                if (cfg == null) {
                    return;
                }
            }

            for (k = 0; k < nx; k++) {
                try {
                    weightX[k] = 1.0F;
                    if (k < boundary) {
                        weightX[k] = (float) Math.exp(-(alpha * (boundary - k)) * (alpha * (boundary - k)));
                    }
                    // The distance k − (nx − boundary − 1) runs from 1 to boundary, mirroring the
                    // lower edge: with nx 100 and boundary 20, k = 80 gets distance 1 and k = 99
                    // gets distance 20. If boundary exceeds half the axis, this assignment
                    // overrides the lower-edge one for the overlapping cells.
                    if (k >= nx - boundary) {
                        weightX[k] = (float) Math.exp(-(alpha * (k - (nx - boundary - 1)))
                                * (alpha * (k - (nx - boundary - 1))));
                    }
                } catch (Exception e) {
                    throw e;
                }
                if (cfg == null) {
                    return;
                }
            }

            // weightZ is damped at both ends, the same way as weightX.
            for (k = 0; k < nz; k++) {
                try {
                    weightZ[k] = 1.0F;
                    if (k < boundary) {
                        weightZ[k] = (float) Math.exp(-(alpha * (boundary - k)) * (alpha * (boundary - k)));
                    }
                    if (k >= nz - boundary) {
                        weightZ[k] = (float) Math.exp(-(alpha * (k - (nz - boundary - 1)))
                                * (alpha * (k - (nz - boundary - 1))));
                    }
                } catch (Exception e) {
                    throw e;
                }
                if (cfg == null) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Encoded string table, decoded at class load
    private static final String[] lookupStrings;
    static {
        // Builds the 19-entry table that every method uses to name Geometry fields and values;
        // fill leaves each entry empty until a pass writes it at idx.
        String[] result = new String[19];
        java.util.Arrays.fill(result, "");
        int idx = 0;

        String input = "";
        int len = "".length();
        int chunkSize = 24;
        int offset = -1;
        int seed = 10;
        boolean secondPart = false;

        // Each pass XORs the current chunk with seed ^ key, where the key cycles through seven
        // values, then stores it at the next index and takes the next chunk length from the
        // character after the chunk. When the input is used up, a second pass starts with a new
        // seed and chunk size, and the loop ends after that pass.
        while (true) {
            offset++;
            char[] chars = input.substring(Math.min(offset, input.length()), Math.min(offset + chunkSize, input.length())).toCharArray();
            for (int ci = 0; ci < chars.length; ci++) {
                char c = chars[ci];
                int key = switch (ci % 7) {
                    case 0 -> 69;
                    case 1 -> 97;
                    case 2 -> 125;
                    case 3 -> 96;
                    case 4 -> 75;
                    case 5 -> 61;
                    default -> 96;
                };
                chars[ci] = (char) (c ^ (seed ^ key));
            }
            result[idx++] = new String(chars).intern();

            offset += chunkSize;
            if (offset < len) {
                chunkSize = input.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            input = "";
            len = "".length();
            chunkSize = 11;
            offset = -1;
            seed = 3;
            secondPart = true;
        }

        lookupStrings = result;
        // The counter starts at zero once the table is built.
        evalCount = 0L;
    }
}
