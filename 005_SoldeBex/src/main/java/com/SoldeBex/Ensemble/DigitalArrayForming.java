/*
 * Builds a new trace for every trace of a target ensemble by summing time-aligned nearby traces
 * taken from a list of source ensembles. On a controller instance, the caller sets the ensemble
 * and ensembles fields and then calls start_threads. That method turns each source ensemble into a
 * DAF_Gather holding per-trace coordinates, time offset and samples, and spawns threadCount worker
 * instances of this class. Every worker shares the same gather list, gets its own copy of the
 * header dictionary and an interleaved slice of the target traces, and its run method overwrites
 * those traces in place. start_threads returns only after every worker it started has been joined.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.ClosestElementList;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/**
 * One class plays two roles: the instance on which start_threads is called acts as controller, and
 * the instances it creates run as worker threads whose fields are filled before start is called.
 */
public class DigitalArrayForming
    extends Thread
{
    /**
     * A worker takes target traces threadIndex, threadIndex + threadCount, and so on; on the
     * controller, threadCount also sets how many workers start_threads creates.
     */
    public int threadIndex = 0;
    public int threadCount = 16;
    /**
     * Passed with neighborCount to each ClosestElementList in run, which decides which gather
     * traces around a target location are kept; distances are computed from the X and Y header
     * values, so they share those units.
     */
    public double searchRadius = 1000;
    public int neighborCount = 5;

    /**
     * Target ensemble whose traces are replaced; it must be set on the controller before
     * start_threads, which hands the same reference to every worker.
     */
    public Ensemble ensemble;
    /**
     * Set only on workers, each from its own createExactCopy call, and used in run to resolve and
     * add header entries.
     */
    public EnsembleHeaderDictionary headerDictionary;

    /**
     * Source ensembles, filled by the caller before start_threads; each one becomes one
     * DAF_Gather.
     */
    public ArrayList<Ensemble> ensembles = new ArrayList<>();

    /**
     * Target traces assigned to this worker; stays empty on the controller.
     */
    public ArrayList<EnsembleTrace> traces = new ArrayList<>();
    /**
     * On the controller this collects one gather per source ensemble; every worker receives the
     * same gather objects, which run only reads.
     */
    public ArrayList<DAF_Gather> gathers = new ArrayList<>();

    /**
     * Header entry names, addressed by position in start_threads and run; the static block below
     * fills the array once, when the class is loaded.
     */
    private static final String[] lookupStrings;

    // Decodes the header entry names used by the threads.
    static
    {
        String[] strings = new String[8];
        java.util.Arrays.fill(strings, "");
        int stringIndex = 0;
        String text = "";
        int textLength = "".length();
        char chunkLength = 5;
        int position = -1;

        outerLoop: while (true)
        {
            int key = 121;
            position++;
            if (position + chunkLength > textLength) { lookupStrings = strings; break; }
            String chunk = text.substring(position, position + chunkLength);
            int mode = -1;

            while (true)
            {
                char[] charBuffer = chunk.toCharArray();

                for (int k = 0; k < charBuffer.length; k++)
                {
                    int mask;
                    switch (k % 7)
                    {
                        case 0:
                            mask = 35;
                            break;
                        case 1:
                            mask = 99;
                            break;
                        case 2:
                            mask = 68;
                            break;
                        case 3:
                            mask = 44;
                            break;
                        case 4:
                            mask = 48;
                            break;
                        case 5:
                            mask = 119;
                            break;
                        default:
                            mask = 20;
                            break;
                    }
                    charBuffer[k] = (char) (charBuffer[k] ^ (key ^ mask));
                }

                String decoded = new String(charBuffer).intern();

                if (mode == 0)
                {
                    strings[stringIndex++] = decoded;
                    position += chunkLength;

                    if (position >= textLength)
                    {
                        lookupStrings = strings;
                        break outerLoop;
                    }

                    chunkLength = text.charAt(position);
                }
                else
                {
                    strings[stringIndex++] = decoded;
                    position += chunkLength;

                    if (position < textLength)
                    {
                        chunkLength = text.charAt(position);
                        continue outerLoop;
                    }

                    text = "";
                    textLength = "".length();
                    chunkLength = 8;
                    position = -1;
                }

                key = 85;
                position++;
                chunk = text.substring(position, position + chunkLength);
                mode = 0;
            }
        }
    }

    /**
     * Per-trace values copied out of a source ensemble once, so workers can search locations and
     * interpolate without reading headers again; offset holds the source trace's timeOffset and is
     * compared with the target trace's timeOffset in run.
     */
    public class DAF_Trace
    {
        public double sourceX;
        public double sourceY;
        public double sourceElevation;

        public double x;
        public double y;
        public double receiverElevation;

        public double offset = 0;
        public double timeShift = 0;
        public double scale = 0;

        public float[] samples;
    }

    /**
     * Snapshot of one source ensemble as a list of DAF_Trace in trace order; the list position
     * stored during the neighbour search is the index later used to fetch the trace from this
     * list.
     */
    class DAF_Gather
    {
        public ArrayList<DAF_Trace> traces = new ArrayList<>();

        public Ensemble ensemble;

        private static final String[] gatherLookupStrings;

        // Decodes the header entry names read from each gather.
        static
        {
            String[] strings = new String[10];
            java.util.Arrays.fill(strings, "");
            int stringIndex = 0;
            String text = "";
            int textLength = "".length();
            char chunkLength = 9;
            int position = -1;

            outerLoop: while (true)
            {
                int key = 41;
                position++;
                if (position + chunkLength > textLength) { gatherLookupStrings = strings; break; }
                String chunk = text.substring(position, position + chunkLength);
                int mode = -1;

                while (true)
                {
                    char[] charBuffer = chunk.toCharArray();

                    for (int k = 0; k < charBuffer.length; k++)
                    {
                        int mask;
                        switch (k % 7)
                        {
                            case 0:
                                mask = 88;
                                break;
                            case 1:
                                mask = 53;
                                break;
                            case 2:
                                mask = 75;
                                break;
                            case 3:
                                mask = 109;
                                break;
                            case 4:
                                mask = 123;
                                break;
                            case 5:
                                mask = 52;
                                break;
                            default:
                                mask = 101;
                                break;
                        }
                        charBuffer[k] = (char) (charBuffer[k] ^ (key ^ mask));
                    }

                    String decoded = new String(charBuffer).intern();

                    if (mode == 0)
                    {
                        strings[stringIndex++] = decoded;
                        position += chunkLength;

                        if (position >= textLength)
                        {
                            gatherLookupStrings = strings;
                            break outerLoop;
                        }

                        chunkLength = text.charAt(position);
                    }
                    else
                    {
                        strings[stringIndex++] = decoded;
                        position += chunkLength;

                        if (position < textLength)
                        {
                            chunkLength = text.charAt(position);
                            continue outerLoop;
                        }

                        text = "";
                        textLength = "".length();
                        chunkLength = 9;
                        position = -1;
                    }

                    key = 67;
                    position++;
                    chunk = text.substring(position, position + chunkLength);
                    mode = 0;
                }
            }
        }

        /**
         * Resolves the six header entry indices once, then reads them from every trace of the
         * ensemble. If any lookup or read throws, the error goes to ExceptionMonitor and the
         * gather keeps only the traces added before the failure, possibly none.
         */
        public DAF_Gather(Ensemble _ensemble)
        {
            try
            {
                this.ensemble = _ensemble;

                int sourceXIndex = _ensemble.dictionary().getEntryIndex(gatherLookupStrings[2], gatherLookupStrings[1]);
                int sourceYIndex = _ensemble.dictionary().getEntryIndex(gatherLookupStrings[6], gatherLookupStrings[5]);
                // The source elevation entry shares its first key with the source Y entry, and the
                // receiver Y and elevation entries likewise share one.
                int sourceElevationIndex = _ensemble.dictionary().getEntryIndex(gatherLookupStrings[6], gatherLookupStrings[8]);

                int xIndex = _ensemble.dictionary().getEntryIndex(gatherLookupStrings[7], gatherLookupStrings[4]);
                int yIndex = _ensemble.dictionary().getEntryIndex(gatherLookupStrings[9], gatherLookupStrings[3]);
                int receiverElevationIndex = _ensemble.dictionary().getEntryIndex(gatherLookupStrings[9], gatherLookupStrings[0]);

                for(int i = 0; i < _ensemble.traceCount(); i++)
                {
                    EnsembleTrace trace = _ensemble.trace(i);

                    DAF_Trace daTrace = new DAF_Trace();

                    daTrace.offset = trace.timeOffset;
                    daTrace.samples = trace.data().array();

                    daTrace.sourceX = trace.header().getDouble(sourceXIndex);
                    daTrace.sourceY = trace.header().getDouble(sourceYIndex);
                    daTrace.sourceElevation = trace.header().getDouble(sourceElevationIndex);

                    daTrace.x = trace.header().getDouble(xIndex);
                    daTrace.y = trace.header().getDouble(yIndex);
                    daTrace.receiverElevation = trace.header().getDouble(receiverElevationIndex);

                    traces.add(daTrace);
                }
            }
            catch(Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }
    }

    /**
     * Must be called on the controller after ensemble and ensembles are set. It builds the gathers
     * and adds one integer entry to the target dictionary before the per-worker copies are taken,
     * then starts the workers and waits for them.
     */
    public void start_threads()
    {
        try
        {

            for(Ensemble ens : ensembles)
            {
                // A gather whose constructor failed is still added, holding whatever traces it
                // read.
                gathers.add(new DAF_Gather(ens));
            }

            EnsembleHeaderDictionary dict = ensemble.dictionary();
            dict.addEntry(lookupStrings[4], lookupStrings[5], DataType.Int);

            ArrayList<DigitalArrayForming> threadArray = new ArrayList<>();
            int index = 0;
            while(index < threadCount)
            {
                DigitalArrayForming dia_t = new DigitalArrayForming();
                dia_t.threadIndex = index;

                dia_t.headerDictionary = ensemble.dictionary().createExactCopy();
                dia_t.ensemble = ensemble;
                dia_t.threadCount = threadCount;

                dia_t.searchRadius = searchRadius;
                dia_t.neighborCount = neighborCount;

                // All threads need a complete list of gathers to work with
                for(DAF_Gather gather : gathers)
                {
                    dia_t.gathers.add(gather);
                }

                // Interleaved split: with threadCount 16, worker 3 gets traces 3, 19, 35 and so
                // on, so no trace is assigned to two workers. With fewer traces than workers, the
                // higher-numbered workers get none and return at once from run.
                for(int i = dia_t.threadIndex; i < ensemble.traceCount(); i += threadCount)
                {
                    dia_t.traces.add(ensemble.trace(i));
                }

                // Each worker starts as soon as its fields are filled, so earlier workers are
                // already running while the loop builds the rest.
                dia_t.start();

                threadArray.add(dia_t);

                index++;
            }

            // join keeps start_threads from returning until each worker finishes; an
            // InterruptedException here is logged and leaves the remaining workers unjoined.
            for(DigitalArrayForming t : threadArray)
            {
                t.join();
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Worker body: for each assigned target trace, finds nearby traces in every gather, shifts
     * each by the difference in time offset using cubic interpolation, sums them, and writes the
     * sum back as the trace's data along with the number of traces summed.
     */
    @Override
    public void run()
    {
        try
        {
            if(traces.size() < 1)
            {
                return;
            }

            // The target location is read through the worker's dictionary copy, while gather
            // traces use the x and y already stored in each DAF_Trace.
            int XIndex = headerDictionary.getEntryIndex(lookupStrings[2], lookupStrings[7]);
            int YIndex = headerDictionary.getEntryIndex(lookupStrings[3], lookupStrings[6]);
            // The index returned here is the one used to write the stacked count into each target
            // trace header.
            int StackedCountIndex = headerDictionary.addEntry(lookupStrings[0], lookupStrings[1], DataType.Int);

            EnsembleTrace trace0 = traces.get(0);
            // Sample count and interval come from the first assigned trace and are used for every
            // trace, so all target traces must share them.
            int sampleCount = trace0.data().length();
            float sampleInterval = trace0.data().getSampleInterval();

            // Both buffers are allocated once per worker and reused for every trace; stackedData
            // is cleared at the start of each trace.
            float[] stackedData = new float[sampleCount];
            float[] closestData = new float[sampleCount];

            CubicTraceInterpolator interp = new CubicTraceInterpolator();

            for(EnsembleTrace trace : traces)
            {
                double centerX = trace.header().getDouble(XIndex);
                double centerY = trace.header().getDouble(YIndex);

                for(int i = 0; i < stackedData.length; i++)
                {
                    stackedData[i] = 0;
                }

                int stackedTraceCount = 0;
                for(DAF_Gather gather : gathers)
                {
                    // A fresh list per gather, so neighbours are chosen separately within each
                    // gather rather than across all gathers together.
                    ClosestElementList gatherLocationsList = new ClosestElementList(-999L, neighborCount, searchRadius);

                    for(int i = 0, gTraceCount = gather.traces.size(); i < gTraceCount; i++)
                    {
                        DAF_Trace dtrace = gather.traces.get(i);

                        double locationDx = centerX - dtrace.x;
                        double locationDy = centerY - dtrace.y;

                        // Plain horizontal distance in X and Y; the elevations stored in DAF_Trace
                        // are not used.
                        double dR = Math.sqrt((locationDx * locationDx) + (locationDy * locationDy));

                        // Stores the trace's position in gather.traces rather than the trace
                        // itself, paired with its distance.
                        gatherLocationsList.add(i, dR);
                    }

                    for(int i = 0; i < gatherLocationsList.elements.size(); i++)
                    {
                        int index = gatherLocationsList.elements.get(i).getKey();
                        double distance = gatherLocationsList.elements.get(i).getValue();

                        DAF_Trace closestTrace = gather.traces.get(index);
                        // Example: a neighbour with offset 0.012 and a target with timeOffset
                        // 0.004 give a dTime of 0.008, which is passed as a float to prepareInput
                        // together with the sample interval.
                        double dTime = closestTrace.offset - trace.timeOffset;
                        interp.prepareInput(closestTrace.samples, (float) dTime, sampleInterval);

                        // Fills closestData from index 0; its length is the first trace's sample
                        // count.
                        interp.interpolate(closestData, 0, sampleInterval);

                        for(int k = 0; k < stackedData.length; k++)
                        {
                            stackedData[k] += closestData[k];
                        }

                        // Counts every trace added across all gathers; the stored data is the
                        // plain sum and is not divided by this count.
                        stackedTraceCount++;
                    }
                }

                trace.header().putInt(StackedCountIndex, stackedTraceCount);

                // Replaces the target trace's samples with the sum; since run writes only to
                // traces in its own slice, no two workers write the same trace.
                trace.data().insertArray(stackedData, stackedData.length);
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
}
