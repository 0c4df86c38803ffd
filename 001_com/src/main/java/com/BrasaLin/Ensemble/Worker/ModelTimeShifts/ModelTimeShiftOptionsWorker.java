package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.HybridGLI.HybridGLIRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class ModelTimeShiftOptionsWorker extends EnsembleWorker_Base implements
    IParameterWidgetListener, ActionListener {
  protected Ensemble ensemble = null;
  protected float[] sampleBuffer = null;
  protected LinearLayoutWidget editorPanel;
  protected JCheckBox firstCheckBox;
  protected JCheckBox secondCheckBox;
  protected JCheckBox thirdCheckBox;
  protected JCheckBox fourthCheckBox;
  
  public ModelTimeShiftOptionsWorker()
  {
    try {
      displayName = strings[11];
      category = strings[18];
      description = strings[8];
      visible = true;
      enabled = true;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  
  public String uniqueID() {
    return strings[9];
  }
  
  public void actionPerformed(ActionEvent e)
  {
    try {
      getParametersFromWidget();
      broadcast(this, strings[19]);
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
      parameters.bool_put(strings[15], firstCheckBox.isSelected());
      parameters.bool_put(strings[5], thirdCheckBox.isSelected());
      parameters.bool_put(strings[1], secondCheckBox.isSelected());
      parameters.bool_put(strings[20], fourthCheckBox.isSelected());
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
        JLabel lbl = new JLabel(strings[3]);
        editorPanel.addComponent(lbl, 0);
        editorPanel.createGapLabel(15);
        lbl = new JLabel(strings[13]);
        editorPanel.addComponent(lbl, 0);
        editorPanel.createGapLabel(15);
        boolean firstPass = parameters.bool_get(strings[7], true);
        boolean secondPass = parameters.bool_get(strings[12], true);
        boolean header = parameters.bool_get(strings[10], true);
        boolean tracePass = parameters.bool_get(strings[14], true);
        
        firstCheckBox = new JCheckBox(strings[6]);
        secondCheckBox = new JCheckBox(strings[2]);
        thirdCheckBox = new JCheckBox(strings[17]);
        fourthCheckBox = new JCheckBox(strings[4]);
        
        firstCheckBox.setSelected(header);
        secondCheckBox.setSelected(firstPass);
        fourthCheckBox.setSelected(tracePass);
        thirdCheckBox.setSelected(secondPass);
        
        editorPanel.addComponent(firstCheckBox, 0);
        editorPanel.addComponent(secondCheckBox, 0);
        editorPanel.addComponent(thirdCheckBox, 0);
        editorPanel.addComponent(fourthCheckBox, 0);
        
        firstCheckBox.addActionListener(this);
        secondCheckBox.addActionListener(this);
        fourthCheckBox.addActionListener(this);
        thirdCheckBox.addActionListener(this);
        
        editorPanel.addStretch(10);
      }
      
      return editorPanel;
    } catch (Exception e2) {
      ExceptionMonitor.add(e2);
      throw e2;
    }
  }
  

  public void reloadEditorWidgetFromParams() {}
  

  protected void work(Ensemble e) throws Exception
  {
    try
    {
      ensemble = e;
      if (!RefractionModel.getInstance().isReady()) {
        return;
      }
      
      boolean firstPass = parameters.bool_get(strings[1], true);
      boolean header = parameters.bool_get(strings[15], true);
      boolean tracePass = parameters.bool_get(strings[20], true);
      boolean secondPass = parameters.bool_get(strings[5], true);
      
      HybridGLIRunner hyb = RefractionModel.getInstance().getHybridGliRunner();
      hyb.run(e, firstPass, header, tracePass, secondPass);
    } catch (Exception e2) {
      ExceptionMonitor.add(e2);
      success = false;
      errorMessage = e2.getMessage();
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
    } catch (Exception e) {
      throw e; }
  }
  
  public String outputName(int idx) throws Exception {
    try {
      if (idx == 0) {
        return strings[0];
      }
    } catch (Exception e) {
      throw e;
    }
    return strings[16];
  }
  
  public Ensemble output(int idx) throws Exception {
    try {
      if (idx == 0) {
        return ensemble;
      }
      return null;
    } catch (Exception e) {
      throw e; }
  }
  
  private static final String[] strings;
  
  static {
    String[] table = new String[21];
    java.util.Arrays.fill(table, "");
    int count = decodeSegment("", '\u0007', 114, table, 0);
    decodeSegment("", '\b', 39, table, count);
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
      return 95;
    case 1:
      return 13;
    case 2:
      return 53;
    case 3:
      return 53;
    case 4:
      return 120;
    case 5:
      return 9;
    default:
      return 76;
    }
  }
}
