package com.SoldeBex.Data.Synthetic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;


public class SyntheticCreator
{
    protected Table_Abstract      shotTable;
    protected Table_Abstract      receiverTable;
    protected HashMap_Integer     shotRowMap;
    protected HashMap_Integer     receiverRowMap;
    protected int                 numShots;
    protected int                 numReceivers;
    protected int                 receiversPerShot;
    protected long                totalTraceCount;
    protected double              sourceSpacingX;
    protected double              sourceSpanX;
    protected double              receiverSpacingX;
    protected double              receiverSpanX;
    protected int                 sourceGridRows;
    protected int                 receiverGridRows;
    protected int                 sourceGridColumns;
    protected int                 receiverGridColumns;
    protected double              sourceOriginX;
    protected double              sourceOriginY;
    protected double              receiverOriginX;
    protected double              receiverOriginY;
    protected double              sourceCenterX;
    protected double              sourceCenterY;
    protected double              sourceExtentX;
    protected double              sourceExtentY;
    protected double              receiverExtentX;
    protected double              receiverExtentY;
    protected int                 receiverWindowRows;
    protected int                 receiverWindowCols;
    protected double              maxOffset;
    protected double              velocityLayer1;
    protected double              velocityLayer2;
    protected double              velocityLayer3;
    protected double              offsetThreshold1;
    protected double              offsetThreshold2;
    protected double              offsetThreshold3;
    protected double              offsetThreshold4;
    public static final int    DEFAULT_NUM_SHOTS = 1000;       // Default shot count if none specified
    public static final int    DEFAULT_NUM_RECEIVERS = 2000;   // Default receiver count if none specified
    public static final int    DEFAULT_RECEIVERS_PER_SHOT = 500; //Default receivers recorded per shot
    public static final double DEFAULT_SOURCE_SPACING_X = 100.0;    // Default source spacing
    public static final double DEFAULT_SOURCE_SPAN_X = 800.0;       // Default source span
    public static final double DEFAULT_RECEIVER_SPACING_X = 100.0;  // Default receiver spacing
    public static final double DEFAULT_RECEIVER_SPAN_X  = 800.0;   // Default receiver span
    public static final double DEFAULT_RECEIVER_MARGIN_X = 2000.0;
    public static final double DEFAULT_SOURCE_MARGIN_X = 100000.0;  // Default x coordinate of the array center
    public static final double DEFAULT_SOURCE_MARGIN_Y = 100000.0;  // Default y coordinate of the array center
    public static final double DEFAULT_VELOCITY_LAYER_1 = 300.0;  // Default velocity for layer 1
    public static final double DEFAULT_VELOCITY_LAYER_2 = 300.0;  // Default velocity for layer 2
    public static final double DEFAULT_VELOCITY_LAYER_3 = 300.0;  // Default velocity for layer 3
    public static final double DEFAULT_OFFSET_THRESHOLD_1 = 3000.0;  // Default interval of layer 1
    public static final double DEFAULT_OFFSET_THRESHOLD_2 = 5000.0;  // Default interval of layer 2
    public static final double DEFAULT_OFFSET_THRESHOLD_3 = 7000.0;  // Default interval of layer 3
    public static final double DEFAULT_OFFSET_THRESHOLD_4 = 9000.0;  // Default interval of layer 4



    private static boolean enabled;
    static {setEnabled(true);}


    private static final String[] lookupStrings;
    static
    {
        // decode the lookup strings, chunk by chunk, with a rotating xor
        String[] strArray = new String[52];
        Arrays.fill(strArray, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0006';
        int position = -1;
        outer:
        while (true)
        {
            int key = 49;
            position++;
            if (position + chunkLength > encodedLength) break;
            String chunk = encoded.substring(position, position + chunkLength);
            int mode = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++)
                {
                    int salt;
                    switch (index % 7)
                    {
                        case 0:
                            salt = 58;
                            break;
                        case 1:
                            salt = 35;
                            break;
                        case 2:
                            salt = 101;
                            break;
                        case 3:
                            salt = 50;
                            break;
                        case 4:
                            salt = 86;
                            break;
                        case 5:
                            salt = 69;
                            break;
                        default:
                            salt = 35;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ salt));
                }
                String decoded = new String(chars).intern();
                if (mode == 0)
                {
                    strArray[count++] = decoded;
                    if ((position += chunkLength) < encodedLength)
                    {
                        chunkLength = encoded.charAt(position);
                    }
                    else
                    {
                        break outer;
                    }
                }
                else
                {
                    strArray[count++] = decoded;
                    if ((position += chunkLength) < encodedLength)
                    {
                        chunkLength = encoded.charAt(position);
                        continue outer;
                    }
                    encoded = "";
                    encodedLength = "".length();
                    chunkLength = '\u0002';
                    position = -1;
                }
                key = 37;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                mode = 0;
            }
        }
        lookupStrings = strArray;
    }


//----------------------------------------------------------------------------------------------------------------------------------------------------------
    public SyntheticCreator()
    {
        boolean wasEnabled = isEnabled();
        shotTable = new Table_Memory();
        receiverTable = new Table_Memory();
        if (ExceptionMonitor.getHandler() == null){setEnabled(!wasEnabled);}
    }

