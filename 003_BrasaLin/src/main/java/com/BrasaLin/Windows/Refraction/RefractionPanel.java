/*
 * Shows a basemap of shot and receiver positions with an optional grid outline, lets the user
 * realign that grid by drawing a line on it, and rebins every trace into the resulting grid. The
 * constructor clones the project's grid conversion and geometry mapper, so mouse edits change only
 * these copies until rebin copies the grid parameters into the model's working grid. Button clicks
 * and ticks of a Swing timer reach actionPerformed, which dispatches to rebin, applyCorrection,
 * computeStatistics or the cancel callback. Rebin writes bin coordinates, fold, the offset range
 * and a fold report, then notifies the listener once.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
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
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.CoordinateTransform;
import com.BrasaLin.Math.GeometryMapper;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.ConfigUtil;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.AxisStyle;
import com.BrasaLin.Windows.Java2D.CanvasPanel;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ModelHandler;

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

/**
 * Also subscribes to its own ModelHandler to hear about drawn lines; its labels, column names and
 * messages come from the static string table by fixed index.
 */
public class RefractionPanel extends JPanel implements ActionListener, GenericObjectListener.Listener
{
        /**
         * Plot canvas whose user actions are switched off in the constructor, leaving mouseHandler
         * as its only event handler.
         */
        protected CanvasPanel canvas = new CanvasPanel(false);
        /**
         * Reports drawn lines back through handleGenericObjectListener, where its angle, endpoints
         * and drawing and highlightOnly flags are read.
         */
        protected ModelHandler mouseHandler = new ModelHandler();
        
        /**
         * Shot positions, drawn as red X symbols from the model's shot table.
         */
        protected PointPaintable shotPoints = new PointPaintable();
        /**
         * Receiver positions, drawn as blue plus symbols from the model's receiver table.
         */
        protected PointPaintable receiverPoints = new PointPaintable();
        
        protected JButton rebinButton;
        protected JButton cancelButton;
        protected JButton applyButton;
        protected JButton statsButton;
        protected JProgressBar progressBar = new JProgressBar();
        
        /**
         * When false, no cancel button is created and a rebin click does not broadcast the
         * Rebinned message.
         */
        protected boolean interactive;
        /**
         * Captured once at construction and used only by redraw to decide on the grid outline;
         * button setup and line handling query the model again instead of reading this field.
         */
        protected boolean hasGrid;
        /**
         * Panel-private clone of the configured grid conversion; line alignment and corrections
         * edit this copy, and rebin copies its bin size, origin, angle and origin line numbers
         * into the model's grid.
         */
        protected Grid3D_Conversion gridConversion;
        /**
         * Clone of the model's geometry mapper; rebin installs it in the model only when
         * refraction edits exist, and line alignment uses it only when it is a
         * CoordinateTransform.
         */
        protected GeometryMapper  velocityModel;
        
        // Protected data members
        protected WeakReference<RebinListener> listenerRef;
        /**
         * Fires every 300 ms into actionPerformed once started; the second tick stops it and runs
         * a silent rebin, roughly 600 ms after start.
         */
        protected Timer refreshTimer = new Timer( 300, this );
        /**
         * Counts timer ticks; only reaching 2 triggers anything.
         */
        protected int tickCount = 0;


        /**
         * Callback for the owner of the panel, held only through a WeakReference so the panel does
         * not keep the owner reachable.
         */
        public interface RebinListener
        {
                /**
                 * Called at the end of a rebin, at most once per panel, because rebin clears the
                 * listener reference right after calling it.
                 */
                public void onRebinned( RefractionPanel panel );
                
