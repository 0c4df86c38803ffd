package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import com.BrasaLin.Windows.Wizard.WizardPage;

public class SegyImportPage extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener
{
  // settings
  protected SegyWizardSettings _Settings;
  
  // components
  protected JCheckBox _EnableCheckBox, _FixedGainCheckBox, _RangeCheckBox, _EnsembleCheckBox, _EnsembleKeyCheckBox, _HeaderCheckBox, _TapeCheckBox;
  protected JCheckBox [] _RowEnabledCheckBoxes;
  
  protected JTextField _SampleRateField, _SampleIntervalField, _StartOffsetField, _EndOffsetField, _MinTraceField, _MaxTraceField, _EnsembleCountField;
  
  protected JComboBox [] _RowFormatCombos;
  protected JTextField _HeaderMinField, _HeaderMaxField, _TapeVelocityField, _TapeDropField;
  protected JTextField [] _RowStartFields, _RowStepFields, _RowEndFields;
  protected GridLayoutWidget _RowGrid;

  protected int _RowCount = 3;
  
  //-------------------------------------------------------------
  /**
   * Constructor from wizard settings
   * 
   * @param wizardSettings
   */
  public SegyImportPage( SegyWizardSettings wizardSettings )
  {
    super( Direction.Vertical, 3, null );
    
    _EnableCheckBox = new JCheckBox( _Labels[31]);
    _SampleRateField = new JTextField( _Labels[4]);
    _SampleIntervalField = new JTextField( "");
    _FixedGainCheckBox = new JCheckBox( _Labels[2]);
    _StartOffsetField = new JTextField( "");
    _EndOffsetField = new JTextField( _Labels[30]);
    _RangeCheckBox = new JCheckBox( _Labels[35]);
    _MinTraceField = new JTextField( "");
    _MaxTraceField = new JTextField( "");
    _EnsembleCheckBox = new JCheckBox( _Labels[21]);
    _EnsembleKeyCheckBox = new JCheckBox( _Labels[19]);
    _EnsembleCountField = new JTextField( "");
    _HeaderCheckBox = new JCheckBox( _Labels[10]);
    _HeaderMinField = new JTextField( _Labels[8]);
    _HeaderMaxField = new JTextField( _Labels[11]);
    _TapeCheckBox = new JCheckBox( _Labels[12]);
    _TapeVelocityField = new JTextField( _Labels[1]);
    _TapeDropField = new JTextField( _Labels[13]);

    try
    {
      _Settings = wizardSettings;

      // Main panel
      addComponent( createMainPanel(), 0);
      
      // Header panel
      addComponent( createHeaderPanel(), 0);
      
      // Tape panel
      addComponent( createTapePanel(), 0);
      
      // Compress
      addStretch( 10);
      
    }
    catch( Exception exception)
    {
      ExceptionMonitor.add(exception);
      
    } // try/catch
    
  } // SegyImportPage
  
  //-------------------------------------------------------------
  /**
   * @see com.SoldeBex.Shared.GenericObjectListener.Listener#handleGenericObjectListener(java.lang.Object, java.lang.Object)
   */
  @Override
  public void handleGenericObjectListener(Object source, Object info)
  {
    try
    {
      updateEnabledStates();
    
    }
    catch( Exception exception)
    {
      ExceptionMonitor.add( exception );
      
    } // try/catch

  } // handleGenericObjectListener