//----------------------------------------------------------------------------------------------------------------------------------------------------------
    public void createEnsemble(Ensemble ensemble, int ensembleNumber, boolean createData)
    {
        int enabled = isEnabled() ? 1 : 0;
        try{
        EnsembleHeaderDictionary head = ensemble.dictionary();
        /*
         * Add header dictionary keys
         */
        int shotIndex =        head.addEntry(lookupStrings[38],lookupStrings[34], DataType.Int);
        int shotX =            ensemble.dictionary().addEntry(lookupStrings[26],lookupStrings[44], DataType.Int);
        int shotY =            ensemble.dictionary().addEntry(lookupStrings[26],lookupStrings[20], DataType.Int);
        int shotOffsetX =      ensemble.dictionary().addEntry(lookupStrings[26],lookupStrings[18], DataType.Double);
        int shotOffsetY =      ensemble.dictionary().addEntry(lookupStrings[26],lookupStrings[7], DataType.Double);
        int shotScale =        ensemble.dictionary().addEntry(lookupStrings[26],lookupStrings[5], DataType.Double);
        int shotFold =         ensemble.dictionary().addEntry(lookupStrings[26],lookupStrings[41], DataType.Int);
        int shotFlag =         ensemble.dictionary().addEntry(lookupStrings[26],lookupStrings[24], DataType.Bool);

        int receiverIndex =    ensemble.dictionary().addEntry(lookupStrings[4],lookupStrings[30], DataType.Int);
        int receiverX =        ensemble.dictionary().addEntry(lookupStrings[47],lookupStrings[21], DataType.Int);
        int receiverY =        ensemble.dictionary().addEntry(lookupStrings[47],lookupStrings[1], DataType.Int);
        int receiverOffsetX =  ensemble.dictionary().addEntry(lookupStrings[47],lookupStrings[18], DataType.Double);
        int receiverOffsetY =  ensemble.dictionary().addEntry(lookupStrings[47],lookupStrings[7], DataType.Double);
        int receiverScale =    ensemble.dictionary().addEntry(lookupStrings[47],lookupStrings[13], DataType.Double);
        int receiverFlag =     ensemble.dictionary().addEntry(lookupStrings[47],lookupStrings[49], DataType.Bool);

        int traceNumber =      ensemble.dictionary().addEntry(lookupStrings[48],lookupStrings[9], DataType.Int);
        int barrelX =          ensemble.dictionary().addEntry(lookupStrings[33],lookupStrings[35], DataType.Double);
        int barrelY =          ensemble.dictionary().addEntry(lookupStrings[33],lookupStrings[31], DataType.Double);
        int binX =             ensemble.dictionary().addEntry(lookupStrings[33],lookupStrings[3], DataType.Int);
        int binY =             ensemble.dictionary().addEntry(lookupStrings[33],lookupStrings[17], DataType.Int);
        int traceOffset =       ensemble.dictionary().addEntry(lookupStrings[33],lookupStrings[14], DataType.Int);

        /*
         * Fill ensemble headers with data from shot table
         * First, get values from shot table
         */
        int curShotRow =             shotRowMap.get(ensembleNumber);
        int shotTableShotIndexCol =   shotTable.column_indexOfColumn(lookupStrings[30]);
        int shotTableSourceXCol =     shotTable.column_indexOfColumn(lookupStrings[21]);
        int shotTableSourceYCol =     shotTable.column_indexOfColumn(lookupStrings[1]);
        int shotTableSourceOffsetXCol = shotTable.column_indexOfColumn(lookupStrings[18]);
        int shotTableSourceOffsetYCol = shotTable.column_indexOfColumn(lookupStrings[7]);
        int shotTableFoldCol =        shotTable.column_indexOfColumn(lookupStrings[12]);
        int shotTableSourceFlagCol =  shotTable.column_indexOfColumn(lookupStrings[49]);

        int receiverTableIndexCol =     receiverTable.column_indexOfColumn(lookupStrings[30]);
        int receiverTableXCol =         receiverTable.column_indexOfColumn(lookupStrings[21]);
        int receiverTableYCol =         receiverTable.column_indexOfColumn(lookupStrings[1]);
        int receiverTableOffsetXCol =   receiverTable.column_indexOfColumn(lookupStrings[18]);
        int receiverTableOffsetYCol =   receiverTable.column_indexOfColumn(lookupStrings[7]);
        int receiverTableFlagCol =      receiverTable.column_indexOfColumn(lookupStrings[49]);
        int sourceIndex =                shotTable.getInt(curShotRow, shotTableShotIndexCol);
        int sourceX =                    shotTable.getInt(curShotRow, shotTableSourceXCol);
        int sourceY =                    shotTable.getInt(curShotRow, shotTableSourceYCol);
        double sourceOffsetX =     shotTable.getDouble(curShotRow, shotTableSourceOffsetXCol);
        double sourceOffsetY =     shotTable.getDouble(curShotRow, shotTableSourceOffsetYCol);
        int sourceFold =                 shotTable.getInt(curShotRow, shotTableFoldCol);
        boolean sourceFlag =                  shotTable.getBool(curShotRow, shotTableSourceFlagCol);
        /*
         * Now fill the ensemble traces
         */
        int [] traceReceiverIndices = findReceivers(ensembleNumber);
        boolean stoppedEarly = false;
        for (int receiverNumber: traceReceiverIndices)
        {
            EnsembleTrace trace = ensemble.addTrace();
            int curRecRow = receiverRowMap.get(receiverNumber);
            int receiverTableNumber = receiverTable.getInt(curRecRow, receiverTableIndexCol);
            int receiverTableX = receiverTable.getInt(curRecRow, receiverTableXCol);
            int receiverTableY = receiverTable.getInt(curRecRow, receiverTableYCol);
            double receiverTableOffsetX = receiverTable.getDouble(curRecRow, receiverTableOffsetXCol);
            double receiverTableOffsetY = receiverTable.getDouble(curRecRow, receiverTableOffsetYCol);
            boolean receiverTableFlag = receiverTable.getBool(curRecRow, receiverTableFlagCol);
            trace.header().putInt(traceNumber, 1);
            trace.header().putInt(shotIndex, sourceIndex);
            trace.header().putInt(shotX, sourceX);
            trace.header().putInt(shotY, sourceY);
            trace.header().putDouble(shotOffsetX,sourceOffsetX);
            trace.header().putDouble(shotOffsetY,sourceOffsetY);
            trace.header().putDouble(shotScale, 100.0);
            trace.header().putInt(shotFold,sourceFold);
            trace.header().putBool(shotFlag, sourceFlag);
            trace.header().putInt(receiverIndex, receiverTableNumber);
            trace.header().putInt(receiverX, receiverTableX);
            trace.header().putInt(receiverY, receiverTableY);
            trace.header().putDouble(receiverOffsetX, receiverTableOffsetX);
            trace.header().putDouble(receiverOffsetY, receiverTableOffsetY);
            trace.header().putDouble(receiverScale,100.0);
            trace.header().putBool(receiverFlag, receiverTableFlag);
            // Compute and store bin values
            double curBarrelX = (sourceOffsetX + receiverTableOffsetX) / 2;
            double curBarrelY = (sourceOffsetY + receiverTableOffsetY) / 2;
            // Truncate bin values to whole bins
            int binSize = 100;
            int curBinX = (int) (curBarrelX / binSize);
            int curBinY = (int) (curBarrelY / binSize);
            try {
                trace.header().putDouble(barrelX, curBarrelX);
                trace.header().putDouble(barrelY, curBarrelY);
                trace.header().putInt(binX, curBinX);
                trace.header().putInt(binY, curBinY);
                if (enabled == 0) { stoppedEarly = true; break; }
            } catch (Exception exception){throw unwrap(exception);}
        }
        // now that all trace headers are set, we can easily set the
        // azimuth and offset values using a tools method
        if (!stoppedEarly) Tools_Ensemble.computeAzimuthAndOffset(ensemble);

       /*
        * Fill ensemble traces within synthetic data.
        *
        * These trace locations are accessed via the generated
        * trace headers.
        *
        * To make this work properly, we first index the key value:
        */
        int curTraceIndexOffset = ensemble.dictionary().getEntryIndex(lookupStrings[33],lookupStrings[0]);

        if(createData) {
            // Compute how many samples for each trace,
            // using a 4ms sampling rate and the maximum offset.
            int samplingInterval = 4;
            int numberOfSamples = (int) (.5 + maxOffset / samplingInterval);
            float[] traceData = new float[numberOfSamples];
            for (int curTraceIndex = 0; curTraceIndex < ensemble.traceCount(); curTraceIndex++) {
                EnsembleTrace curTrace = ensemble.trace(curTraceIndex);
                double curHalfOffset = curTrace.header().getDouble(curTraceIndexOffset);
                // set all values of traceData to 0
                Arrays.fill(traceData, 0f);
                // compute the column comprising each sample of data values for the trace




                double shortPath1 = 0;
                if(true)
                {

                    // for layer 1
                    double time1 = 1000 * curHalfOffset / offsetThreshold1;
                    if (enabled == 0) return;
                    for (int curSampleIndex = 0; curSampleIndex < traceData.length; curSampleIndex++) {
                        // for each sample, determine the distance between the sample
                        // and the ideal distance, then calculate and add the wavelet value accordingly
                        float timeTerm = (float) Math.abs(.001 * (time1 - (curSampleIndex * samplingInterval)));
                        float data = (float) ((Math.cos(timeTerm / 7e-3f) * Math.exp(0.0 - timeTerm / 12e-3f)));
                        traceData[curSampleIndex] = traceData[curSampleIndex] + 100*data;
                        if (enabled == 0) break;
                    }
                    shortPath1 = time1;
                }
                double shortPath2 = 0;
                if(true)
                {
                    // for layer 2
                    double curTime2 = 1000 * velocityLayer1 * Math.sqrt(offsetThreshold2 * offsetThreshold2 - offsetThreshold1 * offsetThreshold1) / (offsetThreshold2 * offsetThreshold1);
                    double time2 = 2 * curTime2 + 1000 * curHalfOffset / offsetThreshold2;
                    for (int curSampleIndex = 0; curSampleIndex < traceData.length; curSampleIndex++) {
                        float timeTerm = (float) Math.abs(.001 * (time2 - (curSampleIndex * samplingInterval)));
                        float data = (float) ((Math.cos(timeTerm / 7e-3f) * Math.exp(0.0 - timeTerm / 12e-3f)));
                        traceData[curSampleIndex] = traceData[curSampleIndex] + 100*data;
                        if (enabled == 0) break;
                    }
                    shortPath2 = time2;
                }
                double shortPath3 = 0;
                if(true)
                {
                    // Same as above, but an extra velocity term is needed
                    // for layer 3
                    double curTime3 = 1000 * velocityLayer1 * Math.sqrt(offsetThreshold3 * offsetThreshold3 - offsetThreshold1 * offsetThreshold1) / (offsetThreshold3 * offsetThreshold1) +
                            1000 * velocityLayer2 * Math.sqrt(offsetThreshold3 * offsetThreshold3 - offsetThreshold2 * offsetThreshold2) / (offsetThreshold3 * offsetThreshold2);
                    double time3 = 2 * curTime3 + 1000 * curHalfOffset / offsetThreshold3;
                    for (int curSampleIndex = 0; curSampleIndex < traceData.length; curSampleIndex++) {
                        float timeTerm = (float) Math.abs(.001 * (time3 - (curSampleIndex * samplingInterval)));
                        float data = (float) ((Math.cos(timeTerm / 7e-3f) * Math.exp(0.0 - timeTerm / 12e-3f)));
                        traceData[curSampleIndex] = traceData[curSampleIndex] + 100*data;
                        if (enabled == 0) break;
                    }
                    shortPath3 = time3;
                }
                double shortPath4 = 0;
                if(true)
                {
                    // Same as above, but an extra velocity term is needed
                    // for layer 4
                    double curTime4 =1000 * velocityLayer1 * Math.sqrt(offsetThreshold4 * offsetThreshold4 - offsetThreshold1 * offsetThreshold1) / (offsetThreshold4 * offsetThreshold1) +
                            1000 * velocityLayer2 * Math.sqrt(offsetThreshold4 * offsetThreshold4 - offsetThreshold2 * offsetThreshold2) / (offsetThreshold4 * offsetThreshold2) +
                            1000 * velocityLayer3 * Math.sqrt(offsetThreshold4 * offsetThreshold4 - offsetThreshold3 * offsetThreshold3) / (offsetThreshold4 * offsetThreshold3);
                    double time4 = 2 * curTime4 + 1000 * curHalfOffset / offsetThreshold4;
                    for (int curSampleIndex = 0; curSampleIndex < traceData.length; curSampleIndex++) {
                        float timeTerm = (float) Math.abs(.001 * (time4 -(curSampleIndex * samplingInterval)));
                        float data = (float) ((Math.cos(timeTerm / 7e-3f) * Math.exp(0.0 - timeTerm / 12e-3f)));
                        traceData[curSampleIndex] = traceData[curSampleIndex] + 100*data;
                        if (enabled == 0) break;
                    }
                    shortPath4 = time4;
                }

                //Make sure the header is populated so it gets written when you insert the traces
                double shortestDistance = Math.min(shortPath1,shortPath2);
                double shortestDistanceA = Math.min(shortPath3,shortPath4);
                shortestDistance = Math.min(shortestDistance, shortestDistanceA);
                curTrace.header().putInt(traceOffset,(int)shortestDistance);
                // Copy the data to the ensemble
                curTrace.data().insertArray(traceData, numberOfSamples);
                curTrace.data().setSampleInterval((float) samplingInterval);
                curTrace.data().setFirstSampleCoord(0.0f);

            if (enabled == 0 ) break;
            }
        } // end if createData

        else
        {
            for (int curTraceIndex = 0; curTraceIndex < ensemble.traceCount(); curTraceIndex++) {
                EnsembleTrace curTrace = ensemble.trace(curTraceIndex);
                //make a shell for the trace data
                float [] traceData = new float[1];
                double curHalfOffset = curTrace.header().getDouble(curTraceIndexOffset);
                double shortPath1 = 0;
                if(true)
                {

                    // for layer 1
                    double time1 = 1000 * curHalfOffset / offsetThreshold1;
                    shortPath1 = time1;
                }
                double shortPath2 = 0;
                if(true)
                {
                    // for layer 2
                    double curTime2 = 1000 * velocityLayer1 * Math.sqrt(offsetThreshold2 * offsetThreshold2 - offsetThreshold1 * offsetThreshold1) / (offsetThreshold2 * offsetThreshold1);
                    double time2 = 2 * curTime2 + 1000 * curHalfOffset / offsetThreshold2;
                    shortPath2 = time2;
                }
                double shortPath3 = 0;
                if(true)
                {
                    // Same as above, but an extra velocity term is needed
                    // for layer 3
                    double curTime3 = 1000 * velocityLayer1 * Math.sqrt(offsetThreshold3 * offsetThreshold3 - offsetThreshold1 * offsetThreshold1) / (offsetThreshold3 * offsetThreshold1) +
                            1000 * velocityLayer2 * Math.sqrt(offsetThreshold3 * offsetThreshold3 - offsetThreshold2 * offsetThreshold2) / (offsetThreshold3 * offsetThreshold2);
                    double time3 = 2 * curTime3 + 1000 * curHalfOffset / offsetThreshold3;
                    shortPath3 = time3;
                }
                double shortPath4 = 0;
                if(true)
                {
                    // Same as above, but an extra velocity term is needed
                    // for layer 4
                    double curTime4 =1000 * velocityLayer1 * Math.sqrt(offsetThreshold4 * offsetThreshold4 - offsetThreshold1 * offsetThreshold1) / (offsetThreshold4 * offsetThreshold1) +
                            1000 * velocityLayer2 * Math.sqrt(offsetThreshold4 * offsetThreshold4 - offsetThreshold2 * offsetThreshold2) / (offsetThreshold4 * offsetThreshold2) +
                            1000 * velocityLayer3 * Math.sqrt(offsetThreshold4 * offsetThreshold4 - offsetThreshold3 * offsetThreshold3) / (offsetThreshold4 * offsetThreshold3);
                    double time4 = 2 * curTime4 + 1000 * curHalfOffset / offsetThreshold4;
                    shortPath4 = time4;
                }
                //Make sure the header is populated so it gets written when you insert the traces
                double shortestDistance = Math.min(shortPath1,shortPath2);
                double shortestDistanceA = Math.min(shortPath3,shortPath4);
                shortestDistance = Math.min(shortestDistance,shortestDistanceA);
                try {
                    curTrace.header().putInt(traceOffset, (int) shortestDistance);
                    // Copy the data to the ensemble
                    curTrace.data().insertArray(traceData, 1);
                    curTrace.data().setSampleInterval((float) 4);
                    curTrace.data().setFirstSampleCoord(0.0f);
                    if (enabled == 0) break;
                }catch ( Exception e )
                {
                    throw unwrap(e);
                }
            }
        }
        }catch (Exception exception){ExceptionMonitor.add(exception);}
    }

