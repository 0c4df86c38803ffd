/*
 * Estimates how far the shot and receiver positions of an ensemble are off, using pick times,
 * per-fold delay times and velocities read from trace headers. estimateGeometryErrors loads each
 * trace's coordinates, pick and delays into its GeometryError record and then runs the shot pass,
 * the receiver pass, or both. Each pass repeats three steps: re-estimate delay times, compute
 * per-trace coordinate shifts, then move the station by the mean shift. It stops once that mean is
 * at most 0.5 or after six passes. The final shift from the header position is stored as a
 * magnitude and azimuth in the ensemble's predicted coordinates, and optionally in headers, the
 * attribute store and the shot or receiver table. State is shared through the GeometryError
 * records and instance fields, so estimateGeometryErrors must resolve headerKeys before the other
 * methods run.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.FftAmplitudeAttribute;
import com.BrasaLin.Refraction.RefractionModel;

public class DelayTimeBase {

    /**
     * Shared instance, created lazily by getInstance.
     */
    protected static DelayTimeBase instance = null;


    /**
     * Per-fold accumulators indexed directly by the trace fold, so any fold used must be below 10.
     * They are instance state shared by every call and are reset at the start of each
     * computeDelayTimes run.
     */
    protected double[] weightedSums = new double[10];
    /**
     * Running weight totals per fold. computeDelayTimes seeds them with 1.0e-40 so that a fold
     * with no traces divides to 0 rather than NaN.
     */
    protected double[] weightTotals = new double[10];
    /**
     * Residual at which the robust weight in computeDelayTimes falls to one half: err = 50 gives
     * (50/50)^2 = 1 and a weight of 1/2.
     */
    protected float residualScale = 50.0f;
    /**
     * Header column indices, re-resolved for each ensemble by estimateGeometryErrors; the
     * correction and shift methods read them afterwards.
     */
    protected FftAmplitudeAttribute headerKeys = new FftAmplitudeAttribute();



    protected DelayTimeBase() {

    }



    /**
     * Creates the instance on first call and returns it afterwards. The inner catch only rethrows;
     * the outer catch records the exception and returns null, so callers may receive null.
     */
    public static DelayTimeBase getInstance() {

        try {
            try {

                if (instance == null) {

                    instance = new DelayTimeBase();

                }

            } catch (Exception e) {

                throw e;

            }

            return instance;

        } catch (Exception e) {

            ExceptionMonitor.add( e );
            return null;
        }
    }




    /**
     * Iteratively relocates the receiver of a receiver ensemble. Each pass re-estimates receiver
     * delays, computes per-trace receiver shifts, and adds their mean to every trace's receiver
     * coordinates. When the result is valid it may publish the total shift to headers and to the
     * receiver table.
     */
    protected void applyReceiverCorrections(boolean loadTable,boolean loadHeaders,Ensemble ens) {
        
        try {
            
            RefractionModel refrModel = RefractionModel.getInstance();
            DelayTimeModel dtProvider = refrModel.getDelayTimeProvider();

            boolean iterate = true;

            int itr = 0;

            // The predicted-coordinate record belongs to the ensemble. It starts out invalid, and
            // station keeps the value from isReceiverEnsemble, which later serves as the
            // attribute-store key and the table-row lookup key.
            Ensemble.PredictedCoordinates predictedCoords = ens.predictedCoordinates();


            predictedCoords.valid = false;
            predictedCoords.station = Tools_Ensemble.isReceiverEnsemble(ens);




            do {


                if ( iterate == false ) break;
                // Hard cap of six passes, whether or not the shift has converged.
                if ( itr >= 6 ) break;




                try {


                    // The delay provider runs only on the first pass unless
                    // updateDelaysEachIteration asks for it on every pass.
                    if (itr==0 || refrModel.updateDelaysEachIteration) {

                     dtProvider.process( ens, true, true, true, true, true );
                     }




                    // Receiver delays are re-estimated before the shifts because
                    // computeCoordinateShifts subtracts the current delays from each pick.
                    computeDelayTimes( ens , false , true );





                } catch (Exception e) {

                    throw e;

                }




                // Only the first pass records the initial shifts; later passes keep the first
                // pass's values.
                computeCoordinateShifts( ens , itr==0 );

                // Provide predicted coordinate information
                double x_tally_offset = 0.0;
                double y_tally_offset = 0.0;
                // The count starts at 1e-20 so the division below is safe. With no counted traces
                // the mean shift is 0, which also ends the loop.
                double tally = 1e-20;




                for ( int trndx=0; trndx<ens.traceCount(); ++trndx ) {


                    EnsembleTrace tr = ens.trace(trndx);
                    EnsembleTrace.GeometryError geo = tr.geometryErrorData();


                    boolean okay = tr.traceOkay();


                    if ( okay == false ) continue;
                    // Only usable traces with fold of at least 1 contribute to the mean shift.
                    if ( geo.fold < 1 ) continue;





                    ++tally;

                    x_tally_offset += geo.receiverShiftX;
                    y_tally_offset += geo.receiverShiftY;





                }

                // Valid once at least one trace was counted; 1e-20 alone stays below 0.5.
                predictedCoords.valid = (tally > 0.5);


                // Mean shift, e.g. X shifts 1.2, 0.9 and 0.6 over three traces give (2.7)/3 = 0.9.
                x_tally_offset /= tally;
                y_tally_offset /= tally;

                double offset_mag = Math.sqrt(x_tally_offset*x_tally_offset+y_tally_offset*y_tally_offset);

                // Convergence test on the mean shift length: (0.3, 0.4) has length exactly 0.5 and
                // stops the loop, while (0.3, 0.5) continues.
                iterate = (offset_mag > 0.5);




                // Every trace is moved, including skipped ones, so the whole ensemble's receiver
                // position moves as one.
                for ( int trndx=0; trndx<ens.traceCount(); ++trndx ) {

                    EnsembleTrace tr = ens.trace(trndx);
                    EnsembleTrace.GeometryError geo = tr.geometryErrorData();



                    geo.receiverX += x_tally_offset;
                    geo.receiverY += y_tally_offset;




                }






                ++itr;
            } while (true);




            // The total shift is measured between trace 0's iterated position and its header
            // position. These shift fields are filled even when the result turns out invalid.
            EnsembleTrace tr = ens.trace(0);
            EnsembleTrace.GeometryError geo = tr.geometryErrorData();


            predictedCoords.headerX = ens.trace(0).header().getDouble( headerKeys.receiverXIndex );
            predictedCoords.headerY = ens.trace(0).header().getDouble( headerKeys.receiverYIndex );
            predictedCoords.shiftX = geo.receiverX - predictedCoords.headerX;
            predictedCoords.shiftY = geo.receiverY - predictedCoords.headerY;




            // An invalid result leaves headers, attribute store and table untouched.
            if ( predictedCoords.valid == false ) return;



            // The 0.01 term makes a zero shift report 0.1; a shift of (3, 4) gives sqrt(25.01) ≈
            // 5.001.
            double offset = Math.sqrt(predictedCoords.shiftX*predictedCoords.shiftX+predictedCoords.shiftY*predictedCoords.shiftY+0.01);

            // Azimuth in radians in the range -pi to pi, measured from the +X axis toward +Y.
            double azimuth = Math.atan2( predictedCoords.shiftY , predictedCoords.shiftX );




        
            try {
        
                if ( loadHeaders ) {

                    // Written as floats to every trace's header in the named group and entry.
                    Tools_Ensemble.setHeaderFloat( ens , lookupNames[3], lookupNames[2] ,(float)offset);
                    Tools_Ensemble.setHeaderFloat( ens , lookupNames[12], lookupNames[10] ,(float)azimuth);
                }




            } catch (Exception e) {

                throw e;

            }
        
        

            if (loadTable) {

                Table_Abstract thisTable = refrModel.receiverTable();




                // Recomputed from the same shift, so the values equal those computed above.
                offset = Math.sqrt(predictedCoords.shiftX*predictedCoords.shiftX+predictedCoords.shiftY*predictedCoords.shiftY+0.01);

                azimuth = Math.atan2( predictedCoords.shiftY , predictedCoords.shiftX );



                
                try {




                    // Defaults of 0 are registered for the attribute before this station's values
                    // are set.
                    refrModel.getAttributeStore().setDefault( lookupNames[12] , lookupNames[2] , 0.0);
                    refrModel.getAttributeStore().setDefault( lookupNames[12] , lookupNames[10] , 0.0);

                    refrModel.getAttributeStore().setValue( lookupNames[12] , lookupNames[2] , predictedCoords.station , offset );
                    refrModel.getAttributeStore().setValue( lookupNames[12] , lookupNames[10] , predictedCoords.station , azimuth );





                    // The column is appended when absent, so the index lookup below finds it.
                    if ( !thisTable.column_exists( lookupNames[2])) {

                        thisTable.column_append( lookupNames[2],DataType.Double);
                    }



                } catch (Exception e) {

                    throw e;

                }

                



                try {

                    if ( !thisTable.column_exists(lookupNames[10])) {

                        thisTable.column_append( lookupNames[10] ,DataType.Double);
                    }

                } catch (Exception e) {

                    throw e;

                }





                int offind = thisTable.column_indexOfColumn( lookupNames[ 2] );
                int coordind = thisTable.column_indexOfColumn( lookupNames[10] );

                // Table row for this station, taken from the model's receiver index map.
                int row = refrModel.receiverIndexMap().get( predictedCoords.station );

                thisTable.putDouble( row , coordind , azimuth );
                thisTable.putDouble( row , offind , offset );




            }


        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }



    /**
     * Shot-side counterpart of applyReceiverCorrections. It uses shot coordinates, shot shifts,
     * shot delays (computeDelayTimes with atShots true), the shot header and attribute names and
     * the shot table, with the same six-pass, 0.5 convergence rule.
     */
    protected void applyShotCorrections(boolean loadTable,boolean loadHeaders,Ensemble ens) {

        try {
        
            RefractionModel refrModel = RefractionModel.getInstance();
            DelayTimeModel dtProvider = refrModel.getDelayTimeProvider();

            boolean iterate = true;
            int itr = 0;

            Ensemble.PredictedCoordinates predictedCoords = ens.predictedCoordinates();


            predictedCoords.valid = false;
            // Station comes from isShotEnsemble and keys both the attribute store and
            // shotIndexMap.
            predictedCoords.station = Tools_Ensemble.isShotEnsemble(ens);




            do {


                if ( iterate == false ) break;
                if ( itr >= 6 ) break;




                try {


                    if (itr==0 || refrModel.updateDelaysEachIteration) {

                         dtProvider.process( ens, true, true, true, true, true );
                    }

                


                        // Shot delays are re-estimated before the shifts are computed.
                        computeDelayTimes( ens , true , false );





                } catch (Exception e) {

                    throw e;

                }




                computeCoordinateShifts( ens , itr==0 );

                // Provide predicted coordinate information
                double x_tally_offset = 0.0;
                double y_tally_offset = 0.0;
                // Same safe-division seed as the receiver pass: no counted traces gives a zero
                // mean and an invalid result.
                double tally = 1e-20;




                for ( int trndx=0; trndx<ens.traceCount(); ++trndx ) {


                    EnsembleTrace tr = ens.trace(trndx);
                    EnsembleTrace.GeometryError geo = tr.geometryErrorData();


                    boolean okay = tr.traceOkay();


                    if ( okay == false ) continue;
                    if ( geo.fold < 1 ) continue;





                    ++tally;

                    // Shot shifts point against the trace azimuth, so their mean moves the shot
                    // toward reducing the residual.
                    x_tally_offset += geo.shotShiftX;
                    y_tally_offset += geo.shotShiftY;





                }

                predictedCoords.valid = (tally > 0.5);


                x_tally_offset /= tally;
                y_tally_offset /= tally;

                double offset_mag = Math.sqrt(x_tally_offset*x_tally_offset+y_tally_offset*y_tally_offset);

                iterate = (offset_mag > 0.5);




                for ( int trndx=0; trndx<ens.traceCount(); ++trndx ) {

                    EnsembleTrace tr = ens.trace(trndx);
                    EnsembleTrace.GeometryError geo = tr.geometryErrorData();



                    // All traces share the shot move, keeping a single shot position for the
                    // ensemble.
                    geo.shotX += x_tally_offset;
                    geo.shotY += y_tally_offset;




                }






                ++itr;
            } while (true);




            EnsembleTrace tr = ens.trace(0);
            EnsembleTrace.GeometryError geo = tr.geometryErrorData();


            // Total shot shift relative to the header position of trace 0.
            predictedCoords.headerX = ens.trace(0).header().getDouble( headerKeys.shotXIndex );
            predictedCoords.headerY = ens.trace(0).header().getDouble( headerKeys.shotYIndex );
            predictedCoords.shiftX = geo.shotX - predictedCoords.headerX;
            predictedCoords.shiftY = geo.shotY - predictedCoords.headerY;




            if ( predictedCoords.valid == false ) return;



            // Same magnitude formula as the receiver pass; zero shift still reports 0.1.
            double offset = Math.sqrt(predictedCoords.shiftX*predictedCoords.shiftX+predictedCoords.shiftY*predictedCoords.shiftY+0.01);

            double azimuth = Math.atan2( predictedCoords.shiftY , predictedCoords.shiftX );





        
            try {

                if ( loadHeaders ) {

                    Tools_Ensemble.setHeaderFloat( ens , lookupNames[4], lookupNames[8] ,(float)offset);
                    Tools_Ensemble.setHeaderFloat( ens , lookupNames[7], lookupNames[5] ,(float)azimuth);
                }




            } catch (Exception e) {

                throw e;

            }

            

            if (loadTable) {

                Table_Abstract thisTable = refrModel.shotTable();




                try {




                    // Shot attributes live under their own group but reuse the offset and azimuth
                    // entry names of the receiver side.
                    refrModel.getAttributeStore().setDefault( lookupNames[7] , lookupNames[2] , 0.0);
                    refrModel.getAttributeStore().setDefault( lookupNames[7] , lookupNames[10] , 0.0);

                    refrModel.getAttributeStore().setValue( lookupNames[7] , lookupNames[2] , predictedCoords.station , offset );
                    refrModel.getAttributeStore().setValue( lookupNames[7] , lookupNames[10] , predictedCoords.station , azimuth );





                    if ( !thisTable.column_exists( lookupNames[2])) {

                         thisTable.column_append( lookupNames[2],DataType.Double);
                     }

                 

                } catch (Exception e) {

                    throw e;

                }

                



                try {

                    if ( !thisTable.column_exists(lookupNames[10])) {

                        thisTable.column_append( lookupNames[10] ,DataType.Double);
                    }

                } catch (Exception e) {

                    throw e;

                }




                int offind = thisTable.column_indexOfColumn( lookupNames[ 2] );
                int coordind = thisTable.column_indexOfColumn( lookupNames[10] );

                // Table row for this shot, taken from the model's shot index map.
                int row = refrModel.shotIndexMap().get( predictedCoords.station );

                thisTable.putDouble( row , coordind , azimuth );
                thisTable.putDouble( row , offind , offset );




            }


        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }


    /**
     * Entry point. It resolves header indices, loads each trace's geometry record from its header,
     * and runs the shot and receiver correction passes that apply. method names the pick entry;
     * when the dictionary lacks it, nothing is done.
     */
    public void estimateGeometryErrors(boolean sendTable, boolean sendHeaders,Ensemble ens,String method) {

        try {




            long start = System.currentTimeMillis();
            headerKeys.resolveIndices( ens );

            if ( ens.dictionary().containsEntry(lookupNames[13],method)==false ) return;
            // Pick column for the chosen method, stored in headerKeys for the trace loop below.
            headerKeys.pickIndex = ens.dictionary().getEntryIndex(lookupNames[13],method);



            for ( int itr=0; itr<ens.traceCount(); ++itr ) {

                EnsembleTrace tr = ens.trace(itr);
                Column_Abstract hd = tr.header();
                EnsembleTrace.GeometryError geo = tr.geometryErrorData();
                // Each record is cleared before reloading, so values from an earlier ensemble do
                // not carry over.
                geo.clear();


                geo.shotX = hd.getDouble( headerKeys.shotXIndex );
                geo.shotY = hd.getDouble( headerKeys.shotYIndex );


                geo.receiverX = hd.getDouble( headerKeys.receiverXIndex );
                geo.receiverY = hd.getDouble( headerKeys.receiverYIndex );

                // Pick time is read as a float; computeDelayTimes and computeCoordinateShifts
                // later skip picks not above 0.1.
                geo.pickTime = hd.getFloat( headerKeys.pickIndex );

                // Ten fold slots; a fold whose delay header was not found (negative index) gets a
                // delay of 0.
                for ( int offndx=0; offndx<10; ++offndx ) {


                    if ( headerKeys.receiverDelayIndices[offndx]>= 0 ) {

                        geo.receiverDelays[offndx] = hd.getFloat( headerKeys.receiverDelayIndices[offndx] );
                    } else {

                        geo.receiverDelays[offndx] = 0.0f;
                    }

                    if ( headerKeys.shotDelayIndices[offndx]>= 0 ) {

                        geo.shotDelays[offndx] = hd.getFloat( headerKeys.shotDelayIndices[offndx] );
                    } else {

                        geo.shotDelays[offndx] = 0.0f;
                    }

                }


                // Called after coordinates and delays are loaded so it works from the current
                // values.
                geo.prepOffAz();

            }



            int ensdir;

            // The two checks are independent, so an ensemble that passes both gets shot
            // corrections first and then receiver corrections.
            ensdir = Tools_Ensemble.isShotEnsemble( ens );
            if ( ensdir >= 1 ) {

                applyShotCorrections( sendTable , sendHeaders , ens );
            }


            ensdir = Tools_Ensemble.isReceiverEnsemble( ens );
            if ( ensdir >= 1 ) {

                applyReceiverCorrections( sendTable , sendHeaders , ens );
            }


            long elapsed = System.currentTimeMillis() - start;



        } catch (Exception ex) {

            ExceptionMonitor.add(ex);

        }
    }





    /**
    * Computes, for every trace with a fold of at least 1 and a pick time above 0.1,
    * the shot and receiver coordinate shifts implied by the pick-time residual.
    * When <code>preserve</code> is <code>true</code> the initial-shift fields are cleared
    * and then set to the computed shifts.
    * Returns the number of traces for which shifts were computed.
    */
    protected int computeCoordinateShifts(Ensemble ens,boolean preserve) {

        try {


            RefractionModel refrModel = RefractionModel.getInstance();
            DelayTimeModel dtProvider = refrModel.getDelayTimeProvider();





            int count = 0;

            // A null ensemble yields 0 before any trace is touched.
            if ( ens==null ) return count;


            // Without delay steps from the provider, no shifts are computed and 0 is returned.
            if ( dtProvider.getDelaySteps().getCount() < 1 ) {

                return count;
            }


            DelayTimeMethod model = DelayTimeMethod.getInstance();
            model.prepare( ens );


            EnsembleHeaderDictionary d = ens.dictionary();



            // Header column whose value is added to the pick as a correction below.
            int DelLoc = d.getEntryIndex( lookupNames[7],lookupNames[1] );



            DelayTimeIndexer ioModel = DelayTimeIndexer.getInstance();
            ioModel.registerHeaders( ens );


            int ZKIndKey = ens.dictionary().getEntryIndex( lookupNames[13] , lookupNames[11] );

            ens.prepDelayTimeAnalysisIndices();


            for ( int trcndx=0; trcndx < ens.traceCount(); ++trcndx ) {


                EnsembleTrace tr = ens.trace(trcndx);
                Column_Abstract hd = tr.header();


                EnsembleTrace.GeometryError geo = tr.geometryErrorData();


                geo.clear();


                if ( preserve ) {

                    geo.initialShotShiftX = 0.0;
                    geo.initialShotShiftY = 0.0;
                    geo.initialReceiverShiftX = 0.0;
                    geo.initialReceiverShiftY = 0.0;
                }


                int fold = geo.fold;
                float zk = geo.pickTime;


                // Skips fold below 1 and picks not above 0.1; a NaN pick also fails the test.
                if ((fold < 1) || !(zk>0.1f)) continue;




                double sx = geo.shotX;
                double sy = geo.shotY;


                double rx = geo.receiverX;
                double ry = geo.receiverY;



                double offx = rx - sx;
                double offy = ry - sy;

                float r = (float) Math.sqrt(offx*offx+offy*offy+1.0e-40);



                // Velocities for this fold come from per-fold header columns prepared by
                // prepDelayTimeAnalysisIndices.
                float Hfk = hd.getFloat(ens.recvVelocityIndices[fold]);
                float Bfk = hd.getFloat(ens.shotVelocityIndices[fold]);




                float cavg = 0.5f*(Hfk+Bfk);




                // Straight-line travel time scaled by 1000: r = 1200 with velocities 2000 and 2400
                // gives cavg = 2200 and Pzk ≈ 545.45.
                float Pzk = 1e+3f * r / cavg;


                float pha = geo.shotDelays[fold];
                float phr = geo.receiverDelays[fold];

                float dels = ens.trace(trcndx).header().getFloat(DelLoc);




                float delr = ens.trace(trcndx).header().getFloat(ZKIndKey);




                // Both header corrections are added to the pick before the residual is formed.
                zk = zk + dels + delr;



                // Residual between the corrected pick and the prediction plus both current delays
                // for this fold.
                float err = zk - (Pzk + pha + phr);



                // Azimuth read from the header and used directly by cos and sin, so it must be in
                // radians.
                float N = hd.getFloat(headerKeys.azimuthIndex);



                // Residual converted to distance with the shot-side velocity: err = 10 with Bfk =
                // 2400 gives 24. The shot moves against the azimuth and the receiver along it.
                double shotmod = 1.0e-3*err*Bfk;

                geo.shotShiftX = 0.0 - shotmod*Math.cos(N);
                geo.shotShiftY = 0.0 - shotmod*Math.sin(N);


                double recshiftmod = 1.0e-3*err*Hfk;


                geo.receiverShiftX = recshiftmod*Math.cos(N);
                geo.receiverShiftY = recshiftmod*Math.sin(N);



                if ( preserve ) {

                    // On the first pass the computed shifts are also kept as the initial shifts.
                    geo.initialShotShiftX = geo.shotShiftX;
                    geo.initialShotShiftY = geo.shotShiftY;

                    geo.initialReceiverShiftX = geo.receiverShiftX;
                    geo.initialReceiverShiftY = geo.receiverShiftY;
                }


                ++count;
            }


            return count;
        } catch (Exception ex) {

            ExceptionMonitor.add( ex );


        }
        return 0;
    }


    /**
    * Estimates robustly weighted per-fold delay times from the pick-time residuals
    * of all traces with a fold of at least 1 and a pick time above 0.1, and stores
    * them as shot delays when <code>atShots</code> is <code>true</code>, otherwise
    * as receiver delays, on every trace of <code>ens</code>.
    */
    protected int computeDelayTimes(Ensemble ens,boolean atShots,boolean atRecs) {

        try {




            if ( atShots ) {

                atRecs = false;
            }


            RefractionModel refrModel = RefractionModel.getInstance();
            DelayTimeModel dtProvider = refrModel.getDelayTimeProvider();




            int count = 0;

            // A null ensemble or missing delay steps returns 0 before the accumulators are reset.
            if ( ens==null ) return count;


            if ( dtProvider.getDelaySteps().getCount() < 1 ) {

                return count;
            }



            // Accumulators are reset for each call because they are shared instance state.
            for ( int itr=0; itr<weightedSums.length; ++itr ) {

                weightedSums[itr] = 0.0;
                weightTotals[itr] = 1.0e-40;
            }


            DelayTimeMethod model = DelayTimeMethod.getInstance();
            model.prepare( ens );


            EnsembleHeaderDictionary d = ens.dictionary();
            int DelLoc = d.getEntryIndex(lookupNames[7],lookupNames[9]);


            DelayTimeIndexer ioModel = DelayTimeIndexer.getInstance();
            ioModel.registerHeaders( ens );


            d = ens.dictionary();

            // Header column whose value is added to the pick alongside the delay header.
            int SurfElevInd = d.getEntryIndex(lookupNames[6],lookupNames[0]);

            ens.prepDelayTimeAnalysisIndices();




            for ( int trcndx=0 ; trcndx < ens.traceCount(); ++trcndx ) {


                EnsembleTrace.GeometryError geo = ens.trace(trcndx).geometryErrorData();
                Column_Abstract hd = ens.trace(trcndx).header();


                int fold = geo.fold;
                float zk = geo.pickTime;




                // Same trace filter as computeCoordinateShifts: fold at least 1 and a pick above
                // 0.1.
                if ((fold < 1) || !(zk>0.1f)) continue;


                double sx = geo.shotX;
                double sy = geo.shotY;




                double rx = geo.receiverX;
                double ry = geo.receiverY;



                double offx = rx - sx;
                double offy = ry - sy;

                float r = (float) Math.sqrt(offx*offx+offy*offy+1.0e-40);


                float Hfk = hd.getFloat(ens.recvVelocityIndices[fold]);
                float Bfk = hd.getFloat(ens.shotVelocityIndices[fold]);



                float cavg = 0.5f*(Hfk+Bfk);



                float Pzk = 1e+3f * r / cavg;



                float pha = geo.shotDelays[fold];
                float phr = geo.receiverDelays[fold];

                float dels = ens.trace(trcndx).header().getFloat(DelLoc);
                float delr = ens.trace(trcndx).header().getFloat(SurfElevInd);





                zk = zk + dels + delr;




                float err = zk - (Pzk + pha + phr);




                // Cauchy-type weight that damps large residuals
                float scaled = Math.abs(err) / residualScale;
                // Weight shrinks with residual size: err = 50 gives 0.5, err = 150 gives 1/(1+9) =
                // 0.1, and err = 0 gives 1.
                double wt = 1.0 / (1.0 + scaled * scaled);


                float res = 0.0f;


                // For shots, the receiver delay is removed so the remainder is attributed to the
                // shot; for receivers, the shot delay is removed.
                if ( atShots ) {

                    res = zk - Pzk - phr;

                } else {

                    res = zk - Pzk - pha;
                }


                // Negative remainders count as 0, so every per-fold estimate is non-negative.
                res = Math.max(res,0.0f);




                // A fold of 10 or more indexes past the arrays; the exception is caught and
                // recorded, and 0 is returned.
                weightedSums[fold] += res*wt;
                weightTotals[fold] += wt;
            }




            // Every trace, including filtered ones, receives the same per-fold weighted means. A
            // fold with no contributions gets 0 because of the 1.0e-40 seed.
            for ( int trcndx=0 ; trcndx < ens.traceCount(); ++trcndx ) {


                EnsembleTrace.GeometryError geo = ens.trace(trcndx).geometryErrorData();


                if ( atShots ) {



                    for ( int fold=0; fold<weightedSums.length; ++fold ) {

                        geo.shotDelays[fold] = (float)(weightedSums[fold]/weightTotals[fold]);
                        geo.shotDelays[fold] = Math.max( geo.shotDelays[fold] , 0.0f );
                    }

                } else {

                    for ( int fold=0; fold<weightedSums.length; ++fold ) {

                        geo.receiverDelays[fold] = (float)(weightedSums[fold]/weightTotals[fold]);
                        geo.receiverDelays[fold] = Math.max( geo.receiverDelays[fold] , 0.0f );
                    }
                }

            }


            return count;
        } catch (Exception ex) {

            ExceptionMonitor.add(ex);

        }
        return 0;
    }




    /**
     * Fourteen names used as header groups and entries, attribute keys and table columns
     * throughout the class. They are filled once at class load.
     */
    private static final String[] lookupNames;

    static {

        String[] decoded = new String[14];
        // Unfilled slots hold empty strings rather than null.
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String source = "";
        int length = "".length();
        int pieceLength = 21;
        int pos = -1;
        // The first block is processed with this key; the second block switches keys below.
        int key = 43;
        boolean lastSource = false;

        while (true) {

            pos++;
            // Both substring bounds are clamped to the source length, so a piece running past the
            // end is simply shortened.
            char[] cArr = source.substring(Math.min(pos, source.length()), Math.min(pos + pieceLength, source.length())).toCharArray();

            for (int itr=0; itr<cArr.length; ++itr ) {

                int mask;
                // The mask cycles through seven values by position within the piece, and each
                // character is XORed with key XOR mask.
                switch (itr % 7) {
                    case 0:
                        mask = 36;
                        break;
                    case 1:
                        mask = 84;
                        break;
                    case 2:
                        mask = 37;
                        break;
                    case 3:
                        mask = 36;
                        break;
                    case 4:
                        mask = 64;
                        break;
                    case 5:
                        mask = 126;
                        break;
                    default:
                        mask = 38;
                        break;
                }

                cArr[itr] = (char) (cArr[itr] ^ (key ^ mask));
            }

            // Each transformed piece fills the next slot in order.
            decoded[count++] = new String(cArr).intern();

            // pos now points at the character that holds the next piece's length.
            pos += pieceLength;

            if ( pos < length ) {

                // each following piece is prefixed by its length
                pieceLength = source.charAt( pos );
                continue;
            }

            // After the second block has been consumed, decoding stops.
            if ( lastSource ) break;

            // the second encoded block uses its own key
            source = "";
            length = "".length();
            pieceLength = 8;
            pos = -1;
            key = 83;
            lastSource = true;
        }

        lookupNames = decoded;
        // Leaves the shared instance unset, so the first getInstance call creates it.
        instance = null;
    }
}
