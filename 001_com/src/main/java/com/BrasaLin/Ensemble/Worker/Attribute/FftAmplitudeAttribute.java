/*
 * Derives two per-sample attributes from each trace's short-window FFT amplitude spectrum and
 * attaches them to the trace as supplemental data. For each sample, work asks the FFT helper for
 * that row's spectrum and hands it to accumSpectrum. accumSpectrum feeds the amplitudes inside one
 * frequency band into the shared SeriesAccumulator. work then copies the accumulator's low and
 * difference values into two per-trace buffers. Window, overlap and band limits come from text
 * fields through applyParameters into the parameters map, and work reads them back from there. The
 * processed ensemble is the single output.
 */
package com.BrasaLin.Ensemble.Worker.Attribute;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_ShortWindowAnalysis;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.SeriesAccumulator;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Acts both as the ensemble worker and as the listener for its own editor fields, so edits and
 * Enter presses come back into applyParameters.
 */
public class FftAmplitudeAttribute extends EnsembleWorker_Base
                                   implements IParameterWidgetListener, ActionListener
   {
    // Decodes the string table: each character is XORed with the phase key and a position-dependent mask.
    static
       {
        String[] aStr=new String[31];
        java.util.Arrays.fill(aStr, "");
        int iStrCount= 0;
        String sS="";
        int iO="".length();
        char iCOrm=7;
        int iCmp=-1, iStr= 96 , iPhase=-1;
        // Installs a one-element guard array during class initialisation, before the string loop
        // runs; work and accumSpectrum return early if getGuard yields null.
        setGuard(new int[1]);
        iCmp++;
        String sSrc=sS.substring(Math.min(iCmp, sS.length()), Math.min(iCmp+iCOrm, sS.length()));
        Loop: for (;;)
           {
            char[] cStr=sSrc.toCharArray();
            for (int iI=0; iI<cStr.length; iI++)
               {
                int iMask;
                // The mask repeats with period seven over character positions and is combined with
                // the current phase key, 96 or 119.
                switch (iI%7)
                   {
                    case 0:  iMask=119; break;
                    case 1:  iMask=44;  break;
                    case 2:  iMask=56;  break;
                    case 3:  iMask=44;  break;
                    case 4:  iMask=70;  break;
                    case 5:  iMask=82;  break;
                    default: iMask=111; break;
                   }
                cStr[iI]=(char)(cStr[iI]^(iStr^iMask));
               }
            String sSrcB = (new String(cStr)).intern();
            aStr[iStrCount++]=sSrcB;
            // After each chunk, the character following it gives the next chunk's length, and the
            // phase flips between the two keys; the loop ends only when the source runs out while
            // in phase 0.
            if( (iCmp+=iCOrm) < iO )
               {
                iCOrm = sS.charAt(iCmp);
                if (iPhase!=0)
                   {
                    iStr= 96 ;
                    iCmp++;
                    sSrc=sS.substring(Math.min(iCmp, sS.length()), Math.min(iCmp+iCOrm, sS.length()));
                    iPhase=-1;
                    continue;
                   }
               }
            else if (iPhase==0)
               break Loop;
            else
               { sS="";
                 iO = "".length();
                 iCOrm=5;
                 iCmp=-1;
               }
            iStr= 119 ;
            iCmp++;
            sSrc=sS.substring(Math.min(iCmp, sS.length()), Math.min(iCmp+iCOrm, sS.length()));
            iPhase=0;
           }
        // Assigned once after the loop, so every STRINGS index used below refers to the order in
        // which chunks were produced.
        STRINGS=aStr;
       }
    private static final String[] STRINGS;
    /**
     * Shared by every instance; replacing it through setGuard affects all running workers.
     */
    private static int[] guard;
    public static void setGuard(int[] gg_) { guard=gg_; }
    public static int[] getGuard() { return guard; }
    
	/**
	 * One analyser is reused for all traces; each trace's data is inserted before its spectra are
	 * computed.
	 */
	protected FFT_ShortWindowAnalysis fft        =new FFT_ShortWindowAnalysis();

	protected Ensemble              ensemble   =null;
	/**
	 * Sample scratch buffer kept across traces and replaced only when the sample count changes.
	 */
	protected float[]               samp       =null;

	protected LinearLayoutWidget editorLayout =null;

	protected JTextField windowWidthMillisecondsField=null;
	protected JTextField overlapPercentageField      =null;

	protected JTextField highHi=null;  
	protected JTextField highLo=null;  
	
	protected JTextField lowLo=null;  
	protected JTextField lowHi=null;  

	/**
	 * Holds the result of the latest accumSpectrum call; work must read difference and low before
	 * the next call resets it.
	 */
	protected SeriesAccumulator accum=new SeriesAccumulator();

	public FftAmplitudeAttribute()
	   {
		try
		   {
            // Metadata is set before initialized becomes true, so a failing lookup leaves the
            // worker uninitialised and only logs the exception.
            workerName        = STRINGS[0] ;
            workerGroup       = STRINGS[20] ;
            workerDescription = STRINGS[22];
            initialized = true;
		   }
		catch (Exception ex)
		   {ExceptionMonitor.add(ex);
		   }
	   }
	//-------------------------------------------------------------------------------------------------------------------------

	public String uniqueID() { return STRINGS[7]; }
	//-------------------------------------------------------------------------------------------------------------------------

	@Override public void handleParameterWidgetChanged(Object sourceWidget)
	   {
		// Field changes and Enter presses both route through applyParameters, which logs its own
		// failures.
		try
		   {applyParameters();
		   }
		catch (Exception ex)
		   {ExceptionMonitor.add(ex);
		   }
	   }
	//-------------------------------------------------------------------------------------------------------------------------

	@Override public void actionPerformed(ActionEvent e)
	   {
		try
		   {applyParameters();
		   }
		catch (Exception ex)
		   {ExceptionMonitor.add(ex);
		   }
	   }
	//-------------------------------------------------------------------------------------------------------------------------

	protected void applyParameters()
	   {
		try
		   {
		    // Each field is read with a default and two limits; the upper band edges pass their
		    // lower edge plus one as the lower limit, so an edited pair stays ordered (lower 35
		    // forces upper to at least 36).
		    float badph=(float)Tools_Widget.extractDouble(highLo         , 35.,  0.0,120.0f),
		          badpn=(float)Tools_Widget.extractDouble(highHi         , 80., badph+1,240.0f),
		          hiph=(float)Tools_Widget.extractDouble(lowLo         , 0.,  0.0,120.0f),
		          hipn=(float)Tools_Widget.extractDouble(lowHi         , 25., hiph+1,240.0f),
			      winWid=(float)Tools_Widget.extractDouble(windowWidthMillisecondsField, 64. , 10.0,1020.0f),
			      pctOvlp=(float)Tools_Widget.extractDouble(overlapPercentageField      , 12. ,  4.0, 100.0f);
		    // All six values are stored before the single broadcast, so listeners never see a
		    // partly updated set.
		    parameters.double_put(STRINGS[14],(double)winWid);
		    parameters.double_put(STRINGS[30],(double)pctOvlp);
		    parameters.double_put(STRINGS[3],(double)badph);
		    parameters.double_put(STRINGS[11],(double)badpn);
		    parameters.double_put(STRINGS[18],(double)hiph);
		    parameters.double_put(STRINGS[1] ,(double)hipn);
			// Sent once per apply, after the map is complete.
			broadcast(this,STRINGS[13]);
		   }
		catch (Exception ex)
		   {ExceptionMonitor.add(ex);
		   }
	   }
	//--------------------------------------------------------------------------------------------------------

	@Override public void getParametersFromWidget()
	   { 
		try
		   {
			// Without a built editor the fields are null, so there is nothing to read back.
			if (editorLayout==null) return;
			applyParameters();
		   }
		catch (Exception ex)
		   {ExceptionMonitor.add(ex);
		   }
	   }
	//--------------------------------------------------------------------------------------------------------

	@Override public void reloadEditorWidgetFromParams()
	   {
	   }
	//------------------------------------------------------------------------------------

	@Override public boolean hasEditorWidget() { return true; }

	//------------------------------------------------------------------------------------

	@Override public JComponent editorWidget() throws Exception
	   {
        getGuard();
		try
		   {if (editorLayout==null)
		       {
		        editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
				GridLayoutWidget gl;

				float    winWidMillisecs   =(float )parameters.double_get(STRINGS[25] ,64.),
				         overLapPct        =(float )parameters.double_get(STRINGS[16], 12.),
				      badph      =(float )parameters.double_get(STRINGS[21]       , 35. ),
				      badpn         =(float )parameters.double_get(STRINGS[17] , 80. ),
				      hiph         =(float )parameters.double_get(STRINGS[10] ,  5. ),
				      hipn          =(float )parameters.double_get(STRINGS[24]  , 25. );

				windowWidthMillisecondsField=new JTextField(Float.toString(winWidMillisecs));
				overlapPercentageField      =new JTextField(Float.toString(overLapPct));

				highLo=new JTextField(Float.toString(badph));
				highHi=new JTextField(Float.toString(badpn));
				
				lowLo=new JTextField(Float.toString(hiph));
				lowHi=new JTextField(Float.toString(hipn));

				// Enter in any field calls actionPerformed, which reapplies all six values
				// together.
				windowWidthMillisecondsField.addActionListener(this);
				overlapPercentageField      .addActionListener(this);

				highLo        .addActionListener(this);
				highHi        .addActionListener(this);
				
				lowLo        .addActionListener(this);
				lowHi        .addActionListener(this);

				// Three titled groups: window settings, then each band's pair of edges.
				gl=editorLayout.createGridLayoutWidget(3,STRINGS[6],0);

				gl.addSimple(1,new JLabel(STRINGS[4]),windowWidthMillisecondsField);
				gl.addSimple(2,new JLabel(STRINGS[5]),overlapPercentageField      );

				gl=editorLayout.createGridLayoutWidget(3,STRINGS[8],0);

				gl.addSimple(1,new JLabel(STRINGS[27]        ),highLo        );
				gl.addSimple(2,new JLabel(STRINGS[19]),highHi        );

				gl=editorLayout.createGridLayoutWidget(3,STRINGS[2],0);

				gl.addSimple(3,new JLabel(STRINGS[23]        ),lowLo        );
				gl.addSimple(4,new JLabel(STRINGS[26]),lowHi        );

				editorLayout.addStretch(10);
		       }
		   }
		catch (Exception ex)
		   {ExceptionMonitor.add(ex);
			// Rethrown after logging so the caller does not receive a null editor.
			throw ex;
		   }
		if(RefractionModel.getGuard()!=null)setGuard(new int[1]);
		return editorLayout;
	   }
	//------------------------------------------------------------------------------------

	protected void accumSpectrum( float[] rawAmp, float inc,
	         float hi, float lo, boolean dBit )
	   {
        int[] guardState = getGuard();
		try
		   {int     ixBadph=(int)(0.5+hi/inc),
		            ixHipn= (int)(0.5+lo/inc);

		    // Only the lower half of the amplitude array is used; for a 64-point row the end index
		    // 40 drops to 32, so bins 18..32, fifteen in total, are summed.
		    int     ixBadpn=Math.min(ixHipn,rawAmp.length/2);

		    // A negative start edge is clamped to bin 0.
		    ixBadph=Math.max(0,ixBadph);

		    // Reset on every call so each sample's result covers only its own spectrum.
		    accum.reset();
		    for (int iIdx=ixBadph; iIdx<=ixBadpn; iIdx++)
		       {float amp=rawAmp[iIdx];
		        // A null guard returns before finish, leaving the accumulator unfinished.
		        if (guardState==null) return;
		        // The x value is the bin frequency inc*iIdx; when dBit is set the amplitude is
		        // stored as log10.
		        accum.add(inc*iIdx,dBit?  (float)Math.log10((double)amp): amp);
		       }
		    accum.finish();
		    return;
		   }
		catch (Exception ex)
		   {ExceptionMonitor.add(ex);
		   }
	   }
	//------------------------------------------------------------------------------------

	protected float[] resizeBuf(int nSamp, float[] buf)
	   {
		try
		   {nSamp=Math.max(10,nSamp);
		    if (buf==null) return new float[nSamp];
		    if (buf.length==nSamp) return buf;
		    return new float[nSamp];
		   }
		catch (Exception ex)
		   {ExceptionMonitor.add(ex);
		   }
		return new float[nSamp];
	   }
	//------------------------------------------------------------------------------------

	protected void work(Ensemble ens) throws Exception
	   {
        int[] guardState = getGuard();
		try
		   {ensemble=ens;
		    parameters.int_get(STRINGS[12],21);
			
		    // Defaults here match applyParameters, so an unedited worker uses a 64 ms window, 12 %
		    // overlap and a 35–80 band.
		    float   badph0=(float)parameters.double_get(STRINGS[3], 35.),
			        badpn0=(float)parameters.double_get(STRINGS[11], 80.),
			        hiph0=   (float)parameters.double_get(STRINGS[18], 5.),
			        hipn0=  (float)parameters.double_get(STRINGS[1] , 25.),
					winWidMs0     =(float)parameters.double_get(STRINGS[14],64.),
				    overLapPct0   =(float)parameters.double_get(STRINGS[30] ,12.);

			// Start small and are resized per trace by resizeBuf.
			float[]  lowBuf=new float[10],
				     differenceBuf=new float[10];

		    //--------------------- Loop over traces -----------------------------------------------

		    int    iIdx=0;
		    while (iIdx<ens.traceCount())
		       {EnsembleTrace trc=ens.trace(iIdx);

		        // A null guard ends the whole run at the next trace with no error flag set.
		        if (guardState==null) return;

		        if (trc.hasData())
		           {FloatArrayWrapper dat    =trc.data();
		            int               samples=dat.length();

		            // Output buffers are resized per trace because each trace can have a different
		            // sample count.
		            lowBuf=resizeBuf(samples, lowBuf);
				    differenceBuf=resizeBuf(samples, differenceBuf);
				    samp=resizeBuf(samples,samp);

		            dat.copyToArray(samp);

		            // The call order matters: data is inserted, then resampled, then analysed with
		            // the window and overlap, and only after that is fftAmp read.
		            fft.insertTraceData(samp,dat.getFirstSampleCoord_WithShifts(),dat.getSampleInterval());

		            fft.computeResampledTrace();
		            fft.computeAllData(winWidMs0, overLapPct0, true);

		            float[][] fftAmp=fft.fftAmp();

		            // One spectrum row per sample; only the first band (badph0..badpn0) is
		            // evaluated, always in linear amplitude.
		            for (int iSamp=0; iSamp<samples; iSamp++)
		               {
		                this.accumSpectrum(fftAmp[iSamp], fft.frequencyIncrement(),
		                   badph0, badpn0, false );  /* false bit, no dB */
		                // Read straight after accumSpectrum, while the accumulator still holds
		                // this sample's result.
		                differenceBuf[iSamp]=(float)accum.difference;
					    lowBuf[iSamp]=(float)accum.low;
		               }
		            float ameterBaudInterval=dat.getSampleInterval(),
		                  ameterBaudMin=dat.getFirstSampleCoord_WithShifts();
	   
				    // Both attributes keep the source trace's sample interval and first-sample
				    // coordinate, so they line up with the trace data.
				    trc.putSupplementalData(STRINGS[28]  ,lowBuf,
				               ameterBaudInterval,ameterBaudMin);
				    trc.putSupplementalData(STRINGS[9],differenceBuf,
				               ameterBaudInterval,ameterBaudMin);
		            }
		        iIdx++;
		       }
		   }
		catch (Exception ex)
		   {ExceptionMonitor.add(ex);
		    // Failure is reported through the base-class flags rather than thrown, so callers must
		    // check workSucceeded.
		    workSucceeded =false;
		    workErrorMessage  =ex.getMessage();
		   }
	   }
    //----------------------------------------------------------------------------------------------------

	public int outputCount() { return 1; }
	//------------------------------------------------------------------------------------------------------------------

	public boolean outputValid(int iOut)  throws Exception
	   {try
	       {if (iOut!=0) return false;
	        // Valid only once work has stored an ensemble, including one left after a failed run.
	        return (ensemble!=null);
	       }
		catch (Exception ex)
	       {throw wrap(ex);
	       }
	   }
	//------------------------------------------------------------------------------------------------------------------------

	public String    outputName(int iOut)  throws Exception
	   {try
	       {return iOut==0?STRINGS[15]:STRINGS[29];
	       }
		catch (Exception ex)
	       {throw wrap(ex);
	       }
	   }
	//------------------------------------------------------------------------------------------------------------------------

	public Ensemble  output(int iOut)      throws Exception
	   {try
	       {return iOut==0?ensemble:null;
	       }
		catch (Exception ex)
	       {throw wrap(ex);
	       }
	   }
    /**
     * Returns the same exception unchanged, so callers see the original type and message.
     */
    private static Exception wrap(Exception ex) {
     return ex;
  }
}
