package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

//
// A worker that generates synthetic sweep ensembles
//

public class SweepEnsembleWorker extends EnsembleWorker_Base
{
  protected Ensemble            inputEnsemble = null;                             // Input ensemble
  protected ArrayList<SweepPoint>    tracePoints = new ArrayList<> ();
  protected ArrayList<SweepPoint>    ensemblePoints = new ArrayList<> ();
  protected int                 ensembleIndex = 0;
  protected Ensemble            outputEnsemble = new Ensemble();
  
  protected LinearLayoutWidget  editorLayout = null;
  protected JTextField          sampleRateField;
  protected JTextField          spacingField;
  protected JTextField          referenceField;
  protected JTextField          frequencyField;
  protected JTextField          ceilingField;
  protected JTextField          limitField;
  protected JTextField          offsetField;
  protected JTextField          widthField;
  protected JTextField          amplitudeFields[];
  protected JTextField          bandwidthFields[];
  private static final String[] STRINGS;

  // Decodes the string table
  static
  {
    String[] decoded = new String[58];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char segmentLength = '\u0003';
    int position = -1;
    int key = 28;
    boolean secondBlock = false;
    while (true)
    {
      position++;
      if (position + segmentLength > packed.length()) break;
      String segment = packed.substring (position, position + segmentLength);
      char[] chars = segment.toCharArray ();
      for (int k = 0; k < chars.length; k++)
      {
        int mask;
        switch (k % 7)
        {
          case 0:
            mask = 68;
            break;
          case 1:
            mask = 119;
            break;
          case 2:
            mask = 126;
            break;
          case 3:
            mask = 6;
            break;
          case 4:
            mask = 106;
            break;
          case 5:
            mask = 74;
            break;
          default:
            mask = 112;
            break;
        }
        chars[k] = (char) (chars[k] ^ (key ^ mask));
      }
      decoded[count++] = new String (chars).intern ();
      position += segmentLength;
      if (position < packedLength)
      {
        segmentLength = packed.charAt (position);
        continue;
      }
      if (secondBlock)
        break;
      packed = "";
      packedLength = "".length();
      segmentLength = '\f';
      position = -1;
      key = 45;
      secondBlock = true;
    }
    STRINGS = decoded;
  }
  
  public SweepEnsembleWorker ()
  {
    try
    {
      workerName = STRINGS[19];
      workerType = STRINGS[41];
      displayName = STRINGS[15];
      
      // Information about this worker
      usesInput = false;
      usesConsolidate = false;
      isSource = true;
      
    } catch (final Exception e) {
      ExceptionMonitor.add (e);
    }
  }
  
  @Override
  public String uniqueID ()
  {
    return STRINGS[29];
  }

  public double interpolateSweep (
    final double position,
    final double startValue,
    final double endValue,
    final double win)
  {
    try
    {
      final double  kStartLinear = 5000.0;
      final double  kEndLinear = 6000.0;
      final double  kStartReverse = kEndLinear + win;
      final double  kEndReverse = kStartReverse + 1000;
      
      // Sweep linearly
      if (position >= kStartLinear  &&  position <= kEndLinear)
        return startValue + (endValue - startValue) * (position - kStartLinear) / (kEndLinear - kStartLinear);
      
      // Sweep linearly in the other direction
      if (position >= kStartReverse  &&  position <= kEndReverse)
        return endValue + (startValue - endValue) * (position - kStartReverse) / (kEndReverse - kStartReverse);
      
      // Hold the value between sweeps
      if (position >= kEndLinear  &&  position <= kStartReverse)
        return endValue;
    
      return startValue;
      
    } catch (final Exception e) {
      ExceptionMonitor.add (e);
      return 1000.0;
    }
  }
  
  public double scaledRatio (
    final double r,
    final double s)
  {
    return 1000.0 * s / r;
  }

  //
  // Override these methods for the specialized worker behavior
  //
  
