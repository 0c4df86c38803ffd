package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.StringListWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComponent;

public class SegyImportWorker2 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener
{ // Fields (Protected)
  protected Ensemble outputEnsemble = null;
  protected float[] samples = null;
  protected ArrayList<String> fileNames;
  protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();
  protected long totalTraceCount = 0;
  protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
  protected int traceOffset = 0;
  protected int fileIndex = 0;
  protected long tracesRead = 0;
  protected long[] traceNumbers = new long[1000];
  protected Ensemble ensemble = new Ensemble();
  // Fields (Public)
  public boolean ready = false;
  // Fields (Protected)
  protected LinearLayoutWidget editorPanel;
  protected FileChooserWidget fileWidget;
  protected StringListWidget listWidget;
  private static final String[] strings;
  // Decodes the string table.
  static
  {
    String[] decoded = new String[13];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String source = "";
    int length = "".length();
    char c = '\u0007';
    int pos = -1;
    outer: while (true)
    {
      int seed = 32;
      pos++;
      String part = source.substring(Math.min(pos, source.length()), Math.min(pos + c, source.length()));
      int mode = -1;
      while (true)
      {
        int currentMode = mode;
        char[] chars = part.toCharArray();
        int charCount = chars.length;
        int key = seed;
        int k = 0;
        while (true)
        {
          if (charCount <= k)
          {
            String text = new String(chars).intern();
            switch (currentMode)
            {
              case 0:
                decoded[count++] = text;
                if ((pos += c) < length)
                {
                  c = source.charAt(pos);
                  break;
                }
                strings = decoded;
                break outer;
              default:
                decoded[count++] = text;
                if ((pos += c) < length)
                {
                  c = source.charAt(pos);
                  continue outer;
                }
                source = "";
                length = "".length();
                c = '\u0017';
                pos = -1;
                break;
            }
            seed = 119;
            pos++;
            part = source.substring(Math.min(pos, source.length()), Math.min(pos + c, source.length()));
            mode = 0;
            break;
          }
          int mask;
          switch (k % 7)
          {
            case 0:
              mask = 31;
              break;
            case 1:
              mask = 26;
              break;
            case 2:
              mask = 60;
              break;
            case 3:
              mask = 40;
              break;
            case 4:
              mask = 95;
              break;
            case 5:
              mask = 88;
              break;
            default:
              mask = 35;
              break;
          }
          char original = chars[k];
          chars[k] = (char) (original ^ (key ^ mask));
          k++;
        }
      }
    }
  }
  // Constructors
  public SegyImportWorker2()
  {
    try
    { // Fields - Inherited
      displayName = strings[3];
      category = strings[2];
      description = strings[8];
      // Fields - Main
      hidden = false;
      multiple = false;
      enabled = true;
    }
    catch (Exception e)
    { ExceptionMonitor.add(e); }
  }

  // Inherited (EnsembleWorker_Base)
  @Override public String uniqueID() { return strings[1]; }
  // This
  public void addFileName(String fileName)
  {
    try
    { ArrayList<String> out = parameters.stringList_get(strings[10]);
      out.add(fileName);
    }
    catch (Exception e)
    { ExceptionMonitor.add(e); }
  }
  public void storeFileName(String fileName)
  {
    try
    { parameters.string_put(strings[4], fileName); }
    catch (Exception e)
    { ExceptionMonitor.add(e); }
  }