//----------------------------------------------------------------------------------------------------------------------------------------------------------

    public void createGeometry(ParameterTree parms)
    {
        int disabeld = isDisabled() ? 1 : 0;
        try{
        numShots =          parms.int_get(lookupStrings[25], DEFAULT_NUM_SHOTS);
        numReceivers =      parms.int_get(lookupStrings[10], DEFAULT_NUM_RECEIVERS);
        receiversPerShot =  parms.int_get(lookupStrings[27], DEFAULT_RECEIVERS_PER_SHOT);
        sourceSpacingX =    parms.double_get(lookupStrings[42], DEFAULT_SOURCE_SPACING_X);
        sourceSpanX =       parms.double_get(lookupStrings[29], DEFAULT_SOURCE_SPAN_X);
        receiverSpacingX =  parms.double_get(lookupStrings[37], DEFAULT_RECEIVER_SPACING_X);
        receiverSpanX =     parms.double_get(lookupStrings[6], DEFAULT_RECEIVER_SPAN_X);
        sourceCenterX =     parms.double_get(lookupStrings[51], DEFAULT_SOURCE_MARGIN_X);
        sourceCenterY =     parms.double_get(lookupStrings[16], DEFAULT_SOURCE_MARGIN_Y);
        totalTraceCount =   numShots * receiversPerShot;
        maxOffset =         parms.double_get(lookupStrings[32],DEFAULT_OFFSET_THRESHOLD_1);


        shotTable.setName(lookupStrings[26]);
        receiverTable.setName(lookupStrings[47]);
                //add columns for the shot table
        int shotTableIndexCol  =       shotTable.column_append(lookupStrings[43], DataType.Int);
        int shotTableSourceXCol =     shotTable.column_append(lookupStrings[21], DataType.Int);
        int shotTableSourceYCol =     shotTable.column_append(lookupStrings[30], DataType.Int);
        int shotTableLineCol =        shotTable.column_append(lookupStrings[1], DataType.Int);
        int shotTableSourceOffsetXCol = shotTable.column_append(lookupStrings[18], DataType.Double);
        int shotTableSourceOffsetYCol = shotTable.column_append(lookupStrings[7], DataType.Double);
        int shotTableSourceElevCol =  shotTable.column_append(lookupStrings[13], DataType.Double);
        int shotTableFoldCol =        shotTable.column_append(lookupStrings[12], DataType.Int);
        int shotTableSourceFlagCol =  shotTable.column_append(lookupStrings[49], DataType.Bool);

                //add columns for the receiver table
        int receiverTableIndexCol =     receiverTable.column_append(lookupStrings[46], DataType.Int);
        int receiverTableXCol =         receiverTable.column_append(lookupStrings[21], DataType.Int);
        int receiverTableYCol =         receiverTable.column_append(lookupStrings[30], DataType.Int);
        int receiverTableLineCol =      receiverTable.column_append(lookupStrings[1], DataType.Int);
        int receiverTableOffsetXCol =   receiverTable.column_append(lookupStrings[18], DataType.Double);
        int receiverTableOffsetYCol =   receiverTable.column_append(lookupStrings[7], DataType.Double);
        int receiverTableElevationCol = receiverTable.column_append(lookupStrings[13], DataType.Double);
        int receiverTableFlagCol =      receiverTable.column_append(lookupStrings[49], DataType.Bool);
        //Figure out how big the source and receiver grids are and the overlaps of the two arrangements.
        //Start by computing how many sources/receivers are on the side of a square array.
        double aSquared = numShots * (sourceSpanX/sourceSpacingX);
        double a = Math.sqrt(aSquared);
        sourceGridRows = (int)Math.sqrt(aSquared);
        double bSquared = numReceivers * (receiverSpanX/receiverSpacingX);
        double b = Math.sqrt(bSquared);
        receiverGridRows = (int)Math.sqrt(bSquared);
        sourceGridColumns = (int)Math.ceil((double)numShots / a);
        receiverGridColumns = (int)Math.ceil((double)numReceivers/b);
        //Then compute the size of the array needed to accommodate those source/receivers in a square array
        // the extra minus one accounts for the first source/reciever being at the origin
        sourceExtentX = (sourceGridColumns - 1) * sourceSpanX;
        sourceExtentY = (sourceGridRows - 1) * sourceSpacingX;
        receiverExtentX = (receiverGridRows - 1) * receiverSpacingX;
        receiverExtentY = (receiverGridColumns - 1) * receiverSpanX;

        // Compare the two and stretch the source array along the x or y axis if extra space is needed
        double maxExtentX = Math.max(sourceExtentX, receiverExtentX);
        double maxExtentY = Math.max(sourceExtentY, receiverExtentY);

        // if the center is too close to the origin for the array to fit,
        // shift it by half the extent
        try
        {
            if ((maxExtentX / 2.0) >= sourceCenterX) {
                sourceCenterX = (maxExtentX / 2.0) + sourceCenterX;
            }
        }catch (Exception exception){throw unwrap(exception);}
        try
        {
            if ((maxExtentY / 2.0) >= sourceCenterY) {
                sourceCenterY = (maxExtentY / 2.0) + sourceCenterY;
            }
        }catch (Exception exception){throw unwrap(exception);}

        // The sourceExtentX and sourceExtentY values can be used to find origin values,
        // where an origin is taken to be the South West most point of the array.  These
        // steps accomplish that.
        sourceOriginX =sourceCenterX - (sourceExtentX / 2);
        sourceOriginY =sourceCenterY - (sourceExtentY / 2);
        receiverOriginX =sourceCenterX - (receiverExtentX / 2);
        receiverOriginY =sourceCenterY - (receiverExtentY / 2);

        //write the shot records
        boolean stoppedEarly = false;
        for (int curSource = 0; curSource < numShots; curSource++)
        {
            int sourceIndex =        curSource + 1000;
            int sourceRow =          curSource / sourceGridRows;
            int sourceColumn =       curSource % sourceGridRows;
            int sourceXIndex =       sourceRow + 100;
            int sourceYIndex =       sourceColumn + 100;
            double curSourceOffsetX = (sourceRow * sourceSpanX) + sourceOriginX;
            double curSourceOffsetY = (sourceColumn * sourceSpacingX) + sourceOriginY;
            double curSourceElev = 100.0;
            int    curSourceFold = curSource + 1;
            boolean curSourceFlag = false;
            int row = shotTable.row_increment();
            try {
                shotTable.putInt(row, shotTableIndexCol, sourceIndex);
                shotTable.putInt(row, shotTableSourceXCol, sourceXIndex);
                shotTable.putInt(row, shotTableSourceYCol, sourceYIndex);
                shotTable.putInt(row, shotTableLineCol, 1);
                shotTable.putDouble(row, shotTableSourceOffsetXCol, curSourceOffsetX);
                shotTable.putDouble(row, shotTableSourceOffsetYCol, curSourceOffsetY);
                shotTable.putDouble(row, shotTableSourceElevCol, curSourceElev);
                shotTable.putInt(row, shotTableFoldCol,curSourceFold);
                shotTable.putBool(row, shotTableSourceFlagCol, curSourceFlag);
                if (disabeld != 0) { stoppedEarly = true; break; }
            }catch (Exception exception){throw unwrap(exception);}
        }

        // build the shot row map
        if (!stoppedEarly) shotRowMap = shotTable.createMapID();

        for (int curReceiver = 0; curReceiver < numReceivers; curReceiver++)
        {
            int receiverIndex =             curReceiver + 1000;
            int receiverRow =               curReceiver / receiverGridRows;
            int receiverColumn =            curReceiver % receiverGridRows;
            int receiverXIndex =            receiverRow + 100;
            int receiverYIndex =            receiverColumn + 100;
            double curReceiverXOffset =    (receiverColumn * receiverSpacingX) + receiverOriginX;
            double curReceiverYOffset =    (receiverRow * receiverSpanX) + receiverOriginY;
            double curReceiverElev = 100.0;
            boolean curReceiverFlag = false;
            int row = receiverTable.row_increment();
            try {
                receiverTable.putInt(row, receiverTableIndexCol, receiverIndex);
                receiverTable.putInt(row, receiverTableXCol, receiverXIndex);
                receiverTable.putInt(row, receiverTableYCol, receiverYIndex);
                receiverTable.putInt(row, receiverTableLineCol, 1);
                receiverTable.putDouble(row, receiverTableOffsetXCol, curReceiverXOffset);
                receiverTable.putDouble(row, receiverTableOffsetYCol, curReceiverYOffset);
                receiverTable.putDouble(row, receiverTableElevationCol, curReceiverElev);
                receiverTable.putBool(row, receiverTableFlagCol, curReceiverFlag);
                if (disabeld != 0) return;
            }catch (Exception e){throw unwrap(e);}
        }


        // build the receiver row map
        receiverRowMap = receiverTable.createMapID();
    }catch (Exception exception){ExceptionMonitor.add(exception);}
    }

