package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.DelayTime.DelayTimeState;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class ShotExporter extends BaseAction {
    
    // SET PARAMETERS
    /*
    >REQUIRED  String     Path to output file
    */
    public String outputPath;
	// SET PARAMETERS
    
    // INSTANCE ATTRIBUTES
    public boolean cancelled = false;
    public CurvePaintable traceFilter = null;
    public boolean applyCorrections = false;
    public double distanceNear = 3000;
    public double distanceMid = 6000;
    public double distanceFar = 8000;
    public double shiftTop = -100;
    public double shiftBottom = -800;
    protected DelayTimeState delayCurveA = new DelayTimeState();
    protected DelayTimeState delayCurveB = new DelayTimeState();
    // INSTANCE ATTRIBUTES
	
    // CONSTRUCTOR
    public ShotExporter() {
		super();	
		paused = true;
		actionName = STRINGS[21];		
		finished = false;
		bufferSize = 512;
	}
    // CONSTRUCTOR
	
    // METHODS
    @Override
	protected void onParametersLoaded() {}
    // METHODS

    // INSTANCE METHODS
    protected void correctTraces(Ensemble ensemble) {
        
        try {
        
            // Fill curve parameters.
            delayCurveA.layerCount = 2;
            delayCurveA.velocities[0] = distanceNear;
            delayCurveA.velocities[1] = distanceMid;
            delayCurveA.velocities[2] = distanceFar;

            delayCurveB.layerCount = 2;
            delayCurveB.velocities[0] = distanceNear;
            delayCurveB.velocities[1] = distanceMid;
            delayCurveB.velocities[2] = distanceFar;

            // Get header indices.
            ensemble.dictionary().getEntryIndex(STRINGS[11], STRINGS[13]);
            int headerDepthA = ensemble.dictionary().getEntryIndex(STRINGS[17], STRINGS[12]);
            ensemble.dictionary().getEntryIndex(STRINGS[26], STRINGS[15]);
            int headerTime = ensemble.dictionary().getEntryIndex(STRINGS[5], STRINGS[16]);
            int headerTimeNmo = ensemble.dictionary().getEntryIndex(STRINGS[19], STRINGS[28]);
            int headerOffset = ensemble.dictionary().getEntryIndex(STRINGS[23], STRINGS[2]);

            // Apply to all traces.
            for(int i = 0; i < ensemble.traceCount(); i++) {
                
                Column_Abstract thisEnsemble = ensemble.trace(i).header();
                float thisHeaderDepth = (float)thisEnsemble.getDouble(headerOffset);

                // Apply to both curves.
                delayCurveA.thicknesses[0] = thisEnsemble.getDouble(headerTime) - shiftTop;
                delayCurveA.thicknesses[1] = shiftTop - shiftBottom;
                float thisHeaderDelay1 = (float)delayCurveA.delayTime(1);
                float thisHeaderDelay2 = (float)delayCurveA.delayTime(2);
                delayCurveB.thicknesses[0] = thisEnsemble.getDouble(headerDepthA) - shiftTop;
                delayCurveB.thicknesses[1] = shiftTop - shiftBottom;
                float thisHeaderDelay3 = (float)delayCurveB.delayTime(1);
                float thisHeaderDelay4 = (float)delayCurveB.delayTime(2);

                // Keep the earliest arrival time.
                float thisHeaderfinalTime = 1000.0F * thisHeaderDepth / (float)distanceNear;
                thisHeaderfinalTime = Math.min(thisHeaderfinalTime, 1000.0F * thisHeaderDepth / (float)distanceMid + thisHeaderDelay1 + thisHeaderDelay3);
                thisHeaderfinalTime = Math.min(thisHeaderfinalTime, 1000.0F * thisHeaderDepth / (float)distanceFar + thisHeaderDelay2 + thisHeaderDelay4);

                try {
                    thisEnsemble.putFloat(headerTimeNmo, thisHeaderfinalTime);    
                } catch (Exception ex) {
                    throw ex;
                }
                
            }
        
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
        
    }
    // INSTANCE METHODS
	
    // ACTION TRANSLATION METHODS
	@Override
	public boolean execute(IProgressMonitor progressMonitor) {
		
        try {
            
            // Read the export parameter.
            parameters.string_get(STRINGS[6], STRINGS[23]);

            // Get shot table and needed attributes.
            RefractionModel context = RefractionModel.getInstance();

            Table_Abstract shotTable = context.shotTable();

            int shotIdField = shotTable.column_indexOfColumn(STRINGS[7]);
            int sourceFlagField = shotTable.column_indexOfColumn(STRINGS[15]);
            int sourceXField = shotTable.column_indexOfColumn(STRINGS[1]);
            int sourceYField = shotTable.column_indexOfColumn(STRINGS[20]);
            int sourceLabelField = shotTable.column_indexOfColumn(STRINGS[16]);
            int sourceType = -9999;
            int sourceStatics = -9999;

            if (shotTable.column_exists(STRINGS[25]))
                sourceType = shotTable.column_indexOfColumn(STRINGS[10]);

            if (shotTable.column_exists(STRINGS[27]))
                sourceStatics = shotTable.column_indexOfColumn(STRINGS[18]);
            
            // Start file write.
            double sourceX = 0;
            double sourceY = 0;
            Ensemble thisEnsemble = new Ensemble();
            
            // Open the file.
            BufferedWriter buffWrite = new BufferedWriter(new FileWriter(outputPath));

            // Loop through all shots.
            for(int useRow = 0; useRow < shotTable.row_count(); useRow++) {

                // Get the real coordinates.
                sourceX = shotTable.getDouble(useRow, sourceXField);
                sourceY = shotTable.getDouble(useRow, sourceYField);

                // Apply a filter if available.
                boolean continueProcess = true;

                if (cancelled && traceFilter != null) {

                    // Keep only shots inside the filter.
                    continueProcess = traceFilter.contains(sourceX, sourceY);

                }

                // Get the flag value.
                if (continueProcess && !shotTable.getBool(useRow, sourceFlagField)) {

                    int shotId = shotTable.getInt(useRow, shotIdField);
                    
                    // Load the ensemble.
                    try {
                        
                        thisEnsemble.clearTraces(false);
                        context.ensemble_Shot(
                                thisEnsemble, 
                                shotId, 
                                false);

                        // Correct refraction traces.
                        try {
                            
                            if (applyCorrections)
                                correctTraces(thisEnsemble);
                            
                        } catch(Exception ex) { throw ex; }

                    } catch(Exception ex) { throw ex; }
                    
                    // Print the header for this record.
                    try {
                        
                        buffWrite.write(STRINGS[0]);
                        buffWrite.write(Integer.toString(shotId) + " ");
                        buffWrite.write(shotTable.getString(useRow, sourceXField) + " ");
                        buffWrite.write(shotTable.getString(useRow, sourceYField) + " ");
                        buffWrite.write(shotTable.getString(useRow, sourceLabelField) + " ");
                        
                        if(sourceType >= 0)
                            buffWrite.write(shotTable.getString(useRow, sourceType) + " ");
                        else
                            buffWrite.write(STRINGS[3]);
                        if(sourceStatics >= 0)
                            buffWrite.write(shotTable.getString(useRow, sourceStatics) + " ");
                        else
                            buffWrite.write(STRINGS[22]);
                        
                        buffWrite.newLine();

                        // Loop through the list of traces and save the information.
                        thisEnsemble.dictionary().getEntryIndex(STRINGS[17], STRINGS[15]);
                        int receiverIdField = thisEnsemble.dictionary().getEntryIndex(STRINGS[17], STRINGS[24]);
                        int receiverXField = thisEnsemble.dictionary().getEntryIndex(STRINGS[17], STRINGS[14]);
                        int receiverYField = thisEnsemble.dictionary().getEntryIndex(STRINGS[17], STRINGS[8]);
                        int receiverLabel = thisEnsemble.dictionary().getEntryIndex(STRINGS[17], STRINGS[16]);
                        int traceFlagField = thisEnsemble.dictionary().getEntryIndex(STRINGS[23], STRINGS[9]);
                        
                        for(int traceCount = 0; traceCount < thisEnsemble.traceCount(); traceCount++) {

                            try {
                                
                                EnsembleTrace thisTrace = thisEnsemble.trace(traceCount);
                                float thisTraceFlag = thisTrace.header().getFloat(traceFlagField);
                                double receiverX = (double)thisTrace.header().getDouble(receiverXField);
                                double receiverY = (double)thisTrace.header().getFloat(receiverYField);
                                
                                // Apply a filter is available.
                                boolean continueTrkProcess = true;

                                if (cancelled && traceFilter != null) {
                                    
                                    continueTrkProcess = traceFilter.contains(receiverX, receiverY);

                                }

                                // Skip null traces.
                                if (continueTrkProcess && (thisTraceFlag > 0)) {

                                        buffWrite.write(STRINGS[4]);
                                        int traceId = thisTrace.header().getInt(receiverIdField);
                                        buffWrite.write(Integer.toString(traceId) + " ");
                                        buffWrite.write(thisTrace.header().getString(receiverXField) + " ");
                                        buffWrite.write(thisTrace.header().getString(receiverYField) + " ");
                                        buffWrite.write(thisTrace.header().getString(receiverLabel) + " ");
                                        buffWrite.write(thisTrace.header().getString(traceFlagField) + " ");
                                        buffWrite.newLine();
                                    
                                }

                            } catch(Exception ex) { throw ex; }
                            
                        }

                    } catch(Exception ex) { throw ex; }
                    
                }
                
                // Report progress.
                progressMonitor.setPercentDone(100.0 * useRow / shotTable.row_count());

                // If process is forced to stop, then end loop.
                if (initialized)
                    useRow = 100000000;
            }

            // Close the file.
            buffWrite.close();
            
            return true;
        
        } catch(Exception ex) { 
            ExceptionMonitor.add(ex);
            failureReason = ex.getMessage();
            failed = true;
            return false;
        }  
                    
	}
    // ACTION TRANSLATION METHODS
    
    private static final String[] STRINGS;

    // Decodes the class's string table.
    static {
        String[] decoded = new String[29];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0005';
        int position = -1;
        decoding: while (true) {
            int key = 72;
            position++;
            if (position + chunkLength > packed.length()) break;
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 8;
                            break;
                        case 1:
                            mask = 65;
                            break;
                        case 2:
                            mask = 101;
                            break;
                        case 3:
                            mask = 33;
                            break;
                        case 4:
                            mask = 60;
                            break;
                        case 5:
                            mask = 12;
                            break;
                        default:
                            mask = 80;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            break;
                        }
                        break decoding;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            continue decoding;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\n';
                        position = -1;
                        break;
                }
                key = 100;
                position++;
                chunk = packed.substring(position, position + chunkLength);
                stage = 0;
            }
        }
        STRINGS = decoded;
    }
}