  //-------------------------------------------------------------
  /**
   * Update the enabled and check states of the controls
   */
  protected void updateEnabledStates()
  {
    try
    {
      boolean formatMatches = _Settings.format.equalsIgnoreCase( _Labels[3]);
      boolean enabled = _EnableCheckBox.isSelected();
          
      for( int i = 0; i < _RowCount; i++ )
      {
        _RowEnabledCheckBoxes[i].setEnabled( _EnableCheckBox.isSelected());
        _RowFormatCombos[i].setEnabled( _EnableCheckBox.isSelected());
        _RowStartFields[i].setEnabled( _EnableCheckBox.isSelected());
        _RowStepFields[i].setEnabled( _EnableCheckBox.isSelected());
        _RowEndFields[i].setEnabled( _EnableCheckBox.isSelected());
        
      } // for i
        
      // Sample rate and parameters
      _SampleRateField.setEnabled( _EnableCheckBox.isSelected());
      _SampleIntervalField.setEnabled( _EnableCheckBox.isSelected());
      
      // Trace ensembles
      _EnsembleCountField.setEnabled( _EnsembleCheckBox.isSelected());
      _EnsembleKeyCheckBox.setEnabled( _EnsembleCheckBox.isSelected());
      
      // Trace range
      _MinTraceField.setEnabled( _RangeCheckBox.isSelected() && _EnableCheckBox.isSelected());
      _MaxTraceField.setEnabled( _RangeCheckBox.isSelected() && _EnableCheckBox.isSelected());
      
      // Fixed gain offsets
      _StartOffsetField.setEnabled( _FixedGainCheckBox.isSelected() && _EnableCheckBox.isSelected());
      _EndOffsetField.setEnabled( _FixedGainCheckBox.isSelected() && _EnableCheckBox.isSelected());
      
      // Header section, only for the matching format when enabled
      if( !( formatMatches && enabled))
      {
        _HeaderCheckBox.setSelected( false);
        _HeaderCheckBox.setEnabled( false);
        
      }
      else
        _HeaderCheckBox.setEnabled( true);
      _HeaderMinField.setEnabled( formatMatches && _HeaderCheckBox.isSelected());
      _HeaderMaxField.setEnabled( formatMatches && _HeaderCheckBox.isSelected());
      
      // Tape section
      _TapeCheckBox.setEnabled( enabled);
      
      if( !enabled )
        _TapeCheckBox.setSelected( false);
      
      _TapeDropField.setEnabled( _TapeCheckBox.isSelected());
      _TapeVelocityField.setEnabled( _TapeCheckBox.isSelected());
      
      ArrayList<float[]> values = new ArrayList<>();
      for( int i = 0; i < values.size(); i++ )
      {
        float[] value = values.get( i);
        
      } // for i
      
    }
    catch( Exception exception)
    {
      ExceptionMonitor.add( exception );
      
    } // try/catch
    
  } // updateEnabledStates
  
  //-------------------------------------------------------------
  /**
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent event)
  {
    try
    {
      handleGenericObjectListener( null, null );
      
    }
    catch( Exception exception)
    {
      ExceptionMonitor.add( exception );
      
    } // try/catch
    
  } // actionPerformed
  
  //-------------------------------------------------------------
  /**
   * @return tape panel
   */
  protected JComponent createTapePanel()
  {
    try
    {
      JLabel warningLabel = new JLabel( _Labels[39]);
      warningLabel.setForeground( Color.red );
      
      LinearLayoutWidget topTape = LinearLayoutWidget.vert( 3, _Labels[17]);
      topTape.addComponent( warningLabel, 0);
      topTape.addComponent( _TapeCheckBox, 0);
      topTape.addHorzPair( new JLabel( _Labels[6]), 0, _TapeVelocityField, 10);
      topTape.addHorzPair( new JLabel( _Labels[5]), 0, _TapeDropField, 10);
      
      _TapeVelocityField.setEnabled( false);
      _TapeDropField.setEnabled( false);
      _TapeCheckBox.addActionListener( this);
      _TapeCheckBox.setEnabled( false);
      
      return topTape;
      
    }
    catch( Exception exception)
    {
      ExceptionMonitor.add( exception );
      return null;
      
    } // try/catch
  
  } // createTapePanel
  
  //-------------------------------------------------------------
  /**
   * @return header panel
   */
  protected JComponent createHeaderPanel()
  {
    try
    {
      JLabel warningLabel = new JLabel( _Labels[20]);
      warningLabel.setForeground( Color.red );
      
      LinearLayoutWidget topHeader = LinearLayoutWidget.vert( 3, _Labels[29]);
      String headerMessage = _Labels[23];
      topHeader.addComponent( warningLabel, 0);
      topHeader.addComponent( new JLabel( headerMessage), 0);
      topHeader.addComponent( _HeaderCheckBox, 0);
      topHeader.addHorzPair( new JLabel( _Labels[33]), 0, _HeaderMinField, 10);
      topHeader.addHorzPair( new JLabel( _Labels[27]), 0, _HeaderMaxField, 10);
      
      _HeaderMinField.setEnabled( false);
      _HeaderMaxField.setEnabled( false);
      _HeaderCheckBox.addActionListener( this);
      _HeaderCheckBox.setEnabled( false );
      
      return topHeader;
    }
    catch( Exception exception)
    {
      ExceptionMonitor.add( exception );
      return null;
      
    } // try/catch
    
  } // createHeaderPanel
  
