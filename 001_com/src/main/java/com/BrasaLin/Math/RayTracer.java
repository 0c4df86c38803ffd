package com.BrasaLin.Math;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class RayTracer {

    protected boolean dirty = true;
    protected boolean computed = false;

    public boolean isComputed(){
        return computed;
    }

    protected static int sampleCount;

    protected static RayTracer instance = null;

    private static final String[] STRINGS;

    static {
        String[] decoded = new String[4];
        java.util.Arrays.fill(decoded, "");
        int count = decodeStrings("", 6, 34, decoded, 0);
        decodeStrings("", 5, 35, decoded, count);
        STRINGS = decoded;
        sampleCount = 200;
    }

    /**
     * Decodes a table of length-prefixed encoded strings into out, starting at count.
     * Returns the number of entries filled so far.
     */
    private static int decodeStrings(String encoded, int firstLength, int key, String[] out, int count) {
        int length = encoded.length();
        int chunkLength = firstLength;
        int pos = -1;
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

    private static int mask(int index) {
        switch (index) {
            case 0:
                return 105;
            case 1:
                return 105;
            case 2:
                return 116;
            case 3:
                return 100;
            case 4:
                return 74;
            case 5:
                return 16;
            default:
                return 65;
        }
    }

    public static RayTracer getInstance(){
        try{
            if (instance==null)
                instance = new RayTracer();
            return instance;} catch (Exception ex) {ex.printStackTrace(); return null;}
    }

    public  ArrayList<RayPath> layers = new ArrayList<RayPath>();

    public  int layerCount(){
        return layers.size();
    }

    public double layerValueAt(int layerIdx, double offset){
        return layers.get(layerIdx).interpolate(offset);


    }

    public void reset(){
        dirty = true;
        computed = false;
        layers.clear();
    }

    public void setLayerCount(int count){
        try{
            if (count<1) return;
            while (layers.size()>count)
                layers.remove(layers.size()-1);
            while (layers.size()<count)
                layers.add(new RayPath());
            } catch (Exception ex) {ex.printStackTrace();}
    }

    public void setLayerParams(int idx, double depth, double velocity){
        try{
            layers.get(idx).velocity = velocity;
            layers.get(idx).radius = depth;
        }
        catch (Exception ex) {ex.printStackTrace();}
    }

    /**
     * Appends a new layer below the existing ones.
     */
    public void addLayer(double depth, double velocity){
        try{
            dirty = true;
            computed = false;
            //The new layer's velocity is at least 10 more than that of every existing layer.
            for (RayPath layer:layers){
                velocity = Math.max(velocity, layer.velocity+10);
            }
            RayPath newLayer = new RayPath();
            newLayer.radius = depth;
            newLayer.velocity = velocity;
            layers.add(newLayer);} catch (Exception ex) {ex.printStackTrace();}
    }

    public class RayPath{
        public double velocity = 1000;
        public double radius = 1000;

        public int validCount = 0;
        public double[] angles = new double[sampleCount];
        public double[] distances = new double[sampleCount];
        public double[] offsets = new double[sampleCount];
        public double[] times = new double[sampleCount];

        public double interpolate(double refDistance){
            try{
                int i = 0;
                while (i<validCount){
                    if (refDistance>=offsets[i] && refDistance<offsets[i+1]){
                        double val = (refDistance-offsets[i])/(offsets[i+1]-offsets[i]);
                        val = val*(times[i+1]-times[i])+times[i];
                        return val;
                    }
                    i++;
                }
                return -9999;} catch (Exception ex) {ex.printStackTrace(); return -9999;}
        }

    }

    public void computeRays(){
        try{
            computed = false;
            if (layers.size() < 1) return;
            RayPath path, upLayer;
            double sin2, angle, distance, time, offset, refTime, refOffset;
            int i;

            double maxAngle = Math.PI / 3;
            //Iterate over each ray path
            i = 0;
            while (i < layers.size()) {
                path = layers.get(i);

                //Step the angle so we have sampleCount rays spanning 0 to 60 degrees
                double inc = maxAngle / (sampleCount-1);
                int aIdx = 0;
                while (aIdx < sampleCount) {
                    boolean valid = true;  //A valid ray is one that will reach the surface without being deflected back into the earth.
                    path.times[aIdx] = -9999;
                    path.angles[aIdx] = inc*aIdx;

                    //The slant distance this ray travels through the layer
                    path.distances[aIdx] = path.radius / Math.cos(path.angles[aIdx]);

                    //The x offset at the surface from the source point when this ray reaches the surface.
                    offset = 2 * path.radius * Math.tan(path.angles[aIdx]);

                    //The time needed for this ray to reach the surface.
                    //Time in milliseconds.
                    time = 2000 * path.distances[aIdx] / path.velocity;

                    //Iterate over any higher layers
                    int j = i - 1;
                    while ((valid) && (j>=0)) {
                        //upLayer is the above layer, path is the current layer.
                        upLayer = layers.get(j);
                        //Snell's law: sine of the refracted angle in the upper layer.
                        sin2 = Math.sin(path.angles[aIdx]) * upLayer.velocity / path.velocity;
                        //If sin2 is >= 1, the ray cannot cross the boundary, so it is stopped by
                        //setting valid to false.
                        valid = sin2 < 1;

                        //If valid is still true, the ray will penetrate into the upper layer.  We then need to add
                        //the time and offset of its path through that layer.
                        if (valid) {
                            angle = Math.asin(sin2);
                            distance = upLayer.radius / Math.cos(angle);
                            refTime = 2000 * distance / upLayer.velocity;
                            refOffset = 2 * upLayer.radius * Math.tan(angle);
                            time += refTime;
                            offset += refOffset;
                        }
                        j--;
                    }

                    //The requested arrival event.  valid indicates that the ray does reach the surface.
                    if (valid) {
                        path.validCount = aIdx;
                        path.times[aIdx] = time;
                        path.offsets[aIdx] = offset;

                    }
                    aIdx++;
                }
                i++;
            }
        } catch (Exception ex) {ex.printStackTrace();}
    }

    public void addSyntheticEvents(Ensemble ensemble, int layerIdx, double x1, float fs, float ds, int sc){
        try{

            //Ricker wavelet coefficient, time in milliseconds
            double cmax = Double.valueOf(30);
            double fpeak = 9.869604401089357e-06 * cmax * cmax;

            float[] eventSamples = new float[sc];
            int i, j;
            EnsembleHeaderDictionary dict = ensemble.dictionary();
            if (!dict.containsEntry(STRINGS[2], STRINGS[3])) return;
            int offsetColIdx = ensemble.dictionary().getEntryIndex(STRINGS[1], STRINGS[0]);
            double eventStartTime;
            //Synthetic events for testing
            i = 0;
            while (i < ensemble.traceCount()) {
                EnsembleTrace trace = ensemble.trace(i);
                trace.header().getDouble(offsetColIdx);
                //Fill the samples with random noise
                j = 0;
                while (j < eventSamples.length) {
                    eventSamples[j] = 0.25F * (float) (0.5 - Math.random());
                    j++;
                }
                //Add the event wavelet at 1000, with a randomly shifted first sample coordinate
                eventStartTime = Double.valueOf(1000);
                double diff;
                float firstCoord = fs + 50.0F * (float) (0.5 - Math.random());
                j = 0;
                while ((j < eventSamples.length)) {
                    diff = Math.abs(eventStartTime-(firstCoord + ds * j));
                    diff *= diff;
                    eventSamples[j] += 1.0F * (float) ((1 - 2 * fpeak * diff) * Math.exp(-diff * fpeak));
                    j++;
                }
                trace.data().insertArray(eventSamples, sc);
                trace.data().setFirstSampleCoord(fs);
                trace.data().setSampleInterval(ds);
                i++;
            }} catch (Exception ex) {ExceptionMonitor.add(ex);}

    }

}
