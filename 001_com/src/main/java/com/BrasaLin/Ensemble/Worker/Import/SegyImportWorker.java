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

public class SegyImportWorker
extends EnsembleWorker_Base
implements IParameterWidgetListener,ActionListener,ItemListener,GenericObjectListener.Listener
{
  private static final String[] strings;

  static
  {
    String[] decoded=new String[13];
    java.util.Arrays.fill(decoded, "");
    int count=0;
    count=decodeStrings(decoded,count,"",'\u0005',112);
    decodeStrings(decoded,count,"",'\u0017',74);
    strings=decoded;
  }

  // Each entry is a length char followed by that many chars, xor-masked with key and a 7-step table.
  private static int decodeStrings(String[] out, int count, String data, int firstLength, int key)
  {
    int length=data.length();
    int chunkLength=firstLength;
    int pos=-1;
    while (true)
    {
      pos++;
      char[] chars=data.substring(Math.min(pos, data.length()), Math.min(pos+chunkLength, data.length())).toCharArray();
      for (int i=0;i<chars.length;i++)
      {
        int mask;
        switch (i%7)
        {
          case 0:
            mask=108;
            break;
          case 1:
            mask=127;
            break;
          case 2:
            mask=19;
            break;
          case 3:
            mask=11;
            break;
          case 4:
            mask=4;
            break;
          case 5:
            mask=49;
            break;
          default:
            mask=122;
            break;
        }
        chars[i]=(char)(chars[i]^(key^mask));
      }
      out[count++]=new String(chars).intern();
      pos+=chunkLength;
      if (pos>=length)
      {
        return count;
      }
      chunkLength=data.charAt(pos);
    }
  }


  public SegyImportWorker()
  {
    super();
    try
    {
      workerName=strings[7];
      workerTitle=strings[2];
      workerGroup=strings[12];
      inputRequired=false;
      inputOptional=false;
      isSource=true;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  protected Ensemble sourceEnsemble=null;
  protected float[] floatBuffer=null;
  protected ArrayList<String> fileNames;
  protected ArrayList<Segy> segyFiles=new ArrayList<Segy>();
  protected long totalTraceCount=0;
  protected Segy_Dictionary segyDictionary=new Segy_Dictionary();

  protected int traceInFile=0;
  protected int fileIndex=0;
  protected long tracesProcessed=0;
  protected long[] traceIndices=new long[1000];
  protected Ensemble ensembleBuffer=new Ensemble();


  public boolean active = false;

  protected LinearLayoutWidget editorPanel;
  protected FileChooserWidget fileNameWidget;
  protected StringListWidget fileListWidget;


  public void addString(String value)
  {
    try
    {
      ArrayList<String> list=parameters.stringList_get(strings[5]);
      list.add(value);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }


  public void setFileName(String value)
  {
    try
    {
      parameters.string_put(strings[1],value);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }


  @Override
  public String uniqueID()
  {
    return strings[10];
  }

  @Override
  public boolean prepareSource()
  {
    boolean out = false;
    try
    {
      segyFiles.clear();
      totalTraceCount=0;
      if (parameters.string_exists(strings[6]))
      {
        String s=parameters.string_get(strings[1],"");
        try
        {
          if (Tools_FileSystem.exists_file(s))
          {
            segyDictionary.setOpenFileName(s);
          }
        }
        catch (Exception ex)
        {
          throw wrapException(ex);
        }
      }

      fileNames=parameters.stringList_get(strings[4]);
      for (String s:fileNames)
      {
        Segy segy=new Segy();
        try
        {
          segy.setFileName(s);
          if (segy.isFileOK())
          {
            if (segy.traceCount()>0)
            {
              totalTraceCount+=segy.traceCount();
              segyFiles.add(segy);
              segy.setSegyDictionary(segyDictionary);
            }
          }
        }
        catch (Exception ex)
        {
          throw wrapException(ex);
        }
      }
      traceInFile=0;
      fileIndex=0;
      tracesProcessed=0;
      out=(totalTraceCount>0);
    }
    catch (Exception ex)
    {
      out=false;
      ExceptionMonitor.add(ex);
    }
    return out;
  }

  @Override
  public boolean hasMoreEnsembles()
  {
    boolean out = false;
    try
    {
      ensembleBuffer.clearTraces(false);
      if (totalTraceCount<1)
      {
        return false;
      }
      else
      if (fileIndex>=segyFiles.size())
      {
        return false;
      }
      Segy segy=segyFiles.get(fileIndex);
      try
      {
        while (traceInFile>=segy.traceCount())
        {
          fileIndex++;
          if (fileIndex>=segyFiles.size())
          {
            return false;
          }
          segy=segyFiles.get(fileIndex);
          traceInFile=0;
        }
      }
      catch (Exception ex)
      {
        throw wrapException(ex);
      }

      ExecutionContext.values.clear();
      ExecutionContext.values.put(strings[9],segy.fileName());
      int count=segy.recordLength(traceInFile,traceIndices.length);
      for (int i=0;i<count;i++)
      {
        traceIndices[i]=i+traceInFile;
      }
      segy.populateEnsemble(ensembleBuffer,traceIndices,count,true,true);
      if (ensembleBuffer.traceCount()<count)
      {
        return false;
      }
      tracesProcessed+=ensembleBuffer.traceCount();
      traceInFile+=count;
      out=true;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
    return out;
  }

  @Override
  public double percentDone()
  {
    if (totalTraceCount>0)
    {
      return 100.0*tracesProcessed/totalTraceCount;
    }
    else
    {
      return 0;
    }
  }

  @Override
  public Ensemble nextEnsemble()
  {
    return ensembleBuffer;
  }


  public void reloadEditorWidgetFromParams()
  {

  }

  public void handleParameterWidgetChanged(Object source)
  {

  }

  public void handleGenericObjectListener(Object source, Object object)
  {

  }

  public void getParametersFromWidget()
  {
    try
    {
      if (editorPanel==null)
      {
        return;
      }
      parameters.stringList_put(strings[5],fileListWidget.strings());
      parameters.string_put(strings[1],fileNameWidget.getPath());
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }

  }


  public boolean hasEditorWidget()
  {
    return true;
  }

  public JComponent editorWidget()
      throws Exception
  {
    try
    {
      if (editorPanel==null)
      {
        editorPanel=LinearLayoutWidget.vert(3,null);
        if (true)
        {
          fileNameWidget=new FileChooserWidget(false,3,strings[11],this);
          editorPanel.addComponent(fileNameWidget,0);
        }

        if (true)
        {
          fileListWidget=new StringListWidget(strings[3]);
          editorPanel.addComponent(fileListWidget,10);
        }

        ArrayList<String> list=parameters.stringList_get(strings[5]);
        fileListWidget.setStrings(list,false);
        String s=parameters.string_get(strings[1],"");
        fileNameWidget.setPath(s);

      }
      return editorPanel;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }


  public void itemStateChanged(ItemEvent e)
  {
    try
    {
      getParametersFromWidget();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  public void actionPerformed(ActionEvent e)
  {
    try
    {
      getParametersFromWidget();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }


  protected void work(Ensemble e)
      throws Exception
  {
    try
    {
      this.sourceEnsemble=e;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      succeeded=false;
      errorMessage=ex.getMessage();
    }
  }


  public int outputCount()
  {
    return 1;
  }

  public boolean outputValid(int index) throws Exception
  {
    try
    {
      if (index!=0)
      {
        return false;
      }
      return (sourceEnsemble!=null);
    }
    catch (Exception ex)
    {
      throw wrapException(ex);
    }
  }

  public String outputName(int index) throws Exception
  {
    try
    {
      if (index==0)
      {
        return strings[8];
      }
    }
    catch (Exception ex)
    {
      throw wrapException(ex);
    }
    return strings[0];
  }

  @Override
  public Ensemble output(int index)
      throws Exception
  {
    try
    {
      if (index==0)
      {
        return sourceEnsemble;
      }
      return null;
    }
    catch (Exception ex)
    {
      throw wrapException(ex);
    }
  }

  private static Exception wrapException(Exception ex)
  {
    return ex;
  }

};