  // Called before pulling ensembles.  Builds the trace points and the ensemble points.
  // Always returns true.
  @Override
  public boolean prepareSource ()
  {
    try
    {
      // Pull parameters from the widgets
      getParametersFromWidget ();
  
      // Create individual points
      tracePoints.clear ();
      ensemblePoints.clear ();
      ensembleIndex = 0;
      final double  fw = parameters.double_get (STRINGS[11], 20000.0);
      final double  spacing = parameters.double_get (STRINGS[6], 50.0);
      final double  f_0 = parameters.double_get (STRINGS[5], 1300.0);
      final double  f_9 = parameters.double_get (STRINGS[38], 1000.0);
      final double  win = parameters.double_get (STRINGS[31], 8000.0);
      double avgVel = parameters.double_get (STRINGS[9], 2000.0);
      avgVel = Math.max (avgVel, f_0 + 200.0);
      parameters.double_put (STRINGS[9], avgVel);
      
      //
      // Add regular traces for velocity prediction
      //
      
      int       k = 1000;
      double    f = 0.0;
      while (f <= fw)
      {
        SweepPoint       sp = new SweepPoint ();
        sp.pointIndex = k++;
        sp.frequency = f;
        sp.speed = interpolateSweep (f, f_9, f_0, win);
        sp.scale = scaledRatio (sp.speed, spacing);
        sp.decay = spacing * Math.sqrt (avgVel * avgVel - sp.speed * sp.speed) / (avgVel * sp.speed);
        tracePoints.add (sp);
        
        f += 50.0;
      }
    
      
      //
      // Create the list of regular traces to be rendered
      //
      k = 1000;
      f = 25.0;
      while (f <= fw)
      {
        SweepPoint       sp = new SweepPoint ();
        sp.pointIndex = k++;
        sp.frequency = f;
        sp.speed = interpolateSweep (f, f_9, f_0, win);
        sp.scale = scaledRatio (sp.speed, spacing);
        sp.decay = spacing * Math.sqrt (avgVel * avgVel - sp.speed * sp.speed) / (avgVel * sp.speed);
        ensemblePoints.add (sp);
        
        f += 50.0;
      }
      
      return true;
      
    } catch (final Exception e) {
      ExceptionMonitor.add (e);
    }
    
    return true;
  }
  
  // Returns true if more ensembles are available, false if we've completed pulling all of them
  @Override
  public boolean hasMoreEnsembles ()
  {
    try
    {
      if (ensembleIndex >= ensemblePoints.size ())
        return false;
      
      if (ensembleIndex == ensemblePoints.size () / 2)
        System.out.println (STRINGS[45]);
      
      // Prepare parameters for the create step:
      final double    f_w = parameters.double_get (STRINGS[27], 3000.0);
      final double    span = parameters.double_get (STRINGS[49], 3000.0);
      
      // Pull the trace from our ensemble list of points
      final SweepPoint    ensemblePoint = ensemblePoints.get (ensembleIndex);
      
      //
      // Create traces for the ensemble
      //
      
      outputEnsemble.clearTraces (false);
      final int       kID = outputEnsemble.dictionary().addEntry (STRINGS[55], STRINGS[20], DataType.Int);
      final int       kShotTime = outputEnsemble.dictionary().addEntry (STRINGS[39], STRINGS[22], DataType.Int);
      
      // Information for the ensemble point
      final int       kF = outputEnsemble.dictionary().addEntry (STRINGS[21], STRINGS[32], DataType.Double);
      final int       kOffset = outputEnsemble.dictionary().addEntry (STRINGS[21], STRINGS[54], DataType.Double);
      final int       kVel = outputEnsemble.dictionary().addEntry (STRINGS[21], STRINGS[25], DataType.Double);
      
      // Information for a single trace
      final int       kTracePntIndex = outputEnsemble.dictionary().addEntry (STRINGS[23], STRINGS[57], DataType.Int);
      final int       kTraceF = outputEnsemble.dictionary().addEntry (STRINGS[18], STRINGS[13], DataType.Double);
      final int       kTraceOffset = outputEnsemble.dictionary().addEntry (STRINGS[18], STRINGS[43], DataType.Double);
      final int       kTraceVel = outputEnsemble.dictionary().addEntry (STRINGS[18], STRINGS[40], DataType.Double);
      
      // Gather the amplitude and bandwidth parameters for each segment
      final double      amp[] = new double[ amplitudeFields.length ];   // Segment-specific amplitude
      final double      bandwidth[] = new double[ amplitudeFields.length ];   // Segment-specific bandwidth
      
      for (int i = 0; i < amplitudeFields.length; i++)
      {
        amp[i] = parameters.double_get (STRINGS[49] + Integer.toString(i),
                               500 + i * 200);
        bandwidth[i] = parameters.double_get (STRINGS[4] + Integer.toString(i),
                                     2000 + i * 200);
      }
      
      // Create space for the samples
      final float         kScale = 4.0f;
      final float         kRange = 0.5f;
      final float         kSpikeBonus = 3.0f;
      final float         kPulseWidth = 0.012f;
      final float         kFreq = 0.007f;
      
      final int           sampleCount = (int)(span / kScale);
      final float         out[] = new float[ sampleCount ];
      final double        avgVel = parameters.double_get (STRINGS[9], 2000.0);
      
      for (final SweepPoint tracePoint : this.tracePoints)
      {
        final double      sepW = Math.abs (tracePoint.frequency - ensemblePoint.frequency);
        if (!(sepW <= f_w))
          continue;
        
        //
        // Add a trace to the ensemble
        //
        
        final EnsembleTrace     tr = outputEnsemble.addTrace();
        tr.header().putInt (kID, 1);
        tr.header().putInt (kShotTime, ensemblePoint.pointIndex);
        tr.header().putDouble (kF, ensemblePoint.frequency);
        tr.header().putDouble (kOffset, 0);
        tr.header().putDouble (kVel, 1000);
        tr.header().putInt (kTracePntIndex, tracePoint.pointIndex);
        tr.header().putDouble (kTraceF, tracePoint.frequency);
        tr.header().putDouble (kTraceOffset, 0);
        tr.header().putDouble (kTraceVel, 1000);
             
        //
        // Add data to the trace
        //
        
        for (int i = 0; i < sampleCount; i++)
          out[i] = 0.0f;

        for (int i = 0; i < amplitudeFields.length; i++)
        {
          // Hyperbolic travel time
          final double    constantVel = 0.001f * amp[i];
          final double    t1 = sepW / bandwidth[i];
          final double    h = Math.sqrt (constantVel * constantVel + t1 * t1);
          
          final double    undershoot = h + 0.001 * (ensemblePoint.scale + tracePoint.scale);
        
          for (int j = 0; j < sampleCount; j++)
          {
            // The wavelet is measured in milliseconds, so plug in the delta after converting to ms
            final float     dist = (float)Math.abs (undershoot - 0.001 * j * kScale);
        
            // Create the naive wavelet plus noise
            final float     wave = kSpikeBonus * (float)(Math.cos(dist/kFreq) * Math.exp(0 - dist/kPulseWidth));
            out[j] += kRange * (0.5f - (float)Math.random ()) + wave;
          }
        }

        //
        // Add the summation arc
        //
        
        // Estimate the other leg's time
        final double    otherLegTime = tracePoint.decay + ensemblePoint.decay + sepW / avgVel;
        
        // Estimate the constant velocity time
        double    vel = 0.5 * (tracePoint.speed + ensemblePoint.speed);
        final double    constantVelTime = sepW / vel;
        
        final double    totalTime = Math.min (constantVelTime, otherLegTime);
        
        for (int j = 0; j < sampleCount; j++)
        {
          // The wavelet is measured in milliseconds, so plug in the delta after converting to ms
          final float     dist = (float)Math.abs (totalTime - 0.001 * j * kScale);
      
          // Create the naive wavelet
          final float     wave = kSpikeBonus * (float)(Math.cos(dist/kFreq) * Math.exp(0 - dist/kPulseWidth));
          out[j] += wave;
        }
        
        tr.data().insertArray (out, sampleCount);
        tr.data().setSampleInterval (kScale);
        tr.data().setFirstSampleCoord (0.0f);
      }
      
      ensembleIndex++;
      return true;
      
    } catch (final Exception e) {
      ExceptionMonitor.add (e);
    }
    
    return false;
  }
  