                /**
                 * Called from the cancel button, which exists only on interactive panels, and only
                 * while rebin has not yet cleared the listener reference.
                 */
                public void onCancel( RefractionPanel panel );
        }
        
        
	/**
	 * Builds the panel in a fixed order: grid copies, buttons, layout, point layers, mouse wiring,
	 * a first redraw and last the optional timer, so a timer-driven rebin always finds a fully
	 * set-up panel. Any exception is passed to ExceptionMonitor and leaves the panel partly built
	 * instead of failing construction.
	 */
	public RefractionPanel( boolean interactive, RebinListener listener, boolean startTimer )
	{
            try
            {
                if( listener != null )
                    this.listenerRef = new WeakReference<RebinListener>( listener );

                this.hasGrid         = RefractionModel.getInstance().hasGrid();
                this.interactive     = interactive;

                // Initialize the plot canvases
                canvas.setAllowActions( false );
               
                // Cloned before configuring, so this panel's edits never change the conversion
                // object that ConfigUtil hands out.
                Grid3D_Conversion conv = ConfigUtil.gridConversion();
                gridConversion = conv.clone();
                ConfigUtil.configure(gridConversion);         
                // Cloned for the same reason; rebin may later install this copy into the model.
                velocityModel  = RefractionModel.getInstance().geometryMapper().clone();

                // Create buttons on a button panel
                LinearLayoutWidget buttonPanel = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null );
                try
                {
                    // Cancel is offered only on interactive panels.
                    if( interactive )
                        cancelButton = buttonPanel.createButton(strings[36], this, 0);
                }
                catch( Exception e )
                {
                    throw e;
                }
                try
                {
                    // Apply and statistics buttons are offered only when the model already has a
                    // grid.
                    if( RefractionModel.getInstance().hasGrid() )
                    {
                        applyButton = buttonPanel.createButton(strings[22], this, 0);
                        statsButton = buttonPanel.createButton(strings[2], this, 0);
                    }
                }
                catch( Exception e )
                {
                    throw e;
                }
                // Rebin is always offered, whatever the interactive and grid settings.
                rebinButton = buttonPanel.createButton(strings[7], this, 0);
                
                buttonPanel.addComponent(progressBar, 10 );
                
                // Create label to explain what we are doing
                JLabel title = new JLabel( strings[9], JLabel.CENTER ); 
                title.setBorder( BorderFactory.createRaisedBevelBorder() );
                
                // Title, canvas and button row are placed with BorderLayout constraint strings
                // taken from the string table.
                this.setLayout( new BorderLayout() );            
                this.add( title, strings[12] );
                this.add( canvas, strings[6] );
                this.add( buttonPanel, strings[8]);
               
                RefractionModel     cx = RefractionModel.getInstance();

               /*
                * Set up coordinates canvas
                */
                try
                {
                    // Both point layers read X and Y from the same two column names, so the shot
                    // and receiver tables must share them.
                    shotPoints.setTable(cx.shotTable());
                    shotPoints.showLabels           = false;               
                    shotPoints.symbolSize           = 3;
                    shotPoints.color                = Color.RED;
                    shotPoints.symbol               = Java2D_PointSymbol.X;
                    shotPoints.setXColumn( strings[15] );
                    shotPoints.setYColumn( strings[18] );
                }
                catch( Exception e )
                {
                    throw e;
                }

                receiverPoints.setTable( cx.receiverTable() );
                receiverPoints.showLabels   = false;               
                receiverPoints.symbolSize   = 3;
                receiverPoints.color        = Color.BLUE;
                receiverPoints.symbol       = Java2D_PointSymbol.Plus;
                receiverPoints.setXColumn( strings[15] );
                receiverPoints.setYColumn( strings[18] );
                

                // Existing handlers are cleared so only mouseHandler gets canvas events, and this
                // panel subscribes to it for finished lines.
                canvas.plotCanvas().clearEventHandlers();
                canvas.plotCanvas().addEventHandler( mouseHandler );
                mouseHandler.addListener(this);

                redraw();

                if( startTimer )
                    refreshTimer.start();
            }
            catch( Exception e )
            {
                ExceptionMonitor.add(e);
            }
	}

        
	
	/**
	 * Rebuilds the plot from scratch each time, since clearPaintables empties it: grid outline
	 * first when hasGrid, then receivers, then shots, all added with the same value -9999, then
	 * the axes are set to a basemap and the canvas refreshed.
	 */
	protected void redraw()
	{
            try
            {
                PlotCanvas pc = canvas.plotCanvas();
                pc.clearPaintables();
                
                if (hasGrid){
                    // Draws only the outline of the panel's grid copy, not its cells, so each
                    // alignment edit shows on the next redraw.
                    ExecutionFlags surv = new ExecutionFlags(gridConversion);
                    surv.drawCells    = false;
                    surv.drawOutline  = true;
                    pc.addPaintable(surv, -9999);
                }

                pc.addPaintable(receiverPoints, -9999 );
                pc.addPaintable(shotPoints,  -9999 );

                pc.axisStyle().setBasemapKind(AxisStyle.BasemapKind.Basemap);
                pc.refresh();
            }
            catch( Exception e )
            {
                ExceptionMonitor.add( e );
            }                
            
	}
        
        
        /** ModelHandler invokes this method when a line is added. */
        public void handleGenericObjectListener( Object objA, Object objB ) 
        {
            try
            {
                // Events from any other source are ignored.
                if( objA != mouseHandler )
                    return;
               
                int   dir = (int)mouseHandler.direction;
                // The handler's angle is in radians and is converted to degrees for the alignment
                // classes; for example pi/2 becomes 90.
                double    ang = mouseHandler.angle*180/Math.PI;

                // Nothing changes while the line is still being drawn; only the finished line can
                // move the grid.
                if( mouseHandler.drawing )
                    return;

                 // Highlight the selection
                canvas.plotCanvas().repaint();
                             
                // A highlight-only event stops after the repaint and leaves the grid untouched.
                if( mouseHandler.highlightOnly )
                    return;
                
                // The alignment objects are not kept, so their constructors do all the work on
                // gridConversion; the grid branch also reconfigures the copy, and without a grid a
                // line has an effect only when the velocity model copy is a CoordinateTransform.
                if (RefractionModel.getInstance().hasGrid()){
                     new GridLineAlignment(gridConversion, ang, mouseHandler.lineStart, mouseHandler.lineEnd);
                     ConfigUtil.configure(gridConversion);
                }else if (velocityModel instanceof CoordinateTransform){
                      new TransformedGridAlignment(gridConversion, (CoordinateTransform) velocityModel, ang, mouseHandler.lineStart, mouseHandler.lineEnd);
                }        
                // Redraw so the realigned outline appears.
                redraw();
            }
            catch( Exception e )
            {
                ExceptionMonitor.add( e );
            }
        }
        
        
        /**
         * Runs GridCorrection on the panel's grid copy, reconfigures it and redraws; on failure
         * the exception is recorded and an error dialog shown, and a failing dialog is itself only
         * recorded.
         */
        public void applyCorrection(){
            try {
                new GridCorrection(gridConversion, true);
                ConfigUtil.configure(gridConversion);         
                redraw();
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
                try
                {
                    JOptionPane.showMessageDialog( null, strings[30], strings[25], JOptionPane.ERROR_MESSAGE );
                }
                catch( Exception e )
                {
                    ExceptionMonitor.add( e );
                }
            }
        }
        
        
	/** Rebin traces into the bins of the current grid. */
	public void rebin( boolean showMessage )
	{          
            try
            {
                RefractionModel cx = RefractionModel.getInstance();
                
                cx.flushTables();
                // With refraction edits, the panel's velocity model clone replaces the model's
                // mapper and each trace also gets a model bin index column.
                boolean refractionEditsExist = cx.hasRefractionEdits();
                GeometryMapper model = cx.geometryMapper();
                // Set up to use a new grid of correct type
                Grid3D_Conversion workingConv = cx.gridConversion();
                if (refractionEditsExist){
                       cx.setGeometryMapper(velocityModel);
                       model = cx.geometryMapper();
                }
                // Copies the edited grid geometry field by field into the model's own conversion,
                // configures it and updates the model grid, so every lookup below uses the
                // realigned grid.
                workingConv.setBinSize(gridConversion.inlineBinSize(), 
                                                    gridConversion.crosslineBinSize());
                workingConv.setOrigin(gridConversion.originX(),
                                                    gridConversion.originY());
                workingConv.setInlineAngle(gridConversion.inlineAngle());
                workingConv.setCrosslineAtOrigin(gridConversion.crosslineAtOrigin());
                workingConv.setInlineAtOrigin(gridConversion.inlineAtOrigin());
                ConfigUtil.configure(workingConv);         
                cx.updateGrid();
                
                // Initialize the binNumbers grid
                ExecutionFlags   binNumbers = cx.binGrid();
                // Fold counts start from zero on every rebin.
                binNumbers.fill(0.0f);
                float[][] binGrid = binNumbers.values();

                // Loop over all traces in the current file
                int reportFreq = 1000;
                int errorCount = 0;

                // Scan for Offset max and min
                int maxOffset = 0;
                int minOffset = Integer.MAX_VALUE;
                                
                ITraceTable traces = cx.getTraceData().traceTable();
                // Progress is counted in thousands of traces; with 250,000 rows the maximum is
                // 250, and since updates come every 100,000 rows the bar shows 0, 100 and 200.
                progressBar.setMaximum((int)(traces.rowCount()/reportFreq) );
                
                // Get existing columns
                int xCol     =  traces.column_indexOfColumn(strings[24]);
                int yCol     =  traces.column_indexOfColumn(strings[27]);
                int shotCol  =  traces.column_indexOfColumn(strings[33]);
                int recvCol  =  traces.column_indexOfColumn(strings[14]);
                int binCol   =  -9999;
                
                // Add bin index column (if necessary)
                if ( refractionEditsExist){
                     // The bin index column is appended only with refraction edits; otherwise
                     // binCol stays -9999 and is never written.
                     binCol = traces.column_append(strings[42], DataType.Int);
                }
                
                // Rebin traces in a loop
                Table_Abstract shotTable = cx.shotTable();
                HashMap_Integer shotMap = cx.shotIndexMap();
                int shotXCol = shotTable.column_indexOfColumn( strings[15] );
                int shotYCol = shotTable.column_indexOfColumn( strings[18] );
                int shotFlagCol = shotTable.column_indexOfColumn( strings[21] );

                Table_Abstract recvTable = cx.receiverTable();
                HashMap_Integer recvMap  = cx.receiverIndexMap();
                int recvXCol = recvTable.column_indexOfColumn( strings[15] );
                int recvYCol = recvTable.column_indexOfColumn( strings[18] );
                int recvFlagCol = recvTable.column_indexOfColumn( strings[35] );

                // A trace whose shot or receiver key is missing from the index maps is skipped
                // entirely, keeping its old bin values and adding nothing to fold or offsets.
                for ( long i=0; i<traces.rowCount(); i++ ){
                       int shotKey  = traces.getInt(i, shotCol);
                       int recvKey =  traces.getInt(i, recvCol);

                       if (!shotMap.containsKey(shotKey) || !recvMap.containsKey(recvKey))
                           continue;
                       
                       // Get shot, receiver locations
                       int shotRow  = shotMap.get(shotKey);
                       int recvRow = recvMap.get(recvKey);

                       double shotX = shotTable.getDouble(shotRow, shotXCol);
                       double shotY = shotTable.getDouble(shotRow, shotYCol);
                       boolean isShotDead = shotTable.getBool(shotRow, shotFlagCol);
                       double recvX = recvTable.getDouble(recvRow, recvXCol);
                       double recvY = recvTable.getDouble(recvRow, recvYCol);
                       boolean isRecvDead = recvTable.getBool(recvRow, recvFlagCol);
                       
                       // Compute location of midpoint between source and receiver
                       double shXm = .5 * (shotX + recvX);
                       double shYm = .5 * (shotY + recvY);

                      // Compute and save X,Y for key coordinates
                       double hx = (recvX - shotX);
                       double hy = (recvY - shotY);
                       // Offset is the truncated source-receiver distance; the 0.001 only nudges
                       // the root, so (30,40) gives sqrt(2500.001) and an offset of 50.
                       int offset = (int)Math.sqrt(.001 + hx * hx + hy * hy);
                       maxOffset = Math.max(maxOffset, offset);
                       minOffset = Math.min(minOffset, offset);
                      
                       // Every matched trace gets bin coordinates, dead or live; binX and binY are
                       // read from the conversion after setWorldLocation.
                       workingConv.setWorldLocation(shXm, shYm);
                       traces.putInt(i, xCol, workingConv.binX);
                       traces.putInt(i, yCol, workingConv.binY);

                       // Count fold in grid (if neither source or receiver flagged dead)
                       boolean isDead = (isShotDead || isRecvDead);
                       // Fold counts only pairs where neither end is flagged dead; a failing cell
                       // lookup is counted, only the first nine are printed, and the loop carries
                       // on.
                       if (!isDead){
                           try{
                               binNumbers.setWorldLocation( shXm, shYm);
                               int cellX = binNumbers.R;
                               int cellY = binNumbers.S;
                               binGrid[cellX][cellY] = binGrid[cellX][cellY] + 1.0f;
                           }catch(Exception  ex){
                               if (++errorCount < 10) ex.printStackTrace();
                           }
                       }
                       
                        // Record the model bin
                        if ( refractionEditsExist)
                            traces.putInt(i, binCol, model.binIndex(shXm, shYm));
                         
                        // Update the progress bar
                        if  (i%(reportFreq*100) == 0){
                            progressBar.setValue( (int) (i/reportFreq) );
                            progressBar.paintImmediately( 0,0, 1200,25 );
                        }

                }// End loop over traces
                                
                // Clears the bar once all traces are done.
                progressBar.setValue(0);

                // Write bin's to disk
                 traces.saveCurrentSection();
                 // Max and min offset are stored as parameter strings; with no matched trace they
                 // stay 0 and Integer.MAX_VALUE.
                 ParameterTree tree = cx.parameters();
                 tree.string_put( strings[1],
                                            Integer.toString( maxOffset ) );
                 cx.parameters().string_put( strings[10],
                                            Integer.toString( minOffset ) );
                 cx.saveParameters();
               
                 
                 double binArea;
                 // Area of one bin: each side divided by 1000, or by 5280 (feet per mile) when the
                 // project is in feet; a 25 by 25 bin gives 0.025 times 0.025, or 0.000625, in the
                 // metric case.
                 binArea = (workingConv.inlineBinSize()/1000.0)*(workingConv.crosslineBinSize()/1000.0);
                 if (cx.units_feet()){
                     binArea = (workingConv.inlineBinSize()/5280.0)*(workingConv.crosslineBinSize()/5280.0);
                 }
                 
                // The fold report goes to a fixed file name under the project path; its first
                // lines hold the shot and receiver table row counts and a header line.
                String outName = cx.projectPath() + strings[26];
                BufferedWriter writer = null;
                try {
                    writer = new BufferedWriter(new FileWriter(outName));
                    long numLive = shotTable.row_count();
                    writer.write(strings[5]);
                    writer.write(Integer.toString((int)numLive));
                    writer.newLine();
                    numLive = recvTable.row_count();
                    writer.write(strings[0]);
                    writer.write(Integer.toString((int)numLive));
                    writer.newLine();
                    writer.write(strings[40]);
                    writer.newLine();
                  
                    // One report line per fold depth: a cell counts when its fold exceeds depth
                    // minus 0.5, that is fold of at least depth. For folds {1,2,2,3}, depths 1 to
                    // 4 give 4, 3, 1 and 0 cells; the zero line is still written, then the loop
                    // stops.
                    int binDepth = 1;
                    int validGridPts = 0;
                    boolean moreToDo = true;
                    while (moreToDo){
                        validGridPts = 0;
                        float valueTest = binDepth - .5f;
                        for (int i=0; i<binGrid.length; i++){
                              for (int j=0; j<binGrid[i].length; j++){
                                  if (binGrid[i][j] > valueTest) validGridPts++;
                              }
                        }
                        // Covered area at this depth is the cell count times the area of one bin.
                        double binTotal =  validGridPts*binArea;
                        String out = String.format(strings[19], 
                                                                   (int)binDepth, (int)validGridPts, (float)binTotal);
                        writer.write(out);
                        writer.newLine();
                        
                        // Save data-area in ParameterTree
                        if (binDepth == 1){
                            int iTest = (int)(1000.0*binTotal);
                            binTotal = iTest/1000.0;
                             cx.parameters().string_put( strings[28],
                                                                   Double.toString( binTotal ) );
                             cx.saveParameters();                    
                        }
                          
                        binDepth++;
                        moreToDo = (validGridPts >= 1);
                    }

                 } catch (Exception e) {
                     // Report write errors are only printed; the finally block still flushes and
                     // closes the writer, and rebin goes on to the dialog and listener.
                     e.printStackTrace();
                 }finally{
                     try{
                         if( writer != null )
                            {
                             writer.flush();
                             writer.close();
                         }
                     }
                     catch( Exception e )
                     {
                         ExceptionMonitor.add( e );
                     }
                }

                // The dialog appears only for button-driven rebins; the timer passes false.
                if( showMessage )
                    JOptionPane.showMessageDialog( null, strings[32], " ", JOptionPane.INFORMATION_MESSAGE );

                // The listener is called, then the reference dropped, so later rebins and the
                // cancel button no longer reach it.
                if( listenerRef != null )
                    listenerRef.get().onRebinned( this );
                listenerRef = null;

            }
            catch( Exception e )
            {
                ExceptionMonitor.add( e );
            }
	}
        
        
       /**
        * Estimates a mean step vector between stations from a database query: each row is paired
        * with up to the next ten rows that share its key and whose detail value is 1 to 9 higher,
        * and the X,Y difference divided by that detail step gives one vector. A second pass
        * averages only vectors within 20% of the first mean on both axes. Results go to standard
        * output only.
        */
       protected void computeStatistics(){
           try
           {
               DatabaseConnection database = RefractionModel.getInstance().database();

              // Query the database
              String  sql = strings[20];
              Table_Abstract table = database.query( strings[4], sql, Pecos.queryOptions );
              System.out.println( strings[37] + table.row_count() );
              
               // Find column indexes
               int xCol  =  table.column_indexOfColumn( strings[23] );
               int yCol  =  table.column_indexOfColumn( strings[3] );
               int keyCol =  table.column_indexOfColumn( strings[11] );
               int detailCol =  table.column_indexOfColumn( strings[29] );

               // Compute the long-term mean slope
               double vxSum = 0 , vySum = 0;
               // The tiny starting weight keeps the division defined, so with no valid pair the
               // mean is 0 rather than NaN.
               double sumWt = 1.e-20;
               for (int i=0; i<table.row_count(); i++){
                   double x0 = table.getDouble(i, xCol);
                   double y0 = table.getDouble(i,yCol);
                   double  key0 =  table.getInt(i, keyCol);
                   int   detail0 = table.getInt(i, detailCol);
                   
                   // The window stops at the last row and pairs are only looked for forwards, so
                   // the row order of the query result decides which pairs exist.
                   int jMax = Math.min(i+10, table.row_count()-1);
                   for (int j = i+1; j <= jMax; j++){
                       double key1 = table.getInt(j, keyCol);
                       if ( key0 != key1) continue;
                       
                       int detailDelta = table.getInt(j, detailCol) - detail0;
                       if (detailDelta < 1  || detailDelta >= 10)
                            continue;
                       
                       // Compute the vector path to this next station
                       double vx = table.getDouble(j, xCol) - x0;
                       vx = vx/detailDelta;
                       double vy = table.getDouble(j, yCol) - y0;
                       vy = vy/detailDelta;
                       vxSum += vx;
                       vySum += vy;
                       sumWt += 1.0;
                   }// End  j-loop over stations
               }//end i-loop over stations
                double vxMean = vxSum/sumWt;
                double vyMean = vySum/sumWt;
                System.out.println(strings[31] + vxMean);
                System.out.println(strings[16] + vyMean);
                // Length of the mean step vector.
                double vel = Math.sqrt(vxMean*vxMean + vyMean*vyMean);
                System.out.println(strings[39] + vel);
                
                // Loop again, averaging only slopes within 20% of the first mean
                double trendXErr = .2*Math.abs(vxMean);
                double trendYErr = .2*Math.abs(vyMean);
                vxSum = 0.0;
                vySum = 0.0;
                sumWt = 1.e-20;
                for (int i=0; i<table.row_count(); i++){
                   double x0 = table.getDouble(i, xCol);
                   double y0 = table.getDouble(i,yCol);
                   double  key0 =  table.getInt(i, keyCol);
                   int   detail0 = table.getInt(i, detailCol);
                   
                   int jMax = Math.min(i+10, table.row_count()-1);
                   for (int j = i+1; j <= jMax; j++){
                       double key1 = table.getInt(j, keyCol);
                       if ( key0 != key1) continue;
                       
                       int detailDelta = table.getInt(j, detailCol) - detail0;
                       if (detailDelta < 1  || detailDelta >= 10)
                            continue;
                       
                       // Compute the vector path to this next station
                       double vx = table.getDouble(j, xCol) - x0;
                       vx = vx/detailDelta;
                       double vy = table.getDouble(j, yCol) - y0;
                       vy = vy/detailDelta;
                       double  xDiff = Math.abs(vx - vxMean);
                       double  yDiff = Math.abs(vy - vyMean);
                       if ((xDiff < trendXErr) && (yDiff < trendYErr)){
                           vxSum += vx;
                           vySum += vy;
                           sumWt += 1.0;
                       }
                   }// End  j-loop over stations
                }//end i-loop over stations
                vxMean = vxSum/sumWt;
                vyMean = vySum/sumWt;
                System.out.println(strings[13] + vxMean);
                System.out.println(strings[38] + vyMean);
                vel = Math.sqrt(vxMean*vxMean + vyMean*vyMean);
                System.out.println(strings[34] + vel);
                // Direction of the refined mean vector in radians from the X axis.
                double trend = Math.atan2(vyMean, vxMean);
 
           }
           catch( Exception e )
           {
               ExceptionMonitor.add(e);
           }
       }
       
       
	/** Invoked when a button is pushed or the timer fires. */
	@Override
	public void actionPerformed( ActionEvent e )
	{
            try
            {
                 // Timer ticks are handled first and always return here; the second tick stops the
                 // timer and runs rebin without a dialog.
                 if( e.getSource() == refreshTimer ){
                     try{
                         System.out.println( strings[17] );
                         tickCount++;

                         if (tickCount == 2){
                             refreshTimer.stop();
                             System.out.println( strings[41] );
                             rebin(false);
                         }
                   }
                   catch( Exception ex )
                       { ExceptionMonitor.add(ex);   return; }
                   return;
                 }
                 
                 // Buttons are matched by identity; a button that was never created stays null and
                 // never equals an event source.
                 if (e.getSource() == statsButton) {
                       computeStatistics();
                       return;
                  }

                 if (e.getSource() == applyButton){
                     applyCorrection();
                     return;
                 }
                 
                 // A rebin from the button shows the completion dialog and, on interactive panels,
                 // also broadcasts Rebinned.
                 if( e.getSource() == rebinButton )
                 {
                     rebin( true );

                     if( interactive )
                         Messenger.broadcast( Messenger.Message.Rebinned, null, null );
                 
                     return;
                 }
                 
                 // Cancel reaches the listener only if rebin has not already cleared it.
                 if( e.getSource() == cancelButton )
                 {
                     if( listenerRef != null )
                         listenerRef.get().onCancel( this );
                 }
            }
            catch( Exception ex )
            {
                ExceptionMonitor.add( ex );
            }
	}
        

        // Decodes the packed string table
        private static final String[] strings;

        /**
         * Fills the table from packed text when the class loads: each segment is a run of
         * characters whose length is the character just before it, the first length being 17. Each
         * character is XORed with the key XOR a mask picked by its position modulo 7, and the
         * result is interned into the next of the 43 slots.
         */
        static
        {
            String[] decoded = new String[43];
            int outIndex = 0;
            String encoded = "";
            int encodedLength = encoded.length();
            char step = 17;
            int offset = -1;
            decode:
            while (true)
            {
                // Segments of the first packed text use key 104; mode -1 marks this phase and
                // sends each following segment back through the outer loop.
                int key = 104;
                offset++;
                String segment = encoded.substring(offset, offset + step);
                int mode = -1;
                while (true)
                {
                    char[] chars = segment.toCharArray();
                    for (int index = 0; index < chars.length; index++)
                    {
                        int mask;
                        switch (index % 7)
                        {
                            case 0: mask = 14; break;
                            case 1: mask = 115; break;
                            case 2: mask = 78; break;
                            case 3: mask = 105; break;
                            case 4: mask = 23; break;
                            case 5: mask = 28; break;
                            default: mask = 106; break;
                        }
                        chars[index] = (char) (chars[index] ^ (key ^ mask));
                    }
                    decoded[outIndex++] = new String(chars).intern();
                    // Steps past the segment; the character there, if any, is the next segment's
                    // length.
                    offset += step;
                    if (offset < encodedLength)
                    {
                        step = encoded.charAt(offset);
                        if (mode != 0)
                            continue decode;
                    }
                    else if (mode == 0)
                    {
                        // The second phase, mode 0, ends once the second packed text is used up.
                        break decode;
                    }
                    else
                    {
                        // The first text is used up: switch to the second packed text, restart the
                        // length at 17 and decode it with key 119 in this inner loop.
                        encoded = "";
                        encodedLength = encoded.length();
                        step = 17;
                        offset = -1;
                    }
                    key = 119;
                    offset++;
                    segment = encoded.substring(offset, offset + step);
                    mode = 0;
                }
            }
            strings = decoded;
        }
}
