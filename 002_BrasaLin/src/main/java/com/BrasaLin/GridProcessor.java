/*
 * Builds an output ensemble from an input ensemble and fills its traces from a 3-D grid advanced
 * by one of three solvers. reconstruct sorts the input and copies each trace whose headXmidIn
 * header is below maxDepthLimit into two output traces, each padded or cut to windowSize divided
 * by the sample interval. It then sizes a grid around the header position of the last copied trace
 * and fills one volume with 1000 divided by the HeaderCache velocity. The value of mode picks
 * which solver is set up and stepped. After each step, a grid value at each odd-indexed output
 * trace's headRecX/Y/Z position is written into that trace. The public parameter fields are read
 * when reconstruct runs, so they must be set before calling it.
 */
package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;

//-----------------------------------------------------------------------------

public class GridProcessor
	{
	/**
	 * Never read in this class beyond its getter.
	 */
	protected Ensemble baseEnsemble;
	protected Ensemble outputEnsemble;
	protected Ensemble inputEnsemble;
	protected Grid3D   grid;

	/**
	 * Used only when mode is 0; secondaryFilter serves mode 1 and tertiaryFilter serves modes 2
	 * and 3.
	 */
	public CoarseFilter primaryFilter;
	public WaveSolver   secondaryFilter;
	public EdgeFilter   tertiaryFilter;

	public double maxDepthLimit;
	public double windowSize;
	public double gridStep;
	public double sampleSpacing;
	public int    margin;
	public int    mode;

	// string table, XOR-masked
	private static final String[] strings = decode( new String[] { "", "", "", "", "", "", "", "", "", "", "", "" } );

	//-------------------------------------------------------------------------

	private static String[] decode( String[] encoded )
		{
		int key[] = { 92, 91, 101, 29, 117 };

		String decoded[] = new String[ encoded.length ];

		for ( int i=0; i<encoded.length; i++ )
			{
			char chars[] = encoded[i].toCharArray();

			for ( int j=0; j<chars.length; j++ )
				{
				chars[j] = (char) ( chars[j] ^ key[ j % 5 ] );
				}

			decoded[i] = new String( chars ).intern();
			}

		return decoded;
		}

	//-------------------------------------------------------------------------

	private static String s( int index )
		{
		return strings[ index ];
		}

	//-------------------------------------------------------------------------
	// constructor

	public GridProcessor()
		{
		baseEnsemble   = new Ensemble();
		outputEnsemble = new Ensemble();
		inputEnsemble  = new Ensemble();
		grid           = new Grid3D();

		primaryFilter   = new CoarseFilter ();
		secondaryFilter = new WaveSolver   ();
		tertiaryFilter  = new EdgeFilter   ();

		// With these defaults the grid half-width in cells is 10 + 1000/50 = 30.
		maxDepthLimit = 1000;
		windowSize    =  300;
		gridStep      =   50;
		sampleSpacing =    0.250;
		margin        =   10;
		mode          =    0;
		}

	//-------------------------------------------------------------------------

	public Ensemble getBaseEnsemble()
		{
		return baseEnsemble;
		}

	//-------------------------------------------------------------------------

	public Ensemble getOutputEnsemble()
		{
		return outputEnsemble;
		}

	//-------------------------------------------------------------------------

	public Ensemble getInputEnsemble()
		{
		return inputEnsemble;
		}

	//-------------------------------------------------------------------------

	public Grid3D getGrid()
		{
		return grid;
		}

	//-------------------------------------------------------------------------

	public void reconstruct()
		{
		try
			{
			String str1 = s( 2 );
			String str2 = s( 9 );

			// The input is sorted by the same header that the depth test below reads.
			inputEnsemble.sortDouble( 0, s( 2 ), s( 11 ) );

			// Earlier output traces are dropped, so each run rebuilds the output from scratch.
			outputEnsemble.clearTraces( false );

			// The two-part names passed to addEntry let the same header be found in both
			// dictionaries; each In/Out pair below reads the input header and writes the output
			// one.
			int keyD         = outputEnsemble.dictionary().addEntry( str1, str2, DataType.Double );

			int headXmidIn   =  inputEnsemble.dictionary().addEntry( s( 2 ), s( 11 ), DataType.Double );
			int headXmidOut  = outputEnsemble.dictionary().addEntry( s( 2 ), s( 11 ), DataType.Double );
			int headYmidIn   =  inputEnsemble.dictionary().addEntry( s( 3 ), s( 10 ), DataType.Double );
			int headYmidOut  = outputEnsemble.dictionary().addEntry( s( 3 ), s( 10 ), DataType.Double );
			int headAzimIn   =  inputEnsemble.dictionary().addEntry( s( 3 ), s( 8  ), DataType.Double );
			int headAzimOut  = outputEnsemble.dictionary().addEntry( s( 3 ), s( 8  ), DataType.Double );
			int headSrcZIn   =  inputEnsemble.dictionary().addEntry( s( 3 ), s( 0  ), DataType.Double );
			int headSrcZOut  = outputEnsemble.dictionary().addEntry( s( 3 ), s( 0  ), DataType.Double );
			int headRecXIn   =  inputEnsemble.dictionary().addEntry( s( 1 ), s( 10 ), DataType.Double );
			int headRecXOut  = outputEnsemble.dictionary().addEntry( s( 1 ), s( 10 ), DataType.Double );
			int headRecYIn   =  inputEnsemble.dictionary().addEntry( s( 1 ), s( 8  ), DataType.Double );
			int headRecYOut  = outputEnsemble.dictionary().addEntry( s( 1 ), s( 8  ), DataType.Double );
			int headRecZIn   =  inputEnsemble.dictionary().addEntry( s( 1 ), s( 0  ), DataType.Double );
			int headRecZOut  = outputEnsemble.dictionary().addEntry( s( 1 ), s( 0  ), DataType.Double );

			double xmid    = 0;
			float sample[] = new float[2];
			float dest  [] = new float[2];
			float w        = 4f;
			int   n        = 20;

			double minZ = Double.MAX_VALUE;
			double maxZ = -Double.MAX_VALUE;

			double srcX = 0;
			double srcY = 0;
			double srcZ = 0;

			for ( int i=0; i<inputEnsemble.traceCount(); i++ )
				{
				EnsembleTrace inputTrace = inputEnsemble.trace( i );

				if ( sample.length != inputTrace.data().length() )
					{
					sample = new float[ inputTrace.data().length() ];
					}

				inputTrace.data().copyToArray( sample );
	
				w = inputTrace.data().getSampleInterval();
	
				// The result is rounded to the nearest sample count, for example 300/4 + 0.5 gives
				// 75.
				n = (int) (0.5 + ( windowSize / w ));
	
				if ( dest.length != n )
					{
					dest = new float[ n ];
					}
	
				for ( int s=0; s<dest.length; s++ )
					{
					dest[s] = 0;
					}
	
				// Samples past n are dropped; when the input is shorter, the zeros set above pad
				// the tail.
				for ( int s=0; s<Math.min( n, sample.length ); s++ )
					{
					dest[s] = sample[s];
					}
	
				if ( inputTrace.header().getDouble( headXmidIn ) < maxDepthLimit )
					{
					// Each qualifying input yields two adjacent output traces, whose keyD values
					// are i - 0.15 and i + 0.15. Only the second one, at an odd index, is filled
					// later.
					for ( int j=0; j<=1; j++ )
						{
						xmid  = ( i - 0.15 );

						if ( j == 1 )
							{
							xmid  = ( i + 0.15 );
							}

						EnsembleTrace newTrace = outputEnsemble.addTrace();

						newTrace.data().setSampleInterval( w );
						newTrace.data().insertArray( dest, n );

						// These are overwritten on each qualifying trace, so the grid is centred
						// on the last one.
						srcX = inputTrace.header().getDouble( headYmidIn );
						srcY = inputTrace.header().getDouble( headAzimIn );
						srcZ = inputTrace.header().getDouble( headSrcZIn );

						// The range spans both the headSrcZ and headRecZ values of every copied
						// trace and sets the vertical extent of the grid.
						minZ = Math.min( Math.min( minZ, inputTrace.header().getDouble( headSrcZIn ) ), inputTrace.header().getDouble( headRecZIn ) );
						maxZ = Math.max( Math.max( maxZ, inputTrace.header().getDouble( headSrcZIn ) ), inputTrace.header().getDouble( headRecZIn ) );

						newTrace.header().putDouble( keyD        , xmid                                         );
						newTrace.header().putDouble( headYmidOut , inputTrace.header().getDouble( headYmidIn ) );
						newTrace.header().putDouble( headAzimOut , inputTrace.header().getDouble( headAzimIn ) );
						newTrace.header().putDouble( headSrcZOut , inputTrace.header().getDouble( headSrcZIn ) );
						newTrace.header().putDouble( headRecXOut , inputTrace.header().getDouble( headRecXIn ) );
						newTrace.header().putDouble( headRecYOut , inputTrace.header().getDouble( headRecYIn ) );
						newTrace.header().putDouble( headRecZOut , inputTrace.header().getDouble( headRecZIn ) );
						newTrace.header().putDouble( headXmidOut , inputTrace.header().getDouble( headXmidIn ) );
						}}}

			HeaderCache hc = ProjectSession.get().getHeaderCache();

			// The half-width in cells covers margin plus maxDepthLimit/gridStep.
			int b = margin + (int) ( maxDepthLimit / gridStep );

			float levels[] = hc.getDepths();
			// The last entry of the HeaderCache depth list is taken as c2.
			float c2       = levels[ levels.length - 1 ];

			// The grid top lies c2 plus margin cells above minZ; nz then counts margin cells plus
			// the cells down to maxZ.
			double c1 = minZ - c2 - ( margin * gridStep );
			double c3 = maxZ;
			int    nz = margin + (int) (( c3 - c1 ) / gridStep);

			System.out.format( s( 6 ), minZ, maxZ, c1, c2, nz );

			//-----------------------------------------------------------------

			double minX = srcX - (b * gridStep);
			// Subtracting b cells places the last trace's position at the centre cell of a grid
			// that is 2b+1 cells wide.
			double minY = srcY - (b * gridStep);

			grid.setSize( 1 + (b*2), 1 + (b*2), nz );
			grid.setAngle( 0 );
			grid.setSpacing( gridStep );
			grid.setOrigin( minX, minY, c1 );

			float age[][][] = grid.getVolume( s( 5 ) );

			for ( int gx=0; gx<1 + ( 2*b ); gx++ )
				{
				for ( int gy=0; gy<1 + ( 2*b ); gy++ )
					{
					for ( int gz=0; gz<nz; gz++ )
						{
						double x = minX + ( gx * gridStep );
						double y = minY + ( gy * gridStep );
						double z = c1   + ( gz * gridStep );

						hc.evaluate( x, y, z, true, true );

						double speed = hc.velocity;

						// Stores 1000 divided by the sampled velocity, for example 2000 gives 0.5.
						age[ gx ][ gy ][ gz ] = (float) (1000.0 / speed);
						}}}

			//-----------------------------------------------------------------

			if ( sampleSpacing >= w )
				{
				// A requested spacing at least as coarse as the trace interval is clamped to it.
				sampleSpacing = w;
				}
			else
				{
				// Otherwise the interval is split into a whole number of sub-steps. For example, w
				// = 4 and a spacing of 0.25 gives 16 sub-steps and a spacing of 0.25; a spacing of
				// 0.3 gives 13 sub-steps and about 0.3077.
				int subSamples = (int) ( 0.5 + ( w / sampleSpacing ) );

				sampleSpacing = ( w / subSamples );
				}

			// A mode outside 0 to 3 sets up no solver and steps none, but the sampling loop below
			// still runs.
			if ( mode == 0 )
				{
				primaryFilter.initialize( grid, srcX, srcY, srcZ, sampleSpacing );
				primaryFilter.setBoundary( grid, margin, 0.50 );
				}

			if ( mode == 1 )
				{
				secondaryFilter.setSource( grid, srcX, srcY, srcZ, sampleSpacing );
				secondaryFilter.initWeights( grid, margin, 0.50 );
				}

			if ( mode == 2 || mode == 3 )
				{
				tertiaryFilter.initialize( grid, srcX, srcY, srcZ, sampleSpacing );
				tertiaryFilter.setBoundary( grid, margin, 0.006 );
				}

			//-----------------------------------------------------------------

			for ( int ws=0; ws<n; ws++ )
				{
				// n and w come from the last input trace processed.
				System.out.println( String.format( s( 7 ), ws, n, w, sampleSpacing ) );

				// Starting at 1 with a stride of 2 visits only the second trace of each pair.
				for ( int i=1; i<outputEnsemble.traceCount(); i+=2 )
					{
					EnsembleTrace trace1 = outputEnsemble.trace( i );
	
					double x  = trace1.header().getDouble( headRecXOut );
					double y  = trace1.header().getDouble( headRecYOut );
					double z  = trace1.header().getDouble( headRecZOut );
	
					grid.moveTo( x, y, z, true );
	
					// The whole trace is copied out so that one sample can be replaced and the
					// trace written back.
					trace1.data().copyToArray( dest );
	
					// Sample ws takes the grid value at this step, before the solver advances.
					dest[ ws ] = grid.getValue( s( 4 ) );
	
					trace1.data().insertArray( dest, dest.length );
					}

				// The solver advances once per output sample, after all traces have been sampled.
				if ( mode == 0 )
					{
					primaryFilter.step( grid, w );
					}

				if ( mode == 1 )
					{
					secondaryFilter.advanceWave( grid );
					}

				if ( mode == 2 )
					{
					tertiaryFilter.step( grid, w, 0 );
					}

				if ( mode == 3 )
					{
					tertiaryFilter.step( grid, w, 1 );
					}
				}}

		catch ( Exception e )
			{
			// Any exception ends the run early and is handed to ExceptionMonitor. The output
			// ensemble and grid keep whatever was built up to that point.
			ExceptionMonitor.add( e );
			}}}

//-----------------------------------------------------------------------------