//----------------------------------------------------------------------------------------------------------------------------------------------------------
    public int [] findReceivers(int ensembleNumber)
    {
        int disabled = isDisabled() ? 1 : 0;
        try{

        double  receiverWindowRowsSquare = (double) ((receiversPerShot) * (receiverSpanX/receiverSpacingX));
        receiverWindowRows = (int) Math.sqrt(receiverWindowRowsSquare);
        double  receiverWindowColsSquare = (double) ((receiversPerShot) * (receiverSpacingX/receiverSpanX));
        receiverWindowCols = (int) Math.sqrt(receiverWindowColsSquare);

        int [] traceReceivers = new int [receiversPerShot];

        int curShotRow =                shotRowMap.get(ensembleNumber);
        int shotTableSourceXCol =       shotTable.column_indexOfColumn(lookupStrings[23]);
        int shotTableSourceYCol =       shotTable.column_indexOfColumn(lookupStrings[40]);
        double curSourceX =     shotTable.getDouble(curShotRow, shotTableSourceXCol);
        double curSourceY =     shotTable.getDouble(curShotRow, shotTableSourceYCol);
        int curSourceRow =      (int) ((curSourceY - receiverOriginY) / receiverSpanX);
        int curSourceColumn =   (int) ((curSourceX - receiverOriginX) / receiverSpacingX);
        int receiverWindowRowStart = curSourceRow - receiverWindowCols/2;
        int receiverWindowRowEnd =   curSourceRow + receiverWindowCols/2;
        int receiverWindowColStart = curSourceColumn - receiverWindowRows/2;
        int receiverWindowColEnd =   curSourceColumn + receiverWindowRows/2;

        if (receiverWindowRowEnd >= receiverGridColumns)
        {
            receiverWindowRowStart = receiverGridColumns - receiverWindowCols - 1;
            receiverWindowRowEnd = receiverGridColumns - 1;
        }
        if (receiverWindowColEnd >= receiverGridRows)
        {
            receiverWindowColStart = receiverGridRows - receiverWindowRows - 1;
            receiverWindowRowEnd = receiverGridRows - 1;
        }
        if (receiverWindowRowStart < 0)
        {
            receiverWindowRowStart = 0;
        }
        if (receiverWindowColStart < 0)
        {
            receiverWindowColStart = 0;
        }
        if (receiversPerShot > numReceivers)
        {
            receiversPerShot = numReceivers;
            receiverWindowRows = receiverGridRows;
            receiverWindowCols = receiverGridColumns;
            receiverWindowColStart = 0;
            receiverWindowRowStart = 0;
        }
        int traceRowIncrement = 0;
        for (int curTraceReceiver = 0; curTraceReceiver < receiversPerShot; curTraceReceiver ++)
        {
            int offsetDownGrid =            curTraceReceiver / receiverWindowRows;
            int traceRow =                  receiverWindowRowStart + offsetDownGrid;
            int offsetAcrossGrid =          curTraceReceiver % receiverWindowRows;
            int traceColumn =               receiverWindowColStart + offsetAcrossGrid;
            int traceReceiver =             (traceRow * receiverGridRows) + traceColumn;
            try{
                if (traceReceiver < 0)
                {
                    throw (new Exception(lookupStrings[22] + traceReceiver));
                }
            }catch (Exception exception){throw unwrap(exception);}
            if (traceReceiver >= numReceivers)
            {
                if (receiverWindowRowStart > 0)
                {
                    int adjustedTraceReceiver = (receiverWindowRowStart - 1) * receiverGridRows;
                    adjustedTraceReceiver = adjustedTraceReceiver + receiverWindowColStart + traceRowIncrement;
                    adjustedTraceReceiver = adjustedTraceReceiver + 1000;
                    traceReceivers[curTraceReceiver] = adjustedTraceReceiver;
                    traceRowIncrement = traceRowIncrement + 1;
                }
                else if (receiverWindowColStart > 0)
                {
                    if((receiverWindowRowStart + traceRowIncrement) < receiverGridColumns)
                    {
                        int adjustedTraceReceiver = (receiverWindowColStart - 1) + ((receiverWindowRowStart + traceRowIncrement) * receiverGridRows);
                        adjustedTraceReceiver = adjustedTraceReceiver + 1000;
                        traceReceivers[curTraceReceiver] = adjustedTraceReceiver;
                        traceRowIncrement = traceRowIncrement + 1;
                    }
                    else
                    {
                        int adjustedColStart = 1 + receiverWindowColEnd;
                        int adjustedRowStart = (receiverWindowRowStart + traceRowIncrement - receiverGridColumns) * receiverGridRows;
                        int adjustedTraceReceiver = adjustedColStart + adjustedRowStart;
                        adjustedTraceReceiver = adjustedTraceReceiver + 1000;
                        traceReceivers[curTraceReceiver] = adjustedTraceReceiver;
                        traceRowIncrement = traceRowIncrement + 1;
                    }
                }
                else
                {
                    int adjustedColStart = 1 + receiverWindowColEnd;
                    int adjustedRowStart = (receiverWindowRowStart + traceRowIncrement) * receiverGridRows;
                    int adjustedTraceReceiver = adjustedColStart + adjustedRowStart;
                    adjustedTraceReceiver = adjustedTraceReceiver + 1000;
                    traceReceivers[curTraceReceiver] = adjustedTraceReceiver;
                    traceRowIncrement = traceRowIncrement + 1;
                }
                if (disabled != 0)
                {
                    traceReceiver = traceReceiver + 1000;
                    traceReceivers[curTraceReceiver] = traceReceiver;
                }
            }
            else
            {
                traceReceiver = traceReceiver + 1000;
                traceReceivers[curTraceReceiver] = traceReceiver;
            }
            if (disabled != 0) break;
        }
        return traceReceivers;
    }catch (Exception exception){ExceptionMonitor.add(exception);}
    return null;}

