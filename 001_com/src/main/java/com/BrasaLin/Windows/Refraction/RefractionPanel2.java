/*
 * A Swing panel that plots shot and receiver positions on a map, lets the user change a working
 * copy of the binning grid by picking on that map, and then rebins every trace against it. The
 * constructor clones the grid and the velocity model from shared state, builds the controls and
 * draws through updatePlot. Picker events and the grid button change the copy and redraw. rebin
 * copies the copy's geometry into the model's grid conversion, writes bin coordinates into each
 * trace row, counts hits per bin, and saves offset limits, area and a coverage report. Clicks, and
 * an optional timer that starts rebin by itself, arrive through actionPerformed.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Math.GridModel;
import com.BrasaLin.Math.RotatedGrid;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.LinePlot;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ObjectPicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.lang.ref.WeakReference;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

public class RefractionPanel2 extends JPanel implements ActionListener , GenericObjectListener.Listener
{
	/**
	 * Tells the owner when the user goes back (onCancel) or when a rebin has finished
	 * (onRebinned).
	 */
	public interface Callback
	{
		void onCancel(RefractionPanel2 panel);
		void onRebinned(RefractionPanel2 panel);
	}

	/**
	 * The panel does not keep the listener reachable. The field is null when no listener was
	 * given, and rebin clears it, so the owner gets at most one onRebinned.
	 */
	protected WeakReference< Callback > listenerRef;

	protected PlotPanel plot = new PlotPanel( false );
	protected ObjectPicker eventHandler = new ObjectPicker();
	protected LinePlot shotPaintable = new LinePlot();
	protected LinePlot receiverPaintable = new LinePlot();

	protected JButton rebinButton;
	protected JButton backButton;
	protected JButton gridButton;
	protected JButton statsButton;
	
	protected javax.swing.JProgressBar progressBar = new javax.swing.JProgressBar();
	
	/**
	 * Decides whether a back button is created and whether the rebin button also broadcasts the
	 * Rebinned message.
	 */
	protected boolean allowBack;
	/**
	 * Read once in the constructor and used by updatePlot; the other methods ask the model again
	 * each time.
	 */
	protected boolean anisotropic;
	/**
	 * The working grid: picker edits and recomputeGrid change it, and rebin copies its bin size,
	 * origin, angle and origin line numbers into the model.
	 */
	protected Grid3D_Conversion grid;
	/**
	 * A clone of the model's velocity model. rebin installs it in the model when the model is
	 * anisotropic, and picker edits pass it to RotatedGridUpdate when it is a RotatedGrid.
	 */
	protected GridModel velocityModel;
	
	/**
	 * Fires every 300 ms with this panel as its listener. actionPerformed counts the ticks and
	 * runs rebin on the second one, about 600 ms after start.
	 */
	protected Timer timer = new Timer( 300 , this );
	protected int tickCount = 0;
	
	
	public RefractionPanel2(boolean allowBack , Callback listener , boolean startMovie)
	{
		try
		{
			if ( listener != null )
			{
				listenerRef = new WeakReference< Callback >( listener );
			}
			
			anisotropic = RefractionModel.getInstance().isAnisotropic();
			
			this.allowBack = allowBack;
			plot.setTitleEnabled(false);
			
			// Works on a clone of the logger's grid, which is passed back through applyGrid here
			// and again after each edit.
			grid = ColumnLogger.getGrid().clone();
			ColumnLogger.applyGrid( grid );
			velocityModel = RefractionModel.getInstance().getVelocityModel().clone();
			
			LinearLayoutWidget browseControls = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal , 3 ,  null );
			
			if ( allowBack )
			{
				backButton = browseControls.createButton( strings[31] , this , 0 );
			}

			// The grid and stats buttons exist only for anisotropic models. Otherwise the fields
			// stay null, and actionPerformed's checks against them never match a real event
			// source.
			if ( RefractionModel.getInstance().isAnisotropic() )
			{
				gridButton = browseControls.createButton( strings[6] , this , 0 );
				statsButton = browseControls.createButton( strings[11] , this , 0 );
			}
			
			rebinButton = browseControls.createButton( strings[28] , this, 0 );
			browseControls.addComponent( progressBar , 10 );

			JLabel titleLabel = new JLabel( strings[12] , JLabel.CENTER );
			titleLabel.setBorder( BorderFactory.createRaisedBevelBorder() );
			
			setLayout( new BorderLayout() );
			// The border layout positions are entries from the string table.
			add( titleLabel , strings[21] );
			add( plot , strings[4] );
			add( browseControls , strings[0] );
			
			RefractionModel m = RefractionModel.getInstance();
			// Shots are drawn as red X symbols and receivers as blue plus signs, as points without
			// connecting lines, with axis columns named by string table entries.
			shotPaintable.setTable( m.shotTable() );
			shotPaintable.drawLines = false;
			shotPaintable.symbolSize = 3;
			shotPaintable.color = Color.RED;
			shotPaintable.symbol = Java2D_PointSymbol.X;
			shotPaintable.setXColumn( strings[37] );
			shotPaintable.setYColumn( strings[22] );
			
			receiverPaintable.setTable( m.receiverTable() );
			receiverPaintable.drawLines = false;
			receiverPaintable.symbolSize = 3;
			receiverPaintable.color = Color.BLUE;
			receiverPaintable.symbol = Java2D_PointSymbol.Plus;
			receiverPaintable.setXColumn( strings[29] );
			receiverPaintable.setYColumn( strings[40] );
			
			// Clearing the handlers leaves the picker as the only receiver of canvas input; it
			// reports back through handleGenericObjectListener.
			plot.getCanvas().clearHandlers();
			plot.getCanvas().addHandler( eventHandler );
			eventHandler.addListener( this );
			updatePlot();
			
			if ( startMovie )
			{
				// With startMovie set, the rebin runs by itself, without the summary dialog.
				timer.start();
			}
		}
		catch ( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}
	
	/**
	 * Rebuilds the canvas from scratch: clears it, adds the grid outline for anisotropic models,
	 * then receivers and shots, all at layer -9999, and refreshes. It must be called after any
	 * change to grid.
	 */
	protected void updatePlot()
	{
		try
		{
			Canvas canvas = plot.getCanvas();
			canvas.clearPaintables();
			
			if ( anisotropic )
			{
				ExecutionFlags flags = new ExecutionFlags( grid );
				flags.drawCells = false;
				flags.drawOutline = true;
				canvas.addPaintable( flags , -9999 );
			}
			
			canvas.addPaintable( receiverPaintable , -9999 );
			canvas.addPaintable( shotPaintable , -9999 );
			canvas.getStyles().setLayerKind( ChartStyles.LayerKind.Basemap );
			canvas.refresh();
		}
		catch ( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

	/**
	 * Acts only on picker events. An event that arrives mid-drag returns before the repaint and
	 * before any change, so only the final event of a drag edits the grid, and only if the pick
	 * was not cancelled.
	 */
	public void handleGenericObjectListener(Object source , Object arg)
	{
		try
		{
			if ( source != eventHandler )
			{
				return;
			}
			
			int targetIndex = (int)eventHandler.pickIndex;
			// The picker's angle is in radians and the grid edits take degrees; for example π/2
			// becomes 90.
			double angle = eventHandler.angle * 180.0d / Math.PI;
			
			if ( eventHandler.dragging == true )
			{
				return;
			}
			
			plot.getCanvas().repaint();
			
			if ( eventHandler.cancelled == false )
			{
				// Anisotropic models rotate the working grid around the picked point and apply it.
				// Otherwise a RotatedGrid velocity model is updated instead. With neither, nothing
				// changes but the plot is still rebuilt.
				if ( RefractionModel.getInstance().isAnisotropic() )
				{
					new GridRotation(
							grid ,
							angle , 
							eventHandler.x1 ,
							eventHandler.y1);
					
					ColumnLogger.applyGrid( grid );
				}
				else if ( velocityModel instanceof RotatedGrid )
				{
					new RotatedGridUpdate(
							grid ,
							(RotatedGrid)velocityModel , 
							angle , 
							eventHandler.x1 ,
							eventHandler.y1);
				}
				
				updatePlot();
			}
		}
		catch ( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

	/**
	 * Recomputes the working grid, applies it and redraws. On failure it logs the error and shows
	 * an error dialog, which has its own try so a failing dialog is logged too.
	 */
	public void recomputeGrid()
	{
		try 
		{
			new GridRecompute(
					grid , 
					true);
			
			ColumnLogger.applyGrid( grid );	
			updatePlot();
	    }
		catch (Exception ex) 
		{
			ExceptionMonitor.add( ex );
			
			try {
			JOptionPane.showMessageDialog(
					null,
					strings[16],
					strings[26],
					JOptionPane.ERROR_MESSAGE);
			} catch (Exception ex2) { ExceptionMonitor.add( ex2 ); }
		}
	}
	
 
	/**
	 * Runs on the calling thread. From a button or the Swing timer that is the event thread, so
	 * the progress bar is painted directly instead of waiting for a repaint.
	 */
	public void rebin(boolean showSummary)
	{
		try
		{
		//////////////////////////////////////////////////////////////
		// initial setup
		//
		
		RefractionModel m = RefractionModel.getInstance();
		m.beginRebin();
		
		// This local shadows the field and holds the model's current answer.
		boolean anisotropic = m.isAnisotropic();
		GridModel secondVmodel = m.getVelocityModel();
		Grid3D_Conversion rebinGrid = m.gridConversion();
				
		// replace the velocity model with the edited one
		if ( anisotropic )
		{
			// The edited clone becomes the model's velocity model, and secondVmodel is read again
			// so the per-trace indexAt uses it. Without anisotropy, the model's existing velocity
			// model is left as it is.
			m.setVelocityModel( velocityModel );
			secondVmodel = m.getVelocityModel();
		}
		
		rebinGrid.setBinSize( 
				grid.inlineBinSize() ,
				grid.crosslineBinSize() );
		
		rebinGrid.setOrigin(
				grid.originX() ,
				grid.originY() );
		
		rebinGrid.setInlineAngle( grid.inlineAngle() );
		rebinGrid.setCrosslineAtOrigin( grid.crosslineAtOrigin() );
		rebinGrid.setInlineAtOrigin( grid.inlineAtOrigin() );
		
		ColumnLogger.applyGrid( rebinGrid );	
		
		//////////////////////////////////////////////////////////////
		// prep the hit grid
		//
		
		m.resetHitGrid();
		// The hit grid is reset and zero-filled. hits is the array from getValues: the loop adds
		// to it and the report reads it.
		ExecutionFlags hitGrid = m.getHitGrid();

		hitGrid.fill( 0.0f );

		float[][] hits = hitGrid.getValues();
		
		//////////////////////////////////////////////////////////////
		// loop the traces
		//
		
		int printCount = 0;
		
		ITraceTable traces = m.getTraceData().traceTable();
		
		// The bar counts thousands of rows; for example 2,500,000 rows give a maximum of 2500,
		// moved every 100,000 rows.
		progressBar.setMaximum( (int)( traces.rowCount() / 1000 ) );
		
		int inlineColumn = traces.column_indexOfColumn( strings[7] );
		int crosslineColumn = traces.column_indexOfColumn( strings[38] );
		int shotColumn = traces.column_indexOfColumn( strings[18] );
		int receiverColumn = traces.column_indexOfColumn( strings[20] );
		// -9999 marks the column as absent; an int column is appended, and written, only for
		// anisotropic models.
		int velocityColumn = -9999;
		
		if ( anisotropic )
		{
			velocityColumn = traces.column_append( strings[1], DataType.Int );
		}
		
		Table_Abstract shotTable = m.shotTable();
		HashMap_Integer shotMap = m.shotIndexMap();
		
		int shotColumn_x = shotTable.column_indexOfColumn( strings[29] );
		int shotColumn_y = shotTable.column_indexOfColumn( strings[40] );
		int shotColumn_anisotropic = shotTable.column_indexOfColumn( strings[24] );
		
		Table_Abstract receiverTable = m.receiverTable();
		HashMap_Integer receiverMap = m.receiverIndexMap();
		
		int receiverColumn_x = receiverTable.column_indexOfColumn( strings[29] );
		int receiverColumn_y = receiverTable.column_indexOfColumn( strings[40] );
		int receiverColumn_status = receiverTable.column_indexOfColumn( strings[39] );
	
		int shotId , receiverId;
		
		int shotIndex , receiverIndex;
		double source_x , source_y , receiver_x , receiver_y;
		boolean shotIsAnisotropic;
		boolean receiverIsDead;
		
		double easting , northing;
		double dx , dy;
		
		// If no trace matches both maps, these stay at Integer.MAX_VALUE and 0 and are saved that
		// way.
		int minOffset = Integer.MAX_VALUE;
		int maxOffset = 0;
		int offset;
		
		for ( long r = 0 ; r < traces.rowCount() ; ++r )
		{
			shotId = traces.getInt( 
					r , 
					shotColumn );
			
			receiverId = traces.getInt( 
					r , 
					receiverColumn );
			
			// A trace whose shot or receiver id is missing from the index maps gets no new
			// coordinates, does not count toward the offsets and adds no hit.
			if (
					shotMap.containsKey( shotId ) == false 
					|| 
					receiverMap.containsKey( receiverId ) == false )
			{
				continue;
			}
			
			shotIndex = shotMap.get( shotId );
			receiverIndex = receiverMap.get( receiverId );
			
			source_x = shotTable.getDouble( shotIndex , shotColumn_x );
			source_y = shotTable.getDouble( shotIndex , shotColumn_y );
			shotIsAnisotropic = shotTable.getBool( shotIndex , shotColumn_anisotropic );
			
			receiver_x = receiverTable.getDouble( receiverIndex , receiverColumn_x );
			receiver_y = receiverTable.getDouble( receiverIndex , receiverColumn_y );
			receiverIsDead = receiverTable.getBool( receiverIndex , receiverColumn_status );
			
			// Traces are binned at the source–receiver midpoint. For a shot at (100,200) and a
			// receiver at (300,600), the midpoint is (200,400), dx=200, dy=400, and offset =
			// (int)sqrt(200000.001) = 447. The 0.001 keeps the square root above zero when the two
			// points coincide, which gives offset 0.
			easting = 0.5d * ( source_x + receiver_x );
			northing = 0.5d * ( source_y + receiver_y );
			
			dx = receiver_x - source_x;
			dy = receiver_y - source_y;

			offset = (int)( Math.sqrt( 0.001d + dx * dx + dy * dy ) );
			maxOffset = Math.max( maxOffset , offset );
			minOffset = Math.min( minOffset , offset );
			
			// Sets inlineCoord and crosslineCoord, which are read right after, so this call must
			// come first.
			rebinGrid.setWorldLocation( 
					easting , 
					northing );
			
			traces.putInt( 
					r , 
					inlineColumn , 
					rebinGrid.inlineCoord );
			
			traces.putInt( 
					r , 
					crosslineColumn , 
					rebinGrid.crosslineCoord );

			//////////////////////////////////////////////////////////////
			//  hit count
			//

			if ( shotIsAnisotropic == false && receiverIsDead == false )
			{
				try 
				{
					
				hitGrid.setWorldLocation(
						easting , 
						northing );
				++hits[ hitGrid.R ][ hitGrid.S ];
				
				}
				catch ( Exception ex ) 
				{
					if( ++printCount < 10 )
					{
						ex.printStackTrace();
					}
				}
			}
			
			//////////////////////////////////////////////////////////////
			// anisotropic
			//

			if ( anisotropic )
			{
				// Records which velocity model cell holds the trace midpoint.
				int index = secondVmodel.indexAt(
						easting ,
						northing);
				
				traces.putInt( 
						r , 
						velocityColumn , 
						index );
			}

			if ( r % 100000 == 0 )
			{
				progressBar.setValue( (int)( r / 1000 ) );
				progressBar.paintImmediately( 0 , 0 , 1200 , 25 );
			}
		}
		
		// After the loop the bar is reset and the written section is saved once, before the
		// parameters are stored.
		progressBar.setValue( 0 );
		
		traces.saveCurrentSection();
		
		// Offsets are stored as whole-number strings under keys from the string table.
		m.getParameters().string_put(
				strings[27] ,
				Integer.toString( maxOffset ) );

		m.getParameters().string_put(
				strings[10] ,
				Integer.toString( minOffset ) );
		
		m.saveParameters();
		
		//////////////////////////////////////////////////////////////
		// make hit count report
		//
		
		double binArea = ( rebinGrid.inlineBinSize()  / 1000d ) * ( rebinGrid.crosslineBinSize() / 1000d );
		// Bin area is in square kilometres, or in square miles for feet units. For example 25 m ×
		// 25 m gives 0.000625, and 110 ft × 110 ft gives about 0.000434.
		if ( m.units_feet() )
		{
			binArea = ( rebinGrid.inlineBinSize()  / 5280d ) * ( rebinGrid.crosslineBinSize() / 5280d );
		}
		String filePath = m.projectPath() + strings[19];

		FileWriter w = null;
		BufferedWriter output = null;
		
		try 
		{
			w = new FileWriter( filePath );
			output = new BufferedWriter( w );
			
			output.write( strings[3] + shotTable.row_count() );
			output.newLine();

			output.write( strings[35] + receiverTable.row_count() );
			output.newLine();
			
			output.write( strings[25] );
			output.newLine();
			
			boolean stillMore = true;
			// For each hit level n, counts the bins holding more than n−0.5 hits, which for whole
			// counts means at least n. The loop stops after the first level with no bins, and that
			// zero line is still written. If the most-hit bin has 3 hits, lines for 1 to 4 are
			// written; with no hits at all, only level 1 is written.
			for ( int hitCount = 1 ; stillMore ; ++hitCount )
			{
				int binCount = 0;
				float level = hitCount - 0.5f;
				
				for ( int i = 0 ; i < hits.length ; ++i )
				{
					for ( int j = 0 ; j < hits[ i ].length ; ++j )
					{
						if ( hits[ i ][ j ] > level )
						{
							++binCount;
						}			
					}		
				}

				double totalArea = (double)binCount * binArea;
				
				String h = String.format( 
						strings[34] , 
						(int)( hitCount ) , 
						binCount ,
						(float)totalArea );
				
				output.write( h );
				output.newLine();
				
				// The level 1 area, which covers every bin hit at least once, is cut to three
				// decimals and saved; for example 12.34567 becomes 12.345.
				if ( hitCount == 1 )
				{
					// truncate to three decimals
					int x = (int)( totalArea * 1000f );
					totalArea = (double)x / 1000f;
				
					m.getParameters().string_put(
							strings[17] ,
							Double.toString( totalArea ) );
					
					m.saveParameters();
				}
				
				stillMore = ( binCount >= 1 );
			}
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		
		// The writers are closed in a separate try, and only when the BufferedWriter was created.
		try {
		if ( output != null )
		{
			output.flush();
			output.close();
			w = null;
		}
		} catch (Exception ex) { ExceptionMonitor.add( ex ); }

		if ( showSummary )
		{
			JOptionPane.showMessageDialog(
					null,
					strings[41],
					" ",
					JOptionPane.INFORMATION_MESSAGE);
		}

		// The callback is told before the reference is cleared, so a later rebin notifies no one.
		if ( listenerRef != null )
		{
			listenerRef.get().onRebinned( this );
		}

		listenerRef = null;
		}
		catch ( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}	
	

	
	/**
	 * Prints the average per-step change in X and Y over rows of a database table. Each row is
	 * paired with up to the next ten rows that share its key and have a sequence gap from 1 to 9,
	 * and each difference is divided by the gap. For example seq 5 at (100,0) and seq 7 at
	 * (140,10) give a step of (20,5). count starts at 1e-20, so an empty table yields averages of
	 * 0 instead of dividing by zero.
	 */
	protected void computeStatistics()
	{
		try
		{
		Table_Abstract table = RefractionModel.getInstance().
				getDatabase().
				readTable( strings[42] , strings[32] , Pecos.MaxQueryRowCount );
		
		System.out.println( strings[2] + table.row_count() );
		
        int KEY = table.column_indexOfColumn( strings[8] );
		int SEQ = table.column_indexOfColumn( strings[14] );
		int X = table.column_indexOfColumn( strings[29] );
		int Y = table.column_indexOfColumn( strings[40] );
	
		double average_x = 0d;
		double average_y = 0d;
		double count = 1e-20d;
		
		int SkipCountLimit = 10;

		for ( int row = 0 ; row < table.row_count() ; ++row )
		{
			double x1 = table.getDouble( row , X );
			double y1 = table.getDouble( row , Y );
			
			double skey = table.getInt( row , KEY );
			int seq1 = table.getInt( row , SEQ );
			
			// Capped at the last row index so the inner loop stays inside the table.
			int firstN = Math.min(row + SkipCountLimit , table.row_count() - 1);

			for ( int i = row + 1 ; i <= firstN ; ++i )
			{
				double nextKeyNumber = table.getInt(i, KEY);
				
				if (skey == nextKeyNumber)
				{
					int seq2 = table.getInt(i, SEQ);
					
					if ((seq2-seq1) >= 1 && (seq2-seq1) < SkipCountLimit)
					{
						double x2 = table.getDouble(i, X);
						double y2 = table.getDouble(i, Y);
						
						double dx = (x2 - x1) / (seq2 - seq1);
						double dy = (y2 - y1) / (seq2 - seq1);
						
						average_x += dx;
						average_y += dy;
						count += 1d;
					}
				}
			}
		}

		average_x /= count;
		average_y /= count;
		
		System.out.println(strings[5] + average_x);
		System.out.println( strings[15] + average_y);
		System.out.println(strings[9] + Math.sqrt((average_x*average_x) + (average_y*average_y)));

		// The second pass keeps only steps within 20% of the first-pass mean on each axis. With
		// mean_x 20, dx must lie strictly between 16 and 24. A mean of 0 gives a tolerance of 0,
		// and the strict test then rejects every step on that axis.
		double tolerance_x = Math.abs(average_x * 0.2d);
		double tolerance_y = Math.abs(average_y * 0.2d);

		// first pass averages, used to reject outliers in the second pass
		double mean_x = average_x;
		double mean_y = average_y;

		average_x = 0d;
		average_y = 0d;
		count = 1e-20d;

		for ( int row = 0 ; row < table.row_count() ; ++row )
		{
			double x1 = table.getDouble(row, X);
			double y1 = table.getDouble(row, Y);
			
			double skey = table.getInt( row , KEY );
			int seq1 = table.getInt( row , SEQ );
			
			int firstN = Math.min(row + SkipCountLimit , table.row_count() - 1);

			for ( int i = row + 1 ; i <= firstN ; ++i )
			{
				double nextKeyNumber = table.getInt(i, KEY);
				
				if (skey == nextKeyNumber)
				{
					int seq2 = table.getInt(i, SEQ);
					
					if ((seq2-seq1) >= 1 && (seq2-seq1) < SkipCountLimit)
					{
						double x2 = table.getDouble(i, X);
						double y2 = table.getDouble(i, Y);
						
						double dx = (x2 - x1) / (seq2 - seq1);
						double dy = (y2 - y1) / (seq2 - seq1);
						
						if (Math.abs(dx - mean_x) < tolerance_x && Math.abs(dy - mean_y) < tolerance_y)
						{
							average_x += dx;
							average_y += dy;
							count += 1d;
						}
					}
				}
			}
		}

		average_x /= count;
		average_y /= count;

		System.out.println( strings[33] + average_x);
		System.out.println( strings[36] + average_y);
		System.out.println( strings[30] + Math.sqrt((average_x*average_x) + (average_y*average_y)));

		double direction_radians = Math.atan2(average_y , average_x);
		}
		catch ( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

	
	@Override
	public void actionPerformed(ActionEvent ae) {
		try
		{
		// Timer ticks are checked first. On the second tick the timer stops before rebin runs, so
		// the rebin starts only once.
		if ( ae.getSource() == timer )
		{
			System.out.println( strings[23] );
			++tickCount;
			
			if ( tickCount == 2 )
			{
				timer.stop();
				
				System.out.println( strings[13] );
				rebin( false );
			}
			
			return;
		}
		
		
		if ( ae.getSource() == statsButton )
		{
			computeStatistics();
			return;
		}
		
		if ( ae.getSource() == gridButton )
		{
			recomputeGrid();
			return;
		}
		
		if ( ae.getSource() == rebinButton )
		{
			// A button rebin shows the summary dialog, and also broadcasts Rebinned when the panel
			// was opened with allowBack.
			rebin(true);
			
			if ( allowBack )
			{
				Messenger.broadcast( Messenger.Message.Rebinned , null , null );
			}
			
			return;
		}
		
		if ( ae.getSource() == backButton )
		{
			if ( listenerRef != null )
				listenerRef.get().onCancel( this );
			return;
		}
		
		} catch (Exception ex) { ExceptionMonitor.add( ex ); }
	}
	/**
	 * Text for labels, column names, parameter keys, the file name and messages, read by position
	 * throughout the class and filled once when the class loads.
	 */
	private static final String[] strings;
	// decodes the string table
	static
	{
		String[] S = new String[43];
		java.util.Arrays.fill(S, "");
		int index = 0;

		String s_0 = "";

		int s_1 = s_0.length();
		int s_2 = 5;
		int i = -1;

		aa: while(true)
		{
			int x = 46;
			String s_11 = (i + s_2 <= s_0.length() ? s_0.substring(++i, i + s_2) : "");
			int mode = -1;

			while(true)
			{
				char[] cs = s_11.toCharArray();
				int length = cs.length;

				for (int y=0;length>y;y++)
				{
					int key = 19;

					switch (y%7)
					{
						case 0 : key = 19; break;
						case 1 : key = 51; break;
						case 2 : key = 32; break;
						case 3 : key = 28; break;
						case 4 : key = 23; break;
						case 5 : key = 7; break;
						default : key = 108;
					}

					cs[y] = (char)(cs[y] ^ (x^key));
				}

				s_11 = new String(cs).intern();

				switch (mode)
				{
					case 0 : S[index++] = s_11; if ((i+=s_2)<s_1){ s_2 = s_0.charAt(i); break;} else break aa;
					default : S[index++] = s_11; if ((i+=s_2)<s_1){ s_2 = s_0.charAt(i); continue aa; }

						s_0 = ""; s_1 = s_0.length(); s_2 = 42; i = -1;
				}

				x = 29;
				i++;
				s_11 = (i + s_2 <= s_0.length() ? s_0.substring(i, i + s_2) : "");
				mode = 0;
			}
		}

		// The array becomes visible as the shared table only after the loop has finished.
		strings = S;
	}
}
