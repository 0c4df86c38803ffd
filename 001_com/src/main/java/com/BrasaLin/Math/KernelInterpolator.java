/*
 * Builds a smoothed value field from scattered, weighted samples. addSample files each sample into
 * three hash grids whose cell sizes come from setKernelSize (a primary radius, then 5 and 50 times
 * it), so setKernelSize has to run before any samples are added. interpolate tries the grids from
 * finest to coarsest, and tryEstimate forms a kernel-weighted average over nearby cells, handing
 * the result back through the shared field estimate. If no grid has enough nearby samples,
 * interpolate falls back to an average of primary cell means. The table methods load samples from
 * rows and write interpolated values back, and most errors are printed and swallowed.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashKey_TwoInt;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Kernel interpolator for scattered data.
 *
 * Approach:
 * - Spatial hashing grid (cell -> sample points)
 * - Rational kernel model weight(dx,dy) = 1/(1 + (d^2 / b^2)^2)  (Lorentz-like)
 * - Multi-scale support: primary, secondary, tertiary kernel scales
 */
public class KernelInterpolator {

    /**
     * Column names used by the table methods: entries 0 and 3 locate the sample coordinates in
     * addSamplesFromTable, and entries 2 and 1 locate the query coordinates in interpolateColumn.
     */
    private static final String[] STRINGS;

    static {
        // All four slots start as empty strings so no slot stays null, and the second call
        // continues at the index the first call returns.
        String[] decoded = new String[4];
        java.util.Arrays.fill(decoded, "");
        int count = decodeStrings("", 7, 63, decoded, 0);
        decodeStrings("", 7, 85, decoded, count);
        STRINGS = decoded;
    }

