package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

//------------------------------------------------------------------------------------------
public class SyntheticEnsembleWorker extends EnsembleWorker_Base
                           implements ItemListener,
                                      ActionListener,
                                      DocumentListener
 {
  protected JTabbedPane editorTabs      = null;
  protected Ensemble    outputEnsemble  = null;
  protected Ensemble    ensembleBuffer  = new Ensemble();

  // editor widget
  protected JLabel traceCountLabel        = new JLabel(stringTable[41]);
  protected JLabel sampleCountLabel       = new JLabel(stringTable[57]);
  protected JLabel sampleIntervalLabel    = new JLabel(stringTable[14]);
  protected JLabel minOffsetLabel         = new JLabel(stringTable[29]);
  protected JLabel maxOffsetLabel         = new JLabel(stringTable[3]);
  protected JLabel minDepthLabel          = new JLabel(stringTable[15]);
  protected JLabel maxDepthLabel          = new JLabel(stringTable[7]);
  protected JLabel minTimeLabel           = new JLabel(stringTable[25]);
  protected JLabel maxTimeLabel           = new JLabel(stringTable[10]);
  protected JLabel timeStepLabel          = new JLabel(stringTable[61]);
  protected JLabel spaceStepXLabel        = new JLabel(stringTable[37]);
  protected JLabel spaceStepYLabel        = new JLabel(stringTable[52]);
  protected JLabel layerDepth1Label       = new JLabel(stringTable[40]);
  protected JLabel layerDepth2Label       = new JLabel(stringTable[16]);
  protected JLabel layerDepth3Label       = new JLabel(stringTable[9]);
  protected JLabel layerDepth4Label       = new JLabel(stringTable[11]);
  protected JLabel spacerLabel            = new JLabel(" ");

  protected JTextField traceCountField     = new JTextField(   1000 );
  protected JTextField sampleCountField    = new JTextField(   2000 );
  protected JTextField sampleIntervalField = new JTextField(    500 );
  protected JTextField minOffsetField      = new JTextField(Double.toString(100.0   ));
  protected JTextField maxOffsetField      = new JTextField(Double.toString(800.0   ));
  protected JTextField minDepthField       = new JTextField(Double.toString(100.0   ));
  protected JTextField maxDepthField       = new JTextField(Double.toString(800.0   ));
  protected JTextField minTimeField        = new JTextField(Double.toString(100000.0));
  protected JTextField maxTimeField        = new JTextField(Double.toString(100000.0));
  protected JTextField timeStepField       = new JTextField(Double.toString(300.0   ));
  protected JTextField spaceStepXField     = new JTextField(Double.toString(300.0   ));
  protected JTextField spaceStepYField     = new JTextField(Double.toString(300.0   ));
  protected JTextField layerDepth1Field    = new JTextField(Double.toString(3000.0  ));
  protected JTextField layerDepth2Field    = new JTextField(Double.toString(5000.0  ));
  protected JTextField layerDepth3Field    = new JTextField(Double.toString(7000.0  ));
  protected JTextField layerDepth4Field    = new JTextField(Double.toString(9000.0  ));
  protected JTextField recordLengthField   ;

  protected long    elapsedMillis;
  protected int     shotIndex   ;

  protected JCheckBox        includeNoiseBox = new JCheckBox();
  protected SyntheticCreator syntheticCreator;

  //------------------------------------------------------------------------------------------
  // ctor

  public SyntheticEnsembleWorker()
   {
    try
     {
      s_name = stringTable[45];
      s_menu = stringTable[19];
      s_help = stringTable[38];

      b_parallelizable = false;
      b_hasEditor      = false;
      b_automatic      = true;
     }
    catch( Exception e ) { ExceptionMonitor.add( e ); }
   }

  //------------------------------------------------------------------------------------------

  public String uniqueID() { return stringTable[5]; }

  //------------------------------------------------------------------------------------------
  // start the action

  public boolean prepareSource()
   {
    try
     {
      shotIndex = 0;
     }
    catch( Exception e )
     {
      ExceptionMonitor.add( e );
      return false;
     }

    return true; // success
   }

  //------------------------------------------------------------------------------------------

  public boolean hasMoreEnsembles()
   {
    try
     {
      if( syntheticCreator == null )
        syntheticCreator = new SyntheticCreator();

      if( shotIndex == 0 )
       {
        syntheticCreator.createGeometry( parameters );
        syntheticCreator.setVelocityModel( parameters );
       }

      if( shotIndex >= syntheticCreator.shotCount() )
        return false;

      int ensembleNumber = shotIndex + 1000;

      ensembleBuffer.clearTraces( false );  
      storeWidgetValues( false );
      syntheticCreator.createEnsemble( ensembleBuffer, ensembleNumber,
            includeNoiseBox.isSelected() );
      shotIndex++;
      return true;
     }
    catch( Exception e ) { ExceptionMonitor.add( e ); }

    return false;
   }

  //------------------------------------------------------------------------------------------

  public Ensemble nextEnsemble()
   {
    try { return ensembleBuffer; }
    catch( Exception e ) { ExceptionMonitor.add( e ); }

    return null;
   }

  //------------------------------------------------------------------------------------------

  public void itemStateChanged( ItemEvent e ) 
   {
    try { getParametersFromWidget(); }
    catch( Exception ex ) { ExceptionMonitor.add( ex ); }
   }

  //------------------------------------------------------------------------------------------

  public boolean hasEditorWidget() { return true; }

  //------------------------------------------------------------------------------------------

  public JComponent editorWidget() throws Exception
   {
    String[] flags = WorkerFlags.current();
    JTabbedPane pane;
    try
     {
      parameters.int_get     ( traceCountField,     stringTable[1], 1000     );
      parameters.int_get     ( sampleCountField,    stringTable[46], 2000     );
      parameters.int_get     ( sampleIntervalField, stringTable[21], 500     );
      parameters.double_get  ( minOffsetField,      stringTable[6], 100.0    );
      parameters.double_get  ( maxOffsetField,      stringTable[62], 800.0    );
      parameters.double_get  ( minDepthField,       stringTable[56], 100.0    );
      parameters.double_get  ( maxDepthField,       stringTable[2], 800.0    );
      parameters.double_get  ( minTimeField,        stringTable[18], 100000.0);
      parameters.double_get  ( maxTimeField,        stringTable[44], 100000.0);
      parameters.double_get  ( timeStepField,       stringTable[54], 300.0   );
      parameters.double_get  ( spaceStepXField,     stringTable[39], 300.0   );
      parameters.double_get  ( spaceStepYField,     stringTable[28], 300.0   );
      parameters.double_get  ( layerDepth1Field,    stringTable[35], 3000.0  );
      parameters.double_get  ( layerDepth2Field,    stringTable[31], 5000.0  );
      parameters.double_get  ( layerDepth3Field,    stringTable[33], 7000.0  );
      parameters.double_get  ( layerDepth4Field,    stringTable[50], 9000.0  );

      // create tabs
      editorTabs = new JTabbedPane();

      // firstTab
      GridLayoutWidget firstTab = new GridLayoutWidget( 3, null );
      firstTab.addSimple( 0, traceCountLabel,    traceCountField     );
      firstTab.addSimple( 1, sampleCountLabel,   sampleCountField    );
      firstTab.addSimple( 2, sampleIntervalLabel,sampleIntervalField );
      firstTab.addSimple( 3, minOffsetLabel,     minOffsetField      );
      firstTab.addSimple( 4, maxOffsetLabel,     maxOffsetField      );
      firstTab.addSimple( 5, minDepthLabel,      minDepthField       );
      firstTab.addSimple( 6, maxDepthLabel,      maxDepthField       );
      firstTab.addSimple( 7, spacerLabel,        spacerLabel         );
      firstTab.addSimple( 8, minTimeLabel,       minTimeField        );
      firstTab.addSimple( 9, maxTimeLabel,       maxTimeField        );

      editorTabs.add( firstTab, stringTable[12] );

      LinearLayoutWidget noiseTab = LinearLayoutWidget.vert( 3, null );
      includeNoiseBox.setSelected( parameters.bool_get( stringTable[4] ) );

      double recordLength = parameters.double_get( stringTable[27], 2000.0 );
      recordLengthField = new JTextField( Double.toString( recordLength ) );
      recordLengthField.addActionListener( this );
      noiseTab.addHorzPair( includeNoiseBox, 0, new JLabel( stringTable[32] ), 10 );
      noiseTab.addHorzPair( new JLabel( stringTable[49] ), 0, recordLengthField, 10 );

      GridLayoutWidget model = noiseTab.createGridLayoutWidget( 0, null, 0 );
      model.addSimple( 0, timeStepLabel,   timeStepField   );
      model.addSimple( 1, spaceStepXLabel, spaceStepXField );
      model.addSimple( 2, spaceStepYLabel, spaceStepYField );
      model.addSimple( 3, spacerLabel,     spacerLabel     );
      model.addSimple( 4, layerDepth1Label, layerDepth1Field);
      model.addSimple( 5, layerDepth2Label, layerDepth2Field);
      model.addSimple( 6, layerDepth3Label, layerDepth3Field);
      model.addSimple( 7, layerDepth4Label, layerDepth4Field);
      editorTabs.add( noiseTab, stringTable[60] );

      pane = editorTabs ;
     }
    catch( Exception e ) { ExceptionMonitor.add( e ); throw e; }

    if( flags != null )
      RefractionModel.prepare( new RefractionModel[5] );

    return pane;
   }

  //------------------------------------------------------------------------------------------

  public void getParametersFromWidget()
   { try { storeWidgetValues( false ); }
     catch( Exception e ) { ExceptionMonitor.add( e ); }
   }

  //------------------------------------------------------------------------------------------

  public double percentDone() 
   { if( syntheticCreator != null ) return 100.0 * shotIndex / (0.01 + syntheticCreator.shotCount());
     return 0;
   }

  //------------------------------------------------------------------------------------------
  // this worker creates the ensemble

  protected void work( Ensemble e ) throws Exception
   {
    try
     { // the generated ensemble is passed through as output
       outputEnsemble = e;
     }
    catch( Exception ex )
     { ExceptionMonitor.add( ex );
       b_success = false;
       s_error = ex.getMessage();
     }
   }

  //------------------------------------------------------------------------------------------

  public int outputCount() { return 1; }

  //------------------------------------------------------------------------------------------

  public boolean outputValid( int i ) throws Exception { try { if( i == 0 ) return outputEnsemble != null; return false; } catch( Exception e ) { throw passThrough(e); } }

  //------------------------------------------------------------------------------------------

  public String outputName( int i ) throws Exception { try { if( i == 0 ) return stringTable[23]; } catch( Exception e ) { throw passThrough(e); } return stringTable[24]; }

  //------------------------------------------------------------------------------------------

  public Ensemble output( int i ) throws Exception { try { if( i == 0 ) return outputEnsemble; return null; } catch( Exception e ) { throw passThrough(e); } }

  //------------------------------------------------------------------------------------------

  public void reloadEditorWidgetFromParams()
   {
   }

  //------------------------------------------------------------------------------------------

  public void actionPerformed( ActionEvent e )
   {
    try
     {
      getParametersFromWidget();
      broadcast( this, stringTable[47] );
     }
    catch( Exception ex ) { ExceptionMonitor.add( ex ); }
   }

  //------------------------------------------------------------------------------------------

  public void insertUpdate( DocumentEvent  e ) { try { storeWidgetValues( false ); } catch( Exception ex ) { ExceptionMonitor.add( ex ); } }
  public void removeUpdate( DocumentEvent  e ) { try { storeWidgetValues( false ); } catch( Exception ex ) { ExceptionMonitor.add( ex ); } }
  public void changedUpdate( DocumentEvent e ) { try { storeWidgetValues( false ); } catch( Exception ex ) { ExceptionMonitor.add( ex ); } }

  //------------------------------------------------------------------------------------------
  // store values into parameter tree

  public void storeWidgetValues( boolean notify )
   {
    try
     {
      if( editorTabs == null ) return;

      int  traceCount        = Tools_Widget.extractInteger( traceCountField      , 1000           , 1    , 1000000            );
      int  sampleCount       = Tools_Widget.extractInteger( sampleCountField     , 2000           , 1    , 3000000            );
      int  sampleInterval    = Tools_Widget.extractInteger( sampleIntervalField  ,  500           , 1    , 10000000           );
      double minOffset       = Tools_Widget.extractDouble ( minOffsetField       ,  100.0         , 1.0  , 1000.0             );
      double maxOffset       = Tools_Widget.extractDouble ( maxOffsetField       ,  800.0         , 1.0  , 10000.0            );
      double minDepth        = Tools_Widget.extractDouble ( minDepthField        ,  100.0         , 1.0  , 1000.0             );
      double maxDepth        = Tools_Widget.extractDouble ( maxDepthField        ,  800.0         , 1.0  , 10000.0            );
      double minTime         = Tools_Widget.extractDouble ( minTimeField         ,  100000.0      , 0.0  , Double.MAX_VALUE   );
      double maxTime         = Tools_Widget.extractDouble ( maxTimeField         ,  100000.0      , 0.0  , Double.MAX_VALUE   );
      double timeStep        = Tools_Widget.extractDouble ( timeStepField        ,  300.0         , 1.0  , 100000000          );
      double spaceStepX      = Tools_Widget.extractDouble ( spaceStepXField      ,  300.0         , 1.0  , 100000000          );
      double spaceStepY      = Tools_Widget.extractDouble ( spaceStepYField      ,  300.0         , 1.0  , 100000000          );
      double layerDepth1     = Tools_Widget.extractDouble ( layerDepth1Field     ,  3000.0        , 50.0 , 1000000            );
      double layerDepth2     = Tools_Widget.extractDouble ( layerDepth2Field     ,  5000.0        , layerDepth1+1 , 1000000   );
      double layerDepth3     = Tools_Widget.extractDouble ( layerDepth3Field     ,  7000.0        , layerDepth2+1 , 1000000   );
      double layerDepth4     = Tools_Widget.extractDouble ( layerDepth4Field     ,  9000.0        , layerDepth3+1 , 1000000   );

      // update the parameter tree
      parameters.int_put( stringTable[26], traceCount    );
      parameters.int_put( stringTable[51] , sampleCount   );
      parameters.int_put( stringTable[13] , sampleInterval);
      parameters.double_put( stringTable[63], minOffset   );
      parameters.double_put( stringTable[42], maxOffset   );
      parameters.double_put( stringTable[22], minDepth    );
      parameters.double_put( stringTable[43], maxDepth    );
      parameters.double_put( stringTable[8], minTime     );
      parameters.double_put( stringTable[34], maxTime     );

      boolean b = includeNoiseBox.isSelected();
      parameters.bool_put( stringTable[30], b );

      double d = Tools_Widget.extractDouble ( recordLengthField, 2000.0, 0.0, 20000.0 );
      parameters.double_put( stringTable[55], d );

      parameters.double_put( stringTable[53], timeStep   );
      parameters.double_put( stringTable[58], spaceStepX );
      parameters.double_put( stringTable[0], spaceStepY );
      parameters.double_put( stringTable[36], layerDepth1);
      parameters.double_put( stringTable[17], layerDepth2);
      parameters.double_put( stringTable[59], layerDepth3);
      parameters.double_put( stringTable[20], layerDepth4);

      if( notify )
        broadcast( this, stringTable[48] );
     }
    catch( Exception e )
     { ExceptionMonitor.add( e ); }
   }

  //------------------------------------------------------------------------------------------

  private static Exception passThrough( Exception e ) { return e; }

private static final String stringTable[];

//Decrypt string table
  static {
    String strings[] = new String[64];
    java.util.Arrays.fill(strings, "");
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char partLength = '\u0002';
    int pos = -1;
    l_outer:
      while (true) {
        int key = 90;
        pos++;
        String part = packed.substring(Math.min(pos, packed.length()), Math.min(pos + partLength, packed.length()));
        int mode = -1;
        while (true) {
          char ca[] = part.toCharArray();
          for (int k = 0; k < ca.length; k++) {
            int mask;
            switch( k % 7 ) {
              case 0 : mask = 55; break;
              case 1 : mask = 42; break;
              case 2 : mask = 100; break;
              case 3 : mask = 58; break;
              case 4 : mask = 88; break;
              case 5 : mask = 57; break;
              default : mask = 107; break;
            }
            ca[k] = (char) (ca[k] ^ (key ^ mask));
          }

          String si = new String(ca).intern();

          switch (mode) {
          case 0 :
            strings[count++] = si;
            if ((pos += partLength) < packedLength) {
              partLength = packed.charAt(pos);
              break;
            }
            stringTable = strings;
            break l_outer;

          default :
            strings[count++] = si;
            if ((pos += partLength) < packedLength) {
              partLength = packed.charAt(pos);
              continue l_outer;
            }
            packed = "";
            packedLength = "".length();
            partLength = '\u000f';
            pos = -1;
            break;
          } //switch

          key = 17;
          pos++;
          part = packed.substring(Math.min(pos, packed.length()), Math.min(pos + partLength, packed.length()));
          mode = 0;
        }
      }
  }

}