  // Returns the percent of how much is done processing
  @Override
  public double percentDone ()
  {
    return 100.0 * ensembleIndex / (0.01 + ensemblePoints.size());
  }
  
  // Returns the most recently generated ensemble
  @Override
  public Ensemble nextEnsemble ()
  {
    return outputEnsemble;
  }
  
  public void reloadEditorWidgetFromParams ()
  {
  }
  
  // Push the widget values into the parameter tree
  @Override
  public void getParametersFromWidget()
  {
    try
    {
      if (editorLayout == null)
        return;
      
      // Pull bandwidths and amplitudes for each segment
      for (int i = 0; i < amplitudeFields.length; i++)
      {
        parameters.double_put(STRINGS[44] + Integer.toString(i),
                     Tools_Widget.extractDouble (amplitudeFields[i], 500.0, 100.0, 3000.0));
        parameters.double_put(STRINGS[53] + Integer.toString(i),
                     Tools_Widget.extractDouble (bandwidthFields[i], 2000.0, 500.0, 100000.0));
      }
      
      // Pull the base parameters for the sweep
      parameters.double_put (STRINGS[47], Tools_Widget.extractDouble (spacingField, 50.0, 10.0, 200.0));
      parameters.double_put (STRINGS[50], Tools_Widget.extractDouble (referenceField, 1000.0, 800.0, 3000.0));
      parameters.double_put (STRINGS[1], Tools_Widget.extractDouble (frequencyField, 1500.0, 1000.0, 4000.0));
      parameters.double_put (STRINGS[35], Tools_Widget.extractDouble (ceilingField, 8000.0, 2000.0, 20000.0));
      parameters.double_put (STRINGS[8], Tools_Widget.extractDouble (limitField, 2000.0, 4000.0, 5000.0));
      parameters.double_put (STRINGS[48], Tools_Widget.extractDouble (sampleRateField, 40000.0, 10000.0, 100000.0));
      parameters.double_put (STRINGS[0], Tools_Widget.extractDouble (offsetField, 3000.0, 500.0, 6000.0));
      parameters.double_put (STRINGS[49], Tools_Widget.extractDouble (widthField, 3000.0, 1000.0, 10000.0));
      
    } catch (final Exception e) {
      ExceptionMonitor.add (e);
    }
  }
  