  // Inherited (EnsembleWorker_Base)
  @Override public boolean prepareSource()
  {
    try
    { // Load the SEGY dictionary file if it exists.
      if (parameters.string_exists(strings[4]))
      { String fileName = parameters.string_get(strings[4], "");
        if (Tools_FileSystem.exists_file(fileName)) segyDictionary.setOpenFileName(fileName);
      }
      // Make a list of SEGY files.
      fileNames = parameters.stringList_get(strings[10]);
      for (String fileName : fileNames)
      { Segy segy = new Segy();
        segy.setFileName(fileName);
        boolean fileOK = segy.isFileOK();
        if (fileOK && (segy.traceCount() > 0))
        { totalTraceCount += segy.traceCount();
          segyFiles.add(segy);
          segy.setSegyDictionary(segyDictionary);
        }
      }
      // Reset counters.
      traceOffset = 0;
      fileIndex = 0;
      tracesRead = 0;
      return totalTraceCount > 0;
    }
    catch (Exception e)
    { ExceptionMonitor.add(e); }
    return false;
  }
  @Override
  public boolean hasMoreEnsembles()
  {
    try
    { ensemble.clearTraces(false);
      if (totalTraceCount < 1) return false;
      if (fileIndex >= segyFiles.size()) return false;
      Segy segyFile = segyFiles.get(fileIndex);
      while (traceOffset >= segyFile.traceCount())
      { fileIndex++; if (fileIndex >= segyFiles.size()) return false;
        segyFile = segyFiles.get(fileIndex);
        traceOffset = 0;
      }
      execution.messages.clear();
      execution.messages.put(strings[12], segyFile.fileName());
      // Build an array of sequential trace numbers.
      for (int i = 0; i < traceNumbers.length; i++)
      { traceNumbers[i] = i + traceOffset;
      }
      segyFile.populateEnsemble(ensemble, traceNumbers, traceNumbers.length, true, true);
      tracesRead += ensemble.traceCount();
      traceOffset += traceNumbers.length;
      return true;
    }
    catch (Exception e)
    { ExceptionMonitor.add(e); }
    return false;
  }
  @Override
  public double percentDone()
  { if (totalTraceCount > 0) { return 100.0 * tracesRead / totalTraceCount; } else { return 0; } }
  @Override
  public Ensemble nextEnsemble() { return ensemble; }
  public void handleParameterWidgetChanged(Object object) {}
  public void handleGenericObjectListener(Object sender, Object message) {}
  @Override
  public void getParametersFromWidget()
  {
    try
    { if (editorPanel == null) return;
      // Stuff widgets into parameters.
      parameters.stringList_put(strings[10], listWidget.getItems());
      parameters.string_put(strings[4], fileWidget.getPath());
    }
    catch (Exception e)
    { ExceptionMonitor.add(e); }
  }
  @Override public boolean hasEditorWidget() { return true; }
  @Override
  public JComponent editorWidget() throws Exception
  {
    try
    { if (editorPanel == null)
      { editorPanel = LinearLayoutWidget.vert(3, null);
        // File name.
        fileWidget = new FileChooserWidget(false, 3, strings[11], this);
        editorPanel.addComponent(fileWidget, 0);
        // List of file names.
        listWidget = new StringListWidget(strings[7]);
        editorPanel.addComponent(listWidget, 10);
        ArrayList<String> list = parameters.stringList_get(strings[6]);
        listWidget.setItems(list, false);
        String lastPath = parameters.string_get(strings[9], "");
        fileWidget.setPath(lastPath);
      }
      return editorPanel;
    }
    catch (Exception e)
    { ExceptionMonitor.add(e); throw e; }
  }
  @Override
  public void itemStateChanged(ItemEvent event)
  { try
    { getParametersFromWidget();
    }
    catch (Exception e)
    { ExceptionMonitor.add(e); }
  }
  @Override
  public void actionPerformed(ActionEvent action)
  { try
    { getParametersFromWidget();
    }
    catch (Exception e)
    { ExceptionMonitor.add(e); }
  }
  // Inherited (EnsembleWorker_Base)
  protected void work(Ensemble ensemble) throws Exception
  { try
    { outputEnsemble = ensemble;
    }
    catch (Exception e)
    { ExceptionMonitor.add(e);
      success = false;
      errorMessage = e.getMessage();
    }
  }
  public int outputCount() { return 1; }
  public boolean outputValid(int index) throws Exception
  { if (index != 0) return false;
    return outputEnsemble != null;
  }
  public String outputName(int index) throws Exception
  { if (index == 0) return strings[0];
    return strings[5];
  }
  @Override
  public Ensemble output(int index) throws Exception
  { if (index == 0) return outputEnsemble;
    return null;
  }
  public void reloadEditorWidgetFromParams() {}
}