    /**
     * Decodes a table of length-prefixed encoded strings into out, starting at count.
     * Returns the number of entries filled so far.
     */
    private static int decodeStrings(String encoded, int firstLength, int key, String[] out, int count) {
        int length = encoded.length();
        int chunkLength = firstLength;
        int pos = -1;
        // The first chunk is firstLength chars long. After it, one char holds the next chunk's
        // length, and the pos++ at the top of the loop steps past that length char.
        while (true) {
            pos++;
            char[] chars = encoded.substring(Math.min(pos, encoded.length()), Math.min(pos + chunkLength, encoded.length())).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                chars[k] = (char) (chars[k] ^ (key ^ mask(k % 7)));
            }
            out[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= length) {
                return count;
            }
            chunkLength = encoded.charAt(pos);
        }
    }

    /**
     * Gives the per-position mask for k % 7, so index 6 takes the default branch.
     */
    private static int mask(int index) {
        switch (index) {
            case 0:
                return 28;
            case 1:
                return 119;
            case 2:
                return 104;
            case 3:
                return 68;
            case 4:
                return 28;
            case 5:
                return 35;
            default:
                return 61;
        }
    }

    protected class SamplePoint{
        public double posX;
        public double posY;
        public double value;
        public double weight;


        public SamplePoint(double x, double y, double val, double weight ){
            posX = x;
            posY = y;
            value = val;
            this.weight = weight;

        }
    }

    /**
     * centerX/centerY come from the sample that created the cell, and the fallback in interpolate
     * uses them as the cell's location.
     */
    protected class SampleCell{
        public ArrayList<SamplePoint> samples = new ArrayList<>();
        public double centerX, centerY;
        public double mean = 0;
        public double weightedSum = 0;
        /**
         * Starts just above zero so mean never divides by zero, and it is negligible next to real
         * weights.
         */
        public double totalWeight = 1e-50;

        void addSample(double x, double y, double val, double w){
            samples.add(new SamplePoint(x,y,val,w));
            weightedSum += val*w;
            totalWeight += w;
            // Running weighted mean: a value of 2 with weight 1 plus a value of 4 with weight 3
            // gives 14 / 4 = 3.5.
            mean = weightedSum / totalWeight;
        }
        public SampleCell(double cx, double cy){
            centerX = cx;
            centerY = cy;

        }
    }

    /**
     * maxRadius is the primary grid's cell size and bandwidth the primary kernel width.
     */
    protected double bandwidth, bandwidthFactor;
    protected double maxRadius;

    protected HashKey_TwoInt primaryKey = new HashKey_TwoInt(0,0);
    protected HashMap<HashKey_TwoInt, SampleCell> primaryCells = new HashMap<>();

    protected double secondaryBandwidth, secondaryBandwidthFactor, secondaryRadius;
    protected HashKey_TwoInt secondaryKey = new HashKey_TwoInt(0,0);
    protected HashMap<HashKey_TwoInt, SampleCell> secondaryCells = new HashMap<>();

    protected double tertiaryBandwidth, tertiaryBandwidthFactor, tertiaryRadius;
    protected HashKey_TwoInt tertiaryKey = new HashKey_TwoInt(0,0);
    protected HashMap<HashKey_TwoInt, SampleCell> tertiaryCells = new HashMap<>();

    /**
     * Written by tryEstimate only when it succeeds, and read by interpolate straight after the
     * call.
     */
    protected double estimate;
    protected double supportCount;

    /**
     * Cells are indexed with the radius in force when a sample is added, so samples added before a
     * later call stay in cells of the old size. Example: bandwidth 0.5 and radius 1 give maxRadius
     * max(1, 1.5) = 1.5, secondaryRadius 7.5 and tertiaryRadius 75.
     */
    public void setKernelSize(double bandwidth, double radius){
        try{
            //Set primary bandwidth, not less than 0.00001.
            //The primary radius is at least 3 x the bandwidth.

            this.bandwidth = Math.max(0.00001, bandwidth);  //This is now the primary bandwidth
            bandwidthFactor = -1 / (this.bandwidth*this.bandwidth);
            maxRadius = radius;
            maxRadius = Math.max(maxRadius, 3*this.bandwidth);  //maxRadius is the primary radius.

            //Secondary bandwidth and radius are 5 x the primary ones, tertiary ones 50 x.
            secondaryBandwidth = 5* this.bandwidth;
            secondaryBandwidthFactor = -1 / (this.secondaryBandwidth * this.secondaryBandwidth);
            secondaryRadius = 5* maxRadius;

            tertiaryBandwidth = 50* this.bandwidth;
            tertiaryBandwidthFactor = -1 / (this.tertiaryBandwidth * this.tertiaryBandwidth);
            tertiaryRadius = 50* maxRadius;} catch (Exception ex) {ex.printStackTrace();}
    }

    /**
     * Distance from the last query point to the closest sample seen in the last tryEstimate call,
     * whether or not that call succeeded.
     */
    public double nearestDistance=0;

    protected boolean tryEstimate(HashMap<HashKey_TwoInt, SampleCell> lookInCell, double radius, double bandwidth, double x, double y){
        try{
            // This uses the same rounding as addSampleToCell, so query and sample cells line up.
            // Example: x = 12.3 with radius 5 gives (int)(2.96) = 2.
            int cx = (int)(0.5+x / radius);
            int cy = (int)(0.5+y / radius);

            double val = 0;
            double normalize = 1e-90;
            int supportCount = 0;
            double sampleDistance;

            // Scans 8 cells on each side, a 17 x 17 block of cells around the query cell.
            int avgWindow = 8;
            nearestDistance = 1E100;

            // The floor keeps bandwidth2 above zero for the division below.
            bandwidth = Math.max(bandwidth,1E-10);
            double bandwidth2 = bandwidth*bandwidth;

            for (int kx=cx-avgWindow; kx<=cx+avgWindow; kx++){
                for (int ky=cy-avgWindow; ky<=cy+avgWindow; ky++ ){
                    HashKey_TwoInt primaryKey = new HashKey_TwoInt(kx, ky);

                    if (lookInCell.containsKey(primaryKey)){
                        SampleCell sMean = lookInCell.get(primaryKey);
                        // This counts every sample in the visited cells, including far ones whose
                        // kernel weight is tiny.
                        supportCount += sMean.samples.size();


                        for (SamplePoint s:sMean.samples){
                            double sx = x-s.posX;
                            double sy = y-s.posY;

                            double sensorDist2 = sx * sx + sy * sy;
                            double t = sensorDist2 /bandwidth2;


                            // Weight is 1 / (1 + t^2) with t = d^2 / b^2. With b = 2, a sample at
                            // d = 2 gets t = 1 and weight 0.5, and one at d = 4 gets t = 4 and
                            // weight 1/17.
                            sensorDist2 = 1/(1+t*t);

                            sampleDistance = sx*sx+sy*sy;

                            nearestDistance = Math.min(nearestDistance, sampleDistance);

                            // The sample's own weight scales its kernel weight, so a weight of 0
                            // drops the sample from the average.
                            sensorDist2 *= s.weight;

                            val += sensorDist2*s.value;
                            normalize += sensorDist2;

                        }
                    }
                }
            }

            // If no sample was visited, this stays at sqrt(1E100) = 1E50.
            nearestDistance = Math.sqrt(nearestDistance);

            // With fewer than 10 samples, estimate is left unchanged and interpolate moves on to
            // the next coarser grid.
            if (supportCount<10) return false;

            // normalize starts at 1e-90, so an all-zero total weight yields 0 instead of NaN.
            estimate = val / normalize;
            this.supportCount = supportCount;
            return true;}
        catch (Exception ex) {ex.printStackTrace(); return false;}
    }

    /**
     * Returns the first grid's estimate that has at least 10 samples within its window, checking
     * primary, then secondary, then tertiary.
     */
    public double interpolate(double x, double y){
        try{
            double val = 0;
            double normalize = 1e-40;

            if (tryEstimate(primaryCells, maxRadius, bandwidth, x, y))
                return estimate;

            if (tryEstimate(secondaryCells, secondaryRadius, secondaryBandwidth, x, y))
                return estimate;

            if (tryEstimate(tertiaryCells, tertiaryRadius, tertiaryBandwidth, x, y))
                return estimate;

            //No scale had enough support: weighted average of the primary cell means
            for (SampleCell s:primaryCells.values()){
                double sx = x-s.centerX;
                double sy = y-s.centerY;

                // Each cell counts by its total weight over 1 + squared distance: a cell 3 units
                // away with total weight 2 gets 2 / 10 = 0.2.
                double weight = s.totalWeight / (1 + sx * sx + sy * sy);

                val += weight*s.mean;
                normalize += weight;
            }
            // With no cells, normalize stays 1e-40 and the result is 0, which is also what an
            // exception returns.
            return  val / normalize;} catch (Exception ex) {ex.printStackTrace(); return 0;}
    }



    /**
     * Overwrites valueColName in every row with the value interpolated at that row's coordinates.
     * An exception goes to ExceptionMonitor and leaves later rows untouched.
     */
    public void interpolateColumn(Table_Abstract table, String valueColName){
        try{
            int cIdx;
            int xColIdx = table.column_indexOfColumn(STRINGS[2]);
            int yColIdx = table.column_indexOfColumn(STRINGS[1]);
            int valueColIdx = table.column_indexOfColumn(valueColName);
            double val;

            cIdx = 0;
            while (cIdx < table.row_count()){
                //Get x and y from the table.
                double x = table.getDouble(cIdx, xColIdx);
                double y = table.getDouble(cIdx, yColIdx);
                val = interpolate(x, y);  //Calculate a smoothed value for x,y
                //Write it into the table
                table.putDouble(cIdx, valueColIdx, val);
                cIdx++;
            }} catch (Exception ex){
                ExceptionMonitor.add(ex);
            }

    }

    /**
     * The cell index is each coordinate divided by radius plus 0.5, truncated to int, the same
     * mapping tryEstimate uses.
     */
    protected void addSampleToCell(HashMap<HashKey_TwoInt,SampleCell> destCell, double radius, double posX, double posY, double value, double weight){
        try{
            // Cell index is the x,y position divided by the cell size, rounded to an integer.

            int cx = (int)(0.5+posX / radius);
            int cy = (int)(0.5+posY / radius);

            HashKey_TwoInt key = new HashKey_TwoInt(cx,cy);
            // If the key does not yet exist, add it to the hash table.
            if (!destCell.containsKey(key))
                destCell.put(key, new SampleCell(posX, posY));
            // Add the sample to the hash table.
            destCell.get(key).addSample(posX,posY,value,weight);} catch (Exception ex) {ex.printStackTrace();}
    }


    /**
     * Every row is added with weight 1, using the cell sizes set by the last setKernelSize call.
     */
    public  void addSamplesFromTable(Table_Abstract table, String valueColName){
        try{
            int cIdx;
            int xColIdx = table.column_indexOfColumn(STRINGS[0]);
            int yColIdx = table.column_indexOfColumn(STRINGS[3]);
            int valueColIdx = table.column_indexOfColumn(valueColName);
            double val;
            double xCoor, yCoor;

            cIdx = 0;
            while (cIdx < table.row_count()){
                //Get x and y from the table.
                xCoor = table.getDouble(cIdx, xColIdx);
                yCoor = table.getDouble(cIdx, yColIdx);
                //Get the value to be smoothed and put it into val
                val = table.getDouble(cIdx, valueColIdx);
                //Put the sample into the hash table
                addSample(xCoor, yCoor, val, 1);
                cIdx++;
            }} catch (Exception ex) {ex.printStackTrace();}
    }

    /**
     * Each sample goes into all three grids so every scale sees the full data set.
     */
    public void addSample(double x, double y, double value, double weight){
        try{
            addSampleToCell(primaryCells, maxRadius, x, y, value, weight);
            addSampleToCell(secondaryCells, secondaryRadius, x, y, value, weight);
            addSampleToCell(tertiaryCells, tertiaryRadius, x, y, value, weight);} catch (Exception ex) {ex.printStackTrace();}
    }

}
