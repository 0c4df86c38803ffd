package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.GLI.GLISession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class ModelTimeShiftApplier extends EnsembleWorker_Base implements
    IParameterWidgetListener, ActionListener, GenericObjectListener.Listener,
    Messenger.Listener {
  protected Ensemble ensemble = null;
  protected float[] sampleBuffer = null;
  protected LinearLayoutWidget editorPanel;
  protected int missingValue = -9999;
  
  public ModelTimeShiftApplier()
  {
    try {
      autoRefresh = true;
      displayName = strings[7];
      category = strings[3];
      description = strings[15];
      visible = true;
      enabled = true;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  
  public String uniqueID() {
    return strings[22];
  }
  
  public void actionPerformed(ActionEvent e)
  {
    try {
      getParametersFromWidget();
      broadcast(this, strings[8]);
    } catch (Exception e3) {
      ExceptionMonitor.add(e3);
    }
  }
  
  public void handleParameterWidgetChanged(Object ptr) {}
  
  public void getParametersFromWidget() {
    try {
      if (editorPanel == null) {
        return;
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  
  public void setFlag(boolean flag)
  {
    try {
      parameters.bool_put(strings[4], flag);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  
  public boolean hasEditorWidget()
  {
    return true;
  }
  
  public JComponent editorWidget() throws Exception {
    try { if (editorPanel == null) {
        editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
        Messenger.singleton().addListener(this);
      }
      
      return editorPanel;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }
  
  public void handleGenericObjectListener(Object source, Object ptr) {}
  
  public void handleMessenger(Messenger.Message message, Object source, Object signature) {}
  
  public void reloadEditorWidgetFromParams() {}
  
  protected void work(Ensemble e) throws Exception
  {
    int[] flowState = ModelTimeShiftsStageE.current();
    try
    {
      ensemble = e;
      if (ensemble.traceCount() < 1) {
        return;
      }
      if (!RefractionModel.getInstance().isReady())
      {
        return;
      }
      
      GLISession gliSharedSession = RefractionModel.getInstance().gliSession();
      
      if (!gliSharedSession.isInitialized())
        gliSharedSession.initialize();
      int pass = 1;
      while (true)
      {
        if (pass <= gliSharedSession.count()) {
          gliSharedSession.prepare(pass);
          pass++;
          if (flowState == null) break;
          continue;
        }
        parameters.bool_get(strings[9], true);
        break;
      }
      
      if (gliSharedSession == null) {
        success = false;
        errorMessage = strings[21];
        return;
      }
      
      int firstFlagIndex = ensemble.dictionary().getEntryIndex(strings[10], strings[11]);
      
      int firstModTimeIndex = -9999;
      if (ensemble.dictionary().containsEntry(strings[17], strings[5])) {
        firstModTimeIndex = ensemble.dictionary().getEntryIndex(strings[17], strings[0]);
      }
      
      int secondFlagIndex = ensemble.dictionary().getEntryIndex(strings[1], strings[16]);
      
      int secondModTimeIndex = -9999;
      if (ensemble.dictionary().containsEntry(strings[6], strings[18]))
        secondModTimeIndex = ensemble.dictionary().getEntryIndex(strings[6], strings[14]);
      ensemble.dictionary().addEntry(strings[19], strings[13], DataType.Double);
      ensemble.dictionary().addEntry(strings[2], strings[23], DataType.Double);
      int firstModTimeTypeIndex = 0;
      int secondModTimeTypeIndex = 0;
      
      int i = 0;
      while (i < ensemble.traceCount())
      {
        EnsembleTrace trace = ensemble.trace(i);
        if (flowState == null) break;
        boolean eitherTypeZero = trace.header().getBool(firstFlagIndex)
            || trace.header().getBool(secondFlagIndex);
        
        int firstModTime = trace.header().getInt(firstModTimeIndex);
        int secondModTime = trace.header().getInt(secondModTimeIndex);
        
        float timeShift = 0.0F;
        float confidenceFLT = 0.0F;
        if (!eitherTypeZero)
          try {
            timeShift = 1000.0F * (float) gliSharedSession.timeShift(firstModTime, secondModTime);
            trace.data().addShiftToFirstSampleCoord(-timeShift);
          }
          catch (Exception localException) {
            timeShift = 0.0F;
          }
        i++;
      }
    } catch (Exception exception) {
      ExceptionMonitor.add(exception);
      success = false;
      errorMessage = exception.getMessage();
    }
    if (RefractionModel.getExistingInstance() != null) {
      ModelTimeShiftsStageE.update(new int[5]);
    }
  }
  
  public int outputCount() {
    return 1;
  }
  
  public boolean outputValid(int idx) throws Exception {
    try {
      if (idx != 0) {
        return false;
      }
      return ensemble != null;
    } catch (Exception e2) {
      throw e2; }
  }
  
  public String outputName(int idx) throws Exception {
    try {
      if (idx == 0) {
        return strings[20];
      }
    } catch (Exception e2) {
      throw e2;
    }
    return strings[12];
  }
  
  public Ensemble output(int idx) throws Exception {
    try {
      if (idx == 0) {
        return ensemble;
      }
      return null;
    } catch (Exception e2) {
      throw e2; }
  }
  
  private static final String[] strings;
  
  static {
    String[] table = new String[24];
    java.util.Arrays.fill(table, "");
    int count = decodeSegment("", '\u0006', 39, table, 0);
    decodeSegment("", '\u0012', 92, table, count);
    strings = table;
  }
  
  // Decodes one segment of the string table; every chunk after the first is preceded by its length.
  private static int decodeSegment(String data, int firstLength, int key, String[] table, int count) {
    int chunkLength = firstLength;
    int pos = 0;
    while (true) {
      char[] chars = data.substring(Math.min(pos, data.length()), Math.min(pos + chunkLength, data.length())).toCharArray();
      for (int k = 0; k < chars.length; k++) {
        chars[k] = (char) (chars[k] ^ (key ^ mask(k % 7)));
      }
      table[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos >= data.length()) {
        return count;
      }
      chunkLength = data.charAt(pos);
      pos++;
    }
  }
  
  private static int mask(int position) {
    switch (position) {
    case 0:
      return 20;
    case 1:
      return 124;
    case 2:
      return 97;
    case 3:
      return 111;
    case 4:
      return 53;
    case 5:
      return 108;
    default:
      return 57;
    }
  }
}
