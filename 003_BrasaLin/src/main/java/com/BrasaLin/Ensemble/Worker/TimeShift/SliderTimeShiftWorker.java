package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.SequenceSettingsWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

public class SliderTimeShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener, IParameterWidgetListener
  {
  protected Ensemble ensemble = null;

  protected LinearLayoutWidget editorLayout;
  protected boolean maskingEnabled = true;
  protected SliderWidget sliderWidget;
  protected SequenceSettingsWidget firstTabPanel;
  protected SequenceSettingsWidget secondTabPanel;
  protected SequenceSettingsWidget thirdTabPanel;
  
  public SliderTimeShiftWorker()
    {
    try
      {
      workerName = strings[18];
      workerCategory = strings[16];
      workerDescription = strings[15];
      userSelectable = true;
      }
    catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }

  @Override
  public String uniqueID() { return strings[25]; }

  @Override
  public void handleParameterWidgetChanged(Object parameterWidget)
    {
    try
      {
      getParametersFromWidget();
      broadcast(this, strings[27]);
      }
    catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }

  @Override
  public void handleMessenger(Messenger.Message message, Object componentThatChanged, Object parameters) { }


  @Override
  public void handleGenericObjectListener(Object widget, Object arg)
    {
    try
      {
      getParametersFromWidget();
      broadcast(this, strings[21]);
      }
    catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }
  
  
  @Override
  public void actionPerformed(ActionEvent e)
    {
    try
      {
      broadcast(this, strings[27]);
      }
    catch(Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }

  
  @Override
  public void getParametersFromWidget()
    {
    try
      {
      if (editorLayout==null) return;
      parameters.double_put(strings[13], sliderWidget.getDoubleValue());
      if (firstTabPanel!=null) firstTabPanel.saveParameters();
      if (secondTabPanel!=null) secondTabPanel.saveParameters();
      if (thirdTabPanel!=null) thirdTabPanel.saveParameters();
      }
    catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }

  
  @Override
  public boolean hasEditorWidget() { return true; }


  @Override
  public JComponent editorWidget() throws Exception
    {
    try
      {
      if (editorLayout==null)
        {
        editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

        double value = parameters.double_get(strings[13], 0.0);

        sliderWidget = new SliderWidget(this, null, strings[20], 0, value, -2000.0, 2000.0);
        sliderWidget.setRangeLocked(true);
        Tools_FontChanger.changeSizeOfFont(sliderWidget, -1, null, true);
        editorLayout.addComponent(sliderWidget, 0);

        if (maskingEnabled)
          {
          editorLayout.createGapLabel(20);
          editorLayout.addComponent(new JLabel(strings[4]), 0);
          JTabbedPane tabbedPane = new JTabbedPane();
          firstTabPanel = new SequenceSettingsWidget(0, null, parameters.ParameterTree_get(strings[2]));
          tabbedPane.addTab(strings[23], firstTabPanel);
          secondTabPanel = new SequenceSettingsWidget(0, null, parameters.ParameterTree_get(strings[17]));
          tabbedPane.addTab(strings[11], secondTabPanel);
          thirdTabPanel = new SequenceSettingsWidget(0, null, parameters.ParameterTree_get(strings[8]));
          tabbedPane.addTab(strings[10], thirdTabPanel);
          editorLayout.addComponent(tabbedPane, 0);
          }
        editorLayout.addStretch(10);
        }
      return editorLayout;
      }
    catch(Exception e)
      {
      ExceptionMonitor.add(e);
      throw e;
      }
    }




  @Override
  public boolean requiresTraceTableColumns() { return false; }


  
  
  
  
  
  protected boolean flagTracesFromTree(Ensemble ensemble, ParameterTree tree)
    {
    try
      {
      if (!tree.bool_get(strings[22], false)) return false;
      
      String source = tree.string_get(strings[24], strings[7]);
      String depthHeader = tree.string_get(strings[26], strings[0]);
      double minimum = tree.double_get(strings[1], -1e20);
      double maximum = tree.double_get(strings[5], -1e20);
      Tools_Ensemble.flagTracesForInputEnsemble(ensemble, source, depthHeader, minimum, maximum);
      return true;
      }
    
    catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
    
    return false;
    }
  
  
  @Override
  protected void work(Ensemble ensemble) throws Exception
    {
    // once a pending name has been set, no trace is shifted
    String pending = getPendingName();
    try
      {
      this.ensemble = ensemble;
      
      boolean tracesWereFlagged = false;
      
      boolean f1 = false;
      boolean f2 = false;
      boolean f3 = false;
      
      Tools_Ensemble.clearFlagTracesForInputEnsemble(ensemble);
      if (maskingEnabled)
        {
        ParameterTree tree = parameters.ParameterTree_get(strings[19]);
        f1 = flagTracesFromTree(ensemble, tree);
        tree = parameters.ParameterTree_get(strings[14]);
        f2 = flagTracesFromTree(ensemble, tree);
        tree = parameters.ParameterTree_get(strings[12]);
        f3 = flagTracesFromTree(ensemble, tree);
        }
      tracesWereFlagged = f1 || f2 || f3;

      double staticCorrectionMS = parameters.double_get(strings[6], 0.0);
      
      for(int i=0; i<ensemble.traceCount(); i++)
        {
        EnsembleTrace trace = ensemble.trace(i);
        if (pending != null) return;
        
        if ((!tracesWereFlagged || trace.flagged) && trace.hasData())
          {
          FloatArrayWrapper data = trace.data();
          data.addShiftToFirstSampleCoord((float)staticCorrectionMS);
          }
        }
      }
    
    
    catch(Exception e)
      {
      ExceptionMonitor.add(e);
      success = false;
      errorMessage = e.getMessage();
      }
    }

  
  
  
  @Override
  public int outputCount() { return 1; }
  
  
  
  @Override
  public boolean outputValid(int index) throws Exception
    {
    if(index != 0)
      {
      return false;
      }
    return ensemble != null;
    }

  @Override
  public String outputName(int index) throws Exception
    {
    if(index == 0)
      {
      return strings[3];
      }
    return strings[9];
    }
  
  
  
  @Override
  public Ensemble output(int index) throws Exception
    {
    if(index == 0)
      {
      return ensemble;
      }
    return null;
    }

  private static String pendingName;
  
  public static void setPendingName(String name) { pendingName = name; }
  
  public static String getPendingName() { return pendingName; }
  
  public void reloadEditorWidgetFromParams()
    {
    }

  private static final String[] strings;
  
  // decodes the packed string table
  static
    {
    String[] decoded = new String[28];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0005';
    setPendingName((String) null);
    int position = -1;
    int key = 61;
    boolean lastBlock = false;
    while (true)
      {
      position++;
      if (position + chunkLength > packed.length()) break;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      for (int j = 0; j < chars.length; j++)
        {
        int mask;
        switch (j % 7)
          {
          case 0:  mask = 100; break;
          case 1:  mask = 22; break;
          case 2:  mask = 112; break;
          case 3:  mask = 60; break;
          case 4:  mask = 118; break;
          case 5:  mask = 26; break;
          default: mask = 43; break;
          }
        chars[j] = (char) (chars[j] ^ (key ^ mask));
        }
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < packedLength)
        {
        chunkLength = packed.charAt(position);
        continue;
        }
      if (lastBlock) break;
      packed = "";
      packedLength = "".length();
      chunkLength = '\u0006';
      position = -1;
      key = 100;
      lastBlock = true;
      }
    strings = decoded;
    }
  }