  //-------------------------------------------------------------
  /**
   * @return main panel
   */
  protected JComponent createMainPanel()
  {
    try
    {
      LinearLayoutWidget topControls = LinearLayoutWidget.vert( 3, _Labels[9]);
      topControls.addComponent( new JLabel( _Labels[25]), 0);

      topControls.addComponent( _EnableCheckBox, 0);
      
      GridLayoutWidget topGrid = topControls.createGridLayoutWidget( 0, 0);
      int column = 0;
      topGrid.addSimple( column++, new JLabel( _Labels[36]), _SampleRateField);
      topGrid.addSimple( column++, new JLabel( _Labels[24]), _SampleIntervalField);
      topGrid.addSimple( column++, new JLabel( " "), _FixedGainCheckBox);
      topGrid.addSimple( column++, new JLabel( _Labels[15]), _StartOffsetField);
      topGrid.addSimple( column++, new JLabel( _Labels[32]), _EndOffsetField);
      topGrid.addSimple( column++, new JLabel( " "), _RangeCheckBox);
      topGrid.addSimple( column++, new JLabel( _Labels[38]), _MinTraceField);
      topGrid.addSimple( column++, new JLabel( _Labels[28]), _MaxTraceField);
      topGrid.addSimple( column++, new JLabel( " "), _EnsembleCheckBox);
      topGrid.addSimple( column++, new JLabel( _Labels[34]), _EnsembleCountField);
      topGrid.addSimple( column++, new JLabel( " "), _EnsembleKeyCheckBox);
      _EnsembleKeyCheckBox.setSelected( true);
      
      // Defaults
      _EnsembleCountField.setEnabled( _EnsembleCheckBox.isSelected());
      _EnsembleKeyCheckBox.setEnabled( _EnsembleCheckBox.isSelected());
      
      _SampleRateField.setEnabled( false);
      _SampleIntervalField.setEnabled( false);
      
      _StartOffsetField.setEnabled( false);
      _EndOffsetField.setEnabled( false);
      
      _EnsembleCheckBox.addActionListener( this);
      _EnableCheckBox.addActionListener( this);
      _FixedGainCheckBox.addActionListener( this);
      _RangeCheckBox.addActionListener( this);

      // Row controls
      _RowEnabledCheckBoxes = new JCheckBox [_RowCount];
      _RowFormatCombos = new JComboBox [_RowCount];
      _RowStartFields = new JTextField [_RowCount];
      _RowStepFields = new JTextField [_RowCount];
      _RowEndFields = new JTextField [_RowCount];
      
      _RowGrid = topControls.createGridLayoutWidget( 0, _Labels[14], 0);
      column = 0;
      
      // Header grid row
      _RowGrid.addSimple( column++, new JLabel( ""), new JLabel( _Labels[22]), new JLabel( _Labels[26]),
        new JLabel( _Labels[0]), new JLabel( _Labels[7]), 0, 1, 2, 2, 2);
      
      // One grid row per entry
      for( int i = 0; i < _RowCount; i++ )
      {
        _RowEnabledCheckBoxes[i] = new JCheckBox( _Labels[16]);
        _RowFormatCombos[i] = new JComboBox <>();
        _RowFormatCombos[i].addItem( _Labels[37]);
        _RowFormatCombos[i].addItem( _Labels[18]);
        
        _RowStartFields[i] = new JTextField( "");
        _RowStepFields[i] = new JTextField( "");
        _RowEndFields[i] = new JTextField( "");
        
        _RowGrid.addSimple( column++, _RowEnabledCheckBoxes[i], _RowStartFields[i],
          _RowFormatCombos[i], _RowStepFields[i], _RowEndFields[i], 0, 1, 2, 2, 2);
        
      } // for i
      
      // Defaults
      for( int i = 0; i < _RowCount; i++ )
      {
        _RowEnabledCheckBoxes[i].setEnabled( _EnableCheckBox.isSelected());
        _RowFormatCombos[i].setEnabled( _EnableCheckBox.isSelected());
        _RowStartFields[i].setEnabled( _EnableCheckBox.isSelected());
        _RowStepFields[i].setEnabled( _EnableCheckBox.isSelected());
        _RowEndFields[i].setEnabled( _EnableCheckBox.isSelected());
        
      } // for i

      return topControls;
    }
    catch( Exception exception)
    {
      ExceptionMonitor.add( exception );
      return null;
      
    } // try/catch
    
  } // createMainPanel

  //-------------------------------------------------------------
  /**
   * @see com.BrasaLin.Windows.Wizard.WizardPage#reset()
   */
  @Override
  public void reset()
  {

  } // onShow

  //-------------------------------------------------------------
  /**
   * @see com.BrasaLin.Windows.Wizard.WizardPage#getListener()
   */
  @Override
  public GenericObjectListener getListener()
  {
    return null;
    
  } // getListener
  
  //-------------------------------------------------------------
  /**
   * @see com.BrasaLin.Windows.Wizard.WizardPage#isComplete()
   */
  @Override
  public boolean isComplete()
  {
    return true;
    
  } // validatePage

