package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.ConfigUtil;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class HeaderTimeShiftWorker2 extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener
  {
  public HeaderTimeShiftWorker2()
    {
    try
      {
      workerName = strings[8];
      workerCategory = strings[14];
      workerDescription = strings[11];
      userSelectable = true;
      }
    catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }

  protected Ensemble ensemble = null;
  
  protected LinearLayoutWidget editorLayout;
  protected ComboStringListWrapper headerCombo;


  @Override
  public String uniqueID() { return strings[5]; }


  @Override
  public void handleMessenger(Messenger.Message message, Object componentThatChanged, Object parameters)
    {
    try
      {
      if (message==Messenger.Message.ColumnsModified || message==Messenger.Message.ProjectVersionChanged) refreshHeaderList();
      }
    catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }


  @Override
  public void handleGenericObjectListener(Object widget, Object arg)
    {
    try
      {
      String headerName = headerCombo.getSelectedString();
      parameters.string_put(strings[4], headerName);
      broadcast(this, strings[12]);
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
      broadcast(this, strings[2]);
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
      String headerName = headerCombo.getSelectedString();
      parameters.string_put(strings[4], headerName);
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
        String initialHeaderName = parameters.string_get(strings[13], strings[1]);
        
        headerCombo = new ComboStringListWrapper();
        headerCombo.listener().addListener(this);
        headerCombo.setPreferredSelected(initialHeaderName);
        editorLayout.addComponent(new JLabel(strings[7]), 0);
        editorLayout.addComponent(headerCombo, 0);
        refreshHeaderList();
        
        editorLayout.addStretch(10);

        Messenger.singleton().addListener(this);
        }
      
      return editorLayout;
      }
    catch(Exception e)
      {
      ExceptionMonitor.add(e);
      throw e;
      }
    }

  
  public void reloadEditorWidgetFromParams()
    {
    }


  protected void refreshHeaderList()
    {
    try
      {
      RefractionModel.getInstance().initialize();
      if (editorLayout==null) return;
      ArrayList<String> headers = null;
      
      if (AppType.isRefraction())
        {
        headers = ConfigUtil.listNames(strings[6]);
        }
      
      if (AppType.isVelocity())
        {
        }
      
      Collections.sort(headers);
      headerCombo.setStringArray(headers);
      }
    catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }
  

  
  
  
  @Override
  protected void work(Ensemble ensembleIn) throws Exception
    {
    // once a pending name has been set, processing stops after the first trace
    String pending = SliderTimeShiftWorker.getPendingName();
    try
      {
      ensemble = ensembleIn;
      if (editorLayout != null)
        {
        String headerName = headerCombo.getSelectedString();
        parameters.string_put(strings[4], headerName);
        }

      String headerName = parameters.string_get(strings[4], strings[9]);
      if (ensemble.dictionary().containsEntry(strings[10], headerName))
        {
        int headerIndex = ensemble.dictionary().getEntryIndex(strings[3], headerName);
        for(int i=0; i<ensemble.traceCount(); i++)
          {
          EnsembleTrace trace = ensemble.trace(i);
          double staticCorrection = trace.header().getDouble(headerIndex);     
          trace.data().addShiftToFirstSampleCoord((float)staticCorrection);
          if (pending != null) return;
          }
        }
      
      if (ensemble.dictionary().containsEntry(strings[15], headerName))
        {
        int headerIndex = ensemble.dictionary().getEntryIndex(strings[17], headerName);
        for(int i=0; i<ensemble.traceCount(); i++)
          {
          EnsembleTrace trace = ensemble.trace(i);
          double staticCorrection = trace.header().getDouble(headerIndex);     
          trace.data().addShiftToFirstSampleCoord((float)staticCorrection);
          if (pending != null) return;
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
      return strings[16];
      }
    return strings[0];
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

  private static final String[] strings;
  
  // decodes the packed string table
  static
    {
    String[] decoded = new String[18];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0005';
    int position = -1;
    int key = 59;
    boolean lastBlock = false;
    while (true)
      {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      for (int j = 0; j < chars.length; j++)
        {
        int mask;
        switch (j % 7)
          {
          case 0:  mask = 92; break;
          case 1:  mask = 92; break;
          case 2:  mask = 101; break;
          case 3:  mask = 102; break;
          case 4:  mask = 31; break;
          case 5:  mask = 99; break;
          default: mask = 36; break;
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
      chunkLength = '\u0007';
      position = -1;
      key = 97;
      lastBlock = true;
      }
    strings = decoded;
    }
  }