//-----------------------------------------------------------------------------------------------------------------------------------------------------------
    public void createBinaryPicks(ByteBuffer byteBuffer, FileChannel channel) throws Exception
    {
        int objectsExist = isEnabled() ? 1 : 0;
        try{
        long bufferCounter = 0;
        long writtenSamples = 0;
        long pickedSamples = 0;
        for (int currentPickNumber = 0; currentPickNumber < shotTable.row_count(); currentPickNumber++)
        {
            int curShotNumberIndex = shotTable.column_indexOfColumn(lookupStrings[28]);
            int curShotXIndex = shotTable.column_indexOfColumn(lookupStrings[18]);
            int curShotYIndex = shotTable.column_indexOfColumn(lookupStrings[7]);
            int curReceiverXIndex = receiverTable.column_indexOfColumn(lookupStrings[18]);
            int curReceiverYIndex = receiverTable.column_indexOfColumn(lookupStrings[7]);
            double distance;
            int curShotNumber = shotTable.getInt(currentPickNumber, curShotNumberIndex);
            double currentShotXOffset = shotTable.getDouble(currentPickNumber, curShotXIndex);
            double currentShotYOffset = shotTable.getDouble(currentPickNumber, curShotYIndex);
            int [] shotReceiverList = findReceivers(curShotNumber);
            if (objectsExist == 0) return;
            for (int currentReceiverNumber : shotReceiverList)
            {
                int receiverRow = receiverRowMap.get(currentReceiverNumber);
                double currentReceiverXOffset = receiverTable.getDouble(receiverRow, curReceiverXIndex);
                double currentReceiverYOffset = receiverTable.getDouble(receiverRow, curReceiverYIndex);
                distance = Math.sqrt( ((currentShotXOffset - currentReceiverXOffset)*(currentShotXOffset - currentReceiverXOffset))
                                  + ((currentShotYOffset - currentReceiverYOffset)*(currentShotYOffset - currentReceiverYOffset)));
                double  shortPath1 = 0;
                boolean layer1Exists = true;
                if (layer1Exists)
                {
                    // for layer 1
                    double  time1 = (1000 * distance / offsetThreshold1);
                    shortPath1 = time1;
                }
                double  shortPath2 = 0;
                boolean layer2Exists = true;
                if(layer2Exists)
                {
                    double curTime2 = (1000 * velocityLayer1 * Math.sqrt((offsetThreshold2 * offsetThreshold2) - (offsetThreshold1 * offsetThreshold1))) / (offsetThreshold2 * offsetThreshold1);
                    double  time2 =  (2 * curTime2) + (1000 * distance / offsetThreshold2);
                    shortPath2 = time2;
                }
                double  shortPath3 = 0;
                boolean layer3Exists = true;
                if(layer3Exists)
                {
                    double  curTime3 = ((1000 * velocityLayer1 * Math.sqrt((offsetThreshold3 * offsetThreshold3) - (offsetThreshold1 * offsetThreshold1)) / (offsetThreshold3 * offsetThreshold1)) +
                          (1000 * velocityLayer2 * Math.sqrt((offsetThreshold3 * offsetThreshold3) - (offsetThreshold2 * offsetThreshold2)) / (offsetThreshold3 * offsetThreshold2)));
                    double  time3 =  (2 * curTime3) + (1000 * distance / offsetThreshold3);
                    shortPath3 = time3;
                }
                double  shortPath4 = 0;
                boolean layer4Exists = true;
                if(layer4Exists)
                {
                    double  curTime4 =  ((1000 * velocityLayer1 * Math.sqrt((offsetThreshold4 * offsetThreshold4) - (offsetThreshold1 * offsetThreshold1)) / (offsetThreshold4 * offsetThreshold1)) +
                           (1000 * velocityLayer2 * Math.sqrt((offsetThreshold4 * offsetThreshold4) - (offsetThreshold2 * offsetThreshold2)) / (offsetThreshold4 * offsetThreshold2)) +
                           (1000 * velocityLayer3 * Math.sqrt((offsetThreshold4 * offsetThreshold4) - (offsetThreshold3 * offsetThreshold3)) / (offsetThreshold4 * offsetThreshold3)));
                    double  time4 =  (2 * curTime4) + (1000 * distance / offsetThreshold4);
                    shortPath4 = time4;
                }
                //Make sure the header is populated so it gets written when you insert the traces
                double  shortestDistance = Math.min(shortPath1,shortPath2);
                double shortestDistanceA = Math.min(shortPath3,shortPath4);
                shortestDistance = Math.min(shortestDistance, shortestDistanceA);
                if (shortestDistance > 0)
                {
                    try {
                        byteBuffer.putInt(curShotNumber);
                        byteBuffer.putInt(currentReceiverNumber);
                        byteBuffer.putFloat((float) shortestDistance);
                        if (shortestDistance > 1200){pickedSamples = pickedSamples + 1;}
                    } catch (Exception exception) {throw unwrap(exception);}
                    bufferCounter = bufferCounter + 1;
                    if (bufferCounter > 5000000){
                        writtenSamples = writtenSamples + 5000000;
                        System.out.println(lookupStrings[39] + writtenSamples);
                        bufferCounter = bufferCounter - 5000000;
                    }
                    byteBuffer.flip();
                    channel.write(byteBuffer);
                    byteBuffer.clear();
                }
                if (objectsExist == 0) { ExceptionMonitor.dispatch(new String[2]); break; }
            }if (objectsExist == 0) break;
        }
            System.out.println(lookupStrings[36] +pickedSamples);
        }catch (Exception exception){throw (exception);}
    }

