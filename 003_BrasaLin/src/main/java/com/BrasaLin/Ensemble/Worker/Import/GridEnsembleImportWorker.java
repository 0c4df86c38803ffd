package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Stack.ExecutionGuard;
import com.BrasaLin.Stack.InterpolatorRegistry;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

//----------------------------------------------------------------------------
// Create fully populated ensembles interpolating to pre-defined bins throughout
// the stacking volume.

public class GridEnsembleImportWorker extends EnsembleWorker_Base
                                      implements  ItemListener
  {

  protected Ensemble inputEnsemble=null;

  protected long ensemblesDone=0;
  protected long totalEnsembles=0;
  protected long [] offsetBuffer=new long [1000];
  protected Ensemble generatedEnsemble=new Ensemble();

  protected int minValue=Integer.MAX_VALUE;
  protected int maxValue=Integer.MIN_VALUE;
  protected int currentIndex;

  protected int minInline     =Integer.MAX_VALUE;
  protected int maxInline     =Integer.MIN_VALUE;
  protected int minCrossline  =Integer.MAX_VALUE;
  protected int maxCrossline  =Integer.MIN_VALUE;
  protected int currentInline;
  protected int currentCrossline;
  protected RefractionModel sourceContext;
  protected ExecutionGuard interpolator;
  protected float sampleInterval=4.0f;
  protected int sampleCount=500;

  protected LinearLayoutWidget editorLayout=null;
  protected JTextField sampleIntervalField;
  protected JTextField sampleCountField;

  /**
   * Constructor
   */
  public 
  GridEnsembleImportWorker()
    {
    try
      {
      workerName       =lookupStrings[9];
      workerGroup      =lookupStrings[5];
      workerDescription=lookupStrings[21];
      acceptsInput     =false;
      producesOutput   =true;
      isGenerator      =true;
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }

  public  String
  uniqueID()
    {return lookupStrings[13];
    }

  protected boolean
  scanTraceRange()
    {
    try
      {
      // Scan the trace table to determine range
      minValue=Integer.MAX_VALUE;
      maxValue=Integer.MIN_VALUE;

      ITraceTable table=sourceContext.getTraceData().traceTable();
      int col=table.column_indexOfColumn(lookupStrings[18]);
      for(long i=0;i<table.rowCount();i++)
        {
        int v=table.getInt(i,col);
        maxValue=Math.max(maxValue,v);
        minValue=Math.min(minValue,v);
        }

      // Initialize column values to begin at first one
      currentIndex=minValue;

      // Set total ensembles
      totalEnsembles=maxValue-minValue+1;

      return minValue<maxValue;
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    return false;
    }

  protected boolean
  scanInlineCrosslineRange()
    {
    try
      {
      // Scan the trace table to determine range
      minInline   =Integer.MAX_VALUE;
      maxInline   =Integer.MIN_VALUE;
      minCrossline=Integer.MAX_VALUE;
      maxCrossline=Integer.MIN_VALUE;

      ITraceTable table=sourceContext.getTraceData().traceTable();
      int inlineCol   =table.column_indexOfColumn(lookupStrings[14]);
      int crosslineCol=table.column_indexOfColumn(lookupStrings[4]);
      for(long i=0;i<table.rowCount();i++)
        {
        int inlineVal   =table.getInt(i,inlineCol);
        int crosslineVal=table.getInt(i,crosslineCol);

        maxInline   =Math.max(maxInline   ,inlineVal   );
        minInline   =Math.min(minInline   ,inlineVal   );
        maxCrossline=Math.max(maxCrossline,crosslineVal);
        minCrossline=Math.min(minCrossline,crosslineVal);
        }

      // Initialize column values to begin at first one
      currentInline   =minInline   -1;
      currentCrossline=minCrossline;

      // Set total ensembles
      totalEnsembles  =(long)(maxInline-minInline+1)*
                       (maxCrossline-minCrossline+1);

      return minInline<maxInline;
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    return false;
    }

  /**
   * Are there more ensembles
   */
  public boolean
  hasMoreEnsembles()
    {
    try
      {
      // Apply the mute setting to the source context
      boolean muteOptimization=parameters.bool_get(lookupStrings[16],false);
      sourceContext.setMuted(muteOptimization);

      // Initialize our output ensemble
      generatedEnsemble.clearTraces(false);

      // Initiate
      RefractionModel refractionContext=RefractionModel.instance();
      if (interpolator==null)
        {
        // Retrieve the sampling parameters
        sampleCount   =parameters.int_get   (lookupStrings[2], 500);
        sampleInterval=(float)parameters.double_get(lookupStrings[0],4.0);

        // Create our interpolator
        InterpolatorRegistry registry=refractionContext.getInterpolatorRegistry();

        // Use the first interpolator in the list
        String interpolatorName=(String)registry.names().get(0);
        interpolator=registry.get(interpolatorName);
        interpolator.setSampling(0.0f,sampleInterval,sampleCount);
        }

      // Walk the inline/crossline grid
      if (sourceContext.isGridMode())
        {
        // Current value beyond max?
        if (currentInline>=maxInline)
          {
          currentInline=minInline-1;
          currentCrossline++;
          }

        // Still additional ensembles to process?
        if (currentCrossline>maxCrossline)
          return false;

        // Advance to next value
        currentInline++;

        // Interpolate the next value
        refractionContext.gridConversion().setInlineCrossline(currentInline,currentCrossline);

        double x=refractionContext.gridConversion().lastWorldX;
        double y=refractionContext.gridConversion().lastWorldY;

        // Interpolate the samples at this location
        float []data=interpolator.interpolate(x,y);

        generatedEnsemble.clearTraces(false);

        // Add some relevant attributes to the ensemble header information
        EnsembleHeaderDictionary dict=generatedEnsemble.dictionary();
        int inlineDictIndex   =dict.addEntry(lookupStrings[1],lookupStrings[17],DataType.Int);
        int crosslineDictIndex=dict.addEntry(lookupStrings[22],lookupStrings[12],DataType.Int);
        int xDictIndex        =dict.addEntry(lookupStrings[22],lookupStrings[3],DataType.Double);
        int yDictIndex        =dict.addEntry(lookupStrings[22],lookupStrings[8],DataType.Double);

        // Add a trace to this ensemble
        EnsembleTrace traceObject=generatedEnsemble.addTrace();

        // Append the interpolated samples
        traceObject.data().insertArray(data,sampleCount);
        traceObject.data().setFirstSampleCoord(0.0f);
        traceObject.data().setSampleInterval(sampleInterval);

        // Add some calculated stuff in the trace header
        traceObject.header().putInt(inlineDictIndex,currentInline);
        traceObject.header().putInt(crosslineDictIndex,currentCrossline);
        traceObject.header().putDouble(xDictIndex,x);
        traceObject.header().putDouble(yDictIndex,y);
        }
      else
        {
        // Current value beyond max?
        if (currentIndex>=maxValue)
          return false;

        // Advance to next value
        currentIndex++;
        }

      // No longer mute
      sourceContext.setMuted(false);

      // Add to get progress number
      ensemblesDone++;

      return true;
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    return false;
    }

  /**
   * How many total ensembles will be processed in a worker
   * chain at the source?
   */
  public  long
  getTotalEnsembles()
    {return totalEnsembles;
    }

  /**
   * How many ensembles have been produced so far by this worker?
   */
  public  long
  getEnsemblesDone()
    {return ensemblesDone;
    }

  /**
   * What is our percentage done?
   */
  public  double
  percentDone()
    {
    if (totalEnsembles>0)
      return 100.0*ensemblesDone/totalEnsembles;
    else
      return 0.0;
    }

  /**
   * Returns the current output ensemble.
   */
  public  Ensemble
  nextEnsemble()
    {return generatedEnsemble;
    }

  /**
   * Reads the editor fields into the parameters.
   */
  public  void
  getParametersFromWidget()
    {
    try
      {
      if (editorLayout==null)
        return;

      // Validate our parameters according to valid range
      double sampInterval=Tools_Widget.extractDouble (sampleIntervalField, 4.0,1.0,0.0);
      int    sampCount   =Tools_Widget.extractInteger(sampleCountField, 500,5,5000);

      // Store the values in the parameters
      parameters.double_put(lookupStrings[0],sampInterval);
      parameters.int_put(lookupStrings[2],sampCount);
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }

  /**
   * This worker provides an editor widget.
   */
  public boolean
  hasEditorWidget()
    {return true;}

  /**
   * Create and return an editing widget, if the block processes
   * the notion of editable parameters.
   */
  public  JComponent
  editorWidget()
  throws Exception
    {
    try
      {
      if (editorLayout==null)
        {
        // Create the editor layout
        editorLayout=LinearLayoutWidget.vert(3,null);

        // Create the input fields
        sampleCountField   =new JTextField(parameters.string_get(lookupStrings[20],lookupStrings[15]));
        sampleIntervalField=new JTextField(parameters.string_get(lookupStrings[19],""));

        // Create a grid layout for the remainder
        GridLayoutWidget grid=editorLayout.createGridLayoutWidget(0,0);

        grid.addSimple(0,new JLabel(lookupStrings[6]),sampleIntervalField);
        grid.addSimple(0,new JLabel(lookupStrings[7]),sampleCountField);

        // Stretch to the bottom
        editorLayout.addStretch(10);

        // Store the initial field values
        getParametersFromWidget();
        }

      return editorLayout;
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      throw e;
      }
    }

  /**
   * An item selection has changed.
   */
  public  void
  itemStateChanged(ItemEvent e)
    {
    try
      {
      // Reflect current field values into the parameters
      getParametersFromWidget();
      }
    catch (Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }

  protected void
  work(Ensemble r)
  throws Exception
    {
    try
      {
      // Keep the ensemble as the output
      inputEnsemble=r;
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      success=false;
      errorMessage=e.getMessage();
      }
    }

  public  int
  outputCount()
    {return 1;
    }

  public  boolean
  outputValid(int n)
  throws Exception
    {
    try
      {
      if (n==0)
        return inputEnsemble!=null;

      return false;
      }
    catch (Exception e)
      {
      throw e;
      }
    }

  public  String
  outputName(int n)
  throws Exception
    {
    try
      {
      if (n==0)
        return lookupStrings[10];
      }
    catch (Exception e)
      {throw e;}

    return lookupStrings[11];
    }

  public  Ensemble
  output(int n)
  throws Exception
    {
    try
      {
      if (n==0)
        return inputEnsemble;

      return null;
      }
    catch (Exception e)
      {throw e;}
    }

  public void
  reloadEditorWidgetFromParams()
    {}

private static final String[]lookupStrings;
static
  {
    {
    String[] strings = new String[23];
    java.util.Arrays.fill(strings, "");
    int si = 0;
    String s = "";
    int size = s.length();
    int c = 4;
    int iv = -1;
    int length = 103;
    String str;
    int kv = -1;
    char[] carray;
    int carrayLength;
    int carrayCounter;
    int ccode;
    iv++;
    str = iv + c > s.length() ? "" : s.substring(iv, iv + c);
    while (true) {
      carray = str.toCharArray();
      carrayLength = carray.length;
      carrayCounter = 0;
      while (carrayLength > carrayCounter) {
        ccode = carrayCounter % 7;
        switch (ccode) {
        case 0:
          ccode = 31;
          break;
        case 1:
          ccode = 37;
          break;
        case 2:
          ccode = 77;
          break;
        case 3:
          ccode = 12;
          break;
        case 4:
          ccode = 54;
          break;
        case 5:
          ccode = 92;
          break;
        case 6:
          ccode = 70;
          break;
        }
        ccode = ccode ^ length;
        carray[carrayCounter] = (char) ((int) carray[carrayCounter] ^ ccode);
        carrayCounter++;
      }
      str = new String(carray).intern();
      switch (kv) {
      case 0:
        strings[si++] = str;
        iv += c;
        if (iv < size) {
          c = (int)s.charAt(iv);
          iv++;
          str = iv + c > s.length() ? "" : s.substring(iv, iv + c);
          continue;
        }
        break;
      default:
        strings[si++] = str;
        iv += c;
        if (iv < size) {
          c = (int)s.charAt(iv);
          iv++;
          str = iv + c > s.length() ? "" : s.substring(iv, iv + c);
          continue;
        }
        // Switch to the second table
        s = "";
        size = s.length();
        c = 5;
        iv = -1;
        length = 67;
        kv = 0;
        iv++;
        str = iv + c > s.length() ? "" : s.substring(iv, iv + c);
        continue;
      }
      break;
    }
  lookupStrings = strings;
  }
  }
}
