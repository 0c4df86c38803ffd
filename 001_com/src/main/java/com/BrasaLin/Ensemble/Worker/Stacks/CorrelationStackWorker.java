package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.QC.FrequencySpikeWorker;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Shared.ParameterEditorWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

@SuppressWarnings("unused")
public class CorrelationStackWorker extends EnsembleWorker_Base
	implements IParameterWidgetListener, ActionListener, ItemListener,
	GenericObjectListener.Listener
{
	
	
	
	//
	//  Internal class to store information about a single input trace
	//
	protected class TraceState
	{
		
		//
		//  Flag for whether trace is okay to process
		//
		public boolean traceOk = false;
		
		
		
		//
		//  Parameters from input trace that we want to remember. We could get these
		//  from the trace itself, but it is less redundant to stash the ones we need
		//  here.
		//
		public float sampleInterval;
		public float firstSampleCoord;
		
		
		
		//
		//  SNR normalization terms
		//
		public float noiseLevel;
		public float snrScale;
		
		
		
		//
		//  Spike data weight.
		//
		//  We initialize the weight to 1.0 so that if the weight is not reset by
		//  the spike mute code, we'll continue to process the trace.
		//
		public float headerWeight = 1.0f;
		
		
		
		//
		//  Composite weighting factor from SNR and header value stuff, applied to
		//  the trace data before it is loaded into the interpolator.
		//
		public float weight = 1.0f;
		
		
		
		//
		//  Cubic trace interpolator object to set up the trace for resampling into
		//  a regular interval
		//
		public CubicTraceInterpolator interpolator = 
			new CubicTraceInterpolator();
		
		
		
		//
		//  The interpolated trace data sampled across the computation window
		//
		public float interpolatedData[];
		
		
		
		//
		//  Constructor
		//
		protected TraceState()
		{
			//
			//  Reset the string table when the refraction model has one
			//
			if( RefractionModel.getStringTable() != null )
				setStringTable( new String[3] );
		}
	}
	
	
	
	//
	//  R - Quality control worker. It is run on the ensemble so that bad traces
	//  can be muted from the stack using the header value it produces.
	//
	FrequencySpikeWorker qualityControl = new FrequencySpikeWorker();
	
	
	
	//
	//  R - Object used to estimate trace noise levels for SNR normalization
	//
	protected ArrayRenormalization renormalizer = new ArrayRenormalization();
	
	
	
	//
	//  Array of internal states, one for each input trace
	//
	protected ArrayList<TraceState> traceStates = 
		new ArrayList<TraceState>();
	
	
	
	//
	//  The ensemble that we generate as output
	//
	protected Ensemble ensemble = null;
	
	
	
	//
	//  Stack data buffer
	//
	protected float stackData[] = null;


	
	//
	//  W - User interface widget stuff
	//
	protected JTabbedPane editorTabs;
	protected JTextField windowField;
	protected JTextField lagField;
	protected JCheckBox alignCheckBox;
	protected JComboBox<String> windowSizeCombo;
	protected JCheckBox normalizeCheckBox;
	protected JTextField noiseWindowField;
	protected JTextField noiseLevelField;
	protected JCheckBox headerWeightCheckBox;
	
	
	
	//
	//  R - The sample step used when sampling traces across the computation
	//  window.
	//
	protected float sampleStep = 4.0f;
	
	
	
	//
	//  R - Half-width of the computation window.
	//
	protected float windowHalfWidth = 200.0f;
	
	
	
	//
	//  R - Maximum lag to permit when doing the window correlation.
	//
	protected float maxLag = 60.0f;
	
	
	
	//
	//  R - Set to true if alignment should be used
	//
	protected boolean alignEnabled = false;
	
	
	
	//
	//  W - data buffer to copy trace data into
	//
	protected float workBuffer[] = new float[20];
	
	
	
	//
	//  Constructor
	//
	public CorrelationStackWorker()
	{
		try
		{
			hasWidget = true;
			widgetLabel = strings[30];
			name = strings[2];
			description = strings[18];
			applyToAll = true;
		}
		
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
	
	
	
	//
	//  Return a string identifying this class. Associates the state data with this
	//  particular class.
	//
	@Override
	public String uniqueID()
	{
		return strings[37];
	}



	//
	//  Handle messages broadcast by objects we're listening to by broadcasting a
	//  message of our own.
	//
	public void handleGenericObjectListener( Object sender, Object data )
	{
		try
		{
			this.broadcast( this, strings[8] );
		}
		
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
	
	

	//
	//  Method will be called when a widget representing a parameter end value
	//  has been changed and some action is required. The purpose of this is to
	//  keep the GUI widget in sync internally with the code.
	//
	public void handleParameterWidgetChanged( Object widget )
	{
		try
		{
			saveWidgetValues( true );
		}
		
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
	

	
	//
	//  Method used to pull values out of the editor widget
	//
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if( editorTabs == null )
				return;
			saveWidgetValues( false );
		}
		
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}



	//
	//  Method used to indicate that this worker does have an editor widget
	//
	@Override
	public boolean hasEditorWidget(){ return true; }



	//
	//  Return the parameter editor widget assigned for this worker. This always
	//  returns the same widget - it doesn't create some new one each time.
	//
	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
			//
			//  Create the parameter editor widget
			//
			if( editorTabs == null )
			{
				//
				//  Create a multi-page tab widget
				//
				editorTabs = new JTabbedPane();
				
				
				
				//
				//  Set up the shared refraction model
				//
				RefractionModel rm = RefractionModel.getInstance();
				rm.initialize();
				
				
				
				//
				//  First page holds the parameter editors and the window width
				//
				LinearLayoutWidget ll = LinearLayoutWidget.vert( 0, null );
				ParameterEditorWidget pe = new ParameterEditorWidget( strings[28], 0,
					parameters, this, strings[29], strings[32], strings[19],
					strings[17] );
				ll.addComponent( pe, 0 );
				pe = new ParameterEditorWidget( strings[46], 0, parameters, this,
					strings[24], strings[10], strings[19], strings[55] );
				ll.addComponent( pe, 0 );
				LinearLayoutWidget ll2 = ll.createLinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical, 0, strings[39], 0 );
				int iwin =
					parameters.int_get( strings[53], 3 );
				iwin = iwin/2 - 1;
				windowSizeCombo = new JComboBox<String>();
				try
				{
					for( int q = 1; q < 11; q++ )
					{
						String s = String.format( strings[15], 2*q+1, q );
						windowSizeCombo.addItem( s );
					}
				}
				catch( Exception ex )
				{
					throw wrapException( ex );
				}
				windowSizeCombo.setSelectedIndex( iwin );
				windowSizeCombo.addItemListener( this );
				ll2.addComponent( windowSizeCombo, 0 );
				
				
				
				//
				//  Set up the normalization parameters. Normalization is used to adjust
				//  trace amplitudes so that the SNR is approximately the same in all
				//  traces.
				//
				ll.addStretch( 10 );
				editorTabs.addTab( strings[36], ll );
				ll = LinearLayoutWidget.vert( 0, null );
				ll2 =
					ll.createLinearLayoutWidget( LinearLayoutWidget.Direction.Vertical,
					0, strings[57], 0 );
				int noiseWin = parameters.int_get( strings[9], 20 );
				noiseWin = Math.max( 5, noiseWin );
				noiseWin = Math.min( 500, noiseWin );
				noiseWindowField = new JTextField( Integer.toString( noiseWin ) );
				noiseWindowField.addActionListener( this );
				
				
				
				//
				//  Set up the noise level parameter. This is expressed as a fraction
				//  from 0.01 to 1.0 and is used to estimate the error level in the data
				//  traces.
				//
				double noiseLev = parameters.double_get( strings[52], 0.03 );
				noiseLev = Math.max( 0.01, noiseLev );
				noiseLev = Math.min( 1.0, noiseLev );
				noiseLevelField = new JTextField( Double.toString( noiseLev ) );
				noiseLevelField.addActionListener( this );
				
				
				
				//
				//  Normalization checkbox
				//
				normalizeCheckBox = new JCheckBox( strings[0] );
				normalizeCheckBox.addActionListener( this );
				normalizeCheckBox.setSelected(
					parameters.bool_get( strings[35], false ) );
				ll2.addComponent( normalizeCheckBox, 0 );
				
				
				
				//
				//  Update the widget
				//
				ll2.createGapLabel( 10 );
				ll2.addComponent( new JLabel( strings[40] ), 0 );
				ll2.addComponent( noiseWindowField, 0 );
				ll2.createGapLabel( 10 );
				ll2.addComponent( new JLabel( strings[12] ), 0 );
				ll2.addComponent( noiseLevelField, 0 );
				
				
				
				//
				//  Checkbox to allow bogus traces to be muted from being stacked in
				//
				ll2 = ll.createLinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical, 0, strings[13], 0 );
				headerWeightCheckBox = new JCheckBox( strings[1] );
				headerWeightCheckBox.addActionListener( this );
				headerWeightCheckBox.setSelected(
					parameters.bool_get( strings[47], false ) );
				ll2.addComponent( headerWeightCheckBox, 0 );
				ll.addStretch( 10 );
				editorTabs.addTab( strings[35], ll );
				
				
				//
				//  Alignment parameters
				//
				double maxLag = parameters.double_get( strings[20], 60.00 );
				double winLen = parameters.double_get( strings[14], 300.00 );
				lagField = new JTextField( Double.toString( maxLag ) );
				lagField.addActionListener( this );
				windowField = new JTextField( Double.toString( winLen ) );
				windowField.addActionListener( this );
				ll = LinearLayoutWidget.vert( 0, null );
				JLabel ml = new JLabel( strings[34] );
				ml.setForeground( Color.red );
				ml.setBorder( BorderFactory.createRaisedBevelBorder() );
				ll.addComponent( ml, 0 );
				alignCheckBox = new JCheckBox( strings[33] );
				alignCheckBox.addActionListener( this );
				alignCheckBox.setSelected(
					parameters.bool_get( strings[21], false ) );
				ll.addComponent( alignCheckBox, 0 );
				GridLayoutWidget grid = ll.createGridLayoutWidget( 3, 0 );
				grid.addSimple( 0, new JLabel( strings[25] ), windowField );
				grid.addSimple( 1, new JLabel( strings[4] ), lagField );
				ll.addStretch( 10 );
				editorTabs.addTab( strings[50], ll );
				Tools_FontChanger.changeSizeOfFont( editorTabs, -2, null, true );
			}


			return( editorTabs );
		}
		
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			throw e;
		}
	}



	//
	//  Routine to save and push data out of the GUI values and into the relavent
	//  objects.
	//
	protected void saveWidgetValues( boolean broadcastIt )
	{
		try
		{
			//
			//  Get GUI values
			//
			int iwin = 3 + 2*windowSizeCombo.getSelectedIndex();
			parameters.int_put( strings[3], iwin );
			
			
			
			//
			//  Normalization stuff
			//
			boolean normalize = normalizeCheckBox.isSelected();
			parameters.bool_put( strings[6], normalize );
			
			
			
			//
			//  SNR information
			//
			double noiseLevel = Tools_Widget.extractDouble( noiseLevelField,
				0.03, 0.01, 1.0 );
			parameters.double_put( strings[11], noiseLevel );
			int noiseWindow = Tools_Widget.extractInteger( noiseWindowField,
				20, 10, 1000 );
			parameters.int_put( strings[41], noiseWindow );



			//
			//  Muting stuff
			//
			boolean muteOn = headerWeightCheckBox.isSelected();
			parameters.bool_put( strings[38], muteOn );
			
			
			
			//
			//  Get time window width
			//
			double window = Tools_Widget.extractDouble( windowField,
				300.0, 50.0, 500.0 );
			parameters.double_put( strings[16], window );
			
			
			
			//
			//  Get max lag
			//
			double maxLag = Tools_Widget.extractDouble( lagField,
				50.0, 20.0, 500.0 );
			try
			{
				parameters.double_put( strings[42], maxLag );
				parameters.bool_put( strings[45], alignCheckBox.isSelected() );



				//
				//  If requested, broadcast the fact that we've changed.
				//
				if( broadcastIt )
					broadcast( this, strings[48] );
			}
			
			catch( Exception ex )
			{
				throw wrapException( ex );
			}
		}
		
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
	
	
	
	//
	//  Method used to return the column name for additional information about
	//  the stack.
	//
	@Override
	public String getColumnName()
	{
		try
		{
			String s = parameters.string_get( strings[26], "" );
			return( strings[49] + s );
		}
		
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
		
		
		
		//
		//  If things went wrong, we'll end up here. This will not result in what
		//  we want, but the code will at least limp along.
		//
		return( "" );
	}



	//
	//  Process events coming from the combo box widgets. This may indicate that
	//  the worker should be run.
	//
	@Override
	public void itemStateChanged( ItemEvent a )
	{
		try
		{
			saveWidgetValues( true );
		}
		
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}



	//
	//  Process events coming from the text fields.
	//
	@Override
	public void actionPerformed( ActionEvent ae )
	{
		try
		{
			saveWidgetValues( true );
		}
		
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
	
	
	
	//
	//  Method used to find the best lag between two traces. This uses the best
	//  fit of the cubic interpolant data as established ahead of time.
	//
	protected float findBestLag( TraceState a, TraceState b )
	{
		try
		{
			//
			//  Make sure both traces have some data
			//
			if( !a.interpolator.inputValid() )
				return( 0.0f );
			if( !b.interpolator.inputValid() )
				return( 0.0f );



			//
			//  Cross-correlate the traces over this time range. We use trace A as
			//  the reference trace
			//
			float bestLag = 0.0f;
			float maxCorr = 0.0f;
			for( float lag = -maxLag; lag <= maxLag; lag += 1.0f )
			{
				//
				//  Compute the correlation for this lag
				//
				float corr = 0.0f;
				for( float t = -windowHalfWidth; t < windowHalfWidth; t += 4.0f )
				{
					//
					//  Compute the cross-correlation for this lag and add it to the
					//  total sum.
					//
					float valA = a.interpolator.interpolate( t );
					float valB = b.interpolator.interpolate( t + lag );
					corr = corr + valA*valB;
				}



				//
				//  If this is the best correlation so far, remember it
				//
				if( corr > maxCorr )
				{
					maxCorr = corr;
					bestLag = lag;
				}
			}
			
			
			
			//
			//  Return the lag that gave the best correlation - or zero if things
			//  went very wrong please.
			//
			return( bestLag );
		}
		
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
		
		
		
		//
		//  If things go wrong, we come up to this line
		//
		return( 0.0f );
	}



	//
	//  Method that walks the trace states for the ensemble. It fetches each trace
	//  and its state but does not change them.
	//
	protected void prepareTraceStates( Ensemble ensemble )
	{
		try
		{
			for( int itrace = 0; itrace < ensemble.traceCount(); itrace++ )
			{
				//
				//  Get pointer to trace and its state
				//
				EnsembleTrace trace = ensemble.trace( itrace );
				TraceState ts = traceStates.get( itrace );
			}
		}
		
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}



	//
	//  Method used to prepare traces for finding moveout and performing the brute
	//  force stacking operations. This attaches a cubic interpolater to each trace
	//  so we can sample the space between sample points
	//
	protected void prepareTraces( Ensemble ensemble )
	{
		try
		{
			//
			//  If we're including muting in the process, run the QC worker to get
			//  header values that will be set up for each trace.
			//
			boolean muteBadTraces = parameters.bool_get( strings[47], false );
			int spikeAmountIndex = -9999;
			if( muteBadTraces )
			{
				qualityControl.performWork( ensemble );
				spikeAmountIndex = ensemble.dictionary().getEntryIndex( strings[56],
					strings[43] );
			}



			//
			//  Get parameters related to signal normalization
			//
			boolean normalize =
				parameters.bool_get( strings[35], false );
			double noiseLev = parameters.double_get( strings[52], 0.03 );
			noiseLev = Math.max( 0.01, noiseLev );
			noiseLev = Math.min( 1.0, noiseLev );
			int noiseWindow = parameters.int_get( strings[9], 20 );
			noiseWindow = Math.max( 5, noiseWindow );
			noiseWindow = Math.min( 500, noiseWindow );



			//
			//  Figure out the max number of samples
			//
			int maxN = 1 + 2*(int)( windowHalfWidth/sampleStep );



			//
			//  Make sure we've got a bank of trace states that is at least the size
			//  of the current ensemble. Each trace will represent a trace in the
			//  currently loaded ensemble. This will make it easy to add per-trace
			//  state information by attaching it to this array
			//
			while( traceStates.size() < ensemble.traceCount() )
				traceStates.add( new TraceState() );



			//
			//  Go through traces in the input set. All we're going to do for right now
			//  is compute the interpolator so that the data can be sampled in a
			//  dense fashion from now onwards.
			//
			for( int itrace = 0; itrace < ensemble.traceCount(); itrace++ )
			{
				//
				//  Get pointer to trace and underlying interpolator object that we
				//  need to load.
				//
				EnsembleTrace trace = ensemble.trace( itrace );
				TraceState ts = traceStates.get( itrace );
				FloatArrayWrapper data = trace.data();
				ts.traceOk = false;



				//
				//  If the trace is long enough, load it into the interpolator. If not,
				//  flag the trace to be ignored.
				//
				ts.sampleInterval = data.getSampleInterval();
				ts.firstSampleCoord = data.getFirstSampleCoord_WithShifts();
				ts.noiseLevel = 1.0f;
				ts.snrScale = 1.0f;
				ts.headerWeight = 1.0f;
				ts.weight = 1.0f;
				if( ts.interpolatedData == null )
					ts.interpolatedData = new float[maxN];
				if( ts.interpolatedData.length != maxN )
					ts.interpolatedData = new float[maxN];
				if( data.length() > 10 )
				{
					if( trace.traceOkay() )
					{
						ts.traceOk = true;



						//
						//  Make sure our work buffer is valid
						//
						if( workBuffer.length != data.length() )
							workBuffer = new float[data.length()];
						
						
						
						//
						//  Copy data into the internal working buffer so we can muck
						//  with it
						//
						data.copyToArray( workBuffer );



						//
						//  First do SNR normalization. This yields a factor that
						//  tells us how much signal we expect to have relative to
						//  error.
						//
						ts.noiseLevel =
							100.0f*renormalizer.computeNoiseLevel( workBuffer,
							noiseWindow );
						ts.snrScale = 100.0f/( (float)noiseLev + ts.noiseLevel );



						//
						//  Do muting stuff if appropriate
						//
						if( muteBadTraces )
						{
							//
							//  Get the stacking power value as a header entry
							//
							float spikeAmount =
								trace.header().getFloat( spikeAmountIndex );



							//
							//  Compute the weight and store it
							//
							ts.headerWeight = 1.0f/( 0.0001f + spikeAmount*spikeAmount );
							ts.weight = ts.weight * ts.headerWeight;
						}
						
						
						
						//
						//  Final weight
						//
						if( normalize )
							ts.weight = ts.weight * ts.snrScale;



						//
						//  Prepare the interpolator
						//
						for( int i = 0; i < workBuffer.length; i++ )
							workBuffer[i] = workBuffer[i] * ts.weight;
						ts.interpolator.prepareInput(
							workBuffer,
							ts.firstSampleCoord,
							ts.sampleInterval );



						//
						//  Sample the interpolated trace across the computation
						//  window
						//
						for( int i = 0; i < maxN; i++ )
						{
							float t = -windowHalfWidth +
								(float)i * sampleStep;
							ts.interpolatedData[i] =
								ts.interpolator.interpolate( t );
						}
					}
				}
			}
		}
		
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
	
	
	
	//
	//  Given the ensemble, compute the stacked traces. The results of this get
	//  put back into the ensemble
	//
	protected void stackTraces( Ensemble ensemble )
	{
		try
		{
			//
			//  Get number of traces to stack together in this step
			//
			int totalWindowWidth =
				parameters.int_get( strings[53], 3 );
			int ntrack = totalWindowWidth/2;
			ntrack = Math.max( 1, ntrack );
			ntrack = Math.min( 10, ntrack );
			
			
			
			//
			//  Buffer to store local stack data
			//
			float[] stack = new float[10];
			
			
			
			//
			//  Perform stacking
			//
			for( int i = 0; i < ensemble.traceCount(); i++ )
			{
				//
				//  Get pointer to state and trace data
				//
				TraceState ts = traceStates.get( i );
				EnsembleTrace trace = ensemble.trace( i );
				FloatArrayWrapper data = trace.data();
				if( !ts.interpolator.inputValid() )
					continue;



				//
				//  Skip traces that are too short
				//
				if( data.length() <= 10 )
					continue;



				//
				//  Make sure the stacking array is the right size
				//
				if( stack.length != data.length() )
					stack = new float[data.length()];
				for( int it = 0; it < stack.length; it++ )
					stack[it] = 0.0f;



				//
				//  Go through and stack all traces within this window.
				//
				float t0wi = data.getFirstSampleCoord_WithShifts();
				float dti = data.getSampleInterval();
				int ngood = 0;
				for( int j = i - ntrack; j <= i + ntrack; j++ )
				{
					//
					//  Skip this trace if it's too far out in the ensemble, or if
					//  its own quality isn't good enough to include in the stack.
					//
					if( j < 0 )
						continue;
					if( j >= ensemble.traceCount() )
						continue;
					TraceState tsj = traceStates.get( j );
					if( !tsj.traceOk )
						continue;
					if( !tsj.interpolator.inputValid() )
						continue;



					//
					//  Keep track of how many traces we stack together
					//
					ngood++;



					//
					//  Figure out shift to apply to this trace. 
					//
					float shift = 0.0f;
					if( alignEnabled )
						shift = findBestLag( ts, tsj );



					//
					//  Add this trace to the stack trace with the computed time
					//  shift.
					//
					float t = t0wi;
					for( int it = 0; it < stack.length; it++ )
					{
						float sample =
							tsj.interpolator.interpolate( t + shift );
						stack[it] = stack[it] + sample;
						t = t + dti;
					}
				}



				//
				//  Add this stacked data back into the trace, but only if we have at
				//  least two traces to work with
				//
				if( ngood < 2 )
					continue;



				//
				//  Scale the stack by the total number of traces used.
				//
				float scale = 1.0f/(float)ngood;
				for( int it = 0; it < stack.length; it++ )
					stack[it] = stack[it] * scale;
				data.insertArray( stack, stack.length );
			}
		}
		
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
	
	
	
	//
	//  Method that actually does the work of this worker
	//
	protected void work( Ensemble ensemble ) throws Exception
	{
		try
		{
			//
			//  Remember the ensemble for output
			//
			this.ensemble = ensemble;



			//
			//  Get processing parameters from the parameter pool
			//
			int ntrack = parameters.int_get( strings[53], 3 );
			alignEnabled =
				parameters.bool_get( strings[21], false );
			windowHalfWidth = (float)parameters.double_get( strings[14], 300.0 );
			maxLag = (float)parameters.double_get( strings[20], 50.0 );
			String field = parameters.string_get( strings[44], strings[5] );
			String order = parameters.string_get( strings[54], strings[23] );
			String byWhat = parameters.string_get( strings[22], strings[19] );
			String howMuch = parameters.string_get( strings[7], strings[58] );



			//
			//  Split the ensemble into groups
			//
			EnsembleGroupManager groups = new EnsembleGroupManager();
			groups.setParentEnsemble( this.ensemble );
			groups.prepareGroupsBasedOnInteger( byWhat, howMuch );
			for( int igroup = 0; igroup < groups.groupInfos.size(); igroup++ )
			{
				//
				//  Pull out the individual group and sort it on the specified
				//  field.
				//
				Ensemble gathered =
					((EnsembleGroupManager.GroupInfo) groups.groupInfos.get( igroup )).ensemble;
				gathered.sortInt( 0, field, order, strings[19], strings[31] );
				
				
				
				//
				//  Perform the work on this group
				//
				if( gathered.traceCount() < 5 )
					continue;
				prepareTraces( gathered );
				stackTraces( gathered );
			}
		}
		
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			success = false;
			errorMessage = e.getMessage();
		}
	}

	
	
	//
	//  Return the number of output ensembles. This is always one, because we will
	//  modify the input ensemble for output.
	//
	public int outputCount()
	{
		return( 1 );
	}



	//
	//  Return if output of a particular index is valid
	//
	public boolean outputValid( int ind ) throws Exception
	{
		try
		{
			if( ind != 0 )
				return( false );
			return( ensemble != null );
		}

		catch( Exception ie )
		{
			throw wrapException( ie );
		}
	}



	//
	//  Return the name associated with output index "ind".
	//
	public String outputName( int ind ) throws Exception
	{
		try
		{
			if( ind == 0 )
				return( strings[51] );
		}
		catch( Exception we )
		{
			throw wrapException( we );
		}
		return( strings[27] );
	}


	//
	//  Return output ensemble.
	//
	@Override
	public Ensemble output( int index ) throws Exception
	{
		try
		{
			return( (index == 0) ? ensemble : null );
		}
		
		catch( Exception other )
		{
			throw wrapException( other );
		}
	}
	
	
	
	//
	//  Method used to update the editor widget from the underlying parameter pool.
	//  This is used if editor windows are registered but the editor should be
	//  updated for some reason.
	//
	public void reloadEditorWidgetFromParams()
	{
		
	}
	
	
	
	//
	//  Provide access to the string table
	//
	public static void setStringTable(String[] array)
	{
		stringTableCache = array;
	}



	public static String[] getStringTable()
	{
		return stringTableCache;
	}
	
	
	
	//
	//  Pass an exception through unchanged
	//
	private static Exception wrapException(Exception e)
	{
		return e;
	}
	
	
	
	//
	//  String tables
	//
	private static String[] stringTableCache;
	private static final String[] strings;


	//
	//  Decode the string table
	//
	static
	{
		String[] table = new String[59];
		java.util.Arrays.fill(table, "");
		int count = 0;
		String[] initialTable = new String[3];
		String packed = "";
		int packedLength = "".length();

		setStringTable(initialTable);

		char chunkLength = ' ';
		int position = -1;
		outer:
		while (true)
		{
			int key = 70;
			position++;
			String chunk = packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length()));
			int stage = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int i = 0; i < chars.length; i++)
				{
					int mask;
					switch (i % 7)
					{
					case 0:
						mask = 118;
						break;

					case 1:
						mask = 52;
						break;

					case 2:
						mask = 122;
						break;

					case 3:
						mask = 47;
						break;

					case 4:
						mask = 76;
						break;

					case 5:
						mask = 116;
						break;

					default:
						mask = 115;
						break;

					}

					chars[i] = (char)(chars[i] ^ (key ^ mask));
				}

				String decoded = new String(chars).intern();
				switch (stage)
				{
				case 0:
					table[count++] = decoded;
					if ((position += chunkLength) < packedLength)
					{
						chunkLength = packed.charAt(position);
						break;
					}

					strings = table;
					break outer;

				default:
					table[count++] = decoded;
					if ((position += chunkLength) < packedLength)
					{
						chunkLength = packed.charAt(position);
						continue outer;
					}

					packed = "";
					packedLength = "".length();
					chunkLength = '\u0017';
					position = -1;
					break;

				}

				key = 73;
				position++;
				chunk = packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length()));
				stage = 0;
			}
		}
	}

}