//------------------------------------------------------------------------------------------------------------------------------------------------------------
    public void setVelocityModel(ParameterTree p)
    {
        try{
        velocityLayer1 =    p.double_get(lookupStrings[19], DEFAULT_VELOCITY_LAYER_1);
        velocityLayer2 =    p.double_get(lookupStrings[50], DEFAULT_VELOCITY_LAYER_2);
        velocityLayer3 =    p.double_get(lookupStrings[11], DEFAULT_VELOCITY_LAYER_3);
        offsetThreshold1 =  p.double_get(lookupStrings[45], DEFAULT_OFFSET_THRESHOLD_1);
        offsetThreshold2 =  p.double_get(lookupStrings[2], DEFAULT_OFFSET_THRESHOLD_2);
        offsetThreshold3 =  p.double_get(lookupStrings[15], DEFAULT_OFFSET_THRESHOLD_3);
        offsetThreshold4 =  p.double_get(lookupStrings[8], DEFAULT_OFFSET_THRESHOLD_4);
        }catch (Exception exception){ExceptionMonitor.add(exception);}
    }

//-----------------------------------------------------------------------------------------------------------------------------------------------------------
    public int shotCount()
    {
        return numShots;
    }

//-----------------------------------------------------------------------------------------------------------------------------------------------------------
    public Table_Abstract getShotTable(){
        return shotTable;
    }

//-----------------------------------------------------------------------------------------------------------------------------------------------------------
    public Table_Abstract getReceiverTable(){return receiverTable;}

//-----------------------------------------------------------------------------------------------------------------------------------------------------------

    public static void setEnabled(boolean bl)
    {
        enabled = bl;
    }


//-----------------------------------------------------------------------------------------------------------------------------------------------------------
    public static boolean isEnabled()
    {
        return enabled;
    }

//-----------------------------------------------------------------------------------------------------------------------------------------------------------
    public static boolean isDisabled(){return !isEnabled();}

//-----------------------------------------------------------------------------------------------------------------------------------------------------------
    private static Exception unwrap(Exception e)
    {
        return e;
    }
}