  // Do we have an editor widget?
  @Override
  public boolean hasEditorWidget ()
  {
    return true;
  }
  
  // Returns a reference to the editing widget for this worker
  @Override
  public JComponent editorWidget () throws Exception
  {
    try
    {
      if (editorLayout != null)
        return editorLayout;
      
      // Create the vertical layout that will hold the interface elements
      editorLayout = LinearLayoutWidget.vert (3, null);
      
      spacingField = new JTextField (STRINGS[36]);
      referenceField = new JTextField (STRINGS[46]);
      frequencyField = new JTextField (STRINGS[52]);
      ceilingField = new JTextField (STRINGS[3]);
      limitField = new JTextField (STRINGS[7]);
      sampleRateField = new JTextField (STRINGS[17]);
      offsetField = new JTextField (STRINGS[16]);
      widthField = new JTextField (STRINGS[30]);
      
      amplitudeFields = new JTextField[5];
      bandwidthFields = new JTextField[5];
      
      GridLayoutWidget layout = editorLayout.createGridLayoutWidget (3, STRINGS[51], 0);
      int       top = 0;
      layout.addSimple (top++, new JLabel(STRINGS[26]), sampleRateField);
      layout.addSimple (top++, new JLabel(STRINGS[2]), spacingField);
      layout.addSimple (top++, new JLabel(STRINGS[10]), referenceField);
      layout.addSimple (top++, new JLabel(STRINGS[56]), frequencyField);
      layout.addSimple (top++, new JLabel(STRINGS[28]), ceilingField);
      layout.addSimple (top++, new JLabel(STRINGS[33]), limitField);
      layout.addSimple (top++, new JLabel(STRINGS[12]), offsetField);
      layout.addSimple (top++, new JLabel(STRINGS[24]), widthField);
      
      // Segment-specific amplitude and bandwidth
      layout = editorLayout.createGridLayoutWidget (3, STRINGS[37], 0);
      for (int i = 0; i < amplitudeFields.length; i++)
      {
        amplitudeFields[i] = new JTextField (Integer.toString (500 + 500 * i));
        bandwidthFields[i] = new JTextField (Integer.toString (2000 + 200 * i));
        
        layout.addSimple (i, new JLabel (STRINGS[42]), amplitudeFields[i], bandwidthFields[i]);
      }

      // Fill the remaining space
      editorLayout.addStretch (10);
      
      // Store the initial field values in the parameters
      getParametersFromWidget ();

    } catch (final Exception e) {
      ExceptionMonitor.add (e);
      throw e;
    }
    
    return editorLayout;
  }
  
  //
  // Access methods for the input and output associated with the base worker class
  //
  
  protected void work (final Ensemble inTraces) throws Exception
  {
    try
    {
      inputEnsemble = inTraces;
      
    } catch (final Exception e) {
      ExceptionMonitor.add (e);
      workSucceeded = false;
      errorMessage = e.getMessage();
    }
  }
  
  public int  outputCount ()
  {
    return 1;
  }

  public boolean    outputValid (
    final int   i) throws Exception
  {
    try
    {
      if (i != 0)
        return false;
      
      // We can output if there's existing data
      return inputEnsemble != null;
      
    } catch (final Exception e) {
      throw e;
    }
  }
  
  public String outputName (
    final int   i) throws Exception
  {
    try
    {
      return (i == 0) ? STRINGS[34] : STRINGS[14];
      
    } catch (final Exception e) {
      throw e;
    }
  }
  
  // Return the input ensemble as the single output
  @Override
  public Ensemble output (
    final int   i) throws Exception
  {
    try
    {
      return (i == 0) ? inputEnsemble : null;
      
    } catch (final Exception e) {
      throw e;
    }
  }
  
  //
  // Internal class for representing a single sweep point
  //
  
  protected class SweepPoint
  {
    public int        pointIndex;   // Starts at 1000
    public double     frequency;
    public double     speed;
    public double     scale;
    public double     decay;
  }
}