  //-------------------------------------------------------------
  /**
   * @see com.BrasaLin.Windows.Wizard.WizardPage#saveValues()
   */
  @Override
  public void saveValues()
  {
    try
    {
      try
      {
        _Settings.layers.clear();
        // Enabled rows
        if( _EnableCheckBox.isSelected())
        {
          for( int i = 0; i < _RowCount; i++ )
          {
            if( _RowEnabledCheckBoxes[i].isSelected())
            {
              // Add capture row
              SegyWizardSettings.Layer newLayer = new SegyWizardSettings.Layer();
              
              newLayer.trace1 = _RowFormatCombos[i].getSelectedIndex();
              newLayer.shotTrace1 = Tools_Widget.extractInteger( _RowStartFields[i], 1, 1, 237);
              newLayer.trace2 = Tools_Widget.extractInteger( _RowStepFields[i], 1, -999999999, 999999999);
              newLayer.shotTrace2 = Tools_Widget.extractInteger( _RowEndFields[i], 1, -999999999, 999999999);
              _Settings.layers.add( newLayer);
              
            } // if( capture )
            
          } // for i
        
        } // if( enabled )
      }
      catch( Exception exception)
      {
        exception.printStackTrace();
        
      } // try/catch

      _Settings.busy = _EnsembleCheckBox.isSelected();
      _Settings.dirty = _EnsembleKeyCheckBox.isSelected();
      _Settings.stackCount = Tools_Widget.extractInteger( _EnsembleCountField, 2, 2, 50);
      _Settings.autoScale = _EnableCheckBox.isSelected();
      _Settings.offsetMax = (float )Tools_Widget.extractDouble( _SampleRateField, 2000.0, 200.0, 10000.0);
      _Settings.sampleInterval = (float )Tools_Widget.extractDouble( _SampleIntervalField, 4.0, 2.0, 8.0);
      _Settings.skipHeader = _RangeCheckBox.isSelected();
      _Settings.firstTrace = Tools_Widget.extractInteger( _MinTraceField, 0, 0, 50000);
      _Settings.traceLimit = Tools_Widget.extractInteger( _MaxTraceField, 0, 0, 510000);
      _Settings.useFilter = _FixedGainCheckBox.isSelected();
      _Settings.startTime = (float )Tools_Widget.extractDouble( _StartOffsetField, 0.0, 0.0, 50000.0);
      _Settings.endTime = (float )Tools_Widget.extractDouble( _EndOffsetField, 20000.0, 0.0, 510000.0);
      _Settings.applyGain = _HeaderCheckBox.isSelected();
      
      // Half of the entered value
      _Settings.velocityMin = 0.5f * (float )Tools_Widget.extractDouble( _HeaderMaxField, 200.0, 40.0, 1000.0);
      
      _Settings.velocityMax = (float )Tools_Widget.extractDouble( _HeaderMinField, 5000.0, 800.0, 10000.0);
      _Settings.muteEnabled = _TapeCheckBox.isSelected();
      _Settings.timeWindow = (float )Tools_Widget.extractDouble( _TapeVelocityField, 100.0, 40.0, 1000.0);
      _Settings.timeStep = (float )Tools_Widget.extractDouble( _TapeDropField, 10.0, 1.0, 99.0);

    }
    catch( Exception exception)
    {
      ExceptionMonitor.add( exception );
      
    } // try/catch
    
  } // onHide
  
  //-------------------------------------------------------------
  /**
   * @see com.BrasaLin.Windows.Wizard.WizardPage#refresh()
   */
  @Override
  public void refresh()
  {
    try
    {
      updateEnabledStates();
      
    }
    catch( Exception exception)
    {
      ExceptionMonitor.add( exception );
      
    } // try/catch
    
  } // refreshPage

  // Custom labels, decoded from two packed blocks of length-prefixed, key-masked chunks
  private static final String _Labels[];
  static
  {
    String temp[] = new String[40];
    java.util.Arrays.fill( temp, "");
    int index = 0;
    int mask[] = { 17, 32, 61, 66, 42, 119, 80 };
    String packed = "";
    int length = "".length();
    char chunkLength = '\u0007';
    int key = 122;
    int position = -1;
    boolean secondBlock = false;
    while( true )
    {
      position++;
      if( position + chunkLength > packed.length()) break;
      char chars[] = packed.substring( position, position + chunkLength).toCharArray();
      for( int k = 0; k < chars.length; k++ )
        chars[k] = (char )(chars[k] ^ (key ^ mask[k % 7]));
      temp[index++] = new String( chars).intern();
      
      position += chunkLength;
      if( position < length )
      {
        chunkLength = packed.charAt( position);
        continue;
      }
      
      if( secondBlock )
        break;
      
      // Switch to the second block
      secondBlock = true;
      packed = "";
      length = "".length();
      chunkLength = '\u000e';
      key = 31;
      position = -1;
      
    } // while
    _Labels = temp;
  }
  
} // class SegyImportPage
